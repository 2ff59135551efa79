/*
 * Supplies a new DownloadListViewModel on every get and caches nothing. Each call asks
 * sourceProvider for a DownloadSource at that moment, so every view model gets whatever that
 * provider returns then.
 */
package app.download.db;

import javax.inject.Provider;

public final class DownloadListViewModelProvider implements Provider {
  public final Provider<DownloadSource> sourceProvider;

  public DownloadListViewModelProvider(Provider<DownloadSource> sourceProvider) {
    this.sourceProvider = sourceProvider;
  }

  /**
   * Every call builds a new DownloadListViewModel; nothing is cached here.
   */
  @Override
  public Object get() {
    return new DownloadListViewModel(sourceProvider.get());
  }
}
