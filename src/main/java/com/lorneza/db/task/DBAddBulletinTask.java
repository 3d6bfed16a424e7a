/*
 * Stores bulletins and keeps the single BULLETIN_UID entry in the conversation list current, then
 * asks the foreground activity to refresh unhandled-message counts. Every bulletin goes into the
 * bulletin table, but the shared entry is rewritten only when missing or not newer than the
 * bulletin's recvStamp.
 */
package com.lorneza.db.task;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallApplication;
import com.lorneza.db.DBService;
import com.lorneza.outlog.OutLogInfo;
import com.lorneza.protobase.ProtoBulletinInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.util.OutLogInfoHelper;

import java.util.ArrayList;

public class DBAddBulletinTask implements Runnable {
    
	private ArrayList<ProtoBulletinInfo> mBulletinInfos = new ArrayList<ProtoBulletinInfo>();
	
	public DBAddBulletinTask(ProtoBulletinInfo info) {
		mBulletinInfos.add(info);
	}
	
	public DBAddBulletinTask(ArrayList<ProtoBulletinInfo> infos) {
		// The caller's list is kept as is; a null list makes run do nothing, not even the UI
		// refresh.
		mBulletinInfos = infos;
	}
	@Override
	public void run() {
		if (mBulletinInfos != null) {
			ProtoLog.log("DBAddBulletinTask.run, size=" + mBulletinInfos.size());
			for (int i = 0; i < mBulletinInfos.size(); i++) {
				ProtoBulletinInfo info = mBulletinInfos.get(i);
				// 存入通知
				DBService.getInstance().getBulletinTable().addBulletin(info);
				// 存入列表
				OutLogInfo olInfo = OutLogInfoHelper.bulletin2Outlog(TopcallApplication.context(), info);
				OutLogInfo old = DBService.getInstance().getOutLogTable().getOutLogInfo(TopcallApplication.BULLETIN_UID);
				if (null ==  old) {
					DBService.getInstance().getOutLogTable().addOutLog(olInfo);
				} else {
					// Equal stamps overwrite: stored 500 with recvStamp 500 replaces the entry,
					// stored 600 keeps it. The lookup is inside the loop, so later bulletins in a
					// batch compare against what earlier ones wrote.
					if (old.stamp <= info.recvStamp) {
						DBService.getInstance().getOutLogTable().addOutLog(olInfo);
					} else {
						continue;
					}
				}
			}
			
			// 通知UI
			BaseActivity activity = UIService.getInstance().getActiveActivity();
			if (activity != null) {
				UIUpdateUnhandleMsgTask task = new UIUpdateUnhandleMsgTask();
				activity.runOnUiThread(task);
			}
		}
	}

}
