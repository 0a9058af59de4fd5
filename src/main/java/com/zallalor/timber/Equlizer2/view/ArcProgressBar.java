/*
 * Draws a circular dial that fills clockwise from the bottom as a 0 to 360 degree sweep, with a
 * rotating marker and, while a finger is down, a percentage label in the middle. mAngle is the
 * state everything shares: setValue, getValue and dragging write or read it, and onDraw turns it
 * into the filled wedge, the marker rotation and the percent sent to the listener. Dragging works
 * from angle changes around the view centre, not from where the finger lands. init needs the
 * laid-out width and height, and setImageResource calls it again to swap bitmaps.
 */
package com.zallalor.timber.Equlizer2.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zallalor.timber.Equlizer2.utils.Systemutils;
import com.zallalor.timber.R;

public class ArcProgressBar extends View{
	/**
	 * Fill drawable used instead of the default when the bar is disabled.
	 */
	private final int bgUnEnable = R.drawable.eq2_button03_point_gray;
	private Bitmap mBitmap;
	/**
	 * Swept angle in degrees, kept within 0..360 by the touch handler; 3.6 degrees make one
	 * percent.
	 */
	private float mAngle = 0;
	private int oldBass=0;
	private Paint mPaint;
	private RectF mOval;
	private Paint mPaint2;

	// 背景图
	private Bitmap bgBitmap;
	private float bgW, bgH;

	/*
	 * 圆的半径
	 */
	float r;

	/*
	 * 圆的x坐标
	 */
	int x1;

	/*
	 * 圆的y坐标
	 */
	int y1;

	double maxwidth;
	/*
	 * 圆的圆心x坐标
	 */
	float o_x, o_y;

	/*
	 * 触摸的x，y点
	 */
	private float down_x, down_y;

	/*
	 * 变换的角度
	 */
	private float current_degree, deta_degree = 0;

  //圆形标记的bitmap
  private Bitmap mPointBitmap;
  private int bgSelected;
  private int bgPoint;
  /**
   * Last percent handed to the listener; because it starts at 0, a bar that stays at 0 never
   * reports.
   */
  private int mLastPercent =0;
  public interface OnPercentChangeListener{
    void onChange(int percent);
  }
  private OnPercentChangeListener onChangeListener;
  
   private boolean isEnable=true;
   /**
    * True only between ACTION_DOWN and ACTION_UP or ACTION_CANCEL; the percent label is drawn only
    * then.
    */
   private boolean onTouch=false;
  
