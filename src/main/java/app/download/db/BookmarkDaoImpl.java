/*
 * Stores and removes bookmark rows in the BOOKMARK_ITEM table through Room and hands them out as
 * pages. The constructor builds one insertion and one deletion adapter over the same RoomDatabase.
 * insert and delete run those adapters inside a transaction off the main thread, and
 * getBookmarksFactory produces BookmarkDataSource instances that read the table newest first.
 */
package app.download.db;

import app.download.BookmarkItem;

import java.util.concurrent.atomic.AtomicBoolean;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.paging.DataSource;

/**
 * A DAO for the Bookmarks table
 */

public final class BookmarkDaoImpl implements BookmarkDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<BookmarkItem> __insertionAdapterOfBookmarkItem;

  public final EntityDeletionOrUpdateAdapter<BookmarkItem> __deletionAdapterOfBookmarkItem;

  /**
   * Construct a new {@link BookmarkDaoImpl}.
   *
   * @param database Used to access the underlying data.
   */
  public BookmarkDaoImpl(RoomDatabase database) {
    this.__db = database;
    __insertionAdapterOfBookmarkItem = new EntityInsertionAdapter<BookmarkItem>(database) {
      @Override
      public String createQuery() {
        // OR IGNORE means a row that breaks a uniqueness rule, such as an _id already present, is
        // skipped without an error and the stored row is left as it was.
        return "INSERT OR IGNORE INTO `BOOKMARK_ITEM` (`_id`,`URL`,`TITLE`,`FAVICON`,`CREATE_TIME`,`LAST_ACCESS_TIME`,`LAST_MODIFIED_TIME`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, BookmarkItem entity) {
        // Placeholders 1 to 7 follow the column list in createQuery. The reference fields are
        // bound as SQL NULL when null, while the three times are primitive longs and are always
        // bound as numbers.
        if (entity.id == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.id);
        }
        if (entity.url == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.url);
        }
        if (entity.title == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.title);
        }
        if (entity.favicon == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.favicon);
        }
        statement.bindLong(5, entity.createTime);
        statement.bindLong(6, entity.lastAccessTime);
        statement.bindLong(7, entity.lastModifiedTime);
      }
    };
    __deletionAdapterOfBookmarkItem = new EntityDeletionOrUpdateAdapter<BookmarkItem>(database) {
      @Override
      public String createQuery() {
        // Rows are matched by _id alone, so an item with a null id binds NULL and, since NULL
        // equals nothing in SQL, deletes no row.
        return "DELETE FROM `BOOKMARK_ITEM` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, BookmarkItem entity) {
        if (entity.id == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.id);
        }
      }
    };
    new AtomicBoolean(false);
    new AtomicBoolean(false);
    new AtomicBoolean(false);
  }

  @Override
  public void delete(BookmarkItem... items) {
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      // All items are deleted inside one transaction, so if any delete throws nothing is
      // committed; an empty array commits an empty transaction.
      __deletionAdapterOfBookmarkItem.handleMultiple(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(BookmarkItem bookMarkItem) {
    __db.assertNotMainThread();
    __db.beginTransaction();
    // endTransaction() sits in finally, so it runs whether the write throws or not.
    // setTransactionSuccessful() is reached only after the write returns normally.
    try {
      // The returned value is the row id SQLite reports for this insert.
      final long _result = __insertionAdapterOfBookmarkItem.insertAndReturnId(bookMarkItem);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public DataSource.Factory<Integer, BookmarkItem> getBookmarksFactory() {
    final String _sql = "SELECT * from BOOKMARK_ITEM ORDER BY CREATE_TIME DESC";

    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, BookmarkItem>() {
      @Override
      public DataSource create() {
        // Each create() builds a fresh source over the same acquired query. The table name lets
        // LimitOffsetDataSource watch BOOKMARK_ITEM and invalidate the source when that table
        // changes.
        return new BookmarkDataSource(this, __db, _statement, false, "BOOKMARK_ITEM");
      }
    };
  }
}
