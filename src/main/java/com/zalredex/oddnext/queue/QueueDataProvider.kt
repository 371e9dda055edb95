/*
 * Keeps one app-wide view of the cast queue. The listener registered in init copies a non-empty
 * queue when its session ends, and items chooses on every read between that copy and the live
 * queue of the current session. Only the copy is stored; everything else is read from the session
 * each time.
 */
package com.zalredex.oddnext.queue

import android.content.Context

import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener

/**
 * Follows the queue of the current cast session. When a session ends its queue is kept and marked
 * detached, until a session's own queue has items again.
 */
class QueueDataProvider private constructor(context: Context) {

    /**
     * Taken once; the singleton holds the application context, so no activity is kept alive by it.
     */
    private val sessionManager = CastContext.getSharedInstance(context).sessionManager
    /**
     * Only ever replaced by a non-empty list, never cleared, so it shows again whenever a later
     * session's queue is empty.
     */
    private var detachedItems = emptyList<MediaQueueItem>()

    /**
     * Null when there is no session, remote media client or status.
     */
    private val mediaStatus: MediaStatus?
        get() = sessionManager.currentCastSession?.remoteMediaClient?.mediaStatus

    private val sessionItems: List<MediaQueueItem>
        get() = mediaStatus?.queueItems.orEmpty()

    val isQueueDetached: Boolean
        get() = sessionItems.isEmpty() && detachedItems.isNotEmpty()

    /**
     * Example: a session with [A, B] ends, so the copy is [A, B]; a new session with an empty
     * queue gives [A, B], and once that session queues C it gives [C].
     */
    val items: List<MediaQueueItem>
        get() = if (isQueueDetached) detachedItems else sessionItems

    val count: Int
        get() = items.size

    /**
     * 0 when there is no media status.
     */
    val currentItemId: Int
        get() = mediaStatus?.currentItemId ?: 0

    init {
        sessionManager.addSessionManagerListener(object : SessionManagerListener<CastSession> {
            override fun onSessionEnded(session: CastSession?, error: Int) {
                // An ending session with an empty or missing queue leaves the earlier copy in
                // place.
                session?.remoteMediaClient?.mediaStatus?.queueItems?.takeIf { it.isNotEmpty() }?.let { detachedItems = it }
            }

            // These stay empty because only a session's end changes the copy.
            override fun onSessionStarted(session: CastSession?, sessionId: String?) {}
            override fun onSessionStarting(session: CastSession?) {}
            override fun onSessionStartFailed(session: CastSession?, error: Int) {}
            override fun onSessionEnding(session: CastSession?) {}
            override fun onSessionResuming(session: CastSession?, sessionId: String?) {}
            override fun onSessionResumed(session: CastSession?, wasSuspended: Boolean) {}
            override fun onSessionResumeFailed(session: CastSession?, error: Int) {}
            override fun onSessionSuspended(session: CastSession?, reason: Int) {}
        }, CastSession::class.java)
    }

    /**
     * Throws IndexOutOfBoundsException outside 0 until count.
     */
    fun getItem(position: Int): MediaQueueItem = items[position]

    /**
     * -1 when no item has the id.
     */
    fun getPositionByItemId(itemId: Int): Int = items.indexOfFirst { it.itemId == itemId }

    companion object {
        private var instance: QueueDataProvider? = null

        /**
         * Synchronized so two threads can't build two providers, each registering its own
         * listener.
         */
        @Synchronized
        fun getInstance(context: Context): QueueDataProvider =
                instance ?: QueueDataProvider(context.applicationContext).also { instance = it }
    }
}
