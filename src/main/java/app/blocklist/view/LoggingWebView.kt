package app.blocklist.view

import android.content.Context
import android.webkit.WebView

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
        logMessage("Opening popup window - ", url)
    }

    override fun postUrl(url: String, postData: ByteArray) {
        super.postUrl(url, postData)
        logMessage("Post popup url - ", url)
    }

    override fun loadUrl(url: String, additionalHttpHeaders: Map<String, String>) {
        super.loadUrl(url, additionalHttpHeaders)
        // The header map is appended to the line through its string form.
        logMessage("Opening popup window - ", url, additionalHttpHeaders)
    }

    // Joins the parts with spaces into a log line; the line is not printed.
    private fun logMessage(vararg parts: Any?) {
        var message = ""
        for (i in parts.indices) {
            message += if (i == 0) parts[i] else " " + parts[i]
        }
    }

}
