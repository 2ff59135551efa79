package app.download.db;

import javax.inject.Provider;

public final class DownloadListViewModelProvider implements Provider {
  public final Provider<DownloadSource> databaseProvider;

  public DownloadListViewModelProvider(Provider<DownloadSource> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  /**
   * Every call builds a new DownloadListViewModel; nothing is cached here.
   */
  @Override
  public Object get() {
    return new DownloadListViewModel(databaseProvider.get());
  }
}
