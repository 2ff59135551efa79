/*
 * Converts each page of a BROWSER_HISTORY_ITEM query into BrowserHistoryItem objects for Room's
 * limit/offset paging, reading columns by name so their order in the result does not matter.
 */
package app.download.db;

import android.database.Cursor;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;

import app.download.BrowserHistoryItem;

import java.util.ArrayList;
import java.util.List;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.paging.DataSource;

public class HistoryDataSource extends LimitOffsetDataSource<BrowserHistoryItem> {

  public HistoryDataSource(DataSource.Factory<Integer, BrowserHistoryItem> factory, RoomDatabase database,
                RoomSQLiteQuery statement, final boolean inTransaction, final String... tables) {
    super(database, statement, inTransaction, tables);

  }

  @Override
  public List<BrowserHistoryItem> convertRows(Cursor cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
    final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(cursor, "URL");
    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "TITLE");
    final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(cursor, "CREATE_TIME");
    final int _cursorIndexOfLastAccessTime = CursorUtil.getColumnIndexOrThrow(cursor, "LAST_ACCESS_TIME");
    // Presized to the row count; an empty page returns an empty list.
    final List<BrowserHistoryItem> _result = new ArrayList<BrowserHistoryItem>(cursor.getCount());
    while(cursor.moveToNext()) {
      final BrowserHistoryItem _item;
      final Long _tmpId;
      // _id and both time columns are tested for NULL and kept as null, so a missing time stays
      // null instead of becoming the 0 that getLong would give.
      if (cursor.isNull(_cursorIndexOfId)) {
        _tmpId = null;
      } else {
        _tmpId = cursor.getLong(_cursorIndexOfId);
      }
      final String _tmpUrl;
      // getString already returns null for a NULL URL or title, so these need no check.
      _tmpUrl = cursor.getString(_cursorIndexOfUrl);
      final String _tmpTitle;
      _tmpTitle = cursor.getString(_cursorIndexOfTitle);
      final Long _tmpCreateTime;
      if (cursor.isNull(_cursorIndexOfCreateTime)) {
        _tmpCreateTime = null;
      } else {
        _tmpCreateTime = cursor.getLong(_cursorIndexOfCreateTime);
      }
      final Long _tmpLastAccessTime;
      if (cursor.isNull(_cursorIndexOfLastAccessTime)) {
        _tmpLastAccessTime = null;
      } else {
        _tmpLastAccessTime = cursor.getLong(_cursorIndexOfLastAccessTime);
      }
      // Values go to the constructor in the order id, url, title, create time, last access time,
      // matching the column reads above.
      _item = new BrowserHistoryItem(_tmpId,_tmpUrl,_tmpTitle,_tmpCreateTime,_tmpLastAccessTime);
      _result.add(_item);
    }
    return _result;
  }
}
