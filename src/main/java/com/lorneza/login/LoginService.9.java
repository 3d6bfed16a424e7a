package com.lorneza.login;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallApplication;
import com.lorneza.app.TopcallSettings;
import com.lorneza.call.CallService;
import com.lorneza.crowd.CrowdService;
import com.lorneza.db.DBService;
import com.lorneza.db.task.DBAddBuddyCardTask;
import com.lorneza.db.task.DBAddBuddyTask;
import com.lorneza.db.task.DBAddBulletinTask;
import com.lorneza.db.task.DBAddGroupTask;
import com.lorneza.db.task.DBAddHttpRetryTask;
import com.lorneza.db.task.DBRemoveHttpRetryTask;
import com.lorneza.db.task.DBSaveGroupTask;
import com.lorneza.db.task.DBUpdateHttpRetryTask;
import com.lorneza.download.FileDownloadService;
import com.lorneza.http.HttpSDK;
import com.lorneza.image.ImageService;
import com.lorneza.login.util.NetMonitor;
import com.lorneza.msg.GrpMsgInfo;
import com.lorneza.msg.MsgInfo;
import com.lorneza.msg.MsgLogService;
import com.lorneza.notify.NotifyHelper;
import com.lorneza.notify.NotifyService;
import com.lorneza.protobase.ProtoBuddyCardInfo;
import com.lorneza.protobase.ProtoBulletinInfo;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoHttpRetry;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoRingInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.ringtone.RingtoneService;
import com.lorneza.sound.SoundService;
import com.lorneza.ui.task.UIAddBulletinTask;
import com.lorneza.ui.task.UIBindCheckTask;
import com.lorneza.ui.task.UIBindMobileTask;
import com.lorneza.ui.task.UICrowdRefreshTask;
import com.lorneza.ui.task.UIGetPeerStatusTask;
import com.lorneza.ui.task.UISendBuddyCardResTask;
import com.lorneza.ui.task.UIUnbindMobileTask;
import com.lorneza.ui.task.UIUpdateBuddyRemarkTask;
import com.lorneza.util.DisplayHelper;
import com.lorneza.util.PhoneHelper;
import com.lorneza.util.PopupUI;
import com.lorneza.util.TimeHelper;
import com.lorneza.voicemail.VoiceMailService;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Receives HTTP and protocol results, then updates the database, the active screen and sound or
 * notification alerts. Most handlers are synchronized on this instance, so they run one at a time.
 */
