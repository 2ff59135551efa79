/*
 * Handles taps on a row of the downloads list, with the behaviour picked by mode at construction.
 * Both modes resolve the holder's current adapter position and the item there; while the adapter
 * has an action mode active, a tap only toggles that item's selection. Otherwise mode 1 opens a
 * popup menu whose entries depend on the item's status, and mode 0 either forwards the item to the
 * adapter's download actions or first re-enables a disabled retry state. Any other mode throws a
 * NullPointerException.
 */
package unnamed;

import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.telrania.idm.R;

import java.util.Collections;
import java.util.List;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import app.download.DownloadItem;
import app.download.RetryInfo;
import app.downloads.list.ActionMenuListener;
import app.downloads.list.DownloadItemAdapter;

/**
 * Mode 0 handles a row click and mode 1 the options button.
 */
public final class DownloadItemClickListener implements View.OnClickListener {
    public final DownloadItemAdapter adapter;
    public final DownloadItemAdapter.DownloadViewHolder holder;
    public final int mode;

    public DownloadItemClickListener(int mode, DownloadItemAdapter adapter, DownloadItemAdapter.DownloadViewHolder holder) {
        this.mode = mode;
        this.adapter = adapter;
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
            // A position of NO_POSITION ignores the click.
            if (position != RecyclerView.NO_POSITION) {
                DownloadItem item = this.adapter.getItemAt(position);
                DownloadItemAdapter downloadItemAdapter = this.adapter;
                if (downloadItemAdapter.getActionMode() != null) {
                    // Here the holder's row view is passed, while mode 0 passes the tapped view.
                    DownloadItemAdapter.Companion.toggleSelection(downloadItemAdapter, item, this.holder.itemView);
                } else if (item != null) {
                    ImageButton imageButton = this.holder.getOptionsButton();
                    PopupMenu popup = new PopupMenu(downloadItemAdapter.getContext(), imageButton);
                    // With a one-element list every size check below holds, so visibility depends
                    // on status alone. Example: status 0 hides rename, send and update link but
                    // shows limit speed; status 3 shows rename and send and hides the other two.
                    List<DownloadItem> items = Collections.singletonList(item);
                    popup.getMenuInflater().inflate(R.menu.dlitem_context_menu, popup.getMenu());
                    // Status 3 marks a finished download.
                    MenuItem renameItem = popup.getMenu().findItem(R.id.rename_menu);
                    // Each entry is null-checked, so a menu resource without it is simply skipped.
                    if (renameItem != null) {
                        renameItem.setVisible(items.size() == 1 && items.get(0).status == 3);
                    }
                    MenuItem sendItem = popup.getMenu().findItem(R.id.send_menu);
                    if (sendItem != null) {
                        sendItem.setVisible(items.size() == 1 && items.get(0).status == 3);
                    }
                    MenuItem updateLinkItem = popup.getMenu().findItem(R.id.menu_update_download_link);
                    if (updateLinkItem != null) {
                        updateLinkItem.setVisible(items.size() == 1 && items.get(0).status != 3
                                && items.get(0).status != 0);
                    }
                    MenuItem limitSpeedItem = popup.getMenu().findItem(R.id.menu_limit_speed);
                    if (limitSpeedItem != null) {
                        limitSpeedItem.setVisible(items.size() == 1 && items.get(0).status != 3);
                    }
                    // The listener receives the same one-item list, so menu actions apply to this
                    // item only.
                    popup.setOnMenuItemClickListener(new ActionMenuListener(downloadItemAdapter, items));
                    popup.show();
                }
            }
        } else {
            int position = this.holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                DownloadItem item = this.adapter.getItemAt(position);
                DownloadItemAdapter downloadItemAdapter = this.adapter;
                if (downloadItemAdapter.getActionMode() != null) {
                    DownloadItemAdapter.Companion.toggleSelection(downloadItemAdapter, item, view);
                } else if (downloadItemAdapter.getDownloadActions() != null) {
                    long gid;
                    if (item != null) {
                        gid = item.getGid();
                    } else {
                        // A missing item gets -1, which the check below treats like gid 0: the tap
                        // is ignored.
                        gid = -1L;
                    }
                    if (gid > 0L) {
                        RetryInfo retryInfo = this.adapter.getDownloadStates().get(gid);
                        // A disabled retry state swallows this tap: it is re-enabled and only this
                        // row is redrawn, and only a later tap, or an item with no state, reaches
                        // onDownloadClicked.
                        if (retryInfo == null || retryInfo.getEnabled()) {
                            if (item != null) {
                                this.adapter.getDownloadActions().onDownloadClicked(item);
                            }
                        } else {
                            retryInfo.setEnabled(true);
                            this.adapter.notifyItemChanged(position);
                        }
                    }
                }
            }
        }
    }
}
