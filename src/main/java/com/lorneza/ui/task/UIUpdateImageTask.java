/*
 * Routes a newly available image file to whichever screen is showing, so that screen can redraw a
 * user's or group's picture. The constructor decides once whether the file is a portrait. It is a
 * portrait if the caller set saveRoundImg, or if the file name equals the portrait name
 * ImageService gives for the uid or gid. When run reads the current view id from UIService, checks
 * uid, gid and that flag for that view, and then calls the matching screen. A view without a case
 * does nothing.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.AddBuddyUidActivity;
import com.lorneza.activity.BbsCenterActivity;
import com.lorneza.activity.BbsCreateActivity;
import com.lorneza.activity.BuddyAddCityActivity;
import com.lorneza.activity.BuddyInfoActivity;
import com.lorneza.activity.BuddyListActivity;
import com.lorneza.activity.BuddyLogActivity;
import com.lorneza.activity.CallActivity;
import com.lorneza.activity.CheckinActivity;
import com.lorneza.activity.CrowdActivity;
import com.lorneza.activity.FunFragment;
import com.lorneza.activity.GroupListActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.OutLogFragment;
import com.lorneza.activity.PubGroupInfoActivity;
import com.lorneza.activity.SelfInfoActivity;
import com.lorneza.activity.SelfSettingActivity;
import com.lorneza.activity.UIService;
import com.lorneza.call.CallService;
import com.lorneza.call.CallingInfo;
import com.lorneza.db.DBService;
import com.lorneza.image.ImageService;
import com.lorneza.outlog.OutLogInfo;
import com.lorneza.protobase.ProtoMyInfo;

import java.util.Set;

public class UIUpdateImageTask implements Runnable {

	/**
	 * The uid the image belongs to. Zero means no user, and a task with only a gid is treated as a
	 * group image.
	 */
	private int mUid = 0;
	private long mGid = 0;
	private String mFilename = null;
	private String mPortraitName = null;
	/**
	 * Set when the caller asked for a round image or the file name matches the looked-up portrait
	 * name. Several views ignore files that are not portraits.
	 */
	private boolean isPortrait = false;

	public UIUpdateImageTask(long gid, int uid, String filename,
			boolean saveRoundImg) {
		mUid = uid;
		mGid = gid;
		mFilename = filename;

		// The portrait name is looked up only when exactly one of uid and gid is non-zero; for
		// example, uid 5 with gid 0 asks getPortraitName(5). With both set or both zero,
		// mPortraitName stays null and isPortrait rests on saveRoundImg alone.
		if (mUid != 0 && mGid == 0) {
			mPortraitName = ImageService.getInstance().getPortraitName(mUid);
		}
		else if (mUid == 0 && mGid != 0) {
			mPortraitName = ImageService.getInstance().getGPortraitName(mGid);
		}

		if (saveRoundImg || (null != mPortraitName && mPortraitName.equals(mFilename))) {
			isPortrait = true;
		}
	}

	@Override
	public void run() {

		// The view is read at run time, not at construction, so the image goes to whatever screen
		// is up at that moment.
		int view = UIService.getInstance().getViewId();

		// view ids as reported by UIService.getViewId()
		switch (view) {
		case UIService.UI_VIEW_BUDDY_INFO: { // buddy info
			BuddyInfoActivity buddyInfo = UIService.getInstance()
					.getBuddyInfoActivity();
			// Only the buddy screen showing this same uid is told, and it gets the file whether or
			// not it is a portrait.
			if (buddyInfo != null && mUid == buddyInfo.getUid()) {
				buddyInfo.onGetImgRes(mFilename);
			}
		}
			break;

		case UIService.UI_VIEW_SELF_INFO: { // self info
			if (mUid == ProtoMyInfo.getInstance().getUid()) {
				SelfInfoActivity view_self = UIService.getInstance()
						.getSelfInfoActivity();

				if (view_self != null) {
					view_self.downloadImgRes(mFilename);
				}
			}
		}
			break;

		case UIService.UI_VIEW_BUDDY_ADD_CITY: { // add buddy by city
			if (isPortrait && mUid != 0) {
				BuddyAddCityActivity add_buddy_addr = UIService.getInstance()
						.getBuddyAddCityActivity();
				if (add_buddy_addr != null) {
					add_buddy_addr.downloadImgRes(mFilename);
				}
			}
		}
			break;

		case UIService.UI_VIEW_BBS_CENTER: { // bbs center
			// Only group portraits matter here, and the screen reloads without being told which
			// file arrived.
			if (isPortrait && mGid != 0) {
				BbsCenterActivity activity = UIService.getInstance()
						.getBbsCenterActivity();
				if (activity != null) {
					activity.downloadImgRes();
				}
			}
		}
			break;

		case UIService.UI_VIEW_PUB_GROUP_INFO: { // public group info
			PubGroupInfoActivity mGroupInfoActivity = UIService.getInstance()
					.getPubGroupInfoActivity();
			// Accepts either any user's portrait or any file for the group shown. Both uid and gid
			// are passed so the screen can tell which case it is.
			if (mGroupInfoActivity != null
					&& ((isPortrait && mUid != 0) || (mGid == mGroupInfoActivity
							.getGid()))) {
				mGroupInfoActivity.onGetImgRes(mUid, mGid, mFilename);
			}
		}
			break;
		case UIService.UI_VIEW_BBS_CREATE: { // bbs create
			BbsCreateActivity mBbsNewActivity = UIService.getInstance()
					.getBbsCreateActivity();
			if (mBbsNewActivity != null
					&& ((mUid != 0 && isPortrait) || (mGid == mBbsNewActivity
							.getGid()))) {
				mBbsNewActivity.onGetImgRes(mFilename);
			}
		}
			break;
		case UIService.UI_VIEW_GROUP_LIST: { // group list
			// Any group image refreshes the whole group list, portrait or not.
			if (mGid != 0) {
				GroupListActivity groupListAct = UIService.getInstance()
						.getGroupListActivity();
				if (groupListAct != null) {
					groupListAct.updateGroups();
				}
			}
		}
			break;
		case UIService.UI_VIEW_BUDDY_HISTORY_LOG: { // buddy history log
			if (isPortrait) {

				BuddyLogActivity buddyLogActivity = UIService.getInstance()
						.getBuddyHistoryLogActivity();
				// Refreshed for the buddy shown or for the own user, whose picture also appears in
				// this log.
				if (buddyLogActivity != null
						&& (buddyLogActivity.getUid() == mUid || mUid == ProtoMyInfo
								.getInstance().getUid())) {
					buddyLogActivity.updateImage(mUid);
				}
			}
		}
			break;
		case UIService.UI_VIEW_SELF_SETTING: { // self setting
			if (mUid == ProtoMyInfo.getInstance().getUid() && isPortrait) {
				SelfSettingActivity selfSettingActivity = UIService
						.getInstance().getSelfSettingActivity();
				if (selfSettingActivity != null) {
					selfSettingActivity.downloadImgRes(mFilename);
				}
			}
		}
			break;
		case UIService.UI_VIEW_CHECKIN: { // check-in
			if (mUid != 0
					&& isPortrait) {

				CheckinActivity checkinActivity = UIService.getInstance()
						.getCheckinActivity();
				if (checkinActivity != null) {
					checkinActivity.updateView();
				}
			}
		}
			break;
		case UIService.UI_VIEW_MAIN_FRAME: { // main frame
			if (isPortrait) {
				// There are three cases by owner. Another user's portrait refreshes the call log,
				// buddy list and fun page. The own portrait updates the self menu icon. Otherwise
				// a group portrait refreshes the call log.
				if (mUid != ProtoMyInfo.getInstance().getUid() && mUid != 0) {
					// another user's portrait: refresh call log, buddy list and fun page
					MainFrame mainFrame = UIService.getInstance().getMainFrame();
					if (null != mainFrame) {
						OutLogFragment callLogFragment = mainFrame.getCallLogFragment();
						// The call log is redrawn only when the out-log table holds an entry for
						// this uid.
						OutLogInfo outLogInfo = DBService.getInstance().getOutLogTable()
								.getOutLogInfo(mUid);
						if (callLogFragment != null && outLogInfo != null) {
							callLogFragment.updateView();
						}

						BuddyListActivity buddyListFragment = mainFrame
								.getBuddyListFragment();
						if (null != buddyListFragment) {
							buddyListFragment.refreshBuddies(3000);
						}

						FunFragment funFragment = mainFrame.getFunFragment();
						if (funFragment != null) {
							funFragment.updateView();
						}
					}
				} else if (mUid == ProtoMyInfo.getInstance().getUid()) {
					MainFrame mainFrame = UIService.getInstance().getMainFrame();
					if (null != mainFrame) {
						mainFrame.updateSelfMenuIcon();
					}
				}

				else if (mGid != 0
						) {
					MainFrame mainFrame = UIService.getInstance().getMainFrame();
					if (null != mainFrame) {
						OutLogFragment callLogFragment = mainFrame
								.getCallLogFragment();
						// The same check, made against the group out-log table by gid.
						OutLogInfo groupOutLogInfo = DBService.getInstance().getGroupOutLogTable()
								.getGroupOutLogInfo(mGid);
						if (callLogFragment != null && groupOutLogInfo != null) {
							callLogFragment.updateView();
						}
					}
				}
			}
		}
			break;
		case UIService.UI_VIEW_CROWD: { // crowd
			if (isPortrait) {
				CrowdActivity crowdactivity = UIService.getInstance()
						.getCrowdActivity();
				if (crowdactivity != null) {
					crowdactivity.updatePortrait();
				}
			}
		}
			break;
		case UIService.UI_VIEW_BUDDY_ADD_UID: { // add buddy by uid
			if (isPortrait) {
				AddBuddyUidActivity addBuddyUidActivity = UIService
						.getInstance().getAddBuddyUidActivity();
				if (addBuddyUidActivity != null) {
					addBuddyUidActivity.updatePortrait();
				}
			}
		}
			break;
		case UIService.UI_VIEW_CALL: { // call
			// Uses the strict name match only and ignores saveRoundImg. The screen is redrawn only
			// if this uid is a peer in the current call. With no calling info or an empty peer
			// set, nothing happens.
			if (null != mPortraitName && mPortraitName.equals(mFilename)) {
				CallActivity callAct = UIService.getInstance().getCallActivity();
				if (null != callAct) {
					CallService callService = CallService.getInstance();
					CallingInfo info = callService.getCallingInfo();
					if (null != info) {
						Set<Integer> peerList = info.getPeers();
						if (null != peerList && !peerList.isEmpty()) {
							for (int j : peerList) {
								if (j == mUid) {
									callAct.updateImage(mUid);
								}
							}
						}
					}
				}

			}
		}
			break;

		}

	}

}
