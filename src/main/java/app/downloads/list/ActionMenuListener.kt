/*
 * Forwards a choice from a download row's popup menu to the adapter's download action handler,
 * passing the list of items that was captured when the listener was created. Actions for a single
 * item read the first list entry, so the list must not be empty when one of them is chosen.
 */
package app.downloads.list

import android.view.MenuItem
import androidx.appcompat.widget.PopupMenu
import app.download.DownloadItem
import com.telrania.idm.R

class ActionMenuListener(val adapter: DownloadItemAdapter, val selectedItems: List<DownloadItem>) :
    PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        // If the adapter has no action handler, nothing runs. The click still counts as consumed.
        adapter.downloadActions?.run {
            when (item.itemId) {
                R.id.delete_menu -> {
                    this.onDeleteDownloads(selectedItems)
                }
                R.id.copy_link_menu -> {
                    this.onCopyLink(selectedItems[0])
                }
                R.id.copy_folder_menu -> {
                    this.onCopyFolder(selectedItems[0])
                }
                R.id.send_menu -> {
                    this.onSendFiles(selectedItems)
                }
                R.id.rename_menu -> {
                    this.onRenameDownload(selectedItems[0])
                }
                R.id.menu_limit_speed -> {
                    this.onLimitSpeed(selectedItems)
                }
                R.id.menu_share_link -> {
                    this.onShareLinks(selectedItems)
                }
                R.id.menu_update_auto -> {
                    this.onRefreshLinkInBrowser(selectedItems[0])
                }
                R.id.menu_update_manual -> {
                    this.onTypeNewLink(selectedItems[0])
                }
                2202 -> {}
            }
        }
        // Returns true for every id, including ones that match no branch, so the popup never
        // passes the click on.
        return true
    }
}
