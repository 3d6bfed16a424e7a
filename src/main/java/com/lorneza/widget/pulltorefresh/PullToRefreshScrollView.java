/*
 * Wraps a ScrollView so that pulling past its top or bottom uncovers a band and can start a
 * refresh, with every PullToRefreshBase method passed through to one Puller. Each touch reaches
 * the Puller before the ScrollView and is withheld from the ScrollView while a pull owns the
 * gesture. Drawing is bracketed so that the content moves with the pull while the band stays put.
 */
package com.lorneza.widget.pulltorefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that refreshes when pulled past its ends; see PullToRefreshBase.
 */
public class PullToRefreshScrollView extends ScrollView implements PullToRefreshBase<ScrollView> {
	/**
	 * Holds all pull state (mode, listener, offset, refresh state), so this class keeps none of
	 * its own.
	 */
	private final Puller<ScrollView> mPuller;

	public PullToRefreshScrollView(Context context) {
		this(context, null);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The Puller reads this view's resources and calls setWillNotDraw(false), so it is built
		// only after the ScrollView constructor has run.
		mPuller = new Puller<ScrollView>(this, this);
	}

	@Override
	public ScrollView getRefreshableView() {
		return this;
	}

	@Override
	public Mode getMode() {
		return mPuller.getMode();
	}

	@Override
	public void setMode(Mode mode) {
		mPuller.setMode(mode);
	}

	@Override
	public void setOnRefreshListener(OnRefreshListener<ScrollView> listener) {
		mPuller.setOnRefreshListener(listener);
	}

	@Override
	public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		return mPuller.getLoadingLayoutProxy(includeStart, includeEnd);
	}

	@Override
	public boolean isRefreshing() {
		return mPuller.isRefreshing();
	}

	@Override
	public boolean isHeaderShown() {
		return mPuller.isHeaderShown();
	}

	@Override
	public boolean isFooterShown() {
		return mPuller.isFooterShown();
	}

	@Override
	public void setRefreshing(boolean doScroll) {
		mPuller.setRefreshing(true);
	}

	@Override
	public void onRefreshComplete() {
		mPuller.onRefreshComplete();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the Puller starts a pull it sends a cancel back through this method; that cancel is
		// not taken by the Puller, so it reaches super and ends the ScrollView's own gesture.
		return mPuller.onTouch(ev) || super.dispatchTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The translate must come before super draws the children, and the restore in drawBand
		// must come after, so that the band is drawn unshifted over the gap the content leaves.
		int save = mPuller.shiftContent(canvas);
		super.dispatchDraw(canvas);
		mPuller.drawBand(canvas, save);
	}
}
