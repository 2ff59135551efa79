/*
 * Keeps the browser's tabs in a TabManager and republishes the current tab's title, progress,
 * favicon, media links and capture info through LiveData for the UI. As TabListener it gets
 * per-tab callbacks and forwards only those from the current tab, while refreshState re-pushes
 * everything after the tab list or selection changes. Page visits are stored through historyStore
 * on an IO thread and announced on the EventBus. When the ViewModel is cleared, saveState encodes
 * all tabs to bytes, writes them in the background via SaveEmitter, may post a clear-history
 * event, then empties the tabs and pending work.
 */
package app.blocklist.view

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.browser.ClearHistoryDialog
import app.download.BrowserHistoryItem
import app.download.CaptureData
import app.download.MediaLinkItem
import app.download.db.BrowserHistoryStore
import app.download.db.BookmarkStore
import app.download.util.AppSettings
import app.download.util.DebugLog
import app.event.BrowserHistoryEvent
import app.event.ClearHistoryEvent
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

class TabsViewModel : ViewModel(), TabListener {

    /**
     * These must be assigned before saveState, onPageVisited or a BookmarkInsertTask runs; otherwise
     * access throws.
     */
    lateinit var settings: AppSettings
    lateinit var historyStore: BrowserHistoryStore
    lateinit var bookmarkStore: BookmarkStore

    /**
     * Holds the tab list and selection. The LiveData fields below only mirror it, and only when
     * refreshState or a callback pushes a value.
     */
    val tabs = TabManager()

    /**
     * Holds the same list object as tabs.tabs, so an in-place change to the list reaches observers
     * only when refreshState sets the value again.
     */
    val tabsLiveData = MutableLiveData<ArrayList<BrowserTab>>()
    val selectedTabLiveData =  MutableLiveData<BrowserTab>()
    val titleLiveData = MutableLiveData<String>()
    val faviconLiveData = MutableLiveData<Bitmap>()
    val progressLiveData =  MutableLiveData<Int>()

    /**
     * One shared empty list, published when there is no current tab.
     */
    val noMediaLinks : List<MediaLinkItem> = emptyList()
    val mediaLinksLiveData = MutableLiveData<List<MediaLinkItem>>()
    val captureLiveData = MutableLiveData<CaptureData>()

    /**
     * Tracks pending history inserts. saveState clears it, which cancels any insert that has not
     * finished.
     */
    val disposables = CompositeDisposable()

    init {
        tabsLiveData.value = tabs.tabs
        // Capture info starts out null until a current tab supplies it in refreshState.
        captureLiveData.value = null
    }

