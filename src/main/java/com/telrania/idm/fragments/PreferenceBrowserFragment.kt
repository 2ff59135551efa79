package com.telrania.idm.fragments

import android.content.Context
import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.Preference
import app.download.util.AppSettings
import com.telrania.idm.R
import com.telrania.idm.activities.SettingsActivityNew
import androidx.preference.PreferenceFragmentCompat

class PreferenceBrowserFragment : PreferenceFragmentCompat() {

    /**
     * Set only while attached to a SettingsActivityNew; null otherwise.
     */
    private var settings: AppSettings? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is SettingsActivityNew) {
            settings = context.settings
        }
    }

    override fun onDetach() {
        super.onDetach()
        settings = null
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.pref_browser, rootKey)
        (findPreference<Preference>("default_search_engine") as ListPreference).apply {
            // With no settings, StringBuilder appends "null", so "null" is passed to setSummary.
            setSummary(StringBuilder().append(settings?.getDefaultSearchEngine()).toString())
            // One shared object serves as the listener; it passes each new value to setSummary.
            onPreferenceChangeListener = SearchEngineChangeListener
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
