/*
 * Writes a group's info to the group table and notifies the UI. A flag of 0 uses addGroup, with or
 * without the save-group argument; any other flag uses addGroup2. For a newly created group, each
 * listed member gets an "added" message stamped with the server time, plus a conversation-list
 * entry. run() then posts a group-settings refresh and, depending on the type, a result task for
 * the main frame or for group creation.
 */
package com.lorneza.db.task;

import android.app.Activity;
import android.content.Context;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallApplication;
import com.lorneza.db.DBService;
import com.lorneza.group.GroupMemberChangeInfo;
import com.lorneza.login.LoginService;
import com.lorneza.msg.GrpMsgInfo;
import com.lorneza.msg.MsgLogService;
import com.lorneza.outlog.OutLogInfo;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.ui.task.UICreateGroupResTask;
import com.lorneza.ui.task.UIGroupGetResTask;
import com.lorneza.ui.task.UIGrpSetTask;
import com.lorneza.util.DisplayHelper;
import com.lorneza.util.MsgInfoHelper;
import com.syrotix.R;

import java.util.HashMap;
import java.util.UUID;

//add group to DB
public class DBAddGroupTask implements Runnable {
	/**
	 * Only UPDATE_MAINFRAME and GROUP_CREATE change what run() does. DEFAULT and
	 * NOT_SET_SAVE_GROUP behave alike there, because save-group handling comes from the
	 * setSaveGroup argument.
	 */
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_UPDATE_MAINFRAME = 1;
	public static final int TYPE_GROUP_CREATE = 2;
	public static final int TYPE_NOT_SET_SAVE_GROUP = 3;
	
	private ProtoGInfo mGInfo = null;
	private int mType = TYPE_DEFAULT;
	/**
	 * Read only when flag is 0: false calls addGroup(info, false) instead of addGroup(info).
	 */
	private boolean mSetSaveGroup = true;

	public DBAddGroupTask(ProtoGInfo group) {
		this.mGInfo = group;
	}

	public DBAddGroupTask(ProtoGInfo group, int type) {
		this.mGInfo = group;
		this.mType = type;
	}
	
	public DBAddGroupTask(ProtoGInfo group, int type,boolean setSaveGroup ) {
		this.mGInfo = group;
		this.mType = type;
		this.mSetSaveGroup = setSaveGroup;
	}

	@Override
	public void run() {
		// A null group or gid 0 is dropped before any write or UI work.
		if (mGInfo == null || mGInfo.gid == 0) {
			return;
		}
		
		ProtoLog.log("DBAddGroupTask.run, gid=" + mGInfo.gid + ", save=" + mGInfo.saveGroup+", mSetSaveGroup="+mSetSaveGroup+", isPublic="+mGInfo.type);

		if (mGInfo.flag == 0) {
			if (!mSetSaveGroup) {
				DBService.getInstance().getGroupTable().addGroup(mGInfo, false);
			} else {
				DBService.getInstance().getGroupTable().addGroup(mGInfo);
			}
		} else {
			DBService.getInstance().getGroupTable().addGroup2(mGInfo);
		}
		
		if(mType == TYPE_GROUP_CREATE){
			// All members share one server stamp. Because the list entry is rewritten only for a
			// strictly older stamp, at most the first member's entry is written.
			long sstamp = LoginService.getInstance().getServerStamp();
			
			if(mGInfo.ulist != null){
				for(int i = 0; i < mGInfo.ulist.length; i++){					
					GroupMemberChangeInfo cinfo = new GroupMemberChangeInfo();
					cinfo.gid = mGInfo.gid;
					cinfo.uid = mGInfo.ulist[i];
					cinfo.sstamp = sstamp;
					cinfo.status = GroupMemberChangeInfo.STATUS_ADD;
					cinfo.uuid = UUID.randomUUID().toString();
						
				    GrpMsgInfo gmsg = mem2GrpMsg(cinfo);									    	    
				    // The group's messages are loaded into MsgLogService before each add, so
				    // onGrpMsgAdd sees the stored messages.
				    if(!MsgLogService.getInstance().hasLoadGrpMsg(gmsg.gid)){
			    	    HashMap<String,GrpMsgInfo> msgs = DBService.getInstance().getGrpMsgTable().loadGrpMsgs(gmsg.gid);
			    	    MsgLogService.getInstance().onGrpMsgsLoad(msgs, gmsg.gid);
			        }
						    	
				    boolean old = MsgLogService.getInstance().onGrpMsgAdd(gmsg);						    
					DBService.getInstance().getGrpMsgTable().addGrpMsg(gmsg,old); 		
					
				    addOutLog(cinfo);
				}
			}
		}

		// The settings refresh is posted for every type, but only if an activity is active at this
		// point.
		UIGrpSetTask task = new UIGrpSetTask(mGInfo.gid);
		Activity activity = UIService.getInstance().getActiveActivity();
		if (activity != null) {
			activity.runOnUiThread(task);
		}

		switch (mType) {
		case TYPE_UPDATE_MAINFRAME:
			// UPDATE_MAINFRAME sets the call-log dirty flag and posts the group result for this
			// gid; GROUP_CREATE posts the creation result for the new gid.
			DBService.getInstance().setCallLogDirty(true);

			BaseActivity activity2 = UIService.getInstance().getActiveActivity();
			if (activity2 != null) {
				UIGroupGetResTask UItask = new UIGroupGetResTask(mGInfo.gid);
				activity2.runOnUiThread(UItask);
			}

			break;
		case TYPE_GROUP_CREATE:
			UICreateGroupResTask uitask = new UICreateGroupResTask(0,mGInfo.gid);
			BaseActivity activity3 = UIService.getInstance().getActiveActivity();
			if (activity3 != null) {
				activity3.runOnUiThread(uitask);
			}

			break;
		default:
			break;
		}
	}
	
