/*
 * Each get wraps the BookmarkDao from its provider in a new BookmarkStore, so stores are not
 * shared across calls.
 */
package app.di;

import app.download.db.BookmarkDao;
import app.download.db.BookmarkStore;

import javax.inject.Provider;

/** The bookmark store over its DAO. */
public final class BookmarkStoreProvider
  implements Provider
{
  public final DatabaseModule module;
  public final Provider<BookmarkDao> dao;

  public BookmarkStoreProvider(DatabaseModule module, Provider<BookmarkDao> dao)
  {
    this.module = module;
    this.dao = dao;
  }

  @Override
  public Object get()
  {
    DatabaseModule module = this.module;
    BookmarkDao value = this.dao.get();
    // getClass only makes a null module fail with a NullPointerException.
    module.getClass();
    return new BookmarkStore(value);
  }
}
