/*
 * Resolves a text request to the response body, or to an empty string on transport failure, a
 * non-success status, an unwanted content type, an oversize body or any error while reading.
 */
package app.media.sniff

import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

internal class TextResponseCallback(private val continuation: CancellableContinuation<String>) :
    Callback {
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        continuation.resume("")
    }

    override fun onResponse(call: Call, response: Response) {
        if (!response.isSuccessful) {
            response.body?.close()
            continuation.resume("")
            return
        }

        try {
            val contentType = response.header("Content-Type")
                ?.lowercase(Locale.getDefault())
            val size =
                (response.header("Content-Length")?.toLongOrNull()
                    ?: 0L)
            // Only HTML, JSON or mpegurl content of up to 5000000 declared bytes is read. A
            // missing Content-Length counts as 0 and passes, while a missing Content-Type is
            // rejected.
            if (contentType != null && size <= 5000000 &&
                (contentType.contains("text/html")
                        || contentType.contains("json")
                        || contentType.contains("mpegurl"))
            ) {
                continuation.resume(response.body?.string() ?: "")
            } else {
                response.body?.close()
                continuation.resume("")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            continuation.resume("")
        }
    }
}
