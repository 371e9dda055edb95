package com.google.android.gms.cast.framework.media;

/**
 * Stand-in for the Cast framework: the actions of the cast notification.
 */
public class MediaIntentReceiver {
    public static final String ACTION_SKIP_NEXT = "com.zalredex.oddnext.cast.SKIP_NEXT";
    public static final String ACTION_TOGGLE_PLAYBACK = "com.zalredex.oddnext.cast.TOGGLE_PLAYBACK";
    public static final String ACTION_STOP_CASTING = "com.zalredex.oddnext.cast.STOP_CASTING";
}
