package app.download.db;

import android.database.Cursor;

import app.download.DownloadItem;

import java.util.ArrayList;
import java.util.List;

import o.b0.b;
import o.b0.c;
import o.b0.g;
import o.b0.i;
import o.b0.k;
import o.d0.a.f.f;
import o.z.m_2;

/**
 * DAO for the DOWNLOAD_ITEM table. The three adapters and three statements are created once in the
 * constructor and reused by every call. Their SQL, their binders and the readers below must agree
 * on column order and field pairing.
 */
public final class DownloadItemDaoImpl implements DownloadItemDao {
    public final c<DownloadItem> __insertionAdapterOfDownloadItem;
    public final b<DownloadItem> __deletionAdapterOfDownloadItem;
    public final b<DownloadItem> __updateAdapterOfDownloadItem;
    public final k __preparedStmtOfDeleteFinished;
    public final k __preparedStmtOfDeleteByStatus;
    public final k __preparedStmtOfUpdateMaxSpeed;

    public final g database;

    public DownloadItemDaoImpl(g _roomDatabase) {
        this.database = _roomDatabase;
        this.__insertionAdapterOfDownloadItem = new c<DownloadItem>(_roomDatabase) {
            @Override
            public String c() {
                // INSERT OR ABORT makes a constraint conflict, such as a duplicate _id, abort this
                // statement and raise an error instead of replacing the existing row.
                return "INSERT OR ABORT INTO `DOWNLOAD_ITEM` (`_id`,`QUEUE_POSITION`,`URL`,`PARENT_URL`,`DESTINATION`,`FILE_NAME`,`FILE_PATH`,`FILE_TYPE`,`SUGGESTED_NAME`,`TOTAL_SIZE`,`COMPLETED_SIZE`,`NUM_CONNECTIONS`,`NUM_ACTIVE_CONNECTIONS`,`ELAPSE_TIME`,`DOWNLOAD_SPEED`,`DOWNLOAD_STATUS`,`ERROR_CODE`,`NUM_PIECES`,`BITFIELD`,`PIECE_LENGTH`,`RESUMEABLE`,`DOWNLOAD_PERCENT`,`COOKIES`,`CREATE_TIME`,`START_TIME`,`COMPLETED_TIME`,`MAX_DOWNLOAD_SPEED`,`USER_NAME`,`PASSWORD`,`EXPECTED_TOTALD_SIZE`,`RETRY_SEQ`,`PEAK_DOWNLOAD_SPEED`,`USER_AGENT`,`CHECKSUM`,`DOWNLOAD_CATEGORY`,`ACTIVE_TIME`,`DOWNLOAD_METHOD`,`SCHEDULED_TIME`,`SCHEDULE_ENABLE`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void e(f stmt, DownloadItem value) {
                // gid is nullable and is bound as NULL when absent. Every other nullable object
                // field follows the same null-or-value pattern.
                if (value.gid == null) {
                    stmt.f.bindNull(1);
                } else {
                    stmt.f.bindLong(1, (long) value.gid);
                }
                stmt.f.bindLong(2, value.queuePosition);
                if (value.url == null) {
                    stmt.f.bindNull(3);
                } else {
                    stmt.f.bindString(3, value.url);
                }
                if (value.referer == null) {
                    stmt.f.bindNull(4);
                } else {
                    stmt.f.bindString(4, value.referer);
                }
                if (value.destination == null) {
                    stmt.f.bindNull(5);
                } else {
                    stmt.f.bindString(5, value.destination);
                }
                if (value.fileName == null) {
                    stmt.f.bindNull(6);
                } else {
                    stmt.f.bindString(6, value.fileName);
                }
                if (value.filePath == null) {
                    stmt.f.bindNull(7);
                } else {
                    stmt.f.bindString(7, value.filePath);
                }
                if (value.fileType == null) {
                    stmt.f.bindNull(8);
                } else {
                    stmt.f.bindString(8, value.fileType);
                }
                if (value.suggestedName == null) {
                    stmt.f.bindNull(9);
                } else {
                    stmt.f.bindString(9, value.suggestedName);
                }
                stmt.f.bindLong(10, value.totalSize);
                stmt.f.bindLong(11, value.completedSize);
                stmt.f.bindLong(12, value.connectionCount);
                stmt.f.bindLong(13, value.flags);
                stmt.f.bindLong(14, value.retryDelay);
                stmt.f.bindLong(15, value.lastPosition);
                stmt.f.bindLong(16, value.status);
                stmt.f.bindLong(17, value.errorCode);
                stmt.f.bindLong(18, value.numPieces);
                if (value.encodedData == null) {
                    stmt.f.bindNull(19);
                } else {
                    stmt.f.bindString(19, value.encodedData);
                }
                stmt.f.bindLong(20, value.retryCount);
                boolean allowHtml = value.allowHtml;
                // Booleans are stored as 1 or 0, and the readers treat any nonzero value as true.
                stmt.f.bindLong(21, (long) (allowHtml ? 1 : 0));
                stmt.f.bindLong(22, (long) value.downloadPercent);
                if (value.cookies == null) {
                    stmt.f.bindNull(23);
                } else {
                    stmt.f.bindString(23, value.cookies);
                }
                stmt.f.bindLong(24, value.createTime);
                stmt.f.bindLong(25, value.startTime);
                stmt.f.bindLong(26, value.completedTime);
                stmt.f.bindLong(27, value.speedLimit);
                if (value.userName == null) {
                    stmt.f.bindNull(28);
                } else {
                    stmt.f.bindString(28, value.userName);
                }
                if (value.password == null) {
                    stmt.f.bindNull(29);
                } else {
                    stmt.f.bindString(29, value.password);
                }
                if (value.expectedSize == null) {
                    stmt.f.bindNull(30);
                } else {
                    stmt.f.bindLong(30, (long) value.expectedSize);
                }
                if (value.retrySeq == null) {
                    stmt.f.bindNull(31);
                } else {
                    stmt.f.bindString(31, value.retrySeq);
                }
                stmt.f.bindLong(32, value.peakSpeed);
                if (value.userAgent == null) {
                    stmt.f.bindNull(33);
                } else {
                    stmt.f.bindString(33, value.userAgent);
                }
                if (value.checksum == null) {
                    stmt.f.bindNull(34);
                } else {
                    stmt.f.bindString(34, value.checksum);
                }
                stmt.f.bindLong(35, (long) value.downloadCategory);
                stmt.f.bindLong(36, value.activeTime);
                stmt.f.bindLong(37, (long) value.downloadMethod);
                stmt.f.bindLong(38, value.scheduleTime);
                stmt.f.bindLong(39, (long) (value.scheduled ? 1 : 0));
            }
        };
        this.__deletionAdapterOfDownloadItem = new b<DownloadItem>(_roomDatabase) {
            @Override
            public String c() {
                return "DELETE FROM `DOWNLOAD_ITEM` WHERE `_id` = ?";
            }

            @Override
            public void e(f stmt, DownloadItem value) {
                // As with the update, an item whose gid is null matches no row and is not deleted,
                // without any error.
                if (value.gid == null) {
                    stmt.f.bindNull(1);
                } else {
                    stmt.f.bindLong(1, (long) value.gid);
                }
            }
        };
        this.__updateAdapterOfDownloadItem = new b<DownloadItem>(_roomDatabase) {
            @Override
            public String c() {
                // Forty placeholders. The first 39 rewrite every column, including _id from gid,
                // and the 40th is the WHERE filter, bound from gid again in the binder below. Both
                // bindings of gid must stay in step, or the row would be rewritten under a
                // different id.
                return "UPDATE OR ABORT `DOWNLOAD_ITEM` SET `_id` = ?,`QUEUE_POSITION` = ?,`URL` = ?,`PARENT_URL` = ?,`DESTINATION` = ?,`FILE_NAME` = ?,`FILE_PATH` = ?,`FILE_TYPE` = ?,`SUGGESTED_NAME` = ?,`TOTAL_SIZE` = ?,`COMPLETED_SIZE` = ?,`NUM_CONNECTIONS` = ?,`NUM_ACTIVE_CONNECTIONS` = ?,`ELAPSE_TIME` = ?,`DOWNLOAD_SPEED` = ?,`DOWNLOAD_STATUS` = ?,`ERROR_CODE` = ?,`NUM_PIECES` = ?,`BITFIELD` = ?,`PIECE_LENGTH` = ?,`RESUMEABLE` = ?,`DOWNLOAD_PERCENT` = ?,`COOKIES` = ?,`CREATE_TIME` = ?,`START_TIME` = ?,`COMPLETED_TIME` = ?,`MAX_DOWNLOAD_SPEED` = ?,`USER_NAME` = ?,`PASSWORD` = ?,`EXPECTED_TOTALD_SIZE` = ?,`RETRY_SEQ` = ?,`PEAK_DOWNLOAD_SPEED` = ?,`USER_AGENT` = ?,`CHECKSUM` = ?,`DOWNLOAD_CATEGORY` = ?,`ACTIVE_TIME` = ?,`DOWNLOAD_METHOD` = ?,`SCHEDULED_TIME` = ?,`SCHEDULE_ENABLE` = ? WHERE `_id` = ?";
            }

            @Override
            public void e(f stmt, DownloadItem value) {
                if (value.gid == null) {
                    stmt.f.bindNull(1);
                } else {
                    stmt.f.bindLong(1, (long) value.gid);
                }
                stmt.f.bindLong(2, value.queuePosition);
                if (value.url == null) {
                    stmt.f.bindNull(3);
                } else {
                    stmt.f.bindString(3, value.url);
                }
                if (value.referer == null) {
                    stmt.f.bindNull(4);
                } else {
                    stmt.f.bindString(4, value.referer);
                }
                if (value.destination == null) {
                    stmt.f.bindNull(5);
                } else {
                    stmt.f.bindString(5, value.destination);
                }
                if (value.fileName == null) {
                    stmt.f.bindNull(6);
                } else {
                    stmt.f.bindString(6, value.fileName);
                }
                if (value.filePath == null) {
                    stmt.f.bindNull(7);
                } else {
                    stmt.f.bindString(7, value.filePath);
                }
                if (value.fileType == null) {
                    stmt.f.bindNull(8);
                } else {
                    stmt.f.bindString(8, value.fileType);
                }
                if (value.suggestedName == null) {
                    stmt.f.bindNull(9);
                } else {
                    stmt.f.bindString(9, value.suggestedName);
                }
                stmt.f.bindLong(10, value.totalSize);
                stmt.f.bindLong(11, value.completedSize);
                stmt.f.bindLong(12, value.connectionCount);
                stmt.f.bindLong(13, value.flags);
                stmt.f.bindLong(14, value.retryDelay);
                stmt.f.bindLong(15, value.lastPosition);
                stmt.f.bindLong(16, value.status);
                stmt.f.bindLong(17, value.errorCode);
                stmt.f.bindLong(18, value.numPieces);
                if (value.encodedData == null) {
                    stmt.f.bindNull(19);
                } else {
                    stmt.f.bindString(19, value.encodedData);
                }
                stmt.f.bindLong(20, value.retryCount);
                boolean allowHtml = value.allowHtml;
                stmt.f.bindLong(21, (long) (allowHtml ? 1 : 0));
                stmt.f.bindLong(22, (long) value.downloadPercent);
                if (value.cookies == null) {
                    stmt.f.bindNull(23);
                } else {
                    stmt.f.bindString(23, value.cookies);
                }
                stmt.f.bindLong(24, value.createTime);
                stmt.f.bindLong(25, value.startTime);
                stmt.f.bindLong(26, value.completedTime);
                stmt.f.bindLong(27, value.speedLimit);
                if (value.userName == null) {
                    stmt.f.bindNull(28);
                } else {
                    stmt.f.bindString(28, value.userName);
                }
                if (value.password == null) {
                    stmt.f.bindNull(29);
                } else {
                    stmt.f.bindString(29, value.password);
                }
                if (value.expectedSize == null) {
                    stmt.f.bindNull(30);
                } else {
                    stmt.f.bindLong(30, (long) value.expectedSize);
                }
                if (value.retrySeq == null) {
                    stmt.f.bindNull(31);
                } else {
                    stmt.f.bindString(31, value.retrySeq);
                }
                stmt.f.bindLong(32, value.peakSpeed);
                if (value.userAgent == null) {
                    stmt.f.bindNull(33);
                } else {
                    stmt.f.bindString(33, value.userAgent);
                }
                if (value.checksum == null) {
                    stmt.f.bindNull(34);
                } else {
                    stmt.f.bindString(34, value.checksum);
                }
                stmt.f.bindLong(35, (long) value.downloadCategory);
                stmt.f.bindLong(36, value.activeTime);
                stmt.f.bindLong(37, (long) value.downloadMethod);
                stmt.f.bindLong(38, value.scheduleTime);
                stmt.f.bindLong(39, (long) (value.scheduled ? 1 : 0));
                // A null gid binds NULL to the filter. `_id = NULL` is never true in SQL, so the
                // update touches no row instead of failing.
                if (value.gid == null) {
                    stmt.f.bindNull(40);
                } else {
                    stmt.f.bindLong(40, (long) value.gid);
                }
            }
        };
        this.__preparedStmtOfDeleteFinished = new k(_roomDatabase) {
            @Override
            public String c() {
                return "DELETE FROM DOWNLOAD_ITEM WHERE DOWNLOAD_STATUS != 0";
            }
        };
        this.__preparedStmtOfDeleteByStatus = new k(_roomDatabase) {
            @Override
            public String c() {
                return "DELETE FROM DOWNLOAD_ITEM WHERE DOWNLOAD_STATUS = ? AND ERROR_CODE != 99";
            }
        };
        this.__preparedStmtOfUpdateMaxSpeed = new k(_roomDatabase) {
            @Override
            public String c() {
                return "UPDATE DOWNLOAD_ITEM SET MAX_DOWNLOAD_SPEED = ? WHERE _id = ?";
            }
        };
    }

