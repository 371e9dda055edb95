/*
 * Bus event carrying the throwable and the message text for an error prompt.
 */
package com.zalredex.oddnext.lib.events

import io.lanlerix.device.service.OddRxBus

data class DisplayErrorPrompt(val e: Throwable, val message: String): OddRxBus.OddRxBusEvent
