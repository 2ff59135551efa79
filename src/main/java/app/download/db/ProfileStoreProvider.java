package app.download.db;

import javax.inject.Provider;

/**
 * Provider of {@link app.download.db.CardViewModel}.
 */
public final class ProfileStoreProvider
    implements Provider {
  public final Provider<app.download.db.CardStore> profileDaoProvider;

  public ProfileStoreProvider(Provider<app.download.db.CardStore> profileDaoProvider) {
    this.profileDaoProvider = profileDaoProvider;
  }

  /**
   * Each call wraps the store the provider returns in a new CardViewModel.
   */
  @Override
  public Object get() {
    final CardStore cardStore = profileDaoProvider.get();
    return new CardViewModel(cardStore);
  }
}
