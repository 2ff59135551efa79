/*
 * Room database for three tables: DOWNLOAD_ITEM, BROWSER_HISTORY_ITEM and BOOKMARK_ITEM.
 * createOpenHelper wraps a RoomOpenHelper delegate that creates, drops and validates those tables,
 * and the factory from the DatabaseConfiguration builds the SQLite helper from it. When the
 * database opens, the delegate stores it and starts the invalidation tracker, whose table list
 * createInvalidationTracker supplies. clearAllTables empties all three tables in one transaction.
 * Each DAO getter creates its DAO on first use and caches it in a volatile field, locking on this
 * database object.
 */
package com.telrania.idm.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.download.db.BookmarkDaoImpl;
import app.download.db.BrowserHistoryDaoImpl;
import app.download.db.BrowserHistoryDao;
import app.download.db.DownloadItemDaoImpl;
import app.download.db.DownloadItemDao;
import app.download.db.BookmarkDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class IdmDb_Impl extends IdmDb {
  /**
   * Volatile so that the unlocked first read in the getter sees an instance that was fully built
   * inside the synchronized block.
   */
  public volatile BrowserHistoryDao browserHistoryDao;

  public volatile DownloadItemDao downloadItemDao;

  public volatile BookmarkDao bookmarkDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 5 is the schema version given to the delegate.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The NOT NULL marks here must match the notNull flag of each column in onValidateSchema.
        // One difference makes validation fail for this table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DOWNLOAD_ITEM` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `QUEUE_POSITION` INTEGER NOT NULL, `URL` TEXT NOT NULL, `PARENT_URL` TEXT, `DESTINATION` TEXT NOT NULL, `FILE_NAME` TEXT, `FILE_PATH` TEXT, `FILE_TYPE` TEXT, `SUGGESTED_NAME` TEXT, `TOTAL_SIZE` INTEGER NOT NULL, `COMPLETED_SIZE` INTEGER NOT NULL, `NUM_CONNECTIONS` INTEGER NOT NULL, `NUM_ACTIVE_CONNECTIONS` INTEGER NOT NULL, `ELAPSE_TIME` INTEGER NOT NULL, `DOWNLOAD_SPEED` INTEGER NOT NULL, `DOWNLOAD_STATUS` INTEGER NOT NULL, `ERROR_CODE` INTEGER NOT NULL, `NUM_PIECES` INTEGER NOT NULL, `BITFIELD` TEXT, `PIECE_LENGTH` INTEGER NOT NULL, `RESUMEABLE` INTEGER NOT NULL, `DOWNLOAD_PERCENT` INTEGER NOT NULL, `COOKIES` TEXT, `CREATE_TIME` INTEGER NOT NULL, `START_TIME` INTEGER NOT NULL, `COMPLETED_TIME` INTEGER NOT NULL, `MAX_DOWNLOAD_SPEED` INTEGER NOT NULL, `USER_NAME` TEXT, `PASSWORD` TEXT, `EXPECTED_TOTALD_SIZE` INTEGER, `RETRY_SEQ` TEXT, `PEAK_DOWNLOAD_SPEED` INTEGER NOT NULL, `USER_AGENT` TEXT, `CHECKSUM` TEXT, `DOWNLOAD_CATEGORY` INTEGER NOT NULL, `ACTIVE_TIME` INTEGER NOT NULL, `DOWNLOAD_METHOD` INTEGER NOT NULL, `SCHEDULED_TIME` INTEGER NOT NULL, `SCHEDULE_ENABLE` INTEGER NOT NULL)");
        // This table has no NOT NULL columns, so every column may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BROWSER_HISTORY_ITEM` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `URL` TEXT, `TITLE` TEXT, `CREATE_TIME` INTEGER, `LAST_ACCESS_TIME` INTEGER)");
        // SQLite treats NULLs as distinct in a unique index, so several rows with a null URL are
        // allowed, but two rows with the same URL text are not.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `IDX_BROWSER_HISTORY_ITEM_URL` ON `BROWSER_HISTORY_ITEM` (`URL`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BOOKMARK_ITEM` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `URL` TEXT NOT NULL, `TITLE` TEXT NOT NULL, `FAVICON` TEXT, `CREATE_TIME` INTEGER NOT NULL, `LAST_ACCESS_TIME` INTEGER NOT NULL, `LAST_MODIFIED_TIME` INTEGER NOT NULL)");
        // Unlike the history table, URL here is NOT NULL, so every bookmark must have a distinct,
        // non-null URL.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `IDX_BOOKMARK_ITEM_URL` ON `BOOKMARK_ITEM` (`URL`)");
        // The row with the fixed id 42 stores the schema's identity hash. INSERT OR REPLACE keeps
        // a single row when the tables are created again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '76f132d9d69bbff75bf54a981e43cbe5')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the three entity tables are dropped. room_master_table stays, and its one row is
        // overwritten the next time createAllTables runs.
        _db.execSQL("DROP TABLE IF EXISTS `DOWNLOAD_ITEM`");
        _db.execSQL("DROP TABLE IF EXISTS `BROWSER_HISTORY_ITEM`");
        _db.execSQL("DROP TABLE IF EXISTS `BOOKMARK_ITEM`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Hands the open database to Room, so that writes reach the observers of the lists.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity 39 equals the number of columns in the DOWNLOAD_ITEM CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsDownloadItem = new HashMap<String, TableInfo.Column>(39);
        // The arguments are name, type, notNull, primary key position, default value and origin.
        // Only _id has position 1, and it is nullable because the CREATE statement does not mark
        // it NOT NULL.
        _columnsDownloadItem.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
        _columnsDownloadItem.put("QUEUE_POSITION", new TableInfo.Column("QUEUE_POSITION", "INTEGER", true, 0, null, 1));
        _columnsDownloadItem.put("URL", new TableInfo.Column("URL", "TEXT", true, 0, null, 1));
        _columnsDownloadItem.put("PARENT_URL", new TableInfo.Column("PARENT_URL", "TEXT", false, 0, null, 1));
        _columnsDownloadItem.put("DESTINATION", new TableInfo.Column("DESTINATION", "TEXT", true, 0, null, 1));
        _columnsDownloadItem.put("FILE_NAME", new TableInfo.Column("FILE_NAME", "TEXT", false, 0, null, 1));
        _columnsDownloadItem.put("FILE_PATH", new TableInfo.Column("FILE_PATH", "TEXT", false, 0, null, 1));
        _columnsDownloadItem.put("FILE_TYPE", new TableInfo.Column("FILE_TYPE", "TEXT", false, 0, null, 1));
        _columnsDownloadItem.put("SUGGESTED_NAME", new TableInfo.Column("SUGGESTED_NAME", "TEXT", false, 0, null, 1));
        _columnsDownloadItem.put("TOTAL_SIZE", new TableInfo.Column("TOTAL_SIZE", "INTEGER", true, 0, null, 1));
        _columnsDownloadItem.put("COMPLETED_SIZE", new TableInfo.Column("COMPLETED_SIZE", "INTEGER", true, 0, null, 1));
        _columnsDownloadItem.put("NUM_CONNECTIONS", new TableInfo.Column("NUM_CONNECTIONS", "INTEGER", true, 0, null, 1));
        _columnsDownloadItem.put("NUM_ACTIVE_CONNECTIONS", new TableInfo.Column("NUM_ACTIVE_CONNECTIONS", "INTEGER", true, 0, null, 1));
        _columnsDownloadItem.put("ELAPSE_TIME", new TableInfo.Column("ELAPSE_TIME", "INTEGER", true, 0, null, 1));
        _columnsDownloadItem.put("DOWNLOAD_SPEED", new TableInfo.Column("DOWNLOAD_SPEED", "INTEGER", true, 0, null, 1));
        _columnsDownloadItem.put("DOWNLOAD_STATUS", new TableInfo.Column("DOWNLOAD_STATUS", "INTEGER", true, 0, null, 1));
        _columnsDownloadItem.put("ERROR_CODE", new TableInfo.Column("ERROR_CODE", "INTEGER", true, 0, null, 1));
        _columnsDownloadItem.put("NUM_PIECES", new TableInfo.Column("NUM_PIECES", "INTEGER", true, 0, null, 1));
        _columnsDownloadItem.put("BITFIELD", new TableInfo.Column("BITFIELD", "TEXT", false, 0, null, 1));
        _columnsDownloadItem.put("PIECE_LENGTH", new TableInfo.Column("PIECE_LENGTH", "INTEGER", true, 0, null, 1));
        _columnsDownloadItem.put("RESUMEABLE", new TableInfo.Column("RESUMEABLE", "INTEGER", true, 0, null, 1));
        _columnsDownloadItem.put("DOWNLOAD_PERCENT", new TableInfo.Column("DOWNLOAD_PERCENT", "INTEGER", true, 0, null, 1));
        _columnsDownloadItem.put("COOKIES", new TableInfo.Column("COOKIES", "TEXT", false, 0, null, 1));
        _columnsDownloadItem.put("CREATE_TIME", new TableInfo.Column("CREATE_TIME", "INTEGER", true, 0, null, 1));
        _columnsDownloadItem.put("START_TIME", new TableInfo.Column("START_TIME", "INTEGER", true, 0, null, 1));
        _columnsDownloadItem.put("COMPLETED_TIME", new TableInfo.Column("COMPLETED_TIME", "INTEGER", true, 0, null, 1));
        _columnsDownloadItem.put("MAX_DOWNLOAD_SPEED", new TableInfo.Column("MAX_DOWNLOAD_SPEED", "INTEGER", true, 0, null, 1));
        _columnsDownloadItem.put("USER_NAME", new TableInfo.Column("USER_NAME", "TEXT", false, 0, null, 1));
        _columnsDownloadItem.put("PASSWORD", new TableInfo.Column("PASSWORD", "TEXT", false, 0, null, 1));
        // This is the only nullable INTEGER column in this table besides _id, matching the CREATE
        // statement.
        _columnsDownloadItem.put("EXPECTED_TOTALD_SIZE", new TableInfo.Column("EXPECTED_TOTALD_SIZE", "INTEGER", false, 0, null, 1));
        _columnsDownloadItem.put("RETRY_SEQ", new TableInfo.Column("RETRY_SEQ", "TEXT", false, 0, null, 1));
        _columnsDownloadItem.put("PEAK_DOWNLOAD_SPEED", new TableInfo.Column("PEAK_DOWNLOAD_SPEED", "INTEGER", true, 0, null, 1));
        _columnsDownloadItem.put("USER_AGENT", new TableInfo.Column("USER_AGENT", "TEXT", false, 0, null, 1));
        _columnsDownloadItem.put("CHECKSUM", new TableInfo.Column("CHECKSUM", "TEXT", false, 0, null, 1));
        _columnsDownloadItem.put("DOWNLOAD_CATEGORY", new TableInfo.Column("DOWNLOAD_CATEGORY", "INTEGER", true, 0, null, 1));
        _columnsDownloadItem.put("ACTIVE_TIME", new TableInfo.Column("ACTIVE_TIME", "INTEGER", true, 0, null, 1));
        _columnsDownloadItem.put("DOWNLOAD_METHOD", new TableInfo.Column("DOWNLOAD_METHOD", "INTEGER", true, 0, null, 1));
        _columnsDownloadItem.put("SCHEDULED_TIME", new TableInfo.Column("SCHEDULED_TIME", "INTEGER", true, 0, null, 1));
        _columnsDownloadItem.put("SCHEDULE_ENABLE", new TableInfo.Column("SCHEDULE_ENABLE", "INTEGER", true, 0, null, 1));
        // No foreign keys or indices are expected for DOWNLOAD_ITEM.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownloadItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDownloadItem = new TableInfo("DOWNLOAD_ITEM", _columnsDownloadItem, _foreignKeysDownloadItem, _indicesDownloadItem);
        // Reads the table as it actually exists in the file. The first table that differs ends
        // validation, and the tables after it are not checked.
        final TableInfo _existingDownloadItem = TableInfo.read(_db, "DOWNLOAD_ITEM");
        if (! _infoDownloadItem.equals(_existingDownloadItem)) {
          // The message shows the expected and the found description so the differing column can
          // be found.
          return new RoomOpenHelper.ValidationResult(false, "DOWNLOAD_ITEM(com.telrania.idm.entity.DownloadItem).\n"
                  + " Expected:\n" + _infoDownloadItem + "\n"
                  + " Found:\n" + _existingDownloadItem);
        }
        final HashMap<String, TableInfo.Column> _columnsBrowserHistoryItem = new HashMap<String, TableInfo.Column>(5);
        // All five columns have notNull false, matching the CREATE statement for this table, which
        // has no NOT NULL.
        _columnsBrowserHistoryItem.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
        _columnsBrowserHistoryItem.put("URL", new TableInfo.Column("URL", "TEXT", false, 0, null, 1));
        _columnsBrowserHistoryItem.put("TITLE", new TableInfo.Column("TITLE", "TEXT", false, 0, null, 1));
        _columnsBrowserHistoryItem.put("CREATE_TIME", new TableInfo.Column("CREATE_TIME", "INTEGER", false, 0, null, 1));
        _columnsBrowserHistoryItem.put("LAST_ACCESS_TIME", new TableInfo.Column("LAST_ACCESS_TIME", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBrowserHistoryItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBrowserHistoryItem = new HashSet<TableInfo.Index>(1);
        // Name, uniqueness and column list must match the CREATE UNIQUE INDEX statement for this
        // table, or the comparison below fails.
        _indicesBrowserHistoryItem.add(new TableInfo.Index("IDX_BROWSER_HISTORY_ITEM_URL", true, Arrays.asList("URL")));
        final TableInfo _infoBrowserHistoryItem = new TableInfo("BROWSER_HISTORY_ITEM", _columnsBrowserHistoryItem, _foreignKeysBrowserHistoryItem, _indicesBrowserHistoryItem);
        final TableInfo _existingBrowserHistoryItem = TableInfo.read(_db, "BROWSER_HISTORY_ITEM");
        if (! _infoBrowserHistoryItem.equals(_existingBrowserHistoryItem)) {
          return new RoomOpenHelper.ValidationResult(false, "BROWSER_HISTORY_ITEM(com.telrania.idm.entity.BrowserHistoryItem).\n"
                  + " Expected:\n" + _infoBrowserHistoryItem + "\n"
                  + " Found:\n" + _existingBrowserHistoryItem);
        }
        final HashMap<String, TableInfo.Column> _columnsBookmarkItem = new HashMap<String, TableInfo.Column>(7);
        _columnsBookmarkItem.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
        _columnsBookmarkItem.put("URL", new TableInfo.Column("URL", "TEXT", true, 0, null, 1));
        _columnsBookmarkItem.put("TITLE", new TableInfo.Column("TITLE", "TEXT", true, 0, null, 1));
        _columnsBookmarkItem.put("FAVICON", new TableInfo.Column("FAVICON", "TEXT", false, 0, null, 1));
        _columnsBookmarkItem.put("CREATE_TIME", new TableInfo.Column("CREATE_TIME", "INTEGER", true, 0, null, 1));
        _columnsBookmarkItem.put("LAST_ACCESS_TIME", new TableInfo.Column("LAST_ACCESS_TIME", "INTEGER", true, 0, null, 1));
        _columnsBookmarkItem.put("LAST_MODIFIED_TIME", new TableInfo.Column("LAST_MODIFIED_TIME", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookmarkItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBookmarkItem = new HashSet<TableInfo.Index>(1);
        // Must stay in step with IDX_BOOKMARK_ITEM_URL in createAllTables, in the same way as the
        // history index.
        _indicesBookmarkItem.add(new TableInfo.Index("IDX_BOOKMARK_ITEM_URL", true, Arrays.asList("URL")));
        final TableInfo _infoBookmarkItem = new TableInfo("BOOKMARK_ITEM", _columnsBookmarkItem, _foreignKeysBookmarkItem, _indicesBookmarkItem);
        final TableInfo _existingBookmarkItem = TableInfo.read(_db, "BOOKMARK_ITEM");
        if (! _infoBookmarkItem.equals(_existingBookmarkItem)) {
          return new RoomOpenHelper.ValidationResult(false, "BOOKMARK_ITEM(com.telrania.idm.entity.BookmarkItem).\n"
                  + " Expected:\n" + _infoBookmarkItem + "\n"
                  + " Found:\n" + _existingBookmarkItem);
        }
        // Reached only when all three tables match their expected descriptions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "76f132d9d69bbff75bf54a981e43cbe5", "c05b07ff6f3a47882cc8d890b6289b1a");
    // The file name comes from configuration.name, so this helper opens whichever database the
    // Room configuration names.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration chooses the SQLite helper implementation. The callback
    // above supplies all of the schema work.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Room's check throws when this runs on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes commit together. If one throws, setTransactionSuccessful is skipped, and
      // endTransaction in finally rolls back all of them.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `DOWNLOAD_ITEM`");
      _db.execSQL("DELETE FROM `BROWSER_HISTORY_ITEM`");
      // DELETE leaves the AUTOINCREMENT counters in sqlite_sequence, so after clearing, new _id
      // values continue above the highest id used before.
      _db.execSQL("DELETE FROM `BOOKMARK_ITEM`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers are told only about writes to these three table names, so a table added to the
    // schema must also be listed here.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "DOWNLOAD_ITEM","BROWSER_HISTORY_ITEM","BOOKMARK_ITEM");
  }

  /**
   * Returns the BrowserHistoryDao built by BrowserHistoryDaoImpl, cached in browserHistoryDao.
   */
  @Override
  public BrowserHistoryDao getBrowserHistoryDao() {
    // This first check takes no lock. The second check, inside synchronized(this), stops two
    // threads that both saw null from each building a DAO.
    if (browserHistoryDao != null) {
      return browserHistoryDao;
    } else {
      synchronized(this) {
        if(browserHistoryDao == null) {
          browserHistoryDao = new BrowserHistoryDaoImpl(this);
        }
        // Returns from inside the lock, so the caller always gets the one cached instance, even if
        // it lost the race.
        return browserHistoryDao;
      }
    }
  }

  @Override
  public DownloadItemDao getDownloadDao() {
    // Uses the same double-checked pattern. The lock is the database object, which all three
    // getters share, so creating one DAO briefly blocks creation of the others.
    if (downloadItemDao != null) {
      return downloadItemDao;
    } else {
      synchronized(this) {
        if(downloadItemDao == null) {
          // DownloadItemDaoImpl receives this database, so the DAO and the database share the same
          // open helper.
          downloadItemDao = new DownloadItemDaoImpl(this);
        }
        return downloadItemDao;
      }
    }
  }

  @Override
  public BookmarkDao getBookmarkDao() {
    // Same caching pattern as the other two getters, with bookmarkDao as the cache.
    if (bookmarkDao != null) {
      return bookmarkDao;
    } else {
      synchronized(this) {
        if(bookmarkDao == null) {
          bookmarkDao = new BookmarkDaoImpl(this);
        }
        return bookmarkDao;
      }
    }
  }
}
