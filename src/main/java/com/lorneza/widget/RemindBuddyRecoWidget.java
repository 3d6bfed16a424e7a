/*
 * Shows recommended buddies as RemindRecommandBuddyItem views in a LinearLayout, sized so three
 * fit across the screen, plus a renew button. Item clicks pass through onBuddyItemClick, which
 * translates the item's ids into this widget's ids before calling the
 * OnRecommandItemClickListener. Renew reports uid 0.
 */
package com.lorneza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotix.R;

public class RemindBuddyRecoWidget extends RelativeLayout {
	public static final int ITEM_ID_RENEW = 1;
	public static final int ITEM_ID_ADD = 2;
	public static final int ITEM_ID_PORTRAIT = 3;
	
	public interface OnRecommandItemClickListener{
		public void onClick(int item_id, int uid, View view);
	}
	
	private TextView mTvRenew = null;
	private LinearLayout mLlBuddies = null;
	private Context mContext = null;
	private OnRecommandItemClickListener mListener = null;
	
	/**
	 * Both shorter constructors chain here, so the layout is inflated and the renew listener
	 * attached once.
	 */
	public RemindBuddyRecoWidget(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		View.inflate(context, R.layout.view_remind_recommand_widget, this);
		mTvRenew = (TextView) findViewById(R.id.tv_renew);
		mTvRenew.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener != null)
					mListener.onClick(ITEM_ID_RENEW, 0, v);
			}
		});
		mLlBuddies = (LinearLayout) findViewById(R.id.ll_buddies);
	}

	public RemindBuddyRecoWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public RemindBuddyRecoWidget(Context context) {
		this(context, null);
		mContext = context;
	}

	public void addBuddy(final int uid){
		RemindRecommandBuddyItem item = new RemindRecommandBuddyItem(mContext);
		if(item != null){
			item.setPortrait(uid);
			item.setNick(uid);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.height = (int) mContext.getResources().getDimension(R.dimen.width_110dp);
			// The width leaves room for four 10dp margins: on a 1080-pixel screen where
			// margin_10dp is 30 pixels, (1080 - 120) / 3 = 320. Three items with 30-pixel left
			// margins then fill 1050, leaving one margin on the right.
			params.width = (mContext.getResources().getDisplayMetrics().widthPixels - (int) mContext.getResources().getDimension(R.dimen.margin_10dp) * 4) / 3;
			params.leftMargin = (int) mContext.getResources().getDimension(R.dimen.margin_10dp);
			item.setLayoutParams(params);
			// Routes the item's clicks through onBuddyItemClick, so callers only see this widget's
			// ids.
			item.setOnItemClickListener(new RemindRecommandBuddyItem.OnBuddyItemClickListener() {
				@Override
				public void onClick(int item_id, int uid, View view) {
					onBuddyItemClick(item_id, uid, view);
				}
			});
		}
		mLlBuddies.addView(item);
	}
	
	public void clearBuddy(){
		// Removes every item; they must be added again with addBuddy().
		mLlBuddies.removeAllViews();
	}
	
	// maps the item's click ids to this widget's ids
	private void onBuddyItemClick(int item_id, int uid, View v){
		switch (item_id) {
		case RemindRecommandBuddyItem.ITEM_ID_ADD:
			item_id = ITEM_ID_ADD;
			break;
		case RemindRecommandBuddyItem.ITEM_ID_PORTAIT:
			item_id = ITEM_ID_PORTRAIT;
			break;
		default:
			// Any other item id becomes 0 and is dropped by the check below.
			item_id = 0;
			break;
		}
		if(item_id == 0)
			return;
		if(mListener != null)
			mListener.onClick(item_id, uid, v);
	}
	
	public void setOnItemClickListener(OnRecommandItemClickListener listener){
		mListener = listener;
	}
}
