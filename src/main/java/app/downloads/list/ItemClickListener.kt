package app.downloads.list

import android.view.View
import app.download.DownloadItem2

/**
 * Tapping the row does the same as the menu's download entry.
 */
class ItemClickListener(val item: DownloadItem2, val adapter: CapturedItemAdapter, holder: CapturedItemAdapter.CapturedViewHolder) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        adapter.repository.onResponse(item)
    }
}
