/*
 * Full-screen popup for picking one age band and one sex filter. Each option TextView carries its
 * filter code as a tag; a click goes through onAgeClick or onSexClick, which store the code and
 * repaint every option in that group so only the matching one shows the chosen background. show()
 * displays the popup centered over the parent, the confirm and cancel buttons report their id to
 * the listener and dismiss it, and callers read the selection through getFilterAge and
 * getFilterSex.
 */
package com.lorneza.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorneza.protobase.ProtoLog;
import com.syrotix.R;

import java.util.ArrayList;

/**
 * 筛选条件Dialog
 */
public class CityUserFilterDialog extends View {

	/**
	 * Called with ID_POSITIIVE_BTN or ID_NEGATIVE_BTN; cancel does not reset the stored filter, so
	 * the caller decides whether to read it.
	 */
	public interface OnBtnClickListener {
		void onBtnClick(final int iId);
	}

	// 确定
	public static final int ID_POSITIIVE_BTN = 0;
	// 取消
	public static final int ID_NEGATIVE_BTN = 1;

	// 年龄
	public static final int FILTER_AGE_ALL = 0;
	public static final int FILTER_AGE_BETWEN_18_22 = 1;
	public static final int FILTER_AGE_BETWEN_23_26 = 2;
	public static final int FILTER_AGE_BETWEN_27_35 = 3;
	public static final int FILTER_AGE_MORE_THAN_35 = 4;

	// 性别
	public static final int FILTER_SEX_ALL = 0;
	/**
	 * Codes run 0 all, 1 female, 2 male, and the male option is tagged 2 even though mTvSexs lists
	 * it before female.
	 */
	public static final int FILTER_SEX_FEMALE = 1;
	public static final int FILTER_SEX_MALE = 2;

	// 年龄
	private int mFilterAge;
	// 性别
	private int mFilterSex;

	private OnBtnClickListener mListener = null;

	private PopupWindow mPopupWindow = null;
	private View mView = null;
	private Context mContext = null;
	private View mParentView = null;

	private TextView mTvSexAll = null;
	private TextView mTvSexMale = null;
	private TextView mTvSexFemale = null;

	private TextView mTvAgeAll = null;
	private TextView mTvAge18 = null;
	private TextView mTvAge23 = null;
	private TextView mTvAge27 = null;
	private TextView mTvAge35 = null;

	private TextView mTvPositive = null;
	private TextView mTvNegative = null;

	/**
	 * Option groups walked by onAgeClick and onSexClick; they are filled at the end of the
	 * constructor, before the initial highlight calls that need them.
	 */
	private ArrayList<TextView> mTvAges = new ArrayList<TextView>();
	private ArrayList<TextView> mTvSexs = new ArrayList<TextView>();

	private RelativeLayout mRlInner = null;

	/**
	 * Horizontal padding in pixels, reapplied after each background change because setting a
	 * background resource can replace the view's padding.
	 */
	private int padding = (int) getResources().getDimension(
			R.dimen.margin_14dp);

	/**
	 * @param age
	 *            设置当前筛选年龄
	 * @param sex
	 *            设置当前筛选性别
	 */
	public CityUserFilterDialog(Context context, View parent, int age, int sex) {
		super(context);
		this.mContext = context;
		this.mParentView = parent;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.view_topcall_filter_dialog, null);

		mRlInner = (RelativeLayout) mView.findViewById(R.id.rl_inner);

		mTvAgeAll = (TextView) mView.findViewById(R.id.tv_filter_age_all);
		mTvAgeAll.setTag(FILTER_AGE_ALL);
		mTvAge18 = (TextView) mView.findViewById(R.id.tv_filter_age_18_22);
		mTvAge18.setTag(FILTER_AGE_BETWEN_18_22);
		mTvAge23 = (TextView) mView.findViewById(R.id.tv_filter_age_23_26);
		mTvAge23.setTag(FILTER_AGE_BETWEN_23_26);
		mTvAge27 = (TextView) mView.findViewById(R.id.tv_filter_age_27_35);
		mTvAge27.setTag(FILTER_AGE_BETWEN_27_35);
		mTvAge35 = (TextView) mView.findViewById(R.id.tv_filter_age_35);
		mTvAge35.setTag(FILTER_AGE_MORE_THAN_35);

		mTvSexAll = (TextView) mView.findViewById(R.id.tv_filter_sex_all);
		mTvSexAll.setTag(FILTER_SEX_ALL);
		mTvSexMale = (TextView) mView.findViewById(R.id.tv_filter_sex_male);
		mTvSexMale.setTag(FILTER_SEX_MALE);
		mTvSexFemale = (TextView) mView.findViewById(R.id.tv_filter_sex_female);
		mTvSexFemale.setTag(FILTER_SEX_FEMALE);

