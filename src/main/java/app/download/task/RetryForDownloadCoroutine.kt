/*
 * Suspending retry step that first waits for the current retry delay. It resumes the download only
 * when the retry info is not enabled, and for error codes 3, 22 and 24 it first asks the site
 * resolver for a fresh URL on the service's coroutine context. Each resume reloads the row by id
 * on the worker handler, so an id with no row is skipped without any error.
 */
package app.download.task

import android.webkit.CookieManager
import app.download.DownloadItem
import app.download.RetryInfo
import app.download.util.DebugLog
import com.telrania.idm.service.DownloaderService
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * After the retry delay, resumes the download with this id. For errors 3, 22 and 24 it first
 * fetches a new URL through siteResolver.
 */
suspend fun retryForDownloadCoroutine(
    service: DownloaderService,
    retryInfo: RetryInfo,
    task: DownloadItem,
    taskId: Long
) {
    val retryDelay = retryInfo.currentDelay()
    if (retryDelay > 0) {
        delay(retryDelay)
    }

    DebugLog.log("Resume download at - ", System.currentTimeMillis())

    // When retryInfo.enabled is true, the function returns after the delay without resuming
    // anything.
    if (!retryInfo.enabled) {
        val lastErrorCode = retryInfo.lastErrorCode
        // Any other error resumes directly, without fetching a new URL.
        if (lastErrorCode != 22
            && lastErrorCode != 3
            && lastErrorCode != 24
        ) {

            val isNetworkConnected = service.connectivityChecker.isConnected()
            service.workerHandler.post {
                val tasks = service.downloadRepository.getDownloadsById(taskId)
                if (tasks.isNotEmpty()) {
                    service.resumeDownload(tasks[0], isNetworkConnected)
                }
            }
            return
        }

        // Any resolver exception becomes null, which leads to a plain resume with the old URL.
        val result = withContext(service.coroutineContext) {
            try {
                service.siteResolver.download(
                    task.url,
                    (task.referer ?: task.url),
                    task.fileName!!,
                    task.fileType ?: "",
                    task.getExpectedSize()
                )
            } catch (e: Exception) {
                null
            }
        }

        if (result != null) {
            val url = result.url
            val isNetworkConnected = service.connectivityChecker.isConnected()
            service.workerHandler.post {
                service.downloadRepository.getDownloadsById(taskId).takeIf {
                    it.isNotEmpty()
                }?.let { list ->
                    val row = list[0]
                    // The stored row, not the passed task, gets the new URL, plus any cookies the
                    // WebView cookie store holds for that URL.
                    row.url = url
                    val cookies = CookieManager.getInstance()
                        .getCookie(url)
                    if (cookies != null) {
                        row.cookies = cookies
                    }
                    service.resumeDownload(list[0], isNetworkConnected)
                }
            }
            // exhausted is set right after posting, which can be before the worker handler has run
            // the resume.
            retryInfo.exhausted = true
        } else {
            val isNetworkConnected = service.connectivityChecker.isConnected()
            service.workerHandler.post {
                service.downloadRepository.getDownloadsById(taskId).takeIf {
                    it.isNotEmpty()
                }?.let { list ->
                    service.resumeDownload(list[0], isNetworkConnected)
                }
            }
        }
    } else {
        return
    }
}
