package com.telrania.idm.fragments

import android.os.Bundle
import com.telrania.idm.R
import androidx.preference.PreferenceFragmentCompat

class PreferenceOthersFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(bundle: Bundle?, str: String?) {
        // Only pref_others is used, and nothing here attaches listeners.
        setPreferencesFromResource(R.xml.pref_others, str)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
