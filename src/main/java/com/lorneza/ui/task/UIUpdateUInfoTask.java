/*
 * Pushes updated info for one uid to the screen shown at run time. Screens tied to one user,
 * namely buddy info, self info and safety settings, take the new info only when their uid matches.
 * The other screens refresh from their own data and use neither field. A view without a case does
 * nothing.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.BuddyInfoActivity;
import com.lorneza.activity.BuddyListActivity;
import com.lorneza.activity.BuddyNewActivity;
import com.lorneza.activity.BulletinActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.OutLogFragment;
import com.lorneza.activity.SafetySettingActivity;
import com.lorneza.activity.SelfInfoActivity;
import com.lorneza.activity.SelfSettingActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;

public class UIUpdateUInfoTask implements Runnable {

	/**
	 * Compared with the uid of the buddy shown, or with the own uid from ProtoMyInfo.
	 */
	private int mUid = 0;
	/**
	 * Passed on as given, and only to the buddy info, self info and safety setting screens.
	 */
	private ProtoUInfo mUInfo = null;

	public UIUpdateUInfoTask(int uid, ProtoUInfo uinfo) {
		mUid = uid;
		mUInfo = uinfo;
	}

	@Override
	public void run() {
		int view = UIService.getInstance().getViewId();

		ProtoLog.log("UIUpdateUInfoTask.run, view=" + view);

		switch (view) {
		case UIService.UI_VIEW_BUDDY_INFO: { // buddy info
			BuddyInfoActivity buddyInfo = UIService.getInstance()
					.getBuddyInfoActivity();

			// Info for another uid is dropped, so it never replaces the profile on screen.
			if (buddyInfo != null && buddyInfo.getUid() == mUid) {
				buddyInfo.updateView(mUInfo);
			}
		}
			break;

		case UIService.UI_VIEW_SELF_INFO: { // self info
			if (mUid == ProtoMyInfo.getInstance().getUid()) {
				SelfInfoActivity selfInfo = UIService.getInstance()
						.getSelfInfoActivity();

				if (selfInfo != null) {
					selfInfo.updateView(mUInfo);
				}
			}
		}
			break;

		case UIService.UI_VIEW_NEW_BUDDY: { // new buddy
			BuddyNewActivity view_newbuddy = UIService.getInstance()
					.getNewBuddyActivity();

			if (view_newbuddy != null) {
				view_newbuddy.refreshBuddyStatus();
			}
		}
			break;

		case UIService.UI_VIEW_MAIN_FRAME: { // main frame
			// The buddy list and the call log remarks are refreshed whatever the uid. Neither is
			// handed the info.
			MainFrame mf = UIService.getInstance().getMainFrame();

			if (mf != null) {

				BuddyListActivity buddyListFragment = mf
						.getBuddyListFragment();

				if (buddyListFragment != null) {
					buddyListFragment.refreshBuddies(3000);
				}
				
				OutLogFragment callLogFragment = mf.getCallLogFragment();
				if( callLogFragment != null ) {
					callLogFragment.updateRemark();
				}
			}
		}
			break;

		case UIService.UI_VIEW_SELF_ACT: { // bulletin
			// Under UI_VIEW_SELF_ACT the bulletin screen is redrawn without the new info.
			BulletinActivity bulletinActivity = UIService.getInstance()
					.getBulletinActivity();

			if (bulletinActivity != null) {
				bulletinActivity.updateView();
			}
		}
			break;

		case UIService.UI_VIEW_SELF_SETTING: { // self setting

			UIService uiservice = UIService.getInstance();
			SelfSettingActivity selfSettingActivity = uiservice
					.getSelfSettingActivity();
			if (selfSettingActivity != null) {
				selfSettingActivity.updateView();

			}
		}
			break;

		case UIService.UI_VIEW_SAFETY_SETTING: { // safety setting
			// Only changes to the own account reach the safety settings screen.
			if (mUid == ProtoMyInfo.getInstance().getUid()) {
				SafetySettingActivity safetySettingActivity = UIService
						.getInstance().getSafetySettingActivity();

				if (safetySettingActivity != null) {
					safetySettingActivity.updateView(mUInfo);
				}
			}
		}
			break;
		}
	}
}
