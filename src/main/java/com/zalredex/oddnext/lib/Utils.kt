/*
 * Groups helpers for casting: a popup that adds a MediaInfo to the remote queue of the connected
 * cast session, functions that rebuild queue items without their ids so they can be loaded again,
 * a black-or-white contrast picker, and a Play Services check. The popup reads queue state from
 * QueueDataProvider twice, once to pick the menu and again when an item is chosen. It then calls
 * RemoteMediaClient according to whether the queue is detached, empty or live.
 */
package com.zalredex.oddnext.lib

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.PopupMenu
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.zalredex.oddnext.R
import com.zalredex.oddnext.expandedcontrols.ExpandedControlsActivity
import com.zalredex.oddnext.queue.QueueDataProvider

import timber.log.Timber

/**
 * A collection of utility methods.
 */
object Utils {
  /**
   * Preload time in seconds, given to every queue item the popup builds.
   */
  private const val PRELOAD_TIME_S = 20.0

  /**
   * Show a popup menu for adding the given media to the cast queue.
   */
  fun showQueuePopup(context: Context, view: View, mediaInfo: MediaInfo) {
    val session = CastContext.getSharedInstance(context).sessionManager.currentCastSession
    // Without a connected session no popup is shown at all, and the method only logs.
    if (session == null || !session.isConnected) {
      Timber.w("showQueuePopup(): not connected to a cast device")
      return
    }

    val remoteMediaClient = session.remoteMediaClient
    if (remoteMediaClient == null) {
      Timber.w("showQueuePopup(): null RemoteMediaClient")
      return
    }

    val queueDataProvider = QueueDataProvider.getInstance(context)
    val popup = PopupMenu(context, view)
    // The full add-to-queue menu is used only for an attached, non-empty queue; otherwise the
    // detached menu is inflated.
    popup.menuInflater
            .inflate(if (!queueDataProvider.isQueueDetached && queueDataProvider.count != 0)
              R.menu.popup_add_to_queue
            else
              R.menu.detached_popup_add_to_queue, popup.menu)
    popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
      override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        var message: String? = null

        // Queue state is read again at click time, so the branches below see the state as of the
        // click, not as of when the menu opened.
        val queueDataProvider = QueueDataProvider.getInstance(context)
        val queueItem = MediaQueueItem.Builder(mediaInfo)
                .setAutoplay(true)
                .setPreloadTime(Utils.PRELOAD_TIME_S)
                .build()
        val newItemArray = arrayOf(queueItem)

        // For a detached, non-empty queue, the old items are rebuilt and the new item is appended.
        // The load starts at index count, which is the new item. For example, with 3 old items the
        // array has 4 items and playback starts at index 3. Any other menu id returns false,
        // leaving the click unhandled.
        if (queueDataProvider.isQueueDetached && queueDataProvider.count > 0) {
          if (menuItem.itemId == R.id.action_play_now || menuItem.itemId ==
                  R.id.action_add_to_queue) {

            // pre-load the queue when it is rebuilt after detach operation
            val queueItems = Utils.rebuildQueueAndAppend(queueDataProvider.items, queueItem)
            val preloadPosition = queueDataProvider.count
            remoteMediaClient.queueLoad(queueItems, preloadPosition, MediaStatus.REPEAT_MODE_REPEAT_OFF, null)
          } else {
            return false
          }
        } else if (queueDataProvider.count == 0) {

          // An empty queue is replaced by a queue holding only this item, starting at index 0,
          // whatever menu entry was chosen.
          remoteMediaClient.queueLoad(newItemArray, 0, MediaStatus.REPEAT_MODE_REPEAT_OFF, null)
        } else {
          val currentItemId = queueDataProvider.currentItemId
          when {
            // Inserts the new item before the current item and plays it at once.
            menuItem.itemId == R.id.action_play_now -> remoteMediaClient.queueInsertAndPlayItem(queueItem, currentItemId, null)
            menuItem.itemId == R.id.action_play_next -> {

              val currentIndex = queueDataProvider.getPositionByItemId(currentItemId)
              // If the current item is at index 2 of 5, the new item goes before the item at index
              // 3, so it plays right after the current one.
              if (currentIndex == queueDataProvider.count - 1) {
                // if the current item is the last item, we just append at the end of the Q
                remoteMediaClient.queueAppendItem(queueItem, null)
              } else {
                val nextItemId = queueDataProvider.getItem(currentIndex + 1).itemId
                remoteMediaClient.queueInsertItems(newItemArray, nextItemId, null)
              }

              message = context.getString(R.string.queue_item_added_to_play_next)
            }
            menuItem.itemId == R.id.action_add_to_queue -> {
              remoteMediaClient.queueAppendItem(queueItem, null)
              message = context.getString(R.string.queue_item_added_to_queue)
            }
            else -> return false
          }


        }

        // Play now opens the expanded controls in every branch, including the detached and
        // empty-queue loads.
        if (menuItem.itemId == R.id.action_play_now) {
          val intent = Intent(context, ExpandedControlsActivity::class.java)
          context.startActivity(intent)
        }

        // A message is set only by play next and add to queue on a live queue, so only those
        // clicks show a toast.
        if (!TextUtils.isEmpty(message)) {
          Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
        return true
      }
    })

    popup.show()
  }

  /**
   * Returns null for a null or empty list, whereas rebuildQueueAndAppend still returns a one-item
   * array in that case.
   */
  fun rebuildQueue(items:List<MediaQueueItem>?):Array<MediaQueueItem>? {
    return if (items == null || items.isEmpty()) {
      null
    } else items.map { rebuildQueueItem(it) }.toTypedArray()
  }

  fun rebuildQueueAndAppend(items:List<MediaQueueItem>?, currentItem:MediaQueueItem):Array<MediaQueueItem> {
    return if (items == null || items.isEmpty()) {
      arrayOf(currentItem)
    } else (items.map { rebuildQueueItem(it) } + currentItem).toTypedArray()
  }

  /**
   * The copy keeps everything but the item id, so a queue loaded from these copies gets new ids
   * rather than reusing the old ones.
   */
  fun rebuildQueueItem(item: MediaQueueItem): MediaQueueItem {
    return MediaQueueItem.Builder(item).clearItemId().build()
  }

  fun getContrastColor(color: Int): Int {
    // Weighted luminance from 0 to 255. Pure red gives y of about 76.2 and a contrast of about
    // 0.70, so the result is white. Yellow (255, 255, 0) gives y of about 225.9 and a contrast of
    // about 0.11, so the result is black.
    val y = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)
    val contrast = 1 - y / 255

    val value = if (contrast < 0.5) 0 else 255
    return Color.rgb(value, value, value)
  }

  /**
   * Checks that Google Play Services is available on the device.
   * @return `true` when Play Services is ready to use, `false` otherwise.
   */
  fun checkPlayServices(activity: Activity): Boolean {
    val playServices = GoogleApiAvailability.getInstance()
    val result = playServices.isGooglePlayServicesAvailable(activity)
    // Any result other than SUCCESS only logs and returns false; no resolution dialog is offered
    // to the user.
    if (result != ConnectionResult.SUCCESS) {
      Timber.w("Google Play Services not available on this device.")
      return false
    }
    return true
  }
}