public class LoginService implements HttpSDK.IHttpListener {
	/**
	 * Keyed by voice-mail id (vid). An entry is removed only when a finished download of that vid
	 * reaches the alert branch below. Entries that reach this point at midnight or without network
	 * stay in the map.
	 */
	private HashMap<Long, Short> mOffLineMsgMap = new HashMap<Long, Short>();
	/**
	 * Once set, later offline vids no longer ring or notify, so a batch of offline voice mails
	 * alerts once. No code here resets it.
	 */
	private boolean mHadOffLineMsgRing = false;

	

	
	@Override
	public void onDownloadIMGroupPicRes(int res, long gid,
			int peer, String file, long sstamp, long lstamp, int size, long vid, String tmpFile) {
		// Returns before any database lookup, so FileDownloadService is never told about this
		// result.
		if(file==null || file.isEmpty()){
			ProtoLog.error("LoginService.onDownloadGPictureRes, file is null");
			return;
		}
		
		// No row for this gid and file means the record is rebuilt from the callback. dir 1 is a
		// received item and dir 2 is one this user sent.
		GrpMsgInfo info = MsgLogService.getInstance().getGrpMsgInfo(gid, file);
		if(info == null){
			ProtoLog.log("LoginService.onDownloadGPictureRes, voice mail info is null");
			info = new GrpMsgInfo();
			info.gid = gid;
			info.sender = peer;
			if(info.sender != ProtoMyInfo.getInstance().getUid())
				info.dir = 1;
			else{
				info.dir = 2;
				ProtoLog.error("LoginService.onDownloadGPictureRes, download send VMail, but no data in db, vid="+vid+", file="+file);
			}
			info.type = 1;
			info.file = file;
			info.size = size;
			info.duration = 0;
			info.sstamp = sstamp;
			info.lstamp = lstamp; 
			info.vid = vid;
			info.fileStatus = res;
			info.status = 10;
		}
		
		// Forced on existing rows too, so a stored record always ends up with type 1.
		info.type = 1;
		
		int status = info.status;
		// download finished: move the temp file into place
		if(res == 12){
			if(info.dir == 1)
				status = 11;
			else
				status = 2;
			
			VoiceMailService.getInstance().moveFile(tmpFile, file);
			VoiceMailService.getInstance().deleteFile(tmpFile);
		}
		info.status = status;
		info.fileStatus = res;
		ProtoLog.log("LoginService.onDownloadGPictureRes, res="+res+", vid="+vid+", file="+file);
		
		ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(gid);			
		switch(res){
		case 12:					
			// Alerts happen only outside midnight and when detectNetwork returns 1. Otherwise the
			// vid is also left in the offline map.
			if(!TimeHelper.isMidNight() && NetMonitor.detectNetwork(TopcallApplication.context()) == 1){
				if(PhoneHelper.isBackground(TopcallApplication.context()) && ginfo!=null && !ginfo.isSilentNotify()){
					String gName = DisplayHelper.perferToGroupName(gid);
					// An offline vid alerts only if none has alerted yet. A vid not in the map
					// always alerts.
					if(mOffLineMsgMap.containsKey(vid)&&!mHadOffLineMsgRing){
						NotifyHelper.getInstance().showGVoiceMail(peer, gid, gName);
						mHadOffLineMsgRing = true;
					}else if(!mOffLineMsgMap.containsKey(vid)){
						NotifyHelper.getInstance().showGVoiceMail(peer, gid, gName);
					}
				}else{
					// Foreground path: plays the ring only if canPlayVMailRing allows it and the
					// group exists and is not silenced. The talking state covers both app calls
					// and native calls.
					if(VoiceMailService.getInstance().canPlayVMailRing(0, gid, true) && ginfo!=null && !ginfo.isSilentNotify()){
						if(mOffLineMsgMap.containsKey(vid)&&!mHadOffLineMsgRing){
							boolean isTalking = CallService.getInstance().isTalking()||CallService.getInstance().getNativeCallState();
							SoundService.getInstance().playVMail(isTalking);
							mHadOffLineMsgRing = true;
						}else if(!mOffLineMsgMap.containsKey(vid)){						
							boolean isTalking = CallService.getInstance().isTalking()||CallService.getInstance().getNativeCallState();
							SoundService.getInstance().playVMail(isTalking);
						}		
					}							
				}
				
				if(ginfo!=null && !ginfo.isSilentNotify()){
					NotifyService.getInstance().startNotifyTask();
				}
				
				if((mOffLineMsgMap != null) && mOffLineMsgMap.containsKey(vid)){
					mOffLineMsgMap.remove(vid);
				}
			}
			break;
		}
		
		// Every result except 13 is forwarded, including 12 and error codes.
		if(res != 13)
			FileDownloadService.getInstance().onDownloadRes(res, vid);
	}
	
	/**
	 * items must be non-null because it is iterated before any other check. Missing portraits are
	 * requested before the list reaches the UI.
	 */
	public synchronized void onStartCrowdRes(int res, int code, ArrayList<ProtoUInfo> items){
		ProtoLog.log("LoginService.onStartCrowdRes, res="+res+", code="+code);
		
		for(ProtoUInfo uinfo : items){
			if(!ImageService.getInstance().hasSmallImage(uinfo.uid))
				ImageService.getInstance().downloadSmallImage(uinfo.uid, ImageService.getInstance().getPortraitName(uinfo.uid));
		}		
		
		Activity activity = UIService.getInstance().getActiveActivity();
		if(activity != null){
			
			// On success the UI gets the code and the list. On failure it gets only the result
			// code.
			if(res == 0){
				UICrowdRefreshTask task = new UICrowdRefreshTask(code, items);				
				activity.runOnUiThread(task);
			}else{
				UICrowdRefreshTask task = new UICrowdRefreshTask(res);				
				activity.runOnUiThread(task);
			}
		}
		// An empty list skips validation. Otherwise isValidPush decides whether to record the
		// crowd or leave it.
		if(items.size() > 0){
			if(CrowdService.getInstance().isValidPush(code, items.size()))
				CrowdService.getInstance().setInfo(code, items.size(), false);
			else
				CrowdService.getInstance().sendLeave(code, ProtoMyInfo.getInstance().getUid());
		}
	}
	
