/*
 * Implemented by the taker of captured media links; each call passes one item.
 */
package app.billing

import app.download.MediaLinkItem

/**
 * Downloads a media link that the browser captured.
 */
interface MediaLinkListener {

    fun onDownloadMediaLink(item: MediaLinkItem)
}
