package app.blocklist.view

import android.graphics.Bitmap
import android.webkit.WebView
import app.download.CaptureData
import app.download.DownloadItem2

/**
 * Operations a browser tab exposes. Capture data, saved state and favicon may each be null.
 */
interface BrowserTab {
    fun reload()

    fun getWebView(): WebView

    fun goBack()

    fun destroy()

    fun goForward()

    fun getCaptureData(): CaptureData?

    val title: String

    val url: String

    fun saveState(): ByteArray?

    fun setActive(active: Boolean)

    fun stopLoading()

    fun getFavicon(): Bitmap?

    fun canGoBack(): Boolean

    fun getDownloads(): List<DownloadItem2>

    fun getProgress(): Int

    fun loadUrl(url: String)

    fun setCaptureData(data: CaptureData?)

    fun pause()

    fun removeDownload(item: DownloadItem2)

    fun canGoForward(): Boolean

    fun isLoading(): Boolean
}