	/**
	 * A single pushed member is wrapped in a one-item list so the same UI task and isValidPush
	 * check apply. A valid push adds one to the current count.
	 */
	public synchronized void onCrowdPush(int code, ProtoUInfo item){
		ArrayList<ProtoUInfo> items = new ArrayList<ProtoUInfo>();
		
		if(!ImageService.getInstance().hasSmallImage(item.uid))
			ImageService.getInstance().downloadSmallImage(item.uid, ImageService.getInstance().getPortraitName(item.uid));
		items.add(item);
		ProtoLog.log("LoginService.onCrowdPush, code="+code+", uid="+item.uid+", nick="+item.nick+", addr="+item.address);
		
		Activity activity = UIService.getInstance().getActiveActivity();
		if(activity != null){			
			UICrowdRefreshTask task = new UICrowdRefreshTask(code, items);				
			activity.runOnUiThread(task);
		}
		
		if(CrowdService.getInstance().isValidPush(code, items.size()))
			CrowdService.getInstance().setCurNumber(CrowdService.getInstance().getCurNumber() + 1);
		else
			CrowdService.getInstance().sendLeave(code, ProtoMyInfo.getInstance().getUid());
	}
	
	@Override
	public synchronized void onHttpRetryRes(int res, int sequence, int type, String url, String urlParams) {
		// 0, 200 and 1 all count as success, and the retry row is dropped. On other codes the row
		// is dropped if it is gone or has reached 10 tries. Otherwise it is updated with the
		// stored count.
		if (res != 0 && res != 200 && res != 1){
        	ProtoHttpRetry retry = DBService.getInstance().getHttpRetryTable().getHttpRetry(sequence);
        	if(retry == null || retry.retryTimes >= 10){
        		DBRemoveHttpRetryTask rmTask = new DBRemoveHttpRetryTask(sequence);
				DBService.getInstance().post(rmTask);
        	}else{
        		DBUpdateHttpRetryTask upTask = new DBUpdateHttpRetryTask(type,url,urlParams,retry.retryTimes);
				DBService.getInstance().post(upTask);
        	}
        }else{
        	DBRemoveHttpRetryTask rmtk = new DBRemoveHttpRetryTask(sequence);
			DBService.getInstance().post(rmtk);
        }
	}

	@Override
	public synchronized void onHttpRetryAdd(int type, String url, String urlParams) {
		 //url处理（更新的重试数据不重复）
		if(!DBService.getInstance().getHttpRetryTable().isDupHttpRetry(type, url, urlParams)){
			DBAddHttpRetryTask task = new DBAddHttpRetryTask(type,url,urlParams,0);
	        DBService.getInstance().post(task);
		}		
	}
	@Override
	public synchronized void onBindMobileRes(int res, int uid, String mobile) {
		ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(uid);	
		// An unknown buddy means nothing happens, not even a UI update. The database row changes
		// only when res is 0.
		if(uinfo != null){
			if(res == 0){			
				uinfo.mobile = mobile;
				uinfo.flag = 131072;
				
				DBAddBuddyTask task = new DBAddBuddyTask();
				task.addBuddy(uinfo);
				DBService.getInstance().post(task);
			}
			
			BaseActivity activity = UIService.getInstance().getActiveActivity();
			if(activity != null){
				UIBindMobileTask task = new UIBindMobileTask(res, uid, mobile);				
				activity.runOnUiThread(task);
			}
		}
	}

	@Override
	public synchronized void onUnbindMobileRes(int res, int uid) {
		ProtoLog.log("LoginService.onUnbindMobileRes, res="+res+", uid="+uid);
		
		ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(uid);			
		if(uinfo != null){
			if(res == 0){
				// On success the mobile number is cleared and the row is saved with the same flag
				// value as a bind.
				uinfo.mobile = null;
				uinfo.flag = 131072;
				
				DBAddBuddyTask task = new DBAddBuddyTask();
				task.addBuddy(uinfo);
				DBService.getInstance().post(task);
			}
			
			BaseActivity activity = UIService.getInstance().getActiveActivity();
			if(activity != null){
				UIUnbindMobileTask task = new UIUnbindMobileTask(res, uid);				
				activity.runOnUiThread(task);
			}
		}
		
	}

