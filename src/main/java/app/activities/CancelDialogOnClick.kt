/*
 * Cancels the dialog on any button click, which also fires its cancel listener.
 */
package app.activities

import android.content.DialogInterface

object CancelDialogOnClick : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
