package com.lorneza.db.task;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.ui.task.UIGrpSetTask;

/**
 * Merges one entry of the group list reply into the stored group: the name only when the new
 * one is non-empty, stamp, type and the saved state always. An unknown gid gets a new row.
 */
public class DBGroupListGetTask implements Runnable {
	private long mGid = 0;
	private long mStamp = 0;
	private String mName = null;
	private int mType = 0;
	private boolean mSave = false;

	public DBGroupListGetTask(long gid, long stamp, String name, int type, boolean save) {
		mGid = gid;
		mStamp = stamp;
		mName = name;
		mType = type;
		mSave = save;
	}

	@Override
	public void run() {
		// A gid of zero is treated as unset and does nothing.
		if (mGid == 0) {
			return;
		}
		ProtoLog.log("DBGroupListGetTask.run, gid=" + mGid + ", save=" + mSave);
		ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(mGid);
		if (ginfo == null) {
			ginfo = new ProtoGInfo();
			ginfo.gid = mGid;
		}
		if (mName != null && !mName.isEmpty()) {
			ginfo.name = mName;
		}
		ginfo.stamp = mStamp;
		ginfo.type = mType;
		ginfo.setSaveGroup(mSave);
		DBService.getInstance().getGroupTable().addGroup(ginfo);
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null) {
			activity.runOnUiThread(new UIGrpSetTask(mGid));
		}
	}
}
