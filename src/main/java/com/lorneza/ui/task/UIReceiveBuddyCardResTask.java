/*
 * Runnable that handles a received buddy card for one uid. It first sets the call log dirty flag
 * in DBService, then requests a small image download when ImageService reports none for that uid.
 * Last, it calls onReceiveBuddyCardRes on whichever of the main frame's call log fragment or the
 * history log screen is current; any other view gets nothing.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.BuddyLogActivity;
import com.lorneza.activity.OutLogFragment;
import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.image.ImageService;
import com.lorneza.protobase.ProtoLog;

public class UIReceiveBuddyCardResTask implements Runnable {

	private int mUid = 0;

	public UIReceiveBuddyCardResTask(int uid) {
		this.mUid = uid;
	}

	@Override
	public void run() {
		ProtoLog.log("UIReceiveBuddyCardResTask.run");
		int viewid = UIService.getInstance().getViewId();
		DBService.getInstance().setCallLogDirty(true);

		// This runs before the view switch, so the image is requested even when no matching screen
		// is showing.
		if (!ImageService.getInstance().hasSmallImage(this.mUid)) {
			ImageService.getInstance().downloadImage(this.mUid, 0);
		}

		switch (viewid) {
		case UIService.UI_VIEW_MAIN_FRAME:
			OutLogFragment outLogFragment = UIService.getInstance().getMainFrame() == null ? null
					: UIService.getInstance().getMainFrame().getCallLogFragment();
			if (outLogFragment != null)
				outLogFragment.onReceiveBuddyCardRes();
			break;
		case UIService.UI_VIEW_BUDDY_HISTORY_LOG:
			BuddyLogActivity buddyLogActivity = UIService.getInstance()
					.getBuddyHistoryLogActivity();
			if (buddyLogActivity != null)
				buddyLogActivity.onReceiveBuddyCardRes();
			break;
		default:
			break;
		}
	}
}
