/*
 * Hands a group info object to the public group info screen's onGInfoUpdate when that view is
 * current. A null info is stored as null and makes run return before the view id is read.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.PubGroupInfoActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoLog;

public class UIGInfoGetTask implements Runnable {
	private ProtoGInfo mGinfo = null;

	public UIGInfoGetTask(ProtoGInfo ginfo) {
		if (null != ginfo) {
			mGinfo = ginfo;
		}
	}

	@Override
	public void run() {
		if (null != mGinfo) {
			int viewId = UIService.getInstance().getViewId();
			ProtoLog.log("UIGInfoGetTask.run, viewId=" + viewId);
			switch (viewId) {
			case UIService.UI_VIEW_PUB_GROUP_INFO:{ // public group info view
				PubGroupInfoActivity activity = UIService.getInstance().getPubGroupInfoActivity();
				if (null != activity) {
					activity.onGInfoUpdate(mGinfo);
				}
			}
				break;
			default:
				break;
			}
		}
	}
}
