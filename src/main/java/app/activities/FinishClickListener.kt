/*
 * Closes the given AddEditDownloadActivity on every click of the view it is attached to.
 */
package app.activities

import android.view.View
import com.telrania.idm.activities.AddEditDownloadActivity

class FinishClickListener(private val activity: AddEditDownloadActivity) : View.OnClickListener{
    override fun onClick(view: View) {
        activity.finish()
    }
}
