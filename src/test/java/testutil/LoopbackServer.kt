package testutil

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

/** An HTTP server on 127.0.0.1 for the tests: each path answers with a fixed status, headers and body. */
class LoopbackServer {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start() }
    val requests = mutableListOf<String>()

    fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    fun serve(path: String, body: ByteArray, status: Int = 200, headers: Map<String, String> = emptyMap()) {
        server.createContext(path) { exchange: HttpExchange ->
            synchronized(requests) { requests.add("${exchange.requestMethod} ${exchange.requestURI}") }
            headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
            val head = exchange.requestMethod == "HEAD"
            if (head) exchange.responseHeaders.set("Content-Length", body.size.toString())
            exchange.sendResponseHeaders(status, if (head || body.isEmpty()) -1 else body.size.toLong())
            if (!head) exchange.responseBody.write(body)
            exchange.close()
        }
    }

    fun serve(path: String, text: String, type: String = "text/html", status: Int = 200) =
        serve(path, text.toByteArray(), status, mapOf("Content-Type" to type))

    fun stop() = server.stop(0)
}
