package app.billing

import app.download.DownloadItem2

/**
 * Single callback that delivers a DownloadItem2 response.
 */
interface ResponseListener {

    fun onResponse(response: DownloadItem2)
}
