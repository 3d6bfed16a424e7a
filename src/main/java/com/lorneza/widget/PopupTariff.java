/*
 * Shows a tariff layout full-screen in a centered popup that closes on a tap inside it or a touch
 * outside it. mShow stops repeated show() and dismiss() calls. The dismiss listener resets mShow
 * when the window closes without dismiss(), and isVisible reports the flag.
 */
package com.lorneza.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.syrotix.R;

public class PopupTariff extends View
{
	private PopupWindow mPopupWindow = null;
	private View mView = null;
	private Context mContext = null;
	private View mParentView = null;
	private boolean mShow = false;

	public PopupTariff(Context context, View parent)
	{
		super(context);
		mContext = context;
		mParentView = parent;
		
		LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflator.inflate(R.layout.view_popup_tariff, null);
		
		// Hides the content and then closes; show() makes it VISIBLE again before the next
		// display.
		mView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				mView.setVisibility(View.GONE);
				dismiss();
			}
		});
		mPopupWindow = new PopupWindow(mView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Clears the flag when an outside touch closes the window, so the next show() is not
		// skipped.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				mShow = false;
			}
		});
	}

	public void show()
	{
		if(!mShow)
		{		

			mView.setVisibility(View.VISIBLE);
			mPopupWindow.setFocusable(true);
			// With a background drawable set, an outside touch closes the window.
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mShow = true;
		}
	}

	public void dismiss()
	{
		if (mShow)
		{
			mPopupWindow.dismiss();
			mShow = false;
		}
	}

	/**
	 * Follows mShow, which the dismiss listener keeps false after any close.
	 */
	public boolean isVisible()
	{
		return mShow;
	}
}
