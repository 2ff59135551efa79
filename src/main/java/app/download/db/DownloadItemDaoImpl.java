/*
 * Stores DownloadItem rows in the DOWNLOAD_ITEM table through a Room database and reads them back,
 * either as lists built from a cursor or as paging DataSource factories. The constructor prepares
 * all six write statements once: entity adapters for insert, delete by id and full-row update, and
 * shared statements for the two bulk deletes and the speed-limit update. Each write method first
 * checks that it is off the main thread, then runs inside a database transaction that commits only
 * if setTransactionSuccessful is reached. Each of the three shared statements is acquired before
 * its write and released after it. The count and list reads build a RoomSQLiteQuery, run it
 * through DBUtil.query, and always close the cursor and release the query in a finally block.
 */
package app.download.db;

import android.database.Cursor;
import androidx.paging.DataSource;

import app.download.DownloadItem;

import java.util.ArrayList;
import java.util.List;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.CursorUtil;

/**
 * Implements DownloadItemDao over the single RoomDatabase passed to the constructor. Every
 * adapter, shared statement and query below is tied to that one database, so an instance must not
 * be reused across databases.
 */
public final class DownloadItemDaoImpl implements DownloadItemDao {
    /**
     * Binds all 39 columns of a DownloadItem in the order listed in its INSERT. In this class it
     * is used by insert.
     */
    public final EntityInsertionAdapter<DownloadItem> __insertionAdapterOfDownloadItem;
    /**
     * Deletes by _id only. Every other field of the item passed in is ignored, so a partially
     * filled item with the right gid is enough.
     */
    public final EntityDeletionOrUpdateAdapter<DownloadItem> __deletionAdapterOfDownloadItem;
    /**
     * Rewrites every column of the row whose _id equals the item's gid. It binds gid twice: once
     * as the value written to _id and once as the WHERE filter.
     */
    public final EntityDeletionOrUpdateAdapter<DownloadItem> __updateAdapterOfDownloadItem;
    /**
     * Removes every row whose DOWNLOAD_STATUS is not 0. It takes no parameters and is run by
     * deleteAll.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteFinished;
    /**
     * Takes the status as its only parameter and spares rows whose ERROR_CODE is 99. It is run by
     * deleteByStatus.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteByStatus;
    /**
     * Takes two parameters, the speed first and then the _id. It is run by updateSpeedLimit.
     */
    public final SharedSQLiteStatement __preparedStmtOfUpdateMaxSpeed;

    /**
     * Supplies the thread checks, transactions and cursors for every method. The factories also
     * hand it to each DownloadListDataSource they create.
     */
    public final RoomDatabase database;

