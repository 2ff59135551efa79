/*
 * Implemented by the host of the bookmark list; each call carries the bookmarks that the chosen
 * action applies to.
 */
package app.billing

import app.download.BookmarkItem

/**
 * The bookmark list's actions: open or copy one bookmark, share or delete a batch.
 */
interface BookmarkActionListener {

    fun onShareBookmarks(items: List<BookmarkItem>)

    fun onOpenBookmark(item: BookmarkItem)

    fun onCopyBookmark(item: BookmarkItem)

    fun onDeleteBookmarks(items: List<BookmarkItem>)
}
