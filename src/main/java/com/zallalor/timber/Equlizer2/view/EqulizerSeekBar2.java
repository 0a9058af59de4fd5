/*
 * Draws a vertical equalizer slider for a gain of -15..+15 dB: a scaled track, a coloured fill
 * below the thumb, the thumb itself and, while touched, a 0..15 label above it. rectF.top is the
 * shared position: setDBValue sets it from a dB value, touch moves collect in mAddY, and onDraw
 * applies and clamps them, turns the position back into dB and notifies the listener. The scale
 * and perDbHeight come from onSizeChanged through initBitmap2, which scales every bitmap by one
 * factor so the pieces line up. Before the first size, setDBValue works with a perDbHeight of 1.0.
 */
package com.zallalor.timber.Equlizer2.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zallalor.timber.Equlizer2.utils.Systemutils;
import com.zallalor.timber.R;

public class EqulizerSeekBar2 extends View {
  private boolean isShowPoint = false;
  private boolean isEnable =true;
  /**
   * Pixels per dB step; the usable height covers 30 steps, from +15 at the top to -15 at the
   * bottom.
   */
  private float perDbHeight = 1.0f;
  private RectF rectF = new RectF();
  /**
   * Starts outside -15..15, so the first value onDraw computes always differs and is reported.
   */
  private double mLastDbValue = -16;

  Bitmap targetBgBit = null;
  Bitmap targetColorBit = null;
  private Bitmap targetColorBitoff = null;
  private Bitmap defaultbit;
  Bitmap pointBit = null;
  private Bitmap  pointBit2off;
    private Bitmap  colorBitmapoff;
    private Bitmap  bg;
      private Bitmap  bg2;
  private int centerX = 0;
  private int realH = 0;

  //默认的背景 和 drawable 相同
  private Bitmap defaultBitmap;

  private Bitmap colorBitmap;

  private Bitmap pointBit2;

  private Matrix matrix;
  /**
   * Set whenever the size changes; initBitmap2 clears it once it has scaled the bitmaps.
   */
  private boolean needsScaling;
  public interface OnSeekBarChangeListener{
    public void onSeekBarChange(int dbValue, boolean fromUser);
  }
  private OnSeekBarChangeListener onSeekBarChangeListener;

  public EqulizerSeekBar2(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();

  }

