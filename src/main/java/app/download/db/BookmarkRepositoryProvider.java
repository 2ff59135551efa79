package app.download.db;

import javax.inject.Provider;

/**
 * Provider of {@link app.download.db.RecordViewModel}.
 */
public final class BookmarkRepositoryProvider
    implements Provider {
  public final Provider<app.download.db.RecordStore> databaseProvider;

  public BookmarkRepositoryProvider(Provider<app.download.db.RecordStore> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  /**
   * Each call wraps the store the provider returns in a new RecordViewModel.
   */
  @Override
  public Object get() {
    RecordStore recordStore = databaseProvider.get();
    return new RecordViewModel(recordStore);
  }
}
