package app.download.util

import java.util.concurrent.ConcurrentHashMap

/**
 * Concurrent map of string arrays; getCached returns null for a null key or a missing entry.
 */
class StringArrayCache {

    val map = ConcurrentHashMap<String, Array<String>>(10)

    fun getCached(key: String?): Array<String>? {
        return if (key == null) null else map[key]
    }
}
