/*
 * Starts MainActivity under Robolectric and checks what the first screen shows. Without storage
 * access it shows the permission request. Once access is granted it shows the downloads screen
 * with its four tabs. It also applies the theme and night mode read from the default preferences.
 * Robolectric gives each test a fresh application, so a permission granted or a preference written
 * in one test does not reach the others.
 */
package com.telrania.idm

import android.Manifest
import android.os.Looper
import android.util.TypedValue
import android.content.res.Configuration
import androidx.preference.PreferenceManager
import androidx.viewpager2.widget.ViewPager2
import app.browser.MainFragment
import app.browser.StoragePermissionFragment
import com.google.android.material.tabs.TabLayout
import com.telrania.idm.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.startDownloaderService

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun `the injector hands the main screen its fields and without permission it asks for it`() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is DownloadManagerApplication)
        startDownloaderService()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Work the activity posts to the main looper runs only when the looper is idled, so the
        // fragment container is read after this.
        shadowOf(Looper.getMainLooper()).idle()
        // Non-null fields show that injection ran for the activity even though it stopped at the
        // permission request.
        assertNotNull(activity.settings)
        assertNotNull(activity.credentialCache)
        val shown = activity.supportFragmentManager.findFragmentById(R.id.idm_fragment_container)
        // The shown fragment is the assertion's message, so a failure names what was shown
        // instead.
        assertTrue("$shown", shown is StoragePermissionFragment)
    }

    @Test
    fun `with the storage permission the downloads screen shows its four tabs`() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        startDownloaderService()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val shown = activity.supportFragmentManager.findFragmentById(R.id.idm_fragment_container)
        assertTrue("$shown", shown is MainFragment)
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
        // Tab titles are read in order from the TabLayout. The pager's adapter must match them
        // with four pages, and both must start at position 0.
        assertEquals(listOf("All", "Active", "Completed", "Error"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(4, activity.findViewById<ViewPager2>(R.id.pager).adapter!!.itemCount)
        assertEquals(0, activity.findViewById<ViewPager2>(R.id.pager).currentItem)
        assertEquals(0, tabs.selectedTabPosition)
    }

    @Test
    fun `the green theme and the dark mode chosen in the settings store are what the next start shows`() {
        val app = RuntimeEnvironment.getApplication()
        // commit writes synchronously, so both values are stored before the activity reads them
        // during creation. Theme 1 is expected to give the green primary color.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("downloader_theme", "1").putBoolean("pref_use_dark_theme", true).commit()
        startDownloaderService()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val primary = TypedValue().also { activity.theme.resolveAttribute(R.attr.colorPrimary, it, true) }.data
        assertEquals(activity.getColor(R.color.greenPrimary), primary)
        // Masking uiMode keeps only the night bits, which must say night mode is on.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
    }
}
