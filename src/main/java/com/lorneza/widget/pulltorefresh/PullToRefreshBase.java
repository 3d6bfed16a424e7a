package com.lorneza.widget.pulltorefresh;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A scrolling view the user can pull past its start (down from the top) or its end (up from the
 * bottom). Pulled further than the loading band and let go, it shows the band as refreshing and
 * calls its OnRefreshListener; the owner ends that with onRefreshComplete. The list, grid and
 * scroll versions are the refreshable views themselves, so getRefreshableView returns the view.
 */
public interface PullToRefreshBase<T extends View> {

	enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean showHeaderLoadingLayout() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean showFooterLoadingLayout() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Texts and icon of the loading band. A null label shows no text in that state; a null
	 * drawable shows no icon.
	 */
	interface ILoadingLayout {
		void setPullLabel(CharSequence label);

		void setReleaseLabel(CharSequence label);

		void setRefreshingLabel(CharSequence label);

		void setLoadingDrawable(Drawable drawable);
	}

	T getRefreshableView();

	Mode getMode();

	/**
	 * Defaults to PULL_FROM_START.
	 */
	void setMode(Mode mode);

	void setOnRefreshListener(OnRefreshListener<T> listener);

	/**
	 * The band at the start (header), the end (footer), or both, set together.
	 */
	ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd);

	boolean isRefreshing();

	/**
	 * True while the start band is out: being pulled, or refreshing after a pull down.
	 */
	boolean isHeaderShown();

	/**
	 * True while the end band is out: being pulled, or refreshing after a pull up.
	 */
	boolean isFooterShown();

	/**
	 * Shows the start band refreshing and calls the listener, as a pull down would.
	 */
	void setRefreshing(boolean doScroll);

	void onRefreshComplete();
}
