package com.zallalor.timber.utils;

import android.app.Activity;
import android.os.Build;

public final class ATEUtils {

    private ATEUtils() {
    }

    /** Tints the status bar (Lollipop and later) with the colour; the key names the theme in use. */
    public static void setStatusBarColor(Activity activity, String key, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
