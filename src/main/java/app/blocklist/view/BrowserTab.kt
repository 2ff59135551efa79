package app.blocklist.view

import android.graphics.Bitmap
import android.webkit.WebView
import app.download.CaptureData
import app.download.DownloadItem2

/**
 * Operations a browser tab exposes. Capture data, the URL and the favicon may each be null.
 * stop goes back a page, saveState forward a page, pause reloads the page, reload forgets the media
 * links found so far, canGoBack tells whether a page was opened and isLoading whether the page has
 * history to go back to.
 */
interface BrowserTab {
    fun reload()

    fun getWebView(): WebView

    fun destroy()

    fun getProgress(): Int

    fun isPrivate(): Boolean

    fun getFavicon(): Bitmap?

    fun canGoBack(): Boolean

    fun saveState()

    fun getTabInfo(): CaptureData?

    fun setTabInfo(captureData: CaptureData?)

    fun getTitle(): String

    fun getUrl(): String?

    fun getScreenshot(): ByteArray

    fun addMediaLink(item: DownloadItem2)

    fun pause()

    fun stopLoading()

    fun stop()

    fun getMediaLinks(): List<DownloadItem2>

    fun isLoading(): Boolean

    fun setDesktopMode(value: Boolean)

    fun navigate(query: String)
}
