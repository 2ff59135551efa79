/*
 * Shows one list of downloads in a RecyclerView and turns the adapter's item callbacks into
 * dialogs, intents, tasks on the downloader service and EventBus events. newInstance stores the
 * list type in the arguments, and onCreate reads it back. onCreateView then builds the view model
 * and the adapter, and onStart observes the matching LiveData and submits each result to the
 * adapter. Most actions need mainActivity, which is set in onAttach and cleared in onDetach. The
 * speed-limit dialog reports back through onSeekBarResult, matched on request code 792.
 */
package app.browser

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import unnamed.ServiceActionListener
import com.google.android.material.textfield.TextInputEditText
import com.telrania.idm.R
import com.telrania.idm.activities.DownloaderIntro
import com.telrania.idm.activities.MainActivity
import app.billing.SeekBarResultListener
import app.billing.DownloadActionListener
import app.activities.CancelDialogListener
import app.activities.CancelPromptListener
import app.activities.PasteClipboardWithInfoListener
import app.activities.QueueUrlClickListener
import app.event.CopyToClipboardEvent
import app.event.UpdateSettingsEvent
import app.download.DocumentPath
import app.download.DownloadItem
import app.download.RetryInfo
import app.download.db.DownloadListViewModel
import app.download.task.RenameDownloadTask
import app.download.task.ResumeDownloadTask
import app.download.task.StartDownloadTask
import app.download.util.fileExtension
import app.download.util.DebugLog
import app.download.util.isContentUri
import com.telrania.idm.widget.EmptyRecyclerView
import app.downloads.list.DownloadItemAdapter
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject

/**
 * Handles the item callbacks that DownloadItemAdapter receives through this listener, showing one
 * of the DownloadListViewModel lists chosen by listType.
 */
class DownloaderListFragment : BaseFragment(), DownloadActionListener, SeekBarResultListener {
    /**
     * Created in onCreateView, so it stays null until then; onDestroy and onStart reach it through
     * null checks.
     */
    var adapter: DownloadItemAdapter? = null
    /**
     * Set only when the host is a MainActivity. Handlers that start with "?: return" silently do
     * nothing while it is null.
     */
    var mainActivity: MainActivity? = null
    /**
     * Selects the list in onStart: 0 all, 1 active, 2 completed, 3 failed.
     */
    var listType = 0

    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Passed unchanged to the adapter, which receives the same injected map instance.
     */
    @Inject lateinit var downloadProgressMap: ConcurrentHashMap<Long, RetryInfo>

    /**
     * Assigned in onCreateView only when the inflated root is a FrameLayout. onStart reads it
     * without a check, so any other root would make onStart throw.
     */
    lateinit var viewModel: DownloadListViewModel

