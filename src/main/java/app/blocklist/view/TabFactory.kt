/*
 * Builds a WebViewTab around a LoggingWebView, passing it the filter, credentials cache, fetcher,
 * settings and resolver given to this factory. It returns null when building the tab throws.
 */
package app.blocklist.view

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import app.adblock.UrlFilter
import app.download.CaptureData
import app.download.util.AppSettings
import app.download.util.StringArrayCache
import app.extractor.resolve.SiteResolver
import app.media.sniff.HttpFetcher

class TabFactory(
    private val urlFilter: UrlFilter,
    private val credentials: StringArrayCache,
    private val headerFetcher: HttpFetcher,
    private val settings: AppSettings,
    private val siteResolver: SiteResolver
)
{
    fun createTab(context: Context, listener: TabListener, captureData: CaptureData?): BrowserTab? {
        var tab: WebViewTab? = null
        try {
            // Only on API 21 and 22 does the WebView get a context made with an empty
            // Configuration; all other versions use the given context. WebViewTab always receives
            // the original context.
            val webViewContext = if (Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT ||
                Build.VERSION_CODES.LOLLIPOP_MR1 < Build.VERSION.SDK_INT) {
                context
            } else {
                context.createConfigurationContext(Configuration())
            }
            val webView = LoggingWebView(webViewContext)
            tab = WebViewTab(context, webView, urlFilter,
                credentials,
                headerFetcher, settings, listener, captureData, siteResolver)
        } catch (_: Exception) {
        }

        // This is null if any exception was swallowed above.
        return tab
    }
}
