/*
 * Loads the bundled host list into the blocker, one host per line, ignoring blank lines and lines
 * that start with #.
 */
package app.adblock

import com.telrania.idm.R
import java.util.concurrent.Callable

/** Reads the host list that ships with the app (res/raw/blocked_hosts) into [blocker]. */
class BlocklistLoader(private val blocker: AdBlocker) : Callable<Int> {
    override fun call(): Int {
        val hosts = blocker.application.resources.openRawResource(R.raw.blocked_hosts)
            .bufferedReader().useLines { lines ->
                lines.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.toList()
            }
        blocker.blockedHosts.addAll(hosts)
        // Counts the kept lines, repeats included, not the entries newly added to blockedHosts.
        return hosts.size
    }
}
