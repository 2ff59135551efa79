package app.download.util

import android.content.DialogInterface
import app.billing.NameListener

class CallbackClickListener(private val callback: NameListener?) : DialogInterface.OnClickListener {

    /**
     * Ignores which button was pressed and does nothing if callback is null.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        callback?.onStarted()
    }
}
