package app.blocklist.view

import android.content.Context
import android.webkit.WebView
import app.download.util.DebugLog

/**
 * A [WebView] that builds a log line for every URL it loads.
 *
 * @param context The context required for the [WebView].
 */
class LoggingWebView(context: Context) : WebView(context)  {

    /**
     * Each override loads first and only then builds the log line.
     */
    override fun loadUrl(url: String) {
        super.loadUrl(url)
        DebugLog.log("Opening popup window - ", url)
    }

    override fun postUrl(url: String, postData: ByteArray) {
        super.postUrl(url, postData)
        DebugLog.log("Post popup url - ", url)
    }

    override fun loadUrl(url: String, additionalHttpHeaders: Map<String, String>) {
        super.loadUrl(url, additionalHttpHeaders)
        // The header map is appended to the line through its string form.
        DebugLog.log("Opening popup window - ", url, additionalHttpHeaders)
    }

}
