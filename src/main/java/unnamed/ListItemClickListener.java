/*
 * Reports taps on a tab row to the adapter's tab listener, mode 1 as a selection and mode 0 as a
 * close. A holder with no adapter position ignores the tap, and other modes throw a
 * NullPointerException.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.downloads.list.TabAdapter;

/**
 * Mode 0 closes a tab and mode 1 selects one.
 */
public final class ListItemClickListener implements View.OnClickListener {
    public final TabAdapter.TabViewHolder holder;
    public final TabAdapter owner;
    public final int mode;

    public ListItemClickListener(int mode, TabAdapter owner, TabAdapter.TabViewHolder holder) {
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
            int position = this.holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                // The listener is told before the adapter stores the new position, so during the
                // callback getSelectedPosition still returns the old one.
                this.owner.getTabListener().onTabSelected(position);
                this.owner.setSelectedPosition(position);
            }
        } else {
            int position = this.holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                TabAdapter tabAdapter = this.owner;
                // The flag tells the listener whether the closed tab is the selected one.
                tabAdapter.getTabListener().onTabClosed(position, position == tabAdapter.getSelectedPosition());
            }
        }
    }
}
