package app.blocklist.view

import app.download.BrowserHistoryItem

/**
 * Callbacks from tabs. checkHeaderValue calls onTabChanged both before and after the header fetch.
 */
interface TabListener {
    fun onHistoryItem(item: BrowserHistoryItem)

    fun onTabOpened(tab: BrowserTab)

    fun onWebViewTabCreated(tab: WebViewTab)

    fun onTabChanged(tab: BrowserTab)

    fun onTabClosed(tab: BrowserTab)

    fun onTabSelected(tab: BrowserTab)

    fun onTabLoaded(tab: BrowserTab)
}
