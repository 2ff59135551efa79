package app.browser

import w.b.a.a.f0
import w.b.a.a.n0

/**
 * Both success and failure re-query, so the list and the ownership check refresh after every
 * attempt.
 */
class PurchaseListener(private val fragment: RemoveAdsFragment) : n0 {

    override fun a(obj: Any?) {
        (obj as f0?).run {
            fragment.querySkuDetails()
        }
    }

    override fun b(code: Int, err: Exception?) {
        fragment.querySkuDetails()
    }
}
