package app.download.task

import com.facebook.ads.InterstitialAd
import com.telrania.idm.service.DownloaderService
import w.b.a.a.x

class BillingCheckListener(private val service: DownloaderService) : x.a {

    override fun a(result: x.c) {
        val inapp = result.d("inapp")
        val subs = result.d("subs")
        // Nothing happens unless the inapp or subs result has b set.
        if (!inapp.b && !subs.b) return

        // With no inapp and no subs entries, the service is marked non-premium and an ad is
        // created once.
        if (inapp.a().size <= 0 && subs.a().size <= 0) {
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
