package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the Cast framework: introduces the cast button with its title text laid over the
 * activity; a tap dismisses it. A single-time overlay shows once per app install.
 */
public class IntroductoryOverlay {
    private static final String PREFERENCES = "cast_introductory_overlay";

    private final Builder builder;

    private IntroductoryOverlay(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        SharedPreferences shown = builder.activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String key = String.valueOf(builder.menuItem.getItemId());
        if (builder.singleTime && shown.getBoolean(key, false)) {
            return;
        }
        shown.edit().putBoolean(key, true).apply();
        // Unlike the real overlay, which spotlights the cast button, this stub lays a dimmed
        // full-screen text over the activity content and never points at the menu item. The
        // overlay is also recorded as shown even without setSingleTime.
        TextView view = new TextView(builder.activity);
        view.setText(builder.titleText);
        view.setTextColor(0xFFFFFFFF);
        view.setBackgroundColor(0xCC000000);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(v -> {
            ((ViewGroup) view.getParent()).removeView(view);
            if (builder.dismissedListener != null) {
                builder.dismissedListener.onOverlayDismissed();
            }
        });
        ViewGroup content = builder.activity.findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public interface OnOverlayDismissedListener {
        void onOverlayDismissed();
    }

    public static class Builder {
        private final Activity activity;
        private final MenuItem menuItem;
        private CharSequence titleText;
        private boolean singleTime;
        private OnOverlayDismissedListener dismissedListener;

        public Builder(Activity activity, MenuItem menuItem) {
            this.activity = activity;
            this.menuItem = menuItem;
        }

        public Builder setTitleText(int titleText) {
            this.titleText = activity.getText(titleText);
            return this;
        }

        public Builder setSingleTime() {
            singleTime = true;
            return this;
        }

        public Builder setOnOverlayDismissedListener(OnOverlayDismissedListener listener) {
            dismissedListener = listener;
            return this;
        }

        public IntroductoryOverlay build() {
            return new IntroductoryOverlay(this);
        }
    }
}
