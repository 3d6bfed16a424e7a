/*
 * Custom view that draws a progress ring: a full gray circle inside the bounds given to setInf,
 * overlaid by a colored arc that starts at the top and sweeps clockwise by mDegree. setInf
 * supplies bounds, stroke width and sweep together, setDegree changes only the sweep, and each
 * requests a redraw.
 */
package com.lorneza.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class BigCircleView extends View
{

	private Context mContext = null;
	private float mDegree;
	private int mRectL, mRectT, mRectR, mRectB;
	private int mStrokeWidth;
	
	public BigCircleView(Context context)
	{
		super(context);
		setWillNotDraw(false);
		mContext = context;
	}
	
	public BigCircleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setWillNotDraw(false);
		mContext = context;
	}
	
	@Override
	public void onDraw( Canvas canvas )
	{
		super.onDraw(canvas);
		
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(mStrokeWidth);
		paint.setColor(Color.GRAY);
		paint.setAntiAlias(true); 
		
		RectF oval = new RectF();
		oval.left = mRectL;
		oval.top = mRectT;
		oval.right = mRectR;
		oval.bottom = mRectB;
		// Start angle 270 is the top of the oval, since Android measures from three o'clock and
		// grows clockwise; a 360 sweep closes the ring.
		canvas.drawArc(oval, 270f, 360f, false, paint);
		
		paint.setColor(0xff00aeef);
		
		RectF oval1 = new RectF();
		oval1.left = mRectL;
		oval1.top = mRectT;
		oval1.right = mRectR;
		oval1.bottom = mRectB;
		// The sweep is used as given, so 90 draws the top-right quarter from twelve to three
		// o'clock.
		canvas.drawArc(oval1, 270f, mDegree, false, paint);
		
		// Posting an invalidate from inside onDraw schedules another draw after every frame.
		postInvalidate();
	}
	
	public void setInf(final int rectL, final int rectT, final int rectR, 
			final int rectB, final float degree, final int strokeWidth)
	{
		mRectL = rectL;
		mRectT = rectT;
		mRectR = rectR;
		mRectB = rectB;
		mDegree = degree;
		mStrokeWidth = strokeWidth;
		
		postInvalidate();
	}
	
	public void setDegree(final float degree)
	{
		mDegree = degree;
		
		postInvalidate();
	}
}
