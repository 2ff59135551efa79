package app.billing

import com.telrania.idm.entity.DownloadHeadInfo

/**
 * Success and failure both report through the same DownloadHeadInfo type.
 */
interface HeadInfoListener {

    fun onHeadInfoReceived(headInfo: DownloadHeadInfo)
    fun onHeadInfoFailed(headInfo: DownloadHeadInfo)
}
