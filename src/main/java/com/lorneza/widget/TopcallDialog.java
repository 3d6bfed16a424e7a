/*
 * Shows a two-button confirmation popup centred over a parent view. The constructor inflates the
 * layout, hides the title and enlarges the content when the title is empty, wires both buttons and
 * picks button backgrounds by style; the seven-argument constructor then relabels the buttons.
 * Nothing appears until show() is called. Either button reports its tag id to the registered
 * listener and then dismisses the popup, while tapping the root layout dismisses it only when
 * show() was passed true.
 */
package com.lorneza.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorneza.protobase.ProtoLog;
import com.lorneza.util.PhoneHelper;
import com.syrotix.R;

public class TopcallDialog extends View{
	public static final int ID_POSITIIVE_BTN = 0;
	public static final int ID_NEGATIVE_BTN = 1;
	public static final int STYLE_GRAY_GREEN = 1;
	public static final int STYLE_GREEN_RED = 2;
	/**
	 * Receives the tag id of the pressed button; while it is null a press only dismisses the
	 * popup.
	 */
	private OnBtnClickListener mListener = null;
	private PopupWindow mPopupWindow = null;
	/**
	 * Root of the inflated layout; it is the popup's content, and its own click listener dismisses
	 * the popup.
	 */
	private View mView = null;
	private Context mContext = null;
	/**
	 * Anchor passed to showAtLocation in show(), so it has to be attached to a window by then.
	 */
	private View mParentView = null;
	private TextView mTvTitle = null;
	private TextView mTvContent = null;
	private Button mBtnPositive = null;
	private Button mBtnNegative = null;
	private RelativeLayout mRlInner = null;
	private int mStyle;

	public TopcallDialog(Context context, View parent, String title, String content, int style) {
		super(context);
		mContext = context;
		mParentView = parent;
		mStyle = style;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.view_topcall_dialog, null);
		mRlInner = (RelativeLayout) mView.findViewById(R.id.rl_inner);
		mTvTitle = (TextView) mView.findViewById(R.id.tv_title);
		mTvTitle.setText(title);
		mTvContent = (TextView) mView.findViewById(R.id.tv_content);
		mTvContent.setText(content);
		
		if(title == null || title.length() == 0){
			// Without a title the content gets the top margin and a larger text size
			mTvTitle.setVisibility(View.GONE);
			// The cast means tv_content has to sit directly inside a RelativeLayout in the layout
			// file.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTvContent.getLayoutParams();
			int iMargin = (int) mContext.getResources().getDimension(R.dimen.margin_32dp);
			params.setMargins(iMargin, iMargin, iMargin, 0);
			mTvContent.setLayoutParams(params);
			float textSize = mContext.getResources().getDimension(R.dimen.text_size_16);
			float density = PhoneHelper.getPhoneDensity(mContext);
			// getDimension returns pixels while setTextSize(float) reads sp, so the value is
			// divided by the density from PhoneHelper; e.g. 32 px at density 2.0 gives 16.
			textSize = textSize / density;
			mTvContent.setTextSize(textSize);
		}else{
			mTvTitle.setVisibility(View.VISIBLE);
		}
		
		mPopupWindow = new PopupWindow(mView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Setting this listener makes the root clickable; show(false) turns clickability off again
		// afterwards, which stops this dismiss path. mView is hidden here, and show() makes it
		// visible again.
		mView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				mView.setVisibility(View.GONE);
			}
		});
		mBtnPositive = (Button) mView.findViewById(R.id.btn_positive);
		// The tags carry the ids handed to the listener, so both click handlers run the same code
		// and read the id back from the clicked view.
		mBtnPositive.setTag(ID_POSITIIVE_BTN);
		mBtnPositive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer iId = (Integer) v.getTag();
				if(mListener != null){
					mListener.onBtnClick(iId);
				}
				if(mPopupWindow != null){
					mPopupWindow.dismiss();
				}
			}
		});
		mBtnNegative = (Button) mView.findViewById(R.id.btn_negative);
		mBtnNegative.setTag(ID_NEGATIVE_BTN);
		mBtnNegative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer iId = (Integer) v.getTag();
				if(mListener != null){
					mListener.onBtnClick(iId);
				}
				if(mPopupWindow != null){
					mPopupWindow.dismiss();
				}
			}
		});
		
		// Unknown styles keep whatever backgrounds the layout defines; the two known styles differ
		// in which button is green.
		switch (style) {
		case STYLE_GRAY_GREEN:{
			mBtnNegative.setBackgroundResource(R.drawable.selector_dialog_gray_btn);
			mBtnPositive.setBackgroundResource(R.drawable.selector_dialog_green_btn);
			break;}
		case STYLE_GREEN_RED:{
			mBtnNegative.setBackgroundResource(R.drawable.selector_dialog_green_btn);
			mBtnPositive.setBackgroundResource(R.drawable.selector_dialog_red_btn);
			break;}
		default:
			break;
		}
	}

	public TopcallDialog(Context context, View parent, String title, String content, String leftBtnText, String rightBtnText, int style) {
		this(context, parent, title, content, style);
		// Null or empty labels leave the layout's default text; the left label goes on the
		// negative button and the right one on the positive button.
		if(leftBtnText != null && leftBtnText.length() > 0){
			mBtnNegative.setText(leftBtnText);
		}
		if(rightBtnText != null && rightBtnText.length() > 0){
			mBtnPositive.setText(rightBtnText);
		}
	}

	public void dismiss(){
		mPopupWindow.dismiss();
	}

	public void setOutsideTouchable(boolean outside){
		// Only decides whether the root view takes clicks, and so whether tapping it runs the
		// dismiss listener; the PopupWindow's own outside-touch flag is set separately in show().
		mView.setFocusable(outside);
		mView.setClickable(outside);
	}

	public void setBtnText(int iPositiveId, int iNegativeId){
		// Both arguments are string resource ids, positive first.
		mBtnPositive.setText(iPositiveId);
		mBtnNegative.setText(iNegativeId);
	}

	public void show(boolean outside){
		ProtoLog.log("outside===" + outside);
		mView.setVisibility(View.VISIBLE);
		setOutsideTouchable(outside);
		// A focusable popup with a non-null background drawable lets the PopupWindow handle the
		// back key and outside touches itself.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
	}

	public interface OnBtnClickListener{
		void onBtnClick(int id);
	}

	public void setOnBtnClickListener(OnBtnClickListener listener) {
		this.mListener = listener;
	}
}
