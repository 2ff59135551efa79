/*
 * Runs the browser screen: it shows the selected tab's WebView, builds the long-press link menu
 * and the options menu, and keeps the capture panel and the captured-link list in step with the
 * tab view model. Data comes from four LiveData streams on that view model. onStart observes them
 * and onStop removes those observers. Menu actions are routed to the current tab, to new tabs from
 * the tab factory, or to EventBus events. The order is onAttach (host stored), onViewCreated (view
 * model and list set up), then onStart (observers attached), and the later steps read what the
 * earlier ones set.
 */
package app.browser

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.core.view.get
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.MediaLinkListener
import app.blocklist.view.BrowserTab
import app.blocklist.view.BookmarkInsertTask
import app.blocklist.view.Navigator
import app.blocklist.view.TabFactory
import app.blocklist.view.TabsViewModel
import app.blocklist.view.WebViewTab
import app.download.CaptureData
import app.download.MediaLinkItem
import app.downloads.list.CapturedItemAdapter
import app.event.CopyToClipboardEvent
import app.event.ShareLinkEvent
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.telrania.idm.R
import com.telrania.idm.activities.BrowserActivityNew
import com.telrania.idm.fragments.BrowserHistoryFragment
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import org.greenrobot.eventbus.EventBus
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import unnamed.PanelClickListener

/**
 * Browser screen that hosts the selected tab's WebView, the capture panel and the list of captured
 * links. It builds the long-press link menu and the options menu from the current tab's state. It
 * also receives captured download items through onDownloadMediaLink.
 */
class BrowserFragment : BaseFragment(), MediaLinkListener {
    /**
     * Assigned in onViewCreated from the Navigator host. Any read before that, including
     * onDownloadMediaLink, throws UninitializedPropertyAccessException.
     */
    lateinit var tabsViewModel: TabsViewModel
    /**
     * Set in onAttach and cleared in onDetach. Between those points it is cast to Context,
     * Navigator or BrowserActivityNew, depending on the caller.
     */
    private var hostActivity: AppCompatActivity? = null
    /**
     * Created in onCreate. It is used only to obtain a Message that requestFocusNodeHref can fill.
     */
    private lateinit var handler: Handler
    /**
     * Created in onViewCreated with this fragment as its argument. The mediaLinksLiveData observer
     * replaces its visibleItems on each emission.
     */
    lateinit var downloadLinkAdapter: CapturedItemAdapter
    /**
     * Used only by the two "open" actions of the context menu. It must be assigned before either
     * one runs, because an unset lateinit throws when read.
     */
    lateinit var tabFactory: TabFactory

