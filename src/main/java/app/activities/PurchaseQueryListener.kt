/*
 * Handles the result of the billing inventory query for the main screen by checking both in-app
 * and subscription products. When neither has a purchase, it sets the activity's showAds flag to
 * false, refreshes the options menu and builds a fresh AdManager for the MainFragment. That
 * manager becomes the fragment's downloadTracker. It picks its ad provider from a remote setting
 * and then loads an ad with a MainAdLoadCallback.
 */
package app.activities

import app.ads.AdManager
import app.ads.AdReloader
import app.ads.FacebookAdProvider
import app.browser.MainFragment
import com.telrania.idm.activities.MainActivity
import org.solovyev.android.checkout.Inventory

class PurchaseQueryListener(
    private val activity: MainActivity
): Inventory.Callback {
    override fun onLoaded(billingResult: Inventory.Products) {
        val inappResult = billingResult.get("inapp")
        val subscriptionResult =billingResult.get("subs")
        // If the store supports neither product type, the handler returns here and leaves the ad
        // state untouched.
        if(!inappResult.supported && !subscriptionResult.supported){
            var msg =""
            for(s in arrayOf("Inapp not supported")){
                msg = StringBuilder(msg).append(if(msg.isEmpty()) s else StringBuilder(" ").append(s).toString()).toString()
            }
            return
        }
        // Any purchase of either kind means no ads
        if (inappResult.purchases.size>0 || subscriptionResult.purchases.size>0) {
            var msg =""
            for(s in arrayOf("Inapp purchased")){
                msg = StringBuilder(msg).append(if(msg.isEmpty()) s else StringBuilder(" ").append(s).toString()).toString()
            }
        }else{
            var msg =""
            for(s in arrayOf("AdFree = false")){
                msg = StringBuilder(msg).append(if(msg.isEmpty()) s else StringBuilder(" ").append(s).toString()).toString()
            }
            // showAds and the menu are updated before the fragment lookup, so they change even
            // when no MainFragment is attached.
            activity.showAds = false
            activity.invalidateOptionsMenu()

            (activity.supportFragmentManager.findFragmentByTag(MainFragment::class.java.simpleName) as MainFragment?)?.let {
                val callback = MainAdLoadCallback(activity)
                val helper = it.helper

                val manager = AdManager(it.requireActivity(), it.settings, helper)
                it.downloadTracker = manager
                manager.apply {
                    // the sixth character of the remote setting selects the ad provider
                    val providerSetting = helper?.getString("use_ad_provider") ?: ""
                    // The digit is the char minus '0', so a sixth char of '2' gives providerType
                    // 2. A setting shorter than six chars gives 1 and does not set loaded here.
                    providerType = if (providerSetting.length >= 6) {
                        loaded = true
                        providerSetting[5] - '0'
                    } else 1
                    // Only when loaded is set and the type is 1 does it build a
                    // FacebookAdProvider, whose AdReloader ties back to this manager and callback.
                    // Every other case falls through to the manager's own loadAd.
                    if(loaded && providerType == 1){
                        provider = FacebookAdProvider(this.activity, this.settings, AdReloader(this, callback))
                        (provider!! as FacebookAdProvider).loadAd(callback)
                    }else loadAd(callback)
                }
            }
        }

    }
}
