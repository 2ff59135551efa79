/*
 * Dialog that tries to resolve a fresh URL for an expired download. If that fails, it lets the
 * user request a capture instead. onCreateDialog reads the item's details from the arguments,
 * builds an AlertDialog and immediately starts the resolve on an IO context. Success reports the
 * new URL through the host's LinkUpdateListener and dismisses the dialog. Failure replaces the
 * spinner with a message and shows both buttons. The coroutines are cancelled in onDestroy, and
 * the listener is dropped on detach, so late results reach no one.
 */
package app.browser

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import app.billing.LinkUpdateListener
import app.download.util.DebugLog
import app.extractor.resolve.SiteResolver
import com.telrania.idm.R
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.appcompat.app.AlertDialog

class UpdateDownloadLinkFragment : BaseDialogFragment(){

    @Inject lateinit var siteResolver: SiteResolver

    /**
     * The resolve itself runs here. Cancelling it in onDestroy stops the IO work, while cancelling
     * scope stops the main-thread code that waits for it.
     */
    private val coroutineContext: CoroutineContext =
        SupervisorJob() + Dispatchers.IO

    /**
     * Runs on the main dispatcher, so the view updates after withContext happen on the UI thread.
     */
    private val scope = MainScope()


    /**
     * Set only when the host context implements LinkUpdateListener; while null, every callback is
     * skipped.
     */
    private var callback: LinkUpdateListener? = null


    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LinkUpdateListener)
            this.callback = context
    }

   override fun onDestroy() {
        super.onDestroy()
        coroutineContext.cancel()
        scope.cancel()
    }

    override fun releaseResources() {
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing this means a result arriving after detach skips onLinkUpdated.
        callback = null

    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {


        val layBuilder = AlertDialog.Builder(requireActivity())
        layBuilder.setTitle(R.string.text_link_expired)


        val layout = LayoutInflater.from(activity).inflate(R.layout.update_link_layout, null,false)


        layBuilder.setView(layout)

        val progressBar: ProgressBar = layout.findViewById(R.id.progress_bar)
        val contentText: TextView = layout.findViewById(R.id.content_text)

        val arguments: Bundle = requireArguments()
        val downLinkText = arguments.getString("arg_url")
        val fileName = arguments.getString("arg_save_name") ?: ""
        val downName = arguments.getString("arg_name") ?: ""
        val fileType = arguments.getString("arg_type") ?: ""
        // pageUrl falls back to the download URL, and refUrl falls back to pageUrl. With only
        // arg_url "u" given, both become "u".
        val pageUrl = arguments.getString("arg_ref") ?: downLinkText
        val refUrl = arguments.getString("arg_ref_orig") ?: pageUrl
        // A missing id gives -1 and a missing size gives 0. Both are passed on unchanged to the
        // resolver and the callbacks.
        val itemId = arguments.getLong("arg_gid", -1)
        val fileSize = arguments.getLong("arg_size",0)

        layBuilder.setPositiveButton(R.string.button_update_link,
            DialogInterface.OnClickListener { _, _ ->
                callback?.onCaptureRequested(itemId, fileName, downName, fileType, fileSize, refUrl)
            })
        layBuilder.setNegativeButton(R.string.button_cancel,CancelClickListener)

        val dialog: AlertDialog = layBuilder.create()


        // Launched while the dialog is being built, before it is shown, so the result can arrive
        // at any point afterwards.
        scope.launch {
            val result = withContext(this@UpdateDownloadLinkFragment.coroutineContext) {
                try {
                    // Any exception becomes null and takes the same path as an unresolved link.
                    siteResolver.download(downLinkText ?: "", pageUrl ?: "", downName, fileType, fileSize)
                }catch (e: Exception) {
                    null
                }
            }
            DebugLog.log("Updated New url - $result")
            if(result != null){
                callback?.onLinkUpdated(itemId,result.url)
                dialog.dismiss()
            }else{
                // The failure UI is only changed while the dialog is on screen.
                if(dialog.isShowing) {
                    progressBar.visibility = View.GONE
                    contentText.setText(R.string.text_link_expired_message)
                    // Shows the positive button again after HideRetryOnShowListener hid it.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).visibility = View.VISIBLE
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).visibility = View.VISIBLE
                }
            }

        }
        dialog.setOnShowListener(HideRetryOnShowListener(dialog, progressBar))


        return dialog
    }


    /**
     * When shown, it hides the positive button while the progress bar is visible, so retrying
     * appears only after the failure path reveals it. The null check covers a dialog whose buttons
     * do not exist yet.
     */
    private class HideRetryOnShowListener constructor( val dialog: AlertDialog, private val pb: ProgressBar) : DialogInterface.OnShowListener {
        override fun onShow(dialogInterface: DialogInterface) {
            val button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            if(button != null){
                if(pb.visibility == View.VISIBLE) {
                    button.visibility = View.GONE
                }
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Cancels rather than dismisses, so DialogFragment's cancel handling runs as well.
     */
    private object CancelClickListener: DialogInterface.OnClickListener{
        override fun onClick(di: DialogInterface, which: Int) {
            di.cancel()
        }
    }

}
