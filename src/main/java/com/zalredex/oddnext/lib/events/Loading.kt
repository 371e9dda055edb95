/*
 * Bus event with no fields; each instance is distinct because it is not a data class.
 */
package com.zalredex.oddnext.lib.events

import io.lanlerix.device.service.OddRxBus

class Loading: OddRxBus.OddRxBusEvent
