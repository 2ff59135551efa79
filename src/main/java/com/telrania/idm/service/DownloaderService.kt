/*
 * Keeps the download engine running as a foreground service and is the one place where download
 * records change. Screens post EventBus events, and the handlers build records or tasks and post
 * them to one worker thread. The same thread takes the engine's batched reports through
 * onNativeItems and writes them into the rows with applyReport. A set of engine ids decides
 * whether a resume adds a download anew or continues it, and failed rows with a retryable error
 * get a retry coroutine. The engine's global stats refresh the ongoing notification, and its stop
 * report ends the service.
 */
package com.telrania.idm.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.util.Base64
import androidx.core.app.NotificationCompat
import app.billing.GlobalListener
import app.billing.ServiceStopListener
import app.download.DownloadItem
import app.download.RetryInfo
import app.download.db.BrowserHistoryStore
import app.download.db.DownloadRepository
import app.download.task.AddDownloadTask
import app.download.task.BillingCheckListener
import app.download.task.RestartActiveTasks
import app.download.task.StartPendingTasks
import app.download.task.UpdateDownloadUrlTask
import app.download.task.retryForDownloadCoroutine
import app.download.util.AppSettings
import app.download.util.ConnectivityChecker
import app.download.util.formatFileSize
import app.download.util.isContentUri
import app.download.util.toSpeedBytes
import app.event.AddDownloadEvent
import app.event.AdsEvent
import app.event.ClearDownloadEvent
import app.event.ClearHistoryEvent
import app.event.ExitEvent
import app.event.UpdateDownloadEvent
import app.event.UpdateSettingsEvent
import app.extractor.resolve.SiteResolver
import com.facebook.ads.InterstitialAd
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.telrania.idm.NativeDownloader
import com.telrania.idm.R
import com.telrania.idm.entity.GlobalStat
import com.telrania.idm.entity.NativeDownloadItem
import dagger.android.AndroidInjection
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.solovyev.android.checkout.Billing
import org.solovyev.android.checkout.Checkout
import org.solovyev.android.checkout.Inventory

/**
 * Runs the download engine in the foreground: it takes the downloads the screens post, hands them
 * to the native engine, and writes the engine's reports into the download records, which the lists
 * show. Every record change runs on [workerHandler], one at a time.
 */
class DownloaderService : Service(), GlobalListener, CoroutineScope {
    /**
     * Filled by AndroidInjection.inject in onCreate; reading any of these lateinit fields before
     * then throws UninitializedPropertyAccessException.
     */
    lateinit var siteResolver: SiteResolver
    /**
     * Retry state by engine id: scheduleRetry adds or replaces an entry and drops it when the
     * attempts run out, and a finished download drops its own.
     */
    lateinit var retryInfoMap: ConcurrentHashMap<Long, RetryInfo>
    lateinit var downloadRepository: DownloadRepository
    lateinit var historyStore: BrowserHistoryStore
    lateinit var settings: AppSettings
    lateinit var analytics: FirebaseAnalytics
    lateinit var connectivityChecker: ConnectivityChecker
    lateinit var nativeDownloader: NativeDownloader
    lateinit var billing: Billing
    lateinit var remoteConfig: FirebaseRemoteConfig

    /**
     * Started as soon as the service object is built, so workerHandler below can take its looper
     * at once; onDestroy quits it.
     */
    private val workerThread = HandlerThread("DownloaderService").apply { start() }

    @JvmField
    val workerHandler = Handler(workerThread.looper)
    /**
     * Used for the stop callback, which has to reach the screen on the UI thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * SupervisorJob lets one failing retry coroutine end without cancelling the others; cancel()
     * in onDestroy ends them all.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    /**
     * Set by the code that asks for an exit; onEngineStopped calls it once the engine is down.
     */
    var stopCallback: ServiceStopListener? = null
    /**
     * Starts true, so onAdsEvent shows nothing until something sets it to false.
     */
    var isPremium = true
    var interstitialAd: InterstitialAd? = null

