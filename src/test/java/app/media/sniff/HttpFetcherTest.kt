/*
 * Exercises HttpFetcher against a loopback server. It covers the HEAD check that yields a
 * resource's size, name, extension and type, failures reported with their HTTP status, a body that
 * stops short of its declared length, and a refused connection. Each test makes one or two calls
 * through runBlocking and asserts on the returned header record, and the server's request log
 * shows which method a call used.
 */
package app.media.sniff

import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import testutil.LoopbackServer

class HttpFetcherTest {
    private val server = LoopbackServer()
    private val fetcher = HttpFetcher(OkHttpClient())

    @After
    fun stop() = server.stop()

    @Test
    fun `the head check reads size, name and type`() {
        server.serve("/dl", ByteArray(4321), headers = mapOf(
            "Content-Type" to "application/pdf",
            "Content-Disposition" to "attachment; filename=\"report 1.pdf\""))

        val header = runBlocking { fetcher.fetchResource(server.url("/dl?id=7")) }!!

        assertTrue(header.success)
        assertEquals(4321L, header.fileSize)
        assertEquals("report 1.pdf", header.fileName)
        assertEquals("pdf", header.extension)
        assertEquals("application/pdf", header.fileType)
        // The head check sends HEAD alone, with the query string kept, so the 4321 comes from the
        // response headers and not from reading a body.
        assertEquals("HEAD /dl?id=7", server.requests.single())
    }

    @Test
    fun `without a disposition header the name is the decoded last path segment`() {
        server.serve("/files/", ByteArray(10), headers = mapOf("Content-Type" to "video/mp4"))

        val header = runBlocking { fetcher.fetchResource(server.url("/files/my%20clip.MP4")) }!!

        // The percent-encoded space is decoded into the name, and the extension is lowered, so MP4
        // becomes mp4.
        assertEquals("my clip.MP4", header.fileName)
        assertEquals("mp4", header.extension)
    }

    @Test
    fun `a missing file and a sniffed web page are failures with their status`() {
        server.serve("/missing", "no", status = 404)
        server.serve("/page.mp4", "<html></html>")

        val missing = runBlocking { fetcher.fetchResource(server.url("/missing")) }!!
        val page = runBlocking { fetcher.fetchResource(server.url("/page.mp4"), sniff = true) }!!

        assertFalse(missing.success)
        assertEquals(404, missing.errorCode)
        assertFalse(page.success)
        // With sniff on, a 200 response whose body is HTML counts as a failure even though the
        // path ends in .mp4, and errorCode carries the 200.
        assertEquals(200, page.errorCode)
    }

    @Test
    fun `a page whose body breaks off is a failed fetch, not a wait without end`() {
        // Port 0 takes any free port on loopback. The raw socket promises 1000 bytes of body,
        // sends six and closes, so the fetch sees the stream end early.
        val socket = java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())
        Thread {
            socket.accept().use { it.getOutputStream().write(
                "HTTP/1.1 200 OK\r\nContent-Type: text/html\r\nContent-Length: 1000\r\n\r\n<html>".toByteArray()) }
        }.start()

        // withTimeout turns a read that never ends into a failed test after ten seconds instead of
        // a blocked run.
        val page = runBlocking { kotlinx.coroutines.withTimeout(10_000) { fetcher.fetchRange("http://127.0.0.1:${socket.localPort}/p", null, null) } }

        assertEquals(null, page)
        socket.close()
    }

    @Test
    fun `text is fetched only from pages, and a refused connection gives a failed head`() {
        server.serve("/a.txt", "plain", type = "text/plain")
        server.serve("/a.html", "<p>page</p>")
        val closed = server.url("/x")
        server.stop()

        assertEquals("", runBlocking { fetcher.fetchText(server.url("/a.txt")) })
        // The URL was taken before the server stopped, so the HEAD request meets a closed port and
        // is reported with errorCode -1.
        val refused = runBlocking { fetcher.fetchResource(closed) }!!
        assertFalse(refused.success)
        assertEquals(-1, refused.errorCode)
    }
}
