/*
 * Drives the browser screen under Robolectric against a local HTTP server, with the download
 * service running to hold the history store. The shadow web view runs no page clients, so visit
 * types a URL into the bar and then calls the clients in the order a real load would. The tests
 * check the history, tabs, sharing, back, ad blocking, bookmarks, captured media and the download
 * hand-off. After each test, stop destroys the screens still open and shuts the server down.
 */
package app.browser

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.downloads.list.BookmarkAdapter
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import app.download.BrowserHistoryItem
import com.telrania.idm.fragments.BrowserHistoryFragment
import org.robolectric.shadows.ShadowDialog
import app.event.DownloadStartEvent
import com.telrania.idm.activities.AddEditDownloadActivity
import org.greenrobot.eventbus.EventBus
import java.io.File
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import androidx.appcompat.widget.AppCompatEditText
import androidx.preference.PreferenceManager
import com.telrania.idm.R
import com.telrania.idm.activities.BrowserActivityNew
import com.telrania.idm.service.DownloaderService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.LoopbackServer
import testutil.onWorker
import testutil.startDownloaderService
import testutil.waitFor

@RunWith(RobolectricTestRunner::class)
class BrowserTest {
    /**
     * Serves fixed bodies on loopback paths; server.url gives the full address that the screen
     * loads.
     */
    private val server = LoopbackServer()
    /**
     * Started before any screen, so the history writes and the events it handles have a service to
     * reach.
     */
    private val service: DownloaderService = startDownloaderService()

    private val opened = mutableListOf<ActivityController<BrowserActivityNew>>()

    /** Opens the browser screen; the test closes it at its end, so it hears no later test's events. */
    private fun openBrowser() = Robolectric.buildActivity(BrowserActivityNew::class.java).setup().also { opened.add(it) }

    @After
    fun stop() {
        // Only screens not yet destroyed are taken down, since some tests destroy theirs
        // themselves.
        opened.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        server.stop()
    }

    /**
     * Walks the whole view tree from the decor view, so a web view is found wherever the screen
     * places it.
     */
    private fun webViews(browser: BrowserActivityNew): List<WebView> {
        fun collect(v: android.view.View): List<WebView> = when (v) {
            is WebView -> listOf(v)
            is android.view.ViewGroup -> (0 until v.childCount).flatMap { collect(v.getChildAt(it)) }
            else -> emptyList()
        }
        return collect(browser.window.decorView)
    }

    /** Types [url] into the address bar and plays the web engine loading it with [title]. */
    private fun visit(browser: BrowserActivityNew, url: String, title: String): WebView {
        val bar = browser.findViewById<AppCompatEditText>(R.id.urlEditText)
        bar.setText(url)
        // The GO action is what makes the bar start the load.
        bar.onEditorAction(EditorInfo.IME_ACTION_GO)
        // Runs the work the screen posted to the main looper, so the web view exists and has been
        // asked to load.
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails if the screen shows more than one web view.
        val view = webViews(browser).single()
        assertEquals(url, shadowOf(view).lastLoadedUrl)
        val engine = shadowOf(view)
        // The clients are called in real load order, start then title then finish, as the shadow
        // view calls none of them.
        engine.webViewClient.onPageStarted(view, url, null)
        engine.webChromeClient!!.onReceivedTitle(view, title)
        engine.webViewClient.onPageFinished(view, url)
        // Pushed into the shadow's history, so back has a page to return to.
        engine.pushEntryToHistory(url)
        shadowOf(Looper.getMainLooper()).idle()
        return view
    }

    /**
     * Counts through onWorker, like the service's own database work.
     */
    private fun historyCount() = onWorker { service.historyStore.dao.count }

    @Test
    fun `pages typed into the bar load, name the tab and enter the history, which clear on exit empties`() {
        server.serve("/one", "<html><title>One</title></html>")
        server.serve("/two", "<html><title>Two</title></html>")
        // Turns on clearing the history on exit, with a time frame that has to cover the pages
        // just visited for the count to fall to 0.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("pref_key_clear_history_on_exit", true).putInt("pref_key_clear_history_tf", 5).commit()
        val controller = openBrowser()
        val browser = controller.get()

        visit(browser, server.url("/one"), "One")
        visit(browser, server.url("/two"), "Two")
        // The second visit of the same URL adds no entry, so the history holds 2.
        visit(browser, server.url("/two"), "Two")

        waitFor { historyCount() == 2 }
        // Destroying the screen is the exit that clears the history.
        controller.pause().stop().destroy()
        waitFor { historyCount() == 0 }
    }

