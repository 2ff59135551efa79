package app.download.db

import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import app.download.BrowserHistoryItem

/** The browser history. */
class CardStore(val dao: CardDao) {
    fun insert(item: BrowserHistoryItem): Long = dao.insert(item)
}

/** The history list, newest visit first. */
class CardViewModel(val store: CardStore) : ViewModel() {
    val pagedList = LivePagedListBuilder(store.dao.cardsFactory, PAGE_SIZE).build()
}

/** Deletes the chosen history entries. */
class InsertCardsTask(private val viewModel: CardViewModel, private vararg val items: BrowserHistoryItem?) : Runnable {
    override fun run() = viewModel.store.dao.delete(*items)
}
