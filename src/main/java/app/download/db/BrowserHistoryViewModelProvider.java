/*
 * Gives ModelFactory a way to build the history view model: each get() fetches a
 * BrowserHistoryStore from the store provider and wraps it in a new BrowserHistoryViewModel, so
 * view models never share a store unless that provider returns the same one.
 */
package app.download.db;

import javax.inject.Provider;

/**
 * Provider of {@link app.download.db.BrowserHistoryViewModel}.
 */
public final class BrowserHistoryViewModelProvider
    implements Provider {
  public final Provider<BrowserHistoryStore> storeProvider;

  public BrowserHistoryViewModelProvider(Provider<BrowserHistoryStore> storeProvider) {
    this.storeProvider = storeProvider;
  }

  /**
   * Each call wraps the store the provider returns in a new BrowserHistoryViewModel.
   */
  @Override
  public Object get() {
    return new BrowserHistoryViewModel(storeProvider.get());
  }
}