    /** The ids the engine holds, handed to it here or reported by it, so a resume can continue them. */
    private val submittedGids = HashSet<Long>()
    /**
     * Billing session opened in onCreate and stopped in onDestroy.
     */
    private var checkout: Checkout? = null
    /**
     * Kept so that onDestroy can unregister the same callback that watchConnectivity registered.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Lets a client bound in the same process reach this service object directly.
     */
    inner class LocalBinder : Binder() {
        val service: DownloaderService get() = this@DownloaderService
    }

    override fun onCreate() {
        // Injection has to come first, because the rest of onCreate reads the lateinit fields.
        AndroidInjection.inject(this)
        super.onCreate()
        // From here the engine reports items, stats and its stop to this service; onDestroy clears
        // the callback again.
        nativeDownloader.callback = this
        // Without the native library the engine is never set up, and every later engine call is
        // skipped on the same check.
        if (NativeDownloader.libraryLoaded) {
            nativeDownloader.nativeInit(settings.getHomePath(), filesDir.path)
            applyGlobalSettings()
        }
        // The new engine knows none of the downloads that were running: hand them over again.
        workerHandler.post {
            // Checked once for the whole batch, so all the rows either resume or are marked as
            // waiting, together.
            val connected = connectivityChecker.isConnected()
            // Only rows at status 0 or 1 are handed over; paused rows (status 2) stay paused.
            downloadRepository.activeDownloads.filter { it.status == 0 || it.status == 1 }
                .forEach { resumeDownload(it, connected) }
        }
        watchConnectivity()
        // From here the @Subscribe handlers below get events, including a sticky AddDownloadEvent
        // posted before the service started.
        EventBus.getDefault().register(this)
        // loadAllPurchases asks the inventory for every purchase, and BillingCheckListener
        // receives the result along with this service.
        checkout = Checkout.forService(this, billing).apply {
            start()
            loadInventory(Inventory.Request.create().apply { loadAllPurchases() }, BillingCheckListener(this@DownloaderService))
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Done on every start, with the app name as the text; onGlobalStat later replaces that
        // text under the same id.
        startForeground(NOTIFICATION_ID, buildNotification(getString(R.string.app_name)))
        // START_NOT_STICKY: if the system kills the process, it does not restart the service on
        // its own.
        return START_NOT_STICKY
    }

    /**
     * Each bind gets a new binder, but every one of them returns this same service.
     */
    override fun onBind(intent: Intent): IBinder = LocalBinder()

    override fun onDestroy() {
        // Events stop first, so no handler posts new work to the worker while it is being shut
        // down.
        EventBus.getDefault().unregister(this)
        checkout?.stop()
        networkCallback?.let { (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(it) }
        nativeDownloader.callback = null
        // Cancels the retry coroutines started by scheduleRetry.
        cancel()
        // quitSafely lets the messages already due run before the thread ends, and drops the
        // delayed ones.
        workerThread.quitSafely()
        super.onDestroy()
    }

    /** Pauses the download: the engine keeps what it has, and the record waits as paused. */
    fun startDownload(task: DownloadItem) {
        // The speed is reset so that the row shows no rate while it is paused.
        if (NativeDownloader.libraryLoaded) nativeDownloader.nativePauseDownload(task.getGid())
        task.status = 2
        task.downloadSpeed = 0
        // The record is saved even when the native library is missing.
        downloadRepository.dao.update(task)
    }

    /**
     * Continues the download, or marks it as waiting for a network when [isNetworkConnected] is
     * false. The record's URL and cookies are saved first, as a link refresh may have changed them.
     */
    fun resumeDownload(task: DownloadItem, isNetworkConnected: Boolean) {
        // Status 4 with error 99 marks the row as waiting for a network, and the engine is not
        // told.
        if (!isNetworkConnected) {
            task.status = 4
            task.errorCode = 99
            downloadRepository.dao.update(task)
            return
        }
        // The row is saved as running before the engine call, and it stays that way even when the
        // library is missing.
        task.status = 1
        task.errorCode = 0
        downloadRepository.dao.update(task)
        if (!NativeDownloader.libraryLoaded) return
        val gid = task.getGid()
        // An id the engine already holds is resumed with the row's cookies. A new id is added with
        // the full options from toAria2Options and remembered, so its next resume continues it.
        if (submittedGids.contains(gid)) {
            nativeDownloader.nativeResumeDownload(gid, task.cookies ?: "", "")
        } else {
            nativeDownloader.nativeAddDownload(gid, task.url, task.toAria2Options(settings))
            submittedGids.add(gid)
        }
    }

    /** Forgets that the engine had [gid], so the next resume hands it over anew. */
    fun forget(gid: Long) {
        submittedGids.remove(gid)
    }

    @Subscribe(sticky = true)
    fun onAddDownload(event: AddDownloadEvent) {
        // EventBus hands a sticky event to every later registration, so it is removed at once, and
        // the download is added only one time.
        EventBus.getDefault().removeStickyEvent(event)
        val now = System.currentTimeMillis()
        val destination = settings.getHomePath()
        val name = event.suggestedFileName
        // The URL is required: without one, the handler returns before anything is posted. The
        // total size is clamped at 0, while a later argument keeps the raw content length, and the
        // status is 1 to start or 2 to wait paused.
        val item = DownloadItem(
            null, 0, event.url ?: return, event.parentUrl, destination, name,
            if (name != null) pathIn(destination, name) else null, event.mimeType,
            event.originalFileName, maxOf(event.contentLength, 0), 0, 0, 0, 0, 0,
            if (event.isStartDownload) 1 else 2, 0, 0, null, 0, false, 0, event.cookies, now, 0, 0,
            0, event.userName, event.password, event.contentLength, null, 0, event.userAgent, null,
            0, 0, 0, 0, false)
        // The mode is 0 when the download is not to start, 1 when it is to start and the network
        // type is allowed, and 2 when it is to start but the type is not allowed.
        val mode = if (event.isStartDownload) (if (connectivityChecker.hasAllowedType()) 1 else 2) else 0
        workerHandler.post(AddDownloadTask(this, item, mode))
    }

    @Subscribe
    fun onUpdateDownload(event: UpdateDownloadEvent) {
        // An event without a new URL is ignored.
        val url = event.updatedUrl ?: return
        // The network check is taken here, on the event's thread, and handed into the task.
        workerHandler.post(UpdateDownloadUrlTask(this, event.gid, url, connectivityChecker.hasAllowedType(), event.cookie))
    }

    @Subscribe
    fun onClearDownloads(event: ClearDownloadEvent) {
        workerHandler.post {
            when (event.type) {
                // Types 3 and 4 delete only the rows with that status, which applyReport sets for
                // finished and failed downloads; the engine is not touched.
                3, 4 -> downloadRepository.dao.deleteByStatus(event.type)
                else -> {
                    // Any other type first removes the running and paused downloads from the
                    // engine and forgets their ids, so a re-added one is handed over anew, and
                    // then it deletes every row.
                    downloadRepository.activeDownloads.filter { it.status == 1 || it.status == 2 }.forEach {
                        if (NativeDownloader.libraryLoaded) nativeDownloader.nativeRemoveDownload(it.getGid())
                        forget(it.getGid())
                    }
                    downloadRepository.dao.deleteAll()
                }
            }
        }
    }

    @Subscribe
    fun onUpdateSettings(event: UpdateSettingsEvent) {
        // A positive gid means a limit for one download; anything else is a global setting.
        if (event.gid > 0) {
            workerHandler.post {
                // The limit is stored first, so the row read next already carries it.
                downloadRepository.dao.updateSpeedLimit(event.gid, event.value)
                val task = downloadRepository.getDownloadsById(event.gid).firstOrNull() ?: return@post
                // A running download takes its new limit at once; others take it when they resume.
                if (NativeDownloader.libraryLoaded && submittedGids.contains(event.gid) && task.status <= 1) {
                    nativeDownloader.nativeAddDownload(event.gid, task.url, task.toAria2Options(settings))
                }
            }
        } else if (NativeDownloader.libraryLoaded) {
            // Kind 1 arrives before the concurrent downloads setting is stored, so its value is the event's.
            applyGlobalSettings(if (event.type == 1) event.value else null)
        }
    }

    /** Clears the history visited within the last [ClearHistoryEvent.timeRange] ms; a negative range clears all. */
    @Subscribe
    fun onClearHistory(event: ClearHistoryEvent) {
        workerHandler.post {
            if (event.timeRange < 0) historyStore.dao.deleteAll()
            else historyStore.dao.delete(System.currentTimeMillis() - event.timeRange)
        }
    }

    /** Leaving the browser (AdsEvent 9) asks for the interstitial of a user who has not paid, and shows it once it has arrived. */
    @Subscribe
    fun onAdsEvent(event: AdsEvent) {
        // Nothing happens until some code sets interstitialAd.
        val ad = interstitialAd ?: return
        if (event.type != 9 || isPremium) return
        if (ad.isAdLoaded) ad.show() else ad.loadAd()
    }

    @Subscribe
    fun onExit(event: ExitEvent) {
        // With the engine loaded, the stop arrives later through onEngineStopped; without it there
        // is no engine to wait for, so the service stops at once.
        if (NativeDownloader.libraryLoaded) nativeDownloader.nativeShutdown() else onEngineStopped()
    }

    private fun applyGlobalSettings(concurrent: Int? = null) {
        // The global limit is the preference (default 101) passed through toSpeedBytes. The
        // concurrent count is the caller's value when given, or else the string preference, with 3
        // as the default.
        val prefs = settings.prefs
        nativeDownloader.nativeUpdateSettings(
            toSpeedBytes(prefs.getInt("global_speed_limit", 101)).toLong(),
            concurrent ?: prefs.getString("concurrent_downloads", "3")?.toInt() ?: 3, "")
    }

    @Suppress("DEPRECATION")
    private fun watchConnectivity() {
        // Without a ConnectivityManager no callback is registered, and networkCallback stays null.
        val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // Posted to the worker, so it runs in order with the record changes.
                workerHandler.post(RestartActiveTasks(this@DownloaderService))
            }

            override fun onLost(network: Network) {
                // Losing one network may leave another up, so the pending tasks start only when no
                // connection remains.
                if (!connectivityChecker.isConnected()) workerHandler.post(StartPendingTasks(this@DownloaderService))
            }
        }.also { manager.registerDefaultNetworkCallback(it) }
    }

