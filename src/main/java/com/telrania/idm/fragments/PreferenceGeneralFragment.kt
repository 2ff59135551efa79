/*
 * Builds the general settings screen from R.xml.pref_general_new and ties its theme, dark-theme,
 * home-directory and battery-optimization entries to actions. onAttach copies the host
 * SettingsActivityNew and its settings into fields that the listeners and onActivityResult read,
 * and onDetach clears them. The home-directory entry starts FilePickerActivity with request code
 * 5. onActivityResult takes the returned path, saves it under default_home_path, updates the
 * summary and, for content URIs, keeps the granted URI permission. Theme changes restart
 * MainActivity in a fresh task.
 */
package com.telrania.idm.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import app.download.util.AppSettings
import app.text.TextHelpers
import com.telrania.idm.R
import com.telrania.idm.activities.FilePickerActivity
import com.telrania.idm.activities.MainActivity
import com.telrania.idm.activities.SettingsActivityNew
import androidx.preference.PreferenceFragmentCompat

/**
 * Every listener here needs settings and settingsActivity, which stay null unless the host
 * activity is a SettingsActivityNew.
 */
class PreferenceGeneralFragment : PreferenceFragmentCompat() {
    /**
     * Taken from the host in onAttach and read for the home path, the theme value and the prefs
     * editor.
     */
    private var settings: AppSettings? = null
    /**
     * Serves as the Context of the MainActivity restart intents, is finished after them, and its
     * contentResolver takes the persistable permission.
     */
    private var settingsActivity: SettingsActivityNew? = null

    /**
     * kind picks the action: 0 restarts MainActivity, 1 opens the directory picker, 2 opens the
     * battery optimization settings. Any other kind throws.
     */
    class PreferenceClickListener(private val kind: Int, private val fragment: PreferenceGeneralFragment) : Preference.OnPreferenceClickListener {
        override fun onPreferenceClick(preference: Preference): Boolean {
            when (kind) {
                0 -> {
                    // NEW_TASK together with CLEAR_TASK drops the current task, so MainActivity
                    // starts as the root of a new task with nothing behind it.
                    val preferenceIntent = Intent(fragment.settingsActivity, MainActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    }
                    fragment.startActivity(preferenceIntent)
                    fragment.settingsActivity?.finish()
                    return true
                }
                1 -> {
                    val intent = Intent(fragment.activity, FilePickerActivity::class.java).apply {
                        putExtra("file_path", fragment.settings?.getHomePath())
                        putExtra("pick_directory", 1)
                    }
                    // Request code 5 is what onActivityResult checks to recognise the picked
                    // directory.
                    fragment.startActivityForResult(intent, 5)
                    // Returning false leaves the click unhandled, so the preference's own click
                    // handling still runs.
                    return false
                }
                2 -> {
                    val intent = Intent().apply {
                        action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
                    }
                    // Goes through the fragment's context, so nothing starts while the fragment is
                    // detached.
                    fragment.context?.startActivity(intent)
                    return true
                }
                else -> throw NullPointerException()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any other host leaves both fields null.
        if (context is SettingsActivityNew) {
            settingsActivity = context
            settings = context.settings
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Clears the references so no listener or result handler reaches a detached activity.
        settingsActivity = null
        settings = null
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the summary shows a change made in the system screen that kind
        // 2 opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The !! requires this key in the XML and throws without it.
            val preference = findPreference<Preference>("pref_battery_optimization")!!
            // Without settings the summary falls back to battery_saver_off.
            preference.setSummary(
                context?.getString(
                    settings?.let {
                        // The saver counts as "on" while the app is still subject to battery optimization
                        val manager = it.context.getSystemService(Context.POWER_SERVICE) as PowerManager
                        if (!manager.isIgnoringBatteryOptimizations(it.context.packageName)) R.string.battery_saver_on
                        else R.string.battery_saver_off
                    } ?: R.string.battery_saver_off
                )
            )
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.pref_general_new, rootKey)
        val listPreference = findPreference<Preference>("downloader_theme") as ListPreference
        // The stored theme is turned into text and looked up among the list values;
        // findIndexOfValue gives -1 when it is absent, and the summary is then empty.
        val selectedIndex = listPreference.findIndexOfValue(
            TextHelpers.newBuilder("").append(settings?.theme).toString()
        )
        listPreference.setSummary(if (selectedIndex >= 0) listPreference.entries[selectedIndex] else "")
        listPreference.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
                // The summary follows the new value, then MainActivity restarts in a cleared task;
                // returning true lets the new value be stored.
                val value = listPreference.findIndexOfValue(newValue.toString())
                listPreference.setSummary(if (value >= 0) listPreference.entries[value] else "")
                val intent = Intent(settingsActivity, MainActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                }
                startActivity(intent)
                settingsActivity?.finish()
                return true
            }
        }

        (findPreference<Preference>("pref_use_dark_theme") as SwitchPreference?)?.onPreferenceClickListener = PreferenceClickListener(0, this)
        // The dark-theme switch above takes a nullable cast and is skipped when absent, while this
        // entry and the battery one are required by !!.
        findPreference<Preference>("default_home_path")!!.apply {
            setSummary(settings?.getHomePath())
            onPreferenceClickListener = PreferenceClickListener(1, this@PreferenceGeneralFragment)
        }

        findPreference<Preference>("pref_battery_optimization")!!.run {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Kind 2 opens a settings screen that exists from M on, the same check onResume
                // uses.
                onPreferenceClickListener = PreferenceClickListener(2, this@PreferenceGeneralFragment)
            } else {
                // Hide the preference; the adapter rebuilds its list
                isVisible = false
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed picks change nothing.
        if (resultCode == Activity.RESULT_OK) {
            // Only results for request code 5 that carry data are handled.
            if (requestCode == 5 && data != null) {
                // The picked location arrives as a URI string; null leaves everything unchanged.
                val homeDirectory = data.dataString
                if (homeDirectory != null) {
                    val preference = findPreference<Preference>("default_home_path")
                    settings?.let {
                        // apply writes the preference in the background.
                        val editor = it.prefs.edit()
                        editor.putString("default_home_path", homeDirectory)
                        editor.apply()
                    }
                    preference?.setSummary(homeDirectory)
                    // Only content URIs, under either of the two prefixes, get a persistable
                    // permission.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                        homeDirectory.isNotEmpty() &&
                        (homeDirectory.startsWith("content://") || homeDirectory.startsWith("__IDM__CONTENT__"))
                    ) {
                        // Only the read and write grant bits of the result are kept, the flags
                        // takePersistableUriPermission accepts, so access to the directory lasts
                        // past a restart.
                        val flags = data.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                        settingsActivity?.run {
                            contentResolver?.takePersistableUriPermission(Uri.parse(homeDirectory), flags)
                        }
                    }
                }
            }
        }
        // Called for every result, so other request codes still reach the base class.
        super<PreferenceFragmentCompat>.onActivityResult(requestCode, resultCode, data)
    }
}
