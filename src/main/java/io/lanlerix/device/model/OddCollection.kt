/*
 * A collection resource with its title, description and images; RELATIONSHIPS names the
 * relationships used to look up its featured resources and entities.
 */
package io.lanlerix.device.model

import io.lanlerix.device.model.common.OddResource
import io.lanlerix.device.model.common.OddResourceType

class OddCollection(
        id: String,
        val title: String,
        val description: String,
        val images: List<OddImage>) : OddResource(id, OddResourceType.COLLECTION) {

    object RELATIONSHIPS {
        const val FEATURED = "featured"
        const val ENTITIES = "entities"
    }
}