    override fun onNativeItems(items: List<NativeDownloadItem>) {
        // The engine's thread only posts; the rows change on the worker, in the order of the
        // reports.
        workerHandler.post { items.forEach(::applyReport) }
    }

    /** Writes one engine report into its download record. */
    private fun applyReport(item: NativeDownloadItem) {
        // A report with status 5 leaves the row as it is.
        if (item.downloadStatus == 5) return
        // A report for a row that has been deleted is dropped.
        val row = downloadRepository.getDownloadsById(item.gid).firstOrNull() ?: return
        val now = System.currentTimeMillis()
        // startTime is set only on the first status 0 report, so a later resume keeps the first
        // start.
        if (item.downloadStatus == 0 && row.startTime == 0L) row.startTime = now
        row.status = item.downloadStatus
        // Statuses 0 to 2 show that the engine holds this id, so a later resume continues it
        // instead of adding it again.
        if (item.downloadStatus <= 2) submittedGids.add(item.gid)
        // A length of 0 means the engine does not know the size yet, and it would otherwise wipe
        // out a known one.
        if (item.totalLength > 0) row.totalSize = item.totalLength
        row.completedSize = item.completedLength
        row.downloadSpeed = item.downloadSpeed.toLong()
        row.activeConnections = item.numConnections
        row.errorCode = item.errorCode
        row.numPieces = item.numPieces
        row.pieceLength = item.pieceSize
        // Stored as the Base64 bitfield without line breaks, then a "|", then the partial piece
        // info.
        row.bitfield = Base64.encodeToString(item.bitfield, Base64.NO_WRAP) + "|" + item.partialPiecesInfo
        row.peakSpeed = maxOf(row.peakSpeed, item.downloadSpeed)
        // A new name from the engine moves the path too; an empty name keeps the old one.
        if (item.fileName.isNotEmpty() && item.fileName != row.fileName) {
            row.fileName = item.fileName
            row.filePath = pathIn(row.destination, item.fileName)
        }
        when (item.downloadStatus) {
            3 -> {
                // Status 3 is finished: the completed size is forced to the total, so the percent
                // below reads full, and the retry state and the id are dropped.
                row.completedTime = now
                row.downloadSpeed = 0
                row.completedSize = row.totalSize
                retryInfoMap.remove(row.getGid())
                forget(row.getGid())
            }
            4 -> {
                // Status 4 is failed: the id is forgotten, so a retry adds the download to the
                // engine again instead of resuming it.
                row.downloadSpeed = 0
                forget(row.getGid())
                scheduleRetry(row)
            }
        }
        // Computed after the sizes above are set, so a finished row gets the forced size.
        row.downloadPercent = row.computePercent()
        downloadRepository.dao.update(row)
    }