    companion object {
        fun newInstance(listType: Int): DownloaderListFragment {
            return DownloaderListFragment().apply {
                // The "list-type" key must match the key that onCreate reads.
                arguments = Bundle().apply { putInt("list-type", listType) }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainActivity) mainActivity = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, or no such key, getInt yields 0, which selects all downloads.
        listType = arguments?.getInt("list-type") ?: 0
    }

    override fun onDestroy() {
        // Every countdown timer the adapter still holds is cancelled, so none can fire after the
        // fragment is gone. Keys are read by index through keyAt and then looked up.
        val adapter = this.adapter
        if (adapter != null) {
            val sparseArray = adapter.countdownTimers
            val size = sparseArray.size()
            for (i in 0 until size) {
                val key = sparseArray.keyAt(i)
                sparseArray[key]?.cancel()
            }
        }
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
        mainActivity = null
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val layout = inflater.inflate(R.layout.fragment_downloader_list, container, false)
        // If the root is not a FrameLayout, the view is returned without a list, adapter or view
        // model.
        if (layout is FrameLayout) {
            val list = layout.findViewById<EmptyRecyclerView>(R.id.list)
            list.layoutManager = LinearLayoutManager(layout.context)
            viewModel = ViewModelProvider(viewModelStore, viewModelFactory)[DownloadListViewModel::class.java]
            // The !! throws when the host activity is not a MainActivity.
            adapter = DownloadItemAdapter(mainActivity!!, settings, this, downloadProgressMap)
            list.adapter = adapter
            adapter?.registerAdapterDataObserver(ScrollToTopObserver(list))
            // On the all-downloads list the empty view is a button that opens the intro screen.
            // The other lists show a static layout instead.
            if (listType == 0) {
                layout.findViewById<Button>(R.id.downloader_empty_view).setOnClickListener {
                    mainActivity?.let { activity -> startActivity(Intent(activity, DownloaderIntro::class.java)) }
                }
                list.setEmptyView(layout.findViewById<Button>(R.id.downloader_empty_view))
            } else {
                list.setEmptyView(layout.findViewById<LinearLayout>(R.id.download_empty_view_static))
            }
        }
        return layout
    }

    override fun onStart() {
        super.onStart()
        // Unknown list types fall back to all downloads, the same as type 0.
        val data = when (listType) {
            0 -> viewModel.allDownloads
            1 -> viewModel.activeDownloads
            2 -> viewModel.completedDownloads
            3 -> viewModel.failedDownloads
            else -> viewModel.allDownloads
        }
        data.observe(viewLifecycleOwner, { result ->
            adapter?.submitList(result)
        })
    }

    override fun releaseResources() {}

    override fun onRefreshLinkInBrowser(item: DownloadItem) {
        // Size prefers expectedSize when it is positive; for example, expectedSize 0 with
        // totalSize 5000 sends 5000. When referer is null, the item URL is sent in its place.
        mainActivity?.postDownloadRequest(
            item.fileName, item.suggestedName, item.fileType,
            if (item.expectedSize > 0) item.expectedSize else item.totalSize,
            item.referer ?: item.url, item.gid
        )
    }

    override fun onDeleteDownloads(items: List<DownloadItem>) {
        val ma = mainActivity ?: return
        val builder = AlertDialog.Builder(ma)
        // The item count fills the confirmation text. OK builds ServiceActionListener with mode 0
        // and the with-file button uses mode 1, both over the same item list.
        builder.setMessage(ma.resources.getString(R.string.text_delete_confirm, items.size.toString()))
        builder.setPositiveButton(R.string.button_ok, ServiceActionListener(0, ma, items))
        builder.setNegativeButton(R.string.button_cancel, CancelDialogListener)
        builder.setNeutralButton(R.string.button_with_file, ServiceActionListener(1, ma, items))
        builder.create().show()
    }

    override fun onDownloadClicked(item: DownloadItem) {
        val ma = mainActivity ?: return
        // Status 0 starts, 1 or 2 resumes, 3 opens the finished file, and 4 either asks for a new
        // link or resumes. Any other status does nothing. Tasks run on the service's
        // workerHandler, and are skipped when the service is null.
        when (item.status) {
            0 -> {
                ma.downloaderService?.run {
                    workerHandler.post(StartDownloadTask(this, item))
                }
            }
            1, 2 -> {
                ma.downloaderService?.run {
                    // Connectivity is sampled once, at the moment the task is posted.
                    workerHandler.post(ResumeDownloadTask(this, item, connectivityChecker.isConnected()))
                }
            }
            3 -> {
                // An item without a file path cannot be opened, so the click is ignored.
                val filePathStr = item.filePath ?: return
                val extension = fileExtension(filePathStr)
                var mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                // An unknown extension falls back to a wildcard type, so the system can still
                // offer candidate apps.
                if (mimeType == null) mimeType = "*/*"

                // Content paths are rebuilt from the destination and the file name. A null file
                // name leaves uri null, which shows the file-not-exists toast.
                val uri: Uri? = if (filePathStr.isContentUri()) {
                    item.fileName?.let { fileName ->
                        DocumentPath(ma, item.destination, fileName).getUri()
                    }
                } else {
                    // This authority is fixed, while onSendFiles builds one from packageName.
                    // Each must match a declared provider.
                    FileProvider.getUriForFile(ma, "com.example.idm.provider", File(filePathStr))
                }

                if (uri != null) {
                    DebugLog.log("FINAL URI - ", uri)
                    try {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setDataAndType(uri, mimeType)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        // The read grant lets the receiving app open the provider or document URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        ma.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(
                            ma, ma.resources.getString(R.string.text_no_handler),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Toast.makeText(
                        ma, ma.resources.getString(R.string.text_file_not_exists),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            4 -> {
                // Only these three error codes open the link-update dialog; every other failure is
                // simply resumed.
                if (item.errorCode == 24 || item.errorCode == 22 || item.errorCode == 3) {
                    val fm = ma.getSupportFragmentManager()
                    val fragment = UpdateDownloadLinkFragment()
                    val args = Bundle()
                    args.putString("arg_url", item.url)
                    args.putString("arg_ref", item.referer)
                    // When the referer contains the marker, a fixed-length prefix is cut off and
                    // "api/source" becomes "v". Otherwise the referer is passed as is, and a null
                    // referer stays null.
                    args.putString("arg_ref_orig",
                        item.referer?.let {
                            if (it.contains("__IDM_FEMBED__"))
                                it.substring(36).replace("api/source", "v")
                            else
                                item.referer
                        }
                    )
                    args.putString("arg_save_name", item.fileName)
                    args.putString("arg_name", item.suggestedName)
                    args.putString("arg_type", item.fileType)
                    args.putLong("arg_gid", item.gid)
                    // Uses the same size fallback as onRefreshLinkInBrowser, except that zero or
                    // negative expectedSize switches to totalSize.
                    args.putLong("arg_size",
                        if (item.expectedSize <= 0) item.totalSize else item.expectedSize)
                    fragment.setArguments(args)
                    fragment.show(fm, UpdateDownloadLinkFragment::class.java.getSimpleName())
                } else {
                    ma.downloaderService?.run {
                        workerHandler.post(ResumeDownloadTask(this, item, connectivityChecker.isConnected()))
                    }
                }
            }
        }
    }

    override fun onLimitSpeed(items: List<DownloadItem>) {
        if (mainActivity != null) {
            // 101 is also the dialog's maximum. It stays the starting value unless exactly one
            // unfinished item has a non-zero limit; one active item limited to 50 starts at 50,
            // while two items start at 101.
            var limit = 101L
            if (items.size == 1 && items[0].status != 3) {
                val itemLimit = items[0].speedLimit
                if (itemLimit != 0L) {
                    limit = itemLimit
                }
            }
            // Finished items (status 3) are left out. If every item is finished the array is
            // empty, and onSeekBarResult then posts nothing.
            val gids = items
                .filter { it.status != 3 }
                .map { it.gid }
                .toTypedArray()
                .toLongArray()
            val title = resources.getString(R.string.menu_title_limit_speed)
            val fragment = SeekBarDialog()
            val args = Bundle()
            args.putString("ARG_TITLE", title)
            // The Long limit is narrowed to Int for the dialog.
            args.putInt("ARG_INIT_VALUE", limit.toInt())
            args.putInt("ARG_MAX_VALUE", 101)
            args.putInt("ARG_MIN_VALUE", 1)
            args.putInt("ARG_TOOLTIP_PROVIDER", 1)
            args.putLongArray("ARG_GID_ARRAY", gids)
            fragment.setArguments(args)
            // the result comes back through onSeekBarResult with this request code
            fragment.setTargetFragment(this, 792)
            parentFragmentManager.beginTransaction()
                .add(fragment, SeekBarDialog::class.java.simpleName)
                .commit()
        }
    }

    override fun onShareLinks(items: List<DownloadItem>) {
        // Every URL is followed by a newline, including the last one.
        var urls = ""
        for (item in items) {
            urls += item.url + "\n"
        }
        // create share intent
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.text_share_url))
            putExtra(Intent.EXTRA_TEXT, urls)
        }

        // let the user select an app for sharing
        startActivity(Intent.createChooser(shareIntent, resources.getString(R.string.text_share_url)))
    }

    override fun onRenameDownload(item: DownloadItem) {
        // This handler assumes the fragment is attached, unlike the handlers that return early.
        val ma = mainActivity!!
        val builder = AlertDialog.Builder(ma)
        builder.setTitle(R.string.text_rename_download)
        // The fragment's view is used only to resolve layout params; attachToRoot is false.
        val view = LayoutInflater.from(builder.getContext()).inflate(
            R.layout.file_rename_layout,
            getView() as ViewGroup?, false
        )
        val text = view.findViewById<TextInputEditText>(R.id.rename_input)
        // The field starts with the current name, so the user edits it rather than typing it from
        // scratch.
        text.setText(item.fileName)
        builder.setView(view)
        // The new name is read from the field when OK is clicked.
        builder.setPositiveButton(R.string.button_ok, RenameClickListener(text, this, item))
        builder.setNegativeButton(R.string.button_cancel, DismissOnCancelListener)
        builder.create().show()
    }

    override fun onCopyLink(item: DownloadItem) {
        // Both copy actions post the same "Url" label; the clipboard work is left to whichever
        // subscriber handles the event.
        EventBus.getDefault().post(CopyToClipboardEvent("Url", item.url))
    }

    override fun onCopyFolder(item: DownloadItem) {
        EventBus.getDefault().post(CopyToClipboardEvent("Url", item.destination))
    }

    override fun onTypeNewLink(item: DownloadItem) {
        val ma = mainActivity ?: return
        // dialog asking for a new URL
        val builder = AlertDialog.Builder(ma)
        builder.setTitle(R.string.text_input_new_url)
        // The root is null because the dialog that will host the view does not exist yet.
        val view = LayoutInflater.from(ma).inflate(R.layout.url_input_layout_new, null, false)
        view.findViewById<ImageButton?>(R.id.paste_button).setOnClickListener(
            PasteClipboardWithInfoListener(view, ma, item)
        )
        // A DOWNLOAD_URL extra on the activity's launching intent pre-fills the URL field.
        if (ma.intent != null) {
            val url = ma.intent!!.getStringExtra("DOWNLOAD_URL")
            if (url != null) {
                view.findViewById<TextInputEditText?>(R.id.url_input).setText(url)
            }
        }
        builder.setView(view)
        builder.setPositiveButton(R.string.button_ok, QueueUrlClickListener(view, ma, item))
        builder.setNegativeButton(R.string.button_cancel, CancelPromptListener)
        builder.show()
    }

    override fun onSendFiles(items: List<DownloadItem>) {
        // Only finished items with a non-null path are shared. Plain paths, including an empty
        // one, go through FileProvider, while content-style paths resolve through DocumentPath; a
        // null DocumentPath URI is skipped. The chooser opens even when no URI was collected.
        val ma = mainActivity ?: return
        val fileUris = ArrayList<Uri?>()
        for (item in items) {
            if (item.status == 3) {
                val filePathStr = item.filePath
                if (filePathStr != null) {
                    if (filePathStr.isEmpty() || (!filePathStr.startsWith("content://")
                            && !filePathStr.startsWith("__IDM__CONTENT__"))) {
                        val authority = ma.packageName + ".provider"
                        fileUris.add(FileProvider.getUriForFile(ma, authority, File(filePathStr)))
                    } else {
                        val uri = DocumentPath(ma, filePathStr, DocumentPath.O_RDWR).getUri()
                        if (uri != null) {
                            fileUris.add(uri)
                        }
                    }
                }
            }
        }
        val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
            // Assigning flags replaces them, and addFlags then adds the read grant, so both flags
            // end up set.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            type = "*/*"
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // let the user select an app for sharing
        try {
            startActivity(
                Intent.createChooser(shareIntent, resources.getString(R.string.menu_send))
            )
        } catch (e: ActivityNotFoundException) {
            // No app accepted the multi-file send, so a short failure toast is shown.
            Toast.makeText(mainActivity!!, mainActivity!!.resources
                .getString(R.string.text_send_failed),
                Toast.LENGTH_SHORT).show()
        }
    }

    override fun onSeekBarResult(requestCode: Int, value: Int, ids: LongArray?) {
        // Only results from the speed-limit dialog's request code are handled. One event is posted
        // per id, so an empty array posts nothing.
        if (requestCode == 792) {
            // A null ids array ends the method before anything is posted.
            for (id in ids ?: return) {
                EventBus.getDefault().post(
                    UpdateSettingsEvent(
                        2,
                        value, id
                    )
                )
            }
        }
    }

    override fun onDestroyView() {
        // Only delegates; the list observer is bound to viewLifecycleOwner and ends with the view.
        super.onDestroyView()
    }

    // scrolls the list back to the top when items arrive at its start
    class ScrollToTopObserver(val list: EmptyRecyclerView) : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            // A new item at position 0 scrolls to the top, while an insert at position 5 leaves
            // the scroll position alone.
            if (positionStart == 0) {
                list.scrollToPosition(0)
            }
        }
    }

    class RenameClickListener(
        val text: TextInputEditText, val fragment: DownloaderListFragment,
        val item: DownloadItem,
    ) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            // The dialog closes first. The rename is then dropped if the fragment is detached or
            // the service is null.
            dialog.dismiss()
            val ma = fragment.mainActivity ?: return
            val newName = text.text.toString()
            ma.downloaderService?.run {
                workerHandler.post(RenameDownloadTask(this, item, newName))
            }
        }
    }

    object DismissOnCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            // cancel() is used instead of dismiss(), so any cancel listener on the dialog also
            // runs.
            dialog.cancel()
        }
    }
}
