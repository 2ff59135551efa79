/*
 * Reads app settings from SharedPreferences, using a default when a key is missing, and keeps a
 * tab-state byte blob in a hidden file under the app's private files directory. Numeric settings
 * are stored as strings and parsed on each read. getUniqueUserId creates a random id on its first
 * call, stores it and reports it to analytics, so later calls return the stored value.
 * writeTabStat and readTabStat share one file, and a successful read deletes it, so each written
 * blob is returned once.
 */
package app.download.util

import android.content.Context
import android.content.SharedPreferences
import android.os.Environment
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.UUID

class AppSettings(val context: Context,
                  val prefs: SharedPreferences,
                  private val analytics: FirebaseAnalytics) {

    fun getDefaultSearchEngine(): String {
        return prefs.getString("default_search_engine", "Google")
    }

    /**
     * Returns the stored path if it has one of the content prefixes, is an existing directory, or
     * is a directory it can create; otherwise it falls back to the public Downloads directory,
     * then to the storage root.
     */
    fun getHomePath(): String {
        val path = prefs.getString("default_home_path",
                        Environment.getExternalStorageDirectory().absolutePath + "/IDM")
        if (path != null) {
            // Content references are not file system paths, so they skip the existence check
            // below.
            if (!path.isEmpty() && (path.startsWith("content://") || path.startsWith("__IDM__CONTENT__"))) {
                return path
            }
            val dir = File(path)
            if (dir.exists() && dir.isDirectory) {
                return path
            } else if (!dir.exists() && dir.mkdirs()) {
                return path
            }
        }

        val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        return if (downloadsDir.exists() && downloadsDir.isDirectory) {
            downloadsDir.absolutePath
        } else {
            Environment.getExternalStorageDirectory().absolutePath
        }
    }

    fun getSegmentCount(): Int {
        // A missing key yields the default string "8", which parses to 8.
        return prefs.getString("segments", "8")?.toInt() ?: 8
    }

    fun getRetryCount(): Int {
        return prefs.getString("pref_key_retry_count", "10")?.toInt() ?: 10
    }

    fun getRetryInterval(): Long {
        return prefs.getString("pref_key_retry_interval", "10000")?.toLong() ?: 10000L
    }

    val theme: Int get() {
        return prefs.getString("downloader_theme", "0").toInt()
    }

    /**
     * The editor uses apply, so the write happens asynchronously while the new id is returned at
     * once; analytics properties are set only when a new id is created.
     */
    fun getUniqueUserId(): String {
        return prefs.getString("pref_unique_user_id", null) ?: run {
            val uid = UUID.randomUUID().toString()
            val editor = prefs.edit()
            editor.putString("pref_unique_user_id", uid)
            editor.apply()
            analytics.setUserProperty("fuid", uid)
            val devInfo = getDeviceName()
            analytics.setUserProperty("dev_info", devInfo)
            uid
        }
    }

    fun getUserAgent(): String {
        // A missing or empty http.agent property falls back to the fixed desktop browser string
        // below.
        val ua = System.getProperty("http.agent")
        return if (ua != null && !ua.isEmpty()) {
            ua
        } else {
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3497.100 Safari/537.36"
        }
    }

    fun isDarkThemeEnabled(): Boolean {
        return prefs.getBoolean("pref_use_dark_theme", true)
    }

    fun isUseTitleAsFilename(): Boolean {
        return prefs.getBoolean("pref_key_use_title_as_filename", true)
    }

    /**
     * Reads the whole file into a buffer sized from its length, then deletes the file; any
     * exception is printed and null is returned, and the stream is closed in every case.
     */
    fun readTabStat(): ByteArray? {
        var fis: FileInputStream? = null
        try {
            val tabstat = File(context.filesDir.toString() + "/.tabstat")
            fis = FileInputStream(tabstat)
            val size = tabstat.length().toInt()
            val buff = ByteArray(size)
            var i = 0
            // read may return fewer bytes than requested, so the loop continues from offset i
            // until the buffer is full.
            while (i < buff.size) {
                val k = fis.read(buff, i, buff.size - i)
                if (k > 0) {
                    i += k
                }
            }
            // After this delete, a second call without a new write finds no file and returns null.
            tabstat.delete()
            return buff
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                fis?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    fun isOpenDownloadList(): Boolean {
        return prefs.getBoolean("open_download_list", true)
    }

    /**
     * Overwrites the file that readTabStat consumes; failures are printed and not reported to the
     * caller.
     */
    fun writeTabStat(data: ByteArray) {
        var os: FileOutputStream? = null
        try {
            os = FileOutputStream(File(context.filesDir.toString() + "/.tabstat"))
            os.write(data)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                os?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
