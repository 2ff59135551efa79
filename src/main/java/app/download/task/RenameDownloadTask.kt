/*
 * Runnable that renames a download's file and, on success, writes the new path, name and resumable
 * flag to the stored row. It then posts a success or failure toast. Paths that are not content
 * URIs or marked with __IDM__CONTENT__ are renamed in place with File.renameTo, and the others go
 * through DocumentPath.rename.
 */
package app.download.task

import android.widget.Toast
import app.download.DocumentPath
import app.download.DownloadItem
import com.telrania.idm.R
import com.telrania.idm.service.DownloaderService
import java.io.File

class RenameDownloadTask(
    private val service: DownloaderService,
    private val task: DownloadItem,
    private val newFileName: String
) : Runnable {

    override fun run() {
        // The stored row is renamed, not the list's own item, so the list sees the change.
        val task = service.downloadRepository.getDownloadsById(task.getGid()).firstOrNull() ?: task
        // renamed stays false on every path that does not complete a rename, so the toast reports
        // failure in those cases.
        var renamed = false
        val filePath = task.filePath
        // A null or empty path also takes the File branch, where the !! throws. The exception is
        // caught and renamed stays false.
        if (filePath == null || filePath.isEmpty() || !filePath.startsWith("content://") && !filePath.startsWith(
                "__IDM__CONTENT__"
            )
        ) {
            try {
                val file = File(task.filePath!!)
                if (file.exists()) {
                    // Example: renaming /sdcard/a.bin to b.bin takes the parent /sdcard, appends a
                    // slash, and gives /sdcard/b.bin.
                    var newPath = file.parent
                    val needsSeparator = !newPath.endsWith("/")
                    if (needsSeparator) {
                        newPath += "/"
                    }
                    newPath += newFileName
                    val newFile = File(newPath)
                    renamed = file.renameTo(newFile)
                    if (renamed) {
                        task.filePath = newFile.absolutePath
                        task.fileName = newFile.name
                        task.resumable = true
                        service.downloadRepository.dao.update(*arrayOf(task))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            task.fileName?.apply {
                DocumentPath(service, task.destination, this).run {
                    // A return value of 0 from rename counts as success. The row's path becomes
                    // the document URI only when one is available.
                    renamed = rename(newFileName, false) == 0
                    if (renamed) {
                        if (getUri() != null) {
                            task.filePath = getUri().toString()
                        }
                        task.fileName = newFileName
                        task.resumable = true
                        service.downloadRepository.dao.update(*arrayOf(task))
                    }
                }
            }
        }
        service.mainHandler.post {
            Toast.makeText(
                service,
                service.resources.getString(if (renamed) R.string.text_rename_success else R.string.text_rename_failed),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
