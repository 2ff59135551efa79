package com.telrania.idm.fragments

import androidx.preference.Preference

object SearchEngineChangeListener : Preference.c {
    /**
     * Always returns true; a null value reaches J as "null".
     */
    override fun a(preference: Preference, newValue: Any?): Boolean {
        preference.J(newValue.toString())
        return true
    }
}
