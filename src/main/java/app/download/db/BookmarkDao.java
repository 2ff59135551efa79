/*
 * Declares the bookmark operations that BookmarkStore and the bookmark view model and delete task
 * call.
 */
package app.download.db;

import androidx.paging.DataSource;

import app.download.BookmarkItem;

/** The bookmarks (BOOKMARK_ITEM); one row a URL. */
public interface BookmarkDao {
  /** Deletes these bookmarks. */
  void delete(BookmarkItem... items);

  long insert(BookmarkItem bookMarkItem);

  /**
   * A paged list built from this factory loads bookmarks page by page.
   */
  DataSource.Factory<Integer, BookmarkItem> getBookmarksFactory();
}
