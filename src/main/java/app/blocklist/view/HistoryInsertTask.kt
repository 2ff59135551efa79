package app.blocklist.view

import app.download.BookmarkItem
import kotlin.jvm.internal.Ref

class HistoryInsertTask(

    val url: String,
    val request: Ref.ObjectRef<*>,
    val owner: TabsViewModel

) : Runnable {

    /**
     * request.element must hold a String when this runs, or the cast throws.
     */
    override fun run() {
        owner.dao.insert(BookmarkItem(url = url,
            title = request.element as String))
    }

}
