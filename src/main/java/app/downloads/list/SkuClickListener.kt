/*
 * Forwards the clicked SKU to the adapter's listener; nothing happens when that listener is null.
 */
package app.downloads.list

import android.view.View
import org.solovyev.android.checkout.Sku

class SkuClickListener(val sku: Sku, val adapter: SkuAdapter, holder: SkuAdapter.SkuViewHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        if (adapter.listener != null) {
            adapter.listener.onResult(sku)
        }
    }
}
