/*
 * Each get fetches the IdmDb from its provider and returns its bookmark DAO; whether that DAO is
 * shared depends on IdmDb.
 */
package app.di;

import com.telrania.idm.database.IdmDb;

import javax.inject.Provider;

/** The bookmark DAO of the database. */
public final class BookmarkDaoProvider
  implements Provider
{
  public final DatabaseModule module;
  public final Provider<IdmDb> database;

  public BookmarkDaoProvider(DatabaseModule module, Provider<IdmDb> database)
  {
    this.module = module;
    this.database = database;
  }

  @Override
  public Object get()
  {
    DatabaseModule module = this.module;
    IdmDb value = this.database.get();
    // getClass only throws if the module is null.
    module.getClass();
    return value.getBookmarkDao();
  }
}
