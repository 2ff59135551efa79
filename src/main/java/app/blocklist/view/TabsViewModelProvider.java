/*
 * Builds a TabsViewModel for injection by creating it bare and filling its settings, history store
 * and bookmark store from the constructor's providers. Whether those objects are shared is up to
 * the providers.
 */
package app.blocklist.view;

import javax.inject.Provider;

import app.download.db.BrowserHistoryStore;
import app.download.db.BookmarkStore;
import app.download.util.AppSettings;

/**
 * Provider of {@link TabsViewModel}.
 */
public final class TabsViewModelProvider implements Provider {
  public final Provider<AppSettings> settingsProvider;
  public final Provider<TabFactory> tabFactoryProvider;
  public final Provider<BrowserHistoryStore> historyStoreProvider;
  public final Provider<BookmarkStore>
      bookmarkStoreProvider;

  /**
   * The providers are only stored here; nothing is built until get runs.
   */
  public TabsViewModelProvider(Provider<AppSettings> settingsProvider,
      Provider<TabFactory> tabFactoryProvider,
      Provider<BrowserHistoryStore> historyStoreProvider,
      Provider<BookmarkStore> bookmarkStoreProvider) {
    this.settingsProvider = settingsProvider;
    this.tabFactoryProvider = tabFactoryProvider;
    this.historyStoreProvider = historyStoreProvider;
    this.bookmarkStoreProvider = bookmarkStoreProvider;
  }

  /**
   * Every call builds a new TabsViewModel and pulls fresh values from each provider in this order.
   * Nothing is cached between calls.
   */
  @Override
  public Object get() {
    // The no-argument constructor leaves these fields unset, so the view model is not ready until
    // all three assignments below have run.
    TabsViewModel instance = new TabsViewModel();
    instance.settings = settingsProvider.get();
    // the tab factory is obtained but not kept
    tabFactoryProvider.get();
    instance.historyStore = historyStoreProvider.get();
    instance.bookmarkStore = bookmarkStoreProvider.get();

    return instance;
  }
}
