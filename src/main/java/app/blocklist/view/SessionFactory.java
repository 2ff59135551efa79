package app.blocklist.view;

import javax.inject.Provider;

import app.download.db.BrowserHistoryStore;
import app.download.db.BookmarkStore;
import app.download.util.AppSettings;

/**
 * Provider of {@link TabsViewModel}.
 */
public final class SessionFactory implements Provider {
  public final Provider<AppSettings> configProvider;
  public final Provider<TabFactory> historyProvider;
  public final Provider<BrowserHistoryStore> databaseProvider;
  public final Provider<BookmarkStore>
      bookmarkDaoProvider;

  public SessionFactory(Provider<AppSettings> configProvider,
      Provider<TabFactory> historyProvider,
      Provider<BrowserHistoryStore> databaseProvider,
      Provider<BookmarkStore> bookmarkDaoProvider) {
    this.configProvider = configProvider;
    this.historyProvider = historyProvider;
    this.databaseProvider = databaseProvider;
    this.bookmarkDaoProvider = bookmarkDaoProvider;
  }

  /**
   * Every call builds a new TabsViewModel and pulls fresh values from each provider in this order.
   * Nothing is cached between calls.
   */
  @Override
  public Object get() {
    TabsViewModel instance = new TabsViewModel();
    instance.settings = configProvider.get();
    // the tab factory is obtained but not kept
    historyProvider.get();
    instance.repository = databaseProvider.get();
    instance.dao = bookmarkDaoProvider.get();

    return instance;
  }
}
