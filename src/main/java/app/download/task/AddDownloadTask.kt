/*
 * Runnable that stores a new download row, may hand it to the native engine depending on the retry
 * mode, and then posts a success toast through the main handler.
 */
package app.download.task

import android.widget.Toast
import app.download.DownloadItem
import com.telrania.idm.NativeDownloader
import com.telrania.idm.R
import com.telrania.idm.service.DownloaderService

class AddDownloadTask(
    private val service: DownloaderService,
    private val task: DownloadItem,
    private val retryMode: Int
) : Runnable {

    override fun run() {
        // A missing user agent is filled in from settings before the insert, so the stored row
        // carries one.
        if (task.userAgent == null) {
            task.userAgent = service.settings.getUserAgent()
        }

        // Mode 2 stores the row already marked with error code 99 and status 4. Only mode 1 passes
        // the new id, URL and options to the native engine.
        if (retryMode == 2) {
            task.errorCode = 99
            task.status = 4
        }

        // An insert that returns 0 is handled by deleting the row and inserting it again. The id
        // from the second insert is used without further checks.
        var newTaskId = service.downloadRepository.dao.insert(task)
        if (newTaskId == 0L) {
            service.downloadRepository.dao.delete(*arrayOf(task))
            newTaskId = service.downloadRepository.dao.insert(task)
        }

        if (retryMode == 1) {
            val nativeDownloader = service.nativeDownloader
            val url = task.url
            val options = task.toAria2Options(service.settings)
            // Native calls are only made once the native library is available
            if (NativeDownloader.libraryLoaded) {
                nativeDownloader.nativeAddDownload(newTaskId, url, options)
            }
        }

        service.mainHandler.post {
            Toast.makeText(
                service,
                service.resources.getString(R.string.text_download_add_success),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