    @Test
    fun `a new tab, a switch and a close leave the right tab shown, and the tabs come back on the next open`() {
        server.serve("/one", "<html></html>")
        server.serve("/two", "<html></html>")
        val controller = openBrowser()
        val browser = controller.get()
        val tabs = browser.getViewModel()
        visit(browser, server.url("/one"), "One")

        // A new tab opens next to the first one and becomes the current tab.
        browser.findViewById<View>(R.id.newTabButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, tabs.tabs.tabs.size)
        visit(browser, server.url("/two"), "Two")
        val list = browser.findViewById<RecyclerView>(R.id.tabListView)
        // The list has to be measured and laid out before it makes any row views to click.
        list.measure(0, 0)
        list.layout(0, 0, 600, 2000)
        // Row 0 is the first tab, so clicking it switches back to /one.
        list.getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(server.url("/one"), tabs.currentTab()!!.getUrl())
        assertEquals(server.url("/one"), webViews(browser).single().url)

        // A new tab closed right away leaves the two earlier tabs in their order.
        browser.findViewById<View>(R.id.newTabButton).performClick()
        browser.findViewById<View>(R.id.closeTabButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(server.url("/one"), server.url("/two")), tabs.tabs.tabs.map { it.getUrl() })

        controller.pause().stop().destroy()
        // The tabs are written to this file when the screen is destroyed, and the next screen
        // reads them back.
        val saved = File(browser.filesDir, ".tabstat")
        waitFor { saved.length() > 0 }
        val reopened = openBrowser().get()
        waitFor { reopened.getViewModel().tabs.tabs.map { it.getUrl() } == listOf(server.url("/one"), server.url("/two")) }
    }

    @Test
    fun `share link from the menu opens a chooser that sends the page's address`() {
        server.serve("/one", "<html></html>")
        val browser = openBrowser().get()
        visit(browser, server.url("/one"), "One")

        shadowOf(browser).clickMenuItem(R.id.menu_share_link)

        // The share action starts a chooser that wraps the actual send intent.
        val chooser = shadowOf(browser).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The typed form of getParcelableExtra, from API 33.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(server.url("/one"), send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun `back moves to the previous page, and a request to a blocked host is answered empty`() {
        server.serve("/one", "<html></html>")
        server.serve("/two", "<html></html>")
        val browser = openBrowser().get()
        visit(browser, server.url("/one"), "One")
        val view = visit(browser, server.url("/two"), "Two")

        // Back returns the same web view to the previous page.
        shadowOf(browser).clickMenuItem(R.id.menu_history_back)
        assertEquals(server.url("/one"), view.url)

        // A request to a host on the block list, as in the ad blocker test.
        val ad = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://www.doubleclick.net/banner.js")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        var answer: WebResourceResponse? = null
        // Waits until the block list has filled: a blocked request gets a response, and an allowed
        // one gets null.
        waitFor { shadowOf(view).webViewClient.shouldInterceptRequest(view, ad).also { answer = it } != null }
        // The blocked response has an empty body, so the first read is -1.
        assertEquals(-1, answer!!.data.read())
    }

    @Test
    fun `a page bookmarked twice from the menu is one bookmark, which opens when chosen and is gone after delete`() {
        server.serve("/one", "<html></html>")
        server.serve("/two", "<html></html>")
        val browser = openBrowser().get()
        visit(browser, server.url("/one"), "One")
        shadowOf(browser).clickMenuItem(R.id.menu_add_bookmark)
        // The second add of the same page must not make a second bookmark.
        shadowOf(browser).clickMenuItem(R.id.menu_add_bookmark)
        visit(browser, server.url("/two"), "Two")

        shadowOf(browser).clickMenuItem(R.id.menu_show_bookmark)
        shadowOf(Looper.getMainLooper()).idle()
        // Looked up again on each call, since showing the list can make a new fragment and a new
        // list view.
        fun shown() = browser.supportFragmentManager.findFragmentByTag(BookmarksFragment::class.java.simpleName)!!
            .requireView().findViewById<RecyclerView>(R.id.list)
        var list = shown()
        fun rows(): List<String> {
            shadowOf(Looper.getMainLooper()).idle()
            list = shown()
            list.measure(0, 0)
            list.layout(0, 0, 1080, 2000)
            return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.bookmark_url).text.toString() }
        }
        waitFor { rows() == listOf(server.url("/one")) }

        // The long click starts the action mode whose callback holds the row actions.
        list.getChildAt(0).performLongClick()
        val adapter = list.adapter as BookmarkAdapter
        // The open action is called through the callback, because a shadow action mode has no menu
        // to tap.
        adapter.actionModeCallback.onActionItemClicked(adapter.actionMode!!, adapter.actionMode!!.menu.findItem(R.id.menu_open_link))
        shadowOf(Looper.getMainLooper()).idle()
        waitFor { webViews(browser).singleOrNull()?.let { shadowOf(it).lastLoadedUrl } == server.url("/one") }

        shadowOf(browser).clickMenuItem(R.id.menu_show_bookmark)
        waitFor { rows().size == 1 }
        // The options button on the row deletes the bookmark.
        list.getChildAt(0).findViewById<View>(R.id.item_options).performClick()
        waitFor { rows().let { list.adapter!!.itemCount == 0 } }
    }

