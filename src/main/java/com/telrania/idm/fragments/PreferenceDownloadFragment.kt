/*
 * Builds the download settings screen from its preference resource, filling each summary from
 * AppSettings and attaching the matching shared DownloadPreferenceChangeListener. The speed limit
 * is edited through a SeekBarDialog instead of the preference's own editor. The dialog returns its
 * value to onSeekBarResult, which stores it, posts an UpdateSettingsEvent with kind 2 and
 * refreshes the summary. The activity and its settings are held only between onAttach and
 * onDetach, so summaries built while detached fall back to defaults or the text null.
 */
package com.telrania.idm.fragments

import android.content.Context
import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.Preference
import app.browser.SeekBarDialog
import app.event.UpdateSettingsEvent
import app.billing.SeekBarResultListener
import app.download.util.AppSettings
import app.download.util.formatIntervalSeconds
import app.download.util.formatRetryCount
import app.download.util.formatSpeedLimit
import com.telrania.idm.R
import com.telrania.idm.activities.SettingsActivityNew
import androidx.preference.PreferenceFragmentCompat
import org.greenrobot.eventbus.EventBus

class PreferenceDownloadFragment : PreferenceFragmentCompat(), SeekBarResultListener {

    private var settingsActivity: SettingsActivityNew? = null

    private var settings: AppSettings? = null


    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is SettingsActivityNew) {
            settingsActivity = context
            // Only a SettingsActivityNew supplies settings; any other host leaves both fields
            // null.
            settings = settingsActivity!!.settings
        }
    }

    override fun onDetach() {
        super.onDetach()
        settingsActivity = null
        settings = null
    }

    /**
     * 776 is the request code set on the speed limit dialog in onCreatePreferences; other codes
     * are ignored.
     */
    override fun onSeekBarResult(requestCode: Int, value: Int, ids: LongArray?) {
        when (requestCode) {
            // Result of the speed limit dialog
            776 -> {
                settings?.run {
                    // Stored as an Int; onCreatePreferences reads this key back with getInt.
                    prefs.edit().putInt("global_speed_limit", value).apply()
                }

                // The event is posted even when settings is null and nothing was saved.
                EventBus.getDefault().post(UpdateSettingsEvent(2, value, 0L))
                findPreference<Preference>("global_speed_limit")?.setSummary(formatSpeedLimit(value))
            }
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.pref_download, rootKey)
        (findPreference<Preference>("segments") as ListPreference).run {
            // Appending a null count yields the text "null" as the summary.
            this.setSummary(StringBuilder().append(settings?.getSegmentCount()).toString())
            this.onPreferenceChangeListener = DownloadPreferenceChangeListener.SEGMENTS
        }
        (findPreference<Preference>("concurrent_downloads") as ListPreference).run {
            this.setSummary(StringBuilder().append(
                settings?.run {
                    // The count is stored as a String. A missing key reads as "3", and toInt
                    // throws if the stored text holds non-digits.
                    prefs.getString("concurrent_downloads", "3")?.toInt() ?: 3
                }
            ).toString())
            this.onPreferenceChangeListener = DownloadPreferenceChangeListener.CONCURRENT_DOWNLOADS
        }
        (findPreference<Preference>("global_speed_limit")!!).run {
            // 101 is the default when the key is absent. With no settings, the summary shows
            // formatSpeedLimit(0).
            val speedLimit = settings?.run { prefs.getInt("global_speed_limit", 101) } ?: 0
            this.setSummary(formatSpeedLimit(speedLimit))
            this.onPreferenceChangeListener = DownloadPreferenceChangeListener.SPEED_LIMIT
            onPreferenceClickListener = object: Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    // The limit is read again on each click, so the dialog opens at the latest
                    // stored value.
                    val speedLimit = settings?.run { prefs.getInt("global_speed_limit", 101) } ?: 0
                    val speedLimitDialog = SeekBarDialog.newInstance(preference.title.toString(), speedLimit,1, 101, 1, longArrayOf(-1L))
                    // The dialog's result comes back with code 776, the value onSeekBarResult checks.
                    speedLimitDialog.setTargetFragment(this@PreferenceDownloadFragment, 776)
                    settingsActivity?.run { supportFragmentManager }?.run {
                        // Add the dialog without a container view
                        val transaction = beginTransaction()
                        transaction.add(speedLimitDialog, SeekBarDialog::class.java.simpleName)
                        // commitAllowingStateLoss lets the add go through after state is saved,
                        // but the dialog can be lost if that state is later restored.
                        transaction.commitAllowingStateLoss()
                    }
                    return true
                }
            }
        }

        (findPreference<Preference>("pref_key_retry_interval") as ListPreference).run {
            // The Int is turned into a String for formatIntervalSeconds; without settings, null is
            // passed.
            this.setSummary(formatIntervalSeconds(settings?.getRetryInterval()?.toString()))
            this.onPreferenceChangeListener = DownloadPreferenceChangeListener.RETRY_INTERVAL
        }
        (findPreference<Preference>("pref_key_retry_count") as ListPreference).run {
            // Here toString is applied to the nullable result, so missing settings give the text
            // "null".
            this.setSummary(formatRetryCount(settings?.getRetryCount().toString()))
            this.onPreferenceChangeListener = DownloadPreferenceChangeListener.RETRY_COUNT
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
