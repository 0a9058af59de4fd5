package com.zallalor.timber.Equlizer2.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

/**
 * The EQ3 band slider: EqulizerSeekBar2 with the fill taken from the drawable given to
 * setEQSeekBg, scaled to the size of the fill it replaces.
 */
public class EqulizerSeekBar3 extends EqulizerSeekBar2 {

    private int seekBgId;

    public EqulizerSeekBar3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EqulizerSeekBar3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fill bitmaps exist only once the size is known, so an id set earlier is applied here.
        applySeekBg();
    }

    @Override
    public void setEQSeekBg(int id) {
        seekBgId = id;
        applySeekBg();
        invalidate();
    }

    private void applySeekBg() {
        if (seekBgId <= 0 || targetColorBit == null) {
            return;
        }
        Bitmap b = BitmapFactory.decodeResource(getResources(), seekBgId);
        targetColorBit = Bitmap.createScaledBitmap(b, targetColorBit.getWidth(), targetColorBit.getHeight(), false);
    }
}
