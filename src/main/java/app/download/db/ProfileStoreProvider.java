package app.download.db;

/**
 * Provider of {@link app.download.db.CardViewModel}.
 */
public final class ProfileStoreProvider
    implements s.a.a {
  public final s.a.a<app.download.db.CardStore> profileDaoProvider;

  public ProfileStoreProvider(s.a.a<app.download.db.CardStore> profileDaoProvider) {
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
