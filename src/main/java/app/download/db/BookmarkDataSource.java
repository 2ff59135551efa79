package app.download.db;

import android.database.Cursor;

import app.download.BookmarkItem;

import java.util.ArrayList;
import java.util.List;

import o.b0.g;
import o.b0.i;
import o.x.e_2;

/**
 * Turns rows of BOOKMARK_ITEM into BookmarkItem objects, in cursor order.
 */
public class BookmarkDataSource extends o.b0.m.a<BookmarkItem> {

  public BookmarkDataSource(e_2.a<Integer, BookmarkItem> factory, g database,
                i statement, final boolean inTransaction, final String... tables) {
    super(database, statement, inTransaction, tables);

  }

  @Override
  public List<BookmarkItem> i(Cursor cursor) {
    // Columns are found by name, so the order of columns in the query does not matter. The lookups
    // run once per cursor, not once per row.
    final int _cursorIndexOfId = o.z.m_2.n(cursor, "_id");
    final int _cursorIndexOfUrl = o.z.m_2.n(cursor, "URL");
    final int _cursorIndexOfTitle = o.z.m_2.n(cursor, "TITLE");
    final int _cursorIndexOfFavicon = o.z.m_2.n(cursor, "FAVICON");
    final int _cursorIndexOfCreateTime = o.z.m_2.n(cursor, "CREATE_TIME");
    final int _cursorIndexOfLastAccessTime = o.z.m_2.n(cursor, "LAST_ACCESS_TIME");
    final int _cursorIndexOfLastModifiedTime = o.z.m_2.n(cursor, "LAST_MODIFIED_TIME");
    final List<BookmarkItem> _result = new ArrayList<BookmarkItem>(cursor.getCount());
    // Rows are read from the cursor's current position onward. Only _id is checked for NULL, and
    // the three time columns are read straight into long values.
    while(cursor.moveToNext()) {
      final BookmarkItem _item;
      final Long _tmpId;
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
      _item = new BookmarkItem(_tmpId,_tmpUrl,_tmpTitle,_tmpFavicon,_tmpCreateTime,_tmpLastAccessTime,_tmpLastModifiedTime);
      _result.add(_item);
    }
    return _result;
  }
}
