package com.google.android.gms.cast.framework;

/**
 * Stand-in for the Cast framework: whether cast devices are around and one is connected.
 */
public final class CastState {
    public static final int NO_DEVICES_AVAILABLE = 1;
    public static final int CONNECTED = 4;

    private CastState() {
    }
}
