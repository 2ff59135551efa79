/*
 * Data class holding a single Int type, compared by value.
 */
package app.event

data class AdsEvent(val type: Int)
