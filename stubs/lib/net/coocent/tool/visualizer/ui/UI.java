// Stand-in for the net.coocent.tool.visualizer spectrum renderer library, which no registry serves;
// written here from its callers (fragments/EqualizerFragment): the renderer's shared UI state.
package net.coocent.tool.visualizer.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;

public class UI {
    public static int index;
    public static boolean isLandscape;
    public static int color_btn;
    public static int color_text_selected;

    public static void initialize(Context context, Activity activity) {
        isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void loadFPlayTheme() {
        color_btn = Color.parseColor("#1a1a1a");
        color_text_selected = Color.parseColor("#36dcff");
    }
}
