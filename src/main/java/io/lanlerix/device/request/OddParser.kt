/*
 * Turns a response body into the model. parse chooses by the requested type between a config, a
 * set of search results and one resource whose included resources it files by identifier.
 * parseResource builds each resource, and its relationships, from the resource's own "type" field.
 * Any malformed or missing required value throws, and OddRequest turns that into a failure.
 */
package io.lanlerix.device.request

import io.lanlerix.device.model.OddCollection
import io.lanlerix.device.model.OddConfig
import io.lanlerix.device.model.OddImage
import io.lanlerix.device.model.OddPromotion
import io.lanlerix.device.model.OddVideo
import io.lanlerix.device.model.OddView
import io.lanlerix.device.model.common.OddIdentifier
import io.lanlerix.device.model.common.OddResource
import io.lanlerix.device.model.common.OddResourceType
import io.lanlerix.device.model.video.OddSource
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Reads the server's JSON: "data" holds the resource (an array of them for a search), each with
 * "id", "type", "attributes" and "relationships" (name to {"data": [identifiers]}); "included"
 * holds the related resources that were asked for.
 */
internal object OddParser {

    /**
     * Returns Any; the caller casts it to the type that the request type implies.
     */
    fun parse(type: OddResourceType, body: String): Any {
        val json = JSONObject(body)
        return when (type) {
            OddResourceType.CONFIG -> {
                val views = json.getJSONObject("data").getJSONObject("attributes").getJSONObject("views")
                OddConfig(views.keys().asSequence().associateWith { views.getString(it) })
            }
            // Resources with the same id and type are equal, so in a LinkedHashSet a repeat is
            // dropped and the first position wins.
            OddResourceType.SEARCH -> json.getJSONArray("data").objects().mapTo(LinkedHashSet()) { parseResource(it) }
            else -> parseResource(json.getJSONObject("data")).apply {
                // Each related resource is its own key; lookups by a plain OddIdentifier still hit
                // because equality ignores the subclass, and a repeated resource replaces the
                // earlier value.
                json.optJSONArray("included")?.objects()?.forEach { parseResource(it).let { related -> included[related] = related } }
            }
        }
    }

    private fun parseResource(data: JSONObject): OddResource {
        val id = data.getString("id")
        // A resource without attributes, such as a bare view, parses with empty title, description
        // and images.
        val attributes = data.optJSONObject("attributes") ?: JSONObject()
        val title = attributes.optString("title")
        val description = attributes.optString("description")
        val images = attributes.optJSONArray("images")?.objects()?.map { OddImage(it.getString("url")) }.orEmpty()
        // The type comes from the resource itself, not from the request, so a video request
        // answered with a collection yields an OddCollection; config and search here throw.
        val resource = when (typeOf(data)) {
            OddResourceType.VIEW -> OddView(id)
            OddResourceType.COLLECTION -> OddCollection(id, title, description, images)
            OddResourceType.PROMOTION -> OddPromotion(id, title, description, images)
            // A missing or empty release date gives null, a bad one throws ParseException, and a
            // missing duration gives 0.
            OddResourceType.VIDEO -> OddVideo(id, title, description, images,
                    attributes.optString("releaseDate").takeIf { it.isNotEmpty() }?.let { dateFormat().parse(it) },
                    attributes.optInt("duration"),
                    attributes.optJSONArray("sources")?.objects()?.mapNotNull { parseSource(it) }.orEmpty())
            else -> throw IllegalArgumentException("Not a resource: $data")
        }
        // Every relationship needs a "data" array; a single object there throws JSONException.
        // Identifiers keep their JSON order.
        data.optJSONObject("relationships")?.let { relationships ->
            relationships.keys().forEach { name ->
                resource.relationships[name] = relationships.getJSONObject(name).getJSONArray("data").objects()
                        .map { OddIdentifier(it.getString("id"), typeOf(it)) }
            }
        }
        return resource
    }

    /**
     * A source of a MIME type that the app can't play is left out.
     */
    private fun parseSource(source: JSONObject): OddSource? {
        // Compared ignoring case, so "application/x-mpegurl" is HLS; an unknown type returns null
        // and mapNotNull drops the source.
        val mimeType = OddSource.VideoMimeType.values()
                .firstOrNull { it.mimeType.equals(source.getString("mimeType"), ignoreCase = true) } ?: return null
        // sourceType must be linear or vod in any case, or valueOf throws and the whole parse
        // fails; a missing broadcasting reads as false.
        return OddSource(source.getString("url"),
                OddSource.SourceType.valueOf(source.getString("sourceType").toUpperCase(Locale.US)),
                source.optBoolean("broadcasting"),
                mimeType)
    }

    /**
     * Example: "video" becomes VIDEO; a type that is not a constant throws
     * IllegalArgumentException.
     */
    private fun typeOf(json: JSONObject) = OddResourceType.valueOf(json.getString("type").toUpperCase(Locale.US))

    /**
     * Made anew on each call because SimpleDateFormat is not thread-safe and requests run on a
     * pool; "2017-03-01T12:00:00Z" is read as UTC, since Z is a literal.
     */
    private fun dateFormat() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    /**
     * Example: an array of length 3 gives the objects at 0, 1 and 2; an element that is not an
     * object throws.
     */
    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }
}
