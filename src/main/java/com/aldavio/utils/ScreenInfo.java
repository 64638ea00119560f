package com.aldavio.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The screen size in pixels, read once from the first activity (MainActivity, AlbumActivity) and
 * then used by layouts that size themselves by the screen.
 */
public class ScreenInfo {
    public static int screen_w;
    public static int screen_h;

    public static void initData(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screen_w = dm.widthPixels;
        screen_h = dm.heightPixels;
    }

    public static int Dp2Px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
