/*
 * Hosts the in-app browser: a BrowserFragment in the main container, a BrowserTabFragment in the
 * side drawer, and a toolbar URL field driven by a TabsViewModel. The activity is also the
 * Navigator for those fragments, handing them the view model and opening or closing the tab
 * drawer. onCreate adds the fragments, builds the view model and starts the billing checkout.
 * onStart then binds the URL field to the view model's title, favicon and selected-tab streams.
 * Back presses close the drawer, overlays, the slide-up panel and page history in turn, and only
 * then go to a two-press exit.
 */
package com.telrania.idm.activities

import org.greenrobot.eventbus.EventBus

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.activities.BillingSetupListener
import app.activities.ThemedBaseActivity
import app.activities.UrlFocusChangeListener
import app.activities.UrlSubmitListener
import app.browser.BookmarksFragment
import app.browser.BrowserFragment
import app.browser.BrowserTabFragment
import app.event.AdsEvent
import app.blocklist.view.BrowserTab
import app.blocklist.view.Navigator
import app.blocklist.view.TabsViewModel
import com.telrania.idm.R
import com.telrania.idm.fragments.BrowserHistoryFragment
import com.mopub.mobileads.MoPubView
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.solovyev.android.checkout.ActivityCheckout
import org.solovyev.android.checkout.Billing
import org.solovyev.android.checkout.Checkout
import org.solovyev.android.checkout.Inventory

class BrowserActivityNew: ThemedBaseActivity(), Navigator {
    /**
     * Must be assigned before onCreate reaches the ViewModelProvider call, or reading this
     * lateinit property throws.
     */
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Created once in onCreate and returned through getViewModel(), so the fragments and this
     * activity share one TabsViewModel instance.
     */
    private lateinit var browserViewModel: TabsViewModel

    override fun getViewModel(): TabsViewModel {
        return browserViewModel
    }

    /**
     * Both drawer calls look up the DrawerLayout and its tabDrawer child each time instead of
     * caching the views.
     */
    override fun openTabDrawer() {
        findViewById<DrawerLayout>(R.id.navDrawer).openDrawer(findViewById<View>(R.id.tabDrawer))
    }
    override fun closeTabDrawer() {
        findViewById<DrawerLayout>(R.id.navDrawer).closeDrawer(findViewById<View>(R.id.tabDrawer))
    }

    /**
     * Starts at construction time, so a back press within two seconds of the activity being
     * created already counts as the second press of the exit gesture.
     */
    private var lastBackPressTime: Long = System.currentTimeMillis()
    private val handler = Handler()

    @JvmField
    var billing: Billing? = null
    private var checkout: ActivityCheckout? = null

    var adView: MoPubView? = null
    lateinit var remoteConfig: FirebaseRemoteConfig

    /**
     * Uses the URL field's window token, so the keyboard is hidden for the window that holds that
     * field.
     */
    fun hideKeyboard() {
        val inputManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(findViewById<AppCompatEditText>(R.id.urlEditText).applicationWindowToken, 0)
    }

    /**
     * Pops the back stack only while the bookmarks fragment is visible, so calling it at any other
     * time does nothing.
     */
    fun popBookmarksFragment() {
        val f = supportFragmentManager.findFragmentByTag(BookmarksFragment::class.java
        .simpleName)

        if (f != null && f.isVisible) {
            supportFragmentManager.popBackStack()
        }
    }

    fun popHistoryFragment() {
        val f = supportFragmentManager.findFragmentByTag(BrowserHistoryFragment::class.java.simpleName)
        if (f != null && f.isVisible) supportFragmentManager.popBackStack()
    }

