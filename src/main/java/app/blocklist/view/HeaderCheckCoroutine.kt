package app.blocklist.view

import app.download.MediaLinkItem
import com.telrania.idm.entity.DownloadHeadInfo
import okhttp3.HttpUrl

/**
 * Fetches response headers for a download URL and stores them on the item. A known positive size
 * skips the fetch, but the listener still hears the tab changed.
 */
internal suspend fun checkHeaderValue(
    tab: WebViewTab,
    downloadInfo: DownloadHeadInfo,
    fileUrl: String,
    downloadItem: MediaLinkItem,
    isIncognito: Boolean,
    key: HttpUrl?
) {
    // Naming the download after the tab and letting the listener know.
    downloadInfo.name = tab.getTitle()
    tab.listener?.onTabChanged(tab)

    // If we already have header info, there is nothing to fetch.
    if (downloadInfo.fileSize > 0) {
        return
    }

    // Requesting header info
    val header = tab.http.fetchResource(fileUrl, tab.userAgent, sniff = true)

    // Only a successful response is kept. No response, or a positive error code, drops the pending
    // entry. Other failures leave it in place.
    if (header != null && header.success) {
        val headInfo = DownloadHeadInfo(header)
        downloadItem.headInfo = headInfo

        val downloadData = tab.getTabInfo()
        // A capture is treated as the same file only when both size and original name match. Its
        // cookies are then posted for the resolved URL.
        if (downloadData != null && downloadData.captureSize == headInfo.fileSize
            && downloadData.originalName == headInfo.origName) {
            tab.postCookieEvent(downloadData.captureGid, headInfo.url ?: fileUrl)
        }

        // Incognito downloads are never added to the tab's download list.
        if (!isIncognito) {

            synchronized(tab.downloadsLock) {
                // An entry already stored under these headers is kept, not replaced.
                if (!tab.downloads.containsKey(key)) {
                    tab.downloads[key] = downloadItem
                }
            }
        }
    } else if (header == null || header.errorCode > 0) {
        synchronized(tab.downloadsLock) {
            tab.downloads.remove(key)
        }
    }

    // Notifying that the tab has changed with new info.
    tab.listener?.onTabChanged(tab)
}
