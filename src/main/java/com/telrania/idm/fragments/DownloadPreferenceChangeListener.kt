/*
 * Updates a preference's summary to show its newly chosen value, using one shared instance per
 * setting kind from the companion. The concurrent-downloads kind also posts an UpdateSettingsEvent
 * on the default EventBus. Every handled kind returns true, so the change is kept.
 */
package com.telrania.idm.fragments

import androidx.preference.Preference
import app.event.UpdateSettingsEvent
import app.download.util.formatSpeedLimit
import org.greenrobot.eventbus.EventBus

class DownloadPreferenceChangeListener(private val kind:Int): Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        // Any kind outside the five Kind values throws. Only the companion instances are sure to
        // hold a valid kind.
        when(kind){
            Kind.SEGMENTS.kind -> preference.setSummary(newValue.toString())
            Kind.CONCURRENT_DOWNLOADS.kind -> {
                val newVal = newValue.toString()
                preference.setSummary(newVal)
                // toInt throws on a non-numeric value, after setSummary has already received it.
                EventBus.getDefault().post(UpdateSettingsEvent(1, newVal.toInt(), 0L))
            }
            Kind.SPEED_LIMIT.kind -> {
                // toInt throws on non-numeric input here too. The value is only formatted, and no
                // event is posted.
                preference.setSummary(formatSpeedLimit(newValue.toString().toInt()))
            }
            Kind.RETRY_INTERVAL.kind -> {
                // Unparseable input falls back to 10000 ms. With integer division, 90000 gives 90
                // seconds, then 1 minute, and 150000 gives 2 minutes, dropping the remainder.
                val newInterval = newValue.toString().toIntOrNull() ?: 10_000
                val seconds = newInterval / 1000
                val formatted = if (seconds < 60) {
                    "$seconds seconds"
                } else {
                    val minutes = seconds / 60
                    if (minutes == 1) "1 minute" else "$minutes minutes"
                }
                preference.setSummary(formatted)
            }
            Kind.RETRY_COUNT.kind -> {
                val count = newValue.toString().toIntOrNull() ?: 10
                // 100 or more is shown as ∞, while 5 gives "5 times".
                preference.setSummary(if (count < 100) {
                    "$count times"
                } else {
                    "∞"
                })
            }
            else -> throw NullPointerException()
        }
        return true
    }

    private enum class Kind(val kind: Int) {
        SEGMENTS(0),
        CONCURRENT_DOWNLOADS(1),
        SPEED_LIMIT(2),
        RETRY_INTERVAL(3),
        RETRY_COUNT(4)
    }
    companion object {
        val SEGMENTS = DownloadPreferenceChangeListener(Kind.SEGMENTS.kind)
        val CONCURRENT_DOWNLOADS = DownloadPreferenceChangeListener(Kind.CONCURRENT_DOWNLOADS.kind)
        val SPEED_LIMIT = DownloadPreferenceChangeListener(Kind.SPEED_LIMIT.kind)
        val RETRY_INTERVAL = DownloadPreferenceChangeListener(Kind.RETRY_INTERVAL.kind)
        val RETRY_COUNT = DownloadPreferenceChangeListener(Kind.RETRY_COUNT.kind)
    }
}
