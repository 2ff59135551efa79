/*
 * Rebuilds saved tabs for an RxJava subscription. TabListConsumer reads each tab, restores it and
 * adds it to the view model, while TabListErrorHandler takes the error path. Both end with
 * createInitialTab.
 */
package app.browser

import android.content.Context
import app.blocklist.view.WebViewTab
import io.reactivex.functions.Consumer
import java.io.ByteArrayInputStream
import java.io.DataInputStream

/**
 * Opens again the tabs that TabsViewModel.saveState wrote when the browser closed, then selects the
 * tab that was selected; with none saved, one new tab opens.
 */
internal class TabListConsumer(private val fragment: BrowserTabFragment) : Consumer<ByteArray> {
    override fun accept(saved: ByteArray) {
        if (saved.isNotEmpty()) {
            val stream = DataInputStream(ByteArrayInputStream(saved))
            // Two shorts lead the record: the count, then the selected index. Untagged per-tab
            // fields follow in the order written, each record starting with an int that is
            // skipped.
            val count = stream.readShort().toInt()
            val selected = stream.readShort().toInt()
            repeat(count) {
                stream.readInt()
                val title = String(ByteArray(stream.readInt()).also { stream.readFully(it) }, Charsets.UTF_8)
                val url = String(ByteArray(stream.readInt()).also { stream.readFully(it) }, Charsets.UTF_8)
                val desktop = stream.readByte().toInt() == 1
                val loaded = stream.readByte().toInt() == 1
                val state = ByteArray(stream.readInt()).also { stream.readFully(it) }
                // With no WebViewTab, return@repeat skips only this tab. Its bytes are already
                // read, so the next record still lines up.
                val tab = fragment.tabFactory.createTab(fragment.activity as Context, fragment.tabsViewModel, null) as WebViewTab?
                    ?: return@repeat
                tab.setTitle(title)
                tab.setFallbackUrl(url)
                tab.restoreDesktopMode(desktop)
                if (loaded) tab.markLoaded(true)
                // Saved web view state wins; otherwise a non-empty saved URL is loaded.
                if (state.isNotEmpty()) tab.restoreState(state) else if (url.isNotEmpty()) tab.navigate(url)
                fragment.tabsViewModel.addTab(tab)
            }
            // An index outside the view model's tabs, say 3 when it holds two, leaves the current
            // tab unchanged.
            if (selected in fragment.tabsViewModel.tabs.tabs.indices) {
                fragment.tabsViewModel.tabs.currentIndex = selected
                fragment.tabsViewModel.refreshState()
            }
        }
        createInitialTab(fragment)
    }
}

/** A saved tab list that cannot be read leaves the browser with one new tab. */
internal class TabListErrorHandler(private val fragment: BrowserTabFragment) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        error.printStackTrace()
        createInitialTab(fragment)
    }
}
