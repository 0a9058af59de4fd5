// Stand-in for the app theme engine library's util.Util class (com.afollestad.appthemeengine),
// which no reachable registry serves; written here from the callers in this tree.
package com.afollestad.appthemeengine.util;

import android.graphics.Color;

public final class Util {

    private Util() {
    }

    /** True when the colour's perceived brightness is at least half of white. */
    public static boolean isColorLight(int color) {
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness >= 128;
    }
}
