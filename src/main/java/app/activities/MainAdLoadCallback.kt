/*
 * Ad load callback for the main screen. Its only action on load is a null check of the activity.
 */
package app.activities

import app.ads.AdLoadCallback
import com.telrania.idm.activities.MainActivity
import java.util.Objects

class MainAdLoadCallback(private val activity: MainActivity) : AdLoadCallback {
    override fun onLoaded() {
        Objects.requireNonNull(activity)
    }
}