    @Override
    public long insert(DownloadItem download) {
        // The adapter call and the call after it share the try, so the second runs only when the
        // insert did not throw. The call in the finally runs in both cases.
        this.database.b();
        this.database.c();
        long _result;
        try {
            _result = this.__insertionAdapterOfDownloadItem.f(download);
            this.database.j();
        } finally {
            this.database.f();
        }
        return _result;
    }

    @Override
    public void deleteItems(DownloadItem... items) {
        this.database.b();
        this.database.c();
        try {
            this.__deletionAdapterOfDownloadItem.f(items);
            this.database.j();
        } finally {
            this.database.f();
        }
    }

    @Override
    public void updateItems(DownloadItem... items) {
        this.database.b();
        this.database.c();
        try {
            this.__updateAdapterOfDownloadItem.f(items);
            this.database.j();
        } finally {
            this.database.f();
        }
    }

    /**
     * Removes only rows whose DOWNLOAD_STATUS is not 0. Rows with status 0 stay, so the table is
     * not emptied.
     */
    @Override
    public void deleteAll() {
        this.database.b();
        f _stmt = this.__preparedStmtOfDeleteFinished.a();
        this.database.c();
        try {
            _stmt.a();
            this.database.j();
        } catch (Throwable _error) {
            this.database.f();
            this.__preparedStmtOfDeleteFinished.d(_stmt);
            throw _error;
        }
        this.database.f();
        // hand the shared statement back for reuse
        k _preparedStmt = this.__preparedStmtOfDeleteFinished;
        if (_stmt == _preparedStmt.c) {
            _preparedStmt.a.set(false);
        }
    }

