/*
 * Bus event carrying a collection identifier and a title string, compared by value.
 */
package com.zalredex.oddnext.lib.events

import io.lanlerix.device.model.common.OddIdentifier
import io.lanlerix.device.service.OddRxBus

data class NavigateCollectionDetailView(val identifier: OddIdentifier, val title: String): OddRxBus.OddRxBusEvent
