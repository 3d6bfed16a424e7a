/*
 * Puts a clear button in the right compound-drawable slot of an edit field and shows it only while
 * the field has text. The constructor picks the button, gives it bounds and attaches a TextWatcher
 * that toggles it on every text change through setClearIconVisible. onTouchEvent treats a finger
 * lifted over the right drawable's column as a tap on the button, which either calls the listener
 * or empties the field.
 */
package com.lorneza.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.syrotix.R;

/**
 * An EditText with a clear button as its right drawable, shown while there is text. Tapping the
 * button calls the OnClearClickListener if one is set, else empties the field.
 */
public class ClearEditText extends EditText {

	public interface onClearClickListener {
		void onClearClick();
	}

	private Drawable mClearDrawable = null;
	private onClearClickListener mListener = null;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Index 2 of getCompoundDrawables is the right drawable, so one set in layout XML wins
		// over the clear_btn default.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.clear_btn);
		}
		// setCompoundDrawables, unlike its WithIntrinsicBounds variant, uses the drawable's own
		// bounds, so they are set once here from its intrinsic size.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(length() > 0);
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setClearIconVisible(s.length() > 0);
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void setOnClearClickListener(onClearClickListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable right = getCompoundDrawables()[2];
		// The hit area runs from the text's right edge to the right padding: width 400, total
		// right padding 60 and padding 10 give x from 340 to 390. Only ACTION_UP counts, and the
		// slot is null while the icon is hidden, so touches on an empty field go on as usual.
		if (right != null && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() >= getWidth() - getTotalPaddingRight()
				&& event.getX() <= getWidth() - getPaddingRight()) {
			if (mListener != null) {
				mListener.onClearClick();
			} else {
				setText("");
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		// The left, top and bottom drawables are passed back as they are, so only the right slot
		// changes.
		setCompoundDrawables(d[0], d[1], visible ? mClearDrawable : null, d[3]);
	}
}
