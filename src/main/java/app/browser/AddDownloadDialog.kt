/*
 * Confirms a new download from the DownloadHeadInfo passed in the "arg-dhi" argument, and lets the
 * user edit its name before it goes to a HeadInfoListener. When the size or type is already known,
 * onCreateDialog fills the fields at once; otherwise it sends a HEAD request, and HeadInfoCallback
 * fills them later. In that second case DialogShowListener disables the action buttons, and the
 * runnables the callback posts to the main thread enable them again. HeadSuccessRunnable may mark
 * the link as a webpage, which changes what the positive button does in AddDownloadClickListener.
 * All of these classes share and change the same headInfo object.
 */
package app.browser

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.telrania.idm.R
import com.telrania.idm.entity.DownloadHeadInfo
import app.billing.HeadInfoListener
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.text.DecimalFormat
import kotlin.math.log10
import kotlin.math.pow

class AddDownloadDialog: BaseDialogFragment() {

    /**
     * Read only in onCreateDialog, and only when a HEAD request is needed; being lateinit, it
     * throws there if it was never assigned.
     */
    lateinit var client: OkHttpClient

    /**
     * Reassigned on every onCreateDialog, so a value set from outside is replaced whenever the
     * activity or the target fragment implements HeadInfoListener.
     */
    var listener: HeadInfoListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The host activity wins over the target fragment. If neither implements
        // HeadInfoListener, listener stays null and the buttons only dismiss.
        if (activity is HeadInfoListener) {
            listener = activity as HeadInfoListener
        } else if (targetFragment is HeadInfoListener) {
            listener = targetFragment as HeadInfoListener
        }

        // The argument is required: a missing bundle or a missing "arg-dhi" entry throws here,
        // before any view is built.
        val headInfo = requireArguments().getParcelable<DownloadHeadInfo>(
            "arg-dhi"
        )!!

        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(R.string.text_add_new_download)

        // Bound to the looper of the thread running onCreateDialog, the main thread, so
        // HeadInfoCallback can post UI updates back from OkHttp's thread.
        val mainHandler = Handler()
        // Inflate the dialog layout
        val inflater = LayoutInflater.from(activity)
        val dialogView = inflater.inflate(R.layout.url_confirm_dialog, null, false)
        val downloadUrlText =
            dialogView.findViewById<TextInputEditText>(R.id.downloadUrlText)
        val openDownloadsListSwitch =
            dialogView.findViewById<Switch>(R.id.openDlListSwitch)
        val webProgress = dialogView.findViewById<ProgressBar>(R.id.webProgress)
        val suggestedNameEditText =
            dialogView.findViewById<TextInputEditText>(R.id.suggestedNameEditText)
        val suggestedSizeTextView = dialogView.findViewById<TextView>(R.id.suggestedSizeTextView)
        val statusText = dialogView.findViewById<TextView>(R.id.statusText)
        val titleAsTextCheckbox = dialogView.findViewById<CheckBox>(R.id.titleAsTextCheckBox)

        // Set saved values
        openDownloadsListSwitch.isChecked = settings.isOpenDownloadList()
        titleAsTextCheckbox.isChecked = settings.isUseTitleAsFilename()

        // The listeners are attached after the saved isChecked values are applied, so loading that
        // state neither rewrites the preferences nor overwrites the name field.
        openDownloadsListSwitch.setOnCheckedChangeListener { _, isChecked ->
            val editor = settings.prefs.edit()
            editor.putBoolean("open_download_list", isChecked)
            editor.apply()
        }

        // Toggling switches the name field between getFullName() and the plain name (empty when
        // null), and stores the choice under its preference key.
        titleAsTextCheckbox.setOnCheckedChangeListener { _, isChecked ->

            val suggestedName = if (isChecked) headInfo.getFullName() else headInfo.name ?: ""

            suggestedNameEditText.setText(suggestedName)

            val editor = settings.prefs.edit()
            editor.putBoolean("pref_key_use_title_as_filename", isChecked)
            editor.apply()
        }

        builder.setView(dialogView)
        downloadUrlText.setText(headInfo.url)

        // Add action buttons
        builder.setPositiveButton(R.string.button_start,
            AddDownloadClickListener(
                0,
                this,
                headInfo,
                suggestedNameEditText,
                openDownloadsListSwitch
            )
        )

        builder.setNegativeButton(R.string.button_cancel, CancelClickListener)

        // Index 1 selects the neutral branch of AddDownloadClickListener, while the positive
        // button uses index 0; both share the same headInfo and views.
        builder.setNeutralButton(R.string.button_add,
            AddDownloadClickListener(
                1,
                this,
                headInfo,
                suggestedNameEditText,
                openDownloadsListSwitch
            )
        )

        val dialog = builder.create()

        // The buttons exist only once the dialog is shown, so disabling them has to wait for
        // onShow.
        dialog.setOnShowListener(
            DialogShowListener(
                headInfo,
                dialog
            )
        )

        if (headInfo.title == null) {
            titleAsTextCheckbox.visibility = View.GONE
        }

