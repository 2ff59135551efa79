/*
 * Holds a nullable label and text, both plain strings.
 */
package app.event

data class CopyToClipboardEvent(val label: String?, val text: String?)
