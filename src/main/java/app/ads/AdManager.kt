/*
 * Fetches one native ad and shows it. AdManager.loadAd passes the request to its provider,
 * FacebookAdProvider asks the network with an AdReloader listening, and AdReloader renders the ad
 * into the container and then calls the AdLoadCallback. Until provider is assigned, loadAd does
 * nothing.
 */
package app.ads

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import app.download.util.AppSettings
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeAdView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.telrania.idm.R

/** Told when an ad has arrived. */
interface AdLoadCallback {
    fun onLoaded()
}

/**
 * The native ad of the main screen, for a user who has not paid: providerType picks the network
 * (1 is Facebook Audience Network), and only a chosen network is asked for an ad.
 */
class AdManager(val activity: Activity, val settings: AppSettings, val helper: FirebaseRemoteConfig?) {
    var providerType = 1
    var loaded = false
    var provider: FacebookAdProvider? = null

    /** The screen that holds the ad container. */
    val containerView: View
        get() = activity.findViewById(android.R.id.content)

    fun loadAd(callback: AdLoadCallback) {
        provider?.loadAd(callback)
    }
}

/**
 * Hears the network's answer for the manager: an ad is shown in the screen's ad container and
 * reported, no ad leaves the screen as it is.
 */
class AdReloader(private val manager: AdManager, private val callback: AdLoadCallback) : NativeAdListener {
    override fun onAdLoaded(ad: Ad) {
        // The container is looked up under the activity's content view. If it is missing, no ad is
        // shown, but the callback below still runs.
        manager.containerView.findViewById<LinearLayout>(R.id.nativeAdContainer)?.apply {
            removeAllViews()
            // The cast relies on this listener being given to NativeAd loads, as
            // FacebookAdProvider does.
            addView(NativeAdView.render(manager.activity, ad as NativeAd))
            visibility = View.VISIBLE
        }
        callback.onLoaded()
    }

    override fun onError(ad: Ad, error: AdError) {
        // A failed load only clears the flag; whatever the container showed stays.
        manager.loaded = false
    }

    override fun onMediaDownloaded(ad: Ad) {}

    override fun onAdClicked(ad: Ad) {}

    override fun onLoggingImpression(ad: Ad) {}
}

/** Asks Facebook Audience Network for a native ad. */
class FacebookAdProvider(private val activity: Activity, private val settings: AppSettings, private val listener: AdReloader) {
    var nativeAd: NativeAd? = null

    fun loadAd(callback: AdLoadCallback) {
        // Destroying the previous ad first means each provider holds at most one NativeAd at a
        // time.
        release()
        nativeAd = NativeAd(activity, "YOUR_AUDIENCE_NETWORK_PLACEMENT_ID").also {
            it.loadAd(it.buildLoadAdConfig().withAdListener(listener).build())
        }
    }

    fun resume() {}

    fun release() {
        nativeAd?.destroy()
        nativeAd = null
    }
}
