/*
 * Inventory callback that acts only when in-app or subscription products are supported. When
 * neither kind has any purchase, it clears the service's premium flag and creates the service's
 * interstitial ad if none exists yet.
 */
package app.download.task

import com.facebook.ads.InterstitialAd
import com.telrania.idm.service.DownloaderService
import org.solovyev.android.checkout.Inventory

class BillingCheckListener(private val service: DownloaderService) : Inventory.Callback {

    override fun onLoaded(result: Inventory.Products) {
        val inapp = result.get("inapp")
        val subs = result.get("subs")
        // Nothing happens unless the inapp or subs result is supported.
        if (!inapp.supported && !subs.supported) return

        if (inapp.purchases.size <= 0 && subs.purchases.size <= 0) {
            service.isPremium = false
            // Create interstitial ad if not premium
            if (!service.isPremium && service.interstitialAd == null) {
                service.interstitialAd = InterstitialAd(
                    service,
                    "YOUR_AUDIENCE_NETWORK_PLACEMENT_ID"
                )
            }
        }
    }
}
