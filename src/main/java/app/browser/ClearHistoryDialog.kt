/*
 * Shows the time frames with the saved index preselected. OK saves the index and posts a
 * ClearHistoryEvent with the span in milliseconds; Cancel changes nothing.
 */
package app.browser

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import app.event.ClearHistoryEvent
import com.telrania.idm.R
import org.greenrobot.eventbus.EventBus

/**
 * Asks how far back the history is cleared. The choice is kept as the int index
 * "pref_key_clear_history_tf" (1 hour, 2 hours, 24 hours, 7 days, 4 weeks, all), the same index
 * that clearing on exit reads.
 */
class ClearHistoryDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A var, so the click handler can update it before OK reads it; it defaults to 0 when
        // nothing was saved.
        var choice = settings.prefs.getInt("pref_key_clear_history_tf", 0)
        return AlertDialog.Builder(requireActivity())
            .setTitle(R.string.menu_history_clear)
            .setSingleChoiceItems(R.array.history_time_frames, choice) { _, which -> choice = which }
            .setPositiveButton(R.string.button_ok) { _, _ ->
                settings.prefs.edit().putInt("pref_key_clear_history_tf", choice).apply()
                // Index 2 gives 3,600,000 × 24 = 86,400,000 ms, and index 5 gives -3,600,000, a
                // negative span.
                EventBus.getDefault().post(ClearHistoryEvent(60 * 60 * 1000L * HOURS[choice]))
            }
            .setNegativeButton(R.string.button_cancel, null)
            .create()
    }

    companion object {
        /** Hours for each choice; -1 clears everything. */
        val HOURS = longArrayOf(1, 2, 24, 168, 672, -1)
    }
}
