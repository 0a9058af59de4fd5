// Stand-in for the app theme engine library's ATE class (com.afollestad.appthemeengine), which no
// reachable registry serves; written here from the callers in this tree. Theming is left to the
// app's own styles, so applying a key changes nothing.
package com.afollestad.appthemeengine;

import android.support.v4.app.Fragment;
import android.view.View;

public final class ATE {

    private ATE() {
    }

    public static void apply(Fragment fragment, String key) {
    }

    public static void apply(View view, String key) {
    }
}
