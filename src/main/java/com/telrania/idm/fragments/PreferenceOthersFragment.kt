package com.telrania.idm.fragments

import android.os.Bundle
import com.telrania.idm.R
import o.z.f

class PreferenceOthersFragment : f() {
    override fun y(bundle: Bundle?, str: String?) {
        // Only pref_others is used, and nothing here attaches listeners.
        A(R.xml.pref_others, str)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
