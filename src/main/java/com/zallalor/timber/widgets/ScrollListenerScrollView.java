/*
 * Resizes a header view as the user drags inside the ScrollView, then animates it back. setData
 * must run first: it stores the header and the pinned height in dp, and sets the full height to
 * 200 dp. Each move adds the vertical drag to currentHeight, keeps it from going below the pinned
 * height, and writes it into the header's layout params. While the header is taller than pinned,
 * the content is held at the top. On release, any height other than pinned animates back to full
 * height over 300 ms.
 */
package com.zallalor.timber.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ScrollView;

import com.zallalor.timber.Equlizer2.utils.Systemutils;

public class ScrollListenerScrollView extends ScrollView {

    int startY = 0;
    int moveY = 0;
    /**
     * Full header height in px. This is where the header returns on release.
     */
    int headerHeight = 0;
    /**
     * Header height in px as driven by drags. Only ACTION_UP resets it to headerHeight.
     */
    int currentHeight = 0;
    /**
     * Pinned height in dp. It is converted with Systemutils.dptopx at each comparison.
     */
    int mPinned = 0;
    /**
     * True while the header is above its pinned height. In that state, move events force the
     * content back to the top, so the drag resizes the header rather than scrolling.
     */
    boolean noOverScroll = true;
    Context mContext;
    ViewGroup mHeader;
    ViewGroup.LayoutParams  params ;
    ValueAnimator heightAnimation;

    public ScrollListenerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }
    public void setData(int pinned,ViewGroup header){
        mHeader = header;
        mPinned = pinned;
        headerHeight = Systemutils.dptopx(200);
        currentHeight = headerHeight;
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
        case MotionEvent.ACTION_DOWN :
            // Records the touch point so the first move gives a delta from it.
            startY = (int) ev.getY();
            noOverScroll = false;
            break;
        case MotionEvent.ACTION_MOVE :
            Log.i("fullscroll", "currentHeight" + currentHeight);
            // moveY is the drag since the last event.
            moveY = (int) ev.getY() - startY;
            // Deltas are incremental. With a down at y 100 and moves to 110 and 125, currentHeight
            // gains 10 and then 15.
            startY = (int) ev.getY();
            if(mHeader != null) {
                params = mHeader.getLayoutParams();
                // There is no upper limit, so dragging down can grow the header past headerHeight
                // until the release animation brings it back.
                currentHeight += moveY;
                // For example, at 300 px with a pinned height of 150 px, a drag of -200 gives 100,
                // which is raised to 150. The content then scrolls normally.
                if (currentHeight < Systemutils.dptopx(mPinned)) {
                    currentHeight = Systemutils.dptopx(mPinned);
                    noOverScroll = false;
                } else if (currentHeight > Systemutils.dptopx(mPinned)) {
                    noOverScroll = true;
                }
                params.height = currentHeight;
                mHeader.setLayoutParams(params);
                if (currentHeight != Systemutils.dptopx(mPinned) &&  noOverScroll) {
                        fullScroll(ScrollView.FOCUS_UP);
                        Log.i("fullscroll", "fullscroll");
                }
            }
            break;
        case MotionEvent.ACTION_UP :
            Log.i("fullscroll", "currentHeight" + currentHeight);
            // A header released exactly at its pinned height stays collapsed.
            if(currentHeight != Systemutils.dptopx(mPinned)) {
                if (heightAnimation != null){
                    // Cancels a running animation so that two animators never write the header
                    // height at once.
                    heightAnimation.cancel();
                    heightAnimation = null;
                }
                // Animate the header back to its full height
                heightAnimation = ValueAnimator.ofInt(currentHeight, headerHeight);
                heightAnimation.setDuration(300);
                heightAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                heightAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (int) animation.getAnimatedValue();
                            params = mHeader.getLayoutParams();
                            params.height = value;
                            mHeader.setLayoutParams(params);
                    }
                });
                heightAnimation.start();
                // Set to the target right away, so a drag during the animation measures from full
                // height.
                currentHeight = headerHeight;
            }
            break;
        }
        // The ScrollView still gets every event. Resizing the header is a side effect.
        return super.dispatchTouchEvent(ev);
    }
}
