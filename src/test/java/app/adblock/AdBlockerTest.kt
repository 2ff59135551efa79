/*
 * Checks that the ad blocker refuses a URL whose host is on its list and lets other hosts and a
 * null URL through, once its host list has filled.
 */
package app.adblock

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdBlockerTest {
    @Test
    fun `a listed host is refused and others pass`() {
        val blocker = AdBlocker(RuntimeEnvironment.getApplication())
        // The list may fill after construction, so the test polls every 20 ms, for up to 5 s,
        // before it asserts.
        val deadline = System.currentTimeMillis() + 5000
        while (blocker.blockedHosts.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)

        assertTrue(blocker.isBlocked("https://www.doubleclick.net/ads/x.js"))
        assertFalse(blocker.isBlocked("https://example.org/page"))
        // Only the exact host is listed, not its subdomains.
        assertFalse(blocker.isBlocked("https://static.doubleclick.net/x.js"))
        // A null URL is not blocked.
        assertFalse(blocker.isBlocked(null))
    }
}
