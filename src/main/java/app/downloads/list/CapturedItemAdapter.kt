/*
 * Shows captured media links in a RecyclerView. Each row gets the item's quality, title, URL, a
 * readable size and an icon. Each bind creates new click and options listeners that hold the bound
 * item, so a tap acts on whatever the row currently shows. Binding reads visibleItems, which
 * starts out as the same list object as allItems.
 */
package app.downloads.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.billing.MediaLinkListener
import app.download.MediaLinkItem
import com.telrania.idm.R
import java.text.DecimalFormat

/**
 * Lists captured links. Taps and the download entry of the options menu pass the item to
 * listener.onDownloadMediaLink.
 */
class CapturedItemAdapter(val listener: MediaLinkListener) :
    RecyclerView.Adapter<CapturedItemAdapter.CapturedViewHolder>() {

    /**
     * This is the backing list. Because visibleItems initially refers to this same object, items
     * added here become visible until visibleItems is set to another list.
     */
    val allItems = arrayListOf<MediaLinkItem>()

    /**
     * Both getItemCount and onBindViewHolder read this list, so replacing it changes what is
     * shown. A notify call is still needed for the view to refresh.
     */
    var visibleItems: List<MediaLinkItem> = allItems

    override fun onBindViewHolder(holder: CapturedViewHolder, position: Int) {
        // A position outside visibleItems leaves the holder untouched, so it keeps whatever it
        // last showed.
        visibleItems.getOrNull(position)?.let { item ->
            holder.qualityText.text = item.quality
            item.headInfo?.let { head ->
                holder.urlTitle.text = head.origName ?: ""
                holder.downloadUrl.text = head.url
                val fileSize = head.fileSize
                // A size of zero or less shows "-".
                if (fileSize > 0L) {
                    var sizeLabel = "-"
                    if (fileSize >= 0L) {
                        if (fileSize == 0L) {
                            sizeLabel = "0"
                        } else {
                            val units = arrayOf("B", "KB", "MB", "GB", "TB")
                            val size = fileSize.toDouble()
                            // This picks the 1024-based unit. For example, 1536 bytes gives
                            // log10(1536)/log10(1024) ≈ 1.06, which truncates to 1. That yields
                            // 1536/1024 = 1.5 with unit "KB", shown as "1.5 KB".
                            val digitGroups = (Math.log10(size) / Math.log10(1024.0)).toInt()
                            val format = DecimalFormat("#,##0.##")
                            sizeLabel = format.format(size / Math.pow(1024.0, digitGroups.toDouble())) + " " + units[digitGroups]
                        }
                    }
                    holder.sizeText.text = sizeLabel
                } else {
                    holder.sizeText.text = "-"
                }
            } ?: let {
                holder.urlTitle.text = ""
                holder.downloadUrl.text = ""
                holder.sizeText.text = "-"
            }
            holder.capturedIcon.setImageResource(item.iconRes)
            // The listeners are replaced on every bind because holders are reused across items.
            holder.rootView.setOnClickListener(ItemClickListener(item, this@CapturedItemAdapter, holder))
            holder.optionsButton.setOnClickListener(OptionsClickListener(item, this@CapturedItemAdapter, holder))
        }
    }

    override fun getItemCount() = visibleItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CapturedViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.download_list_item_layout_new, parent, false)
        return CapturedViewHolder(view)
    }

    inner class CapturedViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val qualityText: TextView = rootView.findViewById(R.id.quality_text)
        val urlTitle: TextView = rootView.findViewById(R.id.url_title)
        val sizeText: TextView = rootView.findViewById(R.id.size_text)
        val capturedIcon: ImageView = rootView.findViewById(R.id.captured_item_icon)
        val downloadUrl: TextView = rootView.findViewById(R.id.download_url)
        val optionsButton: ImageButton = rootView.findViewById(R.id.item_options)

        /**
         * Appends the shown title to the default description, which helps when logging holders.
         */
        override fun toString(): String {
            return super.toString() + " '" + urlTitle.text + "'"
        }
    }
}
