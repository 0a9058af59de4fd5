/*
 * draw moves each corner between the PLAY and PAUSE tables by the current progress and fills the
 * two resulting quads with one white path. transformTo either sets progress at once or drives it
 * with a ValueAnimator. Each change cancels the running animator first, so only one animation
 * writes progress at a time, and each step calls invalidateSelf so the host redraws.
 */
package com.zallalor.timber.widgets;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A play triangle that morphs into two pause bars. The triangle is drawn as two quads, each
 * moving onto one bar; progress 0 is play and 1 is pause.
 */
public class PlayPauseDrawable extends Drawable {

    // Corners (x, y as fractions of the bounds) of the left and right quads, clockwise from top left.
    private static final float[] PLAY = {0.3f, 0.2f, 0.55f, 0.35f, 0.55f, 0.65f, 0.3f, 0.8f,
            0.55f, 0.35f, 0.8f, 0.5f, 0.8f, 0.5f, 0.55f, 0.65f};
    /**
     * Same layout as PLAY: 16 floats, two quads of four x, y pairs. Both arrays must keep the same
     * length, because draw indexes PAUSE with PLAY's indices.
     */
    private static final float[] PAUSE = {0.28f, 0.25f, 0.44f, 0.25f, 0.44f, 0.75f, 0.28f, 0.75f,
            0.56f, 0.25f, 0.72f, 0.25f, 0.72f, 0.75f, 0.56f, 0.75f};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float progress = 0;
    private ValueAnimator animator;

    public PlayPauseDrawable() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    public void transformToPause(boolean animate) {
        transformTo(1, animate);
    }

    public void transformToPlay(boolean animate) {
        transformTo(0, animate);
    }

    private void transformTo(float target, boolean animate) {
        // Cancelling first keeps an older animator from writing progress after the new target is
        // set.
        if (animator != null) animator.cancel();
        if (!animate) {
            progress = target;
            invalidateSelf();
            return;
        }
        // Starts from the current progress, not from 0 or 1, so a reversal mid-morph continues
        // from the shape on screen. Example: stopped at 0.4 on the way to 1, transformToPlay
        // animates from 0.4 down to 0, still over the full 200 ms.
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        path.reset();
        for (int i = 0; i < PLAY.length; i += 2) {
            // Linear interpolation in fractions of the bounds. Example: the first x is 0.3 at
            // progress 0 and 0.28 at 1, so at 0.5 it is 0.29 times the width, plus the left edge.
            float x = b.left + b.width() * (PLAY[i] + (PAUSE[i] - PLAY[i]) * progress);
            float y = b.top + b.height() * (PLAY[i + 1] + (PAUSE[i + 1] - PLAY[i + 1]) * progress);
            // A point with i a multiple of 8 starts a quad, and the fourth point (i % 8 == 6)
            // closes it, giving two closed subpaths from the 16 floats.
            if (i % 8 == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
            if (i % 8 == 6) path.close();
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the shape covers only part of its bounds.
        return PixelFormat.TRANSLUCENT;
    }
}
