/*
 * Bus event with a single hide flag, which is false when no argument is given.
 */
package com.zalredex.oddnext.lib.events

import io.lanlerix.device.service.OddRxBus

class HideToolbar(val hide: Boolean = false): OddRxBus.OddRxBusEvent
