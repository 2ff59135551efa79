/*
 * On a long press, opens the history action mode and selects the pressed row. The press is not
 * consumed if the holder has no position or a mode is already active.
 */
package app.downloads.list

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

class HistoryLongClickListener(private val adapter: HistoryAdapter, private val holder: HistoryAdapter.HistoryViewHolder) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        val position = holder.adapterPosition
        if (position == RecyclerView.NO_POSITION) {
            return false
        }
        val item = adapter.getHistoryAt(position)
        if (adapter.actionMode != null) {
            return false
        }
        // This requires an AppCompatActivity context. The mode is stored before toggleSelection so
        // that its invalidate reaches the new mode.
        adapter.actionMode = (view.context as AppCompatActivity).startSupportActionMode(adapter.actionModeCallback)
        adapter.toggleSelection(item, view)
        return true

    }
}
