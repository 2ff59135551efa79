package unnamed;

import android.view.View;

import app.downloads.list.TabAdapter;

/**
 * Mode 0 closes a tab and mode 1 selects one. owner must be a TabAdapter and holder its
 * TabViewHolder.
 */
public final class ListItemClickListener implements View.OnClickListener {
    public final Object holder;
    public final Object owner;
    public final int mode;

    public ListItemClickListener(int mode, Object owner, Object holder) {
        this.mode = mode;
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        if (mode != 0) {
            if (mode != 1) {
                throw null;
            }
            int position = ((TabAdapter.TabViewHolder) this.holder).getAdapterPosition();
            // The listener is told before selectedPosition changes, so during onStatusCode it
            // still holds the old selection.
            if (position != -1) {
                ((TabAdapter) this.owner).getTabListener().onStatusCode(position);
                ((TabAdapter) this.owner).setSelectedPosition(position);
            }
        } else {
            int position = ((TabAdapter.TabViewHolder) this.holder).getAdapterPosition();
            if (position != -1) {
                TabAdapter tabAdapter = (TabAdapter) this.owner;
                // Passes whether the closed tab is the selected one. selectedPosition is left
                // unchanged here.
                tabAdapter.getTabListener().onStatusChanged(position, position == tabAdapter.getSelectedPosition());
            }
        }
    }
}
