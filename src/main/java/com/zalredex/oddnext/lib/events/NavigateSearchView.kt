/*
 * Bus event carrying a search query, which may be null.
 */
package com.zalredex.oddnext.lib.events

import io.lanlerix.device.service.OddRxBus

data class NavigateSearchView(val query: String?): OddRxBus.OddRxBusEvent
