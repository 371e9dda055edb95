package io.lanlerix.device.request

import android.content.Context
import io.lanlerix.device.exception.OddRequestException
import io.lanlerix.device.model.common.OddResourceType
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.Executors

/**
 * A request for the config, a resource by id (with the related resources of the relationships
 * named in include), or a search. It results in an OddConfig, the resource (OddView,
 * OddCollection, OddVideo, OddPromotion) or, for a search, a LinkedHashSet of resources.
 */
class OddRequest private constructor(
        private val context: Context,
        private val type: OddResourceType,
        private val path: String) {

    class Builder(private val context: Context, private val type: OddResourceType) {
        private var resourceId: String? = null
        private var include: String? = null
        private var query: String? = null

        fun resourceId(resourceId: String) = apply { this.resourceId = resourceId }

        /**
         * Relationship names, comma-separated.
         */
        fun include(include: String) = apply { this.include = include }

        fun query(query: String) = apply { this.query = query }

        fun build(): OddRequest {
            val resource = when (type) {
                OddResourceType.CONFIG -> "config"
                OddResourceType.SEARCH -> "search"
                else -> type.name.toLowerCase(Locale.US) + "s/" + encode(requireNotNull(resourceId) { "No id for $type" })
            }
            val parameters = listOfNotNull(include?.let { "include=" + encode(it) }, query?.let { "term=" + encode(it) })
            val path = if (parameters.isEmpty()) resource else resource + "?" + parameters.joinToString("&")
            return OddRequest(context.applicationContext, type, path)
        }

        private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")
    }

    /**
     * Runs the request off the caller's thread; the callback is called on that other thread.
     */
    fun <T> enqueueRequest(callback: OddCallback<T>) {
        executor.execute {
            val result = try {
                OddParser.parse(type, OddHttp.send(context, path))
            } catch (e: Exception) {
                callback.onFailure(e as? OddRequestException ?: OddRequestException("$path: $e"))
                return@execute
            }
            @Suppress("UNCHECKED_CAST")
            callback.onSuccess(result as T)
        }
    }

    private companion object {
        val executor = Executors.newCachedThreadPool()
    }
}
