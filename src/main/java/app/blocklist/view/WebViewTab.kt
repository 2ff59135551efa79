/*
 * Runs one WebView as a browser tab that also collects downloadable media links. The page reports
 * back through VideoSniffClient and BrowserChromeClient, which call the BrowserListener methods
 * here; page scripts call the JSInterface methods. Both paths feed the downloads map, which is
 * keyed by parsed URL and guarded by downloadsLock. When tabInfo holds a capture, a matching file
 * posts an UpdateDownloadEvent carrying fresh cookies; any other file posts a sticky
 * DownloadStartEvent and opens the add-download screen. destroy cancels both coroutine contexts
 * and tears down the WebView, so no other method may be called after it.
 */
package app.blocklist.view

import org.greenrobot.eventbus.EventBus

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources

import com.telrania.idm.R
import com.telrania.idm.activities.AddEditDownloadActivity
import com.telrania.idm.entity.DownloadHeadInfo

import app.adblock.UrlFilter
import app.download.BrowserHistoryItem
import app.download.CaptureData
import app.download.MediaLinkItem
import app.event.DownloadStartEvent
import app.event.UpdateDownloadEvent
import app.extractor.resolve.SiteResolver
import app.extractor.model.ExtractOutputItem
import app.media.sniff.HttpFetcher
import app.download.util.AppSettings
import app.download.util.DebugLog
import app.download.util.StringArrayCache
import app.download.util.UrlNormalizer

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * The tab is the WebView's download listener, its JavaScript bridge and its client callback target
 * at once. tabInfo, when set, names an existing capture whose link this tab may refresh.
 */
