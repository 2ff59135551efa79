package app.download.util

import android.content.DialogInterface
import android.widget.EditText
import app.billing.CredentialsListener

class PromptClickListener(private val callback: CredentialsListener?,
                          private val userText: EditText,
                          private val passwordText: EditText) : DialogInterface.OnClickListener {

    /**
     * Sends the current user name and password whatever button was pressed. A null callback makes
     * this a no-op.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        callback?.onCredentialsEntered(userText.text.toString(), passwordText.text.toString())
    }
}
