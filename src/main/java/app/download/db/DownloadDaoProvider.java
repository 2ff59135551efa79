package app.download.db;

import s.a.a;

public final class DownloadDaoProvider implements a {
  public final a<ListingSourceProvider> databaseProvider;

  public DownloadDaoProvider(a<ListingSourceProvider> databaseProvider) {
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
