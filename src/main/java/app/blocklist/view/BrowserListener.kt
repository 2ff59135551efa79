/*
 * Callbacks through which a browser page reports visits, title, favicon, progress, found media
 * links and new-window requests to its host.
 */
package app.blocklist.view

import android.graphics.Bitmap
import android.os.Message
import app.download.BrowserHistoryItem
import app.extractor.model.ExtractOutputItem

interface BrowserListener {

    fun onPageVisited(it: BrowserHistoryItem)
    fun onPageChanged()
    fun showMediaLinks(list: List<ExtractOutputItem>)
    fun showTitle(title: String)
    fun openWindow(message: Message)
    fun showFavicon(it: Bitmap?)
    fun showProgress(progress: Int)
    fun urlWithQuality(quality: String?, url: String)

}
