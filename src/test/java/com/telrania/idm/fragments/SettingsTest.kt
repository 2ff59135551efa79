/*
 * Checks that choices made in the settings screens reach the rest of the app: navigation between
 * the root and its sub-screens, and what the download engine, the theme and the file picker do
 * once a value is chosen. Each test gets a served loopback URL, a newly started download service
 * and a settings activity, created in that order by the property initialisers. Downloads are added
 * by posting the same sticky event the add screen posts, and their progress is read back from the
 * service's repository. Main-looper idling after each tap lets fragment and dialog work finish
 * before the next step reads the screen.
 */
package com.telrania.idm.fragments

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.util.TypedValue
import android.widget.Button
import android.widget.ListView
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.browser.SettingsFragment
import app.event.AddDownloadEvent
import com.google.android.material.textfield.TextInputEditText
import com.telrania.idm.R
import com.telrania.idm.activities.FilePickerActivity
import com.telrania.idm.activities.MainActivity
import com.telrania.idm.activities.SettingsActivityNew
import com.telrania.idm.service.DownloaderService
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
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
class SettingsTest {
    /**
     * Initialisers run in declaration order, so the service is created and bound before the
     * settings activity is built.
     */
    private val server = LoopbackServer()
    private val service: DownloaderService = startDownloaderService()
    private val settings = Robolectric.buildActivity(SettingsActivityNew::class.java).setup().get()

    /**
     * Stops the server after each test so no test's listener outlives it.
     */
    @After
    fun stop() = server.stop()

    private fun shown() = settings.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat

    /** Opens the root screen's entry [key], as a tap on it does, and returns the screen shown. */
    private fun open(key: String): PreferenceFragmentCompat {
        // Idles first so a navigation still pending from an earlier tap has committed before the
        // entry is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        shown().findPreference<Preference>(key)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return shown()
    }

