/*
 * Keeps the owner's browser FAB out of the way of the sliding panel: the button hides when the
 * panel is fully expanded and may reappear when it collapses. Other panel states leave it as it
 * is.
 */
package app.browser

import android.view.View
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.telrania.idm.R
import com.sothree.slidinguppanel.SlidingUpPanelLayout

/**
 * Listener for sliding-up panel
 */
internal class FabPanelSlideListener(private val owner: BrowserFragment) : SlidingUpPanelLayout.PanelSlideListener {
    override fun onPanelSlide(panel: View, slideOffset: Float) {
        // Do nothing
    }

    override fun onPanelStateChanged(panel: View, previousState: SlidingUpPanelLayout.PanelState, newState: SlidingUpPanelLayout.PanelState) {
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            owner.requireView().findViewById<FloatingActionButton>(R.id.browserFab).hide()
        } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            // On collapse the FAB returns only if the download-link adapter has at least one item,
            // so an empty list keeps it hidden.
            if (owner.downloadLinkAdapter.itemCount > 0) {
                owner.requireView().findViewById<FloatingActionButton>(R.id.browserFab).show()
            }
        }
    }
}
