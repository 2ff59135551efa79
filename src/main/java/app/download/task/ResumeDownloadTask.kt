/*
 * Runnable wrapper that resumes one download through the service, using a connectivity flag
 * captured by the caller.
 */
package app.download.task

import app.download.DownloadItem
import com.telrania.idm.service.DownloaderService

class ResumeDownloadTask(
    private val service: DownloaderService,
    private val task: DownloadItem,
    private val isNetworkConnected: Boolean
) : Runnable {

    override fun run() {
        service.resumeDownload(task, isNetworkConnected)
    }
}
