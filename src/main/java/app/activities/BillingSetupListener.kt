/*
 * Shows a MoPub banner only to users with no in-app or subscription purchases, once the billing
 * inventory has loaded. onLoaded first needs at least one of the two product types to be
 * supported. With no purchases at all, it may build a banner, start the SDK and place the view in
 * the adViewHolder layout. If any purchase exists, it empties that holder instead. The banner is
 * stored in browser.adView, so the activity shares it.
 */
package app.activities

import android.content.res.Resources
import android.widget.LinearLayout
import com.telrania.idm.R
import com.telrania.idm.activities.BrowserActivityNew
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.logging.MoPubLog
import com.mopub.mobileads.MoPubView
import org.solovyev.android.checkout.Inventory

class BillingSetupListener(private val browser: BrowserActivityNew) : Inventory.Callback {

    override fun onLoaded(billingResult: Inventory.Products) {

        val inApp = billingResult.get("inapp")
        val subscriptions = billingResult.get("subs")

        // When neither product type is supported, nothing changes and the holder keeps whatever it
        // already shows.
        if (inApp.supported || subscriptions.supported) {
            if (inApp.purchases.size <= 0 && subscriptions.purchases.size <= 0) {
                // Needs the preference to be true (it defaults to true) and the second character
                // of the remote string to be the digit 1. For example, "01" passes and "00" does
                // not. A string shorter than two characters throws here.
                if (browser.settings.prefs.getBoolean("pref_enable_adblock", true)
                    && browser.remoteConfig.getString("use_ad_provider")[1] - '0' == 1) {
                    browser.adView = MoPubView(browser)
                    // Converts 50 dp to pixels with the system density. At density 2.0 the
                    // holder's minimum height becomes 100 px, matching HEIGHT_50.
                    browser.findViewById<LinearLayout>(R.id.adViewHolder).minimumHeight =
                        (50 * Resources.getSystem().displayMetrics.density).toInt()
                    browser.adView?.setAdSize(MoPubView.MoPubAdSize.HEIGHT_50)
                    browser.adView?.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID")
                    val initListener = BrowserAdInitListener(browser)
                    MoPub.initializeSdk(browser,
                        SdkConfiguration.Builder("YOUR_MOPUB_AD_UNIT_ID")
                            .withLogLevel(MoPubLog.LogLevel.NONE).withLegitimateInterestAllowed(false).build(),
                        initListener)
                    // The holder is cleared before adding, so repeated inventory loads never stack
                    // several banners.
                    browser.findViewById<LinearLayout>(R.id.adViewHolder).removeAllViews()
                    browser.findViewById<LinearLayout>(R.id.adViewHolder).addView(browser.adView)
                }
            } else {
                val adView = browser.findViewById<LinearLayout>(R.id.adViewHolder)
                adView.removeAllViews()
            }
        }
    }
}
