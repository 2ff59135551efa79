/*
 * Shows a popup menu for a captured link and handles its choices. The download choice goes to the
 * adapter's listener. The copy and share choices are posted as events on the default EventBus,
 * carrying the item's URL, for whichever subscriber handles them. A new popup is built on every
 * click.
 */
package app.downloads.list

import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import app.download.MediaLinkItem
import app.event.CopyToClipboardEvent
import app.event.ShareLinkEvent
import com.telrania.idm.R
import org.greenrobot.eventbus.EventBus

class OptionsClickListener(
    val item: MediaLinkItem,
    val adapter: CapturedItemAdapter,
    holder: CapturedItemAdapter.CapturedViewHolder
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Anchoring the popup to the clicked options button places the menu next to it.
        val popup = PopupMenu(v.context, v)
        val inflater: MenuInflater = popup.menuInflater
        inflater.inflate(R.menu.download_list_item_menu, popup.menu)
        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(menuItem: MenuItem): Boolean {
                when (menuItem.itemId) {
                    R.id.menu_download_link -> {
                        adapter.listener.onDownloadMediaLink(item)
                    }
                    R.id.menu_copy_link -> {
                        // "url" is the label passed along with the link in the clipboard event.
                        EventBus.getDefault().post(CopyToClipboardEvent("url", item.url))
                    }
                    R.id.menu_share_link -> {
                        EventBus.getDefault().post(
                            ShareLinkEvent(
                                "text/plain",
                                v.context.getString(R.string.text_share_url),
                                item.url
                            )
                        )
                    }
                }
                // Every item counts as handled, even one that matches no branch.
                return true
            }
        })
        popup.show()
    }
}
