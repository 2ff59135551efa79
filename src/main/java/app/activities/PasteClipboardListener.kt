/*
 * Click handler that pastes the text of the first clipboard item into the url_input field found
 * under the anchor view.
 */
package app.activities

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import com.google.android.material.textfield.TextInputEditText
import com.telrania.idm.R
import com.telrania.idm.activities.MainActivity

class PasteClipboardListener(private val anchorView: View, private val activity: MainActivity, intent: Intent?) : View.OnClickListener {

    override fun onClick(v: View) {
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        if (clipboard != null && clipboard.hasPrimaryClip()) {
            val item = clipboard.primaryClip!!.getItemAt(0)
            if (item.text != null) {
                // The lookup is repeated because the first call only checks that url_input exists
                // under the anchor view.
                if (anchorView.findViewById<TextInputEditText>(R.id.url_input) != null)
                    anchorView.findViewById<TextInputEditText>(R.id.url_input).setText(item.text)
            }
        }
    }
}
