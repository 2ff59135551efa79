/*
 * Fetches header information for a link being added and fills AddEditDownloadActivity's form from
 * it. processDownloadInfo chooses a range fetch or a sniffing resource fetch on
 * activity.httpFetcher. It copies a successful result into the shared DownloadHeadInfo, then
 * enables buttons and shows size, URL and name. A failure with a negative error code reports that;
 * any other failure treats the link as a webpage. Most view writes after the fetch are guarded by
 * the receiver scope's isActive. They touch views, so the function has to resume on the main
 * thread.
 */
package app.activities

import org.greenrobot.eventbus.EventBus

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import app.event.OpenUrlEvent
import app.extractor.model.HeaderData
import com.google.android.material.textfield.TextInputEditText
import com.telrania.idm.R
import com.telrania.idm.activities.AddEditDownloadActivity
import com.telrania.idm.activities.BrowserActivityNew
import com.telrania.idm.entity.DownloadHeadInfo
import java.text.DecimalFormat
import kotlin.math.log10
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import okhttp3.HttpUrl

suspend fun CoroutineScope.processDownloadInfo(
        activity: AddEditDownloadActivity,
        request: HttpUrl,
        info: DownloadHeadInfo
    ) {


        // This stays null when the range fetch returns something that is not HeaderData. In that
        // case no branch below runs, and only the progress bar is hidden.
        var headerResult: HeaderData? = null
        // Requests whose host contains googleusercontent.com use a range fetch instead of a plain
        // resource fetch.
        if (!request.host.contains("googleusercontent.com")) {
            headerResult = activity.httpFetcher.fetchResource(info.url ?: "", info.userAgent, info.cookies, sniff = true)
        } else {
            val resultRange = activity.httpFetcher.fetchRange(info.url ?: "", info.userAgent, info.cookies)
            headerResult = resultRange as? HeaderData
        }
        activity.findViewById<ProgressBar>(R.id.webProgress).visibility = View.GONE
        if(headerResult?.success == true) {
            info.url = headerResult.url
            info.fileSize = headerResult.fileSize
            info.fileType = headerResult.fileType
            info.name = headerResult.fileName
            info.parseContentDisposition(headerResult.contentDisposition)
            // When the scope is cancelled, info has still been updated above, but the views are
            // left alone.
            if (isActive) {
                activity.findViewById<Button>(R.id.startButton).isEnabled = true
                activity.findViewById<Button>(R.id.addButton).isEnabled = true
                var sizeString = "0"
                // Negative sizes show "-", zero stays "0", and positive sizes are scaled to a
                // unit.
                if (info.fileSize < 0) {
                    sizeString = "-"
                } else if (info.fileSize > 0) {
                    val units = arrayOf("B", "KB", "MB", "GB", "TB")
                    // This is the whole power of 1024 below the size. For 1,572,864 bytes, 6.197 /
                    // 3.010 gives 2.06, truncated to 2. The size divided by 1024² is then 1.5,
                    // shown as "1.5 MB". The units array covers indices 0 to 4.
                    val digits = (log10(info.fileSize.toDouble()) / log10(1024.0)).toInt()
                    sizeString =
                        DecimalFormat("#,##0.##").format(info.fileSize.toDouble() / 1024.0.pow(digits.toDouble())) + " " + units[digits]
                }

                activity.findViewById<TextView>(R.id.suggestedSizeTextView).text =
                    activity.getString(R.string.text_size, sizeString)
                activity.findViewById<ProgressBar>(R.id.webProgress).visibility = View.INVISIBLE
                activity.findViewById<TextInputEditText>(R.id.downloadUrlText).setText(info.url)
                activity.findViewById<TextInputEditText>(R.id.suggestedNameEditText)
                    .setText(info.name ?: "")

            }

        }else if(headerResult != null){
            when {
                // A negative error code means the info could not be fetched. The start button is
                // re-enabled so the user can still try the download.
                headerResult.errorCode < 0 -> {
                    if (isActive) {
                        activity.findViewById<TextView>(R.id.statusText).setText(R.string.text_failed_get_info)
                        activity.findViewById<ProgressBar>(R.id.webProgress).visibility = View.INVISIBLE
                        activity.findViewById<Button>(R.id.startButton).isEnabled = true

                    }
                }
                else -> {
                    // The event is posted sticky before the browser starts, so a subscriber that
                    // registers later still receives the URL.
                    if (isActive && info.isForceOpen) {
                        EventBus.getDefault().postSticky(OpenUrlEvent(info.url, null))
                        activity.startActivity(Intent(activity, BrowserActivityNew::class.java))
                        activity.finish()
                    } else {
                        // Runs when isForceOpen is false or the scope is no longer active. It
                        // marks info to open in the browser and relabels both buttons for a
                        // webpage link.
                        info.isOpenBrowser = true
                        activity.findViewById<TextView>(R.id.statusText).setText(R.string.text_link_is_webpage)
                        activity.findViewById<Button>(R.id.startButton).setText(R.string.button_open_browser)
                        info.isStartDownload = true
                        activity.findViewById<Button>(R.id.addButton).isEnabled = true
                        activity.findViewById<Button>(R.id.startButton).isEnabled = true
                        activity.findViewById<Button>(R.id.addButton).setText(R.string.button_download_html)
                        return
                    }
                }
            }
        }
    }
