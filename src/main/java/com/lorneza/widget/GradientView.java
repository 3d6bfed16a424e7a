/*
 * Draws one line of text centred in the view, coloured either by a moving three-stop gradient or
 * by one flat colour. startAnimator runs a repeating 0-to-1 ValueAnimator whose updates store
 * mSweep and redraw, and onDraw turns mSweep into the bright band's centre, mirrored when the
 * sweep runs right to left. stopAnimatorAndChangeColor cancels the animation and sets mSliding, so
 * onDraw uses the flat slide colour until startAnimator clears it again.
 */
package com.lorneza.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.syrotix.R;

/**
 * The sliding knob's hint text. While idle a light band sweeps over the text in the slide
 * direction; while the knob is dragged the text stands still in the slide colour.
 */
public class GradientView extends View {
	private static final int SWEEP_DURATION = 2000;

	private String mText = "";
	private int mTextColor;
	private int mSlideColor;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mLeftToRight = false;
	private boolean mSliding = false;
	private float mSweep = 0;
	private ValueAnimator mAnimator = null;

	public GradientView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GradientView);
		String text = a.getString(R.styleable.GradientView_StringToShow);
		if (text != null) {
			mText = text;
		}
		mPaint.setTextSize(a.getDimension(R.styleable.GradientView_TextSize,
				16 * getResources().getDisplayMetrics().scaledDensity));
		mTextColor = a.getColor(R.styleable.GradientView_TextColor, 0xFF808080);
		mSlideColor = a.getColor(R.styleable.GradientView_SlideColor, 0xFFFFFFFF);
		a.recycle();
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Sets the sweep direction. isAnim false also puts the sweep back at its starting edge.
	 */
	public void setLeftToRight(boolean leftToRight, boolean isAnim) {
		mLeftToRight = leftToRight;
		if (!isAnim) {
			// mSweep 0 puts the band at the left edge when sweeping left to right and at the right
			// edge otherwise, because onDraw mirrors it.
			mSweep = 0;
		}
		invalidate();
	}

	public void startAnimator() {
		mSliding = false;
		// The animator is made once and reused; the isStarted check keeps a second call from
		// restarting a sweep under way.
		if (mAnimator == null) {
			mAnimator = ValueAnimator.ofFloat(0, 1);
			mAnimator.setDuration(SWEEP_DURATION);
			mAnimator.setRepeatCount(ValueAnimator.INFINITE);
			mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				public void onAnimationUpdate(ValueAnimator animation) {
					mSweep = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
		}
		if (!mAnimator.isStarted()) {
			mAnimator.start();
		}
	}

	public void stopAnimatorAndChangeColor() {
		if (mAnimator != null) {
			// Cancelling leaves mSweep at its last value; the redraw below ignores it because
			// mSliding is set.
			mAnimator.cancel();
		}
		mSliding = true;
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancelling on detach stops the endlessly repeating updates from invalidating a view that
		// is no longer shown.
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		if (mSliding) {
			mPaint.setShader(null);
			mPaint.setColor(mSlideColor);
		} else {
			// Example: width 400, mSweep 0.25, left to right gives pos 100 and band 100, so the
			// gradient runs from x 0 to 200 with the slide colour at 100, and CLAMP keeps
			// mTextColor beyond both ends.
			float pos = (mLeftToRight ? mSweep : 1 - mSweep) * w;
			float band = w / 4f;
			mPaint.setShader(new LinearGradient(pos - band, 0, pos + band, 0,
					new int[] { mTextColor, mSlideColor, mTextColor }, null, Shader.TileMode.CLAMP));
		}
		// Ascent is negative, so subtracting half of ascent plus descent lowers the baseline until
		// the glyphs sit centred on the middle line.
		canvas.drawText(mText, w / 2f, getHeight() / 2f - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
	}
}
