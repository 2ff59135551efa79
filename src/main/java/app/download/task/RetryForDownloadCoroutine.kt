package app.download.task

import android.webkit.CookieManager
import app.download.DownloadItem
import app.download.RetryInfo
import com.telrania.idm.service.DownloaderService
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * After the retry delay, resumes the first task in the group. For retry indexes 3, 22 and 24 it
 * first fetches a new URL through sessionInfo.
 */
suspend fun retryForDownloadCoroutine(
    service: DownloaderService,
    retryInfo: RetryInfo,
    task: DownloadItem,
    taskId: Long
) {
    val retryDelay = retryInfo.currentDelay()
    // A delay of zero or less skips the suspension.
    if (retryDelay > 0) {
        delay(retryDelay)
    }

    // The log line is assembled but not written anywhere
    val logArgs = arrayOf<Any>("Resume download at - ", System.currentTimeMillis())
    var logMessage = ""
    for (index in logArgs.indices) {
        logMessage += if (index == 0) logArgs[index] else " " + logArgs[index]
    }

    // When enabled is set, the function returns without resuming anything.
    if (!retryInfo.enabled) {
        val lastRetryIndex = retryInfo.lastRetryIndex
        // Any other index resumes directly, without fetching a new URL.
        if (lastRetryIndex != 22
            && lastRetryIndex != 3
            && lastRetryIndex != 24
        ) {

            val isNetworkConnected = service.connectivityChecker.isConnected()
            // The repository query and the resume run on workerHandler.
            service.workerHandler.post {
                val tasks = service.downloadRepository.getDownloadsById(taskId)
                if (tasks.isNotEmpty()) {
                    service.resumeDownload(tasks[0], isNetworkConnected)
                }
            }
            return
        }

        // Any exception from the lookup gives null, which falls back to a plain resume.
        val result = withContext(service.coroutineContext) {
            try {
                service.sessionInfo.download(
                    task.url,
                    (task.referer ?: task.url),
                    task.fileName!!,
                    task.extractorOptions ?: "",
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
                    val task1 = list[0]
                    task1.url = url
                    val cookies = CookieManager.getInstance()
                        .getCookie(url)
                    // Stored cookies are replaced only when the new URL has cookies.
                    if (cookies != null) {
                        task1.cookies = cookies
                    }
                    service.resumeDownload(list[0], isNetworkConnected)
                }
            }
            // exhausted is set as soon as the resume is posted, before it has run.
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
