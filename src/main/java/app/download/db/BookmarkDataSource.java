/*
 * Turns the rows of a BOOKMARK_ITEM query into BookmarkItem objects for Room's limit/offset
 * paging; LimitOffsetDataSource runs the query page by page and calls convertRows on each page's
 * cursor.
 */
package app.download.db;

import android.database.Cursor;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;

import app.download.BookmarkItem;

import java.util.ArrayList;
import java.util.List;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.paging.DataSource;

public class BookmarkDataSource extends LimitOffsetDataSource<BookmarkItem> {

  public BookmarkDataSource(DataSource.Factory<Integer, BookmarkItem> factory, RoomDatabase database,
                RoomSQLiteQuery statement, final boolean inTransaction, final String... tables) {
    super(database, statement, inTransaction, tables);

  }

  @Override
  public List<BookmarkItem> convertRows(Cursor cursor) {
    // Columns are found by name once per page, so the order SELECT * returns them in does not
    // matter; a missing column throws.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
    final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(cursor, "URL");
    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "TITLE");
    final int _cursorIndexOfFavicon = CursorUtil.getColumnIndexOrThrow(cursor, "FAVICON");
    final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(cursor, "CREATE_TIME");
    final int _cursorIndexOfLastAccessTime = CursorUtil.getColumnIndexOrThrow(cursor, "LAST_ACCESS_TIME");
    final int _cursorIndexOfLastModifiedTime = CursorUtil.getColumnIndexOrThrow(cursor, "LAST_MODIFIED_TIME");
    // Sized to the page's row count; an empty cursor skips the loop and returns an empty list.
    final List<BookmarkItem> _result = new ArrayList<BookmarkItem>(cursor.getCount());
    while(cursor.moveToNext()) {
      final BookmarkItem _item;
      final Long _tmpId;
      // Only _id is checked for NULL. getString gives null for a NULL text column, but a NULL time
      // read with getLong comes back as 0.
      if (cursor.isNull(_cursorIndexOfId)) {
        _tmpId = null;
      } else {
        _tmpId = cursor.getLong(_cursorIndexOfId);
      }
      final String _tmpUrl;
      _tmpUrl = cursor.getString(_cursorIndexOfUrl);
      final String _tmpTitle;
      _tmpTitle = cursor.getString(_cursorIndexOfTitle);
      final String _tmpFavicon;
      _tmpFavicon = cursor.getString(_cursorIndexOfFavicon);
      final long _tmpCreateTime;
      _tmpCreateTime = cursor.getLong(_cursorIndexOfCreateTime);
      final long _tmpLastAccessTime;
      _tmpLastAccessTime = cursor.getLong(_cursorIndexOfLastAccessTime);
      final long _tmpLastModifiedTime;
      _tmpLastModifiedTime = cursor.getLong(_cursorIndexOfLastModifiedTime);
      // The values are passed in the same order as the columns read above.
      _item = new BookmarkItem(_tmpId,_tmpUrl,_tmpTitle,_tmpFavicon,_tmpCreateTime,_tmpLastAccessTime,_tmpLastModifiedTime);
      _result.add(_item);
    }
    return _result;
  }
}
