package com.devbrackets.android.exomedia.listener;

/**
 * Stand-in for ExoMedia (not served): each method returns true when it handled the click.
 */
public interface VideoControlsButtonListener {
    boolean onPlayPauseClicked();

    boolean onPreviousClicked();

    boolean onNextClicked();

    boolean onRewindClicked();

    boolean onFastForwardClicked();
}
