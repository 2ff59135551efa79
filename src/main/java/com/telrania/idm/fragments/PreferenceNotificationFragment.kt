package com.telrania.idm.fragments

import android.os.Bundle
import com.telrania.idm.R
import o.z.f

class PreferenceNotificationFragment : f() {
    override fun y(savedInstanceState: Bundle?, rootKey: String?) {
        // Only pref_notification is used, and nothing here attaches listeners.
        A(R.xml.pref_notification, rootKey)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
