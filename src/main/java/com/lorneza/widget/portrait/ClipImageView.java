package com.lorneza.widget.portrait;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.syrotix.R;

/**
 * Portrait cropper: the picture can be dragged and pinched under a fixed square, four fifths of
 * the view wide, centred across and margin_114dp above the bottom. The picture always covers the
 * square; clip() returns what the square holds.
 */
public class ClipImageView extends ImageView {
	private final Matrix mMatrix = new Matrix();
	private final RectF mClipRect = new RectF();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ScaleGestureDetector mScaleDetector;
	private boolean mNeedFit = true;
	private float mLastX;
	private float mLastY;
	private int mLastPointers = 0;

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
						detector.getFocusX(), detector.getFocusY());
				setImageMatrix(mMatrix);
				return true;
			}
		});
	}

	/**
	 * Any scale type asked for keeps the view in matrix mode and fits the picture to the square
	 * again: covering it, centred on it.
	 */
	@Override
	public void setScaleType(ScaleType scaleType) {
		super.setScaleType(ScaleType.MATRIX);
		mNeedFit = true;
		fitIfNeeded();
	}

	public float getScale() {
		float[] v = new float[9];
		mMatrix.getValues(v);
		return (float) Math.sqrt(v[Matrix.MSCALE_X] * v[Matrix.MSCALE_X] + v[Matrix.MSKEW_Y] * v[Matrix.MSKEW_Y]);
	}

	/**
	 * Where the picture lies on the view under the given matrix.
	 */
	public RectF getDisplayRect(Matrix matrix) {
		Drawable d = getDrawable();
		if (d == null) {
			return new RectF();
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		return rect;
	}

	/**
	 * After a rotated picture is set: same scale, centred on the square.
	 */
	public void setCenterAfterRotate() {
		updateClipRect();
		setlocationAfterChangeBitmap(mClipRect.centerX(), mClipRect.centerY());
	}

	/**
	 * After a new picture is set: same scale, its centre at (px, py), then kept over the square.
	 */
	public void setlocationAfterChangeBitmap(float px, float py) {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		float scale = getScale();
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate(px - d.getIntrinsicWidth() * scale / 2, py - d.getIntrinsicHeight() * scale / 2);
		keepCovering();
	}

	public Bitmap clip() {
		updateClipRect();
		Bitmap out = Bitmap.createBitmap((int) mClipRect.width(), (int) mClipRect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.translate(-mClipRect.left, -mClipRect.top);
		canvas.concat(mMatrix);
		Drawable d = getDrawable();
		if (d != null) {
			d.draw(canvas);
		}
		return out;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitIfNeeded();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fitIfNeeded();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		int pointers = event.getPointerCount();
		float x = 0, y = 0;
		for (int i = 0; i < pointers; i++) {
			x += event.getX(i) / pointers;
			y += event.getY(i) / pointers;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (pointers == mLastPointers) {
				mMatrix.postTranslate(x - mLastX, y - mLastY);
				setImageMatrix(mMatrix);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			keepCovering();
			pointers = 0;
			break;
		}
		mLastX = x;
		mLastY = y;
		mLastPointers = pointers;
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		updateClipRect();
		Path outside = new Path();
		outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		outside.addRect(mClipRect, Path.Direction.CCW);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0x99000000);
		canvas.drawPath(outside, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2);
		mPaint.setColor(0xFFFFFFFF);
		canvas.drawRect(mClipRect, mPaint);
	}

	private void updateClipRect() {
		float side = getWidth() * 4 / 5;
		float bottom = getHeight() - getResources().getDimension(R.dimen.margin_114dp);
		float top = Math.max(0, bottom - side);
		mClipRect.set(getWidth() / 10, top, getWidth() / 10 + side, top + side);
	}

	private void fitIfNeeded() {
		Drawable d = getDrawable();
		if (!mNeedFit || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
			return;
		}
		mNeedFit = false;
		updateClipRect();
		float scale = Math.max(mClipRect.width() / d.getIntrinsicWidth(), mClipRect.height() / d.getIntrinsicHeight());
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate(mClipRect.centerX() - d.getIntrinsicWidth() * scale / 2,
				mClipRect.centerY() - d.getIntrinsicHeight() * scale / 2);
		setImageMatrix(mMatrix);
	}

	/**
	 * Scales the picture up if it is smaller than the square, then moves it so no part of the
	 * square is left uncovered.
	 */
	private void keepCovering() {
		updateClipRect();
		RectF r = getDisplayRect(mMatrix);
		if (r.width() > 0 && r.height() > 0 && (r.width() < mClipRect.width() || r.height() < mClipRect.height())) {
			float up = Math.max(mClipRect.width() / r.width(), mClipRect.height() / r.height());
			mMatrix.postScale(up, up, r.centerX(), r.centerY());
			r = getDisplayRect(mMatrix);
		}
		float dx = r.left > mClipRect.left ? mClipRect.left - r.left : r.right < mClipRect.right ? mClipRect.right - r.right : 0;
		float dy = r.top > mClipRect.top ? mClipRect.top - r.top : r.bottom < mClipRect.bottom ? mClipRect.bottom - r.bottom : 0;
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}
}
