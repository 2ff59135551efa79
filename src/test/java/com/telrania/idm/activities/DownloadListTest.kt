/*
 * Drives the main screen's downloads list with real downloads from a loopback server and with rows
 * written straight into the service's repository. Helpers select a tab and lay out its
 * RecyclerView so its rows exist as child views. They then open a row's popup menu and pick items
 * by id. Each test polls the repository and the shown names until the service reaches the state it
 * checks. The tests cover tab filters, pause and resume, opening, deleting, renaming, clearing
 * failures, copying links, retry countdowns, refreshing expired links and saving into a document
 * tree.
 */
package com.telrania.idm.activities

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.MenuItem
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import app.browser.MainFragment
import app.download.DownloadItem
import app.downloads.list.DownloadItemAdapter
import app.event.AddDownloadEvent
import com.google.android.material.tabs.TabLayout
import com.telrania.idm.R
import com.telrania.idm.service.DownloaderService
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import testutil.DocumentTree
import testutil.LoopbackServer
import testutil.onWorker
import testutil.startDownloaderService
import testutil.waitFor

@RunWith(RobolectricTestRunner::class)
class DownloadListTest {
    private val server = LoopbackServer()
    /**
     * Each test instance starts its own service, and both downloads and inserted rows go through
     * its repository.
     */
    private val service: DownloaderService = startDownloaderService()
    /**
     * 400,000 bytes cycling through 0 to 12, so a finished file's length and contents can be
     * compared with what was served.
     */
    private val data = ByteArray(400_000) { (it % 13).toByte() }

    @After
    fun stop() = server.stop()

