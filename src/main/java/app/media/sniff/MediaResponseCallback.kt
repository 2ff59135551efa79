/*
 * Turns the response to a ranged GET into one of three results for the awaiting coroutine. It
 * gives null on failure or a non-success status, the body text for an HTML reply, and a HeaderData
 * describing the file otherwise. A missing Content-Type counts as text/html, so such a reply is
 * read as text.
 */
package app.media.sniff

import app.extractor.model.HeaderData
import java.io.IOException
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

internal class MediaResponseCallback(
    private val continuation: CancellableContinuation<Any?>,
    fetcher: HttpFetcher,
    requestBuilder: Request.Builder,
    private val url: String,
    private val userAgent: String?
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        continuation.resume(null)
    }

    override fun onResponse(call: Call, response: Response) {
        if (!response.isSuccessful) {
            response.body?.close()
            continuation.resume(null)
            return
        }
        val contentType = response.header("Content-Type") ?: "text/html"
        var length =
            response.header("Content-Length")?.toLongOrNull() ?: -1L
        if (contentType.contains("text/html")) {
            // A body that breaks off while read resumes with null, as a failed request does.
            runCatching { response.body?.string() }.getOrNull().let { s ->
                response.body?.close()
                continuation.resume(s)
            }
        } else {
            if (length < 0) {
                length = -1L
                val contentRange =
                    response.header("Content-Range")
                if (contentRange != null) {
                    try {
                        length = contentRange.split("/")[1].toLong()
                    } catch (_: Exception) { }
                }
            }

            val contentDisposition =
                response.header("Content-Disposition") ?: ""
            val header = HeaderData(
                requestUrl = url,
                finalUrl = response.request.url.toString(),
                contentDisposition = contentDisposition,
                fileType = contentType,
                fileSize = length, userAgent = userAgent
            )
            // The body is closed unread, because only the headers feed the HeaderData.
            response.body?.close()
            continuation.resume(header)
        }
    }
}
