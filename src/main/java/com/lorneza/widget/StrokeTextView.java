package com.lorneza.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose letters have a dark outline, so they read on any picture behind them.
 */
public class StrokeTextView extends TextView {
	private boolean mDrawingStroke = false;

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = getPaint();
		int color = getCurrentTextColor();
		mDrawingStroke = true;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
		setTextColor(Color.BLACK);
		super.onDraw(canvas);
		paint.setStyle(Paint.Style.FILL);
		setTextColor(color);
		mDrawingStroke = false;
		super.onDraw(canvas);
	}

	@Override
	public void invalidate() {
		// setTextColor while drawing asks for a redraw; one is already under way.
		if (!mDrawingStroke) {
			super.invalidate();
		}
	}
}
