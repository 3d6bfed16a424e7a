/*
 * Stores a batch of buddy invitations. For invitations with status 4 that were not already stored
 * with that status, it also adds an out-log entry and a message item. Nicknames that are empty or
 * equal the new-user placeholder string are queued for a user info query. After the loop the call
 * log is marked dirty if any status-4 invitation was seen, and the combined unread count goes with
 * the invitation and new-item UI tasks to the foreground activity.
 */
package com.lorneza.db.task;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallApplication;
import com.lorneza.db.DBService;
import com.lorneza.login.LoginService;
import com.lorneza.msg.MsgInfo;
import com.lorneza.msg.MsgLogService;
import com.lorneza.outlog.OutLogInfo;
import com.lorneza.protobase.ProtoInviteInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.ui.task.UIAddBuddyLogItemTask;
import com.lorneza.ui.task.UIUpdateBuddyInviteTask;
import com.lorneza.util.MsgInfoHelper;
import com.lorneza.util.OutLogInfoHelper;
import com.syrotix.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DBUpdateBuddyInvinTask implements Runnable {
	private ArrayList<ProtoInviteInfo> mBuddies = new ArrayList<ProtoInviteInfo>();

	public DBUpdateBuddyInvinTask(ArrayList<ProtoInviteInfo> buddies) {
		mBuddies = buddies;
	}

	@Override
	public void run() {
		ProtoLog.log("DBUpdateBuddyInvinTask.run, mBuddies.size() = " + mBuddies.size());

		// An empty list returns before any query, marking or UI update.
		if (mBuddies.size() == 0) {
			return;
		}

		ArrayList<Integer> queries = new ArrayList<Integer>();
		boolean dirty = false;
		UIAddBuddyLogItemTask uiTask = new UIAddBuddyLogItemTask();

		for (int i = 0; i < mBuddies.size(); ++i) {
			ProtoInviteInfo buddy = mBuddies.get(i);
			if (buddy.uid != 0) {
				if (buddy.nick == null || buddy.nick.length() == 0 || buddy.nick.compareTo(TopcallApplication.context().getString(R.string.str_new_user)) == 0) {
					queries.add(buddy.uid);
				}

				boolean exist = false;
				// The stored record is read before addBuddyNew overwrites it, so exist reflects
				// the state before this item. For example, a stored status 4 with an incoming
				// status 4 adds no new out-log entry or message.
				ProtoInviteInfo oldInv = DBService.getInstance().getBuddyNewTable().getBuddyNew(buddy.uid);
				if (oldInv != null && oldInv.status == 4) {
					exist = true;
				}

				DBService.getInstance().getBuddyNewTable().addBuddyNew(buddy);

				// 加“消息”记录
				if (buddy.status == 4) {
					dirty = true;
					if (!exist) {
						OutLogInfo olInfo = OutLogInfoHelper.buddyInv2OutLog(TopcallApplication.context(), buddy);

						OutLogInfo old = DBService.getInstance().getOutLogTable().getOutLogInfo(olInfo.uid);
						if (old == null) {
							DBService.getInstance().getOutLogTable().addOutLog(olInfo);
						} else {
							// An existing out-log entry is replaced only when the new one has a
							// strictly later stamp.
							if (old.stamp < olInfo.stamp) {
								DBService.getInstance().getOutLogTable().addOutLog(olInfo);
							}
						}

						// add message item
						MsgInfo vm = MsgInfoHelper.buddyInv2VoiceMail(TopcallApplication.context(), buddy);
						if (vm != null) {
							// Stored messages for this uid are loaded into the message log before
							// adding, so onMsgAdd sees them; its result is then passed to addMsg.
							if (!MsgLogService.getInstance().hasLoadMsg(vm.uid)) {
								HashMap<String, MsgInfo> msgs = DBService.getInstance().getMsgTable().loadMsgs(vm.uid);
								MsgLogService.getInstance().onMsgsLoad(msgs, vm.uid);
							}
							boolean hasMsg = MsgLogService.getInstance().onMsgAdd(vm);
							DBService.getInstance().getMsgTable().addMsg(vm, hasMsg);
							uiTask.addItem(vm);
						}
					}
				}
			}
		}

		if (dirty) {
			DBService.getInstance().setCallLogDirty(true);
		}

		if (queries.size() > 0) {
			LoginService.getInstance().queryUInfos(queries);
		}

		int unread = DBService.getInstance().getOutLogTable().getAllUnread() + DBService.getInstance().getGroupOutLogTable().getAllUnread();
		UIUpdateBuddyInviteTask task = new UIUpdateBuddyInviteTask(mBuddies);
		task.setUnread(unread);
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null) {
			activity.runOnUiThread(task);
			activity.runOnUiThread(uiTask);
		}
	}
}
