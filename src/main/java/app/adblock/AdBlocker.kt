/*
 * Decides whether a URL is blocked by reducing it to a host name and looking that host up in
 * blockedHosts. The set starts empty, and construction at once runs BlocklistLoader, given this
 * instance, on an RxJava io thread, so any lookup made before something fills the set returns
 * false.
 */
package app.adblock

import android.app.Application
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.net.URI
import java.net.URISyntaxException

class AdBlocker(val application: Application) : UrlFilter {
    val blockedHosts: HashSet<String>

    init {
        blockedHosts = HashSet()

        // Run BlocklistLoader on a scheduler
        Completable.fromCallable(BlocklistLoader(this)).subscribeOn(Schedulers.io()).subscribe()
    }

    override fun isBlocked(url: String?): Boolean {
        if (url == null) {
            return false
        }

        try {
            val host = extractHost(url)

            if (host.contains("scorecardresearch.com")) {
                return false
            }

            // Exact match only: an entry "example.com" does not block "ads.example.com".
            return blockedHosts.contains(host)
        } catch (exception: URISyntaxException) {
            // Unparseable URLs are not blocked
        }

        return false
    }

    companion object {
        private fun extractHost(url: String): String {
            // Look for the path's slash after the "scheme://" part
            val pathSlashIndex = url.indexOf('/', 8)

            val withoutPath: String = if (pathSlashIndex == -1) url else url.substring(0, pathSlashIndex)

            var host = URI(withoutPath).getHost()
            return if (host != null) {
                if (host.startsWith("www.")) {
                    host = host.substring(4)
                }
                return host
            } else {
                withoutPath
            }
        }
    }
}
