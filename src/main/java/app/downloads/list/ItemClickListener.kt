/*
 * Forwards a tap on a captured-link row to the adapter's listener, passing the item that was bound
 * when the listener was created.
 */
package app.downloads.list

import android.view.View
import app.download.MediaLinkItem

class ItemClickListener(val item: MediaLinkItem, val adapter: CapturedItemAdapter, holder: CapturedItemAdapter.CapturedViewHolder) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        adapter.listener.onDownloadMediaLink(item)
    }
}
