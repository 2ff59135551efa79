package app.di;

import com.telrania.idm.database.IdmDb;

import javax.inject.Provider;

/** The history DAO of the database. */
public final class BrowserHistoryDaoProvider
  implements Provider
{
  public final Placeholder module;
  public final Provider<IdmDb> database;

  public BrowserHistoryDaoProvider(Placeholder module, Provider<IdmDb> database)
  {
    this.module = module;
    this.database = database;
  }

  @Override
  public Object get()
  {
    Placeholder placeholder = this.module;
    IdmDb value = this.database.get();
    placeholder.getClass();
    return value.getBrowserHistoryDao();
  }
}
