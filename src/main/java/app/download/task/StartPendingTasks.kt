/*
 * Runnable that starts every active download whose status is 0 or 1 through the service's
 * startDownload method.
 */
package app.download.task

import com.telrania.idm.service.DownloaderService

class StartPendingTasks(private val service: DownloaderService) : Runnable {

    override fun run() {
        service.downloadRepository.activeDownloads.forEach { task ->
            when (task.status) {
                0, 1 -> {
                    service.startDownload(task)
                }
            }
        }
    }
}
