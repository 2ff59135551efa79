/*
 * Shows a dialog-style confirm form for a new download. The form is filled from a sticky
 * DownloadStartEvent, which arrives while the activity is registered on EventBus between onStart
 * and onStop. When size or type is unknown, a coroutine runs processDownloadInfo to fetch head
 * info; otherwise size and file name are shown at once. startDownloadTask either sends an
 * UpdateDownloadEvent for a matching capture, or starts DownloaderService, posts a sticky
 * AddDownloadEvent and can open MainActivity.
 */
package com.telrania.idm.activities

import dagger.android.AndroidInjection
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.activities.FinishClickListener
import app.activities.OpenListToggleListener
import app.activities.processDownloadInfo
import app.activities.TitleFilenameToggleListener
import app.download.CaptureData
import app.event.AddDownloadEvent
import app.event.DownloadStartEvent
import app.event.UpdateDownloadEvent
import app.media.sniff.HttpFetcher
import app.download.util.AppSettings
import app.download.util.StringArrayCache
import com.google.android.material.textfield.TextInputEditText
import com.telrania.idm.R
import com.telrania.idm.entity.DownloadHeadInfo
import com.telrania.idm.service.DownloaderService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import unnamed.SaveDownloadClickListener
import java.text.DecimalFormat
import javax.inject.Inject
import kotlin.math.log10
import kotlin.math.pow

class AddEditDownloadActivity : AppCompatActivity() {
    @Inject
    lateinit var prefs: AppSettings

    @Inject
    lateinit var credentialCache: StringArrayCache

    @Inject
    lateinit var httpFetcher: HttpFetcher

