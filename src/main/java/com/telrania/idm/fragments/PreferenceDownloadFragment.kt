package com.telrania.idm.fragments

import android.content.Context
import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.Preference
import app.browser.SeekBarDialog
import app.event.UpdateSettingsEvent
import app.billing.SegmentListener
import app.download.util.AppSettings
import app.common.core.util.formatIntervalSeconds
import app.common.core.util.formatRetryCount
import app.common.core.util.formatSpeedLimit
import com.telrania.idm.R
import com.telrania.idm.activities.SettingsActivityNew
import o.z.f
import w.a.a.c

class PreferenceDownloadFragment : f(), SegmentListener {

    private var settingsActivity: SettingsActivityNew? = null

    private var preferences: AppSettings? = null


    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is SettingsActivityNew) {
            settingsActivity = context
            preferences = settingsActivity!!.settings
        }
    }

    override fun onDetach() {
        super.onDetach()
        settingsActivity = null
        preferences = null
    }

    /**
     * 776 is the request code set on the speed limit dialog in y; other codes are ignored.
     */
    override fun onSegments(resultCode: Int, type: Int, ints: LongArray?) {
        when (resultCode) {
            // Result of the speed limit dialog
            776 -> {
                preferences?.run {
                    // Stored as an Int; y reads this key back with getInt.
                    prefs.edit().putInt("global_speed_limit", type).apply()
                }

                // Event kind 2 carries the speed limit; concurrent download changes send kind 1.
                c.b().f(UpdateSettingsEvent(2, type, 0L))
                m<Preference>("global_speed_limit")?.J(formatSpeedLimit(type))
            }
        }
    }

    override fun y(savedInstanceState: Bundle?, rootKey: String?) {
        A(R.xml.pref_download, rootKey)
        (m<Preference>("segments") as ListPreference).run {
            this.J(StringBuilder().append(preferences?.segmentCount).toString())
            this.j = DownloadPreferenceChangeListener.SEGMENTS
        }
        (m<Preference>("concurrent_downloads") as ListPreference).run {
            this.J(StringBuilder().append(
                preferences?.run {
                    // Stored as a string with default "3"; toInt throws on a non-numeric value.
                    // When detached, "null" is appended.
                    prefs.getString("concurrent_downloads", "3")?.toInt() ?: 3
                }
            ).toString())
            this.j = DownloadPreferenceChangeListener.CONCURRENT_DOWNLOADS
        }
        (m<Preference>("global_speed_limit")!!).run {
            // 101 when the key is unset, 0 when detached; 101 is also passed to the dialog below.
            val speedLimit = preferences?.run { prefs.getInt("global_speed_limit", 101) } ?: 0
            this.J(formatSpeedLimit(speedLimit))
            this.j = DownloadPreferenceChangeListener.SPEED_LIMIT
            k = object: Preference.d {
                override fun a(preference: Preference): Boolean {
                    val speedLimit = preferences?.run { prefs.getInt("global_speed_limit", 101) } ?: 0
                    val segmentDialog = SeekBarDialog.newInstance(preference.m.toString(), speedLimit,1, 101, 1, longArrayOf(-1L))
                    // The dialog's result comes back with code 776, the value onSegments checks.
                    segmentDialog.setTargetFragment(this@PreferenceDownloadFragment, 776)
                    settingsActivity?.run { supportFragmentManager }?.run {
                        // Add the dialog without a container view
                        val transaction = o.o.b.a(this)
                        transaction.f(0, segmentDialog, SeekBarDialog::class.java.simpleName, 1)
                        transaction.k()
                    }
                    return true
                }
            }
        }

        (m<Preference>("pref_key_retry_interval") as ListPreference).run {
            // When detached, formatIntervalSeconds receives null.
            this.J(formatIntervalSeconds(preferences?.retryInterval?.toString()))
            this.j = DownloadPreferenceChangeListener.RETRY_INTERVAL
        }
        (m<Preference>("pref_key_retry_count") as ListPreference).run {
            // When detached, formatRetryCount receives the string "null".
            this.J(formatRetryCount(preferences?.retryCount.toString()))
            this.j = DownloadPreferenceChangeListener.RETRY_COUNT
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
