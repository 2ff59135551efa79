/*
 * Implemented by the host of the history list; each call carries the BrowserHistoryItem entries
 * that the chosen action applies to.
 */
package app.billing

import app.download.BrowserHistoryItem

/**
 * The history list's actions: open or copy one entry, share or delete a batch.
 */
interface HistoryActionListener {

    fun onCopyHistoryItem(item: BrowserHistoryItem)

    fun onDeleteHistoryItems(items: List<BrowserHistoryItem>)

    fun onOpenHistoryItem(item: BrowserHistoryItem)

    fun onShareHistoryItems(items: List<BrowserHistoryItem>)
}
