package com.zallalor.timber.Equlizer2.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small key/value cache in its own SharedPreferences file (artwork addresses keyed by album name,
 * and the theme index).
 */
public class CacheUtils {

    private static final String FILE = "cache_utils";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** Null when nothing is stored under the key. */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }
}
