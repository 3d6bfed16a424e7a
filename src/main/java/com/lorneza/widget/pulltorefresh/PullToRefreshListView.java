package com.lorneza.widget.pulltorefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A ListView that refreshes when pulled past its ends; see PullToRefreshBase. List positions
 * run one ahead of adapter positions.
 */
public class PullToRefreshListView extends ListView implements PullToRefreshBase<ListView> {
	private final Puller<ListView> mPuller;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPuller = new Puller<ListView>(this, this);
		// The start band's slot in the list: it stays empty, but puts adapter item 0 at list
		// position 1, as the screens' click handlers expect.
		addHeaderView(new FrameLayout(context), null, false);
	}

	@Override
	public ListView getRefreshableView() {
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
	public void setOnRefreshListener(OnRefreshListener<ListView> listener) {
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
		return mPuller.onTouch(ev) || super.dispatchTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int save = mPuller.shiftContent(canvas);
		super.dispatchDraw(canvas);
		mPuller.drawBand(canvas, save);
	}
}
