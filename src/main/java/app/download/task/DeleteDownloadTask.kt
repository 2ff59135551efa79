/*
 * Runnable that deletes a download's database row and removes the download from the native engine
 * when its gid is positive. It can also delete the downloaded file. Content destinations are
 * deleted through DocumentPath and plain paths through File, and each route also removes the
 * matching .aria2 control file.
 */
package app.download.task

import app.download.DocumentPath
import app.download.DownloadItem
import com.telrania.idm.NativeDownloader
import com.telrania.idm.service.DownloaderService
import java.io.File

class DeleteDownloadTask(
    private val service: DownloaderService,
    private val task: DownloadItem,
    private val deleteFiles: Boolean
) : Runnable {

    override fun run() {
        service.downloadRepository.dao.delete(*arrayOf(task))
        val hasGid = task.getGid() > 0
        if (hasGid) {
            val nativeDownloader = service.nativeDownloader
            val gid = task.getGid()
            if (NativeDownloader.libraryLoaded) {
                nativeDownloader.nativeRemoveDownload(gid)
            }
        }
        if (!deleteFiles) {
            return
        }
        // With no file path, nothing is deleted from storage, even for content destinations.
        val filePath = task.filePath ?: return
        val destination = task.destination
        val isContentPath = destination != null && destination.isNotEmpty() &&
            (destination.startsWith("content://") || destination.startsWith("__IDM__CONTENT__"))
        if (isContentPath) {
            val fileName = task.fileName ?: return
            val document = DocumentPath(service, task.destination, fileName)
            document.delete()
            val controlDocument = DocumentPath(service, task.destination, fileName + ".aria2")

            controlDocument.delete()
            return
        }
        // Exceptions from File calls are printed and swallowed. The row is already deleted at this
        // point, so files can remain with no row pointing to them.
        try {
            val file = File(filePath)

            if (file.exists()) {
                file.delete()
            }

            val controlFile = File(filePath + ".aria2")
            if (controlFile.exists()) {
                controlFile.delete()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
