/*
 * Implemented by the party to be told; the call passes no details.
 */
package app.billing

/**
 * Single no-argument callback that signals a reset.
 */
interface ServiceStopListener {

    fun onServiceStopped()
}
