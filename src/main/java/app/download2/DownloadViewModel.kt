/*
 * Holds the observable state of a download dialog: the file name, URL, size text, readiness and
 * button labels. The constructor seeds it from AppSettings and from fixed string resources.
 * HeadInfoSuccessObserver and HeadInfoErrorObserver update it after a head-info fetch, and
 * showError is their shared failure path.
 */
package app.download2

import app.download.util.AppSettings
import app.download.util.HeadInfoFetcher
import com.telrania.idm.R
import com.telrania.idm.entity.DownloadHeadInfo
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable

class DownloadViewModel(
	val settings: AppSettings,
	val headInfoFetcher: HeadInfoFetcher
) : ViewModel()
{
	/**
	 * Disposed in onCleared, so subscriptions added here end with the ViewModel.
	 */
	val disposables = CompositeDisposable()

	val fileName = MutableLiveData<String>()
	val url = MutableLiveData<String>()
	val finished = MutableLiveData<Boolean>()
	val ready = MutableLiveData<Boolean>()
	val sizeText = MutableLiveData<String>()
	val actionEnabled = MutableLiveData<Boolean>()
	val useTitleAsFileName = MutableLiveData<Boolean>()
	val openDownloadList = MutableLiveData<Boolean>()

	val loading = MutableLiveData<Boolean>()
	val emptyText = MutableLiveData<Int>()
	val addLabel = MutableLiveData<Int>()
	val cancelLabel = MutableLiveData<Int>()
	val startLabel = MutableLiveData<Int>()

	/**
	 * Must be set before HeadInfoCallable runs, because it reads the URL from here; the success
	 * observer then writes the fetched details back into it.
	 */
	var headInfo: DownloadHeadInfo? = null

	init
	{
		// The settings are read once here; later changes to AppSettings are not picked up.
		useTitleAsFileName.setValue(settings.isUseTitleAsFilename())
		openDownloadList.setValue(settings.isOpenDownloadList())
		emptyText.setValue(R.string.text_empty)
		sizeText.setValue("-")

		ready.setValue(false)
		finished.setValue(false)
		addLabel.setValue(R.string.button_add)
		cancelLabel.setValue(R.string.button_cancel)
		startLabel.setValue(R.string.button_start)
	}

	override fun onCleared()
	{
		disposables.dispose()
	}

	/**
	 * Ends loading, marks the dialog finished and swaps in the failure text.
	 */
	fun showError()
	{
		loading.setValue(false)
		finished.setValue(true)
		emptyText.setValue(R.string.text_failed_get_info)
	}
}
