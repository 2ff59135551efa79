package app.billing

import org.solovyev.android.checkout.Sku

/**
 * Single callback that receives the chosen product.
 */
interface ResultListener {

    fun onResult(result: Sku)
}
