/*
 * Shared button listener that cancels the dialog it was clicked in.
 */
package app.browser

import android.content.DialogInterface

object CancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.cancel()
    }
}
