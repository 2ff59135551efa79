/*
 * Callbacks that a tab sends about visited pages, finished captures, opened popups, and changes to
 * its state, title, favicon and progress.
 */
package app.blocklist.view

import app.download.BrowserHistoryItem

interface TabListener {
    fun onPageVisited(it: BrowserHistoryItem)

    fun onCaptureDone(tab: BrowserTab)

    fun onPopupOpened(tab: WebViewTab)

    fun onTabChanged(tab: BrowserTab)

    fun onTitleChanged(tab: BrowserTab)

    fun onFaviconChanged(tab: BrowserTab)

    fun onProgressChanged(tab: BrowserTab)
}
