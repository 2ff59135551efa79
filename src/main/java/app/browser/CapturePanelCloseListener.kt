/*
 * Closes the capture panel: it clears the current tab's info with setTabInfo(null) and hides the
 * panel view. With no current tab, the click does nothing.
 */
package app.browser

import android.view.View
import android.widget.LinearLayout
import com.telrania.idm.R

internal class CapturePanelCloseListener(private val owner: BrowserFragment) : View.OnClickListener {

    override fun onClick(v: View) {

        val tab = owner.tabsViewModel.currentTab()
        if (tab != null) {
            tab.setTabInfo(null)

            owner.requireView().findViewById<LinearLayout>(R.id.capture_panel).visibility = View.GONE
        }
    }

}
