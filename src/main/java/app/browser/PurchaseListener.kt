/*
 * Refreshes the remove-ads dialog's inventory after a purchase flow ends, whether it succeeded or
 * failed.
 */
package app.browser

import org.solovyev.android.checkout.Purchase
import org.solovyev.android.checkout.RequestListener

class PurchaseListener(private val fragment: RemoveAdsFragment) : RequestListener<Purchase> {

    override fun onSuccess(purchase: Purchase) {
        fragment.querySkuDetails()
    }

    override fun onError(code: Int, err: Exception) {
        fragment.querySkuDetails()
    }
}
