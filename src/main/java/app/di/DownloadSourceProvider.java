/*
 * Each get wraps the download DAO from its provider in a new DownloadRepository, so repositories
 * are not shared between calls.
 */
package app.di;

import app.download.db.DownloadItemDao;
import app.download.db.DownloadRepository;

import javax.inject.Provider;

/** The download records over their DAO. */
public final class DownloadSourceProvider
  implements Provider
{
  public final DatabaseModule module;
  public final Provider<DownloadItemDao> dao;

  public DownloadSourceProvider(DatabaseModule module, Provider<DownloadItemDao> dao)
  {
    this.module = module;
    this.dao = dao;
  }

  @Override
  public Object get()
  {
    DatabaseModule module = this.module;
    DownloadItemDao value = this.dao.get();
    // getClass only makes a null module throw.
    module.getClass();
    return new DownloadRepository(value);
  }
}