		mTvPositive = (TextView) mView.findViewById(R.id.tv_confirm);
		mTvNegative = (TextView) mView.findViewById(R.id.tv_cancel);

		// Each option reads its own tag, so every handler in a group runs the same action.
		mTvSexAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onSexClick((Integer) v.getTag());
			}
		});
		mTvSexFemale.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onSexClick((Integer) v.getTag());
			}
		});
		mTvSexMale.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onSexClick((Integer) v.getTag());
			}
		});
		mTvAgeAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onAgeClick((Integer) v.getTag());
			}
		});
		mTvAge18.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onAgeClick((Integer) v.getTag());
			}
		});
		mTvAge23.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onAgeClick((Integer) v.getTag());
			}
		});
		mTvAge27.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onAgeClick((Integer) v.getTag());
			}
		});
		mTvAge35.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onAgeClick((Integer) v.getTag());
			}
		});

		mPopupWindow = new PopupWindow(mView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		// Tapping the backdrop closes the popup only when show() left the root clickable;
		// setOutsideTouchable(false) turns that off after this listener is set.
		mView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				// The root is hidden here as well, which is why show() sets it back to VISIBLE.
				mView.setVisibility(View.GONE);
			}
		});

		mTvPositive.setTag(ID_POSITIIVE_BTN);
		mTvPositive.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Integer iId = (Integer) v.getTag();
				// The listener runs before the dismiss, with the selection already stored by the
				// option clicks.
				if (mListener != null) {
					mListener.onBtnClick(iId);
				}

				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}

			}
		});

		mTvNegative.setTag(ID_NEGATIVE_BTN);
		mTvNegative.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Integer iId = (Integer) v.getTag();
				if (mListener != null) {
					mListener.onBtnClick(iId);
				}

				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}

			}
		});

		mTvAges.add(mTvAgeAll);
		mTvAges.add(mTvAge18);
		mTvAges.add(mTvAge23);
		mTvAges.add(mTvAge27);
		mTvAges.add(mTvAge35);

		mTvSexs.add(mTvSexAll);
		mTvSexs.add(mTvSexMale);
		mTvSexs.add(mTvSexFemale);

		// Routing the initial age and sex through the click handlers stores them and sets the
		// highlight in one step; a code that matches no tag is still stored but leaves its whole
		// group unhighlighted.
		onAgeClick(age);
		onSexClick(sex);
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}

	/**
	 * Despite its name, this sets only the root view's focus and click flags, which decide whether
	 * a backdrop tap reaches its dismiss handler; the window's own outside-touch flag is set in
	 * show().
	 */
	public void setOutsideTouchable(boolean outsideTouchable) {
		mView.setFocusable(outsideTouchable);
		mView.setClickable(outsideTouchable);
	}

	public void show(boolean outside) {
		ProtoLog.log("outside===" + outside);
		setOutsideTouchable(outside);
		mView.setVisibility(View.VISIBLE);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
	}

	private void setFilterAge(final int iAge) {
		this.mFilterAge = iAge;
	}

	private void setFilterSex(final int iSex) {
		this.mFilterSex = iSex;
	}

	public int getFilterAge() {
		return mFilterAge;
	}

	public int getFilterSex() {
		return mFilterSex;
	}

	private void onAgeClick(int ageID) {

		setFilterAge(ageID);

		for (int i = 0; i < mTvAges.size(); ++i) {
			TextView tv = mTvAges.get(i);

			// The tag is unboxed and compared by value: ageID 2 highlights only the 23-26 option
			// tagged 2 and resets the other four.
			if (ageID == (Integer) tv.getTag()) {
				tv.setBackgroundResource(R.drawable.filter_dialog_choose);
			} else {
				tv.setBackgroundResource(R.drawable.filter_dialog_normal);
			}

			tv.setPadding(padding, 0, padding, 0);
		}
	}

	private void onSexClick(int sexID) {
		setFilterSex(sexID);

		for (int i = 0; i < mTvSexs.size(); ++i) {
			TextView tv = mTvSexs.get(i);

			// sexID 2 highlights the male option, which is tagged 2, and the other two get the
			// normal background.
			if (sexID == (Integer) tv.getTag()) {
				tv.setBackgroundResource(R.drawable.filter_dialog_choose);
			} else {
				tv.setBackgroundResource(R.drawable.filter_dialog_normal);
			}

			tv.setPadding(padding, 0, padding, 0);
		}
	}

	public void setOnBtnClickListener(final OnBtnClickListener listener) {
		mListener = listener;
	}

}