    private fun mainScreen(): MainActivity {
        // The permission is granted first, because without it the main screen shows the permission
        // request instead of the tabs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** The list shown under tab [index], after the user picks that tab. */
    private fun tab(main: MainActivity, index: Int): RecyclerView {
        // Selecting the tab and idling lets the pager switch pages before the page fragment is
        // looked up.
        main.findViewById<TabLayout>(R.id.tab_layout).getTabAt(index)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        val pages = main.supportFragmentManager.findFragmentByTag(MainFragment::class.java.simpleName)!!.childFragmentManager
        // ViewPager2's fragment adapter tags each page's fragment with f followed by its item id.
        // So f plus the tab index finds the page only while item ids equal positions.
        return pages.findFragmentByTag("f$index")!!.requireView().findViewById(R.id.list)
    }

    private fun names(list: RecyclerView): List<String> {
        // Robolectric lays nothing out on its own. Measuring unspecified and then laying out 1080
        // by 4000 pixels makes the adapter bind its rows as child views, and the tall box lets
        // every row of these short lists fit.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.item_number).text.toString() }
    }

    /** The names tab [index] shows once its page has loaded its list. */
    private fun shownNames(main: MainActivity, index: Int): List<String> {
        // A page fills its list only after it is shown, so the names are polled until there are
        // some, then read again.
        waitFor { names(tab(main, index)).isNotEmpty() }
        return names(tab(main, index))
    }

    /** Every download record; the first rows of each test have the ids from 1 up. */
    private fun rows() = onWorker { (1L..10L).mapNotNull { service.downloadRepository.getDownloadsById(it).firstOrNull() } }

    /**
     * Builds a row for direct insertion with the given status and error code, optionally placed at
     * file. Its URL on port 1 of the loopback address is the link that copy link is expected to
     * return.
     */
    private fun record(name: String, status: Int, errorCode: Int = 0, file: File? = null) = DownloadItem(
        null, 0, "http://127.0.0.1:1/$name", null, file?.parent ?: "/tmp", name, file?.path, "application/octet-stream",
        name, 10, 10, 0, 0, 0, 0, status, errorCode, 0, null, 0, false, 0, null, System.nanoTime(), 0, 0,
        0, null, null, 10, null, 0, null, null, 0, 0, 0, 0, false)

    /** Asks for [url] to be saved as [name] and started, as the add path's Start does. */
    private fun add(url: String, name: String) = EventBus.getDefault().postSticky(AddDownloadEvent(url, null, null,
        name, name, "application/octet-stream", -1, url, false, null, null, true))

    private fun download(path: String, pause: Long = 0): DownloadItem {
        server.serve(path, data, pause = pause)
        val url = server.url(path)
        // The path without its leading slash becomes the file name, so /slow.bin is saved as
        // slow.bin.
        add(url, path.substring(1))
        // Waits until the download has finished (status 3) or written some bytes, so a slow
        // download is returned while it still runs.
        waitFor(20) { rows().any { it.url == url && (it.status == 3 || it.completedSize > 0) } }
        return rows().single { it.url == url }
    }

    /** Opens the first row's menu and picks [ids] in turn, as taps on them would. */
    private fun chooseFromRowMenu(list: RecyclerView, vararg ids: Int) {
        // Each row's options button opens its popup menu, and idling lets the popup appear before
        // items are picked.
        list.getChildAt(0).findViewById<View>(R.id.item_options).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        ids.forEach { chooseFromPopup(it) }
    }

    /** Picks the item [id] from the popup menu on screen, as a tap on it would. */
    private fun chooseFromPopup(id: Int) {
        val content = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // The popup's content is either the ListView itself or a container whose first child is
        // it.
        val menu = (content as? ListView) ?: (content as ViewGroup).getChildAt(0) as ListView
        // Items are found by menu id rather than position, so menu order does not matter. An id
        // that is not shown makes first throw.
        val position = (0 until menu.adapter.count).first { (menu.adapter.getItem(it) as? MenuItem)?.itemId == id }
        // performItemClick runs the listener a tap would, with the adapter's own id for that
        // position.
        menu.performItemClick(null, position, menu.adapter.getItemId(position))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun `each tab lists the downloads of its statuses`() {
        // Statuses 0 and 2 are expected under Active, 3 under Completed, and 4 with error code 3
        // under Error, while All shows all four rows.
        onWorker {
            listOf(record("active", 0), record("paused", 2), record("done", 3), record("failed", 4, 3))
                .forEach { service.downloadRepository.dao.insert(it) }
        }
        val main = mainScreen()

        // The All tab must show all four inserted rows before the other tabs are checked.
        waitFor { names(tab(main, 0)).size == 4 }
        // Sorted, because the order of the two Active rows is not part of the check.
        assertEquals(listOf("active", "paused"), shownNames(main, 1).sorted())
        assertEquals(listOf("done"), shownNames(main, 2))
        assertEquals(listOf("failed"), shownNames(main, 3))
    }

    @Test
    fun `a row bound again keeps its selection through a change, and a holder bound to a running download drops the old countdown`() {
        // The slowly served download gives a running row, status 0, next to the failed one.
        download("/slow.bin", pause = 400)
        onWorker { service.downloadRepository.dao.insert(record("failed", 4, 3)) }
        val list = tab(mainScreen(), 0)
        waitFor { names(list).size == 2 && (0..1).any { (list.adapter as DownloadItemAdapter).getItemAt(it)!!.status == 0 } }
        val adapter = list.adapter as DownloadItemAdapter
        fun position(status: Int) = (0..1).first { adapter.getItemAt(it)!!.status == status }
        // A holder of its own is bound by hand, so what it shows depends only on the binds below.
        val holder = adapter.onCreateViewHolder(list, 0)

        // The selected copy differs from the listed row in completedSize, yet binding must still
        // paint the card light gray. So selection does not rest on that field.
        adapter.selectedItems.add(rows().first { it.status == 4 }.apply { completedSize = 5 })
        adapter.onBindViewHolder(holder, position(4))
        assertEquals(android.graphics.Color.LTGRAY, (holder.itemView as androidx.cardview.widget.CardView).cardBackgroundColor.defaultColor)

        // A RetryInfo under the failed row's gid gives that row a retry countdown when it is
        // bound.
        adapter.downloadStates[adapter.getItemAt(position(4))!!.gid] = app.download.RetryInfo()
        adapter.onBindViewHolder(holder, position(4))
        // Rebinding the same holder to the running row must drop that countdown. After the idle
        // runs pending main-looper work, the speed text must be the running download's rate ending
        // in ps, not countdown text.
        adapter.onBindViewHolder(holder, position(0))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(holder.speedText.text.toString(), holder.speedText.text.endsWith("ps"))
    }

    @Test
    fun `tapping an active row pauses it and tapping it again resumes it to the end`() {
        val running = download("/slow.bin", pause = 400)
        val list = tab(mainScreen(), 0)
        fun shownStatus() = names(list).let { (list.adapter as DownloadItemAdapter).getItemAt(0)?.status }
        waitFor { shownStatus() == 0 }

        // The first tap pauses the running row, and the wait checks both the stored status 2 and
        // the status the list shows.
        list.getChildAt(0).performClick()
        waitFor { rows().single().status == 2 && shownStatus() == 2 }
        list.getChildAt(0).performClick()

        // The second tap resumes the same row, and the whole file must arrive under the same gid,
        // so no new download was made.
        waitFor(40) { rows().single().status == 3 }
        assertEquals(data.size.toLong(), File(rows().single().filePath!!).length())
        assertEquals(running.gid, rows().single().gid)
    }

    @Test
    fun `tapping a finished row opens its file through the provider, and delete with the file removes row and file`() {
        val done = download("/data.bin")
        waitFor(20) { rows().single().status == 3 }
        val file = File(rows().single().filePath!!)
        val main = mainScreen()
        val list = tab(main, 0)
        waitFor { names(list) == listOf("data.bin") }

        list.getChildAt(0).performClick()
        // Tapping a finished row starts ACTION_VIEW with a content URI whose authority is the
        // app's file provider and whose path ends with the file's name.
        val view = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("com.example.idm.provider", view.data!!.authority)
        assertTrue(view.data!!.path!!.endsWith("/data.bin"))

        chooseFromRowMenu(list, R.id.delete_menu)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The neutral button of the delete dialog is the choice that removes the file along with
        // the row.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()

        waitFor { rows().isEmpty() && !file.exists() }
        assertFalse(file.exists())
        assertEquals("data.bin", done.fileName)
    }

    @Test
    fun `clear failed from the main menu keeps the downloads that wait for a network`() {
        onWorker {
            // Clear failed must remove only broken, the error-code-3 row. The row with error code
            // 99 and the finished row must remain.
            listOf(record("broken", 4, 3), record("waiting", 4, 99), record("done", 3))
                .forEach { service.downloadRepository.dao.insert(it) }
        }
        val main = mainScreen()

        shadowOf(main).clickMenuItem(R.id.menu_clear_error)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        waitFor { rows().map { it.fileName }.sorted() == listOf("done", "waiting") }
    }

    @Test
    fun `an expired link refreshed with a typed URL is downloaded from the new URL`() {
        server.serve("/old.bin", "gone".toByteArray(), status = 404)
        server.serve("/new.bin", data)
        add(server.url("/old.bin"), "file.bin")
        // The 404 leaves the single row failed with status 4, which puts it under the Error tab.
        waitFor(20) { rows().singleOrNull()?.status == 4 }
        val list = tab(mainScreen(), 3)
        waitFor { names(list) == listOf("file.bin") }

        // Update link opens a submenu, and its manual option asks for the new URL in a dialog.
        chooseFromRowMenu(list, R.id.menu_update_download_link, R.id.menu_update_manual)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<TextView>(R.id.url_input)!!.text = server.url("/new.bin")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        waitFor(30) { rows().single().status == 3 }
        // There is still just one row, now holding the new URL, and its file is complete.
        assertEquals(server.url("/new.bin"), rows().single().url)
        assertEquals(data.size.toLong(), File(rows().single().filePath!!).length())
    }

    @Test
    fun `an expired link refreshed in the browser's capture mode takes the first matching link the page requests`() {
        server.serve("/page", "<html></html>")
        server.serve("/cdn/clip.mp4", data, headers = mapOf("Content-Type" to "video/mp4"))
        val app = RuntimeEnvironment.getApplication()
        onWorker {
            // The row's own URL is a path the server never serves. Its referer is the page the
            // browser must open to find a fresh link.
            service.downloadRepository.dao.insert(record("clip.mp4", 4, 24, File(app.filesDir, "clip.mp4")).apply {
                url = server.url("/expired/clip.mp4")
                referer = server.url("/page")
                totalSize = data.size.toLong()
                expectedSize = data.size.toLong()
            })
        }
        val main = mainScreen()
        val list = tab(main, 3)
        waitFor { names(list) == listOf("clip.mp4") }
        chooseFromRowMenu(list, R.id.menu_update_download_link, R.id.menu_update_auto)

        // The capture option starts the browser with an intent, which is replayed here to build
        // that activity.
        val browser = Robolectric.buildActivity(BrowserActivityNew::class.java, shadowOf(main).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(browser.getString(R.string.text_waiting_for_link, "clip.mp4"), browser.findViewById<TextView>(R.id.capture_info).text.toString())
        // Searches the window's view tree depth-first and takes the first WebView it finds.
        val view = browser.window.decorView.let { root ->
            fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
            find(root)!!
        }
        assertEquals(server.url("/page"), shadowOf(view).lastLoadedUrl)
        // Robolectric's WebView loads nothing, so the page's start and finish are reported to the
        // client by hand before any request is offered.
        shadowOf(view).webViewClient.onPageStarted(view, server.url("/page"), null)
        shadowOf(view).webViewClient.onPageFinished(view, server.url("/page"))
        shadowOf(Looper.getMainLooper()).idle()
        // A request the page would make for the media file. The client's intercept is expected to
        // take it as the refreshed link and download from it.
        shadowOf(view).webViewClient.shouldInterceptRequest(view, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(server.url("/cdn/clip.mp4"))
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })

        waitFor(30) { rows().single().status == 3 }
        assertEquals(server.url("/cdn/clip.mp4"), rows().single().url)
        assertEquals(data.size.toLong(), File(rows().single().filePath!!).length())
    }

    @Test
    fun `renaming a finished download renames its file and its row`() {
        download("/song.bin")
        waitFor(20) { rows().single().status == 3 }
        val before = File(rows().single().filePath!!)
        val list = tab(mainScreen(), 2)
        waitFor { names(list) == listOf("song.bin") }

        chooseFromRowMenu(list, R.id.rename_menu)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<TextView>(R.id.rename_input)!!.text = "tune.bin"
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        waitFor { rows().single().fileName == "tune.bin" && names(list) == listOf("tune.bin") }
        // Renaming moves the file within its folder, so the new path is the old parent plus
        // tune.bin, the length is unchanged and the old file is gone.
        assertEquals(File(before.parent, "tune.bin").path, rows().single().filePath)
        assertEquals(data.size.toLong(), File(before.parent, "tune.bin").length())
        assertFalse(before.exists())
    }

    @Test
    fun `copy link from a row's menu puts the download's link on the clipboard`() {
        onWorker { service.downloadRepository.dao.insert(record("done", 3)) }
        val main = mainScreen()
        val list = tab(main, 0)
        waitFor { names(list) == listOf("done") }

        chooseFromRowMenu(list, R.id.copy_link_menu)

        val clip = (main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // The copied text is the row's URL exactly as stored.
        assertEquals("http://127.0.0.1:1/done", clip.getItemAt(0).text.toString())
    }

    @Test
    fun `a download the server refuses for now counts down to its first retry attempt`() {
        // 503 asks the client to try again later, and the row is expected to fail with status 4
        // and then count down to a retry.
        server.serve("/busy.bin", "busy".toByteArray(), status = 503)
        add(server.url("/busy.bin"), "busy.bin")
        waitFor(20) { rows().singleOrNull()?.status == 4 }
        val list = tab(mainScreen(), 3)
        waitFor { names(list) == listOf("busy.bin") }

        val speed = list.getChildAt(0).findViewById<TextView>(R.id.speed_meter)
        waitFor { speed.text.startsWith("Retrying in") }
        // The countdown in the speed field names the attempt it leads to, which for the first wait
        // is attempt 1.
        assertTrue(speed.text.toString(), speed.text.endsWith("(attempt 1)"))
    }

    @Test
    fun `a download to an SD card folder lands in its document tree, and delete with the file removes the document`() {
        // install() supplies the tree URI handed back as the picker's result and the folder where
        // that tree's documents are written.
        val tree = DocumentTree.install()
        val settings = Robolectric.buildActivity(SettingsActivityNew::class.java).setup().get()
        fun shown() = settings.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat
        // The default folder setting lies under the general screen. Idling before each click lets
        // the previous click's screen change finish.
        for (key in listOf("general", "default_home_path")) {
            shadowOf(Looper.getMainLooper()).idle()
            shown().findPreference<Preference>(key)!!.performClick()
        }
        val request = shadowOf(settings).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(FilePickerActivity::class.java, request.intent).setup().get()
        // The SD option must ask the system for a document tree. The tree is then returned to the
        // settings screen, which started the picker for a result, with read and write grants.
        shadowOf(picker).clickMenuItem(R.id.menu_sd)
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(picker).nextStartedActivity.action)
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(tree)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION))
        shadowOf(Looper.getMainLooper()).idle()

        download("/card.bin")
        waitFor(20) { rows().single().status == 3 }
        val document = File(DocumentTree.folder, "card.bin")
        // The served bytes must arrive unchanged as a document in the tree's folder.
        assertArrayEquals(data, document.readBytes())
        val list = tab(mainScreen(), 2)
        waitFor { names(list) == listOf("card.bin") }
        chooseFromRowMenu(list, R.id.delete_menu)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()

        // Delete with the file must remove both the row and the document in the tree.
        waitFor { rows().isEmpty() && !document.exists() }
    }
}
