package app.blocklist.view;

import app.download.db.CardStore;
import app.download.db.RecordStore;
import app.download.util.AppSettings;

/**
 * Provider of {@link TabsViewModel}.
 */
public final class SessionFactory implements s.a.a {
  public final s.a.a<AppSettings> configProvider;
  public final s.a.a<TabFactory> historyProvider;
  public final s.a.a<CardStore> databaseProvider;
  public final s.a.a<RecordStore>
      bookmarkDaoProvider;

  public SessionFactory(s.a.a<AppSettings> configProvider,
      s.a.a<TabFactory> historyProvider,
      s.a.a<CardStore> databaseProvider,
      s.a.a<RecordStore> bookmarkDaoProvider) {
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
