/*
 * Runnable that checks connectivity once, then resumes every active download whose status is 1 or
 * 2, passing that same connectivity result to each resume.
 */
package app.download.task

import com.telrania.idm.service.DownloaderService

class RestartActiveTasks(private val service: DownloaderService) : Runnable {

    override fun run() {
        val isNetworkConnected = service.connectivityChecker.isConnected()
        service.downloadRepository.activeDownloads.forEach { task ->
            when (task.status) {
                2, 1 -> {
                    service.resumeDownload(task, isNetworkConnected)
                }
            }
        }
    }
}
