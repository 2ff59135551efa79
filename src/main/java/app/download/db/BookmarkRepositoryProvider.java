package app.download.db;

/**
 * Provider of {@link app.download.db.RecordViewModel}.
 */
public final class BookmarkRepositoryProvider
    implements s.a.a {
  public final s.a.a<app.download.db.RecordStore> databaseProvider;

  public BookmarkRepositoryProvider(s.a.a<app.download.db.RecordStore> databaseProvider) {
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
