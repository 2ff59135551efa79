/*
 * Exposes extractExtension as an object method. Because it uses the URL rules, a name is also cut
 * at '?', '%' and '/'.
 */
package app.extractor.resolve

import app.download.util.extractExtension

object ExtensionUtils {
    /** The lowercased text after the last dot of a file name, or null without one. */
    fun getExtension(name: String?): String? = extractExtension(name)
}
