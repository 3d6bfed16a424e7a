/*
 * A full-screen popup, anchored to the right, that lists image buckets through
 * ImageBucketFolderAdapter for an ImageBucketActivity. show applies the clickable flag, opens the
 * window and slides the list container in over 500 ms. Picking a row passes its position to the
 * activity's onChooseImageBucket and dismisses at once, with no animation. Tapping the backdrop
 * plays the reverse slide and dismisses only when that animation ends.
 */
package com.lorneza.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.lorneza.activity.ImageBucketActivity;
import com.lorneza.adapter.ImageBucketFolderAdapter;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.widget.album.ImageBucket;
import com.syrotix.R;

import java.util.List;

public class PopupImageBucket extends View {
	public static final int ID_POSITIIVE_BTN = 0;
	public static final int ID_NEGATIVE_BTN = 1;

	private PopupWindow mPopupWindow = null;
	private View mView = null;
	/**
	 * Typed as ImageBucketActivity rather than Context so that row clicks can call
	 * onChooseImageBucket on it.
	 */
	private ImageBucketActivity mContext = null;
	private View mParentView = null;
	private ListView mListView = null;
	private RelativeLayout mRlListLayout = null;
	
	private List<ImageBucket> mDataList;
	private ImageBucketFolderAdapter mAdapter;
	
	public PopupImageBucket(ImageBucketActivity context, View parent,List<ImageBucket> dataList) {
		super(context);
		this.mContext = context;
		this.mParentView = parent;
		this.mDataList = dataList;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.view_popup_image_bucket,
				null);
		mListView = (ListView)mView.findViewById(R.id.list_image_bucket);
		mRlListLayout = (RelativeLayout)mView.findViewById(R.id.rl_img_bucket);
		mAdapter = new ImageBucketFolderAdapter(mContext, mDataList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The activity is told the row position first, then the window closes without the
				// slide-out.
				mContext.onChooseImageBucket(position);
				if(mPopupWindow!=null){
					mPopupWindow.dismiss();
				}
			}
		});
		mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The x values run 0 to 1, the reverse of show's 1 to 0, so the list leaves along
				// the path it came in on.
				Animation animation = new TranslateAnimation(1,
						0, 1,
						1, 1, 0,
						1, 0);
				animation.setDuration(500);
				// Fill-after keeps the list at the end position so it does not snap back before
				// the window closes.
				animation.setFillAfter(true);
				mRlListLayout.startAnimation(animation);
				// The listener is attached right after startAnimation. The animation only starts
				// running on the next draw, so onAnimationEnd still fires.
				animation.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						// Dismissing only at the end lets the slide-out be seen.
						if(mPopupWindow!=null){
							mPopupWindow.dismiss();
						}
					}
				});
			}  
		});

	}
	public void dismiss(){
		mPopupWindow.dismiss();
	}
	
	/**
	 * With false, backdrop taps stop reaching the root's click listener, so the slide-out dismiss
	 * is disabled, although the window itself stays outside-touchable.
	 */
	public void setOutsideTouchable(boolean outside){
		mView.setFocusable(outside);
		mView.setClickable(outside);
	}
	
	public void show(boolean outside) {
		ProtoLog.log("outside==="+outside);
		setOutsideTouchable(outside);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);//点击外部popupwindow
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.showAtLocation(mParentView, Gravity.RIGHT, 0, 0);
		
		// Starts the list one step along x and brings it to its laid-out place, matching the
		// right-side anchoring used in showAtLocation.
		Animation animation = new TranslateAnimation(1,
				1, 1,
				0, 1, 0,
				1, 0);
		animation.setDuration(500);
		animation.setFillAfter(true);
		mRlListLayout.startAnimation(animation);
	}
}
