/*
 * Holds fixed lists of lowercase file extensions grouped by kind, and answers whether a given
 * extension belongs to a group. Each check scans its array and compares by exact, case-sensitive
 * equality, so callers must pass the extension without a dot and in the case used here. The
 * sniffing callback treats membership in any group as a known file type.
 */
package app.media.sniff

internal object FileExtensions {
    /**
     * These arrays are mutable and live in a process-wide object, so writing into one changes what
     * the matching check answers everywhere.
     */
    val VIDEO_EXTENSIONS =
        arrayOf("avi", "mp4", "mkv", "3gp", "wmv", "flv", "swf", "mpg", "mp3g", "divx", "vob", "webm", "rmvb", "wav", "wave", "m4v", "mov", "gifv")
    val AUDIO_EXTENSIONS =
        arrayOf("mp3", "aac", "ac3", "wma", "ogg", "flac", "au", "amr", "amz", "cue", "m3u", "m4a", "m4b")
    val IMAGE_EXTENSIONS =
        arrayOf("jpg", "jpeg", "png", "bmp", "eps", "gif", "ico", "psd", "raw", "ai", "tga", "svg", "tif", "webp", "tiff")
    val DOCUMENT_EXTENSIONS =
        arrayOf("doc", "docx", "xls", "pdf", "txt", "djvu", "dat", "inf", "md5", "jnlp", "xps", "chm", "epub", "mobi", "pps", "ppt", "xlsx", "pptx", "ppsx")
    val EXECUTABLE_EXTENSIONS =
        arrayOf("exe", "ipa", "xap", "bin", "so", "deb", "msi", "rpm", "pkg", "rom", "nes")

    val ARCHIVE_EXTENSIONS = arrayOf(
        "zip",
        "apk",
        "rar",
        "cab",
        "tar",
        "gz",
        "jar",
        "7z",
        "xz",
        "zz",
        "bz",
        "bz2",
        "b1",
        "iso",
        "dmg",
        "img",
        "pak",
        "cbr",
        "cbz",
        "arc",
        "arj",
        "tgz",
        "txz",
        "lzh",
        "lzo",
        "gzip",
        "tbz2",
        "lzma",
        "zipx"
    )

    val DATABASE_EXTENSIONS = arrayOf(
        "db",
        "mdf",
        "sql",
        "sqlite",
        "torrent",
        "bat",
        "sh",
        "xpi",
        "md",
        "ovpn"
    )

    /**
     * Only an exact entry matches: "mp4" is a hit, while "MP4" or ".mp4" is not, and an empty
     * string matches nothing because no entry is empty.
     */
    fun isVideo(ext: String): Boolean {
        return VIDEO_EXTENSIONS.any { x -> x == ext }
    }

    fun isAudio(ext: String): Boolean {
        return AUDIO_EXTENSIONS.any { x -> x == ext }
    }

    fun isArchive(ext: String): Boolean {
        return ARCHIVE_EXTENSIONS.any { x -> x == ext }
    }

    fun isDocument(ext: String): Boolean {
        return DOCUMENT_EXTENSIONS.any { x -> x == ext }
    }

    fun isImage(ext: String): Boolean {
        return IMAGE_EXTENSIONS.any { x -> x == ext }
    }

    fun isDatabase(ext: String): Boolean {
        return DATABASE_EXTENSIONS.any { x -> x == ext }
    }

    fun isExecutable(ext: String): Boolean {
        return EXECUTABLE_EXTENSIONS.any { x -> x == ext }
    }
}
