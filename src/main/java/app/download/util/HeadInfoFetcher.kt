/*
 * Sends a blocking request for a URL and collects download metadata from the response headers into
 * a DownloadHeadInfo. The user agent from AppSettings is both sent and stored in the result. A
 * non-success status or an HTML content type records the status code and message as an error, and
 * the response body is closed before returning.
 */
package app.download.util

import com.telrania.idm.entity.DownloadHeadInfo
import okhttp3.OkHttpClient
import okhttp3.Request

class HeadInfoFetcher(private val client: OkHttpClient,
                      private val settings: AppSettings) {

    fun fetchHeadInfo(url: String,
                      method: String,
                      cookies: String? = null,
                      referer: String? = null): DownloadHeadInfo {
        val requestBuilder = Request.Builder().apply {
            url(url)
            // The body is null, so the method has to be one that OkHttp accepts without a body,
            // such as HEAD or GET.
            method(method, null)
            header("User-Agent", settings.getUserAgent())
            cookies?.let { header("Cookie", it) }
            referer?.let { header("Referer", it) }
        }
        val response = client.newCall(requestBuilder.build()).execute()

        val info = DownloadHeadInfo(url, null, -1L, null, settings.getUserAgent(), null, false)
        // override request url for dailymotion download
        if (url.contains("dailymotion.com")) info.url = response.request.url.toString()

        // A missing length header gives 0, not the -1 set in the constructor.
        info.fileSize = response.headers["Content-Length"]?.toLong() ?: 0L
        info.fileType = response.headers["Content-Type"] ?: "text/html"

        val disposition = response.headers["Content-Disposition"] ?: ""
        info.parseContentDisposition(disposition)
        // An HTML content type is treated as an error even when the status is 2xx.
        if (!response.isSuccessful || info.fileType?.contains("text/html") == true) {
            info.errorCode = response.code
            info.errorMsg = response.message
        }

        response.body?.close()
        return info
    }
}
