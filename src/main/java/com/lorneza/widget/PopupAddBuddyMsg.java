/*
 * A full-screen popup with a text field and confirm and cancel buttons for entering a message. The
 * constructor inflates the layout, wraps it in a match-parent PopupWindow and wires both buttons
 * the same way: each reads its Integer tag (one of the ID constants), passes it to the listener,
 * then dismisses the window. The listener runs before the dismiss, so it can still call
 * getApplyMsg for the typed text. Tapping the backdrop hides the soft keyboard, but only while the
 * root stays clickable, which show(outside) controls.
 */
package com.lorneza.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorneza.protobase.ProtoLog;
import com.syrotix.R;

public class PopupAddBuddyMsg extends View {
	/**
	 * Stored as view tags on the two buttons and handed to onBtnClick unchanged.
	 */
	public static final int ID_POSITIIVE_BTN = 0;
	public static final int ID_NEGATIVE_BTN = 1;

	private OnBtnClickListener mListener = null;
	private PopupWindow mPopupWindow = null;
	private View mView = null;
	private Context mContext = null;
	private View mParentView = null;
	private TextView mTvPositive = null;
	private TextView mTvNegative = null;
	
	private EditText editText = null;
	
	public PopupAddBuddyMsg(Context context, View parent) {
		super(context);
		this.mContext = context;
		this.mParentView = parent;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with no parent, so the popup's own MATCH_PARENT size decides the
		// content size.
		mView = inflater.inflate(R.layout.view_popup_add_buddy_message,
				null);
		editText = (EditText)mView.findViewById(R.id.edit_text);
		mTvPositive = (TextView) mView.findViewById(R.id.tv_confirm);
		mTvNegative = (TextView) mView.findViewById(R.id.tv_cancel);
		mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		
		// A tap on the backdrop outside the inner widgets closes the soft keyboard.
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager inputManager =(InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 2);
			}  
		});

		mTvPositive.setTag(ID_POSITIIVE_BTN);
		mTvPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag was set to an int in the constructor, so this unboxes to the matching ID
				// constant.
				Integer iId = (Integer) v.getTag();
				if (mListener != null) {
					mListener.onBtnClick(iId);
				}
				if(mPopupWindow!=null){
					mPopupWindow.dismiss();
				}
			}
		});

		mTvNegative.setTag(ID_NEGATIVE_BTN);
		mTvNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer iId = (Integer) v.getTag();
				if (mListener != null) {
					mListener.onBtnClick(iId);
				}
				if(mPopupWindow!=null){
					mPopupWindow.dismiss();
				}
			}
		});
	}
	public void dismiss(){
		mPopupWindow.dismiss();
	}
	
	/**
	 * This acts on the content root, not on the PopupWindow's outside-touch flag. With false the
	 * root stops taking clicks, so backdrop taps no longer hide the keyboard.
	 */
	public void setOutsideTouchable(boolean outside){
		mView.setFocusable(outside);
		mView.setClickable(outside);
	}
	
	public void show(boolean outside) {
		ProtoLog.log("outside==="+outside);
		setOutsideTouchable(outside);
		// The window must be focusable for the EditText to take keyboard input.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);//点击外部popupwindow
		// A non-null background lets the window handle outside touches and the back key as dismiss
		// events.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Returns whatever is in the field at call time, an empty string if nothing was typed.
	 */
	public String getApplyMsg(){
		String msg = editText.getText().toString();
		return msg;
	}

	public interface OnBtnClickListener {
		// ID_POSITIIVE_BTN表示点击的是确定按钮，ID_NEGATIVE_BTN表示点击的是取消按钮。
		public void onBtnClick(int nBtnId);
	}

	public void setOnBtnClickListener(OnBtnClickListener listener) {
		mListener = listener;
	}
}
