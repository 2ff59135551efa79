package app.downloads.list

import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import app.download.DownloadItem2
import app.event.CopyToClipboardEvent
import app.event.ShareLinkEvent
import com.telrania.idm.R
import org.greenrobot.eventbus.EventBus

class OptionsClickListener(
    val item: DownloadItem2,
    val adapter: CapturedItemAdapter,
    holder: CapturedItemAdapter.CapturedViewHolder
) : View.OnClickListener {

    /**
     * Builds a new popup on every tap, anchored to the options button.
     */
    override fun onClick(v: View) {
        val popup = PopupMenu(v.context, v)
        val inflater: MenuInflater = popup.menuInflater
        inflater.inflate(R.menu.download_list_item_menu, popup.menu)
        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.menu_download_link -> {
                        // The qualified item is the captured link. Plain item here is the clicked
                        // MenuItem, which shadows it.
                        adapter.repository.onResponse(this@OptionsClickListener.item)
                    }
                    R.id.menu_copy_link -> {
                        EventBus.getDefault().post(CopyToClipboardEvent("url", this@OptionsClickListener.item.url))
                    }
                    R.id.menu_share_link -> {
                        // Share text is the link as text/plain, titled with the share string.
                        EventBus.getDefault().post(
                            ShareLinkEvent(
                                "text/plain",
                                v.context.getString(R.string.text_share_url),
                                this@OptionsClickListener.item.url
                            )
                        )
                    }
                }
                // Every choice is reported as handled, including ids not matched above.
                return true
            }
        })
        popup.show()
    }
}