    /**
     * Runs on the main dispatcher; cancelled in onDestroy, so a pending processDownloadInfo stops
     * with the activity.
     */
    private val coroutineScope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so prefs, credentialCache and httpFetcher are set
        // before anything else in the activity can read them.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.url_confirm_dialog)
        setFinishOnTouchOutside(false)
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
    }

    override fun onDestroy() {
        super.onDestroy()

        coroutineScope.cancel()
    }

    /**
     * Sticky, so an event posted before this activity existed is still delivered when onStart
     * registers it.
     */
    @Subscribe(sticky = true)
    fun onDownloadStartEvent(event: DownloadStartEvent) {
        event.let {
            // With no head info the method returns and the form stays unfilled.
            val dhInfo = event.dhInfo ?: return
            val parentUrl = event.parentUrl
            val captureInfo = event.captureInfo

            val openListSwitch = findViewById<Switch>(R.id.openDlListSwitch)
            openListSwitch.isChecked = prefs.isOpenDownloadList()

            val titleAsFilenameCheckBox = findViewById<CheckBox>(R.id.titleAsTextCheckBox)
            titleAsFilenameCheckBox.isChecked = prefs.isUseTitleAsFilename()

            // The listeners are attached after the initial checked states are set, so loading the
            // saved preferences does not fire them.
            openListSwitch.setOnCheckedChangeListener(OpenListToggleListener(this))

            titleAsFilenameCheckBox.setOnCheckedChangeListener(TitleFilenameToggleListener(this, dhInfo))

            val et = findViewById<TextInputEditText>(R.id.downloadUrlText)
            et.setText(dhInfo.url)
            // The start and add buttons use the same listener class and differ only in the first
            // argument, 0 or 1.
            findViewById<Button>(R.id.startButton).setOnClickListener(SaveDownloadClickListener(0, this, dhInfo, parentUrl, captureInfo))
            findViewById<Button>(R.id.cancelButton).setOnClickListener(FinishClickListener(this))
            findViewById<Button>(R.id.addButton).setOnClickListener(SaveDownloadClickListener(1, this, dhInfo, parentUrl, captureInfo))

            // When neither size nor type is known, for example fileSize 0 and fileType null, both
            // actions are disabled before the fetch starts.
            if (dhInfo.fileSize <= 0L && dhInfo.fileType == null) {
                findViewById<Button>(R.id.startButton).isEnabled = false
                findViewById<Button>(R.id.addButton).isEnabled = false
            }

            var hcaraz = dhInfo.title
            if (hcaraz == null) {
                titleAsFilenameCheckBox.visibility = View.GONE
            }

            // Gives null for a null url or anything that is not a valid http or https URL; that
            // case goes to the else branch, which hides the progress bar.
            val hcr = dhInfo.url?.toHttpUrlOrNull()

            if (hcr != null) {
                // Head info is fetched when the size is unknown and either the type is unknown or
                // hcr.host contains googleusercontent.com. A known type alone is not enough for that
                // host.
                if (dhInfo.fileSize <= 0 && (dhInfo.fileType == null ||
                                hcr.host.contains("googleusercontent.com"))) {

                    // Progress is shown while processDownloadInfo runs inside coroutineScope, so
                    // onDestroy cancels it.
                    findViewById<ProgressBar>(R.id.webProgress).visibility = View.VISIBLE
                    coroutineScope.launch { processDownloadInfo(this@AddEditDownloadActivity, hcr, dhInfo) }
                } else {
                    val fileSize = dhInfo.fileSize
                    val fileSizeText: TextView = findViewById(R.id.suggestedSizeTextView)
                    fileSizeText.text = getString(R.string.text_size,
                            when {
                                fileSize < 0 -> "-"
                                fileSize == 0L -> "0"
                                else -> {
                                    val units = arrayOf<String>(
                                            "B", "KB", "MB", "GB", "TB"
                                    )
                                    // Integer part of log base 1024. Example: 1,572,864 bytes
                                    // gives 2.06, so 2; then 1,572,864 / 1024² = 1.5, and the text
                                    // is "1.5 MB".
                                    val digitGroups = (log10(fileSize.toDouble()) / log10(1024.0)).toInt()

                                    // The pattern groups thousands and keeps up to two decimals,
                                    // so 1023 bytes has digitGroups 0 and shows "1,023 B".
                                    DecimalFormat("#,##0.##").format(fileSize / 1024.0.pow(digitGroups.toDouble())) + " " + units[digitGroups]
                                }
                            }
                    )

                    // With no title, the checkbox is hidden and the name field gets dhInfo.name or
                    // an empty string.
                    hcaraz = dhInfo.title
                    if (hcaraz == null) {
                        titleAsFilenameCheckBox.visibility = View.GONE
                        val et = findViewById<TextInputEditText>(R.id.suggestedNameEditText)
                        val fileName = dhInfo.name
                        et.setText(if (fileName != null) fileName else "")
                    } else {
                        titleAsFilenameCheckBox.visibility = View.VISIBLE
                        val et = findViewById<TextInputEditText>(R.id.suggestedNameEditText)
                        // When the checkbox is checked the name comes from getFullName();
                        // otherwise the plain name is used.
                        val downloadFilename = if (titleAsFilenameCheckBox.isChecked) {
                            dhInfo.getFullName()
                        } else {
                            val fileName = dhInfo.name
                            fileName ?: ""
                        }
                        et.setText(downloadFilename)
                    }
                }
            } else {
                findViewById<ProgressBar>(R.id.webProgress).visibility = View.GONE
            }
        }

    }

    public override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    public override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    companion object {
        /**
         * Does nothing while the activity is finishing, so a second click after finish() starts
         * nothing.
         */
        @JvmStatic
        fun startDownloadTask(activity: AddEditDownloadActivity,
                              dhInfo: DownloadHeadInfo,
                              parentUrl: String?,
                              captureInfo: CaptureData?) {
            if (!activity.isFinishing) {
                if (captureInfo != null) {
                    val originalName = captureInfo.originalName
                    // When the capture's size and original name both equal the head info, the
                    // existing download captureGid is updated with the new URL and cookie; no new
                    // download is added. Example: captureSize 2048, dhInfo.fileSize 2048 and equal
                    // names take this path.
                    if (captureInfo.captureSize == dhInfo.fileSize &&
                            originalName != null && originalName == dhInfo.origName) {
                        // Reads the WebView cookie store for the download URL.
                        val cookie = CookieManager.getInstance().getCookie(dhInfo.url)
                        val udEvent = UpdateDownloadEvent(captureInfo.captureGid, dhInfo.url,
                                cookie)
                        EventBus.getDefault().post(udEvent)
                        activity.finish()
                        return
                    }
                }

                var username: String? = null
                var password: String? = null

                // Credentials are cached per host and used only when exactly two values, username
                // and password, are stored; otherwise both stay null.
                val credentials = activity.credentialCache.getCached(Uri.parse(dhInfo.url).host)
                if (credentials?.size == 2) {
                    username = credentials[0]
                    password = credentials[1]
                }

                val downloadEvent = AddDownloadEvent(dhInfo.url, dhInfo.userAgent, dhInfo.cookies,
                        dhInfo.origName, dhInfo.name, dhInfo.fileType, dhInfo.fileSize,
                        parentUrl, dhInfo.isAllowHtml, username, password,
                        dhInfo.isStartDownload)

                val dwService = Intent(activity, DownloaderService::class.java)
                // From API 26 a service started from the background must use
                // startForegroundService, and the service must then call startForeground.
                if (Build.VERSION.SDK_INT >= 26) {
                    activity.startForegroundService(dwService)
                }
                else {
                    activity.startService(dwService)
                }

                // Posted sticky after the service start, so the service still receives the event
                // if it registers later.
                EventBus.getDefault().postSticky(downloadEvent)

                if (dhInfo.isOpenDownloadList) {
                    val openIntent = Intent(activity, MainActivity::class.java)
                    // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and removes the
                    // activities above it; NEW_TASK is also added to the intent.
                    openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_SINGLE_TOP or
                            Intent.FLAG_ACTIVITY_NEW_TASK)

                    activity.startActivity(openIntent)
                }
                // Reached in both branches, whether or not the list is opened.
                activity.finish()
            }
        }
    }
}
