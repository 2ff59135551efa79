/*
 * Carries a single Boolean success flag, compared by value.
 */
package app.event

data class PurchaseEvent(val success: Boolean)
