/*
 * Holds the helpers behind the download settings and lists. They turn retry counts, retry
 * intervals, speed limits and byte sizes into display text, take a file extension from a URL,
 * parse "a,b;" integer pairs, name the device and app version, and make random ids. toSpeedBytes
 * maps a slider position of 1 to 100 onto a logarithmic byte rate. formatSpeedLimit shows that
 * rate through formatFileSize, and both treat 0 and 101 as unlimited.
 */
package app.download.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import java.text.DecimalFormat
import java.util.Locale
import java.util.Random
import java.util.UUID
import kotlin.math.pow

/**
 * Formats the retry count as "<count> times" if less than 100, or the infinity sign otherwise
 */
fun formatRetryCount(strRetryCount: String): String {
    // Non-numeric input counts as 10. Values of 100 or more show as unlimited.
    val retryCount = strRetryCount.toIntOrNull() ?: 10
    // Negative numbers are below 100, so "-1" shows as "-1 times".
    return if (retryCount < 100) {
        "$retryCount times"
    } else {
        "\u221e"
    }
}

/**
 * Formats the retry interval string to seconds or minues
 */
fun formatIntervalSeconds(strInterval: String?): String {
    // Null or non-numeric input counts as 10000 ms, which shows as "10 seconds".
    val intVal = strInterval?.toIntOrNull() ?: 10000
    // Input is milliseconds, for example 90000 gives 90 seconds, shown as "1 minute" because
    // remainders are dropped.
    val sec = intVal / 1000
    return if (sec < 60) {
        "$sec seconds"
    } else {
        // Whole minutes only: 120000 gives "2 minutes", and anything under 1000 ms gives "0
        // seconds".
        val min = sec / 60
        if (min == 1) "1 minute" else "$min minutes"
    }
}

/**
 * Return the string after capitalizing the first letter
 */
fun capitalize(str: String): String {
    var s = str
    if (s.isEmpty()) return ""
    val c = s[0]

    // Only the first character changes, so "hello world" becomes "Hello world". uppercaseChar
    // leaves characters that are not letters as they are.
    return if (Character.isUpperCase(c)) {
        s
    } else {
        c.uppercaseChar().toString() + s.substring(1)
    }
}

/**
 * Returns the consumer friendly device name
 */
fun getDeviceName(): String {
    val manufacturer = Build.MANUFACTURER
    val model = Build.MODEL
    // lowerMfr holds the lowercased model. Maker "acme" with model "Acme X1" gives "Acme X1", and
    // with model "X1" it gives "Acme X1" as well.
    val lowerMfr = model.lowercase(Locale.getDefault())
    // If the model already starts with the maker name, the maker is not repeated.
    return if (lowerMfr.startsWith(manufacturer.lowercase(Locale.getDefault()))) {
        capitalize(model)
    } else {
        capitalize(manufacturer) + " " + model
    }
}

/**
 * Returns the lowercased text after the last dot of a url, cut at '%' or '/',
 * or null if the url is blank or (without its query) has no dot
 */
fun fileExtension(url: String): String? {
    if (url.isBlank()) {
        return null
    }
    var strUrl = url
    var extension: String? = null

    // The query is cut first, so "f.zip?v=1.2" is searched as "f.zip" and gives "zip".
    val i = strUrl.indexOf("?")
    if (i > -1) {
        strUrl = strUrl.substring(0, i)
    }
    // Takes the text after the last dot, so "a.b.com/x" gives "com".
    if (strUrl.lastIndexOf(".") != -1) {
        strUrl = strUrl.substring(strUrl.lastIndexOf(".") + 1)
        // An encoded tail is dropped, so "mp3%20x" becomes "mp3".
        val j = strUrl.indexOf("%")
        if (j > -1) {
            strUrl = strUrl.substring(0, j)
        }
        val k = strUrl.indexOf("/")
        if (k > -1) {
            strUrl = strUrl.substring(0, k)
        }
        extension = strUrl.lowercase(Locale.getDefault())
    }
    return extension
}

