/*
 * Shows the add-download form and binds it to the DownloadViewModel held by its host activity,
 * which must be an AddEditDownloadActivityNew. The check box and the switch write their new state
 * to that view model's LiveData and to shared preferences. Cancel finishes the host activity.
 * Start does one of two things. If the head info is not marked for the browser, it posts an
 * OpenUrlEvent and opens AddEditDownloadActivity. Otherwise it copies the chosen file name and the
 * list flag into the head info and marks it to start.
 */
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
    /**
     * Set in onCreateView and null before then, so both listener classes read it at event time and
     * do nothing while it is null.
     */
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

        // The cast throws if the host is any other activity. Sharing the activity's view model
        // lets the activity read what this form edits.
        viewModel = (requireActivity() as AddEditDownloadActivityNew).viewModel
        fragmentBinding.viewModel = viewModel

        // Without a lifecycle owner, LiveData bindings in the layout do not update. The view
        // lifecycle stops those updates once the view is destroyed.
        fragmentBinding.lifecycleOwner = viewLifecycleOwner

        return fragmentBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val titleAsNameView = requireView().findViewById<CheckBox>(R.id.titleAsTextCheckBox)
        // The listener holds the fragment rather than the view model, so a view model set later is
        // still found.
        titleAsNameView?.setOnCheckedChangeListener(AddDownloadCheckChangeListener(0, this))

        val openListView = requireView().findViewById<Switch>(R.id.openDlListSwitch)
        openListView?.setOnCheckedChangeListener(AddDownloadCheckChangeListener(1, this))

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
        private val fragment: AddDownloadFragment,
    ) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
            when (listenerType) {
                0 -> {
                    val viewModel = fragment.viewModel
                    // The value is written only when it differs from the LiveData value, so a
                    // repeated callback with the same state causes no preference write. A null
                    // LiveData value differs from both true and false, so the first change is
                    // always stored.
                    if (viewModel != null && (isChecked != viewModel.useTitleAsFileName.value)) {
                        viewModel.useTitleAsFileName.value = isChecked
                        val editor = viewModel.settings.prefs.edit()
                        editor.putBoolean("pref_key_use_title_as_filename", isChecked)
                        // apply() stores the value asynchronously, so the click handler does not
                        // wait on disk.
                        editor.apply()
                    }
                }
                1 -> {
                    val viewModel = fragment.viewModel
                    if (viewModel != null && (isChecked != viewModel.openDownloadList.value)) {
                        viewModel.openDownloadList.value = isChecked
                        val editor = viewModel.settings.prefs.edit()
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
        private val fragment: AddDownloadFragment,
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            when (listenerType) {
                0 -> {
                    // Only the host activity is finished here. The view model and the preferences
                    // are left as they are.
                    fragment.activity?.finish()
                }
                1 -> {
                    val viewModel = fragment.viewModel
                    if (viewModel != null) {
                        val headInfo = viewModel.headInfo
                        if (headInfo != null) {
                            // This branch decides between handing the URL to the browser screen
                            // and confirming the download in place.
                            if(!headInfo.isOpenBrowser) {
                                // The event carries the URL with null capture data. It is posted
                                // before the next activity starts, so a subscriber registered
                                // there can receive it.
                                EventBus.getDefault().post(OpenUrlEvent(headInfo.url, null))
                                fragment.startActivity(
                                    Intent(
                                        fragment.requireActivity(),
                                        AddEditDownloadActivity::class.java
                                    )
                                )
                                // The add screen is finished after the launch, so back navigation
                                // does not return to it.
                                fragment.activity?.finish()
                            } else {
                                // The file name may be null if the LiveData was never set.
                                headInfo.name = viewModel.fileName.value
                                // A null value counts as false.
                                headInfo.isOpenDownloadList = viewModel.openDownloadList.value == true
                                // This branch only sets flags on the head info. It neither
                                // finishes the activity nor posts any event.
                                headInfo.isStartDownload = true
                            }
                        }
                    }
                }
            }
        }
    }
}
