package app.browser

import android.os.Looper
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.LoopbackServer
import testutil.onWorker
import testutil.startDownloaderService
import testutil.waitFor

@RunWith(RobolectricTestRunner::class)
class BrowserTest {
    private val server = LoopbackServer()
    private val service: DownloaderService = startDownloaderService()

    @After
    fun stop() = server.stop()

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
        bar.onEditorAction(EditorInfo.IME_ACTION_GO)
        shadowOf(Looper.getMainLooper()).idle()
        val view = webViews(browser).single()
        assertEquals(url, shadowOf(view).lastLoadedUrl)
        val engine = shadowOf(view)
        engine.webViewClient.onPageStarted(view, url, null)
        engine.webChromeClient!!.onReceivedTitle(view, title)
        engine.webViewClient.onPageFinished(view, url)
        shadowOf(Looper.getMainLooper()).idle()
        return view
    }

    private fun historyCount() = onWorker { service.historyRepository.dao.count }

    @Test
    fun `pages typed into the bar load, name the tab and enter the history, which clear on exit empties`() {
        server.serve("/one", "<html><title>One</title></html>")
        server.serve("/two", "<html><title>Two</title></html>")
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("pref_key_clear_history_on_exit", true).putInt("pref_key_clear_history_tf", 5).commit()
        val controller = Robolectric.buildActivity(BrowserActivityNew::class.java).setup()
        val browser = controller.get()

        visit(browser, server.url("/one"), "One")
        visit(browser, server.url("/two"), "Two")
        visit(browser, server.url("/two"), "Two")

        waitFor { historyCount() == 2 }
        controller.pause().stop().destroy()
        waitFor { historyCount() == 0 }
    }
}
