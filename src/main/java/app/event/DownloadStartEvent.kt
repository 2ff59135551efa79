/*
 * Bundles nullable DownloadHeadInfo, parent URL and CaptureData, compared by value.
 */
package app.event

import app.download.CaptureData
import com.telrania.idm.entity.DownloadHeadInfo

data class DownloadStartEvent(
	val dhInfo: DownloadHeadInfo?,
	val parentUrl: String?,
	val captureInfo: CaptureData?
)
