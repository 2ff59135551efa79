/*
 * Drives the app's screens end to end under Robolectric: each test builds an activity, acts on it
 * by menu clicks or preference taps, then follows the intent it started into the next activity and
 * checks what that one shows. The init block gives every test a newly started download service and
 * the storage permission before any screen is built. The test that needs billing calls
 * installStore before mainScreen, so the store is registered by the time the main screen is set
 * up.
 */
package com.telrania.idm.activities

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdManager
import app.browser.MainFragment
import app.browser.RemoveAdsFragment
import app.event.ExitEvent
import com.telrania.idm.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import testutil.installStore
import testutil.startDownloaderService
import testutil.waitFor

@RunWith(RobolectricTestRunner::class)
class ExtrasTest {
    /**
     * JUnit makes a new instance for each test, so this block runs once per test, before the test
     * body.
     */
    init {
        startDownloaderService()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * setup() takes the activity through create, start and resume, so its menu and fragments exist
     * before a test clicks anything.
     */
    private fun mainScreen() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun `the how-to item opens the intro and Done closes it`() {
        val main = mainScreen()
        shadowOf(main).clickMenuItem(R.id.how_to_menu)
        // nextStartedActivity removes the intent it returns from the recorded list, so it is read
        // once and kept.
        val next = shadowOf(main).nextStartedActivity
        assertEquals(DownloaderIntro::class.java.name, next.component!!.className)

        // Building the intro from that intent launches it the way the menu item did.
        val intro = Robolectric.buildActivity(DownloaderIntro::class.java, next).setup().get()
        intro.findViewById<View>(R.id.done).performClick()
        assertTrue(intro.isFinishing)
    }

    @Test
    fun `About, linked from the others settings, shows the version`() {
        val settings = Robolectric.buildActivity(SettingsActivityNew::class.java).setup().get()
        // Idling the main looper lets pending fragment transactions commit before findFragmentById
        // runs.
        shadowOf(Looper.getMainLooper()).idle()
        // This is a lookup, not a stored reference, because tapping an entry replaces the fragment
        // and an earlier reference would point at the previous screen.
        fun shown() = settings.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat
        shown().findPreference<Preference>("others")!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        shown().findPreference<Preference>("about")!!.performClick()

        // The About entry starts its activity from the settings activity, so the intent is taken
        // from there.
        val about = Robolectric.buildActivity(AboutActivityNew::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        val version = about.packageManager.getPackageInfo(about.packageName, 0).versionName!!
        assertEquals(about.getString(R.string.app_version_format, version), about.findViewById<TextView>(R.id.app_version).text.toString())
    }

    @Test
    fun `exit tells the service and closes the main screen`() {
        // The list fills on whichever thread posts the event, and is read only after
        // unregistering.
        val heard = mutableListOf<ExitEvent>()
        val listener = object {
            @Subscribe
            fun onExit(event: ExitEvent) {
                heard.add(event)
            }
        }
        // Registered before the main screen exists, so an event posted at any point during the
        // exit is heard.
        EventBus.getDefault().register(listener)
        val main = mainScreen()

        shadowOf(main).clickMenuItem(R.id.exit_menu)

        // Unregistering before the assertions keeps this listener off the shared default bus even
        // when an assertion fails.
        EventBus.getDefault().unregister(listener)
        assertEquals(1, heard.size)
        assertTrue(main.isFinishing)
    }

    @Test
    fun `with no purchase the main screen asks for an ad and offers the purchase screen with the store's products`() {
        installStore()
        val main = mainScreen()
        // Waits until the store's answer has reached the screen, before the ad and the menu are
        // inspected.
        waitFor { !main.showAds }
        val tracker = (main.supportFragmentManager.findFragmentByTag(MainFragment::class.java.simpleName) as MainFragment).downloadTracker
        // A non-null native ad on the tracker's provider shows that an ad was requested and
        // loaded.
        assertNotNull((tracker as AdManager).provider!!.nativeAd)

        val menu = RoboMenu(main)
        // Both calls are made, as the framework would make them, so visibility set while preparing
        // the menu is in place.
        main.onCreateOptionsMenu(menu)
        main.onPrepareOptionsMenu(menu)
        assertTrue(menu.findItem(R.id.remove_ads_menu).isVisible)
        shadowOf(main).clickMenuItem(R.id.remove_ads_menu)
        shadowOf(Looper.getMainLooper()).idle()

        val purchase = main.supportFragmentManager.findFragmentByTag(RemoveAdsFragment::class.java.simpleName) as RemoveAdsFragment
        val list = purchase.requireView().findViewById<RecyclerView>(R.id.skus_list)
        // The adapter fills once the store replies, with the two products installStore offers.
        waitFor { list.adapter!!.itemCount == 2 }
        // A RecyclerView creates its row views only during layout; measure(0, 0) measures
        // unconstrained, then layout gives it a 1080 by 2000 area.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 2000)
        // Collects the text of every TextView that is a direct child of a row; a row that is not a
        // ViewGroup adds nothing.
        val texts = (0 until list.childCount).flatMap { row -> (list.getChildAt(row) as? android.view.ViewGroup)?.let { group ->
            (0 until group.childCount).mapNotNull { (group.getChildAt(it) as? TextView)?.text?.toString() } } ?: emptyList() }
        // The collected texts are the failure message, so a wrong title shows what was actually on
        // screen.
        assertTrue(texts.toString(), texts.any { it.contains("Remove ads for a year") })
        assertFalse(main.isFinishing)
    }
}
