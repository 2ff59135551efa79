package app.di;

import com.telrania.idm.database.IdmDb;

import javax.inject.Provider;

/** The bookmark DAO of the database. */
public final class BookmarkDaoProvider
  implements Provider
{
  public final Placeholder module;
  public final Provider<IdmDb> database;

  public BookmarkDaoProvider(Placeholder module, Provider<IdmDb> database)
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
    return value.getBookmarkDao();
  }
}
