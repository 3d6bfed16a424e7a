package com.lorneza.widget.pulltorefresh;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.syrotix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The pulling shared by the PullToRefresh views: follows the gesture, keeps the state, and draws
 * the band that the pull uncovers. Each view hands it every touch (onTouch) and wraps its own
 * drawing in shiftContent and drawBand.
 */
final class Puller<T extends View> {
	private static final int STATE_RESET = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;
	private static final float FRICTION = 2.0f;

	private final T mView;
	private final PullToRefreshBase<T> mOwner;
	private final Band mHeader;
	private final Band mFooter;
	private final int mTouchSlop;
	private final int mBandHeight;
	private PullToRefreshBase.Mode mMode = PullToRefreshBase.Mode.PULL_FROM_START;
	private PullToRefreshBase.OnRefreshListener<T> mListener = null;
	private int mState = STATE_RESET;
	private boolean mFromStart = true;
	private boolean mDragging = false;
	private float mDownY;
	private float mOffset = 0;

	Puller(T view, PullToRefreshBase<T> owner) {
		mView = view;
		mOwner = owner;
		mTouchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
		float density = view.getResources().getDisplayMetrics().density;
		mBandHeight = (int) (60 * density);
		String release = view.getResources().getString(R.string.str_ptr_release);
		String refreshing = view.getResources().getString(R.string.str_ptr_refreshing);
		mHeader = new Band(view.getResources().getString(R.string.str_ptr_pull_down), release, refreshing, density);
		mFooter = new Band(view.getResources().getString(R.string.str_ptr_pull_up), release, refreshing, density);
		view.setWillNotDraw(false);
	}

	PullToRefreshBase.Mode getMode() {
		return mMode;
	}

	void setMode(PullToRefreshBase.Mode mode) {
		mMode = mode;
	}

	void setOnRefreshListener(PullToRefreshBase.OnRefreshListener<T> listener) {
		mListener = listener;
	}

	PullToRefreshBase.ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		final List<Band> bands = new ArrayList<Band>();
		if (includeStart) bands.add(mHeader);
		if (includeEnd) bands.add(mFooter);
		return new PullToRefreshBase.ILoadingLayout() {
			public void setPullLabel(CharSequence label) {
				for (Band b : bands) b.mPull = label;
			}

			public void setReleaseLabel(CharSequence label) {
				for (Band b : bands) b.mRelease = label;
			}

			public void setRefreshingLabel(CharSequence label) {
				for (Band b : bands) b.mRefreshing = label;
			}

			public void setLoadingDrawable(Drawable drawable) {
				for (Band b : bands) b.mDrawable = drawable;
			}
		};
	}

	boolean isRefreshing() {
		return mState == STATE_REFRESHING;
	}

	boolean isHeaderShown() {
		return mState != STATE_RESET && mFromStart;
	}

	boolean isFooterShown() {
		return mState != STATE_RESET && !mFromStart;
	}

	/**
	 * Shows the band of the given side refreshing, then calls the listener.
	 */
	void setRefreshing(boolean fromStart) {
		mFromStart = fromStart;
		mState = STATE_REFRESHING;
		mOffset = fromStart ? mBandHeight : -mBandHeight;
		mView.invalidate();
		if (mListener != null) {
			mListener.onRefresh(mOwner);
		}
	}

	void onRefreshComplete() {
		mState = STATE_RESET;
		mOffset = 0;
		mView.invalidate();
	}

	/**
	 * Sees every touch before the view does; true when the pull takes it and the view must not.
	 * A pull starts when the finger moves past the touch slop toward a side the mode allows and
	 * the view cannot scroll any further that way.
	 */
	boolean onTouch(MotionEvent ev) {
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = y;
			mDragging = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				if (mState == STATE_REFRESHING || mMode == PullToRefreshBase.Mode.DISABLED) {
					return false;
				}
				float dy = y - mDownY;
				if (dy > mTouchSlop && mMode.showHeaderLoadingLayout() && !mView.canScrollVertically(-1)) {
					mFromStart = true;
				} else if (dy < -mTouchSlop && mMode.showFooterLoadingLayout() && !mView.canScrollVertically(1)) {
					mFromStart = false;
				} else {
					return false;
				}
				mDownY = y;
				mState = STATE_PULL;
				// The view's own gesture so far ends here. While mDragging is unset the cancel
				// passes this method and reaches the view itself.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				mView.dispatchTouchEvent(cancel);
				cancel.recycle();
				mDragging = true;
				return true;
			}
			mOffset = (y - mDownY) / FRICTION;
			mOffset = mFromStart ? Math.max(0, mOffset) : Math.min(0, mOffset);
			mState = Math.abs(mOffset) >= mBandHeight ? STATE_RELEASE : STATE_PULL;
			mView.invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mDragging) {
				return false;
			}
			mDragging = false;
			// With no listener nothing would end a refresh, so the pull only bounces back.
			if (mState == STATE_RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP && mListener != null) {
				setRefreshing(mFromStart);
			} else {
				onRefreshComplete();
			}
			return true;
		default:
			return mDragging;
		}
	}

	/**
	 * Shifts the content the view draws next away from the pulled side; returns the canvas state
	 * for drawBand to restore.
	 */
	int shiftContent(Canvas canvas) {
		int save = canvas.save();
		canvas.translate(0, mOffset);
		return save;
	}

	/**
	 * Undoes shiftContent and draws the uncovered band.
	 */
	void drawBand(Canvas canvas, int save) {
		canvas.restoreToCount(save);
		if (mOffset == 0) {
			return;
		}
		Band band = mOffset > 0 ? mHeader : mFooter;
		float top = mOffset > 0 ? mView.getScrollY() : mView.getScrollY() + mView.getHeight() + mOffset;
		CharSequence label = mState == STATE_REFRESHING ? band.mRefreshing
				: mState == STATE_RELEASE ? band.mRelease : band.mPull;
		band.draw(canvas, mView.getWidth(), top, Math.abs(mOffset), label, mState == STATE_REFRESHING);
		if (mState == STATE_REFRESHING && band.mDrawable != null) {
			mView.postInvalidateDelayed(30);
		}
	}

	private static class Band {
		CharSequence mPull;
		CharSequence mRelease;
		CharSequence mRefreshing;
		Drawable mDrawable = null;
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Band(CharSequence pull, CharSequence release, CharSequence refreshing, float density) {
			mPull = pull;
			mRelease = release;
			mRefreshing = refreshing;
			mPaint.setTextSize(14 * density);
			mPaint.setColor(0xFF808080);
			mPaint.setTextAlign(Paint.Align.CENTER);
		}

		void draw(Canvas canvas, int width, float top, float height, CharSequence label, boolean spin) {
			float cy = top + height / 2;
			float cx = width / 2f;
			if (label != null) {
				canvas.drawText(label.toString(), cx, cy - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
				cx -= mPaint.measureText(label.toString()) / 2 + height / 2;
			}
			if (mDrawable != null) {
				int half = (int) Math.min(height / 3, Math.max(mDrawable.getIntrinsicWidth(), 1) / 2f);
				int save = canvas.save();
				canvas.clipRect(0, top, width, top + height);
				if (spin) {
					canvas.rotate((SystemClock.uptimeMillis() / 2) % 360, cx, cy);
				}
				mDrawable.setBounds((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
				mDrawable.draw(canvas);
				canvas.restoreToCount(save);
			}
		}
	}
}
