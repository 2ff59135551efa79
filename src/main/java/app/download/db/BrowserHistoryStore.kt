/*
 * Inserts history through the DAO, exposes the DAO's paged history query as LiveData through the
 * view model, and deletes chosen entries when the task runs.
 */
package app.download.db

import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import app.download.BrowserHistoryItem

/** The browser history. */
class BrowserHistoryStore(val dao: BrowserHistoryDao) {
    fun insert(item: BrowserHistoryItem): Long = dao.insert(item)
}

/** The history list, newest visit first. */
class BrowserHistoryViewModel(val store: BrowserHistoryStore) : ViewModel() {
    /**
     * The list is built once per view model, so every observer of this view model shares one paged
     * list.
     */
    val pagedList = LivePagedListBuilder(store.dao.historyFactory, PAGE_SIZE).build()
}

/** Deletes the chosen history entries. */
class DeleteHistoryTask(private val viewModel: BrowserHistoryViewModel, private vararg val items: BrowserHistoryItem?) : Runnable {
    /**
     * The nullable items are spread into the DAO's vararg delete as given, on the thread that
     * calls run().
     */
    override fun run() = viewModel.store.dao.delete(*items)
}
