package app.download2

import r.a.l.b

class HeadInfoErrorObserver<T>(val viewModel: DownloadViewModel) : b<T>
{
	/**
	 * Any error value, whatever it holds, ends loading with the failure text.
	 */
	override fun a(value: T)
	{
		viewModel.showError()
	}

}
