package com.google.android.gms.cast;

/**
 * Stand-in for the Cast framework: a media item in the cast queue. The queue numbers its items;
 * an item that is not queued has item id 0.
 */
public class MediaQueueItem {
    private final MediaInfo media;
    private boolean autoplay;
    private double preloadTime;
    private int itemId;

    private MediaQueueItem(MediaInfo media) {
        this.media = media;
    }

    public MediaInfo getMedia() {
        return media;
    }

    public int getItemId() {
        return itemId;
    }

    public static class Builder {
        private final MediaQueueItem item;

        public Builder(MediaInfo media) {
            item = new MediaQueueItem(media);
        }

        public Builder(MediaQueueItem source) {
            this(source.media);
            item.autoplay = source.autoplay;
            item.preloadTime = source.preloadTime;
            item.itemId = source.itemId;
        }

        public Builder setAutoplay(boolean autoplay) {
            item.autoplay = autoplay;
            return this;
        }

        public Builder setPreloadTime(double preloadTime) {
            item.preloadTime = preloadTime;
            return this;
        }

        public Builder setItemId(int itemId) {
            item.itemId = itemId;
            return this;
        }

        public Builder clearItemId() {
            return setItemId(0);
        }

        /**
         * Builds without checking anything; the Cast builder throws IllegalArgumentException for
         * null media or a negative preload time.
         */
        public MediaQueueItem build() {
            return item;
        }
    }
}
