/*
 * Reacts to taps for a browser fragment, either driving its sliding panel or acting on the current
 * tab, according to kind. The panel is looked up from the fragment's view on each tap, so
 * requireView throws IllegalStateException if the fragment has no view at that moment.
 */
package unnamed;

import android.view.View;

import com.telrania.idm.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.blocklist.view.BrowserTab;
import app.browser.BrowserFragment;

/**
 * kind 0 collapses the sliding panel, 1 reloads the current tab, and 2 expands the panel only when
 * it is collapsed.
 */
public final class PanelClickListener implements View.OnClickListener {
    public final int kind;
    public final BrowserFragment host;

    public PanelClickListener(int kind, BrowserFragment host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        SlidingUpPanelLayout.PanelState collapsed = SlidingUpPanelLayout.PanelState.COLLAPSED;
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                if (kind == 2) {
                    // Only a collapsed panel is expanded; any other state, such as already
                    // expanded, is left as is.
                    if (this.host.requireView().<SlidingUpPanelLayout>findViewById(R.id.slidingLayout).getPanelState() == collapsed) {
                        this.host.requireView().<SlidingUpPanelLayout>findViewById(R.id.slidingLayout).setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    }
                    return;
                }
                throw null;
            }
            // Kind 1 empties the current tab's media links; with no current tab it does nothing.
            BrowserTab tab = this.host.tabsViewModel.currentTab();
            if (tab != null) {
                tab.clearMediaLinks();
            }
        } else {
            this.host.requireView().<SlidingUpPanelLayout>findViewById(R.id.slidingLayout).setPanelState(collapsed);
        }
    }
}
