/*
 * Holds nullable type, subject and content strings, compared field by field.
 */
package app.event

data class ShareLinkEvent(
	val type: String?,
	val subject: String?,
	val content: String?
)
