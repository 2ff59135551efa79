package app.download.util

import android.content.DialogInterface
import android.widget.EditText
import app.billing.NameListener

class PromptClickListener(private val callback: NameListener?,
                          private val etName: EditText,
                          private val etDescription: EditText) : DialogInterface.OnClickListener {

    /**
     * Sends the current name and description whatever button was pressed. A null callback makes
     * this a no-op.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        callback?.onNameChanged(etName.text.toString(), etDescription.text.toString())
    }
}
