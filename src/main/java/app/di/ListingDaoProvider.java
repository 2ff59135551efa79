package app.di;

import com.telrania.idm.database.IdmDb;

import javax.inject.Provider;

/** The download DAO of the database. */
public final class ListingDaoProvider
  implements Provider
{
  public final Placeholder module;
  public final Provider<IdmDb> database;

  public ListingDaoProvider(Placeholder module, Provider<IdmDb> database)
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
    return value.getDownloadDao();
  }
}
