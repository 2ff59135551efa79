/*
 * A capture request carries the download's save name and original name, its file type and its
 * size, together with its gid.
 */
package app.billing

/**
 * A download's expired link, keyed by gid: a new link was found, or the browser is to capture one
 * (the referer may be null).
 */
interface LinkUpdateListener {

    fun onLinkUpdated(gid: Long, url: String)

    fun onCaptureRequested(gid: Long, saveName: String, originalName: String, fileType: String, size: Long, referer: String?)
}