    /**
     * Forwards a captured item to whichever tab is current. If there is no current tab, the item
     * is dropped.
     */
    override fun onDownloadMediaLink(item: MediaLinkItem) {
        if ( null != item) tabsViewModel.currentTab()?.downloadMediaLink(item)
    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        // Only an AppCompatActivity host is kept. Any other host leaves hostActivity null, and
        // later casts of it then throw.
        if ( activity is AppCompatActivity ) hostActivity = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The no-argument Handler binds to the looper of the calling thread, and onCreate runs on
        // the main thread.
        handler = Handler()
    }

    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)
        // Only WebViews are registered for context menus (see the selectedTabLiveData observer),
        // so other views add nothing.
        if (v !is WebView) return
        val webView = v

        // Retrieve the URL.
        val hitTestResult = webView.hitTestResult
        // selectedUrl is the link to act on. For an image inside a link it is the anchor's href,
        // falling back to hitTestResult.extra when no href is found. For other types it is extra
        // as-is.
        val selectedUrl: String? =
            if (null != hitTestResult) {
                if (hitTestResult.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // requestFocusNodeHref writes the anchor's href into the message's data under
                    // "url".
                    val message = handler.obtainMessage()
                    // The href is written into the message synchronously, and the message is then
                    // read straight away from its data bundle.
                    webView.requestFocusNodeHref(message)
                    val data = message.data
                    val url = data.getString("url")
                    // If the bundle has no "url" key, the URL that the hit test itself reported is
                    // used instead.
                    url ?: hitTestResult.extra
                } else {
                    hitTestResult.extra
                }
            } else {
                null
            }

        // One listener serves every item added below. It returns true when it handled the item id
        // and false for unknown ids, which lets other handlers see them.
        val menuItemListener = MenuItem.OnMenuItemClickListener { menuItem ->
            val id = menuItem?.itemId
            when {
                id != null && id == R.id.menu_open_link -> {
                    // menu_open_link is used both for plain anchors and for "view image", so extra
                    // is either the link or the image URL.
                    if ( null != hitTestResult.extra) {
                        // Create a new tab
                        val tab = tabFactory.createTab(hostActivity as Context, tabsViewModel, null)
                        if ( null == tab ) {
                            with(hostActivity as Context) {
                                Toast.makeText(    this,
                                        resources.getString(R.string.text_tab_create_failed),
                                        Toast.LENGTH_SHORT).show()
                            }
                            return@OnMenuItemClickListener true
                        }
                        // The cast assumes the factory returns a WebViewTab. Any other BrowserTab
                        // type throws ClassCastException here.
                        val webViewTab = tab as WebViewTab
                        webViewTab.navigate(hitTestResult.extra.toString())
                        // The tab has already been navigated before addTab runs. When addTab
                        // returns false, only the limit toast is shown.
                        if ( !tabsViewModel.addTab(webViewTab)) {
                            with(hostActivity as Context) {
                                Toast.makeText(this,
                                        resources.getString(R.string.text_tab_limit_exceeded),
                                        Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }

                // Used only for SRC_IMAGE_ANCHOR_TYPE, so the new tab opens selectedUrl (the href)
                // rather than the image source.
                id != null && id == R.id.menu_open_image_link -> {
                    // Create a new tab
                    val tab = tabsViewModel.currentTab()
                    if ( null != tab && null != selectedUrl) {
                        if (menuItem.itemId == R.id.menu_open_image_link) {
                            val newTab =  tabFactory.createTab(hostActivity as Context, tabsViewModel, null)
                            if ( null == newTab ) {
                                with(hostActivity as Context) {
                                    Toast.makeText(    this,
                                            resources.getString(R.string.text_tab_create_failed),
                                            Toast.LENGTH_SHORT).show()
                                }
                                // As in the plain-link branch, a failed tab creation is still
                                // reported as handled.
                                return@OnMenuItemClickListener true
                            }
                            (newTab as WebViewTab).navigate(selectedUrl)
                            if ( !tabsViewModel.addTab(newTab)) {
                                with(hostActivity as Context) {
                                    Toast.makeText(this,
                                            resources.getString(R.string.text_tab_limit_exceeded),
                                            Toast.LENGTH_SHORT).show()
                                }
                            }
                        } else if ( tab is DownloadListener) {
                            // Download the web media everytime this is requested.
                            tab.onDownloadStart(selectedUrl, null, null, null, 0)
                        }
                    }
                }

                id != null && id == R.id.menu_copy_link -> {
                    // A null extra becomes an empty string, so the event is always posted.
                    // Whatever subscribes to CopyToClipboardEvent on the default EventBus does the
                    // copying.
                    val url = hitTestResult.extra ?: ""
                    EventBus.getDefault().post(CopyToClipboardEvent("Url", url))
                }

                id != null && id == R.id.menu_download_link -> {
                    val tab = tabsViewModel.currentTab()
                    if ( tab is DownloadListener) {
                        // Download the web media
                        tab.onDownloadStart(hitTestResult.extra, null, null, null, 0)
                    }
                }

                id != null && id == R.id.menu_share_link -> {
                    // Uses the same empty-string fallback as copy. The share sheet title comes
                    // from the fragment's resources.
                    val url = hitTestResult.extra ?: ""
                    EventBus.getDefault().post( ShareLinkEvent("text/plain",
                                resources.getString(R.string.text_share_url),
                                url))
                }

                id != null && id == R.id.menu_download_image_link -> {
                    // Download the web media
                    val tab = tabsViewModel.currentTab()
                    // Both a current tab and a resolved selectedUrl are needed, and nothing
                    // happens without them.
                    if ( null != tab && null != selectedUrl) {
                        if ( tab is DownloadListener) {
                            // Download the web media everytime this is requested.
                            tab.onDownloadStart(selectedUrl, null, null, null, 0)
                        }
                    }
                }

                else -> {
                    // Ids not listed above are left unhandled.
                    return@OnMenuItemClickListener false
                }
            }
            return@OnMenuItemClickListener true
        }

        if (hitTestResult != null) {
            val type = hitTestResult.type
            val isHttp = if (!selectedUrl.isNullOrEmpty()) {
                selectedUrl.lowercase().run {
                    startsWith("http") || startsWith("https")
                }
            } else {
                false
            }
            // These are dropped because they aren't links
            if ( !isHttp ) {
                return
            }

            // The full URL that was chosen becomes the menu header.
            menu.setHeaderTitle(selectedUrl)
            if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                // Anchor links get four items: open, copy, share and download, in order positions
                // 0 to 3.
                val item = menu.add(0, R.id.menu_open_link, 0, R.string.menu_title_open_link)
                item?.setOnMenuItemClickListener(menuItemListener)
                val itemCopy = menu.add(0, R.id.menu_copy_link, 1, R.string.menu_title_copy_link)
                itemCopy?.setOnMenuItemClickListener(menuItemListener)
                val itemShare = menu.add(0, R.id.menu_share_link, 2, R.string.menu_title_share_link)
                itemShare?.setOnMenuItemClickListener(menuItemListener)
                val itemDownload = menu.add(0, R.id.menu_download_link, 3, R.string.menu_title_download_link)
                itemDownload?.setOnMenuItemClickListener(menuItemListener)
            } else if (type == WebView.HitTestResult.IMAGE_TYPE ||
                    type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                if ( type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // An image inside a link uses the image-specific ids, so open and download act
                    // on selectedUrl (the href) at positions 0 and 4.
                    val item = menu.add(0, R.id.menu_open_image_link, 0, R.string.menu_title_open_link)
                    item?.setOnMenuItemClickListener(menuItemListener)
                    val itemDownload = menu.add(0, R.id.menu_download_image_link, 4, R.string.menu_title_download_link)
                    itemDownload?.setOnMenuItemClickListener(menuItemListener)
                } else {
                    // A bare image reuses the link ids under image titles. Open and download then
                    // act on extra, which is the image URL, at positions 1 and 4.
                    val item = menu.add(0, R.id.menu_open_link, 1, R.string.menu_title_view_image)
                    item?.setOnMenuItemClickListener(menuItemListener)
                    val itemDownload = menu.add(0, R.id.menu_download_link, 4, R.string.menu_title_download_image)
                    itemDownload?.setOnMenuItemClickListener(menuItemListener)
                }
                // Copy (position 2) and share (position 3) are added for both image types, placing
                // them between open and download.
                val itemCopy = menu.add(0, R.id.menu_copy_link, 2, R.string.menu_title_copy_url)
                itemCopy?.setOnMenuItemClickListener(menuItemListener)
                val itemShare = menu.add(0, R.id.menu_share_link, 3, R.string.menu_title_share_url)
                itemShare?.setOnMenuItemClickListener(menuItemListener)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The fragment's menu items are inflated first, and the super call follows.
        inflater.inflate(R.menu.browser_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_web, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStop() {
        super.onStop()
        // onStart observes these again.
        with(tabsViewModel) {
            // onStart attaches new observer lambdas each time. Without this removal, every stop
            // and start cycle would add one more observer to each stream.
            listOf(selectedTabLiveData, captureLiveData, mediaLinksLiveData, progressLiveData).forEach { it.removeObservers(viewLifecycleOwner) }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the reference means the detached activity is no longer held or cast.
        hostActivity =  null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_add_bookmark -> {
                val tab = tabsViewModel.currentTab()
                if ( null != tab) {
                    var url = tab.getUrl()
                    var title = tab.getTitle()
                    if ( url != null) {
                        if ( title.isBlank() || title == "New Tab") {
                            title = url
                        }
                        // The insert runs on the io scheduler and completes on the main thread.
                        // The subscription is kept in the view model's disposables, which ties its
                        // lifetime to that container.
                        tabsViewModel.disposables.add(Completable.fromRunnable(BookmarkInsertTask(url,
                                title, tabsViewModel)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe())
                    }
                }
                with(requireActivity()) {
                    Toast.makeText(this,
                            resources.getString(R.string.text_bookmark_added),
                            Toast.LENGTH_SHORT).show()
                }
            }
            R.id.menu_show_bookmark -> {
                // Reuses a BookmarksFragment that already exists under its class-name tag, or else
                // makes one with column-count 0. It is shown only when not already visible,
                // replacing fragment_container and going on the back stack so that Back returns
                // here.
                with(hostActivity as BrowserActivityNew) {
                    var fragment = supportFragmentManager.findFragmentByTag(BookmarksFragment::class.java.simpleName)
                    if ( null == fragment ) {
                        fragment = BookmarksFragment()
                        val bundle = Bundle()
                        bundle.putInt("column-count", 0)
                        fragment.arguments = bundle
                    }
                    if ( null != fragment && !fragment.isVisible ) {
                        val transaction = supportFragmentManager.beginTransaction()
                        transaction.replace(R.id.fragment_container, fragment, BookmarksFragment::class.java.simpleName)
                        transaction.addToBackStack(BookmarksFragment::class.java.simpleName)
                        transaction.commit()
                    }
                }
            }
            R.id.menu_show_history -> {
                // Follows the same find-or-create and replace-with-back-stack steps as the
                // bookmarks branch, using BrowserHistoryFragment and its own tag.
                with (hostActivity as BrowserActivityNew) {
                    var fragment = supportFragmentManager.findFragmentByTag(BrowserHistoryFragment::class.java.simpleName)
                    if ( null == fragment ) {
                        fragment = BrowserHistoryFragment()
                        val bundle = Bundle()
                        bundle.putInt("column-count", 0)
                        fragment.arguments = bundle
                    }
                    if ( null != fragment && !fragment.isVisible ) {
                        val transaction = supportFragmentManager.beginTransaction()
                        transaction.replace(R.id.fragment_container, fragment, BrowserHistoryFragment::class.java.simpleName)
                        transaction.addToBackStack(BrowserHistoryFragment::class.java.simpleName)
                        transaction.commit()
                    }
                }
            }
            // The navigation items below act on the current tab if there is one. They return true
            // either way.
            R.id.menu_history_back -> {
                tabsViewModel.currentTab()?.goBack()
                return true
            }
            R.id.menu_history_forward -> {
                tabsViewModel.currentTab()?.goForward()
                return true
            }
            R.id.menu_stop_loading -> {
                tabsViewModel.currentTab()?.stopLoading()
                return true
            }
            R.id.menu_refresh -> {
                tabsViewModel.currentTab()?.refresh()
                return true
            }
            R.id.menu_copy_link -> {
                val tab = tabsViewModel.currentTab()
                val url = tab?.getUrl()
                // Nothing is posted when the tab has no URL, but the item is still reported as
                // handled.
                if ( null != url ) EventBus.getDefault().post( CopyToClipboardEvent("Url", url) )
                return true
            }
            R.id.menu_share_link -> {
                val tab = tabsViewModel.currentTab()
                val webUrl = tab?.getUrl()
                if ( webUrl != null ) { // Share links
                    EventBus.getDefault().post( ShareLinkEvent("text/plain", resources.getString(R.string.text_share_url), webUrl))
                }
                return true
            }
            R.id.menu_request_desktop -> {
                val currentTab = tabsViewModel.currentTab()
                // The new mode is the inverse of the item's current check state, and the check is
                // then flipped to match. For example, unchecked leads to setDesktopMode(true) and
                // checked. onPrepareOptionsMenu later sets the check again from isDesktopMode.
                currentTab?.setDesktopMode(!item.isChecked)
                item.isChecked = !item.isChecked
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val currentTab = tabsViewModel.currentTab()

        // Modify the menu options based on the current state of the progress bar
        if ( null == currentTab ) {
            // With no current tab, every navigation and mode item is hidden. Otherwise the
            // progress bar's visibility decides between refresh and stop.
            menu.findItem(R.id.menu_refresh)?.isVisible = false
            menu.findItem(R.id.menu_stop_loading)?.isVisible = false
            menu.findItem(R.id.menu_history_forward)?.isVisible = false
            menu.findItem(R.id.menu_history_back)?.isVisible = false
            menu.findItem(R.id.menu_request_desktop)?.isVisible = false
        } else if ( requireView().findViewById<ProgressBar>(R.id.webProgress).visibility == View.VISIBLE ) {
            // Toggle refresh and stop loading
            menu.findItem(R.id.menu_refresh)?.isVisible = false
            // While a page is loading (progress bar visible), stop is offered in place of refresh.
            menu.findItem(R.id.menu_stop_loading)?.isVisible = true
            menu.findItem(R.id.menu_history_forward)?.isVisible = true
            menu.findItem(R.id.menu_history_back)?.isVisible = true
            menu.findItem(R.id.menu_request_desktop)?.isVisible = true
        } else {
            // Toggle refresh and stop loading
            menu.findItem(R.id.menu_refresh)?.isVisible = true
            // When idle, refresh is offered in place of stop. Back, forward and desktop mode are
            // shown in both tab states.
            menu.findItem(R.id.menu_stop_loading)?.isVisible = false
            menu.findItem(R.id.menu_history_forward)?.isVisible = true
            menu.findItem(R.id.menu_history_back)?.isVisible = true
            menu.findItem(R.id.menu_request_desktop)?.isVisible = true
        }

        // Toggle copy and share link
        if ( null == currentTab || !currentTab.isLoaded() ) {
            // Copy and share are offered only when there is a current tab that has opened a page.
            menu.findItem(R.id.menu_copy_link)?.isVisible = false
            menu.findItem(R.id.menu_share_link)?.isVisible = false
        } else {
            // The tab is present and has opened a page.
            menu.findItem(R.id.menu_copy_link)?.isVisible = true
            menu.findItem(R.id.menu_share_link)?.isVisible = true
        }

        // Toggle bookmark accordingly
        val bookmarkMenu = menu.findItem(R.id.menu_add_bookmark)
        // Bookmarking is offered only when there is a current tab that has opened a page and that has
        // a non-blank URL.
        bookmarkMenu?.isVisible = null != currentTab && currentTab.isLoaded() &&
                    !(currentTab.getUrl().isNullOrBlank())

        // Also check for the Desktop mode
        menu.findItem(R.id.menu_request_desktop)?.isChecked = currentTab?.isDesktopMode() ?: false

        // The super call runs after all visibility and check changes have been made.
        super.onPrepareOptionsMenu(menu)
    }

    override fun onStart() {
        super.onStart()
        // Puts the selected tab's WebView into the browserWebView container and moves context-menu
        // registration to it. Null emissions are ignored.
        tabsViewModel.selectedTabLiveData.observe(viewLifecycleOwner, Observer {
            val tab: BrowserTab? = it
            if ( null != tab) {
                val container = requireView().findViewById<FrameLayout>(R.id.browserWebView)
                // With DEFAULT_INDEX at 0, this returns early only when the container has at least
                // two children and the child at index 1 is already this tab's WebView.
                if ( container.childCount > DEFAULT_INDEX + 1 &&
                    container[DEFAULT_INDEX + 1] == tab.getWebView() ) {
                    return@Observer
                }

                // Unregister context menu if any
                for ( vw in container.children) {
                    if ( vw is WebView) {
                        // Old WebViews are unregistered before removal so that none of them keeps
                        // sending context menus here.
                        unregisterForContextMenu(vw)
                    }
                }

                // Clear all views from the container
                container.removeAllViews()

                // Detach the WebView from its previous parent
                if ( null != tab.getWebView().parent ) {
                    // A view can have only one parent, and addView throws IllegalStateException
                    // otherwise. The WebView is therefore taken out of its old parent, and that
                    // parent is emptied too.
                    val parent = tab.getWebView().parent as ViewGroup
                    parent.removeView(tab.getWebView())
                    // and clear that parent as well
                    parent.removeAllViews()
                }
                // The WebView fills the container. It is then registered so that long presses
                // reach onCreateContextMenu.
                container.addView(tab.getWebView(), FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT))
                // Register context menu
                registerForContextMenu(tab.getWebView())
            }
        })
        tabsViewModel.captureLiveData.observe(viewLifecycleOwner, Observer {
            val model: CaptureData? = it
            // A non-null capture shows the panel with its saveName in the waiting text. Null
            // clears the text and hides the panel.
            if ( null != model) {
                requireView().findViewById<TextView>(R.id.capture_info).text  =
                        getString(R.string.text_waiting_for_link, model.saveName)
                requireView().findViewById<LinearLayout>(R.id.capture_panel).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.capture_info).text  = ""
                requireView().findViewById<LinearLayout>(R.id.capture_panel).visibility = View.GONE
            }
        })
        tabsViewModel.mediaLinksLiveData.observe(viewLifecycleOwner, Observer {
            val links: List<MediaLinkItem> = it
            // Zero or one item is copied as-is. Longer lists are sorted by MediaLinkItem's natural
            // ordering. The adapter then gets a fresh list and a full refresh.
            downloadLinkAdapter.visibleItems = if ( links.size <= 1 ) {
                links.toList()
            } else {
                links.sorted()
            }
            // A full refresh, because the whole list is replaced.
            downloadLinkAdapter.notifyDataSetChanged()
            // An empty list hides the FAB and collapses the sliding panel. Any other size only
            // shows the FAB and leaves the panel state as it is.
            if ( links.isEmpty()) {
                requireView().findViewById<FloatingActionButton>(R.id.browserFab).hide()
                requireView().findViewById<SlidingUpPanelLayout>(R.id.slidingLayout).setPanelState(
                                SlidingUpPanelLayout.PanelState.COLLAPSED)
            } else requireView().findViewById<FloatingActionButton>(R.id.browserFab)
                    .show()
        })
        tabsViewModel.progressLiveData.observe(viewLifecycleOwner, Observer {
            val progress: Int = it
            // Only values from 0 to 99 count as loading. For example, 42 shows the bar at 42,
            // while 100 or -1 hides it.
            if ( progress < 0 || 99 < progress ) {
                requireView().findViewById<ProgressBar>(R.id.webProgress).visibility = View.GONE
            } else {
                requireView().findViewById<ProgressBar>(R.id.webProgress).visibility = View.VISIBLE
                requireView().findViewById<ProgressBar>(R.id.webProgress).progress = progress
            }
            // This rebuilds the options menu, so onPrepareOptionsMenu re-reads the progress bar
            // and toggles refresh and stop.
            hostActivity?.invalidateOptionsMenu()
        })
        // Called only after all four observers are attached.
        tabsViewModel.refreshState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host must implement Navigator, or this cast throws. tabsViewModel has to be set here,
        // because onStart, which comes after onViewCreated, observes its LiveData.
        tabsViewModel = (hostActivity as Navigator).getViewModel()

        // Divider between the captured links
        with(requireView().findViewById<RecyclerView>(R.id.downloadLinkList)) {
            // Vertical dividers match the vertical LinearLayoutManager set below.
            val dividerItemDecoration = DividerItemDecoration(this.context,
                    DividerItemDecoration.VERTICAL)
            addItemDecoration(dividerItemDecoration)
        }
        hostActivity?.let {
            // The layout manager is set only while a host activity is present.
            requireView().findViewById<RecyclerView>(R.id.downloadLinkList).layoutManager =
                    LinearLayoutManager(it)
        }
        // The adapter has to exist before any mediaLinksLiveData emission, and onStart attaches
        // that observer later.
        downloadLinkAdapter = CapturedItemAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.downloadLinkList).adapter = downloadLinkAdapter
        // The stop button of the capture panel gets a listener that holds this fragment.
        requireView().findViewById<Button>(R.id.captureStopButton).setOnClickListener(
                CapturePanelCloseListener(this)
        )
        // The three PanelClickListener instances differ only in their first argument, and each one
        // is given this fragment.
        requireView().findViewById<SlidingUpPanelLayout>(R.id.slidingLayout)
                .setFadeOnClickListener(PanelClickListener(0, this))
        // The slide listener also holds this fragment.
        requireView().findViewById<SlidingUpPanelLayout>(R.id.slidingLayout)
                .addPanelSlideListener(FabPanelSlideListener(this))
        requireView().findViewById<ImageButton>(R.id.clearButton)
                .setOnClickListener(PanelClickListener(1, this))
        requireView().findViewById<FloatingActionButton>(R.id.browserFab).
                    setOnClickListener(PanelClickListener(2,
                                                            this))
    }

    companion object {
        /**
         * The selectedTabLiveData observer compares the container child at DEFAULT_INDEX + 1,
         * which is index 1.
         */
        private const val DEFAULT_INDEX = 0
    }
}
