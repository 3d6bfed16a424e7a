package com.lorneza.db.task;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.outlog.OutLogInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.ui.task.UIUpdateOutLogFragmentTask;

import java.util.ArrayList;

/**
 * Puts "start a chat" bubbles for new buddies into the conversation list. A bubble goes in only
 * where the user has no entry yet or an older one.
 */
public class DBCreateBubbleTask implements Runnable {
	private ArrayList<OutLogInfo> mInfos = new ArrayList<OutLogInfo>();

	public void addOutLogInfo(OutLogInfo info) {
		mInfos.add(info);
	}

	@Override
	public void run() {
		ProtoLog.log("DBCreateBubbleTask.run, size=" + mInfos.size());
		// An empty batch changes nothing and posts no refresh.
		if (mInfos.isEmpty()) {
			return;
		}
		for (int i = 0; i < mInfos.size(); i++) {
			OutLogInfo info = mInfos.get(i);
			OutLogInfo old = DBService.getInstance().getOutLogTable().getOutLogInfo(info.uid);
			if (old == null || old.stamp < info.stamp) {
				DBService.getInstance().getOutLogTable().addOutLog(info, info.unreadCnt);
			}
		}
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null) {
			activity.runOnUiThread(new UIUpdateOutLogFragmentTask());
		}
	}
}