@SuppressLint("SetJavaScriptEnabled")
class WebViewTab(
    private val context: Context,
    private val webView: WebView,
    private val filter: UrlFilter,
    private val credentials: StringArrayCache,
    val http: HttpFetcher,
    private val prefs: AppSettings,
    val listener: TabListener?,
    private var tabInfo: CaptureData?,
    private val resolver: SiteResolver
) : BrowserTab, BrowserListener, DownloadListener {

    override fun getWebView() = webView

    /**
     * Bundle key under which WebView.saveState writes its state; saveState and restoreState both
     * rely on it to move the state as raw bytes.
     */
    private val stateKey = "WEBVIEW_CHROMIUM_STATE"

    /**
     * Keys may be null, as the type allows. Inside this class, every read and write happens under
     * downloadsLock, because JS bridge threads and coroutines touch the map as well as the UI
     * thread.
     */
    val downloads = hashMapOf<HttpUrl?, MediaLinkItem>()

    val downloadsLock = Any()

    private val scope = MainScope()

    /**
     * This is a separate SupervisorJob on Default, so one failing background child does not cancel
     * its siblings; destroy cancels it next to scope.
     */
    private val bgContext = SupervisorJob() + Dispatchers.Default

    /**
     * Gets both the main scope and the background context so that its work ends when this tab is
     * destroyed.
     */
    private val manager = InterceptManager(resolver, this, scope, bgContext)

    private var title = context.getString(R.string.text_new_tab)

    private val desktopUserAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64)" +
            " AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.149 Safari/537.36"

    /**
     * Stays -1 until the chrome client first reports progress.
     */
    private var progress = -1

    override fun getProgress() = progress

    private var loaded = false

    /**
     * getUrl returns this while the WebView has no URL of its own, for example on a restored tab
     * before anything has loaded.
     */
    private var fallbackUrl: String? = null

    private var favicon: Bitmap? = null

    private var desktopMode = false

    override fun isDesktopMode() = desktopMode

    /**
     * Null means the WebView's default agent; setDesktopMode keeps this in step with the settings.
     */
    var userAgent: String? = null

    private val client = VideoSniffClient(context, this, filter, credentials, manager)

    private val chromeClient: BrowserChromeClient

    init {
        webView.apply {
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            // Exposes the @JavascriptInterface methods below to page scripts under this name. They
            // run on a WebView background thread, hence the locks and webView.post calls.
            addJavascriptInterface(this@WebViewTab, "JSInterface")
            setDownloadListener(this@WebViewTab)
            settings.apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                }
                javaScriptEnabled = true
                setSupportZoom(true)
                setNeedInitialFocus(false)
                setDatabaseEnabled(true)
                useWideViewPort = true
                builtInZoomControls = true
                displayZoomControls = false
                // Together with automatic window opening, this lets pages ask for new windows,
                // which Android delivers as a message carrying a WebViewTransport, the form
                // openWindow handles.
                setSupportMultipleWindows(true)
                javaScriptCanOpenWindowsAutomatically = true
                domStorageEnabled = true
            }

            // Runs before the client is attached, so its stopLoading and reload act on an empty
            // WebView.
            setDesktopMode(desktopMode)

            webViewClient = client
        }
        // Assigned here because the chrome client is built after the WebView setup above.
        chromeClient = BrowserChromeClient(this, manager)
        webView.webChromeClient = chromeClient
    }

    override fun onPageVisited(item: BrowserHistoryItem) {
        listener?.onPageVisited(item)
    }

    /**
     * Reads the current cookies for the URL from the process-wide CookieManager and posts them, so
     * the capture with captureGid gets its new link. onCaptureDone is posted to the view's thread,
     * so the listener runs there whatever thread called this.
     */
    fun postCookieEvent(captureGid: Long, url: String?) {
        val cookieManager = CookieManager.getInstance()
        val cookies = cookieManager.getCookie(url)
        val event = UpdateDownloadEvent(captureGid, url, cookies)
        EventBus.getDefault().post(event)
        webView.post {
            listener?.onCaptureDone(this)
        }
    }

    override fun destroy() {
        // The coroutines are cancelled first so pending header checks cannot call back into a
        // destroyed view. The listeners are cleared so that the clients drop their reference to
        // this tab.
        scope.cancel()
        bgContext.cancel()
        webView.apply {
            if (parent != null) {
                (parent as ViewGroup).apply {
                    removeView(webView)
                    removeAllViews()
                }
            }
            clearCache(false)
            stopLoading()
            onPause()
            removeJavascriptInterface("JSInterface")
            client.listener = null
            chromeClient.browser = null
            setWebChromeClient(null)
            webViewClient = null
            clearHistory()
            removeAllViews()
            destroyDrawingCache()
            // The WebView's own destroy must come last; the WebView is unusable after it.
            destroy()
        }
    }

    override fun showTitle(value: String) {
        title = value
        listener?.onTitleChanged(this)
    }

    override fun showProgress(value: Int) {
        progress = value
        listener?.onProgressChanged(this)
    }

    override fun showFavicon(icon: Bitmap?) {
        favicon = icon
        listener?.onFaviconChanged(this)
    }

    /**
     * Tries the page icon first, then the globe drawable drawn at its intrinsic size, then an
     * empty 24x24 bitmap.
     */
    override fun getFavicon(): Bitmap {
        favicon?.let { return it }
        val drawable: Drawable? = AppCompatResources.getDrawable(context, R.drawable.ic_public_black_24dp)
        if (drawable != null) {
            val width = drawable.intrinsicWidth
            val height = drawable.intrinsicHeight
            val bitmap: Bitmap? = if (drawable is BitmapDrawable) {
                if (width == drawable.intrinsicWidth && height == drawable.intrinsicHeight) {
                    drawable.bitmap
                } else {
                    Bitmap.createScaledBitmap(drawable.bitmap, width, height, true)
                }
            } else {
                val bounds: Rect = drawable.bounds
                val left = bounds.left
                val top = bounds.top
                val right = bounds.right
                val bottom = bounds.bottom
                // The drawable is drawn into the new bitmap at full size, then its earlier bounds
                // are put back so it is left as it was found.
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
                    drawable.setBounds(0, 0, width, height)
                    drawable.draw(Canvas(it))
                    drawable.setBounds(left, top, right, bottom)
                }
            }
            if (bitmap != null) return bitmap
        }
        return Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888)
    }

    /**
     * Drops duplicate parsed URLs, then any link whose lowercased type contains an ignored
     * fragment. For example, "application/x-mpegURL" contains "mpegurl" and is skipped, while a
     * missing type becomes "" and is kept.
     */
    override fun showMediaLinks(links: List<ExtractOutputItem>) {
        val mimeIgnoreList = listOf("text/html", "image/", "mpegurl")
        val filteredLinks = links.distinctBy { it.parsedUrl }
        filteredLinks.forEach {
            val contentType = it.headerData.fileType?.lowercase(Locale.getDefault()) ?: ""
            if (mimeIgnoreList.any { contentType.contains(it) }) return@forEach
            synchronized(downloadsLock) {
                if (!downloads.containsKey(it.parsedUrl)) {
                    val downloadItem = MediaLinkItem(it.quality, it.url, DownloadHeadInfo(it.headerData), it.referer)
                    downloads[it.parsedUrl] = downloadItem
                } else {
                    val prev = downloads[it.parsedUrl]
                    // A link already stored is replaced only to gain a quality label, and only if
                    // the stored one has none.
                    if (prev?.quality == null && it.quality != null) {
                        val downloadItem = MediaLinkItem(it.quality, it.url, DownloadHeadInfo(it.headerData), it.referer)
                        downloads[it.parsedUrl] = downloadItem
                    }
                }
            }
            tabInfo?.let { tabInfo ->
                if (tabInfo.captureSize == it.headerData.fileSize) {
                    if (tabInfo.originalName == it.headerData.originalFileName) {
                        postCookieEvent(tabInfo.captureGid, it.url)
                    }
                }
            }
        }
        // Notifies the listener once, after the whole batch has been handled.
        listener?.onTabChanged(this)
    }

    override fun isLoaded() = loaded

    override fun goForward() = webView.goForward()

    override fun getTabInfo(): CaptureData? = tabInfo

    override fun setTabInfo(captureData: CaptureData?) {
        tabInfo = captureData
    }

    override fun getTitle(): String {
        val webTitle = webView.title
        // The page title is preferred; the stored title, which starts as the new-tab text, is used
        // only when the page has none.
        return if (webTitle.isNullOrEmpty()) title else webView.title
    }

    override fun getUrl(): String? = webView.url ?: fallbackUrl

    override fun saveState(): ByteArray {
        val bundle = Bundle()
        val historyList = webView.saveState(bundle)
        DebugLog.log("History save size - ", historyList?.size ?: 0)
        // Returns an empty array when the WebView wrote nothing under stateKey.
        return if (bundle.containsKey(stateKey)) bundle.getByteArray(stateKey) else ByteArray(0)
    }

    /**
     * Rebuilds a bundle holding only the bytes that saveState returned, under the same key.
     */
    fun restoreState(bytes: ByteArray) {
        val bundle = Bundle()
        bundle.putByteArray(stateKey, bytes)
        val historyList = webView.restoreState(bundle)
        DebugLog.log("Restored history size - ", historyList?.size ?: 0, ", ByteArray size - ", bytes.size)
    }

    override fun downloadMediaLink(item: MediaLinkItem) {
        val headInfo = item.headInfo
        // Without a capture, or without head info, this always starts a new download; missing head
        // info is built from the URL alone with size 0.
        if (tabInfo == null || headInfo == null) return addNewDownload(headInfo
            ?: DownloadHeadInfo(item.url, null, 0L, null, null, null, true), item.referer)
        handleDownloadClick(headInfo)
    }

    override fun refresh() {
        webView.reload()
    }

    override fun onPageChanged() = clearMediaLinks()

    /**
     * Takes the three locks one after another, never nested. Clearing visitedUrls lets the same
     * URLs be picked up again on the next page.
     */
    override fun clearMediaLinks() {
        synchronized(downloadsLock) { downloads.clear() }
        // cancel the running header checks and forget the intercepted requests
        synchronized(manager.fetchLock) {
            try {
                manager.jobs.forEach { it.cancel() }
                manager.jobs.clear()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        synchronized(manager.urlLock) { manager.visitedUrls.clear() }
        listener?.onTabChanged(this)
    }

    override fun stopLoading() {
        webView.stopLoading()
    }

    override fun goBack() {
        webView.goBack()
    }

    /**
     * Returns a snapshot taken under the lock, then merges entries with the same name, type, size
     * and top private domain. Two subdomains of one registrable domain serving the same file
     * therefore count once; which entry survives follows HashMap order.
     */
    override fun getMediaLinks() =
        synchronized(downloadsLock) {
            downloads.values.toList().distinctBy {
                listOf(
                    it.headInfo?.origName,
                    it.headInfo?.fileType,
                    it.headInfo?.fileSize,
                    it.headInfo?.url?.toHttpUrlOrNull()?.topPrivateDomain()
                )
            }
        }

    override fun canGoBack() = webView.canGoBack()

    override fun setDesktopMode(value: Boolean) {
        desktopMode = value
        webView.run {
            stopLoading()
            // Setting the agent string to null restores the WebView default; desktop mode sets the
            // fixed desktop string. reload then fetches the page with the new agent.
            if (!desktopMode) settings.userAgentString = null.also { userAgent = null }
            else userAgent = desktopUserAgent.also { settings.userAgentString = it }
            reload()
        }
    }

    override fun navigate(query: String) {
        // Marked loaded before the load starts; the query becomes either a URL or a search on the
        // default engine.
        loaded = true
        webView.loadUrl(UrlNormalizer.toSearchOrUrl(query, prefs.getDefaultSearchEngine()))
    }

    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        // The WebView download callback; a null URL is ignored, and the response headers become
        // the head info.
        url ?: return
        val headInfo = DownloadHeadInfo(
            url,
            contentDisposition,
            contentLength,
            mimetype,
            userAgent,
            null,
            true
        )
        if (tabInfo != null) handleDownloadClick(headInfo) else addNewDownload(headInfo)
    }

    override fun openWindow(resultMsg: Message) {
        // Popups open in a new tab only while this preference is false or missing; when it is
        // true, the message is never sent.
        if (!prefs.prefs.getBoolean("pref_key_enable_popup", false)) {
            val transport = resultMsg.obj
            if (transport is WebView.WebViewTransport) {
                val nextWebView = LoggingWebView(context)
                // The popup tab gets no tabInfo, so downloads from it always go through
                // addNewDownload.
                val tab = WebViewTab(context, nextWebView, filter, credentials, http, prefs, listener, null, resolver)
                tab.loaded = true
                transport.webView = nextWebView
                listener?.onPopupOpened(tab)
                Toast.makeText(context, context.resources.getString(R.string.text_opened_in_new_tab), Toast.LENGTH_SHORT).show()
            }
            // Sending the message is what hands the transport's WebView back to the opener; it is
            // sent even if obj is not a transport.
            resultMsg.sendToTarget()
        }
    }

    @JavascriptInterface
    fun clearPrevious() {
        // Called on the JS thread, so clearing is posted to the view's thread.
        webView.post { clearMediaLinks() }
    }

    @JavascriptInterface
    override fun urlWithQuality(quality: String?, url: String) {
        // The URL is accepted only if it is non-empty, has an http prefix and parses as an
        // HttpUrl.
        if (url.isEmpty()) {
            return
        }
        val lowerCaseUrl = url.lowercase()
        if (!lowerCaseUrl.startsWith("https") && !lowerCaseUrl.startsWith("http")) {
            return
        }
        try {
            url.toHttpUrlOrNull() ?: return
        } catch (e: Exception) {
            return
        }
        DebugLog.log("Quality - $quality, Url - $url")
        val pair = url.toHttpUrlOrNull()
        synchronized(downloadsLock) {
            // A known URL returns early, so only the first report of a URL starts a header check.
            if (downloads.containsKey(pair)) return
        }
        val item = MediaLinkItem(quality, url, null, null)
        synchronized(downloadsLock) { downloads[pair] = item }
        // The header check always uses the desktop agent, whatever mode the tab is in.
        val headInfo = DownloadHeadInfo(url, null, 0L, null, desktopUserAgent, null, true)
        item.headInfo = headInfo
        // Runs in scope, so it is cancelled when the tab is destroyed.
        scope.launch { checkHeaderValue(this@WebViewTab, headInfo, url, item, true, pair) }
    }

    @JavascriptInterface
    fun onlyUrl(url: String?) {
        url ?: return
        urlWithQuality(null, url)
    }

    /**
     * The setters below restore tab state without side effects; unlike setDesktopMode,
     * restoreDesktopMode does not reload.
     */
    fun markLoaded(value: Boolean) {
        this.loaded = value
    }

    fun restoreDesktopMode(value: Boolean) {
        desktopMode = value
    }

    fun setTitle(value: String) {
        title = value
    }

    fun setFallbackUrl(value: String) {
        fallbackUrl = value
    }

    /**
     * Does nothing when there is no capture. Size and name both matching update the capture
     * silently; size and type matching ask the user; anything else starts a new download. Example:
     * with captureSize 5000 and head size 5000 but different names and equal types, the dialog is
     * shown.
     */
    fun handleDownloadClick(headInfo: DownloadHeadInfo) {
        tabInfo?.run {
            when {
                captureSize == headInfo.fileSize && originalName == headInfo.origName -> postCookieEvent(captureGid, headInfo.url)
                captureSize == headInfo.fileSize && captureType == headInfo.fileType -> AlertDialog.Builder(context).apply {
                    setTitle(R.string.menu_title_update_link)
                    setMessage(R.string.text_confirm_update_link)
                    setPositiveButton(R.string.button_update_link) { dialog: DialogInterface, _: Int ->
                        postCookieEvent(captureGid, headInfo.url)
                        dialog.dismiss()
                    }
                    setNegativeButton(R.string.button_cancel, (CancelListener))
                    setNeutralButton(R.string.button_add_download) { dialog: DialogInterface, _: Int ->
                        addNewDownload(headInfo)
                        dialog.dismiss()
                    }
                }.create().show()
                else -> addNewDownload(headInfo)
            }
        }
    }

    fun addNewDownload(headInfo: DownloadHeadInfo, referer: String? = null) {
        // Cookies are attached first so the new download can reuse the page session.
        headInfo.cookies = CookieManager.getInstance().getCookie(headInfo.url)
        if (tabInfo != null) {
            with(tabInfo!!) {
                if (captureSize == headInfo.fileSize && originalName == headInfo.origName) {
                    postCookieEvent(captureGid, headInfo.url)
                    return
                }
            }
        }
        // Unless a capture matches exactly, the file title is derived from the tab title, and the
        // referer falls back to the current page URL.
        headInfo.sanitizeTitle(getTitle())
        val url = referer ?: webView.url
        // The event is sticky so the activity started next still receives it after it subscribes.
        EventBus.getDefault().postSticky(DownloadStartEvent(headInfo, url, tabInfo))
        context.startActivity(Intent(context, AddEditDownloadActivity::class.java))
    }

    /**
     * A shared, stateless listener that simply cancels the dialog.
     */
    private object CancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }
    }
}
