package com.telrania.idm.fragments

import androidx.preference.Preference

object SearchEngineChangeListener : Preference.OnPreferenceChangeListener {
    /**
     * Always returns true; a null value reaches setSummary as "null".
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        preference.setSummary(newValue.toString())
        return true
    }
}