    /**
     * A plain sub-resource GET request, as the page would make for the URL.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun `the media a page requests fill the panel with their sizes, and download posts one with its page as referer`() {
        server.serve("/watch", "<html></html>")
        // The body sizes, 300000 and 100000 bytes, are what the panel must show as the file sizes.
        server.serve("/media/clip.mp4", ByteArray(300_000), headers = mapOf("Content-Type" to "video/mp4"))
        server.serve("/media/song.mp3", ByteArray(100_000), headers = mapOf("Content-Type" to "audio/mpeg"))
        val browser = openBrowser().get()
        val view = visit(browser, server.url("/watch"), "Watch")

        for (media in listOf("/media/clip.mp4", "/media/song.mp3")) {
            // Each intercepted request is what puts a media link into the captured panel.
            shadowOf(view).webViewClient.shouldInterceptRequest(view, request(server.url(media)))
        }
        val panel = browser.findViewById<RecyclerView>(R.id.downloadLinkList)
        val adapter = panel.adapter as app.downloads.list.CapturedItemAdapter
        // Waits until both rows have a size, which comes from the server after capture.
        waitFor { adapter.visibleItems.size == 2 && adapter.visibleItems.all { (it.headInfo?.fileSize ?: 0) > 0 } }
        assertEquals(mapOf(server.url("/media/clip.mp4") to 300_000L, server.url("/media/song.mp3") to 100_000L),
            adapter.visibleItems.associate { it.url to it.headInfo!!.fileSize })

        panel.measure(0, 0)
        panel.layout(0, 0, 1080, 2000)
        // Picks the row by its URL text, because the panel may order the rows either way.
        val row = (0 until panel.childCount).map { panel.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.download_url).text.toString().endsWith("song.mp3") }
        // A click posts a sticky DownloadStartEvent and opens the add screen.
        row.performClick()

        val event = EventBus.getDefault().getStickyEvent(DownloadStartEvent::class.java)
        assertEquals(server.url("/media/song.mp3"), event.dhInfo!!.url)
        assertEquals(server.url("/watch"), event.parentUrl)
        assertEquals(AddEditDownloadActivity::class.java.name, shadowOf(browser).nextStartedActivity.component!!.className)
    }

    @Test
    fun `a download the page starts reaches the add path`() {
        server.serve("/get", "<html></html>")
        val browser = openBrowser().get()
        val view = visit(browser, server.url("/get"), "Get")

        // The arguments are the URL, user agent, content disposition, mime type and content
        // length.
        shadowOf(view).downloadListener.onDownloadStart(server.url("/files/report.pdf"), "agent",
            "attachment; filename=report.pdf", "application/pdf", 5000)

        // Removed as it is read, so the sticky event does not stay behind.
        val event = EventBus.getDefault().removeStickyEvent(DownloadStartEvent::class.java)
        assertEquals(server.url("/files/report.pdf"), event.dhInfo!!.url)
        assertEquals(5000L, event.dhInfo!!.fileSize)
        assertEquals(AddEditDownloadActivity::class.java.name, shadowOf(browser).nextStartedActivity.component!!.className)
    }

    @Test
    fun `the history lists pages newest first, deletes one entry and clears the chosen time frame`() {
        server.serve("/one", "<html></html>")
        server.serve("/two", "<html></html>")
        // Port 1 is never loaded; the URL only marks a row inserted straight into the store.
        val old = "http://127.0.0.1:1/old"
        // Created three hours ago, so it lies outside the time frame cleared below.
        onWorker { service.historyStore.insert(BrowserHistoryItem(url = old, title = "Old",
            createTime = System.currentTimeMillis() - 3 * 3600_000L)) }
        val browser = openBrowser().get()
        visit(browser, server.url("/one"), "One")
        // The pause makes the two visits differ in time, so their order in the list is fixed.
        Thread.sleep(5)
        visit(browser, server.url("/two"), "Two")
        waitFor { historyCount() == 3 }

        shadowOf(browser).clickMenuItem(R.id.menu_show_history)
        shadowOf(Looper.getMainLooper()).idle()
        val list = browser.supportFragmentManager.findFragmentByTag(BrowserHistoryFragment::class.java.simpleName)!!
            .requireView().findViewById<RecyclerView>(R.id.list)
        fun rows(): List<String> {
            shadowOf(Looper.getMainLooper()).idle()
            list.measure(0, 0)
            list.layout(0, 0, 1080, 2000)
            return (0 until list.adapter!!.itemCount).map { list.getChildAt(it).findViewById<TextView>(R.id.history_url).text.toString() }
        }
        // Newest first: /two, then /one, then the three-hour-old entry.
        waitFor { rows() == listOf(server.url("/two"), server.url("/one"), old) }

        // Row 1 is /one, whose options button deletes it.
        list.getChildAt(1).findViewById<View>(R.id.item_options).performClick()
        waitFor { rows() == listOf(server.url("/two"), old) }

        shadowOf(browser).clickMenuItem(R.id.menu_history_clear)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Picks the first time frame in the dialog, which has to remove the fresh page and keep
        // the three-hour-old one.
        dialog.listView.performItemClick(null, 0, 0)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { rows() == listOf(old) }
    }
}
