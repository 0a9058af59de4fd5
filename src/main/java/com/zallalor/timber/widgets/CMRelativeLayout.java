/*
 * Adds no behaviour of its own: each of the three constructors only forwards to RelativeLayout, so
 * the layout can be inflated from XML or built in code.
 */
package com.zallalor.timber.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout of the EQ2 panel; FabAnimationUtils reveals it.
 */
public class CMRelativeLayout extends RelativeLayout {

    public CMRelativeLayout(Context context) {
        super(context);
    }

    public CMRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CMRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