	@Override
	public synchronized void onBindCheckRes(int res, String mobile, String dv) {
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if(activity != null){
			UIBindCheckTask task = new UIBindCheckTask(res, mobile);				
			activity.runOnUiThread(task);
		}
	}
	@Override
	public synchronized void onUploadPortraitRes(int res) {
	}
	
	@Override
	public synchronized void onQueryBuddyRemarkRes(int peer, String remark) {
        ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(peer);        
        if(uinfo != null){  
        	uinfo.remark = remark;
        	// The flag value travels with the row to DBAddBuddyTask.
        	uinfo.flag = 262144;            
            // 更新数据库
        	DBAddBuddyTask dbTask = new DBAddBuddyTask();
        	dbTask.addBuddy(uinfo);
            DBService.getInstance().post(dbTask);            
                
            //更新界面
            BaseActivity activity = UIService.getInstance().getActiveActivity();
            if(activity != null){
            	UIUpdateBuddyRemarkTask uiTask = new UIUpdateBuddyRemarkTask(peer, remark);
            	activity.runOnUiThread(uiTask);
            }
        }

    }
	
	public synchronized void onNotifyQueryBuddyAdds(){
		queryBuddyAdds();
	}
	
	public synchronized void onNotifyQueryBuddyInviteList(){
		queryBuddyInviteList();
	}
	
	public synchronized void onNotifyQueryRecommendList(){
		queryRecommendList();
	}
	
	public synchronized void onNotifyQueryGList(){
		queryGList(true);
	}
	
	public synchronized void onNotifyQueryGrpJoinReq(){
		queryGrpReqs();
	}
	
	@Override
	public synchronized void onGetBulletinRes(int res, ArrayList<ProtoBulletinInfo> bulletinInfos) {
		// Non-zero res is ignored without a log entry.
		if(res == 0){
			if(bulletinInfos != null){
				ProtoLog.log("LoginService.onGetBulletinRes, size="+bulletinInfos.size());
		        	ArrayList<ProtoBulletinInfo> list = new ArrayList<ProtoBulletinInfo>();
		        	ArrayList<ProtoBulletinInfo> downloadList = new ArrayList<ProtoBulletinInfo>();
					for(int i=0; i<bulletinInfos.size(); i++){
						ProtoBulletinInfo info = bulletinInfos.get(i);
						info.read = 1;
						// Types 1 and 4 are stored at once with the local receive time. Types 2
						// and 3 are stored only after their download. Other types are neither
						// stored nor downloaded.
						if(info.type == 1 || info.type == 4){
							Date date = new Date();
			        		info.recvStamp = date.getTime();
							
							list.add(info);
						}else if(info.type ==2 || info.type ==3){
							//add id and type into List
							downloadList.add(info);
						}
						ProtoLog.log("LoginService.onGetBulletinRes, id="+info.id+"ts="+info.ts);
					}
			        // 更新数据库
					DBAddBulletinTask task = new DBAddBulletinTask(list);
			        DBService.getInstance().post(task);			
					 Date date = new Date();
		        	long stamp = date.getTime();
		        	TopcallSettings.getInstance().setLastBulletinTime(stamp);
					if(downloadList.size() > 0){
						downloadBulletins(downloadList);
					}					 
				        UIAddBulletinTask uiTask = new UIAddBulletinTask();
				        
				        BaseActivity activity = UIService.getInstance().getActiveActivity();
				        if(activity != null){
				        		activity.runOnUiThread(uiTask);
				        }
		          	
			}else{
				ProtoLog.log("LoginService.onGetBulletinRes, bulletinInfos is null");
			}
		}
	}
	
