/*
 * Routes a click on a resource by publishing a navigation event on OddRxBus. A video sends
 * NavigateVideoDetailView and a collection sends NavigateCollectionDetailView, each carrying the
 * identifier and the title.
 */
package com.zalredex.oddnext.lib

import android.support.design.widget.Snackbar
import android.view.View

import com.zalredex.oddnext.lib.events.NavigateCollectionDetailView
import com.zalredex.oddnext.lib.events.NavigateVideoDetailView

import io.lanlerix.device.model.common.OddIdentifier
import io.lanlerix.device.model.common.OddResourceType
import io.lanlerix.device.service.OddRxBus

object OddRxBusClickHandler {
  fun onItemClick(v:View, resource:OddIdentifier, title:String) {
    when (resource.type) {
      OddResourceType.VIDEO -> {
        OddRxBus.publish(NavigateVideoDetailView(resource, title))
      }
      OddResourceType.COLLECTION -> {
        OddRxBus.publish(NavigateCollectionDetailView(resource, title))
      }
      else -> {
        // Other resource types do not navigate; they only show a short Snackbar anchored to the
        // clicked view.
        Snackbar.make(v, "Unknown Resource Clicked", Snackbar.LENGTH_SHORT)
                .show()
      }
    }
  }
}
