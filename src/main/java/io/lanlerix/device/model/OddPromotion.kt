/*
 * A promotion resource, with the same title, description and images that OddParser reads for a
 * collection.
 */
package io.lanlerix.device.model

import io.lanlerix.device.model.common.OddResource
import io.lanlerix.device.model.common.OddResourceType

class OddPromotion(
        id: String,
        val title: String,
        val description: String,
        val images: List<OddImage>) : OddResource(id, OddResourceType.PROMOTION)
