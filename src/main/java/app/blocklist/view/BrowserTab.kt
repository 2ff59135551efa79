package app.blocklist.view

import android.graphics.Bitmap
import android.webkit.WebView
import app.download.CaptureData
import app.download.MediaLinkItem

/**
 * Operations a browser tab exposes. Capture data, the URL and the favicon may each be null.
 * refresh reloads the page, clearMediaLinks forgets the media links found so far, and isLoaded tells
 * whether a page was opened.
 */
interface BrowserTab {
    fun clearMediaLinks()

    fun getWebView(): WebView

    fun destroy()

    fun getProgress(): Int

    fun isDesktopMode(): Boolean

    fun getFavicon(): Bitmap?

    fun isLoaded(): Boolean

    fun goForward()

    fun getTabInfo(): CaptureData?

    fun setTabInfo(captureData: CaptureData?)

    fun getTitle(): String

    fun getUrl(): String?

    fun saveState(): ByteArray

    fun downloadMediaLink(item: MediaLinkItem)

    fun refresh()

    fun stopLoading()

    fun goBack()

    fun getMediaLinks(): List<MediaLinkItem>

    fun canGoBack(): Boolean

    fun setDesktopMode(value: Boolean)

    fun navigate(query: String)
}