    public DownloadItemDaoImpl(RoomDatabase _roomDatabase) {
        this.database = _roomDatabase;
        // INSERT OR ABORT makes a constraint conflict fail the statement with an exception, rather
        // than replace or skip the row.
        this.__insertionAdapterOfDownloadItem = new EntityInsertionAdapter<DownloadItem>(_roomDatabase) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `DOWNLOAD_ITEM` (`_id`,`QUEUE_POSITION`,`URL`,`PARENT_URL`,`DESTINATION`,`FILE_NAME`,`FILE_PATH`,`FILE_TYPE`,`SUGGESTED_NAME`,`TOTAL_SIZE`,`COMPLETED_SIZE`,`NUM_CONNECTIONS`,`NUM_ACTIVE_CONNECTIONS`,`ELAPSE_TIME`,`DOWNLOAD_SPEED`,`DOWNLOAD_STATUS`,`ERROR_CODE`,`NUM_PIECES`,`BITFIELD`,`PIECE_LENGTH`,`RESUMEABLE`,`DOWNLOAD_PERCENT`,`COOKIES`,`CREATE_TIME`,`START_TIME`,`COMPLETED_TIME`,`MAX_DOWNLOAD_SPEED`,`USER_NAME`,`PASSWORD`,`EXPECTED_TOTALD_SIZE`,`RETRY_SEQ`,`PEAK_DOWNLOAD_SPEED`,`USER_AGENT`,`CHECKSUM`,`DOWNLOAD_CATEGORY`,`ACTIVE_TIME`,`DOWNLOAD_METHOD`,`SCHEDULED_TIME`,`SCHEDULE_ENABLE`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DownloadItem value) {
                // A null gid leaves _id as SQL NULL in the INSERT. The id that insert returns is
                // whatever row id SQLite reports for the new row.
                if (value.gid == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.gid);
                }
                stmt.bindLong(2, value.queuePosition);
                if (value.url == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.url);
                }
                if (value.referer == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.referer);
                }
                if (value.destination == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.destination);
                }
                if (value.fileName == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.fileName);
                }
                if (value.filePath == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.filePath);
                }
                if (value.fileType == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.fileType);
                }
                if (value.suggestedName == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.suggestedName);
                }
                stmt.bindLong(10, value.totalSize);
                stmt.bindLong(11, value.completedSize);
                stmt.bindLong(12, value.connectionCount);
                stmt.bindLong(13, value.activeConnections);
                stmt.bindLong(14, value.elapsedTime);
                stmt.bindLong(15, value.downloadSpeed);
                stmt.bindLong(16, value.status);
                stmt.bindLong(17, value.errorCode);
                stmt.bindLong(18, value.numPieces);
                if (value.bitfield == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.bitfield);
                }
                stmt.bindLong(20, value.pieceLength);
                // Booleans are stored as 1 or 0. The readers turn any nonzero value back into
                // true.
                stmt.bindLong(21, value.resumable ? 1 : 0);
                stmt.bindLong(22, value.downloadPercent);
                if (value.cookies == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.cookies);
                }
                stmt.bindLong(24, value.createTime);
                stmt.bindLong(25, value.startTime);
                stmt.bindLong(26, value.completedTime);
                stmt.bindLong(27, value.speedLimit);
                if (value.userName == null) {
                    stmt.bindNull(28);
                } else {
                    stmt.bindString(28, value.userName);
                }
                if (value.password == null) {
                    stmt.bindNull(29);
                } else {
                    stmt.bindString(29, value.password);
                }
                // expectedSize is a boxed Long, so unlike totalSize it can be stored as NULL. The
                // readers keep that NULL as null when they read the row back.
                if (value.expectedSize == null) {
                    stmt.bindNull(30);
                } else {
                    stmt.bindLong(30, value.expectedSize);
                }
                if (value.retrySeq == null) {
                    stmt.bindNull(31);
                } else {
                    stmt.bindString(31, value.retrySeq);
                }
                stmt.bindLong(32, value.peakSpeed);
                if (value.userAgent == null) {
                    stmt.bindNull(33);
                } else {
                    stmt.bindString(33, value.userAgent);
                }
                if (value.checksum == null) {
                    stmt.bindNull(34);
                } else {
                    stmt.bindString(34, value.checksum);
                }
                stmt.bindLong(35, value.downloadCategory);
                stmt.bindLong(36, value.activeTime);
                stmt.bindLong(37, value.downloadMethod);
                stmt.bindLong(38, value.scheduleTime);
                stmt.bindLong(39, value.scheduled ? 1 : 0);
            }
        };
        this.__deletionAdapterOfDownloadItem = new EntityDeletionOrUpdateAdapter<DownloadItem>(_roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM `DOWNLOAD_ITEM` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DownloadItem value) {
                // With a null gid the WHERE clause compares _id to NULL, which is never true in
                // SQL, so no row is deleted and no error is raised.
                if (value.gid == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.gid);
                }
            }
        };
        this.__updateAdapterOfDownloadItem = new EntityDeletionOrUpdateAdapter<DownloadItem>(_roomDatabase) {
            @Override
            public String createQuery() {
                // UPDATE OR ABORT stops the statement on a constraint conflict and surfaces the
                // conflict as an exception. The surrounding transaction then rolls back.
                return "UPDATE OR ABORT `DOWNLOAD_ITEM` SET `_id` = ?,`QUEUE_POSITION` = ?,`URL` = ?,`PARENT_URL` = ?,`DESTINATION` = ?,`FILE_NAME` = ?,`FILE_PATH` = ?,`FILE_TYPE` = ?,`SUGGESTED_NAME` = ?,`TOTAL_SIZE` = ?,`COMPLETED_SIZE` = ?,`NUM_CONNECTIONS` = ?,`NUM_ACTIVE_CONNECTIONS` = ?,`ELAPSE_TIME` = ?,`DOWNLOAD_SPEED` = ?,`DOWNLOAD_STATUS` = ?,`ERROR_CODE` = ?,`NUM_PIECES` = ?,`BITFIELD` = ?,`PIECE_LENGTH` = ?,`RESUMEABLE` = ?,`DOWNLOAD_PERCENT` = ?,`COOKIES` = ?,`CREATE_TIME` = ?,`START_TIME` = ?,`COMPLETED_TIME` = ?,`MAX_DOWNLOAD_SPEED` = ?,`USER_NAME` = ?,`PASSWORD` = ?,`EXPECTED_TOTALD_SIZE` = ?,`RETRY_SEQ` = ?,`PEAK_DOWNLOAD_SPEED` = ?,`USER_AGENT` = ?,`CHECKSUM` = ?,`DOWNLOAD_CATEGORY` = ?,`ACTIVE_TIME` = ?,`DOWNLOAD_METHOD` = ?,`SCHEDULED_TIME` = ?,`SCHEDULE_ENABLE` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DownloadItem value) {
                if (value.gid == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.gid);
                }
                stmt.bindLong(2, value.queuePosition);
                if (value.url == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.url);
                }
                if (value.referer == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.referer);
                }
                if (value.destination == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.destination);
                }
                if (value.fileName == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.fileName);
                }
                if (value.filePath == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.filePath);
                }
                if (value.fileType == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.fileType);
                }
                if (value.suggestedName == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.suggestedName);
                }
                stmt.bindLong(10, value.totalSize);
                stmt.bindLong(11, value.completedSize);
                stmt.bindLong(12, value.connectionCount);
                stmt.bindLong(13, value.activeConnections);
                stmt.bindLong(14, value.elapsedTime);
                stmt.bindLong(15, value.downloadSpeed);
                stmt.bindLong(16, value.status);
                stmt.bindLong(17, value.errorCode);
                stmt.bindLong(18, value.numPieces);
                if (value.bitfield == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.bitfield);
                }
                stmt.bindLong(20, value.pieceLength);
                stmt.bindLong(21, value.resumable ? 1 : 0);
                stmt.bindLong(22, value.downloadPercent);
                if (value.cookies == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.cookies);
                }
                stmt.bindLong(24, value.createTime);
                stmt.bindLong(25, value.startTime);
                stmt.bindLong(26, value.completedTime);
                stmt.bindLong(27, value.speedLimit);
                if (value.userName == null) {
                    stmt.bindNull(28);
                } else {
                    stmt.bindString(28, value.userName);
                }
                if (value.password == null) {
                    stmt.bindNull(29);
                } else {
                    stmt.bindString(29, value.password);
                }
                if (value.expectedSize == null) {
                    stmt.bindNull(30);
                } else {
                    stmt.bindLong(30, value.expectedSize);
                }
                if (value.retrySeq == null) {
                    stmt.bindNull(31);
                } else {
                    stmt.bindString(31, value.retrySeq);
                }
                stmt.bindLong(32, value.peakSpeed);
                if (value.userAgent == null) {
                    stmt.bindNull(33);
                } else {
                    stmt.bindString(33, value.userAgent);
                }
                if (value.checksum == null) {
                    stmt.bindNull(34);
                } else {
                    stmt.bindString(34, value.checksum);
                }
                stmt.bindLong(35, value.downloadCategory);
                stmt.bindLong(36, value.activeTime);
                stmt.bindLong(37, value.downloadMethod);
                stmt.bindLong(38, value.scheduleTime);
                stmt.bindLong(39, value.scheduled ? 1 : 0);
                // Binding gid again at 40 selects the row to change. Because placeholder 1
                // receives the same value, _id itself never changes. A null gid matches no row, so
                // the update then has no effect.
                if (value.gid == null) {
                    stmt.bindNull(40);
                } else {
                    stmt.bindLong(40, value.gid);
                }
            }
        };
        this.__preparedStmtOfDeleteFinished = new SharedSQLiteStatement(_roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM DOWNLOAD_ITEM WHERE DOWNLOAD_STATUS != 0";
            }
        };
        this.__preparedStmtOfDeleteByStatus = new SharedSQLiteStatement(_roomDatabase) {
            @Override
            public String createQuery() {
                // Rows whose ERROR_CODE is 99 survive even when their status matches. For example,
                // deleteByStatus(3) removes a row with status 3 and error code 5 but keeps a row
                // with status 3 and error code 99.
                return "DELETE FROM DOWNLOAD_ITEM WHERE DOWNLOAD_STATUS = ? AND ERROR_CODE != 99";
            }
        };
        this.__preparedStmtOfUpdateMaxSpeed = new SharedSQLiteStatement(_roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE DOWNLOAD_ITEM SET MAX_DOWNLOAD_SPEED = ? WHERE _id = ?";
            }
        };
    }

    @Override
    public long insert(DownloadItem download) {
        // Room throws here when the method is called on the main thread, unless the database was
        // built to allow main-thread queries.
        this.database.assertNotMainThread();
        this.database.beginTransaction();
        long _result;
        try {
            _result = this.__insertionAdapterOfDownloadItem.insertAndReturnId(download);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        return _result;
    }

    @Override
    public void delete(DownloadItem... items) {
        this.database.assertNotMainThread();
        this.database.beginTransaction();
        try {
            this.__deletionAdapterOfDownloadItem.handleMultiple(items);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void update(DownloadItem... items) {
        this.database.assertNotMainThread();
        this.database.beginTransaction();
        try {
            this.__updateAdapterOfDownloadItem.handleMultiple(items);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        this.database.assertNotMainThread();
        // The statement is acquired before the transaction opens, so every path below must release
        // it, the failing path included.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteFinished.acquire();
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } catch (Throwable _error) {
            this.database.endTransaction();
            this.__preparedStmtOfDeleteFinished.release(_stmt);
            throw _error;
        }
        // Reached only after executeUpdateDelete and setTransactionSuccessful have both succeeded,
        // so this call commits.
        this.database.endTransaction();
        // hand the shared statement back for reuse
        this.__preparedStmtOfDeleteFinished.release(_stmt);
    }

    @Override
    public void deleteByStatus(int status) {
        this.database.assertNotMainThread();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteByStatus.acquire();
        _stmt.bindLong(1, status);
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // hand the shared statement back for reuse
            this.__preparedStmtOfDeleteByStatus.release(_stmt);
        }
    }

    /**
     * Writes the MAX_DOWNLOAD_SPEED column. The `speedLimit` argument fills the
     * first placeholder and `gid` fills the second, which is the _id filter. For example,
     * updateSpeedLimit(7, 500) sets MAX_DOWNLOAD_SPEED to 500 on the row whose _id is 7, and
     * changes nothing when no such row exists.
     */
    @Override
    public void updateSpeedLimit(long gid, int speedLimit) {
        this.database.assertNotMainThread();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfUpdateMaxSpeed.acquire();
        _stmt.bindLong(1, speedLimit);
        _stmt.bindLong(2, gid);
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // hand the shared statement back for reuse
            this.__preparedStmtOfUpdateMaxSpeed.release(_stmt);
        }
    }

    @Override
    public DataSource.Factory<Integer, DownloadItem> getAllFactory() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DOWNLOAD_ITEM ORDER BY CREATE_TIME DESC", 0);
        return new DataSource.Factory<Integer, DownloadItem>() {
            @Override
            public DataSource create() {
                // Here this refers to the anonymous factory, not to the DAO. database is the DAO's
                // field, reached through the enclosing instance.
                return new DownloadListDataSource(this, database, _statement, false, "DOWNLOAD_ITEM");
            }
        };
    }

    @Override
    public DataSource.Factory<Integer, DownloadItem> getFactoryByStatus(int status) {
        // The second argument tells Room how many argument slots the query holds; here that is the
        // one slot for the status.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DOWNLOAD_ITEM WHERE DOWNLOAD_STATUS = ? ORDER BY CREATE_TIME DESC", 1);
        _statement.bindLong(1, status);
        return new DataSource.Factory<Integer, DownloadItem>() {
            @Override
            public DataSource create() {
                return new DownloadListDataSource(this, database, _statement, false, "DOWNLOAD_ITEM");
            }
        };
    }

    @Override
    public DataSource.Factory<Integer, DownloadItem> getActiveFactory() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DOWNLOAD_ITEM WHERE DOWNLOAD_STATUS IN (0, 1, 2) ORDER BY CREATE_TIME DESC", 0);
        return new DataSource.Factory<Integer, DownloadItem>() {
            @Override
            public DataSource create() {
                return new DownloadListDataSource(this, database, _statement, false, "DOWNLOAD_ITEM");
            }
        };
    }

    @Override
    public int getCount() {
        RoomSQLiteQuery _statement;
        int _result;
        _statement = RoomSQLiteQuery.acquire("SELECT COUNT(_id) FROM DOWNLOAD_ITEM", 0);
        this.database.assertNotMainThread();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            // The cursor is closed and the query released even when reading throws. release
            // returns the query to Room's pool, so it must not be touched afterwards.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<DownloadItem> getActiveDownloads() {
        // Uses the same status filter as getActiveFactory but has no ORDER BY. The row order is
        // whatever SQLite returns, and callers must not rely on it.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DOWNLOAD_ITEM WHERE DOWNLOAD_STATUS IN (0, 1, 2)", 0);
        this.database.assertNotMainThread();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow
            // fails at once if any of the 39 columns is missing from the result.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            int _cursorIndexOfQueuePosition = CursorUtil.getColumnIndexOrThrow(_cursor, "QUEUE_POSITION");
            int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "URL");
            int _cursorIndexOfReferer = CursorUtil.getColumnIndexOrThrow(_cursor, "PARENT_URL");
            int _cursorIndexOfDestination = CursorUtil.getColumnIndexOrThrow(_cursor, "DESTINATION");
            int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "FILE_NAME");
            int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "FILE_PATH");
            int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "FILE_TYPE");
            int _cursorIndexOfSuggestedName = CursorUtil.getColumnIndexOrThrow(_cursor, "SUGGESTED_NAME");
            int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "TOTAL_SIZE");
            int _cursorIndexOfCompletedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "COMPLETED_SIZE");
            int _cursorIndexOfConnectionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "NUM_CONNECTIONS");
            int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "NUM_ACTIVE_CONNECTIONS");
            int _cursorIndexOfRetryDelay = CursorUtil.getColumnIndexOrThrow(_cursor, "ELAPSE_TIME");
            int _cursorIndexOfLastPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "DOWNLOAD_SPEED");
            int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "DOWNLOAD_STATUS");
            int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ERROR_CODE");
            int _cursorIndexOfNumPieces = CursorUtil.getColumnIndexOrThrow(_cursor, "NUM_PIECES");
            int _cursorIndexOfEncodedData = CursorUtil.getColumnIndexOrThrow(_cursor, "BITFIELD");
            int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "PIECE_LENGTH");
            int _cursorIndexOfAllowHtml = CursorUtil.getColumnIndexOrThrow(_cursor, "RESUMEABLE");
            int _cursorIndexOfDownloadPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "DOWNLOAD_PERCENT");
            int _cursorIndexOfCookies = CursorUtil.getColumnIndexOrThrow(_cursor, "COOKIES");
            int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATE_TIME");
            int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "START_TIME");
            int _cursorIndexOfCompletedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "COMPLETED_TIME");
            int _cursorIndexOfSpeedLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "MAX_DOWNLOAD_SPEED");
            int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "USER_NAME");
            int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "PASSWORD");
            int _cursorIndexOfExpectedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "EXPECTED_TOTALD_SIZE");
            int _cursorIndexOfRetrySeq = CursorUtil.getColumnIndexOrThrow(_cursor, "RETRY_SEQ");
            int _cursorIndexOfPeakSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "PEAK_DOWNLOAD_SPEED");
            int _cursorIndexOfUserAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "USER_AGENT");
            int _cursorIndexOfChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "CHECKSUM");
            int _cursorIndexOfDownloadCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "DOWNLOAD_CATEGORY");
            int _cursorIndexOfActiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTIVE_TIME");
            int _cursorIndexOfDownloadMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "DOWNLOAD_METHOD");
            int _cursorIndexOfScheduleTime = CursorUtil.getColumnIndexOrThrow(_cursor, "SCHEDULED_TIME");
            int _cursorIndexOfScheduled = CursorUtil.getColumnIndexOrThrow(_cursor, "SCHEDULE_ENABLE");
            // The list is sized to the row count up front. An empty result gives an empty list,
            // never null.
            List<DownloadItem> _result = new ArrayList<>(_cursor.getCount());
            // The cursor starts before the first row, so the first moveToNext lands on row one.
            // The loop ends when moveToNext returns false.
            while (true) {
                if (!_cursor.moveToNext()) {
                    break;
                }
                // _id and EXPECTED_TOTALD_SIZE are checked with isNull, so a stored NULL stays
                // null in the boxed Long. The other numeric columns are read straight into
                // primitives.
                Long _tmpGid = _cursor.isNull(_cursorIndexOfId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfId));
                long _tmpQueuePosition = _cursor.getLong(_cursorIndexOfQueuePosition);
                // getString yields null for a NULL column, which matches the bindNull used when
                // the row was written.
                String _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                String _tmpReferer = _cursor.getString(_cursorIndexOfReferer);
                String _tmpDestination = _cursor.getString(_cursorIndexOfDestination);
                String _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                String _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                String _tmpFileType = _cursor.getString(_cursorIndexOfFileType);
                String _tmpSuggestedName = _cursor.getString(_cursorIndexOfSuggestedName);
                long _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
                long _tmpCompletedSize = _cursor.getLong(_cursorIndexOfCompletedSize);
                int _tmpConnectionCount = _cursor.getInt(_cursorIndexOfConnectionCount);
                int _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
                long _tmpRetryDelay = _cursor.getLong(_cursorIndexOfRetryDelay);
                long _tmpLastPosition = _cursor.getLong(_cursorIndexOfLastPosition);
                int _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                int _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
                int _tmpNumPieces = _cursor.getInt(_cursorIndexOfNumPieces);
                String _tmpEncodedData = _cursor.getString(_cursorIndexOfEncodedData);
                int _tmpRetryCount = _cursor.getInt(_cursorIndexOfRetryCount);
                // Any nonzero stored value reads back as true, while insert and update write only
                // 1 or 0. For example, a stored 1 gives true and a stored 0 gives false.
                boolean _tmpAllowHtml = _cursor.getInt(_cursorIndexOfAllowHtml) != 0;
                int _tmpDownloadPercent = _cursor.getInt(_cursorIndexOfDownloadPercent);
                String _tmpCookies = _cursor.getString(_cursorIndexOfCookies);
                long _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                long _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                long _tmpCompletedTime = _cursor.getLong(_cursorIndexOfCompletedTime);
                long _tmpSpeedLimit = _cursor.getLong(_cursorIndexOfSpeedLimit);
                String _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
                String _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
                Long _tmpExpectedSize = _cursor.isNull(_cursorIndexOfExpectedSize) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfExpectedSize));
                String _tmpRetrySeq = _cursor.getString(_cursorIndexOfRetrySeq);
                int _tmpPeakSpeed = _cursor.getInt(_cursorIndexOfPeakSpeed);
                String _tmpUserAgent = _cursor.getString(_cursorIndexOfUserAgent);
                String _tmpChecksum = _cursor.getString(_cursorIndexOfChecksum);
                int _tmpDownloadCategory = _cursor.getInt(_cursorIndexOfDownloadCategory);
                long _tmpActiveTime = _cursor.getLong(_cursorIndexOfActiveTime);
                int _tmpDownloadMethod = _cursor.getInt(_cursorIndexOfDownloadMethod);
                long _tmpScheduleTime = _cursor.getLong(_cursorIndexOfScheduleTime);
                boolean _tmpScheduled = _cursor.getInt(_cursorIndexOfScheduled) != 0;
                // The constructor arguments are positional and run in table column order from _id
                // through SCHEDULE_ENABLE. Their order must match the DownloadItem constructor's
                // parameters exactly.
                _result.add(new DownloadItem(_tmpGid, _tmpQueuePosition, _tmpUrl, _tmpReferer, _tmpDestination, _tmpFileName, _tmpFilePath, _tmpFileType, _tmpSuggestedName, _tmpTotalSize, _tmpCompletedSize, _tmpConnectionCount, _tmpFlags, _tmpRetryDelay, _tmpLastPosition, _tmpStatus, _tmpErrorCode, _tmpNumPieces, _tmpEncodedData, _tmpRetryCount, _tmpAllowHtml, _tmpDownloadPercent, _tmpCookies, _tmpCreateTime, _tmpStartTime, _tmpCompletedTime, _tmpSpeedLimit, _tmpUserName, _tmpPassword, _tmpExpectedSize, _tmpRetrySeq, _tmpPeakSpeed, _tmpUserAgent, _tmpChecksum, _tmpDownloadCategory, _tmpActiveTime, _tmpDownloadMethod, _tmpScheduleTime, _tmpScheduled));
            }
            return _result;
        } finally {
            _cursor.close();
            // Runs after the cursor is closed, and on the error path as well, so the pooled query
            // is always returned.
            _statement.release();
        }
    }

    @Override
    public List<DownloadItem> getDownloadsById(long gid) {
        // Filters on _id, so the list holds the rows with that id and is empty when there are
        // none. Each row is read exactly as in getActiveDownloads.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DOWNLOAD_ITEM WHERE _id = ?", 1);
        // The id fills the query's single argument slot. Since _id is the filter, this lookup
        // never returns a row whose id is NULL.
        _statement.bindLong(1, gid);
        this.database.assertNotMainThread();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            int _cursorIndexOfQueuePosition = CursorUtil.getColumnIndexOrThrow(_cursor, "QUEUE_POSITION");
            int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "URL");
            int _cursorIndexOfReferer = CursorUtil.getColumnIndexOrThrow(_cursor, "PARENT_URL");
            int _cursorIndexOfDestination = CursorUtil.getColumnIndexOrThrow(_cursor, "DESTINATION");
            int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "FILE_NAME");
            int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "FILE_PATH");
            int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "FILE_TYPE");
            int _cursorIndexOfSuggestedName = CursorUtil.getColumnIndexOrThrow(_cursor, "SUGGESTED_NAME");
            int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "TOTAL_SIZE");
            int _cursorIndexOfCompletedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "COMPLETED_SIZE");
            int _cursorIndexOfConnectionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "NUM_CONNECTIONS");
            int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "NUM_ACTIVE_CONNECTIONS");
            int _cursorIndexOfRetryDelay = CursorUtil.getColumnIndexOrThrow(_cursor, "ELAPSE_TIME");
            int _cursorIndexOfLastPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "DOWNLOAD_SPEED");
            int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "DOWNLOAD_STATUS");
            int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ERROR_CODE");
            int _cursorIndexOfNumPieces = CursorUtil.getColumnIndexOrThrow(_cursor, "NUM_PIECES");
            int _cursorIndexOfEncodedData = CursorUtil.getColumnIndexOrThrow(_cursor, "BITFIELD");
            int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "PIECE_LENGTH");
            int _cursorIndexOfAllowHtml = CursorUtil.getColumnIndexOrThrow(_cursor, "RESUMEABLE");
            int _cursorIndexOfDownloadPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "DOWNLOAD_PERCENT");
            int _cursorIndexOfCookies = CursorUtil.getColumnIndexOrThrow(_cursor, "COOKIES");
            int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATE_TIME");
            int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "START_TIME");
            int _cursorIndexOfCompletedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "COMPLETED_TIME");
            int _cursorIndexOfSpeedLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "MAX_DOWNLOAD_SPEED");
            int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "USER_NAME");
            int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "PASSWORD");
            int _cursorIndexOfExpectedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "EXPECTED_TOTALD_SIZE");
            int _cursorIndexOfRetrySeq = CursorUtil.getColumnIndexOrThrow(_cursor, "RETRY_SEQ");
            int _cursorIndexOfPeakSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "PEAK_DOWNLOAD_SPEED");
            int _cursorIndexOfUserAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "USER_AGENT");
            int _cursorIndexOfChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "CHECKSUM");
            int _cursorIndexOfDownloadCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "DOWNLOAD_CATEGORY");
            int _cursorIndexOfActiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTIVE_TIME");
            int _cursorIndexOfDownloadMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "DOWNLOAD_METHOD");
            int _cursorIndexOfScheduleTime = CursorUtil.getColumnIndexOrThrow(_cursor, "SCHEDULED_TIME");
            int _cursorIndexOfScheduled = CursorUtil.getColumnIndexOrThrow(_cursor, "SCHEDULE_ENABLE");
            // When no row has that _id the loop body never runs, and the list returned has
            // capacity zero.
            List<DownloadItem> _result = new ArrayList<>(_cursor.getCount());
            while (true) {
                if (!_cursor.moveToNext()) {
                    break;
                }
                Long _tmpGid = _cursor.isNull(_cursorIndexOfId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfId));
                long _tmpQueuePosition = _cursor.getLong(_cursorIndexOfQueuePosition);
                String _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                String _tmpReferer = _cursor.getString(_cursorIndexOfReferer);
                String _tmpDestination = _cursor.getString(_cursorIndexOfDestination);
                String _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                String _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                String _tmpFileType = _cursor.getString(_cursorIndexOfFileType);
                String _tmpSuggestedName = _cursor.getString(_cursorIndexOfSuggestedName);
                long _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
                long _tmpCompletedSize = _cursor.getLong(_cursorIndexOfCompletedSize);
                int _tmpConnectionCount = _cursor.getInt(_cursorIndexOfConnectionCount);
                int _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
                long _tmpRetryDelay = _cursor.getLong(_cursorIndexOfRetryDelay);
                long _tmpLastPosition = _cursor.getLong(_cursorIndexOfLastPosition);
                int _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                int _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode);
                int _tmpNumPieces = _cursor.getInt(_cursorIndexOfNumPieces);
                String _tmpEncodedData = _cursor.getString(_cursorIndexOfEncodedData);
                int _tmpRetryCount = _cursor.getInt(_cursorIndexOfRetryCount);
                boolean _tmpAllowHtml = _cursor.getInt(_cursorIndexOfAllowHtml) != 0;
                int _tmpDownloadPercent = _cursor.getInt(_cursorIndexOfDownloadPercent);
                String _tmpCookies = _cursor.getString(_cursorIndexOfCookies);
                long _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                long _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
                long _tmpCompletedTime = _cursor.getLong(_cursorIndexOfCompletedTime);
                long _tmpSpeedLimit = _cursor.getLong(_cursorIndexOfSpeedLimit);
                String _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
                String _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
                Long _tmpExpectedSize = _cursor.isNull(_cursorIndexOfExpectedSize) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfExpectedSize));
                String _tmpRetrySeq = _cursor.getString(_cursorIndexOfRetrySeq);
                int _tmpPeakSpeed = _cursor.getInt(_cursorIndexOfPeakSpeed);
                String _tmpUserAgent = _cursor.getString(_cursorIndexOfUserAgent);
                String _tmpChecksum = _cursor.getString(_cursorIndexOfChecksum);
                int _tmpDownloadCategory = _cursor.getInt(_cursorIndexOfDownloadCategory);
                long _tmpActiveTime = _cursor.getLong(_cursorIndexOfActiveTime);
                int _tmpDownloadMethod = _cursor.getInt(_cursorIndexOfDownloadMethod);
                long _tmpScheduleTime = _cursor.getLong(_cursorIndexOfScheduleTime);
                boolean _tmpScheduled = _cursor.getInt(_cursorIndexOfScheduled) != 0;
                // Uses the same positional order as getActiveDownloads. A column added to the
                // table needs the same change in both readers and in both the insert and update
                // bindings.
                _result.add(new DownloadItem(_tmpGid, _tmpQueuePosition, _tmpUrl, _tmpReferer, _tmpDestination, _tmpFileName, _tmpFilePath, _tmpFileType, _tmpSuggestedName, _tmpTotalSize, _tmpCompletedSize, _tmpConnectionCount, _tmpFlags, _tmpRetryDelay, _tmpLastPosition, _tmpStatus, _tmpErrorCode, _tmpNumPieces, _tmpEncodedData, _tmpRetryCount, _tmpAllowHtml, _tmpDownloadPercent, _tmpCookies, _tmpCreateTime, _tmpStartTime, _tmpCompletedTime, _tmpSpeedLimit, _tmpUserName, _tmpPassword, _tmpExpectedSize, _tmpRetrySeq, _tmpPeakSpeed, _tmpUserAgent, _tmpChecksum, _tmpDownloadCategory, _tmpActiveTime, _tmpDownloadMethod, _tmpScheduleTime, _tmpScheduled));
            }
            return _result;
        } finally {
            // Closes the cursor and releases the query whether the read succeeded or threw, the
            // same cleanup as in the other readers.
            _cursor.close();
            _statement.release();
        }
    }
}