        // A known size or type means no HEAD request is sent and the fields are filled now. Only a
        // size <= 0 together with a null type goes to the network branch, which is exactly the
        // case DialogShowListener disables.
        if (headInfo.fileSize > 0 || headInfo.fileType != null) {
            val fileSize = headInfo.fileSize
            // A negative size shows "-", which happens here only when fileType is set.
            val suggestedSize =
                if (fileSize < 0) "-"
                else if (fileSize == 0L) "0"
                else {
                    val units = arrayOf("B", "KB", "MB", "GB", "TB")
                    // digitGroup is the whole part of log base 1024 of the size. For 1,572,864
                    // bytes the ratio is about 2.06, giving 2, so 1,572,864 / 1024² = 1.5 and the
                    // text reads "1.5 MB"; 1000 bytes gives group 0 and "1,000 B".
                    val digitGroup = (log10(fileSize.toDouble()) / log10(1024.0)).toInt()
                    DecimalFormat("#,##0.##").format(
                        fileSize / 1024.0.pow(digitGroup.toDouble())
                    ) + " " + units[digitGroup]
                }

            suggestedSizeTextView.text = resources.getString(
                R.string.text_size,
                suggestedSize
            )

            if (headInfo.title == null) {
                titleAsTextCheckbox.visibility = View.GONE
                suggestedNameEditText.setText(headInfo.name ?: "")
            } else {
                titleAsTextCheckbox.visibility = View.VISIBLE

                // With a title present, the starting name follows the checkbox state loaded from
                // settings above.
                val name = if (titleAsTextCheckbox.isChecked) {
                    headInfo.getFullName()
                } else {
                    headInfo.name ?: ""
                }

                suggestedNameEditText.setText(name)
            }
        } else {
            webProgress.visibility = View.VISIBLE

            // HEAD asks for headers only, which onResponse reads for the size, type and
            // disposition.
            val request = Request.Builder()
                .url(headInfo.url ?: "").method("HEAD", null)

            // A missing user agent is filled in from settings and written back into headInfo, so
            // the listener later receives it too.
            if (headInfo.userAgent == null) {
                headInfo.userAgent = settings.getUserAgent()
            }

            if (headInfo.userAgent != null) {
                request.addHeader("User-Agent", headInfo.userAgent!!)
            }

            if (headInfo.cookies != null) {
                request.addHeader("Cookie", headInfo.cookies!!)
            }

            val call = client.newCall(request.build())

            val callback = HeadInfoCallback(
                mainHandler,
                statusText,
                webProgress,
                dialog,
                headInfo,
                suggestedSizeTextView,
                downloadUrlText,
                suggestedNameEditText
            )

            // enqueue returns at once and runs the call on OkHttp's dispatcher thread; until then
            // the dialog shows the progress bar made visible above.
            call.enqueue(callback)

        }

