/*
 * Draws the list given to setmLrcList around the index given to setIndex; neither setter
 * invalidates, so the caller must redraw after updating them.
 */
package com.zallalor.timber.Lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lyrics view: draws the lines centred, with the line at the current index in the middle and
 * highlighted. With no lines it shows its own text (for example "loading").
 */
public class LrcView extends TextView {

    private List<LrcContent> mLrcList = new ArrayList<LrcContent>();
    private int index = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LrcView(Context context) {
        this(context, null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.parseColor("#cccccccc"));
        currentPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setColor(Color.parseColor("#36dcff"));
    }

    /**
     * null clears the lines.
     */
    public void setmLrcList(List<LrcContent> lrcList) {
        // The caller's list object is kept, not copied.
        mLrcList = lrcList == null ? new ArrayList<LrcContent>() : lrcList;
        index = 0;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mLrcList.isEmpty()) {
            super.onDraw(canvas);
            return;
        }
        // Text size is read from the TextView on each draw, so setTextSize also resizes the
        // lyrics.
        float size = getTextSize();
        paint.setTextSize(size);
        currentPaint.setTextSize(size);
        float lineHeight = size * 1.8f;
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < mLrcList.size(); i++) {
            float lineY = y + (i - index) * lineHeight;
            // Skips lines whose baseline is above the top or more than one line height below the
            // bottom.
            if (lineY < 0 || lineY > getHeight() + lineHeight) continue;
            canvas.drawText(mLrcList.get(i).getLrcStr(), x, lineY, i == index ? currentPaint : paint);
        }
    }
}
