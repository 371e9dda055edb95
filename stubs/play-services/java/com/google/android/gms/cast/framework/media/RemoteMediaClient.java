package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cast framework: keeps the queue as the cast device would, numbering the items
 * it takes in from 1 and tracking the current one; nothing is played.
 */
public class RemoteMediaClient {
    private final List<MediaQueueItem> queue = new ArrayList<>();
    private int currentItemId;
    private int nextItemId = 1;

    public MediaStatus getMediaStatus() {
        return new MediaStatus(new ArrayList<>(queue), currentItemId);
    }

    /**
     * Replaces the queue; the item at startIndex becomes the current one.
     */
    public void queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, JSONObject customData) {
        queue.clear();
        insert(items, 0);
        currentItemId = queue.get(startIndex).getItemId();
    }

    public void queueInsertAndPlayItem(MediaQueueItem item, int insertBeforeItemId, JSONObject customData) {
        currentItemId = queue.get(insert(new MediaQueueItem[]{item}, indexOf(insertBeforeItemId))).getItemId();
    }

    public void queueAppendItem(MediaQueueItem item, JSONObject customData) {
        insert(new MediaQueueItem[]{item}, queue.size());
    }

    public void queueInsertItems(MediaQueueItem[] items, int insertBeforeItemId, JSONObject customData) {
        insert(items, indexOf(insertBeforeItemId));
    }

    /**
     * The position of the item, or the end of the queue for an id that is not queued.
     */
    private int indexOf(int itemId) {
        for (int i = 0; i < queue.size(); i++) {
            if (queue.get(i).getItemId() == itemId) {
                return i;
            }
        }
        return queue.size();
    }

    private int insert(MediaQueueItem[] items, int index) {
        for (int i = 0; i < items.length; i++) {
            queue.add(index + i, new MediaQueueItem.Builder(items[i]).setItemId(nextItemId++).build());
        }
        if (currentItemId == 0 && !queue.isEmpty()) {
            currentItemId = queue.get(0).getItemId();
        }
        return index;
    }
}