    /**
     * Deletes every row with the given DOWNLOAD_STATUS except rows whose ERROR_CODE is 99. Nothing
     * is reordered, and rows with any other status are left untouched.
     */
    @Override
    public void setSortOrder(int status) {
        this.database.b();
        f _stmt = this.__preparedStmtOfDeleteByStatus.a();
        _stmt.f.bindLong(1, (long) status);
        this.database.c();
        try {
            _stmt.a();
            this.database.j();
        } finally {
            this.database.f();
            // hand the shared statement back for reuse
            k _preparedStmt = this.__preparedStmtOfDeleteByStatus;
            if (_stmt == _preparedStmt.c) {
                _preparedStmt.a.set(false);
            }
        }
    }

    /**
     * Writes the MAX_DOWNLOAD_SPEED column, not DOWNLOAD_STATUS. The `status` argument fills the
     * first placeholder and `gid` fills the second, which is the _id filter. For example,
     * updateGroupStatus(7, 500) sets MAX_DOWNLOAD_SPEED to 500 on the row whose _id is 7, and
     * changes nothing when no such row exists.
     */
    @Override
    public void updateGroupStatus(long gid, int status) {
        this.database.b();
        f _stmt = this.__preparedStmtOfUpdateMaxSpeed.a();
        // The second placeholder in the statement is the _id filter, so gid must be bound at index
        // 2. Swapping the two binds would write the id into the speed column and filter on the
        // other value.
        int _argIndex = 1 + 1;
        _stmt.f.bindLong(1, (long) status);
        _stmt.f.bindLong(_argIndex, gid);
        this.database.c();
        try {
            _stmt.a();
            this.database.j();
        } finally {
            this.database.f();
            // hand the shared statement back for reuse
            k _preparedStmt = this.__preparedStmtOfUpdateMaxSpeed;
            if (_stmt == _preparedStmt.c) {
                _preparedStmt.a.set(false);
            }
        }
    }

