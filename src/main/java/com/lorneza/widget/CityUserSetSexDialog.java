/*
 * Shows a full-screen popup where the user picks a female or male filter and then confirms or
 * cancels. The constructor inflates the layout, tags each image with its filter code and each
 * button with its id, and wires all listeners; nothing appears until show() is called. Tapping an
 * image stores its tag as the filter, swaps the highlighted icons and enables confirm. The shared
 * isAutoDismiss flag tells the dismiss listener whether the popup was closed by this class's own
 * controls; if it was not, the current BuddyAddCityActivity is finished.
 */
package com.lorneza.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.lorneza.activity.BuddyAddCityActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;
import com.syrotix.R;

public class CityUserSetSexDialog extends View{
	public static final int ID_POSITIIVE_BTN = 0;
	public static final int ID_NEGATIVE_BTN = 1;
	
	/**
	 * These codes are stored as image tags and returned by getFilterSex; the field stays at Java's
	 * default 0 until an image is tapped.
	 */
	public static final int FILTER_SEX_FEMALE = 1; 	/* 过滤:只显示女性 */
	public static final int FILTER_SEX_MALE = 2;	/* 过滤:只显示男性 */

	private OnBtnClickListener mListener = null;
	private PopupWindow mPopupWindow = null;
	private View mView = null;
	private Context mContext = null;
	private View mParentView = null;
	private ImageView mImgSexMale = null;
	private ImageView mImgSexFemale = null;
	private TextView mTvPositive = null;
	private TextView mTvNegative = null;
	
	private int mFilterSex;
	
	/**
	 * Set true by show() and false by every close path this class drives, so onDismiss can tell
	 * those apart from closes made by the PopupWindow itself.
	 */
	private boolean isAutoDismiss = true;

	public CityUserSetSexDialog(Context context, View parentView) {
		super(context);
		mContext = context;
		mParentView = parentView;
		mView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_cityuser_set_sex_dialog, null);
		mImgSexMale = (ImageView) mView.findViewById(R.id.tv_set_sex_male);
		mImgSexMale.setTag(FILTER_SEX_MALE);
		mImgSexFemale = (ImageView) mView.findViewById(R.id.tv_set_sex_female);
		mImgSexFemale.setTag(FILTER_SEX_FEMALE);
		mTvPositive = (TextView) mView.findViewById(R.id.tv_confirm);
		mTvNegative = (TextView) mView.findViewById(R.id.tv_cancel);
		
		mImgSexFemale.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag set in the constructor, FILTER_SEX_FEMALE here, becomes the stored
				// filter, so tapping gives 1 and the male image gives 2.
				setFilterSex((Integer) v.getTag());
  				mImgSexFemale.setImageResource(R.drawable.city_user_sex_female_choose);
  				mImgSexMale.setImageResource(R.drawable.city_user_sex_male);
  				mTvPositive.setTextColor(mContext.getResources().getColor(R.color.text_color_green));
  				mTvPositive.setEnabled(true);
			}
		});
		
		mImgSexMale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setFilterSex((Integer) v.getTag());
  				mImgSexFemale.setImageResource(R.drawable.city_user_sex_female);
  				mImgSexMale.setImageResource(R.drawable.city_user_sex_male_choose);
  				mTvPositive.setTextColor(mContext.getResources().getColor(R.color.text_color_green));
  				mTvPositive.setEnabled(true);
			}
		});
		
		mPopupWindow = new PopupWindow(mView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// The flag is still true only when the popup closed without going through the
				// buttons, the background tap or dismiss(), for example by the back key on the
				// focusable popup.
				if(isAutoDismiss){
					//直接关闭BuddyAddCityActivity
					BuddyAddCityActivity buddyAddCityActivity = UIService.getInstance().getBuddyAddCityActivity();
					if(null != buddyAddCityActivity) {
						buddyAddCityActivity.finish();
					}
				}
			}
		});
		
		// Tapping the full-screen background closes the popup without finishing the activity; this
		// fires only while the view is clickable, which setOutsideTouchable controls.
		mView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				isAutoDismiss = false;
				mPopupWindow.dismiss();
				mView.setVisibility(View.GONE);
			}
		});

		mTvPositive.setTag(Integer.valueOf(ID_POSITIIVE_BTN));
		mTvPositive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener receives 0 for confirm or 1 for cancel, and it runs before
				// dismissal, so it can still read getFilterSex.
				Integer iId = (Integer) v.getTag();
				if (mListener != null) {
					mListener.onBtnClick(iId);
				}
				if (mPopupWindow != null) {
					isAutoDismiss = false;
					mPopupWindow.dismiss();
				}
			}
		});

		mTvNegative.setTag(Integer.valueOf(ID_NEGATIVE_BTN));
		mTvNegative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer iId = (Integer) v.getTag();
				if (mListener != null) {
					mListener.onBtnClick(iId);
				}
				if (mPopupWindow != null) {
					isAutoDismiss = false;
					mPopupWindow.dismiss();
				}
			}
		});
		
		// Confirm stays disabled until one of the two images is tapped.
		mTvPositive.setEnabled(false);
	}

	public void dismiss() {
		isAutoDismiss = false;
		mPopupWindow.dismiss();
	}

	public void setOutsideTouchable(boolean outside) {
		mView.setFocusable(outside);
		mView.setClickable(outside);
	}

	public void show(boolean outside) {
		ProtoLog.log("outside===" + outside);
		// Reset on each showing, because every earlier close through this class left the flag
		// false.
		isAutoDismiss = true;
		mView.setVisibility(View.VISIBLE);
		// 支持OnTouch Focuse 才能起效果
		setOutsideTouchable(outside);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// Setting a background drawable is what lets the popup react to outside touches and the
		// back key.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
	}

	public interface OnBtnClickListener {
		void onBtnClick(int id);
	}
	
	private void setFilterSex(int sex){
		this.mFilterSex = sex;
	}
	
	/**
	 * Neither show() nor a dismissal resets the choice, so it carries over to later showings.
	 */
	public int getFilterSex(){
		return mFilterSex;
	}

	public void setOnBtnClickListener(OnBtnClickListener pListener) {
		this.mListener = pListener;
	}
}
