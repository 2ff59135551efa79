package app.download.db;

import app.download.BookmarkItem;

import java.util.concurrent.atomic.AtomicBoolean;

import o.b0.b;
import o.b0.c;
import o.b0.g;
import o.b0.i;
import o.d0.a.f.f;
import o.x.e_2;

/**
 * A DAO for the Bookmarks table
 */

public final class BookmarkDaoImpl implements RecordDao {
  public final g __db;

  public final c<BookmarkItem> __insertionAdapterOfBookmarkItem;

  public final b<BookmarkItem> __deletionAdapterOfBookmarkItem;

  /**
   * Construct a new {@link BookmarkDaoImpl}.
   *
   * @param database Used to access the underlying data.
   */
  public BookmarkDaoImpl(g database) {
    this.__db = database;
    // INSERT OR IGNORE leaves an existing row with the same key untouched instead of overwriting
    // it.
    __insertionAdapterOfBookmarkItem = new c<BookmarkItem>(database) {
      @Override
      public String c() {
        return "INSERT OR IGNORE INTO `BOOKMARK_ITEM` (`_id`,`URL`,`TITLE`,`FAVICON`,`CREATE_TIME`,`LAST_ACCESS_TIME`,`LAST_MODIFIED_TIME`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void e(f statement, BookmarkItem entity) {
        if (entity.id == null) {
          statement.f.bindNull(1);
        } else {
          statement.f.bindLong(1, entity.id);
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
        if (entity.favicon == null) {
          statement.f.bindNull(4);
        } else {
          statement.f.bindString(4, entity.favicon);
        }
        statement.f.bindLong(5, entity.createTime);
        statement.f.bindLong(6, entity.lastAccessTime);
        statement.f.bindLong(7, entity.lastModifiedTime);
      }
    };
    __deletionAdapterOfBookmarkItem = new b<BookmarkItem>(database) {
      @Override
      public String c() {
        return "DELETE FROM `BOOKMARK_ITEM` WHERE `_id` = ?";
      }

      @Override
      public void e(f statement, BookmarkItem entity) {
        if (entity.id == null) {
          statement.f.bindNull(1);
        } else {
          statement.f.bindLong(1, entity.id);
        }
      }
    };
    new AtomicBoolean(false);
    new AtomicBoolean(false);
    new AtomicBoolean(false);
  }

  @Override
  public void insertAll(BookmarkItem... items) {
    __db.b();
    __db.c();
    try {
      __deletionAdapterOfBookmarkItem.f(items);
      __db.j();
    } finally {
      __db.f();
    }
  }

  @Override
  public long insert(BookmarkItem bookMarkItem) {
    __db.b();
    __db.c();
    // f() sits in finally, so it runs whether the write throws or not. j() is reached only after
    // the write returns normally.
    try {
      final long _result = __insertionAdapterOfBookmarkItem.f(bookMarkItem);
      __db.j();
      return _result;
    } finally {
      __db.f();
    }
  }

  @Override
  public e_2.a<Integer, BookmarkItem> getRecordsFactory() {
    // Newest bookmarks come first. The statement takes no arguments and is shared by every data
    // source the factory creates.
    final String _sql = "SELECT * from BOOKMARK_ITEM ORDER BY CREATE_TIME DESC";

    final i _statement = i.f(_sql, 0);
    return new e_2.a<Integer, BookmarkItem>() {
      @Override
      public e_2 a() {
        return new BookmarkDataSource(this, __db, _statement, false, "BOOKMARK_ITEM");
      }
    };
  }
}
