/*
 * Shows the titles of the cast queue's items in a plain list built in code.
 */
package com.zalredex.oddnext.queue.ui

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView

import com.google.android.gms.cast.MediaMetadata
import com.zalredex.oddnext.lib.ui.LoggingAppCompatActivity
import com.zalredex.oddnext.queue.QueueDataProvider

/**
 * Lists the cast queue's items by title.
 */
class QueueListViewActivity : LoggingAppCompatActivity() {

    private lateinit var listView: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listView = ListView(this)
        setContentView(listView)
    }

    /**
     * Titles are read again on every resume, so a queue changed while the activity was paused
     * shows on return, and a detached queue shows its kept items.
     */
    override fun onResume() {
        super.onResume()
        val titles = QueueDataProvider.getInstance(this).items.map { it.media.metadata.getString(MediaMetadata.KEY_TITLE) }
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, titles)
    }
}
