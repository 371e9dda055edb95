package com.devbrackets.android.exomedia.listener;

/**
 * Stand-in for ExoMedia (not served).
 */
public interface OnErrorListener {
    boolean onError();
}
