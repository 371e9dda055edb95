package com.google.android.gms.common;

/**
 * Stand-in for Google Play services (the Cast framework is not served): the result of an
 * availability check.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