    /**
     * Handles back in a fixed priority: close the tab drawer, then close a visible history or
     * bookmarks fragment, then collapse the browser's slide-up panel, then go back in the current
     * tab. Each step returns as soon as it acts, so one press does one thing.
     */
    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.navDrawer)
        if(drawer.isDrawerOpen(findViewById<FrameLayout>(R.id.tabDrawer))) {
            drawer.closeDrawer(findViewById<FrameLayout>(R.id.tabDrawer))
            return
        }
        val historyFragment = supportFragmentManager.findFragmentByTag(BrowserHistoryFragment::class.java.simpleName)
        if (historyFragment != null && historyFragment.isVisible) {
            supportFragmentManager.popBackStack()
            return
        }
        val bookmarksFragment = supportFragmentManager.findFragmentByTag(BookmarksFragment::class.java.simpleName)
        if (bookmarksFragment != null && bookmarksFragment.isVisible) {
            supportFragmentManager.popBackStack()
            return
        }

        supportFragmentManager.run {
            val f = supportFragmentManager
                .findFragmentByTag(BrowserFragment::class.java.simpleName) as BrowserFragment?

            f?.let {
                // An expanded panel is collapsed first, so a back press never navigates the page
                // while the panel covers it.
                val result = if(it.requireView().findViewById<SlidingUpPanelLayout>(R.id.slidingLayout)
                        .panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    it.requireView().findViewById<SlidingUpPanelLayout>(R.id.slidingLayout)
                        .panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
                    true
                } else {
                    // If there is no current tab or it has no history, result is false and control
                    // falls through to the exit logic.
                    if (getViewModel().currentTab()?.canGoBack() == true) {
                        getViewModel().currentTab()?.goBack()
                        true
                    }
                    else false
                }

                if (result) return
            }
        }

        // A second press within 2000 ms exits. For example, a press at t=10000 stores 10000, and
        // another at t=11500 passes because 10000 + 2000 > 11500.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            postCloseEvent()
            super.onBackPressed()
        } else {
            Toast.makeText(this, resources.getString(R.string.text_back_twice_to_exit), Toast.LENGTH_SHORT).show()
            // Records this press so the next one is measured from it.
            lastBackPressTime = System.currentTimeMillis()
        }
    }

    /**
     * Posts an AdsEvent to the default EventBus before the activity leaves on every exit path.
     */
    private fun postCloseEvent() {
        EventBus.getDefault().post(AdsEvent(9))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.browser_activity_new)

        // Both fragments are tagged with their simple class names, which is how onBackPressed
        // finds BrowserFragment later.
        supportFragmentManager.beginTransaction().run {
            add(R.id.fragment_container, BrowserFragment(), BrowserFragment::class.java.simpleName)
            add(
                R.id.tabDrawer, BrowserTabFragment(),
                BrowserTabFragment::class.java.simpleName
            )
            commit()
        }

        browserViewModel = ViewModelProvider(this, viewModelFactory).get(TabsViewModel::class.java)

        //setup toolbar
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_menu_black_24dp)
        }

        //setup url edit text
        findViewById<AppCompatEditText>(R.id.urlEditText).setOnEditorActionListener(
            UrlSubmitListener(this)
        )
        findViewById<AppCompatEditText>(R.id.urlEditText).onFocusChangeListener = UrlFocusChangeListener(this)

        // Requires billing to be non-null here, or the !! throws during creation. The inventory
        // request loads all purchases and reports back to BillingSetupListener.
        checkout = Checkout.forActivity(this, billing!!)
        checkout?.start()
        checkout?.loadInventory(
            Inventory.Request.create().apply {
                loadAllPurchases()
            },
            BillingSetupListener(this)
        )
    }


    /**
     * setOptionalIconsVisible is restricted API on MenuBuilder, so the lint check is suppressed
     * and the call is guarded by the type check.
     */
    @SuppressLint("RestrictedApi")
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.browser_main_menu, menu)
        if (menu is MenuBuilder) {
            menu.setOptionalIconsVisible(true)
        }
        return true
    }

    /**
     * The ad view is destroyed before the superclass teardown.
     */
    override fun onDestroy() {
        if (adView != null)
            adView!!.destroy()
        super.onDestroy()
    }

    /**
     * Home toggles the tab drawer. The download-list and exit items post the close event and then
     * fall through to the superclass handler.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            android.R.id.home -> {
                val drawer = findViewById<DrawerLayout>(R.id.navDrawer)
                if(drawer.isDrawerOpen(findViewById<FrameLayout>(R.id.tabDrawer))) {
                    drawer.closeDrawer(findViewById<FrameLayout>(R.id.tabDrawer))
                } else {
                    drawer.openDrawer(findViewById<FrameLayout>(R.id.tabDrawer))
                }
                return true
            }

            R.id.menu_download_list -> {
                postCloseEvent()
                // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity instead of
                // stacking a new one on top of it.
                val createIntent = Intent(this, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                            Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(createIntent)
            }

            R.id.menu_exit -> {
                postCloseEvent()
                finish()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()

        // While the title is anything other than "New Tab", the field is cleared and the current
        // tab's title is shown as its hint. A "New Tab" title shows the generic URL prompt
        // instead.
        browserViewModel.titleLiveData.observe(this,
            Observer<Any?> { value ->
                if((value as String?) != "New Tab") {
                    findViewById<AppCompatEditText>(R.id.urlEditText).setText("")
                    findViewById<AppCompatEditText>(R.id.urlEditText).hint = browserViewModel.currentTab()?.getTitle()
                } else findViewById<AppCompatEditText>(R.id.urlEditText)
                    .hint = resources.getString(R.string.text_browser_url_input)
            })

        // The favicon bitmap is drawn at the left of the URL field. A null bitmap still produces a
        // drawable from the null value.
        browserViewModel.faviconLiveData.observe(this, Observer<Any?> {
            val drawable = BitmapDrawable(resources, it as Bitmap?)
            val deviceRatio = Resources.getSystem().displayMetrics.density

            val dp = 20
            // Scales 20 dp by the system display density. For example, a density of 2.75 gives
            // int(55.0) = 55 px on each side.
            val width = (deviceRatio * dp).toInt()
            val height = (deviceRatio * dp).toInt()

            drawable.setBounds(0, 0, width, height)
            findViewById<AppCompatEditText>(R.id.urlEditText).setCompoundDrawables(drawable, null, null, null)

        })

        // With no selected tab the URL field is hidden. Otherwise it shows the tab's URL, or an
        // empty string if the URL is null.
        browserViewModel.selectedTabLiveData.observe(this,
            Observer<Any?> { value ->
                if(value != null) {
                    findViewById<AppCompatEditText>(R.id.urlEditText).visibility = View.VISIBLE
                    findViewById<AppCompatEditText>(R.id.urlEditText).setText((value as BrowserTab).getUrl()
                        ?: "")
                    // An empty URL puts focus in the field so the user can type. Otherwise focus
                    // moves to the toolbar and the keyboard is dismissed.
                    if(value.getUrl().isNullOrEmpty()) findViewById<AppCompatEditText>(R.id.urlEditText).requestFocus()
                    else {
                        findViewById<AppCompatEditText>(R.id.urlEditText).clearFocus()
                        findViewById<Toolbar>(R.id.toolbar).requestFocus()
                        hideKeyboard()
                    }
                } else findViewById<AppCompatEditText>(R.id.urlEditText).visibility = View.GONE
            })

    }
}
