// Stand-in for the app theme engine library's Config class (com.afollestad.appthemeengine), which
// no reachable registry serves; written here from the callers in this tree. Each key ("dark_theme",
// otherwise the light set) returns fixed colours that read well on the app's dark rows.
package com.afollestad.appthemeengine;

import android.content.Context;

public final class Config {

    private static final String DARK = "dark_theme";

    private Config() {
    }

    public static int accentColor(Context context, String key) {
        return 0xFF36DCFF;
    }

    public static int primaryColor(Context context, String key) {
        return DARK.equals(key) ? 0xFF1A1A1A : 0xFF0288D1;
    }

    public static int textColorPrimary(Context context, String key) {
        return DARK.equals(key) ? 0xFFFFFFFF : 0xFF212121;
    }
}
