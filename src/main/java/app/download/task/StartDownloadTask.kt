/*
 * Runnable wrapper that passes one download item to the service's startDownload method.
 */
package app.download.task

import app.download.DownloadItem
import com.telrania.idm.service.DownloaderService

class StartDownloadTask(
    private val service: DownloaderService,
    private val task: DownloadItem
) : Runnable {

    override fun run() {
        service.startDownload(task)
    }
}
