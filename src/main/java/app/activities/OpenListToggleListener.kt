/*
 * Stores a switch's checked state under open_download_list in the activity's shared preferences.
 * apply() writes it asynchronously, so the UI thread does not wait on disk.
 */
package app.activities

import android.widget.CompoundButton
import com.telrania.idm.activities.AddEditDownloadActivity

class OpenListToggleListener(private val activity:AddEditDownloadActivity) : CompoundButton.OnCheckedChangeListener{

    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        val editor = activity.prefs.prefs.edit()
        editor.putBoolean("open_download_list",isChecked)
        editor.apply()
    }

}
