/*
 * Carries one Int type, and data class equality compares it.
 */
package app.event

data class ClearDownloadEvent(val type: Int)
