/*
 * Shows a paged list of bookmarks with title, URL and favicon, and lets the user select several
 * rows through a support action mode. A long press, handled by BookmarkLongClickListener, starts
 * the mode and selects the pressed row. While actionModeActive is true, taps add rows to
 * selectedItems or remove them. A menu action hands a copy of the selection to the
 * BookmarkActionListener and ends the mode. onDestroyActionMode then resets the flag, empties the
 * selection and rebinds every row, so the highlight drawn on tap and the one drawn in
 * onBindViewHolder stay in step.
 */
package app.downloads.list

import android.graphics.Color
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ActionMode
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.billing.BookmarkActionListener
import app.download.BookmarkItem
import app.download.util.AppSettings
import com.bumptech.glide.Glide
import com.telrania.idm.R

class BookmarkAdapter(private val settings: AppSettings, private val listener: BookmarkActionListener?) : PagedListAdapter<BookmarkItem, BookmarkAdapter.BookmarkViewHolder>(diffCallback) {

    /**
     * Only onCreateActionMode sets this to true and only onDestroyActionMode sets it back to
     * false; taps change the selection only while it is true.
     */
    private var actionModeActive: Boolean = false
    /**
     * Membership is tested with the item's equals through contains, and insertion order is kept,
     * so items[0] below is the earliest item still selected.
     */
    private val selectedItems: MutableList<BookmarkItem>
    /**
     * The long-click listener assigns this and refuses to start a second mode while it is
     * non-null; the adapter uses it to finish or invalidate the running mode.
     */
    var actionMode: ActionMode? = null
    val actionModeCallback: ActionMode.Callback

    init {
        actionModeActive = false
        selectedItems = mutableListOf()
        actionModeCallback = object : ActionMode.Callback {

            // Copying and opening a link only apply to a single selected item
            override fun onPrepareActionMode(mode: ActionMode, menu: Menu?): Boolean {
                // Example: with two rows selected both entries hide, and after deselecting one
                // they show again, because toggleSelection invalidates the mode after every
                // change.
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
                mode?.menuInflater?.inflate(R.menu.bookmark_action_menu, menu)
                return true
            }

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem?): Boolean {
                if (listener != null) {
                    // The selection is copied first because finish() below leads to
                    // onDestroyActionMode, which clears selectedItems; the copy keeps the
                    // listener's list intact.
                    val items = ArrayList(selectedItems)
                    when (item?.itemId) {
                        R.id.delete_menu -> listener.onDeleteBookmarks(items)
                        R.id.menu_share_link -> listener.onShareBookmarks(items)
                        R.id.copy_link_menu -> listener.onCopyBookmark(items[0])
                        R.id.menu_open_link -> listener.onOpenBookmark(items[0])
                    }
                }
                // Every menu action ends the mode, whether or not a listener was set.
                actionMode?.finish()
                return true
            }

            override fun onDestroyActionMode(mode: ActionMode) {
                actionModeActive = false
                actionMode = null
                selectedItems.clear()
                // Rebinds all rows so that highlighted backgrounds return to the theme colour.
                notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookmarkViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_bookmarks_item, parent, false)
        return BookmarkViewHolder(view)
    }

    override fun onBindViewHolder(holder: BookmarkViewHolder, position: Int) {

        val bookmarkItem = getItem(position)
        if (bookmarkItem != null) {
            holder.titleView.text = bookmarkItem.title
            holder.urlView.text = bookmarkItem.url
            // Holders are recycled and may still carry another row's colour, so the background is
            // set on every bind.
            if (selectedItems.contains(bookmarkItem)) {
                holder.main.setBackgroundColor(Color.LTGRAY)
            } else {
                holder.main.setBackgroundColor(if (settings.isDarkThemeEnabled()) Color.DKGRAY else Color.WHITE)
            }

            // Asks a public favicon service for the icon of the bookmark's URL and shows the
            // fallback drawable if the load fails.
            with(Glide.with(holder.main.context)) {
                load("http://www.google.com/s2/favicons?domain=" + bookmarkItem.url)
                        .error(R.drawable.ic_public_black_24dp)
                        .into(holder.faviconView)
            }

            // The listeners are set again on each bind so that they capture this row's item; a tap
            // does nothing unless the action mode is running.
            holder.main.setOnClickListener {
                toggleSelection(bookmarkItem, it)
            }
            // The options button bypasses selection and asks the listener to delete only this
            // bookmark.
            holder.optionsButton.setOnClickListener {
                val items = ArrayList<BookmarkItem>()
                items.add(bookmarkItem)
                listener?.onDeleteBookmarks(items)
            }
            holder.main.setOnLongClickListener(BookmarkLongClickListener(this, holder))
        }
    }

    /**
     * Recolours the tapped view directly rather than rebinding it. Removing the last selected item
     * finishes the mode, and onDestroyActionMode then completes the cleanup. The final invalidate
     * reruns onPrepareActionMode so the single-item entries follow the new count.
     */
    fun toggleSelection(bookmarkItem: BookmarkItem?, view: View) {
        if (actionModeActive) {
            if (selectedItems.contains(bookmarkItem)) {
                selectedItems.remove(bookmarkItem)
                view.setBackgroundColor(if (settings.isDarkThemeEnabled()) Color.DKGRAY else Color.WHITE)
                if (selectedItems.size == 0) {
                    actionMode?.finish()
                    actionMode = null
                }
            } else {
                if (bookmarkItem != null) {
                    selectedItems.add(bookmarkItem)
                }
                view.setBackgroundColor(Color.LTGRAY)
            }
        }
        actionMode?.invalidate()
    }

    fun getBookmarkAt(position: Int): BookmarkItem? {
        return getItem(position)
    }

    inner class BookmarkViewHolder(val main: View) : RecyclerView.ViewHolder(main) {
        val titleView: TextView = main.findViewById(R.id.bookmark_title)
        val urlView: TextView = main.findViewById(R.id.bookmark_url)
        val faviconView: ImageView = main.findViewById(R.id.faviconHolder)
        val optionsButton: ImageButton = main.findViewById(R.id.item_options)

        override fun toString(): String {
            return super.toString() + " '" + urlView.text + "'"
        }
    }

    companion object {
        /**
         * Rows count as the same bookmark when their ids match, and as unchanged when equals
         * holds, so an edited bookmark is redrawn in its existing row.
         */
        val diffCallback = object : DiffUtil.ItemCallback<BookmarkItem>() {
            override fun areContentsTheSame(oldItem: BookmarkItem, newItem: BookmarkItem): Boolean {
                return oldItem == newItem
            }

            override fun areItemsTheSame(oldItem: BookmarkItem, newItem: BookmarkItem): Boolean {
                return oldItem.id == newItem.id
            }
        }
    }
}
