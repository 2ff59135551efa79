/*
 * Pairs a Long id with nullable URL and title strings.
 */
package app.event

data class BrowserHistoryEvent(
	val id: Long,
	val url: String?,
	val title: String?
)
