/*
 * Dialog click listener that reports cancellation to an optional credentials callback, whichever
 * button is pressed.
 */
package app.download.util

import android.content.DialogInterface
import app.billing.CredentialsListener

class CallbackClickListener(private val callback: CredentialsListener?) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        callback?.onCancelled()
    }
}
