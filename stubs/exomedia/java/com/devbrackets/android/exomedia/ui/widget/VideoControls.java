package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import com.devbrackets.android.exomedia.listener.VideoControlsButtonListener;
import com.devbrackets.android.exomedia.listener.VideoControlsVisibilityListener;

/**
 * Stand-in for ExoMedia's controls (not served): a "Previous" button, shown when enabled, and a
 * "Play"/"Pause" button. A click goes to the button listener; a play/pause click that it does not
 * handle toggles the video view.
 */
public class VideoControls extends LinearLayout {
    private final Button previousButton;
    private final Button playPauseButton;
    private EMVideoView videoView;
    private VideoControlsButtonListener buttonListener;
    private VideoControlsVisibilityListener visibilityListener;

    public VideoControls(Context context) {
        super(context);
        previousButton = new Button(context);
        previousButton.setText("Previous");
        previousButton.setVisibility(GONE);
        previousButton.setOnClickListener(v -> {
            if (buttonListener != null) {
                buttonListener.onPreviousClicked();
            }
        });
        playPauseButton = new Button(context);
        playPauseButton.setText("Play");
        playPauseButton.setOnClickListener(v -> {
            if ((buttonListener == null || !buttonListener.onPlayPauseClicked()) && videoView != null) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
            }
        });
        addView(previousButton);
        addView(playPauseButton);
    }

    public void setButtonListener(VideoControlsButtonListener listener) {
        buttonListener = listener;
    }

    public VideoControlsVisibilityListener getVisibilityListener() {
        return visibilityListener;
    }

    public void setVisibilityListener(VideoControlsVisibilityListener listener) {
        visibilityListener = listener;
    }

    public boolean isPreviousButtonEnabled() {
        return previousButton.getVisibility() == VISIBLE;
    }

    /**
     * Here, disabling hides the Previous button (GONE) and enabling shows it. In ExoMedia,
     * setPreviousButtonEnabled leaves the button in place and only blocks its clicks and changes
     * its look; removing it is done with setPreviousButtonRemoved.
     */
    public void setPreviousButtonEnabled(boolean enabled) {
        previousButton.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
        if (visibilityListener != null) {
            visibilityListener.onControlsShown();
        }
    }

    public void hide() {
        setVisibility(GONE);
        if (visibilityListener != null) {
            visibilityListener.onControlsHidden();
        }
    }

    void setVideoView(EMVideoView videoView) {
        this.videoView = videoView;
    }

    void setPlaying(boolean playing) {
        playPauseButton.setText(playing ? "Pause" : "Play");
    }
}
