package app.download.db;

import javax.inject.Provider;

public final class DownloadDaoProvider implements Provider {
  public final Provider<ListingSourceProvider> databaseProvider;

  public DownloadDaoProvider(Provider<ListingSourceProvider> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  /**
   * Every call builds a new ListingViewModel; nothing is cached here.
   */
  @Override
  public Object get() {
    return new ListingViewModel(databaseProvider.get());
  }
}
