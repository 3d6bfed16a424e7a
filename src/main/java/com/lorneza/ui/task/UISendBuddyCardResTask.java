/*
 * Runnable that handles the result of sending a buddy card. On every run it first sets the call
 * log dirty flag in DBService. Then, while the history log view is current, it passes the short
 * result code and the card info to BuddyLogActivity.onSendBuddyCardRes.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.BuddyLogActivity;
import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoBuddyCardInfo;
import com.lorneza.protobase.ProtoLog;

public class UISendBuddyCardResTask implements Runnable {

	private short mRes = 0;
	private ProtoBuddyCardInfo mInfo = null;

	public UISendBuddyCardResTask(short res, ProtoBuddyCardInfo info) {
		this.mRes = res;
		this.mInfo = info;
	}

	@Override
	public void run() {
		ProtoLog.log("UISendBuddyCardResTask.run");
		
		DBService.getInstance().setCallLogDirty(true);
		int viewid = UIService.getInstance().getViewId();
		switch (viewid) {
		case UIService.UI_VIEW_BUDDY_HISTORY_LOG:
			BuddyLogActivity buddyLogActivity = UIService.getInstance()
					.getBuddyHistoryLogActivity();
			if (buddyLogActivity != null)
				buddyLogActivity.onSendBuddyCardRes(mRes, mInfo);
			break;
		default:
			break;
		}
	}
}