    @Override
    public o.x.e_2.a<Integer, DownloadItem> getFeaturedFactory() {
        // The query is built once, when the factory is requested, and every source the factory
        // creates later reuses it. Rows come newest first by CREATE_TIME, with no status filter.
        final i _statement = i.f("SELECT * FROM DOWNLOAD_ITEM ORDER BY CREATE_TIME DESC", 0);
        return new o.x.e_2.a<Integer, DownloadItem>() {
            @Override
            public o.x.e_2 a() {
                return new DownloadListLoaderFirst(this, database, _statement, false, "DOWNLOAD_ITEM");
            }
        };
    }

    @Override
    public o.x.e_2.a<Integer, DownloadItem> getListingsFactoryByType(int status) {
        // The status is bound once here. Every source from this factory shows that same status, so
        // showing a different status needs a new factory.
        final i _statement = i.f("SELECT * FROM DOWNLOAD_ITEM WHERE DOWNLOAD_STATUS = ? ORDER BY CREATE_TIME DESC", 1);
        _statement.j(1, status);
        return new o.x.e_2.a<Integer, DownloadItem>() {
            @Override
            public o.x.e_2 a() {
                return new DownloadListLoaderThird(this, database, _statement, false, "DOWNLOAD_ITEM");
            }
        };
    }

