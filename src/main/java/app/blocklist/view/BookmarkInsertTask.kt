/*
 * When run, saves one bookmark with the given URL and title through the owner's bookmark store.
 */
package app.blocklist.view

import app.download.BookmarkItem

class BookmarkInsertTask(

    val url: String,
    val title: String,
    val owner: TabsViewModel

) : Runnable {

    override fun run() {
        owner.bookmarkStore.insert(BookmarkItem(url = url,
            title = title))
    }

}
