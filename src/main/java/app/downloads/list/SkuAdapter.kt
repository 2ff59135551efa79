/*
 * Shows purchasable Checkout SKUs in a RecyclerView, each row with a title, price, description and
 * buy button. Callers fill items. Each bind cleans the title, adds a period label for
 * subscriptions, formats the description with the price and attaches a SkuClickListener that
 * passes the SKU to listener.
 */
package app.downloads.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.billing.ResultListener
import com.telrania.idm.R
import org.solovyev.android.checkout.Sku

class SkuAdapter(val context: Context, val listener: ResultListener?) : RecyclerView.Adapter<SkuAdapter.SkuViewHolder>() {
    /**
     * The adapter sends no change notifications for this list; whoever edits it has to call a
     * notify method.
     */
    val items: MutableList<Sku> = ArrayList()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: SkuViewHolder, position: Int) {
        val item = items[position]
        val itemType = item.id.product

        val rawTitle = item.title
        val i = rawTitle.indexOf("(")

        // Cuts at the first "(", so "Pro (My App)" becomes "Pro "; a "(" at index 0 leaves the
        // title whole.
        var title = if (i > 0) rawTitle.substring(0, i) else rawTitle

        // "subs" marks a subscription; its ISO 8601 period such as "P6M" maps to " (6 Months)",
        // and any unlisted period adds nothing.
        if (itemType == "subs") {
            val period = item.subscriptionPeriod

            title = StringBuilder(title).append(when(period) {
                "P3M" -> " (3 Months)"
                "P6M" -> " (6 Months)"
                "P1M" -> " (1 Month)"
                "P1Y" -> " (1 Year)"
                else -> ""
            }).toString()
        }

        holder.titleView.text = title
        holder.priceView.text = item.price
        // item.description is used as a format pattern, with the same value shown in priceView as its
        // argument.
        holder.descriptionView.text = (if (itemType == "subs")  StringBuilder(String.format(item.description, item.price)).append(context.resources.getString(R.string.text_subscription_extra)) else String.format(item.description, item.price)).toString()

        holder.purchaseButton.setOnClickListener(SkuClickListener(item, this, holder))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkuViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.skus_item_layout, parent, false)

        return SkuViewHolder(itemView)
    }

    inner class SkuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView  = itemView.findViewById(R.id.item_title)
        val priceView: TextView = itemView.findViewById(R.id.item_price)
        val descriptionView: TextView = itemView.findViewById(R.id.item_description)
        val purchaseButton: Button = itemView.findViewById(R.id.item_purchase_button)
    }
}
