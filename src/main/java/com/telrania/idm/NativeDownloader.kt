/*
 * Connects the native download engine to app storage and to a listener. The external functions
 * start and stop the engine, add, pause, resume and remove downloads by gid, and push settings.
 * The jni* methods resolve paths through DocumentPath to answer stat, delete, rmdir, rename, mkdir
 * and open requests. The onDownloadStatus, onGlobalDownloadStatus and onJniStopped methods forward
 * engine events to callback. Every file method needs callback to be a Context: without one they
 * return -1 or null.
 */
package com.telrania.idm

import android.app.Application
import android.content.Context
import android.os.ParcelFileDescriptor
import app.download.DocumentPath
import app.billing.GlobalListener
import app.download.util.PreferenceStore
import com.telrania.idm.entity.FileStat
import com.telrania.idm.entity.GlobalStat
import com.telrania.idm.entity.NativeDownloadItem
import java.io.FileNotFoundException
import javax.inject.Inject

/**
 * Bridge to the native download library; file callbacks work only when the listener is a Context.
 */
class NativeDownloader @Inject constructor(val application: Application,
                                           val settings: PreferenceStore) {

    /**
     * Serves two purposes: it receives forwarded engine events, and when it is also a Context it
     * supplies the Context for every file operation; while it is null, events are dropped.
     */
    var callback: GlobalListener? = null

    external fun nativeInit(homePath: String,
                            userDir: String)

    external fun nativeShutdown()

    external fun s(): MutableList<String>

    external fun ar(): String?

    external fun gnpk(): String?

    external fun nativeAddDownload(indexInList: Long,
                                   rawUrl: String,
                                   data: String)

    external fun nativeRemoveDownload(gid: Long)

    external fun nativePauseDownload(gid: Long)

    external fun nativeResumeDownload(gid: Long,
                                      cookies: String,
                                      headers: String)

    external fun nativeUpdateSettings(downloadSpeedLimit: Long,
                                      maxConcurrentDownload: Int,
                                      listenPort: String)

    /**
     * Returns null when callback is not a Context or the path does not resolve; otherwise copies
     * size, modification time, existence and kind into a new FileStat.
     */
    fun jniGetStat(filePath: String): FileStat? {
        var fileStat: FileStat? = null

        (callback as? Context)?.let {
            val f = DocumentPath(it, filePath, DocumentPath.O_RDWR)
            val fileOut = f.resolveFile()
            if (fileOut != null) {
                val stat = FileStat()
                stat.file_size = fileOut.length()
                stat.file_modified = fileOut.lastModified()
                stat.exists = fileOut.exists()
                stat.isDir = fileOut.isDirectory
                stat.isFile = fileOut.isFile
                fileStat = stat
            }
        }
        return fileStat
    }

    /**
     * Gives -1 when there is no Context, otherwise whatever DocumentPath.delete() reports.
     */
    fun jniDeleteFile(filePath: String): Int {
        var result: Int = -1

        (callback as? Context)?.let {
            val f = DocumentPath(it, filePath, DocumentPath.O_RDWR)
            result = f.delete()
        }

        return result
    }

    /**
     * Result is 0 only when a document was found and its delete() returned true; every other case
     * gives -1.
     */
    fun jniRmdir(filePath: String): Int {
        var result = -1

        (callback as? Context)?.let {
            val f = DocumentPath(it, filePath, DocumentPath.O_RDWR)
            val document = f.getDocumentFile()

            if (document != null && document.delete()) result = 0
        }

        return result
    }

    fun jniRename(filePath: String, newName: String): Int {
        var result: Int = -1

        (callback as? Context)?.let {
            val f = DocumentPath(it, filePath, DocumentPath.O_RDWR)
            result = f.rename(newName, true)
        }

        return result
    }

    /**
     * Takes the document that getDocumentFile() returns for the path and creates a directory named
     * childName inside it; childName!! throws NullPointerException when the path has no child
     * name.
     */
    fun jniMkdir(filePath: String): Int {
        var result = -1

        (callback as? Context)?.let {
            val f = DocumentPath(it, filePath, DocumentPath.O_RDWR)

            val base = f.getDocumentFile()
            if (base != null) {
                val document = base.createDirectory(f.childName!!)
                if (document != null) result = 0
            }
        }
        return result
    }

    /**
     * On success returns a raw file descriptor number, otherwise -1; a FileNotFoundException is
     * printed and also gives -1.
     */
    fun jniOpenFile(filePath: String, openFlag: Int): Int {
        var result: Int = -1

        (callback as? Context)?.let {

            val f = DocumentPath(it, filePath, openFlag)
            val document = f.resolveFile()

            if (document != null) {
                try {
                    // The high flag bits select the access mode
                    var fileMode = "r"
                    // The MODE_READ_WRITE test must come first because it also contains the
                    // MODE_WRITE_ONLY bit; in the other order a read-write request would open as
                    // "w".
                    if ((f.flags and ParcelFileDescriptor.MODE_READ_WRITE) == ParcelFileDescriptor.MODE_READ_WRITE)
                        fileMode = "rw"
                    else if ((f.flags and ParcelFileDescriptor.MODE_WRITE_ONLY) == ParcelFileDescriptor.MODE_WRITE_ONLY)
                        fileMode = "w"

                    val pfd = f.context.contentResolver.openFileDescriptor(document.uri, fileMode)
                    if (pfd != null) {
                        // detachFd() hands ownership of the descriptor to the caller, so the
                        // ParcelFileDescriptor no longer closes it and the receiver must.
                        result = pfd.detachFd()
                    }
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }
            }
        }
        return result
    }

    fun onDownloadStatus(statuses: ArrayList<NativeDownloadItem>) {
        callback?.onNativeItems(statuses)
    }

    fun onGlobalDownloadStatus(globalStat: GlobalStat) {
        callback?.onGlobalStat(globalStat)
    }

    fun onJniStopped() {
        callback?.onEngineStopped()
    }

    companion object {

        // Used to load the 'native-lib' library on application startup.

        @JvmField
        var libraryLoaded = false
        /**
         * Runs once, when the class is first loaded; if loading fails, libraryLoaded stays false
         * and any external call then throws UnsatisfiedLinkError.
         */
        init {
            try {
                System.loadLibrary("native-lib")

                libraryLoaded = true
            } catch (ex: UnsatisfiedLinkError) {
                ex.printStackTrace()
            }
        }
    }
}