  public EqulizerSeekBar2(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private Paint mPaint;

  private void init() {
    mPaint = new Paint();
    mPaint.setAntiAlias(true);
    mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    mPaint.setColor(Color.WHITE);
    mPaint.setTextSize(25*Systemutils.SCREEN_DENSITY);
    mPaint.setFakeBoldText(true);


    bgBitmap =  BitmapFactory.decodeResource(getResources(), R.drawable.eq2_speed_progress01_bg);
    needsScaling = true;

  }

  public void setOnSeekBarChangeListener(
      OnSeekBarChangeListener onSeekBarChangeListener) {
    this.onSeekBarChangeListener = onSeekBarChangeListener;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    rectF.left = 0;
    // The fill clip spans the full width from rectF.top down to the bottom edge; top and bottom
    // both start at h.
    rectF.top = h;
    rectF.right = w;
    rectF.bottom = h;
    realH = getHeight() - getPaddingTop() - getPaddingBottom();
    // 30 dB steps fit the padded height; initBitmap2 replaces realH and perDbHeight with values
    // taken from the scaled track.
    perDbHeight = realH * 1.0f / 30;
    needsScaling = true;
    initBitmap2();
    // Places the thumb again for the stored value with the new scale, so a resize keeps the same
    // dB.
    this.setDBValue(dbValue);
  }
  
  public void setEQSeekBg(int id) {
	  if(getWidth() > 0 && getHeight() > 0){
		  initBitmap2();
		  invalidate();
	  }
  }

  /**
   * 动态计算背景图片的大小
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private void initBitmap2() {
    // needsScaling makes the scaling run once per size, so later calls, including setEQSeekBg,
    // return without doing anything until the size changes.
    if(!needsScaling) return;
    if(getWidth() <= 0 || getHeight() <=0) {
      return;
    }
    pointBit = BitmapFactory.decodeResource(getResources(), R.drawable.eq3_button02);
    pointBitoff = BitmapFactory.decodeResource(getResources(), R.drawable.eq3_button02_gray);
    defaultBitmap = BitmapFactory.decodeResource(getResources(), 
    		R.drawable.eq2_speed_progress01_bg);
    colorBitmap = BitmapFactory.decodeResource(getResources(), 
    		R.drawable.eq2_speed_progress01_on);
    colorBitmapoff = BitmapFactory.decodeResource(getResources(), 
    		R.drawable.eq2_speed_progress01_gray);
    bg= BitmapFactory.decodeResource(getResources(), 
    		R.drawable.eq2_speed_progress01);
    bg2= BitmapFactory.decodeResource(getResources(),
    		R.drawable.eq2_speed_progress01_2);


    matrix = new Matrix();
    //计算宽度 和高度匹配程度
    float w = getWidth() * 1.0f / defaultBitmap.getWidth();
    float h = realH * 1.0f / defaultBitmap.getHeight();
    float minScale = Math.min(w, h);


    // Every bitmap below uses this same matrix, so the thumb and the track layers keep their
    // relative sizes.
    matrix.postScale(minScale,minScale);
    // 得到新的图片
    defaultbit=Bitmap.createBitmap(defaultBitmap,0,0, defaultBitmap.getWidth(), defaultBitmap.getHeight(),matrix,false);

    pointBit2= Bitmap.createBitmap(pointBit,0,0, pointBit.getWidth(), pointBit.getHeight(),matrix,false);
      
     pointBit2off= Bitmap.createBitmap(pointBitoff,0,0, pointBitoff.getWidth(), pointBitoff.getHeight(),matrix,false);
      
    targetBgBit = Bitmap.createBitmap(bg,0,0, bg.getWidth(), bg.getHeight(),matrix,false);
 targetBgBit2 = Bitmap.createBitmap(bg2,0,0, bg2.getWidth(), bg2.getHeight(),matrix,false);
    targetColorBit = Bitmap.createBitmap(colorBitmap,0,0, colorBitmap.getWidth(), colorBitmap.getHeight(),matrix,false);
    targetColorBitoff = Bitmap.createBitmap(colorBitmapoff,0,0, colorBitmapoff.getWidth(), colorBitmapoff.getHeight(),matrix,false);

    // Horizontal offset that centres the scaled track; in the example, (100 - 75) / 2 = 12.
    centerX = (getWidth() - targetColorBit.getWidth())/2;
    if(needsScaling) {
      // From here realH is the scaled track height, e.g. 600, so perDbHeight becomes 20 px per dB.
      realH = targetColorBit.getHeight();
      perDbHeight = realH * 1.0f / 30;
      rectF.top = rectF.top + pointBit2.getHeight() / 2;
      needsScaling = false;
    }

  }
   private Bitmap pointBitoff;
   private Bitmap bgBitmap ;
  private float mLastY = 0;
  private float mAddY = 0;
  private int dbValue = 0;
  private boolean hasTouchFromUser = false;
private Bitmap targetBgBit2 = null;
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if(defaultbit != null && !defaultbit.isRecycled())
      canvas.drawBitmap(defaultbit,centerX,getPaddingTop()+Systemutils.dptopx(1),null);
    // The track layers start half a thumb height below the padding, so the thumb's centre lines up
    // with the track top when the thumb is highest.
    if(targetBgBit != null && !targetBgBit.isRecycled())
      canvas.drawBitmap(targetBgBit,centerX,getPaddingTop()+ pointBit2.getHeight()/2,null);
	     if(targetBgBit2 != null && !targetBgBit.isRecycled())
      canvas.drawBitmap(targetBgBit2,centerX,getPaddingTop()+ pointBit2.getHeight()/2,null);
	
    // Adds the drag delta once and clamps the top to the range paddingTop .. paddingTop + realH.
    rectF.top =
        rectF.top + mAddY < getPaddingTop() ?
         getPaddingTop() :
              rectF.top + mAddY> realH+getPaddingTop() ?
              realH+getPaddingTop():
               rectF.top + mAddY ;
    mAddY = 0;
    // Inverse of setDBValue; e.g. with realH 600 and perDbHeight 20, a top 300 px below the
    // padding gives 300 / 20 - 15 = 0, and a top at the padding gives 15.
    dbValue = Math.round((realH - (rectF.top - getPaddingTop())) / perDbHeight -15);
    // Reports only on change; the clamp to ±15 applies to the reported and stored value only when
    // a listener is set.
    if(mLastDbValue != dbValue) {
      mLastDbValue = dbValue;
      if(onSeekBarChangeListener != null) {
        dbValue = dbValue > 15 ? 15 : dbValue < -15 ? -15 : dbValue;
        this.onSeekBarChangeListener.onSeekBarChange(dbValue,hasTouchFromUser);
      }
    }
    // Cleared after each draw, so fromUser is true only for a change drawn right after a touch
    // event.
    hasTouchFromUser = false;

    if(targetColorBit != null && !targetColorBit.isRecycled()) {

      canvas.save();

      rectF.top += pointBit2.getHeight() / 2;
      canvas.clipRect(rectF);

      canvas.drawBitmap(isEnable?targetColorBit:targetColorBitoff,centerX,getPaddingTop()+ pointBit2.getHeight()/2,null);
      canvas.restore();
    }

    if(pointBit2 != null && !pointBit2.isRecycled()){
      rectF.top -= pointBit2.getHeight() / 2;

      canvas.drawBitmap(isEnable?pointBit2:pointBit2off,
                    centerX + pointBit2.getWidth() / 2-Systemutils.dptopx(3),
                    rectF.top, null);

      // The label halves the 0..30 span and truncates; e.g. dbValue 15 gives 15, 0 gives 7 and -15
      // gives 0.
      int dbVAL = (int) ((dbValue +15)/2.0f);
      // The baseline sits half a thumb height plus 3 dp above the thumb's top edge; if that falls
      // within 3 dp of the padding, it is moved to the padding.
      float textheight = rectF.top  - (pointBit2.getHeight()/2+Systemutils.SCREEN_DENSITY*3)
            ;
      // Moves the label right by an amount chosen from its digit count: -2 dp for two digits, 10
      // dp for 0 and 5 dp otherwise.
      float textwith =centerX + pointBit2.getWidth() / 2 +
              (dbVAL >9?-2*Systemutils.SCREEN_DENSITY: dbVAL == 0? 10*Systemutils.SCREEN_DENSITY:
                      5*Systemutils.SCREEN_DENSITY);
      if(textheight < getPaddingTop()+3*Systemutils.SCREEN_DENSITY)
        textheight = getPaddingTop();
      if(isShowPoint)
      canvas.drawText((dbVAL> 0? "+"+ dbVAL:
			      dbVAL == 0? String.valueOf(dbVAL):"-"+dbVAL), 
			      textwith,textheight, mPaint);
    }


  }
 public void setEnable(boolean _isEnable){
   isEnable=_isEnable;
 }
  public void setDBValue(int _dbValue) {
    dbValue = _dbValue;
    //这里加上了15提升幅度，在上面进行了 onSeekBarChangelistener参数判断
    rectF.top = getPaddingTop() + (15 - _dbValue) * perDbHeight;
    mAddY = 0;
    invalidate();

  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Disabled bars return false, so the event goes to other views.
    if(!isEnable) {
      return false;
    }
    // Set before the switch, so every event type marks the next drawn change as coming from the
    // user.
    hasTouchFromUser = true;
    float y = event.getY();
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        isShowPoint = true;
        // Only the starting y is kept; the thumb moves by relative drag, not to the touched point.
        mLastY = y;
        changedownpoint();
        invalidate();
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        isShowPoint = false;
        changeuppoint();
        invalidate();
        break;
      case MotionEvent.ACTION_MOVE:
        // Adds the step since the last event to the drag not yet drawn; onDraw adds it to the top.
        mAddY += y - mLastY;
        mLastY = y;
        invalidate();
        break;
    }
    return true;
  }
  private void changeuppoint(){
	       pointBit = BitmapFactory.decodeResource(getResources(), R.drawable.eq2_button02);
               }
  private void changedownpoint(){

       pointBit = BitmapFactory.decodeResource(getResources(), R.drawable.eq2_button02_on);
		    
	     }
}
