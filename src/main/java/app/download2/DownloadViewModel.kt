package app.download2

import app.download.util.AppSettings
import app.download.util.HeadInfoFetcher
import com.telrania.idm.R
import com.telrania.idm.entity.DownloadHeadInfo
import o.r.q_2
import o.r.y
import r.a.k.a

class DownloadViewModel(
	val downloadSource: AppSettings,
	val networkClient: HeadInfoFetcher
) : y()
{
	val disposables = a()

	val fileName = q_2<String>()
	val url = q_2<String>()
	val finished = q_2<Boolean>()
	val ready = q_2<Boolean>()
	val sizeText = q_2<String>()
	val actionEnabled = q_2<Boolean>()
	val supportsResume = q_2<Boolean>()
	val supportsMultipart = q_2<Boolean>()

	val loading = q_2<Boolean>()
	val emptyText = q_2<Int>()
	val addLabel = q_2<Int>()
	val cancelLabel = q_2<Int>()
	val startLabel = q_2<Int>()

	var headInfo: DownloadHeadInfo? = null

	/**
	 * These are the defaults shown before any head request; the head-info observers replace them.
	 */
	init
	{
		supportsResume.j(downloadSource.isUseTitleAsFilename)
		supportsMultipart.j(downloadSource.isOpenDownloadList)
		emptyText.j(R.string.text_empty)
		sizeText.j("-")

		ready.j(false)
		finished.j(false)
		addLabel.j(R.string.button_add)
		cancelLabel.j(R.string.button_cancel)
		startLabel.j(R.string.button_start)
	}

	override fun h()
	{
		disposables.e()
	}

	/**
	 * Leaves ready unchanged; only the success path sets it to true.
	 */
	fun showError()
	{
		loading.j(false)
		finished.j(true)
		emptyText.j(R.string.text_failed_get_info)
	}
}
