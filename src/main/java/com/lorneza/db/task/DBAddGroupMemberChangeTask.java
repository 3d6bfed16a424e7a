/*
 * Records membership changes for one group. Each added uid and each removed uid becomes a
 * group-member message, and, if it is newer, the group's conversation-list entry. Before adding
 * each message, run() makes sure the group's messages are loaded into MsgLogService, then stores
 * the message in the message table. Finally it hands all changes to a single UI task on the active
 * activity. The first constructor takes additions and removals, and removals are recorded as
 * kicks; the second takes removals with a quit type. Both constructors skip uids of 0.
 */
package com.lorneza.db.task;

import android.content.Context;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallApplication;
import com.lorneza.db.DBService;
import com.lorneza.group.GroupMemberChangeInfo;
import com.lorneza.msg.GrpMsgInfo;
import com.lorneza.msg.MsgLogService;
import com.lorneza.outlog.OutLogInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.ui.task.UIGroupMemberChangeTask;
import com.lorneza.util.DisplayHelper;
import com.lorneza.util.MsgInfoHelper;
import com.syrotix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class DBAddGroupMemberChangeTask implements Runnable{
	private long mGid = 0;	
	private long mSstamp = 0;
	private ArrayList<Integer> mAdds = new ArrayList<Integer>();
	private ArrayList<Integer> mDels = new ArrayList<Integer>();
	/**
	 * 0 means no quit type was given; removals are then recorded as QUIT_KICK.
	 */
	private int mQuitType = 0;

	public DBAddGroupMemberChangeTask(long gid,long sstamp,int[] adds,int[] dels){
		mGid = gid;
		mSstamp = sstamp;
		if(adds != null && adds.length > 0){
			for(int i = 0; i < adds.length; i++){
				if(adds[i] != 0){
				    mAdds.add(adds[i]);
				}
			}
		}
		
		if(dels != null && dels.length > 0){
			for(int i = 0; i < dels.length; i++){
				if(dels[i] != 0){
				    mDels.add(dels[i]);
				}
			}
		}
	}
	
public DBAddGroupMemberChangeTask(long gid,long sstamp,int[] dels,int quitType){
		
		mGid = gid;
		mSstamp = sstamp;
		
		mQuitType = quitType;		
		
		if(dels != null && dels.length > 0){
			for(int i = 0; i < dels.length; i++){
				if(dels[i] != 0){
				    mDels.add(dels[i]);
				}
			}
		}
	}

	@Override
    public void run() {
		ProtoLog.log("DBAddGroupMemberChangeTask.run, gid=" + mGid + ", adds=" + mAdds + ", dels=" + mDels);
		
		ArrayList<GroupMemberChangeInfo> updates = new ArrayList<GroupMemberChangeInfo>();
		if(mAdds != null && mAdds.size() > 0){
			for(int i = 0; i < mAdds.size(); i++){
				GroupMemberChangeInfo addInfo = new GroupMemberChangeInfo();
				addInfo.gid = mGid;
			    addInfo.uid = mAdds.get(i);
			    addInfo.status = GroupMemberChangeInfo.STATUS_ADD;
			    addInfo.sstamp = mSstamp;
			    // Each change gets a fresh random uuid, so two changes for the same uid and stamp
			    // still carry distinct ids.
			    addInfo.uuid = UUID.randomUUID().toString();
				
			    GrpMsgInfo gmsg = mem2GrpMsg(addInfo);									    	    
				// Loading the group's messages first brings MsgLogService in line with the table
				// before onGrpMsgAdd, whose boolean result is then passed to addGrpMsg.
				if(!MsgLogService.getInstance().hasLoadGrpMsg(gmsg.gid)){
		    	    HashMap<String,GrpMsgInfo> msgs = DBService.getInstance().getGrpMsgTable().loadGrpMsgs(gmsg.gid);
		    	    MsgLogService.getInstance().onGrpMsgsLoad(msgs, gmsg.gid);
		        }
						    	
				boolean old = MsgLogService.getInstance().onGrpMsgAdd(gmsg);						    
				DBService.getInstance().getGrpMsgTable().addGrpMsg(gmsg,old); 
			    updates.add(addInfo);
			    
			    addOutLog(addInfo);
			}
		}
		
		if(mDels != null && mDels.size() > 0){
			for(int i = 0; i < mDels.size(); i++){
				GroupMemberChangeInfo delInfo = new GroupMemberChangeInfo();
				delInfo.gid = mGid;
			    delInfo.uid = mDels.get(i);
			    delInfo.status = GroupMemberChangeInfo.STATUS_DEL;
			    delInfo.sstamp = mSstamp;
			    delInfo.uuid = UUID.randomUUID().toString();
			    
			    if(mQuitType != 0){
			    	delInfo.quitType = mQuitType;
			    }else{
			    	delInfo.quitType = GroupMemberChangeInfo.QUIT_KICK;
			    }
		
		        GrpMsgInfo gmsg = mem2GrpMsg(delInfo);									    	    
			    if(!MsgLogService.getInstance().hasLoadGrpMsg(gmsg.gid)){
		    	    HashMap<String,GrpMsgInfo> msgs = DBService.getInstance().getGrpMsgTable().loadGrpMsgs(gmsg.gid);
		    	    MsgLogService.getInstance().onGrpMsgsLoad(msgs, gmsg.gid);
		        }
						    	
			    boolean add = MsgLogService.getInstance().onGrpMsgAdd(gmsg);						    
				DBService.getInstance().getGrpMsgTable().addGrpMsg(gmsg,add); 
			   
			    updates.add(delInfo);
			    
			    addOutLog(delInfo);
			}
		}	
		
		// The UI is told once, with the whole list, and only when something changed and an
		// activity is active.
		if(!updates.isEmpty()){
			  BaseActivity activity = UIService.getInstance().getActiveActivity();
			  if(activity != null){
				  UIGroupMemberChangeTask task = new UIGroupMemberChangeTask(updates, mGid);
				  activity.runOnUiThread(task);
			  }	    
		}
	}
	
	/**
	 * Encodes the change into message fields: status 1 for an addition and 2 for a removal;
	 * fileStatus 2 for a kick, otherwise 1. A removal with no quit type therefore becomes
	 * QUIT_KICK, giving status 2 and fileStatus 2.
	 */
	private GrpMsgInfo mem2GrpMsg(GroupMemberChangeInfo cInfo){
		GrpMsgInfo msg = new GrpMsgInfo();
		msg.gid = cInfo.gid;
		
		msg.type = MsgInfoHelper.MSG_TYPE_GMEMBER;
		msg.otherUid = cInfo.uid;
		msg.status = 1;
		if(cInfo.status == GroupMemberChangeInfo.STATUS_DEL){
			msg.status = 2;
		}
		
		msg.fileStatus = 1;
		
		if(cInfo.quitType == GroupMemberChangeInfo.QUIT_KICK){
			msg.fileStatus = 2;
		}
		
		msg.uuid = cInfo.uuid;
		msg.sstamp = cInfo.sstamp;
		return msg;
	}
	
	/**
	 * Member-change entries carry direction 0 and unread count 0. They replace the list entry only
	 * when none exists or the stored stamp is strictly older; for example, a stored stamp of 1000
	 * and a change stamped 1000 keeps the stored entry.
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
	 * Builds the member's display name, or the "you" string for this user, followed by a suffix.
	 * Additions get the add suffix. When this user is removed the kick suffix is used, and any
	 * other removed member gets the removal suffix.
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
			if(info.uid == ProtoMyInfo.getInstance().getUid()){
	    		if(info.status == GroupMemberChangeInfo.STATUS_ADD){
	    			ret = nick + context.getResources().getString(R.string.str_group_member_del);	
	    		}else{
	    			ret = nick + context.getResources().getString(R.string.str_group_kick);
	    		}
	    	}else{
	    	    ret = nick + context.getResources().getString(R.string.str_group_member_del);
	    	}	
		}
	    
	    return ret;
	}
}