    @Override
    public o.x.e_2.a<Integer, DownloadItem> getAllFactory() {
        // Lists only statuses 0, 1 and 2, newest first by CREATE_TIME. Rows with any other status
        // are left out.
        final i _statement = i.f("SELECT * FROM DOWNLOAD_ITEM WHERE DOWNLOAD_STATUS IN (0, 1, 2) ORDER BY CREATE_TIME DESC", 0);
        return new o.x.e_2.a<Integer, DownloadItem>() {
            @Override
            public o.x.e_2 a() {
                return new DownloadListLoaderSecond(this, database, _statement, false, "DOWNLOAD_ITEM");
            }
        };
    }

    @Override
    public int getCount() {
        i _statement;
        int _result;
        // COUNT(_id) counts only rows whose _id is not NULL. It always yields one row, so the 0
        // fallback applies only if the cursor is empty.
        _statement = i.f("SELECT COUNT(_id) FROM DOWNLOAD_ITEM", 0);
        this.database.b();
        Cursor _cursor = o.b0.n.b.a(this.database, _statement, false, null);
        try {
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.p();
        }
    }

    @Override
    public List<DownloadItem> getAllListings() {
        // Uses the same status filter as getAllFactory but has no ORDER BY. The row order is
        // whatever SQLite returns, and callers must not rely on it.
        i _statement = i.f("SELECT * FROM DOWNLOAD_ITEM WHERE DOWNLOAD_STATUS IN (0, 1, 2)", 0);
        this.database.b();
        Cursor _cursor = o.b0.n.b.a(this.database, _statement, false, null);
        try {
            // Columns are located by name, so their position in SELECT * does not matter.
            int _cursorIndexOfId = m_2.n(_cursor, "_id");
            int _cursorIndexOfQueuePosition = m_2.n(_cursor, "QUEUE_POSITION");
            int _cursorIndexOfUrl = m_2.n(_cursor, "URL");
            int _cursorIndexOfReferer = m_2.n(_cursor, "PARENT_URL");
            int _cursorIndexOfDestination = m_2.n(_cursor, "DESTINATION");
            int _cursorIndexOfFileName = m_2.n(_cursor, "FILE_NAME");
            int _cursorIndexOfFilePath = m_2.n(_cursor, "FILE_PATH");
            int _cursorIndexOfFileType = m_2.n(_cursor, "FILE_TYPE");
            int _cursorIndexOfSuggestedName = m_2.n(_cursor, "SUGGESTED_NAME");
            int _cursorIndexOfTotalSize = m_2.n(_cursor, "TOTAL_SIZE");
            int _cursorIndexOfCompletedSize = m_2.n(_cursor, "COMPLETED_SIZE");
            int _cursorIndexOfConnectionCount = m_2.n(_cursor, "NUM_CONNECTIONS");
            int _cursorIndexOfFlags = m_2.n(_cursor, "NUM_ACTIVE_CONNECTIONS");
            int _cursorIndexOfRetryDelay = m_2.n(_cursor, "ELAPSE_TIME");
            int _cursorIndexOfLastPosition = m_2.n(_cursor, "DOWNLOAD_SPEED");
            int _cursorIndexOfStatus = m_2.n(_cursor, "DOWNLOAD_STATUS");
            int _cursorIndexOfErrorCode = m_2.n(_cursor, "ERROR_CODE");
            int _cursorIndexOfNumPieces = m_2.n(_cursor, "NUM_PIECES");
            int _cursorIndexOfEncodedData = m_2.n(_cursor, "BITFIELD");
            int _cursorIndexOfRetryCount = m_2.n(_cursor, "PIECE_LENGTH");
            int _cursorIndexOfAllowHtml = m_2.n(_cursor, "RESUMEABLE");
            int _cursorIndexOfDownloadPercent = m_2.n(_cursor, "DOWNLOAD_PERCENT");
            int _cursorIndexOfCookies = m_2.n(_cursor, "COOKIES");
            int _cursorIndexOfCreateTime = m_2.n(_cursor, "CREATE_TIME");
            int _cursorIndexOfStartTime = m_2.n(_cursor, "START_TIME");
            int _cursorIndexOfCompletedTime = m_2.n(_cursor, "COMPLETED_TIME");
            int _cursorIndexOfSpeedLimit = m_2.n(_cursor, "MAX_DOWNLOAD_SPEED");
            int _cursorIndexOfUserName = m_2.n(_cursor, "USER_NAME");
            int _cursorIndexOfPassword = m_2.n(_cursor, "PASSWORD");
            int _cursorIndexOfExpectedSize = m_2.n(_cursor, "EXPECTED_TOTALD_SIZE");
            int _cursorIndexOfRetrySeq = m_2.n(_cursor, "RETRY_SEQ");
            int _cursorIndexOfPeakSpeed = m_2.n(_cursor, "PEAK_DOWNLOAD_SPEED");
            int _cursorIndexOfUserAgent = m_2.n(_cursor, "USER_AGENT");
            int _cursorIndexOfChecksum = m_2.n(_cursor, "CHECKSUM");
            int _cursorIndexOfDownloadCategory = m_2.n(_cursor, "DOWNLOAD_CATEGORY");
            int _cursorIndexOfActiveTime = m_2.n(_cursor, "ACTIVE_TIME");
            int _cursorIndexOfDownloadMethod = m_2.n(_cursor, "DOWNLOAD_METHOD");
            int _cursorIndexOfScheduleTime = m_2.n(_cursor, "SCHEDULED_TIME");
            int _cursorIndexOfScheduled = m_2.n(_cursor, "SCHEDULE_ENABLE");
            // The list is sized to the row count up front. An empty result yields an empty list,
            // never null.
            List<DownloadItem> _result = new ArrayList<>(_cursor.getCount());
            while (true) {
                if (!_cursor.moveToNext()) {
                    break;
                }
                // Only _id and EXPECTED_TOTALD_SIZE are checked with isNull and kept as null.
                // Every other numeric column is read into a primitive, so it cannot come back as
                // null.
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
                _result.add(new DownloadItem(_tmpGid, _tmpQueuePosition, _tmpUrl, _tmpReferer, _tmpDestination, _tmpFileName, _tmpFilePath, _tmpFileType, _tmpSuggestedName, _tmpTotalSize, _tmpCompletedSize, _tmpConnectionCount, _tmpFlags, _tmpRetryDelay, _tmpLastPosition, _tmpStatus, _tmpErrorCode, _tmpNumPieces, _tmpEncodedData, _tmpRetryCount, _tmpAllowHtml, _tmpDownloadPercent, _tmpCookies, _tmpCreateTime, _tmpStartTime, _tmpCompletedTime, _tmpSpeedLimit, _tmpUserName, _tmpPassword, _tmpExpectedSize, _tmpRetrySeq, _tmpPeakSpeed, _tmpUserAgent, _tmpChecksum, _tmpDownloadCategory, _tmpActiveTime, _tmpDownloadMethod, _tmpScheduleTime, _tmpScheduled));
            }
            return _result;
        } finally {
            // The cursor is closed and the query released even when reading a row throws.
            _cursor.close();
            _statement.p();
        }
    }

