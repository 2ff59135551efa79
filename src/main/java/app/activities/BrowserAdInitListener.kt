/*
 * Starts loading the browser's banner ad once the ad SDK reports that initialization has finished.
 */
package app.activities

import com.telrania.idm.activities.BrowserActivityNew
import com.mopub.common.SdkInitializationListener

class BrowserAdInitListener(private val browser: BrowserActivityNew) : SdkInitializationListener {
    override fun onInitializationFinished() {
        browser.adView?.loadAd()
    }
}
