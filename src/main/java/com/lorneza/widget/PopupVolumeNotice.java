/*
 * Wraps a centered, focusable PopupWindow built from the volume-notice layout, with show() and
 * dismiss() guarded by an mShow flag so repeated calls do nothing.
 */
package com.lorneza.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.syrotix.R;

public class PopupVolumeNotice extends View {
	private PopupWindow mPopupWindow = null;
	private View mView = null;
	private Context mContext = null;
	private View mParentView = null;
	private boolean mShow = false;

	
	public PopupVolumeNotice(Context context, View parent) {
		super(context);
		mContext = context;
		mParentView = parent;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.view_popup_volume_notice, null);
		mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Resets mShow whenever the window closes, including closes not made through dismiss(), so
		// show() works again afterwards.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mShow = false;
			}
		});
	}

	public void show() {
		if (!mShow) {
			// A focusable popup takes key events such as back, which can close it without going
			// through dismiss().
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

			mPopupWindow.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
			mShow = true;
		}
	}

	public void setOutsideTouchable(boolean touchable) {
		mPopupWindow.setOutsideTouchable(touchable);
		// update() pushes the new setting to a window already on screen.
		mPopupWindow.update();
	}

	public void dismiss() {
		if (mShow) {
			mPopupWindow.dismiss();
			mShow = false;
		}
	}

}
