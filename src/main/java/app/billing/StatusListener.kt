package app.billing

/**
 * Receives a raw status code and changes to the started count and run state.
 */
interface StatusListener {

    fun onStatusCode(statusCode: Int)
    fun onStatusChanged(started: Int, runState: Boolean)
}