    /**
     * The insert runs on an IO thread. The event is posted only when the item has a url, uses the
     * id the insert returned, and sends "" for a null title.
     */
    override fun onPageVisited(it: BrowserHistoryItem) {
        disposables.add(Completable.fromRunnable {
            val id = historyStore.insert(it)
            it.url?.let { url ->
                EventBus.getDefault().post(BrowserHistoryEvent(
                        id, url, it.title ?: ""))
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe())
    }

    override fun onCaptureDone(tab: BrowserTab) {
        // Close the reporting tab and refresh the state
        tabs.closeTab(tabs.tabs.indexOf(tab))
        refreshState()
    }

    /**
     * addTab may refuse the popup when the tab limit is reached, and destroys it in that case. The
     * state is refreshed either way.
     */
    override fun onPopupOpened(tab: WebViewTab) {
        addTab(tab)
        refreshState()
    }

    /**
     * Updates from background tabs are dropped here. refreshState reads the values again once such
     * a tab becomes current.
     */
    override fun onTabChanged(tab: BrowserTab) {
        if (tab == currentTab()) {
            mediaLinksLiveData.value = tab.getMediaLinks()
            DebugLog.log("DEBUG3 - " + tab.getMediaLinks())
        }
    }

    override fun onFaviconChanged(tab: BrowserTab) {
        if (tab == currentTab()) {
            faviconLiveData.value = tab.getFavicon()
        }
    }

    override fun onTitleChanged(tab: BrowserTab) {
        if (tab == currentTab()) {
            titleLiveData.value = tab.getTitle()
        }
    }

    override fun onProgressChanged(tab: BrowserTab) {
        if (tab == currentTab()) {
            progressLiveData.value = tab.getProgress()
        }
    }

    /** The browser has closed for good: its tabs are saved, and the history cleared if so set. */
    override fun onCleared() = saveState()

    /**
     * Layout: short tab count, short current index, then per tab an int record length and the
     * record. Example: title "Hi", null url and an empty web view state give a 16-byte record. That
     * is 4+2 title, 4 url length 0, 1+1 flags, 4 state length. One tab totals 4+4+16 = 24 bytes.
     */
    fun saveState() {
        // A tab count of zero gives a zero-length payload rather than a header holding a count of
        // 0.
        val saveData: ByteArray
        if (tabs.tabs.size > 0) {
            val byteArrayStream = ByteArrayOutputStream()
            val stream = DataOutputStream(byteArrayStream)
            // writeShort keeps only the low 16 bits of the count and of the index.
            stream.writeShort(tabs.tabs.size)
            stream.writeShort(tabs.currentIndex)

            var bytes: ByteArray?
            for (tab in tabs.tabs) {
                val title = tab.getTitle()
                val url = tab.getUrl()
                val desktop = if (tab.isDesktopMode()) 1 else 0
                val loaded = if (tab.isLoaded()) 1 else 0
                val state = tab.saveState()
                val recordStream = ByteArrayOutputStream()
                val record = DataOutputStream(recordStream)
                val charset = Charsets.UTF_8
                // Lengths are in UTF-8 bytes, not characters: a title of "é" is written as length
                // 2.
                val titleBytes = title.toByteArray(charset)
                record.writeInt(titleBytes.size)
                record.write(titleBytes)
                bytes = url?.toByteArray(charset)
                // A null url writes length 0. An empty url also gives 0, and in both cases no url
                // bytes follow, so the length always matches what is written.
                record.writeInt(if(bytes != null) bytes.size else 0)
                if (!url.isNullOrEmpty()) {
                    record.write(url.toByteArray(charset))
                }
                record.writeByte(desktop)
                record.writeByte(loaded)
                record.writeInt(state.size)
                record.write(state)
                bytes = recordStream.toByteArray()
                // Each record carries a length prefix, so a reader can skip a whole tab without
                // parsing its fields.
                stream.writeInt(bytes.size)
                stream.write(bytes)
            }
            saveData = byteArrayStream.toByteArray()
        } else {
            saveData = ByteArray(0)
        }
        // The write runs on an IO thread without waiting. saveData is already complete, so
        // clearing the tabs below does not affect what is saved.
        Completable.create(SaveEmitter(this, saveData))
                .subscribeOn(Schedulers.io())
                .subscribe()
        if (settings.prefs.getBoolean(
                        "pref_key_clear_history_on_exit", false)) {
            val timeFrames = ClearHistoryDialog.HOURS
            // The value is milliseconds per hour. The stored setting picks an hour count from
            // HOURS, so an entry of 24 would give 3,600,000 × 24 = 86,400,000 ms.
            val millis = 60 * 60 * 1000
            val timeFrame = settings.prefs.getInt(
                    "pref_key_clear_history_tf", 0)
            EventBus.getDefault().post(ClearHistoryEvent(
                    (millis * timeFrames[timeFrame])))
        }
        // Tabs are cleared only after their state has been captured above.
        tabs.clear()
        disposables.clear()
    }

    fun addTab(tab: BrowserTab): Boolean = tabs.let {
        // A tab over the limit is destroyed here, so the caller must not use it after getting
        // false.
        if (it.tabs.size >= it.maxTabs) {
            tab.destroy()
            return@let false
        }
        // Add the new tab and make it the current one
        it.tabs += tab
        // A newly added tab always becomes the selected one.
        it.currentIndex = it.tabs.lastIndex
        refreshState()
        return@let true
    }

    fun currentTab(): BrowserTab? = tabs.currentTab()

    /**
     * Re-sets the tab list and selection, then runs the per-tab handlers for the current tab. It
     * passes their current-tab checks, so all fields refresh at once.
     */
    fun refreshState() {
        selectedTabLiveData.value = currentTab()
        tabsLiveData.value = tabs.tabs
        currentTab()?.let { tab: BrowserTab ->
            onTitleChanged(tab)
            onProgressChanged(tab)
            onFaviconChanged(tab)
            onTabChanged(tab)
            if (tab == currentTab()) {
                captureLiveData.value = tab.getTabInfo()
            }
        } ?: run {
            titleLiveData.value = ""
            progressLiveData.value = -1
            faviconLiveData.value = null
            mediaLinksLiveData.value = noMediaLinks
            captureLiveData.value = null
        }
    }

}
