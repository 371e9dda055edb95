package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for ExoMedia's video view (not served), a renderer: it decodes and draws nothing. It
 * fetches the URI it is given, learns the length of an HLS playlist from its segments (a live or
 * other stream has no end), and then keeps the playback clock: position, pause, seek and the
 * completion at the end. The listeners are called on the main thread; a tap shows or hides the
 * controls.
 */
public class EMVideoView extends RelativeLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable completion = this::complete;
    private VideoControls videoControls;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private int duration;
    private long position;
    private long playingSince;
    private boolean playing;
    /**
     * Counts the URIs given and the resets, so that a fetch that an other one replaced is ignored.
     */
    private int preparation;

    public EMVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (videoControls != null && videoControls.getVisibility() == VISIBLE) {
                videoControls.hide();
            } else {
                showControls();
            }
        });
    }

    /**
     * Nothing is drawn, so there is nothing to scale.
     */
    public void setScaleType(ScaleType scaleType) {
    }

    public void setControls(VideoControls controls) {
        if (videoControls != null) {
            removeView(videoControls);
        }
        videoControls = controls;
        controls.setVideoView(this);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(controls, params);
    }

    public void showControls() {
        if (videoControls != null) {
            videoControls.show();
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setVideoURI(Uri uri) {
        reset();
        int request = preparation;
        new Thread(() -> {
            int length = fetchDuration(uri);
            handler.post(() -> {
                if (request != preparation) {
                    return;
                }
                if (length < 0) {
                    if (onErrorListener != null) {
                        onErrorListener.onError();
                    }
                } else {
                    duration = length;
                    if (onPreparedListener != null) {
                        onPreparedListener.onPrepared();
                    }
                }
            });
        }).start();
    }

    public void start() {
        if (playing) {
            return;
        }
        playingSince = SystemClock.uptimeMillis();
        setPlaying(true);
        scheduleCompletion();
    }

    public void pause() {
        if (!playing) {
            return;
        }
        position = getCurrentPosition();
        setPlaying(false);
        handler.removeCallbacks(completion);
    }

    public void seekTo(int milliseconds) {
        position = Math.max(0, duration > 0 ? Math.min(milliseconds, duration) : milliseconds);
        playingSince = SystemClock.uptimeMillis();
        if (playing) {
            scheduleCompletion();
        }
    }

    public int getCurrentPosition() {
        long current = position + (playing ? SystemClock.uptimeMillis() - playingSince : 0);
        return (int) (duration > 0 ? Math.min(current, duration) : current);
    }

    public int getDuration() {
        return duration;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void reset() {
        handler.removeCallbacks(completion);
        setPlaying(false);
        preparation++;
        position = 0;
        duration = 0;
    }

    private void setPlaying(boolean playing) {
        this.playing = playing;
        if (videoControls != null) {
            videoControls.setPlaying(playing);
        }
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        if (duration > 0) {
            handler.postDelayed(completion, duration - getCurrentPosition());
        }
    }

    private void complete() {
        position = duration;
        setPlaying(false);
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion();
        }
    }

    /**
     * The length in milliseconds of a finished HLS playlist, the sum of its segments; 0 for a
     * live playlist or any other stream; -1 when the URI can't be fetched.
     */
    private static int fetchDuration(Uri uri) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            try {
                if (connection.getResponseCode() >= 400) {
                    return -1;
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                double seconds = 0;
                boolean ended = false;
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    if (line.startsWith("#EXTINF:")) {
                        seconds += Double.parseDouble(line.substring(8).split(",")[0]);
                    } else if (line.startsWith("#EXT-X-ENDLIST")) {
                        ended = true;
                    }
                }
                return ended ? (int) (seconds * 1000) : 0;
            } finally {
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }
}
