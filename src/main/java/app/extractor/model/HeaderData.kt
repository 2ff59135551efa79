/*
 * Turns the metadata of one HTTP response into a download file name and extension. The constructor
 * first reads the name from the Content-Disposition filename. If there is none, it takes the last
 * path segment of finalUrl. It then percent-decodes the name and derives the extension through
 * ExtensionUtils. url returns requestUrl or finalUrl, chosen by needRequestUrl. success, errorCode
 * and errorMessage start as true, -1 and null and can be set afterwards. Equality, hashing and
 * toString are written by hand and cover every stored field.
 */
package app.extractor.model

import app.extractor.resolve.ExtensionUtils
import java.net.URL
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.regex.Pattern

class HeaderData(
    val requestUrl: String,
    val finalUrl: String,
    contentDisposition: String?,
    val fileType: String? = null,
    val fileSize: Long = -1,
    val userAgent: String? = null,
    needRequestUrl: Boolean = false,
    var success: Boolean = true,
    var errorCode: Int = -1,
    var errorMessage: String? = null,
) {
    /**
     * A null header becomes an empty string, so the matcher always has input; an empty header
     * fails the match and the name comes from the URL instead.
     */
    var contentDisposition: String = contentDisposition ?: ""
    var needRequestUrl: Boolean = needRequestUrl
    var fileName: String? = null
    var originalFileName: String? = null
    var extension: String? = null

    init {
        // Check if the file name is present in the content disposition header first.
        val pattern =
            Pattern.compile("""(?i)^.*filename=(?:"([^"]+)"|([^";]+)).*$""")
        // The greedy leading ".*" picks the last "filename=" in the header. For example,
        // attachment; filename="a b.mp4" gives "a b.mp4", and an unquoted name ends at ";".
        // matches() needs the whole header on one line, because "." does not cross newlines.
        val matcher = pattern.matcher(this.contentDisposition)
        // Group 1 holds the quoted form and group 2 the unquoted form; only one of them is set
        // after a match.
        var parsedFileName: String = if (matcher.matches()) matcher.group(1) ?: matcher.group(2) else ""
        // If nothing found, try to parse the last path segment of the final URL.
        if (parsedFileName.isEmpty()) {
            try {
                // A finalUrl that java.net.URL cannot parse throws here, and the catch leaves the
                // name empty.
                val parsedUrl: URL = URL(finalUrl)
                var path: String = parsedUrl.path
                // One trailing slash is dropped, so ".../videos/clip/" yields "clip" instead of an
                // empty segment.
                if (path.endsWith("/")) {
                    path = path.substring(0, path.length - 1)
                }
                // A host-only URL has an empty path, so lastIndexOf returns -1 and the name stays
                // empty.
                val index: Int = path.lastIndexOf("/")
                if (index >= 0) {
                    path = path.substring(index + 1)
                }
                parsedFileName = path
            } catch (e: Exception) {
                e.printStackTrace()
                parsedFileName = ""
            }
        }
        // decode file name
        try {
            // A lone "%" not followed by two hex digits is removed, because URLDecoder throws on
            // it; "50%.mp4" becomes "50.mp4".
            val cleaned: String = Pattern.compile("%(?![0-9a-fA-F]{2})")
                .matcher(parsedFileName)
                .replaceAll("")
            // Pluses become spaces before decoding, so an encoded "%2B" still comes out as a
            // literal "+".
            val plusRemoved: String = Pattern.compile("\\+")
                .matcher(cleaned)
                .replaceAll(" ")
            val name: String = URLDecoder.decode(plusRemoved, StandardCharsets.UTF_8.name())
            // fileName and originalFileName start out equal; if decoding throws, both stay null
            // and extension stays null.
            this.fileName = name
            this.originalFileName = name
            this.extension = ExtensionUtils.getExtension(name)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * needRequestUrl can be reassigned after construction, so this choice is made on each read.
     */
    val url: String
        get() = if (this.needRequestUrl) this.requestUrl else this.finalUrl

    /**
     * Compares all thirteen fields, including the derived fileName, originalFileName and
     * extension.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HeaderData) return false
        return this.requestUrl == other.requestUrl &&
            this.finalUrl == other.finalUrl &&
            this.contentDisposition == other.contentDisposition &&
            this.fileType == other.fileType &&
            this.fileSize == other.fileSize &&
            this.fileName == other.fileName &&
            this.originalFileName == other.originalFileName &&
            this.extension == other.extension &&
            this.userAgent == other.userAgent &&
            this.needRequestUrl == other.needRequestUrl &&
            this.success == other.success &&
            this.errorCode == other.errorCode &&
            this.errorMessage == other.errorMessage
    }

    /**
     * Hashes the same fields that equals compares, so objects that are equal always get the same
     * hash.
     */
    override fun hashCode(): Int {
        var result = this.requestUrl.hashCode()
        result = 31 * result + this.finalUrl.hashCode()
        result = 31 * result + this.contentDisposition.hashCode()
        result = 31 * result + (this.fileType?.hashCode() ?: 0)
        result = 31 * result + this.fileSize.hashCode()
        result = 31 * result + (this.fileName?.hashCode() ?: 0)
        result = 31 * result + (this.originalFileName?.hashCode() ?: 0)
        result = 31 * result + (this.extension?.hashCode() ?: 0)
        result = 31 * result + (this.userAgent?.hashCode() ?: 0)
        result = 31 * result + (if (this.needRequestUrl) 1 else 0)
        result = 31 * result + (if (this.success) 1 else 0)
        result = 31 * result + this.errorCode.hashCode()
        result = 31 * result + (this.errorMessage?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "HeaderData(requestUrl=${this.requestUrl}, finalUrl=${this.finalUrl}, " +
            "contentDisposition=${this.contentDisposition}, fileType=${this.fileType}, " +
            "fileSize=${this.fileSize}, fileName=${this.fileName}, " +
            "originalFileName=${this.originalFileName}, extension=${this.extension}, " +
            "userAgent=${this.userAgent}, needRequestUrl=${this.needRequestUrl}, " +
            "success=${this.success}, errorCode=${this.errorCode}, errorMessage=${this.errorMessage})"
    }
}