	public ArcProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);

    // The background drawable and the label size come from the arcBg and arcTextSize attributes;
    // the size is in dp and is scaled by screen density below.
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArcProgressView);
    bgSelected = a.getResourceId(R.styleable.ArcProgressView_arcBg, R.drawable.eq2_button03_point_default);
    int textSize = a.getInt(R.styleable.ArcProgressView_arcTextSize,18);
    a.recycle();

		mPaint2 = new Paint();
		mPaint2.setAntiAlias(true);
		mPaint2.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint2.setColor(Color.WHITE);
		mPaint2.setTextSize(textSize*Systemutils.SCREEN_DENSITY);
		mPaint2.setFakeBoldText(true);

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setFilterBitmap(true);

		mOval = new RectF();

    bgBitmap = BitmapFactory.decodeResource(getResources(), bgSelected);
		bgW = bgBitmap.getWidth();
		bgH = bgBitmap.getHeight();

		maxwidth = Math.sqrt(bgW * bgW + bgH * bgH);
		// Both centre coordinates use half the background width, which is the view centre because
		// onMeasure makes the view a bgW square.
		o_x = o_y = bgW / 2;
	}

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Ignores the parent's specs and sizes the view to a square with the background's width as its
    // side.
    setMeasuredDimension((int) bgW,(int) bgW);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    init();
  }

	private void init() {
		// The default fill is decoded only until setImageResource supplies one, which is kept.
		if (mBitmap == null)
			mBitmap = BitmapFactory.decodeResource(getResources(), isEnable?R.drawable.eq2_button03_point:bgUnEnable);
		Matrix m = new Matrix();
		float bw = mBitmap.getWidth();
		float bh = mBitmap.getHeight();
		RectF src = new RectF(0, 0, bw, bh);
		RectF dst = new RectF((getWidth() - bw) / 2.0f,
				(getHeight() - bh) / 2.0f,
				(getWidth() + bw) / 2.0f,
				(getHeight() + bh) / 2.0f);
		// dst has the bitmap's own size, so the matrix only moves the bitmap to the view centre;
		// mOval gets the same centred bounds, so the arc shows the fill bitmap's pixels in place.
		m.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		Shader shader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		shader.setLocalMatrix(m);
		mPaint.setShader(shader);
		m.mapRect(mOval, src);
	}
	
	public void setValue(int v) {
		// Maps 0..1000 onto 0..360 degrees, the range dragging covers, e.g. 500 gives 180 degrees.
		mAngle = 360 * (v*1.0f / 1000.0f);
		invalidate();
	}
    public void setEnable(boolean _isEnable){
	   isEnable=_isEnable;
    }
	public int getValue() {

		// Inverse of setValue, e.g. 180 degrees gives 500, and 360 degrees gives 1000.
		return Math.round(mAngle / 360.0f * 1000);
	}

  /**
   * Swaps the fill and marker bitmaps; when disabled, the given ids are stored but the gray
   * drawables are decoded instead. setEnable changes no bitmaps, so a new state shows only after
   * this is called again.
   */
  public void setImageResource(int id,int point) {
    bgSelected = id;
    bgPoint = point;

    if(isEnable) {
      mBitmap = BitmapFactory.decodeResource(getResources(), id);
      mPointBitmap = BitmapFactory.decodeResource(getResources(), point);
    }
    else {
	     mBitmap = 	BitmapFactory.decodeResource(getResources(), bgUnEnable);
	     mPointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.eq2_button03_gray);
    }
      r = (bgW - Systemutils.dptopx(20)) / 2;
      init();
      invalidate();
  }

  public void setOnPercentChangeListener(OnPercentChangeListener l) {
    onChangeListener = l;
  }

	@Override
	protected void onDraw(Canvas canvas) {
		if (bgBitmap != null) {
      // Runs before drawing, so a change from setValue or a drag reaches the listener on the next
      // redraw.
      sendChangeListener();

			//绘制中间已经滑过的部分
			canvas.drawBitmap(bgBitmap, (getWidth() - bgW) / 2,
					(getHeight() - bgH) / 2, null);
					
			// Android angles run clockwise from 3 o'clock, so starting at 90 begins at the bottom;
			// useCenter fills a wedge that reveals the shader's bitmap.
			canvas.drawArc(mOval, 90, mAngle, true, mPaint);

			//白点
      x1= (int) (getWidth() / 2 + r * Math.cos((mAngle + 90) * Math.PI / 180));
      y1= (int) (getHeight()/2 + r * Math.sin((mAngle + 90) * Math.PI / 180));

      //绘制白色小圆点
      if (mPointBitmap != null) {
        canvas.save();
        // The marker is drawn centred and rotated about the view centre by the sweep, so it turns
        // with the filled end.
        canvas.rotate(mAngle,getWidth()/2,getHeight()/2);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(mPointBitmap, getWidth()/2-mPointBitmap.getWidth()/2, getHeight()/2-mPointBitmap.getHeight()/2, null);
        canvas.restore();
      }
      //绘制中间的数字
      int val = (int) (mAngle/3.6f);
      float height = getHeight()/2+8*Systemutils.SCREEN_DENSITY;
      float with = getWidth()/2-(val == 100 ?
            23*Systemutils.SCREEN_DENSITY: val == 0 ?
              13*Systemutils.SCREEN_DENSITY: val>9? 18*Systemutils.SCREEN_DENSITY:  14*Systemutils.SCREEN_DENSITY);
     
      if(!onTouch) return;
      canvas.drawText(val+"%", with,height, mPaint2);
		}
	}
  //对外部提供 百分比
  private void sendChangeListener() {
      // Truncates, so 3.5 degrees still reads 0 percent and only the full 360 degrees reaches 100.
      int nowPercent =  (int) (mAngle/3.6f);
      if(nowPercent != mLastPercent) {
        mLastPercent = nowPercent;
        if(onChangeListener != null) {
          onChangeListener.onChange(nowPercent);
        }
      }
  }
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	   // Returning false when disabled leaves the touch to other views.
	   if(!isEnable)
	     return false;
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			{
				onTouch=true;
			  down_x = event.getX();
				down_y = event.getY();
				current_degree = detaDegree(o_x, o_y, down_x, down_y);
       
        invalidate();
      }
			break;
		case MotionEvent.ACTION_MOVE:
			{
				down_x = event.getX();
				down_y = event.getY();
				float degree = detaDegree(o_x, o_y, down_x, down_y);

				float dete = degree - current_degree;
				
				// 跨端的处理
				if (dete < -270)
					dete = 360 + dete;
				else if (dete > 270)
					dete = dete - 360;

        current_degree = degree;
				
				mAngle += dete;
				// Clamping stops the sweep at full or empty instead of wrapping round.
				if (mAngle > 360)
					mAngle = 360;
				if (mAngle < 0)
					mAngle = 0;

				invalidate();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			{
			     onTouch=false;
			     invalidate();
      }
			break;
		}

		return true;
	}

	/*
	 * 判断手在圆上旋转的角度
	 */
	private float detaDegree(float src_x, float src_y, float target_x,
			float target_y) {
		// Returns the target's angle around the source in degrees, clockwise on screen because y
		// grows downward; e.g. 10 right and 10 down gives 45. Straight up, and a zero offset, give
		// -90 rather than 270, which the wrap step in ACTION_MOVE absorbs.
		float detaX = target_x - src_x;
		float detaY = target_y - src_y;
		double radian;

		if (detaX != 0) {
			float tan = Math.abs(detaY / detaX);

			if (detaX > 0) {
				// 第一 四象限
				radian = detaY >= 0 ? Math.atan(tan) : 2 * Math.PI
						- Math.atan(tan);
			} else {
				// 第二 三象限
				radian = detaY >= 0 ? Math.PI - Math.atan(tan) : Math.PI
						+ Math.atan(tan);
			}
		} else {
			radian = detaY > 0 ? Math.PI / 2 : -Math.PI / 2;
		}
		return (float) (180 * radian / Math.PI);
	}

	public float getDegree() {
		return deta_degree;
	}

}
