/*
 * Contract for deciding whether a URL, possibly null, is blocked.
 */
package app.adblock

interface UrlFilter {
    fun isBlocked(url: String?) : Boolean
}
