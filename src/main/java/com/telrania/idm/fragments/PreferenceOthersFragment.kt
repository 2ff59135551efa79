/*
 * Shows the other settings screen inflated from R.xml.pref_others, with no listeners or extra
 * state attached.
 */
package com.telrania.idm.fragments

import android.os.Bundle
import com.telrania.idm.R
import androidx.preference.PreferenceFragmentCompat

class PreferenceOthersFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.pref_others, rootKey)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
