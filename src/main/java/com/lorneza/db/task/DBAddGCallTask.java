/*
 * Records one group call in the local database and updates the group's entry in the conversation
 * list. run() reads any stored call log with the same gid and uuid, lays the constructor values
 * over it, and writes the merged record. It then passes that record to addOutLog. When notifyUI is
 * set, run() also decides whether to vibrate and show a call-invite notification, based on the
 * group's silent flag, the current user's uid and the group GroupService currently holds. The
 * merge lets a partial update keep fields that are already stored.
 */
package com.lorneza.db.task;

import android.content.Context;

import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallApplication;
import com.lorneza.db.DBService;
import com.lorneza.download.FileDownloadService;
import com.lorneza.group.GroupService;
import com.lorneza.model.GCallLogInfo;
import com.lorneza.msg.GrpMsgInfo;
import com.lorneza.notify.NotifyHelper;
import com.lorneza.outlog.OutLogInfo;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.util.GroupHelper;
import com.lorneza.util.MsgInfoHelper;
import com.lorneza.util.PhoneHelper;
import com.syrotix.R;

//add/update group call in DB
public class DBAddGCallTask implements Runnable{
	private long mGid = 0;
	/**
	 * 0 means no begin time was given, so run() keeps the stored one.
	 */
	private long mBeginTs = 0;
	private long mEndTs = 0;
	/**
	 * 0 means no caller was given, so run() keeps the stored caller.
	 */
	private int mCaller = 0;
	private String mCNick = null;
	private int mCount = 0;
    private String mGName = null;
    /**
     * A negative value means the member count is unknown and the stored count is kept; 0 is taken
     * as a real count.
     */
    private int mUsers = -1;
    private boolean mNotifyUI = false;
    private String mUuid = null;
    
    public DBAddGCallTask(long gid,int caller,int users,long beginTs,String uuid,boolean notifyUI) {
    	mGid = gid;
    	mCaller = caller;
    	mUsers = users;
    	mBeginTs = beginTs;
    	mNotifyUI = notifyUI;
    	mUuid = uuid;
    }

	@Override
    public void run() {
		GCallLogInfo newInfo = new GCallLogInfo();
    	// When no log exists yet for this gid and uuid, an empty info is used instead, so the
    	// merge below reads default field values rather than null.
    	GCallLogInfo olInfo = DBService.getInstance().getGCallLogTable().getGCallLog(mGid,mUuid);
    	
    	if(olInfo == null){
    		olInfo = new GCallLogInfo();    		
    	}
    	
    	newInfo.gid = mGid;
    	// Each field takes the new value unless the value holds its "not given" marker (0, null,
    	// or a negative user count). For example, caller 0 with a stored caller 42 keeps 42.
    	newInfo.caller = (mCaller == 0) ? olInfo.caller:mCaller;
    	newInfo.begin_ts = (mBeginTs == 0) ? olInfo.begin_ts:mBeginTs;
    	newInfo.caller_nick =(mCNick == null) ? olInfo.caller_nick:mCNick;
    	newInfo.count = (mUsers < 0) ? olInfo.count:mUsers;
    	newInfo.uuid = mUuid;    	
    	
    	if(mNotifyUI){
    		// Only calls that notify the UI set reqCount; otherwise the field is left untouched.
    		newInfo.reqCount = 1;
    	}
    	
	    DBService.getInstance().getGCallLogTable().addGCall(newInfo);   
	    
	    ProtoLog.log("DBAddGCallTask.run, beginTs=" + olInfo.begin_ts + ", mcaller=" + mCaller + ", caller=" + olInfo.caller);
	    
	    // The list entry is built from the merged record, so a missing caller or begin time falls
	    // back to the stored values.
	    addOutLog(newInfo);
	    
	    if(mNotifyUI){
			boolean silentNotify = false;
			ProtoGInfo gInfo = DBService.getInstance().getGroupTable().getGroup(this.mGid);
			if(gInfo != null){
				if(gInfo.isSilentNotify()){
					silentNotify = true;
				}
			}
			
			// The name is the stored group name if it is non-empty, otherwise a name generated
			// from the member list; if neither exists, mGName keeps its earlier value.
			if(gInfo != null){
				if(gInfo.name != null && gInfo.name.length() > 0){
					mGName = gInfo.name;
				}else if(gInfo.ulist != null && gInfo.ulist.length > 0){
					mGName = GroupHelper.generateGroupName(gInfo.ulist);
				}else{
				    ProtoLog.error("DBAddGCallTask.run,notifyUI exception that gName=null && gList.length=0");	
				}
			}
			
			int myUid = ProtoMyInfo.getInstance().getUid();
			// Notifies only when the group is not silenced, this user did not start the call, and
			// the call's group is not the one GroupService holds. An incoming call for gid 7 while
			// gid 7 is held shows nothing.
			if(!silentNotify && newInfo.caller != myUid && (mGid != GroupService.getInstance().getGid())){
				// Beyond the checks above, the app must be in the background or
				// FileDownloadService's current log id must differ from the gid.
				if(PhoneHelper.isBackground(TopcallApplication.context()) || FileDownloadService.getInstance().getCurLogId() != mGid){
					PhoneHelper.Vibrate(TopcallApplication.context(), new long[]{2000,1000,2000,1000});
				    NotifyHelper.getInstance().showGCallInvite(mGid, mGName);
				}
			}
			
			UIService.getInstance().getActiveActivity();
		}
    }
	
