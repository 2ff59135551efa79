/*
 * Runs an HTTP server on a free loopback port where each registered path replays a canned
 * response, and records every request it gets. Each serve call registers a handler that logs the
 * method, URI and headers under the requests lock, answers a byte range with 206, and streams the
 * body in 16 KB chunks. A path must be served before a test fetches url(path), and stop frees the
 * port.
 */
package testutil

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

/** An HTTP server on 127.0.0.1 for the tests: each path answers with a fixed status, headers and body. */
class LoopbackServer {
    /**
     * Port 0 lets the system choose a free port, which url reads back.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // A thread pool lets a paused download keep running while other requests are answered.
        executor = java.util.concurrent.Executors.newCachedThreadPool()
        start()
    }
    val requests = mutableListOf<String>()
    val requestHeaders = mutableListOf<com.sun.net.httpserver.Headers>()

    fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    /** Serves [body] at [path]; a "Range: bytes=N-" request gets the rest from N, and [pause] slows each 16 KB. */
    fun serve(path: String, body: ByteArray, status: Int = 200, headers: Map<String, String> = emptyMap(), pause: Long = 0) {
        server.createContext(path) { exchange: HttpExchange ->
            synchronized(requests) {
                requests.add("${exchange.requestMethod} ${exchange.requestURI}")
                requestHeaders.add(exchange.requestHeaders)
            }
            headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
            // "bytes=100-" gives 100, while a suffix range such as "bytes=-500" gives null and so
            // the whole body.
            val from = exchange.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.substringBefore('-')?.toIntOrNull()
            val part = if (from != null && status == 200) body.copyOfRange(minOf(from, body.size), body.size) else body
            if (from != null && status == 200) {
                exchange.responseHeaders.set("Content-Range", "bytes $from-${body.size - 1}/${body.size}")
            }
            val head = exchange.requestMethod == "HEAD"
            if (head) exchange.responseHeaders.set("Content-Length", part.size.toString())
            // HttpServer takes a length of -1 to mean no body, so a HEAD reply relies on the
            // Content-Length set above.
            exchange.sendResponseHeaders(if (from != null && status == 200) 206 else status, if (head || part.isEmpty()) -1 else part.size.toLong())
            // A client that hangs up mid-stream raises IOException, which is dropped so the
            // exchange still gets closed.
            try {
                if (!head) part.toList().chunked(16384).forEach {
                    exchange.responseBody.write(it.toByteArray())
                    exchange.responseBody.flush()
                    if (pause > 0) Thread.sleep(pause)
                }
            } catch (_: java.io.IOException) {
            }
            exchange.close()
        }
    }

    fun serve(path: String, text: String, type: String = "text/html", status: Int = 200) =
        serve(path, text.toByteArray(), status, mapOf("Content-Type" to type))

    fun stop() = server.stop(0)
}
