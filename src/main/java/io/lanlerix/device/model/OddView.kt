package io.lanlerix.device.model

import io.lanlerix.device.model.common.OddResource
import io.lanlerix.device.model.common.OddResourceType

/**
 * A screen's worth of content, such as the homepage: its resources are its relationships.
 */
class OddView(id: String) : OddResource(id, OddResourceType.VIEW)
