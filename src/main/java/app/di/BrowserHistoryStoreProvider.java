/*
 * Each get wraps the history DAO from its provider in a new BrowserHistoryStore. Stores are not
 * shared between calls, though they may share a DAO.
 */
package app.di;

import app.download.db.BrowserHistoryDao;
import app.download.db.BrowserHistoryStore;

import javax.inject.Provider;

/** The history store over its DAO. */
public final class BrowserHistoryStoreProvider
  implements Provider
{
  public final DatabaseModule module;
  public final Provider<BrowserHistoryDao> dao;

  public BrowserHistoryStoreProvider(DatabaseModule module, Provider<BrowserHistoryDao> dao)
  {
    this.module = module;
    this.dao = dao;
  }

  @Override
  public Object get()
  {
    DatabaseModule module = this.module;
    BrowserHistoryDao value = this.dao.get();
    // getClass only makes a null module throw.
    module.getClass();
    return new BrowserHistoryStore(value);
  }
}
