package app.billing

import app.download.BrowserHistoryItem

/**
 * Callbacks for BrowserHistoryItem starts and deletions, one item or a batch.
 */
interface BatchItemListener {

    fun onItemStarted(item: BrowserHistoryItem)

    fun onItemsStarted(items: List<BrowserHistoryItem>)

    fun onItemDeleted(item: BrowserHistoryItem)

    fun onItemsDeleted(items: List<BrowserHistoryItem>)
}
