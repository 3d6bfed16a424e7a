/*
 * Shows a small centered popup with a preview image, a digit label and a cancel area. The digit is
 * reset to "3" on each show(), and callers change it later through setText. Tapping the cancel
 * area only notifies the listener and leaves any closing to it. The window is not focusable, so
 * key input stays with the screen underneath. mShow changes only through show() and dismiss(),
 * because no dismiss listener is registered.
 */
package com.lorneza.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.syrotix.R;

public class PopupQuickSnap extends PopupWindow
{
	public final static int ID_POSITIIVE_BTN = 0;
	public final static int ID_NEGATIVE_BTN = 1;
	
	private OnCancelClickListener mListener = null;
	private PopupWindow mPopupWindow = null;
	private View mView = null;
	private Context mContext = null;
	private View mParentView = null;
	private ImageView mImgPreView = null;
	private RelativeLayout mRlCancel = null;
	private StrokeTextView mTvDigit = null;
	private boolean mShow = false;

	public PopupQuickSnap(Context context, View parent)
	{
		super(context);
		mContext = context;
		mParentView = parent;
		
		LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflator.inflate(R.layout.view_popup_quick_snap, null);
		// Sized to its content rather than the screen.
		mPopupWindow = new PopupWindow(mView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mImgPreView = (ImageView)mView.findViewById(R.id.img_quick_snap);
		mRlCancel = (RelativeLayout)mView.findViewById(R.id.rl_cancel);
		// mListener is used without a null check, so setOnBtnClickListener must be called before
		// the cancel area can be tapped.
		mRlCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) 
			{
				mListener.onCancelClick();
			}
		});
		mTvDigit = (StrokeTextView) mView.findViewById(R.id.tv_digit);
	}

	public void setPic(Bitmap bitmap)
	{
		if(mImgPreView != null)
		{
			mImgPreView.setImageBitmap(bitmap);
		}
	}

	public void show()
	{
		if(!mShow)
		{
			// Touchable so the cancel area gets taps; not focusable so key events, including back,
			// go to the screen behind the popup.
			mPopupWindow.setTouchable(true);
			mPopupWindow.setFocusable(false);
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setAnimationStyle(R.style.pop_quick_snap_anim_style);
			mPopupWindow.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
			mShow = true;
			// Reset on every new show, so a popup that is shown again starts from "3" and not from
			// the last value.
			mTvDigit.setText("3");
		}
	}

	public void setOutsideTouchable(boolean touchble)
	{
		mPopupWindow.setOutsideTouchable(touchble);
		mPopupWindow.update();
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
	 * Works whether or not the popup is showing, since it only changes the label.
	 */
	public void setText(String text)
	{
		mTvDigit.setText(text);
	}

	public void setOnBtnClickListener(OnCancelClickListener listener)
	{
		mListener = listener;
	}

	public interface OnCancelClickListener
	{
		public void onCancelClick();
	}
}
