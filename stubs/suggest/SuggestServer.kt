// Stand-in for the search suggestion server (suggestqueries.google.com) that the overlay's search asks.
// It answers GET /complete/search?output=toolbar&q=Q over HTTPS with the toolbar XML, listing the
// phrases of a plain text file (phrases.txt beside this file, one query a line) that start with Q,
// ignoring case, in file order, at most 10. Its key is the JVM's javax.net.ssl.keyStore (see pom.xml).
package suggest

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import javax.net.ssl.SSLContext

class SuggestServer(private val phrases: File, port: Int = 443) : AutoCloseable {
    private val server = HttpsServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        httpsConfigurator = HttpsConfigurator(SSLContext.getDefault())
        // Only q is read; output, other parameters and the method are ignored, so every request
        // gets toolbar XML, unlike the real service, whose format follows its parameters.
        createContext("/complete/search") { exchange ->
            val params = exchange.requestURI.rawQuery.orEmpty().split('&')
                    .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
            val body = toolbarXml(params["q"].orEmpty()).toByteArray()
            exchange.responseHeaders.add("Content-Type", "text/xml; charset=UTF-8")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    private fun toolbarXml(query: String) = phrases.readLines()
            .filter { it.isNotBlank() && it.startsWith(query, ignoreCase = true) }
            .take(10)
            .joinToString("", "<?xml version=\"1.0\"?><toplevel>", "</toplevel>") {
                val data = it.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")
                "<CompleteSuggestion><suggestion data=\"$data\"/></CompleteSuggestion>"
            }

    override fun close() = server.stop(0)
}
