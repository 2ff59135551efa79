/*
 * Follows the add-by-URL path from the downloads screen's add dialog to the confirm screen and
 * into the download service. A file URL is checked with a HEAD request and shown with its name and
 * size. A web page offers the browser or an HTML download, and plain text becomes a search.
 * Screens pass the link on through sticky EventBus events, so tests that open a confirm screen
 * directly post the event first. The repository of the service started for each test is read
 * through onWorker.
 */
package com.telrania.idm.activities

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import app.event.DownloadStartEvent
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.telrania.idm.R
import com.telrania.idm.entity.DownloadHeadInfo
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testutil.LoopbackServer
import testutil.onWorker
import testutil.startDownloaderService
import testutil.waitFor

@RunWith(RobolectricTestRunner::class)
class AddByUrlTest {
    private val server = LoopbackServer()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every test instance starts its own service, whose repository the Start checks read.
     */
    private val service = startDownloaderService()

    @After
    fun stop() = server.stop()

    /** Types [text] into the downloads screen's add dialog, presses OK and returns the screen it opens. */
    private fun typeIntoAddDialog(text: String): Intent {
        // Without the storage permission the main screen shows the permission request in place of
        // the list and its add button.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<FloatingActionButton>(R.id.fab).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<TextInputEditText>(R.id.url_input)!!.setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling runs the main-looper work that OK started, after which the started intent is
        // recorded on the main activity.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(main).nextStartedActivity
    }

    @Test
    fun `a file URL typed into the add dialog shows its name and size, and Start hands it to the service`() {
        // 3 * 1024 * 1024 is exactly 3 MiB, which the confirm screen must show as 3 MB.
        val body = ByteArray(3 * 1024 * 1024) { 7 }
        server.serve("/media/song.mp3", body, headers = mapOf("Content-Type" to "audio/mpeg"))

        val next = typeIntoAddDialog(server.url("/media/song.mp3"))
        assertEquals(AddEditDownloadActivity::class.java.name, next.component!!.className)
        val confirm = Robolectric.buildActivity(AddEditDownloadActivity::class.java, next).setup().get()
        val size = confirm.findViewById<TextView>(R.id.suggestedSizeTextView)
        // The head check completes asynchronously, so the test polls until the size text appears
        // instead of reading it at once.
        waitFor { size.text.toString() == confirm.getString(R.string.text_size, "3 MB") }
        assertEquals("song.mp3", confirm.findViewById<TextInputEditText>(R.id.suggestedNameEditText).text.toString())

        confirm.findViewById<Button>(R.id.startButton).performClick()

        // Start closes the confirm screen at once, while the new row reaches the service's active
        // downloads only later, hence the wait.
        assertTrue(confirm.isFinishing)
        waitFor { onWorker { service.downloadRepository.activeDownloads }.any { it.url == server.url("/media/song.mp3") } }
        val row = onWorker { service.downloadRepository.activeDownloads }.single()
        assertEquals("song.mp3", row.fileName)
        // totalSize must equal the 3,145,728 bytes served.
        assertEquals(body.size.toLong(), row.totalSize)
    }

    @Test
    fun `a link that answers with a web page offers the browser or the HTML download`() {
        server.serve("/page", "<html><body>hello</body></html>")
        val info = DownloadHeadInfo(server.url("/page"), null, 0L, null, null, null, false)
        // Posted as sticky before the activity is built, so EventBus delivers it when the activity
        // registers.
        EventBus.getDefault().postSticky(DownloadStartEvent(info, null, null))

        val confirm = Robolectric.buildActivity(AddEditDownloadActivity::class.java).setup().get()

        val status = confirm.findViewById<TextView>(R.id.statusText)
        waitFor { status.text.toString() == confirm.getString(R.string.text_link_is_webpage) }
        assertEquals(confirm.getString(R.string.button_open_browser), confirm.findViewById<Button>(R.id.startButton).text.toString())
        assertEquals(confirm.getString(R.string.button_download_html), confirm.findViewById<Button>(R.id.addButton).text.toString())
        confirm.findViewById<Button>(R.id.startButton).performClick()
        // On a web page the Start button leads to the browser instead of starting a download.
        assertEquals(BrowserActivityNew::class.java.name, shadowOf(confirm).nextStartedActivity.component!!.className)
    }

