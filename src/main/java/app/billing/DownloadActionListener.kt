/*
 * Implemented by the host of the download list. Calls on one item take a DownloadItem. Deleting,
 * limiting speed, sharing links and sending files take a list, so they cover a whole selection.
 */
package app.billing

import app.download.DownloadItem

/**
 * The download list's actions on one download or on the selected ones.
 */
interface DownloadActionListener {

    fun onRefreshLinkInBrowser(item: DownloadItem)

    fun onCopyFolder(item: DownloadItem)

    fun onDeleteDownloads(items: List<DownloadItem>)

    fun onDownloadClicked(item: DownloadItem)

    fun onLimitSpeed(items: List<DownloadItem>)

    fun onShareLinks(items: List<DownloadItem>)

    fun onRenameDownload(item: DownloadItem)

    fun onCopyLink(item: DownloadItem)

    fun onTypeNewLink(item: DownloadItem)

    fun onSendFiles(items: List<DownloadItem>)
}