    @Override
    public List<DownloadItem> getListingsByGroup(long gid) {
        // Filters on _id, so the list holds the rows with that id and is empty when there are
        // none. Each row is read exactly as in getAllListings.
        i _statement = i.f("SELECT * FROM DOWNLOAD_ITEM WHERE _id = ?", 1);
        _statement.j(1, gid);
        this.database.b();
        Cursor _cursor = o.b0.n.b.a(this.database, _statement, false, null);
        try {
            int _cursorIndexOfId = m_2.n(_cursor, "_id");
            int _cursorIndexOfQueuePosition = m_2.n(_cursor, "QUEUE_POSITION");
            int _cursorIndexOfUrl = m_2.n(_cursor, "URL");
            int _cursorIndexOfReferer = m_2.n(_cursor, "PARENT_URL");
            int _cursorIndexOfDestination = m_2.n(_cursor, "DESTINATION");
            int _cursorIndexOfFileName = m_2.n(_cursor, "FILE_NAME");
            int _cursorIndexOfFilePath = m_2.n(_cursor, "FILE_PATH");
            int _cursorIndexOfFileType = m_2.n(_cursor, "FILE_TYPE");
            int _cursorIndexOfSuggestedName = m_2.n(_cursor, "SUGGESTED_NAME");
            int _cursorIndexOfTotalSize = m_2.n(_cursor, "TOTAL_SIZE");
            int _cursorIndexOfCompletedSize = m_2.n(_cursor, "COMPLETED_SIZE");
            int _cursorIndexOfConnectionCount = m_2.n(_cursor, "NUM_CONNECTIONS");
            int _cursorIndexOfFlags = m_2.n(_cursor, "NUM_ACTIVE_CONNECTIONS");
            int _cursorIndexOfRetryDelay = m_2.n(_cursor, "ELAPSE_TIME");
            int _cursorIndexOfLastPosition = m_2.n(_cursor, "DOWNLOAD_SPEED");
            int _cursorIndexOfStatus = m_2.n(_cursor, "DOWNLOAD_STATUS");
            int _cursorIndexOfErrorCode = m_2.n(_cursor, "ERROR_CODE");
            int _cursorIndexOfNumPieces = m_2.n(_cursor, "NUM_PIECES");
            int _cursorIndexOfEncodedData = m_2.n(_cursor, "BITFIELD");
            int _cursorIndexOfRetryCount = m_2.n(_cursor, "PIECE_LENGTH");
            int _cursorIndexOfAllowHtml = m_2.n(_cursor, "RESUMEABLE");
            int _cursorIndexOfDownloadPercent = m_2.n(_cursor, "DOWNLOAD_PERCENT");
            int _cursorIndexOfCookies = m_2.n(_cursor, "COOKIES");
            int _cursorIndexOfCreateTime = m_2.n(_cursor, "CREATE_TIME");
            int _cursorIndexOfStartTime = m_2.n(_cursor, "START_TIME");
            int _cursorIndexOfCompletedTime = m_2.n(_cursor, "COMPLETED_TIME");
            int _cursorIndexOfSpeedLimit = m_2.n(_cursor, "MAX_DOWNLOAD_SPEED");
            int _cursorIndexOfUserName = m_2.n(_cursor, "USER_NAME");
            int _cursorIndexOfPassword = m_2.n(_cursor, "PASSWORD");
            int _cursorIndexOfExpectedSize = m_2.n(_cursor, "EXPECTED_TOTALD_SIZE");
            int _cursorIndexOfRetrySeq = m_2.n(_cursor, "RETRY_SEQ");
            int _cursorIndexOfPeakSpeed = m_2.n(_cursor, "PEAK_DOWNLOAD_SPEED");
            int _cursorIndexOfUserAgent = m_2.n(_cursor, "USER_AGENT");
            int _cursorIndexOfChecksum = m_2.n(_cursor, "CHECKSUM");
            int _cursorIndexOfDownloadCategory = m_2.n(_cursor, "DOWNLOAD_CATEGORY");
            int _cursorIndexOfActiveTime = m_2.n(_cursor, "ACTIVE_TIME");
            int _cursorIndexOfDownloadMethod = m_2.n(_cursor, "DOWNLOAD_METHOD");
            int _cursorIndexOfScheduleTime = m_2.n(_cursor, "SCHEDULED_TIME");
            int _cursorIndexOfScheduled = m_2.n(_cursor, "SCHEDULE_ENABLE");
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
                _result.add(new DownloadItem(_tmpGid, _tmpQueuePosition, _tmpUrl, _tmpReferer, _tmpDestination, _tmpFileName, _tmpFilePath, _tmpFileType, _tmpSuggestedName, _tmpTotalSize, _tmpCompletedSize, _tmpConnectionCount, _tmpFlags, _tmpRetryDelay, _tmpLastPosition, _tmpStatus, _tmpErrorCode, _tmpNumPieces, _tmpEncodedData, _tmpRetryCount, _tmpAllowHtml, _tmpDownloadPercent, _tmpCookies, _tmpCreateTime, _tmpStartTime, _tmpCompletedTime, _tmpSpeedLimit, _tmpUserName, _tmpPassword, _tmpExpectedSize, _tmpRetrySeq, _tmpPeakSpeed, _tmpUserAgent, _tmpChecksum, _tmpDownloadCategory, _tmpActiveTime, _tmpDownloadMethod, _tmpScheduleTime, _tmpScheduled));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.p();
        }
    }
}
