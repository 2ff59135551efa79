/*
 * Confirm handler that reads the URL typed into the anchor view's url_input field and normalizes
 * it against the default search engine. It then posts an UpdateDownloadEvent on the default
 * EventBus, carrying the target download's gid and the new address.
 */
package app.activities

import org.greenrobot.eventbus.EventBus

import android.content.DialogInterface
import android.view.View
import android.widget.Toast
import app.download.DownloadItem
import app.download.util.UrlNormalizer
import app.event.UpdateDownloadEvent
import com.google.android.material.textfield.TextInputEditText
import com.telrania.idm.R
import com.telrania.idm.activities.MainActivity

class QueueUrlClickListener(private val anchorView: View, private val activity: MainActivity, private val target: DownloadItem) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        try {
            // Input is trimmed of spaces and control characters first. A null result means the
            // text could not be turned into a URL or search.
            val url = UrlNormalizer.toSearchOrUrl(
                    anchorView.findViewById<TextInputEditText>(R.id.url_input).text.toString().trim { it <= ' ' },
                    activity.settings.getDefaultSearchEngine())

            if (url != null) {
                // The download is identified only by its gid, so subscribers match the event on
                // that id.
                val event = UpdateDownloadEvent(target.gid, url)
                EventBus.getDefault().post(event)
            } else {
                Toast.makeText(activity, activity.resources.getString(R.string.text_invalid_url), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(activity, activity.resources.getString(R.string.text_invalid_url), Toast.LENGTH_SHORT).show()
        }

    }
}
