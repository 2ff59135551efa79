package app.download2

import io.reactivex.functions.Consumer

class HeadInfoErrorObserver<T>(val viewModel: DownloadViewModel) : Consumer<T>
{
	/**
	 * Any error value, whatever it holds, ends loading with the failure text.
	 */
	override fun accept(value: T)
	{
		viewModel.showError()
	}

}
