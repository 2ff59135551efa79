package app.download.db;

import android.database.Cursor;

import app.download.BrowserHistoryItem;

import o.b0.b;
import o.b0.c;
import o.b0.g;
import o.b0.i;
import o.b0.k;
import o.d0.a.f.f;
import o.x.e_2;

/**
 * A DAO for the browser history table
 */

public final class BrowserHistoryDaoImpl implements CardDao {
  public final g __db;

  public final c<BrowserHistoryItem> __insertionAdapterOfBrowserHistoryItem;

  public final b<BrowserHistoryItem> __deletionAdapterOfBrowserHistoryItem;

  public final k deleteOlderThanStatement;

  public final k clearAllStatement;

  /**
   * Construct a new {@link BrowserHistoryDaoImpl}.
   *
   * @param database Used to access the underlying data.
   */
  public BrowserHistoryDaoImpl(final g database) {
    this.__db = database;
    // INSERT OR REPLACE overwrites any row that conflicts on a key. Inserting an item again with a
    // known _id therefore replaces its url, title and times.
    this.__insertionAdapterOfBrowserHistoryItem = new c<BrowserHistoryItem>(database) {
      @Override
      public String c() {
        return "INSERT OR REPLACE INTO `BROWSER_HISTORY_ITEM` (`_id`,`URL`,`TITLE`,`CREATE_TIME`,`LAST_ACCESS_TIME`) VALUES (?,?,?,?,?)";
      }

      // All five columns accept NULL. The two times are boxed Long values and bind NULL when
      // absent.
      @Override
      public void e(final f statement,
          final BrowserHistoryItem entity) {
        if (entity.gid == null) {
          statement.f.bindNull(1);
        } else {
          statement.f.bindLong(1, entity.gid);
        }
        if (entity.url == null) {
          statement.f.bindNull(2);
        } else {
          statement.f.bindString(2, entity.url);
        }
        if (entity.title == null) {
          statement.f.bindNull(3);
        } else {
          statement.f.bindString(3, entity.title);
        }
        if (entity.createTime == null) {
          statement.f.bindNull(4);
        } else {
          statement.f.bindLong(4, entity.createTime);
        }
        if (entity.lastAccessTime == null) {
          statement.f.bindNull(5);
        } else {
          statement.f.bindLong(5, entity.lastAccessTime);
        }
      }
    };
    this.__deletionAdapterOfBrowserHistoryItem = new b<BrowserHistoryItem>(database) {
      @Override
      public String c() {
        return "DELETE FROM `BROWSER_HISTORY_ITEM` WHERE `_id` = ?";
      }

      @Override
      public void e(final f statement,
          final BrowserHistoryItem entity) {
        if (entity.gid == null) {
          statement.f.bindNull(1);
        } else {
          statement.f.bindLong(1, entity.gid);
        }
      }
    };
    this.deleteOlderThanStatement = new k(database) {
      @Override
      public String c() {
        final StringBuilder sb = new StringBuilder();
        sb.append("DELETE from BROWSER_HISTORY_ITEM WHERE LAST_ACCESS_TIME > ?");
        return sb.toString();
      }
    };
    this.clearAllStatement = new k(database) {
      @Override
      public String c() {
        final StringBuilder sb = new StringBuilder();
        sb.append("DELETE from BROWSER_HISTORY_ITEM");
        return sb.toString();
      }
    };
  }

  @Override
  public long insert(final BrowserHistoryItem historyItem) {
    this.__db.b();
    this.__db.c();
    try {
      final long _result = this.__insertionAdapterOfBrowserHistoryItem.f(historyItem);
      this.__db.j();
      return _result;
    } finally {
      this.__db.f();
    }
  }

  @Override
  public void insertAll(final BrowserHistoryItem... items) {
    this.__db.b();
    this.__db.c();
    try {
      this.__deletionAdapterOfBrowserHistoryItem.f(items);
      this.__db.j();
    } finally {
      this.__db.f();
    }
  }

  @Override
  public void deleteAll() {
    this.__db.b();
    // The statement is taken before the work and given back through d() in finally, after f(). It
    // is returned even when execution throws.
    final f _stmt = this.clearAllStatement.a();
    this.__db.c();
    try {
      _stmt.a();
      this.__db.j();
    } finally {
      this.__db.f();
      this.clearAllStatement.d(_stmt);
    }
  }

  @Override
  public void delete(final long lastAccessTime) {
    this.__db.b();
    final f _stmt = this.deleteOlderThanStatement.a();
    int _argIndex = 1;
    // The statement has a single placeholder, at index 1.
    _stmt.f.bindLong(_argIndex, lastAccessTime);
    this.__db.c();
    try {
      _stmt.a();
      this.__db.j();
    } finally {
      this.__db.f();
      this.deleteOlderThanStatement.d(_stmt);
    }
  }

  @Override
  public e_2.a<Integer, BrowserHistoryItem> getCardsFactory() {
    // Most recently accessed entries come first. The statement takes no arguments and is shared by
    // every data source the factory creates.
    final String _sql = "SELECT * from BROWSER_HISTORY_ITEM ORDER BY LAST_ACCESS_TIME DESC";

    final i _statement = i.f(_sql, 0);
    return new e_2.a<Integer, BrowserHistoryItem>() {
      @Override
      public e_2 a() {
        return new HistoryDataSource(this, __db, _statement, false, "BROWSER_HISTORY_ITEM");
      }
    };
  }

  @Override
  public int getCount() {
    final String _sql = "SELECT COUNT(_id) FROM BROWSER_HISTORY_ITEM";
    final i _statement = i.f(_sql, 0);
    this.__db.b();
    // COUNT returns one row, so the 0 fallback only covers a cursor with no rows. COUNT(_id) does
    // not count rows whose _id is NULL.
    final Cursor _cursor = o.b0.n.b.a(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // The cursor and the statement are released whether or not reading throws.
      _cursor.close();
      _statement.p();
    }
  }
}
