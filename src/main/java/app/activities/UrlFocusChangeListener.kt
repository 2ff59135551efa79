package app.activities

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.telrania.idm.R
import com.telrania.idm.activities.BrowserActivityNew

class UrlFocusChangeListener(private val browser: BrowserActivityNew) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        val tab = browser.tabManager.currentTab() ?: return
        if (hasFocus) {
            val url = tab.url
            if (url != null) {
                browser.findViewById<AppCompatEditText>(R.id.urlEditText).setText(url)
                browser.findViewById<AppCompatEditText>(R.id.urlEditText).setSelection(0, url.length)
            } else {
                browser.findViewById<AppCompatEditText>(R.id.urlEditText).setText("")
            }
        } else {
            if (tab.title.isNotEmpty()) {
                browser.findViewById<AppCompatEditText>(R.id.urlEditText).setText("")
                browser.findViewById<AppCompatEditText>(R.id.urlEditText).hint = tab.title
            } else {
                browser.findViewById<AppCompatEditText>(R.id.urlEditText).hint = browser.resources.getString(R.string.text_browser_url_input)
            }
        }
    }
}
