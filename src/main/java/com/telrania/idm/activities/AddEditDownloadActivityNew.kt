/*
 * Shows a dialog-style host for AddDownloadFragment, which shares a DownloadViewModel obtained
 * from the injected factory. A sticky DownloadStartEvent copies the head info into the view
 * model's LiveData fields. If size and type are known, the size text is formatted at once.
 * Otherwise HeadInfoCallable runs on the io scheduler, with observers on the main thread, and the
 * subscription is kept in the view model's disposables. After handling, the sticky event is
 * removed.
 */
package com.telrania.idm.activities

import android.os.Bundle
import android.widget.LinearLayout
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelProvider
import app.activities.ThemedBaseActivity
import io.reactivex.plugins.RxJavaPlugins
import app.browser.AddDownloadFragment
import app.download2.DownloadViewModel
import com.telrania.idm.entity.DownloadHeadInfo
import app.download2.HeadInfoCallable
import app.download2.HeadInfoErrorObserver
import app.download2.HeadInfoSuccessObserver
import app.event.DownloadStartEvent
import com.telrania.idm.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.text.DecimalFormat
import javax.inject.Inject
import kotlin.math.log10
import kotlin.math.pow

class AddEditDownloadActivityNew : ThemedBaseActivity() {
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    var viewModel: DownloadViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_addedit_download_new)

        setFinishOnTouchOutside(false)
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        // Must be set before events are handled, because the event handler skips everything while
        // viewModel is null; ViewModelProvider keeps the same instance across configuration
        // changes.
        viewModel = ViewModelProvider(this, viewModelFactory)[DownloadViewModel::class.java]
        val fm = supportFragmentManager
        fm.commit {
            add(R.id.fragment_container,
                    AddDownloadFragment(),
                    AddDownloadFragment::class.java.simpleName)
        }
    }

    /**
     * Delivered when onStart registers, which comes after onCreate has set viewModel.
     */
    @Subscribe(sticky = true)
    fun onDownloadStartEvent(event: DownloadStartEvent) {
        val internalModel = viewModel
        if (internalModel != null) {
            val headInfo = event.dhInfo
            internalModel.headInfo = headInfo
            if (headInfo != null) {
                internalModel.url.setValue(headInfo.url)
                internalModel.loading.setValue(true)
                internalModel.fileName.setValue(headInfo.name ?: "")
                // The action is enabled only when the head info has a title.
                internalModel.actionEnabled.setValue(headInfo.title != null)
                headInfo.let { hi ->
                    val fileSize = hi.fileSize
                    // Formatting is done here only for a positive size with a known type. Example:
                    // 5,000,000 bytes gives log base 1024 of 2.23, so 2, and 5,000,000 / 1,048,576
                    // shows "4.77 MB".
                    if (fileSize > 0L && hi.fileType != null) {
                        internalModel.sizeText.setValue(when {
                            fileSize < 0 -> "-"
                            fileSize == 0L -> "0"
                            else -> {
                                val units = arrayOf("B", "KB", "MB", "GB", "TB")
                                val digitGroups = (log10(fileSize.toDouble()) / log10(1024.0)).toInt()

                                DecimalFormat("#,##0.##").format(fileSize / 1024.0.pow(digitGroups.toDouble())) + " " + units[digitGroups]
                            }
                        })
                    } else {
                        // Fetch the head info on the io scheduler, deliver on the main thread
                        val single = Single.fromCallable(HeadInfoCallable(headInfo, internalModel))

                        try {
                            // The callable runs off the main thread, and the observers run on it,
                            // which setValue on LiveData requires.
                            val upstream = single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            val onSuccess = HeadInfoSuccessObserver(internalModel)
                            val onError = HeadInfoErrorObserver(internalModel)
                            val disposable = upstream.subscribe(onSuccess, onError)
                            internalModel.disposables.add(disposable)
                        } catch (e: NullPointerException) {
                            throw e
                        } catch (t: Throwable) {
                            RxJavaPlugins.onError(t)
                            val npe = NullPointerException("subscribeActual failed")
                            npe.initCause(t)
                            throw npe
                        }

                    }
                }
            }
        }

        // Removing the sticky event stops a later register, such as the next onStart, from
        // delivering it again.
        EventBus.getDefault().removeStickyEvent(event)
    }
    public override fun onStart() {
        super.onStart()
        // Registered from onStart to onStop, so the sticky event arrives only while the activity
        // is started.
        EventBus.getDefault().register(this)
    }
    public override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
}
