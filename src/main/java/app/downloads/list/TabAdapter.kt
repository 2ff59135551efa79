/*
 * Binds the browser's open tabs, held in the public tabs list, to rows showing each tab's favicon
 * and title, and highlights the row at selectedPosition. Callers change tabs and selectedPosition
 * directly and must notify the adapter themselves, since the adapter does not notify itself. Taps
 * on the close button and on the row go to ListItemClickListener with codes 0 and 1, together with
 * the adapter and the holder.
 */
package app.downloads.list

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.billing.TabListActionListener
import app.blocklist.view.BrowserTab
import app.download.util.AppSettings
import com.telrania.idm.R
import unnamed.ListItemClickListener

class TabAdapter(private val context: Context, private val preferences: AppSettings, val tabListener: TabListActionListener) : RecyclerView.Adapter<TabAdapter.TabViewHolder>() {

    var tabs: MutableList<BrowserTab> = mutableListOf()

    /**
     * The default of -1 matches no position, so no row starts highlighted.
     */
    var selectedPosition: Int = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
        val rootView = LayoutInflater.from(parent.context).inflate(R.layout.browser_tab_item_layout, parent, false)
        return TabViewHolder(rootView)
    }

    override fun onBindViewHolder(holder: TabViewHolder, position: Int) {

        // A bind for a position outside the list, such as 3 when tabs holds 3 items, leaves the
        // row as it was.
        if (position !in 0 until tabs.size) {
            return
        }
        tabs.getOrNull(position)?.let { tab ->
            with(holder) {

                iconView.setImageBitmap(tab.getFavicon())
                titleView.text = tab.getTitle()
                if (position == selectedPosition) {
                    // Bold is applied to the holder's original typeface, so repeated binds do not
                    // stack styles.
                    titleView.setTypeface(titleTypeface, Typeface.BOLD)
                    rootView.setBackgroundColor(ContextCompat.getColor(context, accentColor))

                } else {
                    // Recycled holders may have been bold, so this branch restores the text
                    // colours and the normal weight that were captured when the holder was
                    // created.
                    titleView.setTextColor(titleColors)
                    titleView.setTypeface(titleTypeface, Typeface.NORMAL)
                    rootView.setBackgroundColor( if (preferences.isDarkThemeEnabled()) Color.DKGRAY else Color.WHITE)
                }

                closeButton.setOnClickListener(ListItemClickListener(0, this@TabAdapter, holder))

                rootView.setOnClickListener(ListItemClickListener(1, this@TabAdapter, holder))
            }
        }
    }

    override fun getItemCount(): Int {
        return tabs.size
    }

    inner class TabViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rootView = view
        val iconView: AppCompatImageView = view.findViewById(R.id.fav_icon)
        val titleView: AppCompatTextView = view.findViewById(R.id.tab_title)
        val closeButton: AppCompatImageButton = view.findViewById(R.id.close_tab_button)
        /**
         * Captured once from the inflated layout so that non-selected rows can restore it.
         */
        val titleColors: ColorStateList = titleView.getTextColors()
        val accentColor: Int
        val titleTypeface: Typeface

        init {
            // Use the theme's accent colour resource, falling back to the app's own
            val typedValue = TypedValue()
            context.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true)
            // With resolveRefs true, resourceId is non-zero when the theme attribute points at a
            // resource; zero falls back to R.color.colorAccent. In both cases the result is a
            // resource id for ContextCompat.getColor, not a colour value.
            accentColor = if(typedValue.resourceId == 0) R.color.colorAccent else typedValue.resourceId
            titleTypeface = titleView.getTypeface()
        }
    }
}
