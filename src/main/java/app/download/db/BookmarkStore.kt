/*
 * Wraps BookmarkDao for inserts, exposes the DAO's paged bookmark query as LiveData through the
 * view model, and deletes through the DAO on whatever thread runs the task.
 */
package app.download.db

import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import app.download.BookmarkItem
import java.util.concurrent.Callable

/** The bookmarks. */
class BookmarkStore(val dao: BookmarkDao) {
    fun insert(item: BookmarkItem): Long = dao.insert(item)
}

/** The bookmark list, newest first. */
class BookmarkViewModel(val store: BookmarkStore) : ViewModel() {
    /**
     * The paged list is built once per view model, so observers across configuration changes share
     * it.
     */
    val pagedList = LivePagedListBuilder(store.dao.bookmarksFactory, PAGE_SIZE).build()
}

/** Deletes the chosen bookmarks. */
class DeleteBookmarksTask(private val viewModel: BookmarkViewModel, private val items: Array<BookmarkItem>) : Callable<Unit> {
    /**
     * The delete runs on the thread that invokes call().
     */
    override fun call() = viewModel.store.dao.delete(*items)
}
