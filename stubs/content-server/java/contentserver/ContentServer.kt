package contentserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.nio.file.Path
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Stand-in for the content server, which is not to be had: an HTTP server on loopback serving the
 * sample catalog in catalog.json beside it. Each answer is computed from the request: the config,
 * a view, collection, video or promotion by id with the resources of the relationships named in
 * "include", a search of titles and descriptions for "term", and the files in media/. A request
 * without the access token gets 401, an unknown id 404. The metric events that the app posts are
 * recorded and printed, one line each.
 */
class ContentServer(directory: Path, private val port: Int, @Volatile var token: String) {
    private val catalog = JSONObject(String(Files.readAllBytes(directory.resolve("catalog.json")), Charsets.UTF_8))
    private val media = directory.resolve("media")

    /**
     * By type and id, in the catalog's order.
     */
    private val resources = catalog.getJSONArray("resources").objects().associateBy { key(it) }
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /**
     * The metric events received, in order.
     */
    val events: MutableList<JSONObject> = CopyOnWriteArrayList()

    /**
     * The path and query of each request, in order.
     */
    val requests: MutableList<String> = CopyOnWriteArrayList()

    @Synchronized
    fun start() {
        executor = Executors.newCachedThreadPool()
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { handle(it) }
            setExecutor(executor)
            start()
        }
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery
        requests.add(if (query == null) path else "$path?$query")
        try {
            when {
                path.startsWith("/media/") -> {
                    val file = media.resolve(path.removePrefix("/media/")).normalize()
                    if (file.startsWith(media) && Files.isRegularFile(file)) send(exchange, 200, Files.readAllBytes(file))
                    else send(exchange, 404, error(404, "Not Found"))
                }
                token != exchange.requestHeaders.getFirst("x-access-token") -> send(exchange, 401, error(401, "Unauthorized"))
                path == "/events" && exchange.requestMethod == "POST" -> {
                    val event = JSONObject(exchange.requestBody.bufferedReader().readText())
                    events.add(event)
                    println("content server: metric $event")
                    send(exchange, 201, "{}")
                }
                else -> {
                    val answer = answer(path.removePrefix("/").split("/"), parameters(query), "http://" + exchange.requestHeaders.getFirst("Host"))
                    if (answer == null) send(exchange, 404, error(404, "Not Found")) else send(exchange, 200, answer.toString())
                }
            }
        } catch (e: Exception) {
            send(exchange, 500, error(500, e.toString()))
        }
    }

    /**
     * The document for a GET of the path's parts, or null when there is no such resource.
     */
    private fun answer(parts: List<String>, parameters: Map<String, String>, origin: String): JSONObject? {
        if (parts == listOf("config")) {
            return JSONObject().put("data", JSONObject().put("id", "config").put("type", "config").put("attributes", catalog.getJSONObject("config")))
        }
        if (parts == listOf("search")) {
            val term = parameters["term"].orEmpty().toLowerCase(Locale.ROOT)
            val found = resources.values.filter { resource ->
                val attributes = resource.optJSONObject("attributes")
                term.isNotEmpty() && resource.getString("type") != "view" && attributes != null &&
                        listOf("title", "description").any { attributes.optString(it).toLowerCase(Locale.ROOT).contains(term) }
            }
            return JSONObject().put("data", JSONArray(found.map { withOrigin(it, origin) }))
        }
        if (parts.size != 2 || !parts[0].endsWith("s")) return null
        val resource = resources[parts[0].removeSuffix("s") + "/" + parts[1]] ?: return null
        val included = parameters["include"].orEmpty().split(",")
                .flatMap { resource.optJSONObject("relationships")?.optJSONObject(it)?.getJSONArray("data")?.objects().orEmpty() }
                .mapNotNull { resources[key(it)] }
                .distinct()
        return JSONObject().put("data", withOrigin(resource, origin)).put("included", JSONArray(included.map { withOrigin(it, origin) }))
    }

    /**
     * A copy of the resource whose source URLs, given in the catalog as paths on this server, are
     * made whole with the address the request came to.
     */
    private fun withOrigin(resource: JSONObject, origin: String): JSONObject {
        val copy = JSONObject(resource.toString())
        copy.optJSONObject("attributes")?.optJSONArray("sources")?.objects()?.forEach {
            if (it.getString("url").startsWith("/")) it.put("url", origin + it.getString("url"))
        }
        return copy
    }

    private fun key(identifier: JSONObject) = identifier.getString("type") + "/" + identifier.getString("id")

    private fun parameters(query: String?): Map<String, String> = query.orEmpty().split("&").filter { it.isNotEmpty() }
            .associate { it.substringBefore("=").decode() to it.substringAfter("=", "").decode() }

    private fun String.decode() = URLDecoder.decode(this, "UTF-8")

    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }

    private fun error(status: Int, title: String) =
            JSONObject().put("errors", JSONArray().put(JSONObject().put("status", status.toString()).put("title", title))).toString()

    private fun send(exchange: HttpExchange, status: Int, body: String) = send(exchange, status, body.toByteArray())

    private fun send(exchange: HttpExchange, status: Int, body: ByteArray) {
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}
