/*
 * Handles the editor action on the URL field. It sends the typed text to the current tab, moves
 * focus from the URL field to the toolbar, hides the keyboard and closes the bookmarks and history
 * screens.
 */
package app.activities

import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import com.telrania.idm.R
import com.telrania.idm.activities.BrowserActivityNew

class UrlSubmitListener(private val browser: BrowserActivityNew): TextView.OnEditorActionListener{
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        val url = v.text.toString()

        val tab = browser.getViewModel().currentTab()
        // With no current tab the text is dropped, but the bookmarks and history screens still close.
        tab?.navigate(url)

        browser.findViewById<AppCompatEditText>(R.id.urlEditText).clearFocus()
        browser.findViewById<Toolbar>(R.id.toolbar).requestFocus()
        browser.hideKeyboard()
        browser.popBookmarksFragment()
        browser.popHistoryFragment()
        // Returning true consumes the action for every actionId, so no default editor handling
        // follows.
        return true
    }

}
