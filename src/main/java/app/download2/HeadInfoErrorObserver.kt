/*
 * Routes any error from the head-info fetch to the view model's showError.
 */
package app.download2

import io.reactivex.functions.Consumer

class HeadInfoErrorObserver(val viewModel: DownloadViewModel) : Consumer<Throwable>
{
	override fun accept(value: Throwable)
	{
		viewModel.showError()
	}

}
