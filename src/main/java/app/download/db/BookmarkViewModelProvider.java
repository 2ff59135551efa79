package app.download.db;

import javax.inject.Provider;

/**
 * Provider of {@link app.download.db.BookmarkViewModel}.
 */
public final class BookmarkViewModelProvider
    implements Provider {
  public final Provider<app.download.db.BookmarkStore> databaseProvider;

  public BookmarkViewModelProvider(Provider<app.download.db.BookmarkStore> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  /**
   * Each call wraps the store the provider returns in a new BookmarkViewModel.
   */
  @Override
  public Object get() {
    BookmarkStore recordStore = databaseProvider.get();
    return new BookmarkViewModel(recordStore);
  }
}
