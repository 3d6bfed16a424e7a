/*
 * RelativeLayout that paints thin divider lines over its background: one segment between the
 * points set by setInf, plus two vertical lines from the top to mHeight that split mWidth into
 * thirds. Width and height come only from setWidth or the six-argument setInf, not from layout
 * measurement, and each setter requests a redraw.
 */
package com.lorneza.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lorneza.app.TopcallApplication;
import com.syrotix.R;

public class BulletinBottomPanel extends RelativeLayout
{
	private Context mContext;
	private Canvas mCanvas;
	private float mStartX;
	private float mStartY;
	private float mStopX;
	private float mStopY;
	private int mWidth = 0;
	private int mHeight = 0;

	public BulletinBottomPanel(Context context)
	{
		super(context);
		// A RelativeLayout skips onDraw by default, so clearing the will-not-draw flag is what
		// lets these lines appear.
		setWillNotDraw(false);
		mContext = context;
	}

	public BulletinBottomPanel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setWillNotDraw(false);
		mContext = context;
	}

	public BulletinBottomPanel(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setWillNotDraw(false);
		mContext = context;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		this.mCanvas = canvas;
		Paint paint = new Paint();
		paint.setColor(TopcallApplication.context().getResources()
				.getColor(R.color.frame_black));
		paint.setStrokeWidth(1);
		canvas.drawLine(mStartX, mStartY, mStopX, mStopY, paint);
		
		// Integer division places the lines: with mWidth 300 they fall at x=100 and x=200; while
		// mWidth and mHeight are still 0, both shrink to a point at the origin.
		canvas.drawLine(mWidth / 3, 0, mWidth / 3, mHeight, paint);
		canvas.drawLine(mWidth * 2 / 3, 0, mWidth * 2 / 3, mHeight, paint);
	}
	
	public void setWidth(int width)
	{
		mWidth = width;
		postInvalidate();
	}

	public void setInf(float startX, float startY, float stopX, float stopY)
	{
		mStartX = startX;
		mStartY = startY;
		mStopX = stopX;
		mStopY = stopY;
		postInvalidate();
	}
	
	public void setInf(float startX, float startY, float stopX, float stopY, int width, int height)
	{
		mStartX = startX;
		mStartY = startY;
		mStopX = stopX;
		mStopY = stopY;
		mWidth = width;
		mHeight = height;
		postInvalidate();
	}
}
