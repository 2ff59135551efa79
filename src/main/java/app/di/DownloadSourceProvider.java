package app.di;

import app.download.db.DownloadItemDao;
import app.download.db.DownloadRepository;

import javax.inject.Provider;

/** The download records over their DAO. */
public final class DownloadSourceProvider
  implements Provider
{
  public final Placeholder module;
  public final Provider<DownloadItemDao> dao;

  public DownloadSourceProvider(Placeholder module, Provider<DownloadItemDao> dao)
  {
    this.module = module;
    this.dao = dao;
  }

  @Override
  public Object get()
  {
    Placeholder placeholder = this.module;
    DownloadItemDao value = this.dao.get();
    placeholder.getClass();
    return new DownloadRepository(value);
  }
}