    @Test
    fun `a file name ends at the next header parameter, a name without extension gets none, and a parcel keeps the names`() {
        val info = DownloadHeadInfo("http://host.test/get", "attachment; filename=report.pdf; size=10", 10L, null, null, null, false)
        // The name stops at the semicolon before size=10, so the next parameter does not become
        // part of it.
        assertEquals("report.pdf", info.name)
        assertEquals("pdf", info.ext)

        val plain = DownloadHeadInfo("http://host.test/files/readme", null, 10L, null, null, null, false)
        plain.sanitizeTitle("Read me")
        // The space in the title becomes an underscore, and readme has no extension, so none is
        // appended.
        assertEquals("Read_me", plain.getFullName())

        info.name = "edited.pdf"
        info.title = "Edited"
        val parcel = Parcel.obtain()
        info.writeToParcel(parcel, 0)
        // Writing leaves the parcel's position at its end, so reading must start again from 0.
        parcel.setDataPosition(0)
        val restored = DownloadHeadInfo.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        // The edited name and title survive the round trip, and needCheckCd comes back true.
        assertEquals(listOf("edited.pdf", "Edited", true), listOf(restored.name, restored.title, restored.needCheckCd))
    }

    @Test
    fun `a search text becomes a search URL of the chosen engine`() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("default_search_engine", "Bing").commit()

        // Text with a space is not taken as a link, so the dialog turns it into a search on the
        // engine stored under default_search_engine, with the space encoded as +.
        typeIntoAddDialog("free music")

        val event = EventBus.getDefault().getStickyEvent(DownloadStartEvent::class.java)
        assertEquals("https://www.bing.com/search?q=free+music", event.dhInfo!!.url)
        // The default EventBus lives for the whole process, so the sticky event is removed to keep
        // it from reaching later tests.
        EventBus.getDefault().removeStickyEvent(event)
    }

    @Test
    fun `the data-bound form of the confirm screen fetches the name and size, and Start goes on to the confirm screen`() {
        server.serve("/media/clip.mp4", ByteArray(2048) { 1 }, headers = mapOf("Content-Type" to "video/mp4"))
        val url = server.url("/media/clip.mp4")
        EventBus.getDefault().postSticky(DownloadStartEvent(DownloadHeadInfo(url, null, 0L, null, null, null, false), url, null))

        val controller = Robolectric.buildActivity(AddEditDownloadActivityNew::class.java).setup()
        val confirm = controller.get()

        val size = confirm.findViewById<TextView>(R.id.sizeText)
        // 2048 bytes are shown as 2 KB once the head check returns.
        waitFor { size.text.toString() == "2 KB" }
        assertEquals("clip.mp4", confirm.findViewById<TextView>(R.id.nameText).text.toString())
        assertEquals(url, confirm.findViewById<TextView>(R.id.urlText).text.toString())
        // A head check for a session's file carries its cookies and referring page.
        onWorker { confirm.viewModel!!.headInfoFetcher.fetchHeadInfo(url, "HEAD", "session=1", "http://page.test/") }
        // requestHeaders.last() is the request fetchHeadInfo just made, which comes after the
        // screen's own check.
        assertEquals("session=1", server.requestHeaders.last().getFirst("Cookie"))
        assertEquals("http://page.test/", server.requestHeaders.last().getFirst("Referer"))
        confirm.findViewById<Button>(R.id.startButton).performClick()
        // This confirm screen does not start the download itself. Start hands over to
        // AddEditDownloadActivity and finishes.
        assertEquals(AddEditDownloadActivity::class.java.name, shadowOf(confirm).nextStartedActivity.component!!.className)
        assertTrue(confirm.isFinishing)
        // setup() left the activity resumed, so it is taken through the rest of its lifecycle
        // before the test ends.
        controller.pause().stop().destroy()
    }
}