	/**
	 * Only additions occur here, so status is fixed at 1 and fileStatus is not set.
	 */
	private GrpMsgInfo mem2GrpMsg(GroupMemberChangeInfo cInfo){
		GrpMsgInfo msg = new GrpMsgInfo();
		msg.gid = cInfo.gid;
		
		msg.type = MsgInfoHelper.MSG_TYPE_GMEMBER;
		msg.otherUid = cInfo.uid;
		msg.status = 1;
		msg.uuid = cInfo.uuid;
		msg.sstamp = cInfo.sstamp;
		return msg;
	}
	
	/**
	 * Writes an entry with unread count 0, only when none exists for the gid or the stored stamp
	 * is strictly older.
	 */
	private void addOutLog(GroupMemberChangeInfo cInfo){
		Context context = TopcallApplication.context();
		OutLogInfo olInfo = new OutLogInfo();
		olInfo.gid = cInfo.gid;
		
		olInfo.type = OutLogInfo.ITEM_TYPE_GROUP;
		olInfo.subtype = OutLogInfo.SUB_TYPE_MEMBER;
		olInfo.msg = getGroupMemberChangeSubTitle(context,cInfo);	    

		olInfo.dir = 0;
		
	    
		olInfo.stamp = cInfo.sstamp;
		olInfo.unreadCnt = 0;
		
		OutLogInfo old = DBService.getInstance().getGroupOutLogTable().getGroupOutLogInfo(cInfo.gid);
		if(old == null){
			DBService.getInstance().getGroupOutLogTable().addGroupOutLog(olInfo,olInfo.unreadCnt);
		}else if(old.stamp < cInfo.sstamp){
			DBService.getInstance().getGroupOutLogTable().addGroupOutLog(olInfo,olInfo.unreadCnt);
		}
	}
	
	/**
	 * Returns the member's display name, or the "you" string for this user, followed by the add
	 * suffix, or the removal suffix for any other status.
	 */
	private String getGroupMemberChangeSubTitle(Context context,GroupMemberChangeInfo info){
        String ret = null;
        
        String nick = DisplayHelper.preferToRemark(context, info.uid);
    	if(info.uid == ProtoMyInfo.getInstance().getUid()){
    		nick = context.getResources().getString(R.string.str_you);
    	}
    	
	    if(info.status == GroupMemberChangeInfo.STATUS_ADD){
	    	ret = nick + context.getResources().getString(R.string.str_group_member_add);
		}else{
	    	ret = nick + context.getResources().getString(R.string.str_group_member_del);
		}
	    
	    return ret;
	}
}
