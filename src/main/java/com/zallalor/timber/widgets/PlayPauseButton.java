/*
 * A custom View that owns one PlayPauseDrawable and draws it inside its own padding. The played
 * flag and the icon are kept apart: setPlayed only stores the flag, and the icon changes only when
 * startAnimation runs, so callers set the flag first.
 */
package com.zallalor.timber.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Play/pause icon of the mini player. setPlayed records the state and startAnimation morphs the
 * icon to it.
 */
public class PlayPauseButton extends View {

    private final PlayPauseDrawable drawable = new PlayPauseDrawable();
    private boolean played = false;

    public PlayPauseButton(Context context) {
        this(context, null);
    }

    public PlayPauseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With this view as its callback, the drawable's invalidateSelf during a morph redraws
        // this view; verifyDrawable must also accept the drawable, or those redraws are skipped.
        drawable.setCallback(this);
    }

    public boolean isPlayed() {
        return played;
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }

    public void startAnimation() {
        // true morphs to the pause bars and false to the triangle, each animated over 200 ms.
        if (played) drawable.transformToPause(true);
        else drawable.transformToPlay(true);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == drawable || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bounds are reset on every draw, so size and padding changes take effect without any
        // further call.
        drawable.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        drawable.draw(canvas);
    }
}
