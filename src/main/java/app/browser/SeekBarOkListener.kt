/*
 * Reports the dialog's chosen value on OK: it reads the bar's progress at click time, adds
 * minValue back to undo the shift, and passes it with the dialog's request code and ids to the
 * target listener, doing nothing when there is none.
 */
package app.browser

import android.content.DialogInterface
import android.view.View
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import com.telrania.idm.R

class SeekBarOkListener(
    private val view: View,
    private val minValue: Int,
    private val gids: LongArray?,
    private val dialog: SeekBarDialog,
    builder: AlertDialog.Builder)
    : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        this@SeekBarOkListener.dialog.targetListener?.onSeekBarResult(
            this@SeekBarOkListener.dialog.requestCode,
            view.findViewById<SeekBar>(R.id.pref_seekbar).progress + minValue,
            gids
        )
    }
}
