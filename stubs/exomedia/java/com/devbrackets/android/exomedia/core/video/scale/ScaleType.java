package com.devbrackets.android.exomedia.core.video.scale;

/**
 * Stand-in for ExoMedia (not served): how the video fills its view.
 */
public enum ScaleType {
    NONE
}