    /** The record's path of [name] in [dir]; in a document tree, the hooked form that DocumentPath reads. */
    private fun pathIn(dir: String, name: String) =
        if (dir.isContentUri()) "${dir.replaceFirst("content://", "__IDM__CONTENT__")}__IDM__SPLIT__$name" else File(dir, name).path

    /** Tries a failed download again after the retry interval, for the errors a retry can mend. */
    private fun scheduleRetry(row: DownloadItem) {
        // Any other error ends here with no retry, and any earlier retry state stays as it was.
        if (row.errorCode !in RETRYABLE_ERRORS) return
        val gid = row.getGid()
        val previous = retryInfoMap[gid]
        val limit = settings.getRetryCount()
        // The first failure gives attempt 0: with no entry, -1 + 1.
        val attempts = (previous?.attemptCount ?: -1) + 1
        // A limit under 100 is finite. With a limit of 3, the failures at attempts 0, 1 and 2
        // retry and the fourth failure ends it; a limit of 0 never retries, and 100 or more never
        // stops.
        if (limit < 100 && attempts >= limit) {
            retryInfoMap.remove(gid)
            return
        }
        // The row shows retryCount + 1 as the attempt, and 999 or more as unlimited.
        val info = RetryInfo(System.currentTimeMillis(), listOf(settings.getRetryInterval()), retryCount = if (limit < 100) attempts else 999)
        info.attemptCount = attempts
        info.lastErrorCode = row.errorCode
        // Replacing the entry keeps the count for the next failure of the same id.
        retryInfoMap[gid] = info
        // The coroutine runs on the IO dispatcher, away from the worker thread.
        launch { retryForDownloadCoroutine(this@DownloaderService, info, row, gid) }
    }

