/*
 * Starts the bookmark action mode on a long press and selects the pressed row. The press is
 * declined when the holder has no position or a mode is already running.
 */
package app.downloads.list

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

class BookmarkLongClickListener(private val adapter: BookmarkAdapter, private val holder: BookmarkAdapter.BookmarkViewHolder) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        val position = holder.adapterPosition
        if (position == RecyclerView.NO_POSITION) {
            return false
        }
        val item = adapter.getBookmarkAt(position)
        if (adapter.actionMode != null) {
            return false
        }
        // The row's context must be an AppCompatActivity. actionMode is assigned before
        // toggleSelection so that the new mode gets invalidated.
        adapter.actionMode = (view.context as AppCompatActivity).startSupportActionMode(adapter.actionModeCallback)
        adapter.toggleSelection(item, view)
        return true

    }
}