	@Override
	public synchronized void onDownloadBulletinRes(int res, ProtoBulletinInfo info) {
		if(info==null){
			ProtoLog.log("LoginService.onDownloadBulletinRes, info is null");
		}else{
			ProtoLog.log("LoginService.onDownloadBulletinRes, res="+res+", type="+info.type+", content="+info.content);
		
			// Failed downloads are only logged, and the bulletin is not stored.
			if(res == 0){
				Date date = new Date();
				info.recvStamp = date.getTime();
				info.read = 1;
				
				if(res == 0){
			        // 更新数据库
					DBAddBulletinTask task = new DBAddBulletinTask(info);
			        DBService.getInstance().post(task);
			        
			        //更新在active界面
			        UIAddBulletinTask uiTask = new UIAddBulletinTask();
			        
			        BaseActivity activity = UIService.getInstance().getActiveActivity();
			        if(activity != null){
			        		activity.runOnUiThread(uiTask);
	                }
				}		
				
			}
		}
	}
	
	public void onSendNetTypeRes(int netType, int signalStrength){
		ProtoLog.log("LoginService.onSendNetTypeRes,netType="+netType+",signalStrength="+signalStrength);
		// Targets the call screen rather than the active screen, because peer network status is
		// shown during a call.
		BaseActivity activity = UIService.getInstance().getCallActivity();
		if(activity != null){
			UIGetPeerStatusTask task = new UIGetPeerStatusTask(netType,signalStrength);				
			activity.runOnUiThread(task);
		}
	}

	@Override
	public void onGetRingListRes(int res, ProtoRingInfo[] rings) {
		// Null rings return before res is checked, so a null list is logged as normal even when
		// res is an error.
		if(rings==null){
			ProtoLog.log("LoginService.onGetRingListRes, rings==null, res="+res);
			return;
		}
		if(res!=0){
			ProtoLog.error("LoginService.onGetRingListRes, res!=0. res="+res);
			return;
		}
		RingtoneService.getInstance().onGetRingListRes(rings);
	}

	@Override
	public void onDownloadRingRes(int res, int id, String url) {
		ProtoLog.log("LoginService.onDownloadRingRes, res/id/url="+res+"/"+id+"/"+url);
		RingtoneService.getInstance().onDownloadRingRes(res, id, url);
	 	
	}
	
	/**
	 * info must be non-null. Unlike group cards, there is no midnight check here.
	 */
	public void onRecieverBuddyCard(ProtoBuddyCardInfo info) {
		//保存的个人名片信息处理
		ProtoLog.log("LoginService.onRecieverBuddyCardRes,sender="+info.peer+",uid="+info.uid+",nick="+info.nick);
		//handle user info ,display some info
		DBAddBuddyCardTask DBtask = new DBAddBuddyCardTask(info);
        DBService.getInstance().post(DBtask);
        int mSender=info.peer;
        if(PhoneHelper.isBackground(TopcallApplication.context())){
			NotifyHelper.getInstance().showBuddyCard(mSender, "");
		}else{
			boolean isTalking = false;
			if(VoiceMailService.getInstance().canPlayVMailRing(mSender, 0L, false)){
				isTalking = CallService.getInstance().isTalking()||CallService.getInstance().getNativeCallState();
				SoundService.getInstance().playVMail(isTalking);
			}
		}
	}

