/*
 * Tells the download engine whether a network is up by asking ConnectivityManager for the active
 * network's NetworkInfo. A missing service or no active network both count as offline.
 * hasAllowedType simply returns the same answer.
 */
package app.download.util

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager

/** Whether the device is online, for the download engine. */
class ConnectivityChecker(private val application: Application, private val settings: AppSettings) {

    @Suppress("DEPRECATION")
    fun isConnected(): Boolean {
        val manager = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }

    /** Whether the connected network may carry downloads; no setting restricts the type, so any may. */
    fun hasAllowedType(): Boolean = isConnected()
}
