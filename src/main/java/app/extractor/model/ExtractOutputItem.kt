package app.extractor.model

import u.s_2

/**
 * A single resolved stream candidate.
 */
data class ExtractOutputItem(
    val url: String,
    val referer: String,
    val headerData: HeaderData,
    val userAgent: String,
    val quality: String,
) {
    /**
     * Declared in the body, so it is not part of the data class's equals, hashCode, copy or
     * toString. It is parsed once at construction.
     */
    val parsedUrl: s_2? = s_2.l(url)
}