	/**
	 * Maps a call log onto a call-type group message: the sender is the caller, size carries the
	 * member count, file carries the caller's nick, and the direction is out when this user is the
	 * caller.
	 */
	private GrpMsgInfo gcall2GrpMsg(GCallLogInfo gcall){
		GrpMsgInfo gmsg = new GrpMsgInfo();
		gmsg.gid = gcall.gid;
		gmsg.sender = gcall.caller;
		gmsg.uuid = gcall.uuid;

		gmsg.type = MsgInfoHelper.MSG_TYPE_GCALL;
		gmsg.dir = GrpMsgInfo.CHAT_DIR_IN;
		//update group msg direction send if login user initiates group call
	    if(gcall.caller == ProtoMyInfo.getInstance().getUid()){
	    	gmsg.dir = GrpMsgInfo.CHAT_DIR_OUT;
	    }
		
	    gmsg.sstamp = gcall.begin_ts;
	    gmsg.size = gcall.count;
	    gmsg.file = gcall.caller_nick;
	    return gmsg;
	}

	/**
	 * Writes a group-call list entry with direction out when this user is the caller, stamp equal
	 * to the begin time, and unread count 1. It is written only if no entry exists for the gid or
	 * the stored entry is strictly older, so an equal or newer entry is kept.
	 */
	private void addOutLog(GCallLogInfo gcall){
		Context context = TopcallApplication.context();
		OutLogInfo olInfo = new OutLogInfo();
		olInfo.gid = gcall.gid;
		
		olInfo.type = OutLogInfo.ITEM_TYPE_GROUP;
		olInfo.subtype = OutLogInfo.SUB_TYPE_CALL;
		olInfo.msg = context.getResources().getString(R.string.str_messagetype_group_call);	    

		olInfo.dir = OutLogInfo.CHAT_DIR_IN;
	    if(gcall.caller == ProtoMyInfo.getInstance().getUid()){
	    	olInfo.dir = OutLogInfo.CHAT_DIR_OUT;
	    }
	    
		olInfo.stamp = gcall.begin_ts;
		olInfo.unreadCnt = 1;
		
		OutLogInfo old = DBService.getInstance().getGroupOutLogTable().getGroupOutLogInfo(gcall.gid);
		if(old == null){
			DBService.getInstance().getGroupOutLogTable().addGroupOutLog(olInfo);
		}else if(old.stamp < olInfo.stamp){
			DBService.getInstance().getGroupOutLogTable().addGroupOutLog(olInfo);
		}
	}
}
