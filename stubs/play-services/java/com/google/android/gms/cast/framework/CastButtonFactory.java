package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Stand-in for the Cast framework: the menu item stays the cast button as the menu declares it and
 * stands for the device chooser. A tap while not connected connects to the stand-in device, a tap
 * while connected disconnects.
 */
public final class CastButtonFactory {
    private CastButtonFactory() {
    }

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        SessionManager sessionManager = CastContext.getSharedInstance(context).getSessionManager();
        return menu.findItem(menuResourceId).setOnMenuItemClickListener(item -> {
            if (sessionManager.getCurrentCastSession() == null) {
                sessionManager.startSession();
            } else {
                sessionManager.endCurrentSession(true);
            }
            return true;
        });
    }
}
