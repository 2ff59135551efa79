/*
 * Cancels the wrapped OkHttp call when the awaiting coroutine is cancelled.
 */
package app.media.sniff

import okhttp3.Call

internal class CallCanceller(private val call: Call) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        call.cancel()
    }
}
