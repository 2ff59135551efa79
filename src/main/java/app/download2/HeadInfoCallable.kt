package app.download2

import com.telrania.idm.entity.DownloadHeadInfo
import java.util.concurrent.Callable

class HeadInfoCallable<V>(
	val headInfo: DownloadHeadInfo?,
	val viewModel: DownloadViewModel
) : Callable<V>
{
	/**
	 * Sends a HEAD request for the URL; a null headInfo throws here.
	 */
	override fun call(): V = viewModel.headInfoFetcher.fetchHeadInfo(headInfo!!.url ?: "", "HEAD") as V
}
