package app.download.db;

import javax.inject.Provider;

/**
 * Provider of {@link app.download.db.BrowserHistoryViewModel}.
 */
public final class BrowserHistoryViewModelProvider
    implements Provider {
  public final Provider<app.download.db.BrowserHistoryStore> profileDaoProvider;

  public BrowserHistoryViewModelProvider(Provider<app.download.db.BrowserHistoryStore> profileDaoProvider) {
    this.profileDaoProvider = profileDaoProvider;
  }

  /**
   * Each call wraps the store the provider returns in a new BrowserHistoryViewModel.
   */
  @Override
  public Object get() {
    final BrowserHistoryStore cardStore = profileDaoProvider.get();
    return new BrowserHistoryViewModel(cardStore);
  }
}
