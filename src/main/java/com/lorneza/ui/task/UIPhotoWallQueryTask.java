package com.lorneza.ui.task;

import com.lorneza.activity.BuddyInfoActivity;
import com.lorneza.activity.InitNickActivity;
import com.lorneza.activity.PubGroupInfoActivity;
import com.lorneza.activity.SelfInfoActivity;
import com.lorneza.activity.SelfSettingActivity;
import com.lorneza.activity.UIService;
import com.lorneza.image.ImageService;
import com.lorneza.protobase.ProtoImageInfo;

import java.util.ArrayList;

public class UIPhotoWallQueryTask implements Runnable {
	/**
	 * The no-argument form only refreshes screens; it hands no data to ImageService.
	 */
	public UIPhotoWallQueryTask() {
	}
	/**
	 * This constructor passes the query result to ImageService at once, on the constructing
	 * thread, not when run executes.
	 */
	public UIPhotoWallQueryTask(ArrayList<Integer> uids, ArrayList<Long> gids, ArrayList<ProtoImageInfo> imgs){
		ImageService.getInstance().onPhotoWallQueryRes(uids, gids, imgs);
	}

	@Override
	public void run() {
		// Screens are refreshed by view id at run time. Views not listed here ignore it.
		int view = UIService.getInstance().getViewId();
		switch (view) {
		case 192:
			PubGroupInfoActivity pubGroupInfoActivity = UIService.getInstance().getPubGroupInfoActivity();
			if (pubGroupInfoActivity != null) {
				pubGroupInfoActivity.updateAllMembers();
				pubGroupInfoActivity.updatePhoto();
			}
			break; 
		case 20:
			SelfInfoActivity selfInfoActivity = UIService.getInstance().getSelfInfoActivity();
			if(selfInfoActivity != null) selfInfoActivity.onPhotoWallQueryRes();
			break;
		case 11:
			BuddyInfoActivity buddyInfoActivity = UIService.getInstance().getBuddyInfoActivity();
			if(buddyInfoActivity != null) buddyInfoActivity.updatePhoto();
			break;
		case 106:
			SelfSettingActivity selfSettingActivity = UIService.getInstance().getSelfSettingActivity();
			if(selfSettingActivity != null) selfSettingActivity.onPhotoWallQueryRes();
			break;
		case 78:
			InitNickActivity initNickActivity = UIService.getInstance().getInitNickActivity();
			if(initNickActivity != null){
				initNickActivity.onAddImgRes();
			}
			break;
		default: break;
		}
	}
}
