/*
 * Divides its height into equal cells, one per entry of LETTERS, and maps the touch position to a
 * cell. onTouchEvent keeps mChoose as the current cell, calling the listener and updating the
 * overlay text only when the cell changes; lifting or cancelling resets it to -1 and hides the
 * overlay. onDraw paints every letter centred in its cell, the chosen one in blue.
 */
package com.lorneza.widget.indexlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter bar beside an index list: "●", A to Z and "#". Touching or sliding over it reports
 * the letter under the finger, and shows it big in the text view given to setTextView until the
 * finger lifts.
 */
public class SideIndexBar extends View {
	public static final String[] LETTERS = { "●", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener mListener = null;
	private TextView mTextView = null;
	/**
	 * -1 means no letter is touched; any other value is an index into LETTERS.
	 */
	private int mChoose = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideIndexBar(Context context) {
		this(context, null);
	}

	public SideIndexBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setTextView(TextView textView) {
		mTextView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Example: a height of 560 over 28 letters gives cells of 20 pixels.
		float cell = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? 0xFF1E90FF : 0xFF808080);
			// Subtracting half of ascent plus descent centres each glyph vertically in its cell.
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Example: height 560 and y 95 give 95 / 560 * 28 = 4.75, so cell 4, letter D. The clamp
		// maps a finger dragged above or below the bar to the first or last letter.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChoose = -1;
			if (mTextView != null) {
				mTextView.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			// Moves within one cell report nothing, so the listener hears each letter once as the
			// finger passes over it.
			if (index != mChoose) {
				mChoose = index;
				if (mListener != null) {
					mListener.onTouchingLetterChanged(LETTERS[index]);
				}
				if (mTextView != null) {
					mTextView.setText(LETTERS[index]);
					mTextView.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
		invalidate();
		// Returning true claims the whole gesture, so the later moves and the lift reach this
		// view.
		return true;
	}
}
