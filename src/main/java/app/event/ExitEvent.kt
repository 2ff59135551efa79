/*
 * Carries one Long timestamp, and equality compares that value alone.
 */
package app.event

data class ExitEvent(val timestamp: Long)
