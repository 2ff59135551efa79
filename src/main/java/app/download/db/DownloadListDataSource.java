/*
 * Turns each page of a Room download query into DownloadItem objects. LimitOffsetDataSource runs
 * the query in LIMIT and OFFSET windows and passes each window's cursor to convertRows.
 * convertRows looks up every column position by name once, then walks the rows and reads each
 * column with the getter that matches the DownloadItem parameter it feeds. Nullable _id and
 * EXPECTED_TOTALD_SIZE become null, and the two integer flags become booleans. Every other value
 * is passed on exactly as the cursor returns it, so the query must select all 39 named columns.
 */
package app.download.db;

import static androidx.room.util.CursorUtil.getColumnIndexOrThrow;

import android.database.Cursor;
import androidx.paging.DataSource;

import app.download.DownloadItem;

import java.util.ArrayList;
import java.util.List;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;

/**
 * Builds one DownloadItem per row of a download query result, keeping the cursor's row order.
 */
public class DownloadListDataSource extends LimitOffsetDataSource<DownloadItem> {

    /**
     * tempTableNames is varargs, so a call that names none passes an empty array to the
     * superclass.
     */
    public DownloadListDataSource(DataSource.Factory<Integer, DownloadItem> sourceFactory,
                                 RoomDatabase db, RoomSQLiteQuery sqLiteQuery,
                                 boolean inTransaction, String... tempTableNames) {
        // The database, query, transaction flag and table names all go to LimitOffsetDataSource,
        // which runs the windowed queries. The superclass uses the table names to decide when a
        // change to those tables should invalidate the pages already loaded.
        super(db, sqLiteQuery, inTransaction, tempTableNames);
    }

