/*
 * Binds paged download items to card rows. Full binds read a DownloadItem. Partial binds apply
 * Bundle payloads, in which each key updates one part of the row. Rows waiting to retry show a
 * per-second countdown driven by downloadStates, looked up by gid. Multi-selection is run through
 * an ActionMode: ItemLongClickListener starts it, toggleSelection adds and removes entries in
 * selectedItems, and actionModeCallback shows the menu and clears the selection when the mode
 * ends.
 */
package app.downloads.list

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.view.ActionMode
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.billing.DownloadActionListener
import app.download.DownloadItem
import app.download.RetryInfo
import app.download.util.AppSettings
import app.download.util.DebugLog
import app.download.util.ErrorMessages
import app.download.util.formatFileSize
import app.download.util.parseIntPairs
import com.telrania.idm.R
import com.telrania.idm.widget.SplitProgressView
import java.util.concurrent.ConcurrentHashMap
import unnamed.DownloadItemClickListener

/**
 * downloadStates is keyed by gid and read only by updateCountdown. downloadActions may be null, in
 * which case menu actions do nothing.
 */
class DownloadItemAdapter(
    val context: Context,
    val prefs: AppSettings,
    val downloadActions: DownloadActionListener?,
    val downloadStates: ConcurrentHashMap<Long, RetryInfo>
) :
    PagedListAdapter<DownloadItem, DownloadItemAdapter.DownloadViewHolder>(DownloadDiffCallback()) {
    /**
     * Set in onCreateActionMode and cleared in onDestroyActionMode. toggleSelection changes
     * nothing while this is false.
     */
    var selectionMode = false
    /**
     * Assigned by ItemLongClickListener. While it is non-null, a further long press does not start
     * another mode.
     */
    var actionMode: ActionMode? = null
    /**
     * Rows are highlighted by gid, as toggleSelection matches entries, so a progress update keeps
     * the highlight.
     */
    val selectedItems = ArrayList<DownloadItem>()
    /**
     * Timers are stored under the hash code of a holder's speed TextView, so a new timer for the
     * same holder replaces the old entry.
     */
    val countdownTimers = SparseArray<CountDownTimer>()

    /**
     * Exposes getItem to the listener classes. For a position not yet loaded by paging, this can
     * return null.
     */
    fun getItemAt(index: Int): DownloadItem? {
        return getItem(index)
    }

    override fun onBindViewHolder(holder: DownloadViewHolder, position: Int) {
        // A null item, such as a paging placeholder, leaves the holder showing its previous
        // content.
        getItem(position)?.let { item ->
            holder.progressBar.isIndeterminate = item.percentOrUnknown < 0
            holder.progressBar.progress = item.computePercent()

            holder.segmentProgress.segmentBits = item.decodedData
            holder.segmentProgress.segmentCount = item.numPieces
            holder.segmentProgress.maxValue = item.pieceLength
            holder.segmentProgress.segmentCounts = parseIntPairs(item.dataSuffix)
            holder.segmentProgress.totalSize = item.totalSize

            // The segment view needs all five values set before updateProgress recomputes.
            // invalidate then triggers a redraw.
            holder.segmentProgress.updateProgress()
            holder.segmentProgress.invalidate()

            holder.statusIcon.setImageResource(item.statusIcon)
            holder.fileNameText.text = "${item.fileName ?: ""}"

            // For any non-zero status, the speed slot shows a retry countdown if one can start.
            // Otherwise the slot is blanked so no stale speed remains.
            if (item.status != 0) {
                val started = holder.updateCountdown(item.gid)

                if (!started) {
                    holder.speedText.text = ""
                }
            } else {
                // A recycled holder's retry countdown would overwrite this row's speed.
                holder.countDownTimer?.cancel()
                // A speed of zero or less shows "0 Bps" rather than a formatted value.
                if (item.downloadSpeed > 0L)
                    holder.speedText.text = "${formatFileSize(item.downloadSpeed)}ps"
                else
                    holder.speedText.text = "0 Bps"
            }

            val speedLimit = item.speedLimit
            // The icon shows only for limits from 1 to 100 on items whose status is not 3. For
            // example, a limit of 50 shows it, while 0 or 150 hide it. The
            // MAX_VALUE_DOWNLOAD_SPEED payload applies the same rule.
            if (item.status != 3 && speedLimit > 0L && speedLimit < 101) {
                holder.speedLimitIcon.visibility = View.VISIBLE
            } else {
                holder.speedLimitIcon.visibility = View.GONE
            }

            // Status 4 replaces the size with an error message in the error colour. The other
            // branch restores the colour saved when the holder was created, so a reused holder
            // does not stay red.
            if (item.status == 4) {
                holder.sizeText.setTextColor(ContextCompat.getColor(context, R.color.error_text_color))
                holder.sizeText.text = ErrorMessages.getErrorMessage(context, item.errorCode)
            } else {
                holder.sizeText.setTextColor(holder.defaultTextColors)
                holder.sizeText.text = item.sizeText
            }

            // Both branches set the background because a recycled card may still carry the
            // highlight of a previously selected item.
            if (selectedItems.any { it.gid == item.gid }) {
                (holder.itemView as CardView).setCardBackgroundColor(Color.LTGRAY)
            } else {
                (holder.itemView as CardView)
                    .setCardBackgroundColor(
                        if (prefs.isDarkThemeEnabled())
                            Color.DKGRAY
                        else
                            Color.WHITE)
            }
            holder.itemView.setOnClickListener(DownloadItemClickListener(0, this, holder))

            holder.optionsButton.setOnClickListener(DownloadItemClickListener(1, this, holder))

            // A long press on the row starts selection mode through ItemLongClickListener.
            holder.itemView.setOnLongClickListener(ItemLongClickListener(this, holder))
        }
    }

    /**
     * An empty payload list falls back to a full bind. Otherwise every payload must be a Bundle,
     * since the cast throws for any other type. Only the keys listed below are applied, and
     * unknown keys are ignored.
     */
    override fun onBindViewHolder(
        holder: DownloadViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            for (bundle in payloads) {
                bundle as Bundle
                for (key in bundle.keySet()) {
                    if (key == null) {
                        continue
                    }
                    when (key) {
                        "PROGRESS_STATUS" -> holder.progressBar.isIndeterminate =
                            bundle.getInt("PROGRESS_STATUS") < 0
                        "DOWNLOAD_PERCENT" -> holder.progressBar.setProgress(bundle.getInt("DOWNLOAD_PERCENT"))
                        "BITFIELD" -> {
                            // These companion values are read only when BITFIELD is present.
                            // Bundle.getInt and getLong return 0 for a missing key, so a payload
                            // carrying BITFIELD should carry them too.
                            val numPieces = bundle.getInt("NUM_PIECES")
                            // A missing bit field becomes an empty array rather than null.
                            val bitField = bundle.getByteArray("BITFIELD") ?: byteArrayOf()
                            val pieceLen = bundle.getInt("PIECE_LEN")
                            val segCounts = parseIntPairs(bundle.getString("PARTIAL_INFO"))
                            val totalSize = bundle.getLong("FILE_SIZE")

                            holder.segmentProgress.segmentBits = bitField
                            holder.segmentProgress.segmentCount = numPieces
                            holder.segmentProgress.maxValue = pieceLen
                            holder.segmentProgress.segmentCounts = segCounts
                            holder.segmentProgress.totalSize = totalSize

                            holder.segmentProgress.updateProgress()
                            holder.segmentProgress.invalidate()
                        }
                        "DOWNLOAD_SPEED" -> {
                            holder.speedText.text = bundle.getString("DOWNLOAD_SPEED")
                        }
                        "DOWNLOAD_STATUS" -> {
                            // The gid is used only to look up retry state for the countdown.
                            val gid = bundle.getLong("ITEM_GID")
                            val status = bundle.getInt("DOWNLOAD_STATUS")
                            val errorCode = bundle.getInt("ERROR_CODE")
                            val message = bundle.getString("MESSAGE")
                            holder.statusIcon.setImageResource(bundle.getInt("DOWNLOAD_STATUS_ICON"))

                            // This follows the same error and colour rule as the full bind, but it
                            // uses the payload's MESSAGE as the normal text.
                            if (status == 4) {
                                holder.sizeText.setTextColor(ContextCompat.getColor(context, R.color.error_text_color))
                                holder.sizeText.text = ErrorMessages.getErrorMessage(context, errorCode)
                            } else {
                                holder.sizeText.setTextColor(holder.defaultTextColors)
                                holder.sizeText.text = message
                            }
                            // This runs for every status change. It cancels any running countdown
                            // and starts a new one if a retry is pending. Unlike the full bind, it
                            // does not clear the speed text when no timer starts.
                            holder.updateCountdown(gid)
                        }
                        "FILE_NAME" -> holder.fileNameText.text = bundle.getString("FILE_NAME")
                        "MAX_DOWNLOAD_SPEED" -> {
                            val limit = bundle.getLong("MAX_DOWNLOAD_SPEED")
                            // When the status key is absent it defaults to 0, so only the 1 to 100
                            // limit range decides visibility.
                            if (bundle.getInt("DOWNLOAD_STATUS", 0) != 3 && limit > 0L && limit < 101) {
                                holder.speedLimitIcon.visibility = View.VISIBLE
                            } else {
                                holder.speedLimitIcon.visibility = View.GONE
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadViewHolder {
        // Passing false for attach lets RecyclerView add the view itself, while the parent still
        // supplies layout parameters.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.fragment_download_item_bak, parent, false)
        return DownloadViewHolder(view)
    }

    inner class DownloadViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val statusIcon: ImageView = view.findViewById(R.id.status_ic)
        val fileNameText: TextView = view.findViewById(R.id.item_number)
        val sizeText: TextView = view.findViewById(R.id.dl_size)
        val progressBar: ProgressBar = view.findViewById(R.id.dl_progress)
        val speedText: TextView = view.findViewById(R.id.speed_meter)
        val segmentProgress: SplitProgressView = view.findViewById(R.id.segment_progress)
        val optionsButton: ImageButton = view.findViewById(R.id.item_options)
        val speedLimitIcon: ImageView = view.findViewById(R.id.speed_limit_icon)
        /**
         * Captured from the freshly inflated view, before any error colour is applied, so status
         * changes can restore it.
         */
        val defaultTextColors = sizeText.textColors

        /**
         * Holds at most one live countdown per holder. Each call to updateCountdown cancels it
         * first.
         */
        var countDownTimer: CountDownTimer? = null

        /**
         * Returns true only when a new countdown starts. That requires retry state for the gid,
         * enabled being false, and time remaining. For example, a startTime of 10000, a
         * currentDelay() of 30000 and a current time of 25000 give 15000 ms, counted down in 1000
         * ms ticks.
         */
        fun updateCountdown(gid: Long): Boolean {
            DebugLog.log("Calling adjust timer for gid - ", gid, ", Timermap size - ", countdownTimers.size())
            countDownTimer?.cancel()

            downloadStates[gid]?.let { retry ->
                if (!retry.enabled) {
                    val millis = retry.startTime + retry.currentDelay() - System.currentTimeMillis()

                    if (millis > 0) {
                        countDownTimer = object : CountDownTimer(millis, 1000) {
                            override fun onTick(millisUntilFinished: Long) {
                                // In the last second, a generic retrying text replaces the clock.
                                if (millisUntilFinished >= 1000L) {
                                    speedText.text = context.getString(
                                        R.string.text_retrying_in,
                                        if (millisUntilFinished == Long.MAX_VALUE)
                                            "∞"
                                        else {
                                            // Example: 125000 ms gives 2 minutes and 5 seconds,
                                            // shown as "02m 05s". 45000 ms has no minutes and
                                            // shows "45s"; 3725000 ms shows "01h 02m 05s".
                                            val seconds = millisUntilFinished / 1000 % 60
                                            val minutes = (millisUntilFinished / (1000 * 60) % 60)
                                            // Hours wrap at 24. For example, 90000000 ms (25
                                            // hours) shows "01h 00m 00s".
                                            val hours = (millisUntilFinished / (1000 * 60 * 60) % 24)
                                            if (hours > 0)
                                                "%02dh %02dm %02ds".format(hours, minutes, seconds)
                                            else if (minutes > 0)
                                                "%02dm %02ds".format(minutes, seconds)
                                            else
                                                "%02ds".format(seconds)
                                        },
                                        if ((retry.retryCount + 1) < 999)
                                            (retry.retryCount + 1).toString()
                                        else
                                            "∞"
                                    )
                                } else {
                                    speedText.text = context.getString(R.string.text_retrying)
                                }
                            }

                            override fun onFinish() {
                                speedText.text = context.getString(R.string.text_retrying)
                            }
                        }.also {
                            it.start()
                            // The timer starts before it is registered. It keeps running until it
                            // finishes or the next updateCountdown on this holder cancels it.
                            countdownTimers.put(speedText.hashCode(), it)
                        }
                        return true
                    }
                }
            }
            return false
        }
    }

    val actionModeCallback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            // startSupportActionMode calls this before ItemLongClickListener calls
            // toggleSelection, so the first item can be selected.
            selectionMode = true
            mode?.menuInflater?.inflate(R.menu.dlitem_context_menu, menu)
            return true
        }

        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
            downloadActions?.let { actions ->
                val selData = ArrayList<DownloadItem>(selectedItems)

                when (item?.itemId) {
                    R.id.send_menu -> {
                        actions.onSendFiles(selData)
                    }
                    R.id.rename_menu -> {
                        // Single-item actions use the first selected entry.
                        actions.onRenameDownload(selData[0])
                    }
                    R.id.menu_share_link -> {
                        actions.onShareLinks(selData)
                    }
                    R.id.copy_folder_menu -> {
                        actions.onCopyFolder(selData[0])
                    }
                    R.id.copy_link_menu -> {
                        actions.onCopyLink(selData[0])
                    }
                    R.id.delete_menu -> {
                        actions.onDeleteDownloads(selData)
                    }
                    R.id.menu_limit_speed -> {
                        actions.onLimitSpeed(selData)
                    }
                }
            }
            // Every click ends the mode, including clicks on ids with no branch, so selection
            // always resets after an action.
            mode?.finish()
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            // Rename is offered only for exactly one item with status 3. Send needs every selected
            // item at status 3. Speed limit needs at least one item that is not at status 3.
            if (selectedItems.size == 1 && selectedItems[0].status == 3) {
                menu?.findItem(R.id.rename_menu)?.isVisible = true
            } else {
                menu?.findItem(R.id.rename_menu)?.isVisible = false
            }
            menu?.findItem(R.id.send_menu)?.isVisible =
                selectedItems.all { it.status == 3 }
            // The update-link entry is always hidden in this mode.
            menu?.findItem(R.id.menu_update_download_link)?.isVisible = false
            menu?.findItem(R.id.menu_limit_speed)?.isVisible =
                selectedItems.any { it.status != 3 }
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode?) {
            selectionMode = false
            actionMode = null
            selectedItems.clear()
            // A full rebind is needed to reset every highlighted card, because the selection is
            // gone.
            notifyDataSetChanged()
        }
    }

    companion object {
        /**
         * While not in selection mode, the only effect is invalidating any action mode. An item is
         * added only if neither the same object nor another entry with its gid is present.
         * Otherwise the same object is removed, or, failing that, the first entry with that gid.
         * Removing the last entry ends the mode. The final invalidate makes onPrepareActionMode
         * recompute which menu entries show. The view must be a CardView.
         */
        fun toggleSelection(adapter: DownloadItemAdapter, item: DownloadItem?, view: View?) {
            if (adapter.selectionMode) {
                item?.let {
                    if (it !in adapter.selectedItems && !adapter.selectedItems.any { ex -> ex.gid == it.gid }) {
                        adapter.selectedItems.add(it)
                        (view as CardView).setCardBackgroundColor(Color.LTGRAY)
                    } else {
                        if (!adapter.selectedItems.remove(it)) {
                            adapter.selectedItems.firstOrNull { ex -> ex.gid == it.gid }?.let { ex ->
                                adapter.selectedItems.remove(ex)
                            }
                        }
                        (view as CardView).setCardBackgroundColor(
                            if (adapter.prefs.isDarkThemeEnabled())
                                Color.DKGRAY
                            else
                                Color.WHITE
                        )
                        if (adapter.selectedItems.size == 0) {
                            // finish() runs onDestroyActionMode, which already nulls actionMode.
                            // Setting it null again here also covers a null-safe call that did
                            // nothing.
                            adapter.actionMode?.finish()
                            adapter.actionMode = null
                        }
                    }
                }
            }
            adapter.actionMode?.invalidate()
        }

        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<DownloadItem>() {
            // Rows are matched by gid, so an updated item replaces its row instead of being
            // treated as a new one.
            override fun areItemsTheSame(oldItem: DownloadItem, newItem: DownloadItem): Boolean {
                return oldItem.gid == newItem.gid
            }

            // Only these six fields decide whether contents changed. A change limited to speed,
            // file name or speed limit counts as unchanged here.
            override fun areContentsTheSame(oldItem: DownloadItem, newItem: DownloadItem): Boolean {
                return oldItem.status == newItem.status
                        && oldItem.percentOrUnknown == newItem.percentOrUnknown
                        && oldItem.pieceLength == newItem.pieceLength
                        && oldItem.totalSize == newItem.totalSize
                        && oldItem.numPieces == newItem.numPieces
                        && oldItem.url == newItem.url
            }
        }
    }
}
