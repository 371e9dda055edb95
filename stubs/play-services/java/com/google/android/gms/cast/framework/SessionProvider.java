package com.google.android.gms.cast.framework;

/**
 * Stand-in for the Cast framework: makes sessions of a kind other than Cast's own.
 */
public abstract class SessionProvider {
}
