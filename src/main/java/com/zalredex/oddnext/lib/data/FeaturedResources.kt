/*
 * Data class wrapping a set of resources, so equality compares that set.
 */
package com.zalredex.oddnext.lib.data

import io.lanlerix.device.model.common.OddResource

data class FeaturedResources(val resources: Set<OddResource>)
