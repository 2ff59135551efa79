/*
 * Shows the browser's open tabs in a list and carries out tab commands against the TabsViewModel
 * of the host activity, which must implement Navigator. When the view is created it reads the
 * saved tab list off the main thread and connects the adapter to the view model's LiveData. A list
 * change replaces the adapter data, title and favicon changes redraw the selected row, and a tab
 * selection closes the drawer. Each command changes tabsViewModel.tabs, then calls refreshState,
 * then closes the drawer, in that order. Between onStart and onStop the fragment receives sticky
 * OpenUrlEvents and loads each URL either into an unused current tab or into a new one. tabFactory
 * is never assigned here, so its owner must set it before any tab is created.
 */
package app.browser

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.TabListActionListener
import app.blocklist.view.BrowserTab
import app.blocklist.view.Navigator
import app.blocklist.view.TabFactory
import app.blocklist.view.TabsViewModel
import app.blocklist.view.WebViewTab
import app.downloads.list.TabAdapter
import app.event.OpenUrlEvent
import com.telrania.idm.R
import com.telrania.idm.activities.BrowserActivityNew
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class BrowserTabFragment : BaseFragment(), TabListActionListener {
    /**
     * Disposed in onDestroy, not onDestroyView, so the tab-list read can finish across a view
     * rebuild.
     */
    private val disposables = CompositeDisposable()

    /**
     * Assigned in onViewCreated. Any access before that throws.
     */
    lateinit var tabsViewModel: TabsViewModel
    lateinit var tabFactory: TabFactory

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_browser_tab, container, false)
    }

    override fun onDestroy() {
        // Disposing cancels a pending tab-list read, so TabListConsumer does not run after the
        // fragment is gone.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Because the handler is sticky, an OpenUrlEvent posted while the fragment was stopped is
        // delivered during this call. tabsViewModel is already set, since onViewCreated runs
        // before onStart.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        // No events arrive while the fragment is stopped. Sticky events not yet removed are
        // delivered again at the next start.
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the host activity does not implement Navigator.
        tabsViewModel = (activity as Navigator).getViewModel()
        // The saved tab list is read on the io scheduler. It goes to TabListConsumer on the main
        // thread, and errors go to TabListErrorHandler.
        val disposable =
            Single.create(ContentEmitter(this)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    TabListConsumer(this),
                    TabListErrorHandler(
                        this
                    )
                )
        disposables.add(disposable)
        val tabsView = requireView().findViewById<RecyclerView>(R.id.tabListView)
        tabsView.layoutManager = LinearLayoutManager(tabsView.context)
        tabsView.addItemDecoration(
            DividerItemDecoration(
                tabsView.context,
                LinearLayoutManager.VERTICAL
            )
        )
        // The fragment is passed as TabListActionListener, so row taps reach onTabSelected and
        // onTabClosed.
        val tabsAdapter = TabAdapter(view.context, this.settings, this)
        tabsView.adapter = tabsAdapter
        val showTabPopup =
            requireView().findViewById<Switch>(R.id.popupToggleSwitch)
        // If the preference was never stored, the switch starts unchecked.
        showTabPopup.isChecked = this.settings.prefs.getBoolean("pref_key_enable_popup", false)
        showTabPopup.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                val editor = this@BrowserTabFragment.settings.prefs.edit()
                editor.putBoolean("pref_key_enable_popup", isChecked)
                editor.apply()
            }
        })
        val newTabButton = requireView().findViewById<RelativeLayout>(R.id.newTabButton)
        newTabButton.setOnClickListener(BrowserTabClickListener(0, this))
        val closeTabButton = requireView().findViewById<RelativeLayout>(R.id.closeTabButton)
        closeTabButton.setOnClickListener(BrowserTabClickListener(1, this))
        val closeAllButton = requireView().findViewById<RelativeLayout>(R.id.closeAllButton)
        closeAllButton.setOnClickListener(BrowserTabClickListener(2, this))
        // Title and favicon changes redraw only the selected row. The emitted value itself is
        // ignored.
        tabsViewModel.titleLiveData.observe(viewLifecycleOwner, TabTitleObserver(tabsAdapter))
        tabsViewModel.faviconLiveData.observe(viewLifecycleOwner, TabFaviconObserver(tabsAdapter))
        tabsViewModel.tabsLiveData.observe(viewLifecycleOwner,
            Observer { tabs: Any? ->
                @Suppress("UNCHECKED_CAST")
                tabsAdapter.tabs = tabs as ArrayList<BrowserTab>
                // The selection is re-read on every list change. After closing tab 2 of 3, for
                // example, it follows whatever index the tab list now reports.
                tabsAdapter.selectedPosition = tabsViewModel.tabs.currentIndex
                tabsAdapter.notifyDataSetChanged()
            })
        tabsViewModel.selectedTabLiveData.observe(viewLifecycleOwner,
            Observer { tab: BrowserTab? ->
                if (tab != null) {
                    val activity = activity as BrowserActivityNew?
                    activity?.closeTabDrawer()
                }
            })
    }

    fun addTab(tab: BrowserTab) {
        // False means the view model did not add the tab, and the user sees the tab-limit message.
        if (!tabsViewModel.addTab(tab)) {
            val activity = activity as Context
            Toast.makeText(
                activity,
                activity.resources.getString(R.string.text_tab_limit_exceeded),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    fun notifyTabsChanged() {
        // If the host is not a Navigator, this does nothing.
        if (activity is Navigator) {
            (activity as Navigator).closeTabDrawer()
        }
    }

    override fun releaseResources() {
    }

    override fun onTabSelected(position: Int) {
        // The index is set before refreshState, so observers see the new selection. The drawer
        // closes last.
        tabsViewModel.tabs.currentIndex = position
        tabsViewModel.refreshState()
        notifyTabsChanged()
    }

    override fun onTabClosed(position: Int, notifyListener: Boolean) {
        // With notifyListener false the tab is closed but the drawer stays open.
        tabsViewModel.tabs.closeTab(position)
        tabsViewModel.refreshState()
        if (notifyListener) {
            notifyTabsChanged()
        }
    }

    // Type 0: new tab, type 1: close current tab, type 2: close all tabs.
    class BrowserTabClickListener(
        private val listenerType: Int,
        private val fragment: BrowserTabFragment,
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            when (listenerType) {
                0 -> {
                    // A new tab gets no capture data. A null result means the factory could not
                    // create a tab.
                    val newTab = fragment.tabFactory.createTab(fragment.activity as Context, fragment.tabsViewModel, null)
                    if (newTab == null) {
                        val activity = fragment.activity as Context
                        Toast.makeText(
                            activity,
                            activity.resources.getString(R.string.text_tab_create_failed),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        // addTab may still refuse the tab at the limit, but the drawer is closed
                        // in either case.
                        fragment.addTab(newTab)
                        fragment.notifyTabsChanged()
                    }
                }
                1 -> {
                    fragment.tabsViewModel.tabs.closeCurrentTab()
                    fragment.tabsViewModel.refreshState()
                    fragment.notifyTabsChanged()
                }
                2 -> {
                    // clear() leaves the list empty. Whether a new tab appears afterwards depends
                    // on refreshState and its observers.
                    fragment.tabsViewModel.tabs.clear()
                    fragment.tabsViewModel.refreshState()
                    fragment.notifyTabsChanged()
                }
            }
        }
    }

    class TabTitleObserver(private val adapter: TabAdapter) : Observer<Any?> {
        /**
         * Redraws one row at the adapter's selected position, with no payload, so that row fully
         * rebinds.
         */
        override fun onChanged(value: Any?) {
            val selectedPosition: Int = adapter.selectedPosition
            adapter.notifyItemRangeChanged(selectedPosition, 1, null)
        }
    }

    class TabFaviconObserver(private val adapter: TabAdapter) : Observer<Any?> {
        override fun onChanged(value: Any?) {
            val selectedPosition: Int = adapter.selectedPosition
            adapter.notifyItemRangeChanged(selectedPosition, 1, null)
        }
    }

    /**
     * Sticky delivery means an event posted before registration is still handled once the fragment
     * starts.
     */
    @Subscribe(sticky = true)
    fun onOpenUrlEvent(event: OpenUrlEvent) {
        val activity = this.activity as BrowserActivityNew?
        activity?.closeTabDrawer()
        val tab = tabsViewModel.currentTab()
        // The current tab is reused only if it has opened no page yet, so an existing page is not
        // replaced. The sticky event is removed only after a tab takes the URL. If tab creation
        // fails, the event stays and is delivered again on the next register.
        if (tab != null && !tab.isLoaded()) {
            // Tab info is set before navigate, so the capture data is in place when the page
            // starts loading.
            tab.setTabInfo(event.captureData)
            // A null URL is passed on as an empty string.
            tab.navigate(event.url ?: "")
            EventBus.getDefault().removeStickyEvent(event)
        } else {
            val newTab = tabFactory.createTab(this.activity as Context, this.tabsViewModel, event.captureData)
            if (newTab == null) {
                val activity = this.activity as Context
                Toast.makeText(
                    activity,
                    activity.resources.getString(R.string.text_tab_create_failed),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                val url = event.url
                (newTab as WebViewTab).navigate(url ?: "")
                // The sticky event is removed even if addTab refuses the tab at the limit.
                addTab(newTab)
                EventBus.getDefault().removeStickyEvent(event)
            }
        }
    }
}

// Opens a first tab when no tab is selected yet.
fun createInitialTab(fragment: BrowserTabFragment?) {
    // The !! throws when no fragment is passed. A current index below zero, such as -1, means no
    // tab is selected.
    if (fragment!!.tabsViewModel.tabs.currentIndex < 0) {
        val factory = fragment.tabFactory
        val browserTab: BrowserTab? = factory.createTab(fragment.activity as Context, fragment.tabsViewModel, null)
        if (browserTab == null) {
            val activity = fragment.activity as Context
            Toast.makeText(
                activity,
                activity.resources.getString(R.string.text_tab_create_failed),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        // The result of addTab is ignored here, so a refused tab shows no limit message.
        fragment.tabsViewModel.addTab(browserTab)
        // The hint defaults to true when the preference was never stored. It is set false after
        // the drawer opens once, so the hint is shown only on the first run.
        if (fragment.settings.prefs.getBoolean("pref_key_show_new_tab_hint", true)) {
            (fragment.activity as Navigator).openTabDrawer()
            val editor = fragment.settings.prefs.edit()
            editor.putBoolean("pref_key_show_new_tab_hint", false)
            editor.apply()
        }
    }
}
