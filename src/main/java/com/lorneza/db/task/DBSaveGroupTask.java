/*
 * Sets or clears the saved flag on a stored group and writes it back with the save-group update
 * flag. A zero gid, or a group not found in the table, is skipped.
 */
package com.lorneza.db.task;

import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoLog;

public class DBSaveGroupTask implements Runnable {
	private long mGid = 0;
	private boolean mSave = false;

	public DBSaveGroupTask(long gid, boolean save) {
		mGid = gid;
		mSave = save;
	}

	@Override
	public void run() {
		ProtoLog.log("DBSaveGroupTask.run, gid=" + mGid + ", save=" + mSave);

		if (mGid != 0) {
			ProtoGInfo gInfo = DBService.getInstance().getGroupTable().getGroup(mGid);
			if (gInfo != null) {
				gInfo.setSaveGroup(mSave);
				gInfo.flag = ProtoGInfo.UPDATE_FLAG_SAVE_GROUP;
				DBService.getInstance().getGroupTable().addGroup2(gInfo);
			}
		}
	}
}
