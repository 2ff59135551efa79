/*
 * Switches the browser's URL bar between editing and display. On focus it shows the current tab's
 * full URL, selected. On losing focus it clears the text and shows the tab title, or a default
 * prompt, as the hint.
 */
package app.activities

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.telrania.idm.R
import com.telrania.idm.activities.BrowserActivityNew

class UrlFocusChangeListener(private val browser: BrowserActivityNew) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // With no current tab, focus changes leave the bar untouched.
        val tab = browser.getViewModel().currentTab() ?: return
        if (hasFocus) {
            val url = tab.getUrl()
            if (url != null) {
                browser.findViewById<AppCompatEditText>(R.id.urlEditText).setText(url)
                // Selecting the whole URL lets the next typed character replace it: for example, a
                // 20-char URL gets selection 0 to 20.
                browser.findViewById<AppCompatEditText>(R.id.urlEditText).setSelection(0, url.length)
            } else {
                browser.findViewById<AppCompatEditText>(R.id.urlEditText).setText("")
            }
        } else {
            if (tab.getTitle().isNotEmpty()) {
                browser.findViewById<AppCompatEditText>(R.id.urlEditText).setText("")
                browser.findViewById<AppCompatEditText>(R.id.urlEditText).hint = tab.getTitle()
            } else {
                browser.findViewById<AppCompatEditText>(R.id.urlEditText).hint = browser.resources.getString(R.string.text_browser_url_input)
            }
        }
    }
}
