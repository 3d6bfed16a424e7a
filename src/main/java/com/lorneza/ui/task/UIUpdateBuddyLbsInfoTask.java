/*
 * Holds one buddy's location result and, when run, compares the current view id against three
 * screens in turn, handing all five stored values unchanged to the first match whose activity
 * exists.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.BuddyInfoActivity;
import com.lorneza.activity.BuddyLogActivity;
import com.lorneza.activity.LbsActivity;
import com.lorneza.activity.UIService;

/**
 * Passes a buddy's coordinates, location text and timestamp to the screen for view 11, 73 or 110.
 * Any other view drops the data.
 */
public class UIUpdateBuddyLbsInfoTask implements Runnable{

	private int mUid = 0;
	private double mLat = 0;
	/**
	 * Filled from the constructor's lot argument and passed on as the second coordinate in every
	 * call below.
	 */
	private double mLot = 0;
	String mLocation = null;
	String mTimestamp = null;
	
	public UIUpdateBuddyLbsInfoTask(int uid, double lat, double lot, String location, String time){
		mUid = uid;
		mLat = lat;
		mLot = lot;
		mLocation = location;
		mTimestamp = time;
	}
	
	@Override
	public void run() {
		// getViewId is read again in each branch, so each comparison sees the view id at the
		// moment of that check rather than one snapshot.
		if(UIService.getInstance().getViewId() == UIService.UI_VIEW_BUDDY_INFO){
			BuddyInfoActivity acbi = UIService.getInstance().getBuddyInfoActivity();
			if(acbi != null){
				acbi.onBuddyLbsInfoRes(mUid, mLat, mLot, mLocation, mTimestamp);
			}
		}else if(UIService.getInstance().getViewId() == UIService.UI_VIEW_BUDDY_HISTORY_LOG){
			BuddyLogActivity gla = UIService.getInstance().getBuddyHistoryLogActivity();
			if(gla != null){
				gla.onBuddyLbsInfoRes(mUid, mLat, mLot, mLocation, mTimestamp);
			}
		}else if(UIService.getInstance().getViewId() == UIService.UI_VIEW_LBS){
			LbsActivity la = UIService.getInstance().getLbsActivity();
			if(la != null){
				la.onBuddyLbsInfoRes(mUid, mLat, mLot, mLocation, mTimestamp);
			}
		}
	
	}

}
