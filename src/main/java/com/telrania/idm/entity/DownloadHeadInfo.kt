/*
 * Holds a download's URL, header values, cookies, flags and the file name and extension derived
 * from them, and passes it between Android components as a Parcelable. With needCheckCd true, the
 * init block calls parseContentDisposition, which takes a file name from the Content-Disposition
 * header or else from the last segment of the URL path, decodes it and splits off a lowercase
 * extension. sanitizeTitle separately turns free text into a file-name-safe title. The HeaderData
 * constructor and the parcel CREATOR pass needCheckCd false so the names they supply survive, and
 * writeToParcel and createFromParcel must handle the same fields in the same order.
 */
package com.telrania.idm.entity

import android.os.Parcel
import android.os.Parcelable
import android.webkit.CookieManager
import app.extractor.model.HeaderData
import java.net.URL
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.Locale
import java.util.regex.Pattern

/**
 * As a data class, equals, hashCode and copy use every constructor parameter; copy goes through
 * the primary constructor, so copying with needCheckCd true re-parses contentDisposition and
 * overwrites name, origName and ext.
 */
data class DownloadHeadInfo(var url: String?, var contentDisposition: String?, var fileSize: Long, var fileType: String?, var userAgent: String?,
                            var cookies: String?, var isOpenDownloadList: Boolean,
                            var name: String? = null, var origName: String? = null,
                            var title: String? = null, var ext: String? = null,
                            var isAllowHtml: Boolean = false, var isOpenBrowser: Boolean = false, var isForceOpen: Boolean = false,
                            var isStartDownload: Boolean = false, var errorCode: Int = -1, var errorMsg: String? = null,
                            var needCheckCd: Boolean = true) : Parcelable {

    /**
     * This runs for every constructor; with needCheckCd true it overwrites the name, origName and
     * ext passed in. Parcel restore passes false, so the restored values stay.
     */
    init {
        if (needCheckCd) {
            parseContentDisposition(contentDisposition)
        }
    }

    /**
     * With title "a" and ext "pdf", this gives "a.pdf".
     */
    fun getFullName(): String {
        return StringBuilder().append(title ?: "").append(if (ext != null) ".$ext" else "").toString()
    }

    /**
     * Cookies are read from the WebView cookie store for the URL at construction time, and title
     * stays null because it is not passed.
     */
    constructor(headerData: HeaderData) : this(
        headerData.url,
        headerData.contentDisposition,
        headerData.fileSize,
        headerData.fileType,
        headerData.userAgent,
        CookieManager.getInstance().getCookie(headerData.url),
        false,
        headerData.fileName,
        headerData.originalFileName,
        ext = headerData.extension,
        needCheckCd = false
    )

    /**
     * Derives name, origName and ext from the Content-Disposition header, or from the URL path when it has no file name.
     */
    fun parseContentDisposition(cd: String?) {
        var cd = cd
        if (cd == null) {
            cd = ""
        }
        if (cd.isNotEmpty()) {
            // A non-empty header resets title to "".
            sanitizeTitle(null)
        }
        // Storing the normalized value means a null header is kept as an empty string.
        contentDisposition = cd
        // The greedy leading `.*` makes the last "filename=" win. An unquoted value ends at ";",
        // so "filename=a.pdf; x=1" captures "a.pdf".
        val p: Pattern = Pattern.compile("(?i)^.*filename=(?:\"([^\"]+)\"|([^\";]+)).*\$")
        val m = p.matcher(cd)
        // group(1) holds a quoted name and group(2) an unquoted one; a header without filename=
        // yields "", which sends the code to the URL fallback.
        var fileName = if (m.matches()) m.group(1) ?: m.group(2) else ""
        if (fileName.isEmpty()) {
            try {
                var path = URL(url).path
                if (path.endsWith("/")) {
                    path = path.substring(0, path.length - 1)
                }
                var fnIndex = path.lastIndexOf("/")
                if (fnIndex >= 0) {
                    path = path.substring(fnIndex + 1)
                }
                fileName = path
            } catch (e: Exception) {
                e.printStackTrace()
                fileName = ""
            }
        }

        try {
            // A % not followed by two hex digits makes URLDecoder throw, so such signs are removed
            // first: "50%_off%20a.pdf" becomes "50_off%20a.pdf" and then decodes to "50_off
            // a.pdf".
            var percentPattern = Pattern.compile("%(?![0-9a-fA-F]{2})")
            fileName = percentPattern.matcher(fileName).replaceAll("")
            fileName = Pattern.compile("\\+").matcher(fileName).replaceAll(" ")
            fileName = URLDecoder.decode(fileName, StandardCharsets.UTF_8.name())
            // name and origName get the decoded name before any "?" part is cut off; only ext is
            // taken from the trimmed copy.
            name = fileName
            origName = fileName
            var ext: String? = null
            if (!fileName.isNullOrBlank()) {
                var queryIndex = fileName.indexOf("?")
                if (queryIndex > -1) {
                    fileName = fileName.substring(0, queryIndex)
                }
                // For "Report.v2.PDF?x=1" the query cut gives "Report.v2.PDF", the text after the
                // last dot is "PDF" and ext becomes "pdf"; a name with no dot leaves ext null.
                if (fileName.lastIndexOf(".") != -1) {
                    var fFileName = fileName.substring(fileName.lastIndexOf(".") + 1)
                    queryIndex = fFileName.indexOf("%")
                    if (queryIndex > -1) {
                        fFileName = fFileName.substring(0, queryIndex)
                    }
                    queryIndex = fFileName.indexOf("/")
                    if (queryIndex > -1) {
                        fFileName = fFileName.substring(0, queryIndex)
                    }
                    ext = fFileName.lowercase(Locale.getDefault())
                }
            }
            // ext is assigned even when null, so a name without a dot clears an earlier ext; if
            // decoding throws, name, origName and ext keep their previous values.
            this.ext = ext
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Turns the given text into a file-name-safe title and stores it; null or empty text gives an empty title.
     */
    fun sanitizeTitle(_title: String?) {
        var title = _title
        if (title == null || title.isEmpty()) {
            this.title = ""
        } else {
            // Remove leading and trailing whitespaces
            var start = 0
            var end = title.length - 1
            var startFound = false
            // Characters with code 32 or less count as whitespace, as in Java's String.trim: the
            // front is trimmed first, then the back, and all-whitespace input ends with start past
            // end, giving "".
            while (start <= end) {
                val c = if (!startFound) title[start] else title[end]
                val ws = (c.code <= 32)

                if (!startFound) {
                    if (!ws) {
                        startFound = true
                    } else {
                        start++
                    }
                } else {
                    if (!ws) {
                        break
                    }
                    end--
                }
            }
            title = title.subSequence(start, end + 1).toString()

            // Removes / \ * : | " ' < > { } ? % and commas.
            title = Pattern.compile("[\\/|\\\\|\\*|\\:|\\||\"|'|\\<|\\>|\\{|\\}|\\?|\\%|,]").matcher(title).replaceAll("")
            // "My file.v2." becomes "My file_v2_", the trailing underscore is dropped, and the
            // whitespace step then gives "My_file_v2".
            title = Pattern.compile("\\.").matcher(title).replaceAll("_")
            if (title.endsWith("_")) {
                title = title.substring(0, title.length - 1)
            }
            title = Pattern.compile("\\s+").matcher(title).replaceAll("_")
            title = Pattern.compile("_{2,}").matcher(title).replaceAll("_")
            // The 100-character cut can leave a trailing underscore, which is removed as well.
            if (title.length > 100) {
                title = title.substring(0, 100)
                if (title.endsWith("_")) {
                    title = title.substring(0, title.length - 1)
                }
            }
            // A title that is only "_" or "__" is stored as "".
            if (title == "_" || title == "__") {
                title = null
            }
            this.title = title ?: ""
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Booleans go out as 1 or 0, and this write order is exactly the read order in
     * createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(contentDisposition)
        parcel.writeLong(fileSize)
        parcel.writeString(fileType)
        parcel.writeString(userAgent)
        parcel.writeString(cookies)
        parcel.writeInt(if (isOpenDownloadList) 1 else 0)
        parcel.writeString(name)
        parcel.writeString(origName)
        parcel.writeString(title)
        parcel.writeString(ext)
        parcel.writeInt(if (isAllowHtml) 1 else 0)
        parcel.writeInt(if (isOpenBrowser) 1 else 0)
        parcel.writeInt(if (isForceOpen) 1 else 0)
        parcel.writeInt(if (isStartDownload) 1 else 0)
        parcel.writeInt(errorCode)
        parcel.writeString(errorMsg)
        parcel.writeInt(if (needCheckCd) 1 else 0)
    }

    companion object {
        /**
         * Android looks up a static field named CREATOR to rebuild the object, so JvmField is
         * needed here.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<DownloadHeadInfo> = object : Parcelable.Creator<DownloadHeadInfo> {
            // This goes through the primary constructor without parsing the contentDisposition
            // again, so the names and title written to the parcel are kept.
            override fun createFromParcel(source: Parcel) = DownloadHeadInfo(
                source.readString(),
                source.readString(),
                source.readLong(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readInt() != 0,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readInt() != 0,
                source.readInt() != 0,
                source.readInt() != 0,
                source.readInt() != 0,
                source.readInt(),
                source.readString(),
                needCheckCd = false
            ).apply { needCheckCd = source.readInt() != 0 }

            // The array starts filled with null for the caller to fill.
            override fun newArray(size: Int): Array<DownloadHeadInfo?> = Array(size) { null }
        }
    }
}
