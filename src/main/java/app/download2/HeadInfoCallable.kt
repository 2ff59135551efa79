/*
 * Fetches head info with a HEAD request for headInfo's URL, or an empty string when the URL is
 * null; a null headInfo throws NullPointerException.
 */
package app.download2

import com.telrania.idm.entity.DownloadHeadInfo
import java.util.concurrent.Callable

class HeadInfoCallable(
	val headInfo: DownloadHeadInfo?,
	val viewModel: DownloadViewModel
) : Callable<DownloadHeadInfo>
{
	override fun call(): DownloadHeadInfo = viewModel.headInfoFetcher.fetchHeadInfo(headInfo!!.url ?: "", "HEAD")
}
