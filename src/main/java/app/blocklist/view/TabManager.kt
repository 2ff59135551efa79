/*
 * Holds the open tabs in order, together with the index of the selected one, where -1 means none.
 * Closing a tab destroys it before removing it from the list.
 */
package app.blocklist.view

class TabManager {
    val tabs = ArrayList<BrowserTab>()
    var currentIndex = -1
    val maxTabs: Int = 16

    fun currentTab(): BrowserTab? {
        return tabs.getOrNull(currentIndex)
    }

    fun clear() {
        for (tab in tabs) {
            tab.destroy()
        }
        currentIndex = -1
        tabs.clear()
    }

    fun closeCurrentTab() {
        if (currentIndex < 0) {
            return
        }
        val tab = currentTab()
        if (tab != null && tabs.size > 0) {
            tab.destroy()
            tabs.remove(tab)
        }
        // After the current tab is closed, the selection moves to the previous tab. For example,
        // closing index 0 of three tabs gives -1, which is reset to 0, while closing the only tab
        // leaves -1.
        if (--currentIndex < 0 && tabs.size > 0) {
            currentIndex = 0
        }
    }

    fun closeTab(index: Int) {
        val tab = tabs.getOrNull(index) ?: return
        if (tab != currentTab()) {
            if (tabs.size > 0) {
                tab.destroy()
                tabs.remove(tab)
            }
            // Keeps the selection on the same tab after the removal.
            currentIndex = when {
                // Tabs to the left of the closed one are unaffected. For example, with current 3
                // and index 1 closed, current becomes 2 and still points at the same tab.
                currentIndex >= index -> currentIndex - 1
                currentIndex >= tabs.size -> tabs.lastIndex
                else -> currentIndex
            }
        } else {
            closeCurrentTab()
        }
    }
}
