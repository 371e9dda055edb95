/*
 * Only the cast options are read from the provider, and getAdditionalSessionProviders is never
 * called. The state moves only between NO_DEVICES_AVAILABLE and CONNECTED, through SessionManager,
 * with no device discovery and none of the NOT_CONNECTED or CONNECTING states the real framework
 * reports.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cast framework: one per app. It takes its options from the OptionsProvider
 * class that the manifest names under OPTIONS_PROVIDER_CLASS_NAME.
 */
public class CastContext {
    public static final String OPTIONS_PROVIDER_CLASS_NAME = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private static CastContext sharedInstance;

    private final CastOptions castOptions;
    private final SessionManager sessionManager = new SessionManager(this);
    private final List<CastStateListener> castStateListeners = new ArrayList<>();
    private int castState = CastState.NO_DEVICES_AVAILABLE;

    private CastContext(Context appContext) throws Exception {
        String providerName = appContext.getPackageManager()
                .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString(OPTIONS_PROVIDER_CLASS_NAME);
        OptionsProvider provider = (OptionsProvider) Class.forName(providerName).getDeclaredConstructor().newInstance();
        castOptions = provider.getCastOptions(appContext);
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            try {
                sharedInstance = new CastContext(context.getApplicationContext());
            } catch (Exception e) {
                throw new IllegalStateException("No usable " + OPTIONS_PROVIDER_CLASS_NAME + " in the manifest", e);
            }
        }
        return sharedInstance;
    }

    public CastOptions getCastOptions() {
        return castOptions;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public int getCastState() {
        return castState;
    }

    public void addCastStateListener(CastStateListener listener) {
        castStateListeners.add(listener);
    }

    public void removeCastStateListener(CastStateListener listener) {
        castStateListeners.remove(listener);
    }

    void setCastState(int state) {
        castState = state;
        for (CastStateListener listener : new ArrayList<>(castStateListeners)) {
            listener.onCastStateChanged(state);
        }
    }
}
