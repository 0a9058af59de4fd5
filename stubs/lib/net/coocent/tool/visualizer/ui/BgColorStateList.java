// Stand-in for the net.coocent.tool.visualizer spectrum renderer library, which no registry serves;
// written here from its callers (fragments/EqualizerFragment): a background colour with a pressed colour.
package net.coocent.tool.visualizer.ui;

import android.content.res.ColorStateList;

public class BgColorStateList extends ColorStateList {

    public BgColorStateList(int color, int pressedColor) {
        super(new int[][]{{android.R.attr.state_pressed}, {}}, new int[]{pressedColor, color});
    }
}
