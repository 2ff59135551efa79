/*
 * Shows the preferences from the pref_root XML, starting at the key the framework passes as
 * rootKey.
 */
package app.browser

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import com.telrania.idm.R

class SettingsFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.pref_root, rootKey)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
