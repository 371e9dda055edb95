/*
 * Bus event carrying a main view id and a set of menu resources, which is empty unless one is
 * passed.
 */
package com.zalredex.oddnext.lib.events

import io.lanlerix.device.model.common.OddResource
import io.lanlerix.device.service.OddRxBus

data class NavigateMainView(val mainViewId: String, val navigationMenuItems: Set<OddResource> = emptySet()): OddRxBus.OddRxBusEvent
