/*
 * Carries a download request's URL, user agent, cookies, file names, MIME type, length,
 * credentials and a start flag.
 */
package app.event

data class AddDownloadEvent(
	val url: String?,
	val userAgent: String?,
	val cookies: String?,
	val originalFileName: String?,
	val suggestedFileName: String?,
	val mimeType: String?,
	val contentLength: Long,
	val parentUrl: String?,
	val isAllowHtml: Boolean,
	val userName: String?,
	val password: String?,
	val isStartDownload: Boolean
)
