package app.browser

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.Switch
import androidx.databinding.DataBindingUtil
import app.download2.DownloadViewModel
import app.event.OpenUrlEvent
import com.telrania.idm.R
import com.telrania.idm.activities.AddEditDownloadActivity
import com.telrania.idm.activities.AddEditDownloadActivityNew
import com.telrania.idm.databinding.AddDownloadFragmentNewBinding
import org.greenrobot.eventbus.EventBus

class AddDownloadFragment: BaseFragment() {
    var viewModel: DownloadViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val fragmentBinding = DataBindingUtil.inflate<AddDownloadFragmentNewBinding>(
            inflater,
            R.layout.add_download_fragment_new,
            container,
            false
        )

        // The hosting activity must be AddEditDownloadActivityNew, or this cast throws. The
        // fragment reads and writes that activity's view model rather than its own.
        viewModel = (requireActivity() as AddEditDownloadActivityNew).viewModel
        val viewModel = viewModel
        fragmentBinding.viewModel = viewModel

        // Binding to the view lifecycle lets LiveData in the layout update the views, and stops
        // those updates once the view is destroyed.
        fragmentBinding.lifecycleOwner = viewLifecycleOwner

        return fragmentBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A view missing from the layout is skipped through the safe call and gets no listener.
        val resumeView = requireView().findViewById<CheckBox>(R.id.titleAsTextCheckBox)
        resumeView?.setOnCheckedChangeListener(AddDownloadCheckChangeListener(0, this))

        val multiPartView = requireView().findViewById<Switch>(R.id.openDlListSwitch)
        multiPartView?.setOnCheckedChangeListener(AddDownloadCheckChangeListener(1, this))

        val cancelBtn = requireView().findViewById<Button>(R.id.cancelButton)
        cancelBtn?.setOnClickListener(AddDownloadClickListener(0,this))

        val startBtn = requireView().findViewById<Button>(R.id.startButton)
        startBtn?.setOnClickListener(AddDownloadClickListener(1, this))
    }

    override fun releaseResources() {
    }

    // Type 0: "use title as file name" check box, type 1: "open download list" switch.
    class AddDownloadCheckChangeListener(
        private val listenerType: Int,
        private val context: AddDownloadFragment,
    ) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
            when (listenerType) {
                0 -> {
                    val viewModel = context.viewModel
                    // Comparing first makes a repeated callback with an unchanged value a no-op,
                    // so the preference is written only on a real change.
                    if (viewModel != null && (isChecked != viewModel.supportsResume.value)) {
                        viewModel.supportsResume.value = isChecked
                        val editor = viewModel.downloadSource.prefs.edit()
                        editor.putBoolean("pref_key_use_title_as_filename", isChecked)
                        editor.apply()
                    }
                }
                1 -> {
                    val viewModel = context.viewModel
                    if (viewModel != null && (isChecked != viewModel.supportsMultipart.value)) {
                        viewModel.supportsMultipart.value = isChecked
                        val editor = viewModel.downloadSource.prefs.edit()
                        editor.putBoolean("open_download_list", isChecked)
                        editor.apply()
                    }
                }
            }
        }
    }

    // Type 0: cancel button, type 1: start button.
    class AddDownloadClickListener(
        private val listenerType: Int,
        private val context: AddDownloadFragment,
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            when (listenerType) {
                0 -> {
                    context.activity?.finish()
                }
                1 -> {
                    val viewModel = context.viewModel
                    if (viewModel != null) {
                        // With no view model or no head info, the start button does nothing.
                        var mHeadInfo = viewModel.headInfo
                        if (mHeadInfo != null) {
                            // If the head info was not opened from the browser, the URL is posted,
                            // the add/edit activity is started and this one finishes. Otherwise
                            // the choices are only stored on the head info and the screen stays
                            // open.
                            if(!mHeadInfo.isOpenBrowser) {
                                // This is a plain post, not postSticky, so only subscribers
                                // registered at this moment receive it.
                                EventBus.getDefault().post(OpenUrlEvent(mHeadInfo.url, null))
                                context.startActivity(
                                    Intent(
                                        context.requireActivity(),
                                        AddEditDownloadActivity::class.java
                                    )
                                )
                                context.activity?.finish()
                            } else {
                                mHeadInfo.name = viewModel.fileName.value
                                // supportsMultipart holds the "open download list" switch here. A
                                // null value counts as false.
                                mHeadInfo.isOpenDownloadList = viewModel.supportsMultipart.value == true
                                mHeadInfo.isStartDownload = true
                            }
                        }
                    }
                }
            }
        }
    }
}
