package com.zallalor.timber.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

import com.zallalor.timber.listeners.Anima_PlayControl_In;
import com.zallalor.timber.listeners.Anima_PlayControl_Out;

/**
 * Circular reveals for the panels of the playing screen (Lollipop and up; callers check
 * TimberUtils.isLollipop). The circle is centred on the view; a view not laid out yet (a hidden
 * fragment's) takes its parent's size.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class FabAnimationUtils {

    private static final long DURATION = 300;

    /**
     * Grows the view from its centre. animainstart fires when the reveal starts and animaintend
     * when it has ended.
     */
    public static void animateRevealShow(final View view, final Anima_PlayControl_In listener) {
        view.setVisibility(View.VISIBLE);
        Animator anim = createReveal(view, true);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.animainstart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.animaintend();
            }
        });
        anim.start();
    }

    /**
     * Shrinks the view into its centre. animaoutstart fires when the reveal starts (the caller
     * hides the panel 200 ms later) and animaoutend when it has ended; the view is then left
     * INVISIBLE until it is shown again.
     */
    public static void animateRevealHide(final View view, final Anima_PlayControl_Out listener) {
        Animator anim = createReveal(view, false);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.animaoutstart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.INVISIBLE);
                listener.animaoutend();
            }
        });
        anim.start();
    }

    private static Animator createReveal(View view, boolean show) {
        int w = view.getWidth(), h = view.getHeight();
        if ((w == 0 || h == 0) && view.getParent() instanceof View) {
            w = ((View) view.getParent()).getWidth();
            h = ((View) view.getParent()).getHeight();
        }
        float radius = (float) Math.hypot(w / 2, h / 2);
        Animator anim = ViewAnimationUtils.createCircularReveal(view, w / 2, h / 2, show ? 0 : radius, show ? radius : 0);
        anim.setDuration(DURATION);
        return anim;
    }
}