    /**
     * The superclass calls this with the cursor for one window of the query, with the limit and
     * offset already applied. The list returned therefore holds at most one page, one item for
     * each row left in the cursor.
     */
    @Override
    public List<DownloadItem> convertRows(Cursor cursor) {
        // Each value below is used as the column position for its named field in the row loop, so
        // each lookup runs once per call rather than once per row.
        final int columnId = getColumnIndexOrThrow(cursor, "_id");
        // getColumnIndexOrThrow throws when a name is absent from the result. One missing column
        // fails the whole page, even a column that no screen shows.
        final int columnQueuePosition = getColumnIndexOrThrow(cursor, "QUEUE_POSITION");
        final int columnUrl = getColumnIndexOrThrow(cursor, "URL");
        final int columnParentUrl = getColumnIndexOrThrow(cursor, "PARENT_URL");
        final int columnDestination = getColumnIndexOrThrow(cursor, "DESTINATION");
        final int columnFileName = getColumnIndexOrThrow(cursor, "FILE_NAME");
        final int columnFilePath = getColumnIndexOrThrow(cursor, "FILE_PATH");
        final int columnFileType = getColumnIndexOrThrow(cursor, "FILE_TYPE");
        final int columnSuggestedName = getColumnIndexOrThrow(cursor, "SUGGESTED_NAME");
        final int columnTotalSize = getColumnIndexOrThrow(cursor, "TOTAL_SIZE");
        final int columnCompletedSize = getColumnIndexOrThrow(cursor, "COMPLETED_SIZE");
        final int columnNumConnections = getColumnIndexOrThrow(cursor, "NUM_CONNECTIONS");
        final int columnNumActiveConnections = getColumnIndexOrThrow(cursor, "NUM_ACTIVE_CONNECTIONS");
        final int columnElapseTime = getColumnIndexOrThrow(cursor, "ELAPSE_TIME");
        final int columnDownloadSpeed = getColumnIndexOrThrow(cursor, "DOWNLOAD_SPEED");
        final int columnDownloadStatus = getColumnIndexOrThrow(cursor, "DOWNLOAD_STATUS");
        final int columnErrorCode = getColumnIndexOrThrow(cursor, "ERROR_CODE");
        final int columnNumPieces = getColumnIndexOrThrow(cursor, "NUM_PIECES");
        final int columnBitfield = getColumnIndexOrThrow(cursor, "BITFIELD");
        final int columnPieceLength = getColumnIndexOrThrow(cursor, "PIECE_LENGTH");
        final int columnResumeable = getColumnIndexOrThrow(cursor, "RESUMEABLE");
        final int columnDownloadPercent = getColumnIndexOrThrow(cursor, "DOWNLOAD_PERCENT");
        final int columnCookies = getColumnIndexOrThrow(cursor, "COOKIES");
        final int columnCreateTime = getColumnIndexOrThrow(cursor, "CREATE_TIME");
        final int columnStartTime = getColumnIndexOrThrow(cursor, "START_TIME");
        final int columnCompletedTime = getColumnIndexOrThrow(cursor, "COMPLETED_TIME");
        final int columnMaxDownloadSpeed = getColumnIndexOrThrow(cursor, "MAX_DOWNLOAD_SPEED");
        final int columnUserName = getColumnIndexOrThrow(cursor, "USER_NAME");
        final int columnPassword = getColumnIndexOrThrow(cursor, "PASSWORD");
        // Matched exactly as spelled, EXPECTED_TOTALD_SIZE, so it must agree with the column name
        // the query produces.
        final int columnExpectedTotalSize = getColumnIndexOrThrow(cursor, "EXPECTED_TOTALD_SIZE");
        final int columnRetrySeq = getColumnIndexOrThrow(cursor, "RETRY_SEQ");
        final int columnPeakDownloadSpeed = getColumnIndexOrThrow(cursor, "PEAK_DOWNLOAD_SPEED");
        final int columnUserAgent = getColumnIndexOrThrow(cursor, "USER_AGENT");
        final int columnChecksum = getColumnIndexOrThrow(cursor, "CHECKSUM");
        final int columnDownloadCategory = getColumnIndexOrThrow(cursor, "DOWNLOAD_CATEGORY");
        final int columnActiveTime = getColumnIndexOrThrow(cursor, "ACTIVE_TIME");
        final int columnDownloadMethod = getColumnIndexOrThrow(cursor, "DOWNLOAD_METHOD");
        final int columnScheduledTime = getColumnIndexOrThrow(cursor, "SCHEDULED_TIME");
        final int columnScheduleEnable = getColumnIndexOrThrow(cursor, "SCHEDULE_ENABLE");

        // The row count only presizes the list. An empty cursor gives an empty list and the loop
        // body never runs.
        final List<DownloadItem> _result = new ArrayList<>(cursor.getCount());
        // A freshly opened cursor sits before the first row, so every row is read. A cursor that
        // has already been advanced yields only the rows after it.
        while (cursor.moveToNext()) {
            // _item and every _tmp local are declared inside the loop, so each row starts with
            // fresh values and nothing carries over from the row before.
            final DownloadItem _item;
            final Long _tmpId;
            // _id is read as a nullable Long, so a row without an id reaches DownloadItem as null
            // rather than as a number.
            if (cursor.isNull(columnId)) {
                _tmpId = null;
            } else {
                _tmpId = cursor.getLong(columnId);
            }
            final long _tmpQueuePosition;
            // From here on each column is read with getLong, getInt or getString, chosen by the
            // type of the DownloadItem parameter it feeds rather than by how the column is
            // declared.
            _tmpQueuePosition = cursor.getLong(columnQueuePosition);
            final String _tmpUrl;
            _tmpUrl = cursor.getString(columnUrl);
            final String _tmpParentUrl;
            _tmpParentUrl = cursor.getString(columnParentUrl);
            final String _tmpDestination;
            _tmpDestination = cursor.getString(columnDestination);
            final String _tmpFileName;
            _tmpFileName = cursor.getString(columnFileName);
            final String _tmpFilePath;
            _tmpFilePath = cursor.getString(columnFilePath);
            final String _tmpFileType;
            _tmpFileType = cursor.getString(columnFileType);
            final String _tmpSuggestedName;
            _tmpSuggestedName = cursor.getString(columnSuggestedName);
            final long _tmpTotalSize;
            _tmpTotalSize = cursor.getLong(columnTotalSize);
            final long _tmpCompletedSize;
            _tmpCompletedSize = cursor.getLong(columnCompletedSize);
            final int _tmpNumConnections;
            _tmpNumConnections = cursor.getInt(columnNumConnections);
            final int _tmpNumActiveConnections;
            _tmpNumActiveConnections = cursor.getInt(columnNumActiveConnections);
            final long _tmpElapseTime;
            _tmpElapseTime = cursor.getLong(columnElapseTime);
            final long _tmpDownloadSpeed;
            _tmpDownloadSpeed = cursor.getLong(columnDownloadSpeed);
            final int _tmpDownloadStatus;
            // This is the value that DownloadListViewModel filters on elsewhere in this document:
            // 3 for the completed list and 4 for the failed list.
            _tmpDownloadStatus = cursor.getInt(columnDownloadStatus);
            final int _tmpErrorCode;
            _tmpErrorCode = cursor.getInt(columnErrorCode);
            final int _tmpNumPieces;
            _tmpNumPieces = cursor.getInt(columnNumPieces);
            final String _tmpBitfield;
            _tmpBitfield = cursor.getString(columnBitfield);
            final int _tmpPieceLength;
            _tmpPieceLength = cursor.getInt(columnPieceLength);
            final boolean _tmpResumeable;
            final int _tmp;
            // Stored as an integer flag. Any nonzero value, such as 1 or 2, becomes true, and only
            // 0 becomes false.
            _tmp = cursor.getInt(columnResumeable);
            _tmpResumeable = _tmp != 0;
            final int _tmpDownloadPercent;
            _tmpDownloadPercent = cursor.getInt(columnDownloadPercent);
            final String _tmpCookies;
            _tmpCookies = cursor.getString(columnCookies);
            final long _tmpCreateTime;
            _tmpCreateTime = cursor.getLong(columnCreateTime);
            final long _tmpStartTime;
            _tmpStartTime = cursor.getLong(columnStartTime);
            final long _tmpCompletedTime;
            _tmpCompletedTime = cursor.getLong(columnCompletedTime);
            final long _tmpMaxDownloadSpeed;
            _tmpMaxDownloadSpeed = cursor.getLong(columnMaxDownloadSpeed);
            final String _tmpUserName;
            _tmpUserName = cursor.getString(columnUserName);
            final String _tmpPassword;
            // USER_NAME and PASSWORD are handed to DownloadItem exactly as read, with no
            // transformation in this method.
            _tmpPassword = cursor.getString(columnPassword);
            final Long _tmpExpectedTotalSize;
            // Apart from _id, this is the only column checked for NULL. The other numeric columns
            // go straight to getLong or getInt, so a NULL there is not passed on as null.
            if (cursor.isNull(columnExpectedTotalSize)) {
                _tmpExpectedTotalSize = null;
            } else {
                _tmpExpectedTotalSize = cursor.getLong(columnExpectedTotalSize);
            }
            final String _tmpRetrySeq;
            _tmpRetrySeq = cursor.getString(columnRetrySeq);
            final int _tmpPeakDownloadSpeed;
            _tmpPeakDownloadSpeed = cursor.getInt(columnPeakDownloadSpeed);
            final String _tmpUserAgent;
            _tmpUserAgent = cursor.getString(columnUserAgent);
            final String _tmpChecksum;
            _tmpChecksum = cursor.getString(columnChecksum);
            final int _tmpDownloadCategory;
            _tmpDownloadCategory = cursor.getInt(columnDownloadCategory);
            final long _tmpActiveTime;
            _tmpActiveTime = cursor.getLong(columnActiveTime);
            final int _tmpDownloadMethod;
            _tmpDownloadMethod = cursor.getInt(columnDownloadMethod);
            final long _tmpScheduledTime;
            _tmpScheduledTime = cursor.getLong(columnScheduledTime);
            final boolean _tmpScheduleEnable;
            final int _tmp_1;
            // Same flag rule as RESUMEABLE: 0 is false, anything else is true.
            _tmp_1 = cursor.getInt(columnScheduleEnable);
            _tmpScheduleEnable = _tmp_1 != 0;
            // Arguments are positional and many share a type (long, int or String). Swapping two
            // of the same type still compiles but fills the wrong fields, so this order must
            // follow the DownloadItem constructor.
            _item = new DownloadItem(_tmpId,_tmpQueuePosition,_tmpUrl,_tmpParentUrl,_tmpDestination,_tmpFileName,_tmpFilePath,_tmpFileType,_tmpSuggestedName,_tmpTotalSize,_tmpCompletedSize,_tmpNumConnections,_tmpNumActiveConnections,_tmpElapseTime,_tmpDownloadSpeed,_tmpDownloadStatus,_tmpErrorCode,_tmpNumPieces,_tmpBitfield,_tmpPieceLength,_tmpResumeable,_tmpDownloadPercent,_tmpCookies,_tmpCreateTime,_tmpStartTime,_tmpCompletedTime,_tmpMaxDownloadSpeed,_tmpUserName,_tmpPassword,_tmpExpectedTotalSize,_tmpRetrySeq,_tmpPeakDownloadSpeed,_tmpUserAgent,_tmpChecksum,_tmpDownloadCategory,_tmpActiveTime,_tmpDownloadMethod,_tmpScheduledTime,_tmpScheduleEnable);
            _result.add(_item);
        }
        // The cursor is not closed here, and it is left positioned after its last row.
        return _result;
    }
}
