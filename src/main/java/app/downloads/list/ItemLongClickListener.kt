/*
 * Starts selection mode on a long press of a download row and selects the pressed item. It returns
 * false when the holder has no position or a mode is already active, leaving the press unhandled.
 * The adapter's context must be an AppCompatActivity, or the cast throws.
 */
package app.downloads.list

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

class ItemLongClickListener(val adapter: DownloadItemAdapter, val holder: DownloadItemAdapter.DownloadViewHolder) :
    View.OnLongClickListener {

    override fun onLongClick(view: View?): Boolean {
        val position = holder.adapterPosition
        if (position == RecyclerView.NO_POSITION) {
            return false
        }
        val item = adapter.getItemAt(position)
        if (adapter.actionMode != null) {
            return false
        }
        adapter.actionMode = (adapter.context as AppCompatActivity).startSupportActionMode(adapter.actionModeCallback)
        DownloadItemAdapter.toggleSelection(adapter, item, view)
        return true
    }
}