        return dialog
    }

    /**
     * An inner class, so its runnables can reach the fragment's activity, resources and listener.
     * It holds the views to update, and those views are touched only inside runnables posted to
     * mainHandler.
     */
    inner class HeadInfoCallback(private val mainHandler: Handler,
                                 private val statusText: TextView,
                                 private val webProgress: ProgressBar,
                                 private val dlg: AlertDialog,
                                 private val headInfo: DownloadHeadInfo,
                                 private val suggestedSize: TextView,
                                 private val downloadUrlText: TextInputEditText,
                                 private val nameEditText: TextInputEditText
    ): Callback {

        /**
         * Any network error only shows a failure status and re-enables the positive button;
         * headInfo keeps its starting values, and the button then acts on those.
         */
        override fun onFailure(call: Call, e: IOException) {
            mainHandler.post(HeadFailedRunnable())
        }

        /**
         * Runs on OkHttp's thread: headInfo is updated here, but views change only in the posted
         * runnable.
         */
        override fun onResponse(call: Call, response: Response) {

            // This is the request that produced the response, so after any redirects the client
            // followed, the final URL replaces the original.
            headInfo.url = response.request.url.toString()
            // A missing Content-Length becomes 0, which is displayed as "0".
            headInfo.fileSize = (response.header("Content-Length") ?: "0").toLong()
            // A missing Content-Type defaults to text/html, which HeadSuccessRunnable then treats
            // as a webpage.
            headInfo.fileType = response.header("Content-Type") ?: "text/html"
            headInfo.parseContentDisposition(response.header("Content-Disposition") ?: "")

            mainHandler.post(HeadSuccessRunnable(response))
        }

        inner class HeadSuccessRunnable(private val response: Response) :
            Runnable {

            override fun run() {

                // The fragment may have been detached while the request ran; in that case nothing
                // is updated.
                if (activity == null) return

                val fileSize = headInfo.fileSize
                // Same formatting as in onCreateDialog; for example, 3,145,728 bytes gives group 2
                // and "3 MB".
                val suggestedSizeStr =
                    if (fileSize < 0) "-" else if (fileSize == 0L) "0" else {
                        val units = arrayOf(
                            "B",
                            "KB",
                            "MB",
                            "GB",
                            "TB"
                        )
                        val digitGroup =
                            (log10(fileSize.toDouble()) / log10(
                                1024.0
                            )).toInt()
                        DecimalFormat("#,##0.##").format(
                            fileSize / 1024.0.pow(digitGroup.toDouble())
                        ) + " " + units[digitGroup]
                    }
                suggestedSize.text = resources.getString(
                    R.string.text_size,
                    suggestedSizeStr
                )
                webProgress.visibility = View.INVISIBLE
                downloadUrlText.setText(headInfo.url)
                nameEditText.setText(headInfo.name ?: "")

                val positiveButton = dlg.getButton(DialogInterface.BUTTON_POSITIVE)

                positiveButton?.let {
                    positiveButton.isEnabled = true
                    // A status outside 2xx or an HTML type counts as a webpage; a 404, or
                    // "text/html; charset=utf-8", both take this branch.
                    if (!response.isSuccessful || headInfo.fileType?.contains("text/html") == true) {
                        // isForceOpen skips the choice: the browser opens and the dialog closes
                        // before any button is relabeled.
                        if (headInfo.isForceOpen) {
                            listener?.onOpenInBrowser(headInfo)
                            dlg.dismiss()
                            return
                        }

                        // Makes a click on the positive button call onOpenInBrowser instead of
                        // onAddDownload.
                        headInfo.isOpenBrowser = true

                        statusText.setText(R.string.text_link_is_webpage)
                        positiveButton.setText(R.string.button_open_browser)

                        val neutralButton = dlg.getButton(DialogInterface.BUTTON_NEUTRAL)

                        neutralButton?.let {
                            // The neutral click does not set isStartDownload itself, so it is set
                            // here and then passed along with isAllowHtml.
                            headInfo.isStartDownload = true
                            it.isEnabled = true
                            it.setText(R.string.button_download_html)
                            it.visibility = View.VISIBLE
                        }
                    }
                }

                // Enabled on every successful response, whether or not the webpage branch ran.
                dlg.getButton(DialogInterface.BUTTON_NEUTRAL)?.isEnabled = true
            }
        }

        inner class HeadFailedRunnable : Runnable {

            override fun run() {

                if (activity == null) return

                statusText.setText(R.string.text_failed_get_info)
                webProgress.visibility = View.INVISIBLE

                val positiveButton = dlg.getButton(DialogInterface.BUTTON_POSITIVE)
                // After a failure only the positive button is re-enabled; the neutral button stays
                // disabled.
                positiveButton?.isEnabled = true
            }
        }

    }

    /**
     * Uses the same test as the one that chose the HEAD request, so the buttons are disabled only
     * when a callback will later enable them again.
     */
    class DialogShowListener(private val headInfo: DownloadHeadInfo,
                             private val dlg: AlertDialog): DialogInterface.OnShowListener {

        override fun onShow(dialog: DialogInterface?) {
            if (headInfo.fileSize <= 0 && headInfo.fileType == null) {
                dlg.getButton(DialogInterface.BUTTON_NEUTRAL)?.isEnabled = false
                dlg.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = false
            }
        }

    }

    /**
     * index, not the which argument, picks the behaviour: 0 for the positive button, 1 for the
     * neutral one.
     */
    class AddDownloadClickListener(private val index: Int,
                                   private val addDownloadDialog: AddDownloadDialog,
                                   private val headInfo: DownloadHeadInfo,
                                   private val nameEditText: TextInputEditText,
                                   private val openDownloadsListSwitch: Switch
    ):
        DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            when (index) {
                // Dismisses first, then reads the edited name and the switch from the views it
                // still holds, so edits made by the user win.
                0 -> {
                    dialog.dismiss()
                    headInfo.name = nameEditText.text.toString()
                    headInfo.isOpenDownloadList = openDownloadsListSwitch.isChecked
                    headInfo.isStartDownload = true

                    // isOpenBrowser is set only when HeadSuccessRunnable found a webpage. Only
                    // then does the positive button open the browser.
                    if (!headInfo.isOpenBrowser) {
                        addDownloadDialog.listener?.onAddDownload(headInfo)
                    } else {
                        addDownloadDialog.listener?.onOpenInBrowser(headInfo)
                    }
                }
                1 -> {
                    dialog.dismiss()
                    headInfo.name = nameEditText.text.toString()
                    headInfo.isOpenDownloadList = openDownloadsListSwitch.isChecked
                    // Only the neutral path sets isAllowHtml, and it always calls onAddDownload,
                    // never onOpenInBrowser.
                    headInfo.isAllowHtml = true

                    addDownloadDialog.listener?.onAddDownload(headInfo)
                }
                else -> throw NullPointerException()
            }
        }
    }

    override fun releaseResources() {
        // Do nothing
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Calls cancel() rather than dismiss(), so any cancel listener on the dialog also runs.
     */
    object CancelClickListener : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }

    }
}
