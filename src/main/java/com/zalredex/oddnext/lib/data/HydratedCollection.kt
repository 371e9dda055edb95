/*
 * Data class bundling a collection with two resource sets, its entities and its featured items,
 * compared by value.
 */
package com.zalredex.oddnext.lib.data

import io.lanlerix.device.model.OddCollection
import io.lanlerix.device.model.common.OddResource

data class HydratedCollection(val collection: OddCollection, val entities: Set<OddResource>, val featured: Set<OddResource>)
