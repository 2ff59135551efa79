/*
 * Declares the history operations that BrowserHistoryStore, its view model and DeleteHistoryTask
 * call, including a time-based bulk delete.
 */
package app.download.db;

import androidx.paging.DataSource;

import app.download.BrowserHistoryItem;

/** The browser history (BROWSER_HISTORY_ITEM); one row a URL. */
public interface BrowserHistoryDao {
  long insert(BrowserHistoryItem historyItem);

  /** Deletes these entries. */
  void delete(BrowserHistoryItem... items);

  void deleteAll();

  /** Deletes the entries visited after this time. */
  void delete(long lastAccessTime);

  /**
   * Feeds the view model's paged history list through LivePagedListBuilder.
   */
  DataSource.Factory<Integer, BrowserHistoryItem> getHistoryFactory();

  int getCount();
}
