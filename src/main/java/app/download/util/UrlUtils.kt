/*
 * Holds helpers that accept null input. extractExtension applies the same cutting rules as
 * fileExtension in CommonUtils, but returns null for a null URL instead of checking whether the
 * text is blank. isContentUri treats a null or empty receiver as false and otherwise checks the
 * same two prefixes.
 */
package app.download.util

import java.util.Locale

// Returns the lowercased text after the last dot of the url, cut at '%' or '/',
// or null if the url (without its query) has no dot.
fun extractExtension(url: String?): String? {
    var url = url
    var extension: String? = null
    if (url != null) {
        // The query is dropped first, so dots inside query values are ignored.
        val i = url.indexOf("?")
        if (i > -1) {
            url = url.substring(0, i)
        }
        if (url.lastIndexOf(".") != -1) {
            // Only the last dot counts, so "f.tar.gz?x=1" gives "gz".
            url = url.substring(url.lastIndexOf(".") + 1)
            val j = url.indexOf("%")
            if (j > -1) {
                url = url.substring(0, j)
            }
            val k = url.indexOf("/")
            if (k > -1) {
                url = url.substring(0, k)
            }
            extension = url.lowercase(Locale.getDefault())
        }
    }
    return extension
}

fun String?.isContentUri(): Boolean {
    return !isNullOrEmpty() && (startsWith("content://") || startsWith("__IDM__CONTENT__"))
}
