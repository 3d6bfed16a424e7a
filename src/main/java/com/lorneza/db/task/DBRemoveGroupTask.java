/*
 * Removes or leaves a group locally, optionally clears data tied to it, then posts a group-delete
 * task to the foreground activity. A public group with a nonzero owner that the current user does
 * not own keeps its row: the row is rewritten as left and the user is taken out of its members.
 * Any other group is deleted outright.
 */
package com.lorneza.db.task;

import android.app.Activity;

import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.msg.MsgLogService;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.ui.task.UIGrpDeleteTask;
import com.lorneza.util.GroupHelper;

public class DBRemoveGroupTask implements Runnable {
	public static final int TYPE_DEFAULT 			= 0;
	/**
	 * This mode also purges the group's call logs, voice mails, member-change info, out-log entry
	 * and cached messages.
	 */
	public static final int TYPE_REMOVE_ASSOCIATION = 1;  // 删除关联消息

	private long mGid = 0;
	private int mType = TYPE_DEFAULT;

	public DBRemoveGroupTask(long gid) {
		mGid = gid;
	}
	
	public DBRemoveGroupTask(long gid, int type) {
		mGid = gid;
		mType = type;
	}

	@Override
	public void run() {
		ProtoLog.log("DBRemoveGroupTask.run, gid=" + mGid + ", type=" + mType);

		ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(mGid);
		boolean isOwner = GroupHelper.isGroupOwner(mGid, ProtoMyInfo.getInstance().getUid());
		// A null ginfo, any other group type, an owned group, or an owner of zero all fall to the
		// delete branch.
		if (ginfo != null && ginfo.type == ProtoConst.GroupType.GPROP_TYPE_PUBLIC && !isOwner && ginfo.owner != 0) {
			// 临时群无删除，只有退出
			ginfo.relation = ProtoGInfo.RELATION_NOT_IN_GROUP;
			
			if (ginfo.ulist != null && ginfo.ulist.length > 0) {
				int len = ginfo.ulist.length;
				// Sized len and trimmed afterwards to the members that remain.
				int newList[] = new int[len];
				// j counts the kept members, so after the loop it is the exact length for copyOf.
				// For example, ulist {5, 7, 9} with own uid 7 gives j = 2 and {5, 9}.
				int j = 0;
				for (int i = 0; i < len; ++i) {
					if (ginfo.ulist[i] != ProtoMyInfo.getInstance().getUid()) {
						newList[j] = ginfo.ulist[i];
						++j;
					}
				}
				ginfo.ulist = java.util.Arrays.copyOf(newList, j);
			}
				
				// 保留为退出状态
				ginfo.setSaveGroup(false);
				ginfo.activeStamp = System.currentTimeMillis();
				ginfo.flag = 14684160;
				DBService.getInstance().getGroupTable().addGroup2(ginfo);
		} else {
			DBService.getInstance().getGroupTable().removeGroup(mGid);
		}
		
		if (mType == TYPE_REMOVE_ASSOCIATION) {
			DBService.getInstance().getGCallLogTable().removeGCallLog(mGid);
			DBService.getInstance().getGVMailTable().removeGVMailByGid(mGid);
			DBService.getInstance().removeGMemberChangeInfo(mGid);
			DBService.getInstance().getGroupOutLogTable().removeGroupOutLogInfo(mGid);
			MsgLogService.getInstance().removeGrpMsg(mGid);

			DBService.getInstance().setCallLogDirty(true);
		}
		
		Activity activity = UIService.getInstance().getActiveActivity();
		if (activity != null) {
			UIGrpDeleteTask task = new UIGrpDeleteTask(mGid);
			activity.runOnUiThread(task);
		}
	}

}
