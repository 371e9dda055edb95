/*
 * Bus event carrying a toolbar title, a background drawable and a flatten flag that defaults to
 * false.
 */
package com.zalredex.oddnext.lib.events

import android.graphics.drawable.Drawable
import io.lanlerix.device.service.OddRxBus

data class SetupToolbar(val title: String, val backgroundDrawable: Drawable, val flatten: Boolean = false) : OddRxBus.OddRxBusEvent
