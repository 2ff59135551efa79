/*
 * Switches the suggested filename field between info's full name when checked and its plain name
 * (empty if null) when unchecked. It then saves the choice under pref_key_use_title_as_filename.
 */
package app.activities

import android.widget.CompoundButton
import com.google.android.material.textfield.TextInputEditText
import com.telrania.idm.R
import com.telrania.idm.activities.AddEditDownloadActivity
import com.telrania.idm.entity.DownloadHeadInfo

class TitleFilenameToggleListener(private val activity: AddEditDownloadActivity,private val info:DownloadHeadInfo) : CompoundButton.OnCheckedChangeListener{

    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        if(isChecked){
            activity.findViewById<TextInputEditText>(R.id.suggestedNameEditText).setText(info.getFullName())
        }else{
            activity.findViewById<TextInputEditText>(R.id.suggestedNameEditText).setText(info.name?:"")
        }
        val editor = activity.prefs.prefs.edit()
        editor.putBoolean("pref_key_use_title_as_filename",isChecked)
        editor.apply()
    }

}
