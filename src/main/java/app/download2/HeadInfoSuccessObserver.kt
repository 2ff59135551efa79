/*
 * Applies a fetched DownloadHeadInfo to the view model. A null result falls back to showError.
 * Otherwise it clears loading and marks the dialog ready and finished. It then branches on
 * errorCode: a web page shows browser and HTML labels, and a file copies its details into headInfo
 * and formats a readable size.
 */
package app.download2

import com.telrania.idm.R
import com.telrania.idm.entity.DownloadHeadInfo
import java.text.DecimalFormat
import kotlin.math.log10
import kotlin.math.pow
import io.reactivex.functions.Consumer

class HeadInfoSuccessObserver(val viewModel: DownloadViewModel) : Consumer<DownloadHeadInfo>
{
	override fun accept(value: DownloadHeadInfo?)
	{
		if (value != null)
		{
			viewModel.loading.setValue(false)
			viewModel.ready.setValue(true)
			viewModel.finished.setValue(true)

			// A non-negative errorCode is treated as a web page rather than a file.
			if (value.errorCode >= 0)
			{
				viewModel.emptyText.setValue(R.string.text_link_is_webpage)
				viewModel.startLabel.setValue(R.string.button_open_browser)
				viewModel.addLabel.setValue(R.string.button_download_html)
				// The safe calls make these writes no-ops when headInfo is null.
				viewModel.headInfo?.isOpenBrowser = true
				viewModel.headInfo?.isStartDownload = true
			}
			else
			{
				viewModel.headInfo?.url = value.url
				viewModel.headInfo?.fileSize = value.fileSize
				viewModel.headInfo?.fileType = value.fileType
				viewModel.headInfo?.parseContentDisposition(value.contentDisposition)

				viewModel.url.setValue(viewModel.headInfo?.url)
				viewModel.fileName.setValue(viewModel.headInfo?.name)
				viewModel.sizeText.setValue(buildString {
					// A negative size shows "-" and zero shows "0", which keeps log10 away from
					// zero and negative input.
					if (value.fileSize < 0)
					{
						append("-")
					}
					else if (value.fileSize == 0L)
					{
						append("0")
					}
					else
					{
						val units = arrayOf("B", "KB", "MB", "GB", "TB")
						// For example, 1536 bytes gives log10(1536)/log10(1024) ≈ 1.06, truncated
						// to 1, so 1536/1024 formats as "1.5 KB".
						val digitGroups = (log10(value.fileSize.toDouble()) / log10(1024.0)).toInt()
						val df = DecimalFormat("#,##0.##")
						append(df.format(value.fileSize / 1024.0.pow(digitGroups.toDouble())))
						append(" ")
						append(units[digitGroups])
					}
				})
			}
		}
		else
		{
			viewModel.showError()
		}
	}
}