/**
 * Parse a CSV string of int pairs, such as the partial pieces "1,256;2,512;",
 * to map HashMap(1 -> 256, 2 -> 512)
 */
fun parseIntPairs(str: String?): Map<Int, Int> {

    val limitMap = HashMap<Int, Int>()
    if (str == null) return limitMap

    // Empty entries and pairs without exactly two fields are skipped. A bad number skips only its
    // own pair.
    val pairs = str.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
    for (s in pairs) {
        if (s.isNotEmpty()) {
            val vals = s.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            try {
                if (vals.size == 2) {
                    // A repeated key overwrites the earlier value, so "1,5;1,9" maps 1 to 9.
                    limitMap[vals[0].toInt()] = vals[1].toInt()
                }
            } catch (e: NumberFormatException) {
                // The bad pair is logged and skipped, and parsing goes on with the next pair.
                e.printStackTrace()
            }
        }
    }
    return limitMap
}

/**
 * Returns the approx speed value in bytes based on the seekbar position
 * given a value between 1 and 100.
 * The speed values will be over a logarithmic scale between 8 KB to 10 MB range
 */
fun toSpeedBytes(progress: Int): Int {
    // 0 and 101 mean no limit and return 0.
    if (progress == 101 || progress == 0) return 0
    // Inputs outside 0 to 101 are not clamped, so they follow the same curve below 8 KB or past 10
    // MB.
    val mx = 10f * 1024f * 1024f // ~ 10 MB
    val mn = 8f * 1024f          // 8 KB
    // With min 8192 and max 10485760 (ratio 1280), each step multiplies by about 1.075. Step 1
    // gives 8 KB and step 100 gives about 10 MB.
    val scale = (Math.log(mx.toDouble()) - Math.log(mn.toDouble())) / 99
    // Worked example: progress 50 gives 8192 × e^(0.07227 × 49), which is about 282,700 bytes or
    // roughly 276 KB. toInt drops the fraction.
    return Math.exp(Math.log(mn.toDouble()) + scale * (progress - 1)).toInt()
}

/**
 * Formats the speed limit between 8 KB to 10 MB per second given a value from 1 to 100
 */
fun formatSpeedLimit(progress: Int): String {
    return if (progress != 101 && progress != 0) {
        // Progress 1 gives toSpeedBytes 8192, which shows as "8 KBps".
        formatFileSize(toSpeedBytes(progress).toLong()) + "ps"
    } else {
        "Unlimited"
    }
}

/**
 * Generates a random id string
 */
fun generateRandomId(): String {
    // The middle part is a signed int, so a negative draw gives a form such as "m--42-" followed
    // by the UUID. A new Random is made on each call.
    return StringBuilder("m-").append(Random().nextInt()).append("-").append(UUID.randomUUID().toString()).toString()
}

/**
 * Retrieves the application version name from the package manager
 */
fun getAppVersionName(context: Context): String {
    try {
        val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val version = pInfo.versionName
        return version
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }
    // Returns an empty string when the package lookup fails.
    return ""
}

/**
 * Returns true if the string provided is a content:// uri
 */
fun String.isContentUri(): Boolean {
    // Uses the same prefixes as the nullable variant in UrlUtils.kt.
    return isNotEmpty() && (startsWith("content://") || startsWith("__IDM__CONTENT__"))
}

/**
 * Formats the file size to KB, MB, GB etc
 */
fun formatFileSize(size: Long): String {
    if (size < 0) return "-"
    if (size == 0L) return "0"
    val units = arrayOf(" B", " KB", " MB", " GB", " TB")
    val unit = 1024.0
    // This is floor(log base 1024 of size), for example 1536 gives 1 and shows "1.5 KB".
    val digitGroups = (Math.log10(size.toDouble()) / Math.log10(unit)).toInt()
    // Groups thousands and keeps at most two decimals.
    val df = DecimalFormat("#,##0.##")
    // DecimalFormat uses the default locale's symbols, so the grouping and decimal marks follow
    // the device locale. For example, 1048576 gives "1 MB".
    return df.format(size / unit.pow(digitGroups)) + units[digitGroups]
}
