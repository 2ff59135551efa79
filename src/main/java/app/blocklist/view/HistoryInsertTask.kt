package app.blocklist.view

import app.download.BookmarkItem

class HistoryInsertTask(

    val url: String,
    val title: String,
    val owner: TabsViewModel

) : Runnable {

    override fun run() {
        owner.dao.insert(BookmarkItem(url = url,
            title = title))
    }

}
