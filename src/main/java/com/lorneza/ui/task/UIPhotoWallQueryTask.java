/*
 * Refreshes whichever screen shows photos after a photo wall query, with one branch for each of
 * five views. Each branch fetches its activity from UIService and null-checks it. The
 * three-argument constructor also pushes the query results into ImageService, so a task built that
 * way updates the service first and the screen later, when run. A task from the empty constructor
 * only refreshes the screen.
 */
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
	 * Builds a task that leaves ImageService untouched, so running it only redraws the current
	 * screen.
	 */
	public UIPhotoWallQueryTask() {
	}
	public UIPhotoWallQueryTask(ArrayList<Integer> uids, ArrayList<Long> gids, ArrayList<ProtoImageInfo> imgs){
		// The results reach ImageService here, during construction, not in run. They are handled
		// on the constructing thread, before the task is ever run.
		ImageService.getInstance().onPhotoWallQueryRes(uids, gids, imgs);
	}

	@Override
	public void run() {
		int view = UIService.getInstance().getViewId();
		switch (view) {
		case UIService.UI_VIEW_PUB_GROUP_INFO:
			PubGroupInfoActivity pubGroupInfoActivity = UIService.getInstance().getPubGroupInfoActivity();
			// The public group screen redraws its member list and then its photo.
			if (pubGroupInfoActivity != null) {
				pubGroupInfoActivity.updateAllMembers();
				pubGroupInfoActivity.updatePhoto();
			}
			break; 
		case UIService.UI_VIEW_SELF_INFO:
			SelfInfoActivity selfInfoActivity = UIService.getInstance().getSelfInfoActivity();
			if(selfInfoActivity != null) selfInfoActivity.onPhotoWallQueryRes();
			break;
		case UIService.UI_VIEW_BUDDY_INFO:
			BuddyInfoActivity buddyInfoActivity = UIService.getInstance().getBuddyInfoActivity();
			if(buddyInfoActivity != null) buddyInfoActivity.updatePhoto();
			break;
		case UIService.UI_VIEW_SELF_SETTING:
			SelfSettingActivity selfSettingActivity = UIService.getInstance().getSelfSettingActivity();
			if(selfSettingActivity != null) selfSettingActivity.onPhotoWallQueryRes();
			break;
		// The init-nick screen is told through onAddImgRes rather than a query callback.
		case UIService.UI_VIEW_INIT_NICK:
			InitNickActivity initNickActivity = UIService.getInstance().getInitNickActivity();
			if(initNickActivity != null){
				initNickActivity.onAddImgRes();
			}
			break;
		default: break;
		}
	}
}
