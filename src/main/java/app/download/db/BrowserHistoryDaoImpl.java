/*
 * Reads and writes browsing-history rows in BROWSER_HISTORY_ITEM through Room. The constructor
 * prepares an insertion adapter, a deletion adapter and two reusable shared statements over one
 * RoomDatabase. Every write method asserts it is off the main thread and wraps its work in a
 * transaction. getHistoryFactory hands out HistoryDataSource pages ordered by last access, and
 * getCount reads the row count directly. Shared statements are acquired before each use and
 * released in finally so later callers can reuse them.
 */
package app.download.db;

import android.database.Cursor;

import app.download.BrowserHistoryItem;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.paging.DataSource;

/**
 * A DAO for the browser history table
 */

public final class BrowserHistoryDaoImpl implements BrowserHistoryDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<BrowserHistoryItem> __insertionAdapterOfBrowserHistoryItem;

  public final EntityDeletionOrUpdateAdapter<BrowserHistoryItem> __deletionAdapterOfBrowserHistoryItem;

  /**
   * Its SQL removes rows whose LAST_ACCESS_TIME is strictly greater than the bound value; rows
   * equal to it stay.
   */
  public final SharedSQLiteStatement deleteOlderThanStatement;

  public final SharedSQLiteStatement clearAllStatement;

  /**
   * Construct a new {@link BrowserHistoryDaoImpl}.
   *
   * @param database Used to access the underlying data.
   */
  public BrowserHistoryDaoImpl(final RoomDatabase database) {
    this.__db = database;
    this.__insertionAdapterOfBrowserHistoryItem = new EntityInsertionAdapter<BrowserHistoryItem>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes on a uniqueness rule, such as an existing _id, is
        // deleted and the new values are written in its place.
        return "INSERT OR REPLACE INTO `BROWSER_HISTORY_ITEM` (`_id`,`URL`,`TITLE`,`CREATE_TIME`,`LAST_ACCESS_TIME`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final BrowserHistoryItem entity) {
        if (entity.gid == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.gid);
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
        // Unlike bookmarks, both times are nullable Longs here and go in as SQL NULL when missing.
        if (entity.createTime == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.createTime);
        }
        if (entity.lastAccessTime == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.lastAccessTime);
        }
      }
    };
    this.__deletionAdapterOfBrowserHistoryItem = new EntityDeletionOrUpdateAdapter<BrowserHistoryItem>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `BROWSER_HISTORY_ITEM` WHERE `_id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final BrowserHistoryItem entity) {
        if (entity.gid == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.gid);
        }
      }
    };
    // A SharedSQLiteStatement compiles its query once and reuses that compiled statement between
    // callers that release it after use.
    this.deleteOlderThanStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final StringBuilder sb = new StringBuilder();
        sb.append("DELETE from BROWSER_HISTORY_ITEM WHERE LAST_ACCESS_TIME > ?");
        return sb.toString();
      }
    };
    this.clearAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final StringBuilder sb = new StringBuilder();
        sb.append("DELETE from BROWSER_HISTORY_ITEM");
        return sb.toString();
      }
    };
  }

  @Override
  public long insert(final BrowserHistoryItem historyItem) {
    this.__db.assertNotMainThread();
    this.__db.beginTransaction();
    try {
      final long _result = this.__insertionAdapterOfBrowserHistoryItem.insertAndReturnId(historyItem);
      this.__db.setTransactionSuccessful();
      return _result;
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public void delete(final BrowserHistoryItem... items) {
    this.__db.assertNotMainThread();
    this.__db.beginTransaction();
    try {
      this.__deletionAdapterOfBrowserHistoryItem.handleMultiple(items);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    this.__db.assertNotMainThread();
    // The statement is taken before the work and given back through release() in finally, after
    // endTransaction(). It is returned even when execution throws.
    final SupportSQLiteStatement _stmt = this.clearAllStatement.acquire();
    this.__db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      this.clearAllStatement.release(_stmt);
    }
  }

  @Override
  public void delete(final long lastAccessTime) {
    this.__db.assertNotMainThread();
    // The value is bound before the transaction starts. With 1000, rows at 1001 or later are
    // removed and rows at 1000 or earlier remain; rows with a NULL LAST_ACCESS_TIME never match.
    final SupportSQLiteStatement _stmt = this.deleteOlderThanStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, lastAccessTime);
    this.__db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      this.deleteOlderThanStatement.release(_stmt);
    }
  }

  @Override
  public DataSource.Factory<Integer, BrowserHistoryItem> getHistoryFactory() {
    // Most recently accessed rows come first; SQLite sorts a NULL LAST_ACCESS_TIME last in
    // descending order.
    final String _sql = "SELECT * from BROWSER_HISTORY_ITEM ORDER BY LAST_ACCESS_TIME DESC";

    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, BrowserHistoryItem>() {
      @Override
      public DataSource create() {
        return new HistoryDataSource(this, __db, _statement, false, "BROWSER_HISTORY_ITEM");
      }
    };
  }

  @Override
  public int getCount() {
    // COUNT(_id) counts only rows whose _id is not NULL.
    final String _sql = "SELECT COUNT(_id) FROM BROWSER_HISTORY_ITEM";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.__db.assertNotMainThread();
    // The null argument means the query runs with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // An aggregate COUNT always returns one row, so the 0 branch only guards against an empty
      // cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // The cursor is closed before the query object goes back to Room's pool through release(),
      // even when reading throws.
      _cursor.close();
      _statement.release();
    }
  }
}
