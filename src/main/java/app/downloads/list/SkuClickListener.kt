package app.downloads.list

import android.view.View
import w.b.a.a.t0

class SkuClickListener(val sku: t0, val adapter: SkuAdapter, holder: SkuAdapter.SkuViewHolder) : View.OnClickListener {
    /**
     * With no listener, clicks are ignored.
     */
    override fun onClick(view: View) {
        if (adapter.listener != null) {
            adapter.listener.onResult(sku)
        }
    }
}
