package com.zallalor.timber.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public final class Helpers {

    private Helpers() {
    }

    /** "dark_theme" when the default "dark_theme" preference is on, otherwise "light_theme". */
    public static String getATEKey(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("dark_theme", false)
                ? "dark_theme" : "light_theme";
    }
}
