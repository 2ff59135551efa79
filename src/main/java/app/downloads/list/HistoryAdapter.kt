/*
 * Lists browser history entries in a paged list with title and URL, and supports selecting several
 * entries through a support action mode. HistoryLongClickListener starts the mode and selects the
 * pressed row; later taps toggle rows in selectedItems while actionModeActive holds. Choosing a
 * menu entry passes a snapshot of the selection to the HistoryActionListener and finishes the
 * mode. Destroying the mode clears the flag, the stored mode and the selection, and rebinds all
 * rows so their highlight matches.
 */
package app.downloads.list

import android.graphics.Color
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.view.ActionMode
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.billing.HistoryActionListener
import app.download.BrowserHistoryItem
import app.download.util.AppSettings
import com.telrania.idm.R

class HistoryAdapter(private val settings: AppSettings, private val listener: HistoryActionListener?) : PagedListAdapter<BrowserHistoryItem, HistoryAdapter.HistoryViewHolder>(diffCallback) {

    /**
     * This becomes true in onCreateActionMode and false in onDestroyActionMode; outside that
     * window toggleSelection leaves the selection alone.
     */
    private var actionModeActive: Boolean = false
    /**
     * contains compares items with equals, and the list keeps selection order, so items[0] is the
     * oldest remaining selection.
     */
    private val selectedItems: MutableList<BrowserHistoryItem>
    /**
     * A non-null value blocks HistoryLongClickListener from opening another mode.
     */
    var actionMode: ActionMode? = null
    val actionModeCallback: ActionMode.Callback

    init {
        actionModeActive = false
        selectedItems = mutableListOf()
        actionModeCallback = object : ActionMode.Callback {

            // Copying and opening a link only apply to a single selected item
            override fun onPrepareActionMode(mode: ActionMode, menu: Menu?): Boolean {
                // Example: selecting a second entry hides both items, and deselecting back to one
                // restores them, because each toggle invalidates the mode.
                if (selectedItems.size > 1) {
                    menu?.findItem(R.id.copy_link_menu)?.isVisible = false
                    menu?.findItem(R.id.menu_open_link)?.isVisible = false
                } else {
                    menu?.findItem(R.id.copy_link_menu)?.isVisible = true
                    menu?.findItem(R.id.menu_open_link)?.isVisible = true
                }

                return false
            }

            override fun onCreateActionMode(mode: ActionMode?, menu: Menu): Boolean {
                actionModeActive = true
                mode?.menuInflater?.inflate(R.menu.history_action_menu, menu)
                return true
            }

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem?): Boolean {
                if (listener != null) {
                    // A snapshot is needed because finishing the mode clears selectedItems through
                    // onDestroyActionMode.
                    val items = ArrayList(selectedItems)
                    when (item?.itemId) {
                        R.id.delete_menu -> listener.onDeleteHistoryItems(items)
                        R.id.menu_share_link -> listener.onShareHistoryItems(items)
                        R.id.copy_link_menu -> listener.onCopyHistoryItem(items[0])
                        R.id.menu_open_link -> listener.onOpenHistoryItem(items[0])
                    }
                }
                // The mode closes after any menu entry, even when the listener is null.
                actionMode?.finish()
                return true
            }

            override fun onDestroyActionMode(mode: ActionMode) {
                actionModeActive = false
                actionMode = null
                selectedItems.clear()
                // Forces every row to rebind so that selected backgrounds are reset.
                notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_browserhistory, parent, false)
        return HistoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {

        val historyItem = getItem(position)
        if (historyItem != null) {
            holder.titleView.text = historyItem.title
            holder.urlView.text = historyItem.url
            // The background is set on every bind because recycled holders may hold another
            // entry's highlight.
            if (selectedItems.contains(historyItem)) {
                holder.main.setBackgroundColor(Color.LTGRAY)
            } else {
                holder.main.setBackgroundColor(if (settings.isDarkThemeEnabled()) Color.DKGRAY else Color.WHITE)
            }
            // Rebinding replaces the listeners so that each captures the current entry; taps
            // outside action mode only invalidate.
            holder.main.setOnClickListener {
                toggleSelection(historyItem, it)
            }
            // Deletes just this entry through the listener, without touching the selection.
            holder.optionsButton.setOnClickListener {
                val items = ArrayList<BrowserHistoryItem>()
                items.add(historyItem)
                listener?.onDeleteHistoryItems(items)
            }
            holder.main.setOnLongClickListener(HistoryLongClickListener(this, holder))
        }
    }

    /**
     * Adds or removes the entry and paints the given view at once rather than rebinding.
     * Deselecting the last entry ends the mode. Invalidating afterwards refreshes which menu items
     * are visible.
     */
    fun toggleSelection(historyItem: BrowserHistoryItem?, view: View) {
        if (actionModeActive) {
            if (selectedItems.contains(historyItem)) {
                selectedItems.remove(historyItem)
                view.setBackgroundColor(if (settings.isDarkThemeEnabled()) Color.DKGRAY else Color.WHITE)
                if (selectedItems.size == 0) {
                    actionMode?.finish()
                    actionMode = null
                }
            } else {
                if (historyItem != null) {
                    selectedItems.add(historyItem)
                }
                view.setBackgroundColor(Color.LTGRAY)
            }
        }
        actionMode?.invalidate()
    }

    fun getHistoryAt(position: Int): BrowserHistoryItem? {
        return getItem(position)
    }

    inner class HistoryViewHolder(val main: View) : RecyclerView.ViewHolder(main) {
        val titleView: TextView
        val urlView: TextView
        val optionsButton: ImageButton

        init {
            titleView = main.findViewById(R.id.history_title)
            urlView = main.findViewById(R.id.history_url)
            optionsButton = main.findViewById(R.id.item_options)
        }

        override fun toString(): String {
            return super.toString() + " '" + urlView.text + "'"
        }
    }

    companion object {
        val diffCallback = object : DiffUtil.ItemCallback<BrowserHistoryItem>() {
            override fun areContentsTheSame(oldItem: BrowserHistoryItem, newItem: BrowserHistoryItem): Boolean {
                return oldItem == newItem
            }

            override fun areItemsTheSame(oldItem: BrowserHistoryItem, newItem: BrowserHistoryItem): Boolean {
                // Identity comes from gid and content from equals, so a changed entry with the
                // same gid is updated in its existing row.
                return oldItem.gid == newItem.gid
            }
        }
    }
}
