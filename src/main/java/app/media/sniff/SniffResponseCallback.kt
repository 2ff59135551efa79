/*
 * Maps the response to a fetchResource request into a HeaderData built from the final URL and the
 * Content-Disposition, Content-Type and Content-Length headers, and resumes the coroutine with it
 * in every case. Transport failures give success false with errorCode -1, and non-success statuses
 * copy the status code and message. With sniff on, a successful reply still counts as a failure
 * unless its extension is known and its content type is not a page, playlist or image.
 */
package app.media.sniff

import app.extractor.model.HeaderData
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

internal class SniffResponseCallback(
    private val continuation: CancellableContinuation<HeaderData?>,
    fetcher: HttpFetcher,
    requestBuilder: Request.Builder,
    private val url: String,
    private val userAgent: String?,
    private val sniff: Boolean
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        // With no response to read, finalUrl falls back to the requested URL.
        continuation.resume(HeaderData(
                requestUrl = url, finalUrl = url, contentDisposition = null,
                success = false, errorCode = -1, errorMessage = e.message
        ))
    }
    override fun onResponse(call: Call, response: Response) {
        val contentDisposition =
            response.header("Content-Disposition") ?: ""
        val contentType =
            response.header("Content-Type") ?: "text/html"
        val contentLength =
            response.header("Content-Length")?.toLongOrNull() ?: -1L
        val header = HeaderData(
            requestUrl = url,
            finalUrl = response.request.url.toString(),
            contentDisposition = contentDisposition,
            fileType = contentType,
            fileSize = contentLength,
            userAgent = userAgent
        )
        if (response.isSuccessful) {
            if (sniff) {
                // Example: extension "mp4" with video/mp4 is a hit. "jpg" with image/jpeg fails
                // the image/ test even though jpg is a listed image extension, and "mp4" served as
                // text/html fails too. Extension matching is case-sensitive; only the mpegurl test
                // ignores case.
                val ext = header.extension ?: ""
                // Only a known file type that is not a page, playlist or image counts as a hit
                if ((FileExtensions.isAudio(ext) ||
                            FileExtensions.isVideo(ext) ||
                            FileExtensions.isImage(ext) ||
                            FileExtensions.isDocument(ext) ||
                            FileExtensions.isExecutable(ext) ||
                            FileExtensions.isArchive(ext) ||
                            FileExtensions.isDatabase(ext)) &&
                    !contentType.contains("text/html") &&
                    !contentType
                        .lowercase(Locale.getDefault())
                        .contains("mpegurl") &&
                    !contentType.contains("image/")
                ) {
                    response.body?.close()
                    continuation.resume(header)
                } else {
                    // A rejected sniff still has a success status, so errorCode holds a code such
                    // as 200.
                    header.success = false
                    header.errorCode = response.code
                    header.errorMessage = response.message
                    response.body?.close()
                    continuation.resume(header)
                }
            } else {
                response.body?.close()
                continuation.resume(header)
            }
        } else {
            response.body?.close()
            header.success = false
            header.errorCode = response.code
            header.errorMessage = response.message
            continuation.resume(header)
        }
    }
}
