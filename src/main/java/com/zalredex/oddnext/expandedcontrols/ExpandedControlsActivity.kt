package com.zalredex.oddnext.expandedcontrols

import android.os.Bundle

import com.google.android.gms.cast.MediaMetadata
import com.zalredex.oddnext.lib.ui.LoggingAppCompatActivity
import com.zalredex.oddnext.queue.QueueDataProvider

/**
 * The expanded controller of the cast queue's current item, titled with that item.
 */
class ExpandedControlsActivity : LoggingAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val queue = QueueDataProvider.getInstance(this)
        queue.items.getOrNull(queue.getPositionByItemId(queue.currentItemId))?.let {
            title = it.media.metadata.getString(MediaMetadata.KEY_TITLE)
        }
    }
}
