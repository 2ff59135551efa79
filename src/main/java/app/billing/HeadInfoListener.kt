package app.billing

import com.telrania.idm.entity.DownloadHeadInfo

/**
 * The confirmed link either opens in the browser (a webpage) or is added as a download.
 */
interface HeadInfoListener {

    fun onOpenInBrowser(headInfo: DownloadHeadInfo)
    fun onAddDownload(headInfo: DownloadHeadInfo)
}
