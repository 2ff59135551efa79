/*
 * Moves an existing download to a new URL. run looks the record up by gid and stops quietly if
 * there is none. It then saves the new URL, and the cookies when they are given, to the database.
 * When the native library is loaded it removes the transfer from the native engine. Finally it
 * calls forget for gid and resumes the saved record with the allowed flag.
 */
package app.download.task

import app.download.util.AppSettings
import com.telrania.idm.NativeDownloader
import com.telrania.idm.service.DownloaderService

/**
 * Points the download [gid] at [newUrl] (with [cookies] when given) and starts it again there: the
 * engine drops the old transfer and fetches from the new link.
 */
class UpdateDownloadUrlTask(
    private val service: DownloaderService,
    private val gid: Long,
    private val newUrl: String,
    private val allowed: Boolean,
    private val cookies: String? = null,
) : Runnable {
    override fun run() {
        val task = service.downloadRepository.getDownloadsById(gid).firstOrNull() ?: return
        task.url = newUrl
        if (cookies != null) task.cookies = cookies
        service.downloadRepository.dao.update(task)
        if (NativeDownloader.libraryLoaded) {
            service.nativeDownloader.nativeRemoveDownload(gid)
        }
        service.forget(gid)
        service.resumeDownload(task, allowed)
    }
}
