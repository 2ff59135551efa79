/*
 * Holds one resolved stream candidate with its request headers and hints; parsedUrl is parsed once
 * at construction, null if unparsable.
 */
package app.extractor.model

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * A single resolved stream candidate.
 */
data class ExtractOutputItem(
    val url: String,
    val referer: String?,
    val headerData: HeaderData,
    val userAgent: String?,
    val quality: String?,
) {
    val parsedUrl: HttpUrl? = url.toHttpUrlOrNull()
}
