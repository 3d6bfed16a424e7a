/*
 * A tappable tag chip that inflates its own layout and flips between a selected look (selected
 * background, white text) and an unselected look (plain background, gray text) on each tap.
 * setTagText sets the label and the starting state, and it only applies the selected look when
 * selected is true. On a click the state is flipped first and then passed to the listener,
 * together with the background view whose tag holds the label text.
 */
package com.lorneza.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotix.R;

public class GroupTagItem extends RelativeLayout{
	private Context mContext = null;
	private OnItemSelectedListener mListener = null;
	private RelativeLayout mRlTagBg = null;
	private TextView mTvTag = null;
	private boolean mSelected = false;
	
	public GroupTagItem(Context context) {
		super(context);
		this.mContext = context;
		inflate(context, R.layout.view_group_tag_item, this);
		mRlTagBg = (RelativeLayout)findViewById(R.id.rl_tag);
		mRlTagBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onTagClick flips mSelected before the listener runs, so the listener receives
				// the state after the tap.
				onTagClick(v);
				if(mListener != null){
					mListener.onItemSelected(v,mSelected);
				}
			}
			
		});
		mTvTag = (TextView)findViewById(R.id.tv_tag_content);
	}
	private void onTagClick(View v) {
		// Padding is set again after each setBackgroundResource call because a new background
		// drawable can replace the view's padding with the drawable's own.
		int hPadding = (int)mContext.getResources().getDimension(R.dimen.margin_14dp);
		if (mSelected) {
			v.setBackgroundResource(R.drawable.bg_group_tag);
			v.setPadding(hPadding, 0, hPadding, 0);
			mTvTag.setTextColor(mContext.getResources().getColor(R.color.text_color_gray));
		} else {
			v.setBackgroundResource(R.drawable.bg_group_tag_selected);
			v.setPadding(hPadding, 0, hPadding, 0);
			mTvTag.setTextColor(mContext.getResources().getColor(R.color.white));
		}
		// The look is chosen from the old state, and then the state is flipped.
		mSelected = (!mSelected) ? true : false;
	}

	public void setTagText(String text, boolean selected){
		int hPadding = (int) mContext.getResources().getDimension(R.dimen.margin_14dp);
		mTvTag.setText(text);
		if(selected){
			mRlTagBg.setBackgroundResource(R.drawable.bg_group_tag_selected);
			mTvTag.setTextColor(mContext.getResources().getColor(R.color.white));
			mRlTagBg.setPadding(hPadding, 0, hPadding, 0);
		}
		mSelected = selected;
		// The label is stored as the background view's tag because that view is the one passed to
		// onItemSelected.
		mRlTagBg.setTag(text);
	}
	public interface OnItemSelectedListener {
		void onItemSelected(View view, boolean selected);
	}
	public void setOnItemSelectedListener(OnItemSelectedListener listener){
		mListener = listener;
	}
}
