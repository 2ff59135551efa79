/*
 * Confirm handler that turns the url_input text into a URL or search address and posts a sticky
 * DownloadStartEvent carrying a minimal DownloadHeadInfo. It then opens AddEditDownloadActivity.
 * Because the event is sticky, the EventBus keeps it after posting, so a subscriber registering
 * later, such as the newly started activity, can still receive it.
 */
package app.activities

import org.greenrobot.eventbus.EventBus

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Toast
import app.download.util.UrlNormalizer
import app.event.DownloadStartEvent
import com.google.android.material.textfield.TextInputEditText
import com.telrania.idm.R
import com.telrania.idm.activities.AddEditDownloadActivity
import com.telrania.idm.activities.MainActivity
import com.telrania.idm.entity.DownloadHeadInfo
import java.util.Objects

class StartDownloadClickListener(private val anchorView: View, private val activity: MainActivity, intent: Intent?) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        try {
            val url = UrlNormalizer.toSearchOrUrl(
                    anchorView.findViewById<TextInputEditText>(R.id.url_input).text.toString().trim { it <= ' ' },
                    activity.settings.getDefaultSearchEngine())

            // A null URL does nothing and shows no toast, unlike the queue listener. Only an
            // exception reaches the invalid-URL toast.
            if (url != null) {
                Objects.requireNonNull(activity)
                // Only the URL is known at this point, so the other fields are null, size 0 and
                // false. isForceOpen is set to true right after.
                val headInfo = DownloadHeadInfo(url, null, 0L, null, null, null, false)
                headInfo.isForceOpen = true
                EventBus.getDefault().postSticky(DownloadStartEvent(headInfo, url, null))
                val intent = Intent(activity, AddEditDownloadActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
            }
        } catch (e: Exception) {
            // A missing url_input view or a normalizer error lands here, and no event is posted
            // and no activity is started.
            e.printStackTrace()
            Toast.makeText(activity, activity.resources.getString(R.string.text_invalid_url), Toast.LENGTH_SHORT).show()
        }

    }
}
