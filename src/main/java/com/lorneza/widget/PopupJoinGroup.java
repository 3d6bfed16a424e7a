/*
 * Shows a full-screen popup holding a text field and confirm and cancel buttons, and hands the
 * button id plus the trimmed text to a registered listener before closing. The window actually
 * displayed is the inner mPopupWindow, not this instance itself, and show() and dismiss() act on
 * that inner window. mShow keeps repeated show() or dismiss() calls harmless, and the dismiss
 * listener clears it when the window closes some other way.
 */
package com.lorneza.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrotix.R;

public class PopupJoinGroup extends PopupWindow
{
	/**
	 * Tag values put on the two buttons and passed on to onBtnClick, so a listener can tell
	 * confirm (0) from cancel (1).
	 */
	public final static int ID_POSITIIVE_BTN = 0;
	public final static int ID_NEGATIVE_BTN = 1;
	
	private OnBtnClickListener mListener = null;
	private PopupWindow mPopupWindow = null;
	private View mView = null;
	private Context mContext = null;
	private View mParentView = null;
	private EditText mEtMsg = null;
	private TextView mTvCancel = null;
	private TextView mTvConfirm = null;
	/**
	 * True from show() until the window closes; show() does nothing while it is set, and dismiss()
	 * does nothing while it is clear.
	 */
	private boolean mShow = false;

	public PopupJoinGroup(Context context, View parent)
	{
		super(context);
		mContext = context;
		mParentView = parent;
		
		LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflator.inflate(R.layout.view_popup_join_group, null);
		
		mEtMsg = (EditText)mView.findViewById(R.id.edit_text);
		mTvCancel = (TextView)mView.findViewById(R.id.tv_cancel);
		mTvConfirm = (TextView) mView.findViewById(R.id.tv_confirm);
		mTvConfirm.setTag(Integer.valueOf(ID_POSITIIVE_BTN));
		mTvConfirm.setOnClickListener(new OnClickListener() 
		{	
			@Override
			public void onClick(View arg0) 
			{
				// The id comes from the tag set on the button, so the handler does not need to
				// know which button it is attached to.
				Integer iId = (Integer) arg0.getTag();
				if(mListener != null)
				{
					// Trimmed, so input of only spaces arrives as an empty string; the cancel
					// button also passes the current text.
					String txt = mEtMsg.getText().toString().trim();
					mListener.onBtnClick(iId, txt);
				}
				
				// This calls the overridden dismiss(), which closes the inner window only if mShow
				// is set.
				if (mPopupWindow != null)
				{
					dismiss();
				}
			}
		});
		
		mTvCancel.setTag(Integer.valueOf(ID_NEGATIVE_BTN));
		mTvCancel.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				Integer iId = (Integer) arg0.getTag();
				if(mListener != null)
				{
					String txt = mEtMsg.getText().toString().trim();
					mListener.onBtnClick(iId, txt);
				}
				
				if (mPopupWindow != null)
				{
					dismiss();
				}
			}
		});
		
		// Created after the click handlers, which is fine because they read mPopupWindow only when
		// clicked.
		mPopupWindow = new PopupWindow(mView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Keeps mShow in step when the window closes without dismiss(), so a later show() works
		// again.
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
			// Focusable so the text field can take keyboard input; outside touches are not made to
			// close the window.
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
			mShow = true;
		}
	}

	/**
	 * update() applies the changed flag to a window that is already showing.
	 */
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

	public void setOnBtnClickListener(OnBtnClickListener listener)
	{
		mListener = listener;
	}

	public interface OnBtnClickListener
	{
		/**
		 * iId is ID_POSITIIVE_BTN or ID_NEGATIVE_BTN; msg is the trimmed field text.
		 */
		public void onBtnClick(int   iId, String msg);
	}
}
