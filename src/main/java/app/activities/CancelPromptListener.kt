/*
 * Dialog button handler that cancels the prompt, whichever button was clicked.
 */
package app.activities

import android.content.DialogInterface

object CancelPromptListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
