/*
 * Carries a download gid, an optional replacement URL and an optional cookie.
 */
package app.event

data class UpdateDownloadEvent(
    val gid: Long,
    val updatedUrl: String?,
    val cookie: String? = null,
)
