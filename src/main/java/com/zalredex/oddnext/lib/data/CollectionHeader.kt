/*
 * Data class pairing a collection with a flag for whether its thumbnail is shown.
 */
package com.zalredex.oddnext.lib.data

import io.lanlerix.device.model.OddCollection

data class CollectionHeader(val collection: OddCollection, val showThumbnail: Boolean)
