/*
 * Shows the notification settings screen inflated from R.xml.pref_notification, with no listeners
 * or extra state attached.
 */
package com.telrania.idm.fragments

import android.os.Bundle
import com.telrania.idm.R
import androidx.preference.PreferenceFragmentCompat

class PreferenceNotificationFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.pref_notification, rootKey)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