	public void onSendBuddyCardRes(short res, ProtoBuddyCardInfo info) {
		ProtoLog.log("LoginService.onSendBuddyCardRes, res = "+res + ", buddyUid = "+ info.uid);
		// 0 and 200 mark the card sent (status 2). Any other code marks it failed (status 3).
		switch(res){
       	case 0:
       	case 200:
       		info.status = 2;
       		break;
       	default:	
       		info.status = 3;
	    }
		DBAddBuddyCardTask dbTask = new DBAddBuddyCardTask(info);
		DBService.getInstance().post(dbTask);
		BaseActivity activity = UIService.getInstance().getActiveActivity();
	    if(activity != null){
	    	UISendBuddyCardResTask task = new UISendBuddyCardResTask(res, info);
		    activity.runOnUiThread(task);
	    }

	}
	public void onSendGroupCardRes(int res, int peer, int members, long gid,
			long sstamp, String nick, String uuid) {
		ProtoLog.log("LoginService.onSendGroupCardRes, res = "+res + ", gid = "+ gid);


		// No logged message with this uuid means an outgoing record (dir 2) is rebuilt from the
		// callback, so the result is still shown.
		MsgInfo msg = MsgLogService.getInstance().getMsgInfo(peer, uuid);
		if(msg == null){
			 msg = new MsgInfo();
			 msg.type = 8;
			 msg.dir = 2;
			 msg.uid = peer;
			 msg.file = nick;
			 msg.uuid = uuid;
			 msg.sstamp = sstamp;
			 msg.size = members;	 
			 msg.otherGid = gid;
		}
		
		switch(res){
       	case 0:
       	case 200:
       		msg.status = 2;
       		break;
       	default:	
       		msg.status = 3;
	    }
		MsgLogService.getInstance().addMsg(msg);
		VoiceMailService.getInstance().updateBuddyLogImItem(msg);

	}
	public void onRecvGroupCard(int sender, int receiver, int members, long gid,
			long sstamp, String nick, String uuid) {
		ProtoLog.log("LoginService.onRecvGroupCard, sender = " + sender + ", gid = " + gid);
		
		// Cards addressed to another uid are dropped before anything is stored.
		if( receiver != ProtoMyInfo.getInstance().getUid() ){
			ProtoLog.error("LoginService.onRecvGroupCard, receiver is not me, receiver = "+receiver + ", gid = "+ gid);
			return;
		}
		
		ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(gid);
		// An unknown group triggers a fetch, but the card is stored without waiting for it.
		if(ginfo == null)
			queryGInfo(gid);
		
		MsgInfo msg = new MsgInfo();        
		msg.type = 8;
		msg.dir = 1;
		msg.uid = sender;
		msg.file = nick;
		msg.uuid = uuid;
		msg.sstamp = sstamp;
		msg.size = members;
		msg.otherGid = gid;
		msg.status = 11;
		
		VoiceMailService.getInstance().addBuddyLogImItem(msg);
		MsgLogService.getInstance().addMsg(msg);
		
		// At midnight the card is stored but there is no notification, sound or notify task.
		if(!TimeHelper.isMidNight()){
			if(PhoneHelper.isBackground(TopcallApplication.context())){
				String senderName = DisplayHelper.preferToRemark(TopcallApplication.context(), sender);
				NotifyHelper.getInstance().showGrpCard(sender, senderName);
			}else{
				
				boolean isTalking = false;
				if(VoiceMailService.getInstance().canPlayVMailRing(sender, 0L, false)){
				    	isTalking = CallService.getInstance().isTalking()||CallService.getInstance().getNativeCallState();
				    	SoundService.getInstance().playVMail(isTalking);
			    }
				
			}
			NotifyService.getInstance().startNotifyTask();
		}
	}
	@Override
	public void onSaveGroupRes(int res, long gid, boolean save) {
		
		// The failure toast appears even when the group is not in the database. The save flag is
		// written only on success for a known group.
		if(res != 0)
			PopupUI.getInstance().showToast(TopcallApplication.context(), 
					TopcallApplication.context().getResources().getString(com.syrotix.R.string.str_save_group_fail), 2000);
		ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(gid);	
		
		if(ginfo == null){
			ProtoLog.error("LoginService.onSaveGroupRes, ginfo is null");
		}else if(res == 0){
				DBSaveGroupTask task = new DBSaveGroupTask(gid, save);				
				DBService.getInstance().post(task);	
		}
	}

	@Override
	public void onSetGroupAuthRes(int res, int auth, long gid) {
		ProtoLog.log("LoginService.onSetGroupAuthRes, res="+res+", auth="+auth+", gid="+gid);
		
		// A successful result for an unknown group does nothing. A failure only shows a centered
		// long toast.
		if(res == 0){		
			ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(gid);	
			
			if(ginfo != null){		
				ginfo.auth = auth;
				ginfo.flag = 8192;		
				
				DBAddGroupTask task = new DBAddGroupTask(ginfo);				
	            DBService.getInstance().post(task);
			}
		}else{
			Toast toast = Toast.makeText(TopcallApplication.context(), 
					TopcallApplication.context().getResources().getString(com.syrotix.R.string.str_set_grp_auth_fail), 
					Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.CENTER, 0, 0);  
			toast.show();
		}
	}

}
