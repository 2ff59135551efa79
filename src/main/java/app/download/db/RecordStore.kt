package app.download.db

import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import app.download.BookmarkItem
import java.util.concurrent.Callable

/** The bookmarks. */
class RecordStore(val dao: RecordDao) {
    fun insert(item: BookmarkItem): Long = dao.insert(item)
}

/** The bookmark list, newest first. */
class RecordViewModel(val store: RecordStore) : ViewModel() {
    val pagedList = LivePagedListBuilder(store.dao.recordsFactory, PAGE_SIZE).build()
}

/** Deletes the chosen bookmarks. */
class InsertRecordsTask(private val viewModel: RecordViewModel, private val items: Array<BookmarkItem>) : Callable<Unit> {
    override fun call() = viewModel.store.dao.delete(*items)
}
