package com.aldavio.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

/**
 * Colours the status bar of an activity. A resource of 0 leaves the bar transparent, so the
 * screen's own title shows through it.
 */
public class SystemBarTintManager {
    private final Activity activity;
    private boolean tintEnabled;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        tintEnabled = enabled;
    }

    public void setStatusBarTintResource(int res) {
        if (!tintEnabled || Build.VERSION.SDK_INT < 21) {
            return;
        }
        int color = res == 0 ? Color.TRANSPARENT : ContextCompat.getColor(activity, res);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }
}
