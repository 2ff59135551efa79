/*
 * Gives ModelFactory a way to build the bookmark view model: each get() asks the store provider
 * for a BookmarkStore and creates a new view model around it.
 */
package app.download.db;

import javax.inject.Provider;

/**
 * Provider of {@link app.download.db.BookmarkViewModel}.
 */
public final class BookmarkViewModelProvider
    implements Provider {
  public final Provider<BookmarkStore> storeProvider;

  public BookmarkViewModelProvider(Provider<BookmarkStore> storeProvider) {
    this.storeProvider = storeProvider;
  }

  /**
   * Each call wraps the store the provider returns in a new BookmarkViewModel.
   */
  @Override
  public Object get() {
    return new BookmarkViewModel(storeProvider.get());
  }
}