    override fun onGlobalStat(stat: GlobalStat) {
        // Uses the same id as startForeground, so this replaces the text of the ongoing
        // notification.
        val text = "${stat.numActive} active, ${formatFileSize(stat.downSpeed.toLong())}ps"
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(NOTIFICATION_ID, buildNotification(text))
    }

    /** The engine has stopped: the service ends, and so does the screen that asked for the exit. */
    override fun onEngineStopped() {
        // The true flag also removes the notification.
        stopForeground(true)
        stopSelf()
        // The callback runs on the main thread, because it ends a screen.
        mainHandler.post { stopCallback?.onServiceStopped() }
    }

    private fun buildNotification(text: String): Notification {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist from API 26. The channel is created once, at low importance, so the
        // frequent updates make no sound.
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW))
        }
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_download_active)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(text)
            .setOngoing(true)
            .build()
    }

    companion object {
        /**
         * Shared by startForeground and onGlobalStat, so both of them update one notification.
         */
        private const val NOTIFICATION_ID = 1
        private const val CHANNEL_ID = "downloads"

        /** Engine errors worth another try: unknown, time-out, network, connect, server, and the link refresh ones. */
        private val RETRYABLE_ERRORS = setOf(1, 2, 3, 6, 19, 22, 24, 29)
    }
}