    /** Chooses [value] in the list setting [key], as its dialog does. */
    private fun choose(screen: PreferenceFragmentCompat, key: String, value: String) {
        val list = screen.findPreference<ListPreference>(key)!!
        // As the dialog does, the value is stored only if the change listener accepts it; the
        // listener may act at once, as the theme test relies on.
        if (list.callChangeListener(value)) list.value = value
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Looks up ids 1 to 5 in order and keeps those that exist, so rows()[0] is the first download
     * added.
     */
    private fun rows() = onWorker { (1L..5L).mapNotNull { service.downloadRepository.getDownloadsById(it).firstOrNull() } }

    private fun add(path: String) {
        val url = server.url(path)
        // Posted sticky so a subscriber that registers after the post still receives it; the name
        // is the path without its slash, "/a.bin" giving "a.bin".
        EventBus.getDefault().postSticky(AddDownloadEvent(url, null, null, path.substring(1), path.substring(1),
            "application/octet-stream", -1, url, false, null, null, true))
    }

    @Test
    fun `each screen opens from the root`() {
        assertTrue(shown() is SettingsFragment)
        val screens = mapOf("general" to PreferenceGeneralFragment::class.java, "download" to PreferenceDownloadFragment::class.java,
            "browser" to PreferenceBrowserFragment::class.java, "notification" to PreferenceNotificationFragment::class.java,
            "others" to PreferenceOthersFragment::class.java)
        // Collects every entry of the root screen, so an extra or missing entry changes the count
        // checked at the end.
        val keys = (0 until shown().preferenceScreen.preferenceCount).map { shown().preferenceScreen.getPreference(it) }
        for (entry in keys) {
            // single() throws unless the entry's fragment names exactly one of the five screen
            // classes.
            val expected = screens.values.single { it.name == entry.fragment }
            entry.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(expected, shown().javaClass)
            // Navigating up returns to the root before the next entry is tapped.
            settings.onSupportNavigateUp()
        }
        assertEquals(5, keys.size)
    }

    @Test
    fun `a screen opened from the root is still shown after the settings screen is recreated`() {
        // A controller of its own is kept because recreate() needs it; recreating destroys the
        // activity and restores it from saved state.
        val controller = Robolectric.buildActivity(SettingsActivityNew::class.java).setup()
        val root = controller.get().supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat
        root.findPreference<Preference>("download")!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        controller.recreate()

        assertTrue(controller.get().supportFragmentManager.findFragmentById(R.id.settings) is PreferenceDownloadFragment)
    }

    @Test
    fun `one concurrent download chosen in the settings makes the engine run one at a time`() {
        // 200 000 bytes served with a pause, so the first download is still running when the
        // second is added.
        val body = ByteArray(200_000) { 1 }
        server.serve("/a.bin", body, pause = 100)
        server.serve("/b.bin", body, pause = 100)
        choose(open("download"), "concurrent_downloads", "1")

        add("/a.bin")
        // The second download is added only once the first row is at status 0, so the ids follow
        // the order the downloads were added.
        waitFor(20) { rows().size == 1 && rows()[0].status == 0 }
        add("/b.bin")
        // With one slot, the second row is expected at status 1 while the first holds it.
        waitFor(20) { rows().size == 2 && rows()[1].status == 1 }
        // After 1.5 s the statuses must still be 0 and 1, showing the second did not start while
        // the first was running.
        Thread.sleep(1500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(0, 1), rows().map { it.status })
        // Both rows eventually reach 3, so the queue moves on when the first download ends.
        waitFor(30) { rows().all { it.status == 3 } }
    }

    @Test
    fun `the red theme chosen in the settings is what the next main screen shows`() {
        // The main screen built at the end needs this permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        choose(open("general"), "downloader_theme", "2")

        // Choosing the theme makes the settings start the next screen and finish itself.
        val next = shadowOf(settings).nextStartedActivity
        assertTrue(settings.isFinishing)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // resolveAttribute with resolveRefs true follows the attribute to its final colour value,
        // which is compared with the red primary colour.
        val primary = TypedValue().also { main.theme.resolveAttribute(R.attr.colorPrimary, it, true) }.data
        assertEquals(main.getColor(R.color.redPrimary), primary)
    }

    @Test
    fun `a folder created and picked in the picker is the folder of the next download, and an empty name makes none`() {
        server.serve("/c.bin", ByteArray(1000) { 2 })
        val general = open("general")
        general.findPreference<Preference>("default_home_path")!!.performClick()
        val request = shadowOf(settings).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(FilePickerActivity::class.java, request.intent).setup().get()
        // The picker's starting folder is taken before any folder is created, so the listing and
        // the expected path below are both under it.
        val home = picker.currentDir

        // "Movies" is made first, then a blank name, which must create nothing; only "Movies" is
        // listed afterwards.
        for (name in listOf("Movies", "  ")) {
            shadowOf(picker).clickMenuItem(R.id.menu_create_folder)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<TextInputEditText>(R.id.dir_name)!!.setText(name)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf("Movies"), home.listFiles()!!.filter { it.isDirectory }.map { it.name })

        val list = picker.findViewById<ListView>(R.id.listView)
        // Finds Movies' position in the picker's list by the File each item holds.
        val movies = (0 until list.adapter.count).first { (list.adapter.getItem(it) as? File)?.name == "Movies" }
        list.performItemClick(null, movies, 0)
        picker.findViewById<Button>(R.id.dialogButtonOK).performClick()
        // Hands the picker's result back to the settings activity as if the picker had finished.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()

        add("/c.bin")
        waitFor(20) { rows().singleOrNull()?.status == 3 }
        // The finished file lies in the picked folder: home/Movies/c.bin.
        assertEquals(File(home, "Movies/c.bin").path, rows().single().filePath)
    }

    @Test
    fun `the lowest speed limit set in the settings slows the engine's downloads to it`() {
        server.serve("/big.bin", ByteArray(400_000) { 3 })
        open("download").findPreference<Preference>("global_speed_limit")!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Progress 0 is the seek bar's lowest position, the limit the test name refers to.
        dialog.findViewById<SeekBar>(R.id.pref_seekbar)!!.progress = 0
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        add("/big.bin")
        waitFor(20) { rows().singleOrNull()?.status == 0 }
        // After 3 s at the lowest limit, the 400 000-byte download is still at status 0 with under
        // 100 000 bytes received.
        Thread.sleep(3000)
        val row = rows().single()
        assertEquals(0, row.status)
        assertTrue("${row.completedSize}", row.completedSize < 100_000)
    }
}
