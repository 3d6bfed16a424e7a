package com.lorneza.login;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallApplication;
import com.lorneza.app.TopcallSettings;
import com.lorneza.call.CallService;
import com.lorneza.db.DBService;
import com.lorneza.db.task.DBAddBuddySourceTask;
import com.lorneza.db.task.DBAddBuddyTask;
import com.lorneza.db.task.DBAddCallTask;
import com.lorneza.db.task.DBAddGuestTask;
import com.lorneza.db.task.DBBatchUpdateBuddyNewTask;
import com.lorneza.db.task.DBCreateBubbleTask;
import com.lorneza.db.task.DBRefreshContactTask;
import com.lorneza.db.task.DBRemoveBuddyTask;
import com.lorneza.db.task.DBUpdateBuddyInvinTask;
import com.lorneza.db.task.DBUpdateBuddyInvoutTask;
import com.lorneza.db.task.DBUpdateBuddyNewTask;
import com.lorneza.http.HttpSDK;
import com.lorneza.image.ImageService;
import com.lorneza.login.data.BuddySourceInfo;
import com.lorneza.notify.NotifyHelper;
import com.lorneza.protobase.ProtoInviteInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.service.ICoreService;
import com.lorneza.ui.task.UIBuddyInviteTask;
import com.lorneza.ui.task.UIChangePasswordTask;
import com.lorneza.ui.task.UICheckOnlineResTask;
import com.lorneza.ui.task.UINotifyAddBuddyFailTask;
import com.lorneza.ui.task.UIQueryGustInfoFailTask;
import com.lorneza.ui.task.UIRefreshBuddyListTask;
import com.lorneza.ui.task.UISearchUInfoTask;
import com.lorneza.util.OutLogInfoHelper;
import com.lorneza.util.PhoneHelper;
import com.lorneza.util.TimeHelper;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LoginService implements HttpSDK.IHttpListener{	
	
	private ICoreService							mCoreService = null;
	
	private HttpSDK									mHttpSDK = null;
	
	public void onCallStart3rd(long cid, int inviter, int invitee, int caller, int[] uids, int sid, String ip, short port, long stamp)
	{
		long now = System.currentTimeMillis();
		// A nonzero stamp at least 24 hours old (86,400,000 ms) is not started as a live call but
		// is recorded through a DB task run after 2000 ms. A stamp of 0 always goes through to
		// CallService.
		if (now - stamp >= 24*60*60*1000 && stamp != 0){
			ProtoLog.log("LoginService.onCallStart3rd, call 24 hour ago, stamp=" + stamp 
					+ " formatted = " + TimeHelper.formatDateTime(stamp)
					+ "now = " + now + " formated=" + TimeHelper.formatDateTime(now)
					);
			DBAddCallTask task = new DBAddCallTask(inviter, 2, 
					1, 2, stamp, null);
			DBService.getInstance().postDelay(task, 2000);
		}else{
			CallService.getInstance().onCallStart3rd(cid, inviter, invitee, caller, uids, sid,
				ip, port, stamp);
		}
	}

	public void onCallEvent(long cid, int reason, int uid)
	{
		CallService.getInstance().onCallEvent(cid, reason, uid);
	}

	public void onCallUserList(long cid, short num, int[] uids)
	{
		CallService.getInstance().onCallUserList(cid, num, uids);
	}


	public void onCheckOnlineRes(int uid, int status)
	{
		ProtoLog.log("LoginService.onCheckOnlineRes, uid=" + uid + ", ret=" + status);
		Activity activity = UIService.getInstance().getActiveActivity();
		if (activity != null){
			UICheckOnlineResTask task = new UICheckOnlineResTask(uid, status);
			activity.runOnUiThread(task);
		}
	}

	public void onBuddyQueryAddRes(List<BuddySourceInfo> uids, long lastStamp) 
	{
		if (uids != null){
			ProtoLog.log("LoginService.onBuddyQueryAddRes, buddies.size=" + uids.size() + ", lastStamp=" + lastStamp);
			
			int bNewUser = TopcallSettings.getInstance().getIsNewUser();
			int loginSeq = TopcallSettings.getInstance().getLoginSeq();
			
			DBCreateBubbleTask dbTask2 = new DBCreateBubbleTask();
			// Which entries get a bubble depends on login state. A new user on login 1 gets one
			// for every entry. A returning user on login 1 gets them only when lastStamp is
			// nonzero. Any login after the first gets them for every entry. A loginSeq of 0 or
			// less creates none, but the task is still posted.
			if (bNewUser != 0 && loginSeq == 1){
				for (int i = 0; i < uids.size(); i ++){
					BuddySourceInfo uid = uids.get(i);
					int callUid = uid.uid;
					// The stamp is scaled by 1000 before it is used as a time, so 1,600,000,000
					// becomes 1,600,000,000,000. The L suffix keeps the product in long
					// arithmetic.
					dbTask2.addOutLogInfo(
							OutLogInfoHelper.createNewUserBubble(TopcallApplication.context(), callUid, uid.stamp*1000L));
				}
			}else if (loginSeq == 1){ //非新注册用户，首次登陆，离线通知期间的新朋友，需要以气泡的方式显示
				// lastStamp 0 marks the first query, so no bubbles are made for existing buddies.
				if (lastStamp != 0){ //为0代表第一次登陆
					for (int i = 0; i < uids.size(); i ++){
						BuddySourceInfo uid = uids.get(i);
						int callUid = uid.uid;
						dbTask2.addOutLogInfo(
								OutLogInfoHelper.createNewUserBubble(TopcallApplication.context(), callUid, uid.stamp*1000L));
					}
				}
			}else if (loginSeq > 1){
				for (int i = 0; i < uids.size(); i ++){
					BuddySourceInfo uid = uids.get(i);
					int callUid = uid.uid;
					dbTask2.addOutLogInfo(
							OutLogInfoHelper.createNewUserBubble(TopcallApplication.context(), callUid, uid.stamp*1000L));
				}
			}
			DBService.getInstance().post(dbTask2);
			
			DBAddBuddySourceTask dbTask = new DBAddBuddySourceTask(uids);
			DBService.getInstance().post(dbTask);
			
			if (!uids.isEmpty()){
				BuddySourceInfo buddyInfo = uids.get(0);
				long stamp = buddyInfo.stamp;
				// The largest stamp in the list is kept; stamps 5, 9 and 7 give 9. It is saved
				// under key 1 only when positive.
				for (BuddySourceInfo info : uids)
				{
					if (stamp < info.stamp){
						stamp = info.stamp;
					}
				}
				if (stamp > 0){
					this.setLatestQueryStamp(1, stamp);
				}
				
				ArrayList<Integer> mUids = new ArrayList<Integer>();
				for (int i = 0; i < uids.size(); i ++){
					mUids.add(uids.get(i).uid);
				}
				// Portrait lookups for the new sources are deferred by 5000 ms.
				ImageService.getInstance().photoWallQuery(mUids, 5000);
			}
		}
	}	



	public void photoWallQuery(ArrayList<Integer> list, int delayms)
	{
		// A null or empty list sends no request.
		if (list != null && !list.isEmpty()){
			mHttpSDK.photoWallQuery(list, delayms);
		}
	}	

	public void gPhotoWallQuery(ArrayList<Long> list, int delayms)
	{
		// An empty list sends no request.
		if (!list.isEmpty()){
			mHttpSDK.gPhotoWallQuery(list, delayms);
		}
	}
	
	public void photoWallGetPortraits(ArrayList<Integer> list)
	{
		if (!list.isEmpty()){
			int uid = ProtoMyInfo.getInstance().getUid();
			mHttpSDK.photoWallGetPortraits(uid, list);
		}
	}

	public void photoWallGetGPortraits(ArrayList<Long> list)
	{
		if (!list.isEmpty()){
			int uid = ProtoMyInfo.getInstance().getUid();
			mHttpSDK.photoWallGetGPortraits(uid, list);
		}
	}

	public void onBuddyQueryDelRes(int[] buddies)
	{
		if (buddies != null){
			ProtoLog.log("LoginService.onBuddyQueryDelRes, buddies.size=" + buddies.length);
			
			for (int i = 0; i < buddies.length; i ++)
			{
				DBRemoveBuddyTask task = new DBRemoveBuddyTask(buddies[i]);
				// Each removal is posted on its own, each delayed 5000 ms.
				DBService.getInstance().postDelay(task, 5000);
			}
		}
	}	


	public void onBuddyQueryInvinRes(ArrayList<ProtoInviteInfo> buddies)
	{
		if (buddies != null){
			// The system notification is shown only while the app is in the background; in the
			// foreground the UI task below reports the invites.
			if (PhoneHelper.isBackground(TopcallApplication.context())){
				NotifyHelper.getInstance().showBuddyInvite(
						TopcallApplication.context().getString(com.syrotix.R.string.str_new_buddy_respond));
			}else{
				ProtoLog.log("LoginService.onNotifyQueryBuddyAdds,isBackground=false");
			}
			
			ProtoLog.log("LoginService.onBuddyQueryInvinRes, buddies.size=" + buddies.size());
			
			ArrayList<Integer> uids = new ArrayList<Integer>();
			for (int i = 0; i < buddies.size(); i ++){
				// Entries with uid 0 are left out of the UI and portrait requests. The DB task
				// still gets the full list, including them.
				if (buddies.get(i).uid != 0){
					uids.add(buddies.get(i).uid);
				}
			}
			
			Activity activity = UIService.getInstance().getActiveActivity();
			if (activity != null){
				UIBuddyInviteTask task = new UIBuddyInviteTask(uids);
				activity.runOnUiThread(task);
			}

			//请求头像
			ImageService.getInstance().photoWallQuery(uids, 0);
			DBUpdateBuddyInvinTask task = new DBUpdateBuddyInvinTask(buddies);
			DBService.getInstance().postDelay(task, 2000);
		}
	}

	public void onBuddyQueryInvoutRes(ArrayList<ProtoInviteInfo> buddies)
	{
		if (buddies != null){
			ArrayList<Integer> uids = new ArrayList<Integer>();
			for (int i = 0; i < buddies.size(); i ++){
				if (buddies.get(i).uid != 0){
					uids.add(buddies.get(i).uid);
				}
			}
			//请求头像
			ImageService.getInstance().photoWallQuery(uids, 0);
			ProtoLog.log("LoginService.onBuddyQueryInvoutRes, buddies.size=" + buddies.size());
			DBUpdateBuddyInvoutTask task = new DBUpdateBuddyInvoutTask(buddies);
			DBService.getInstance().postDelay(task, 2000);
		}
	}	

	public void onBuddyRecommendListRes(ArrayList<ProtoInviteInfo> buddies)
	{
		if (buddies != null){
			ArrayList<Integer> uids = new ArrayList<Integer>();
			// The highest stamp among entries with nonzero uid is saved under key 3. Nothing is
			// saved if none is positive.
			long maxStamp = 0;
			for (int i = 0; i < buddies.size(); i ++){
				if (buddies.get(i).uid != 0){
					uids.add(buddies.get(i).uid);
					if (maxStamp == 0){
						maxStamp = buddies.get(i).stamp;
					}else if (maxStamp < buddies.get(i).stamp){
						maxStamp = buddies.get(i).stamp;
					}
				}
			}
			//请求头像
			ImageService.getInstance().photoWallQuery(uids, 0);
			
			DBRefreshContactTask task = new DBRefreshContactTask(buddies);
			DBService.getInstance().post(task);
			ProtoLog.log("LoginService.onBuddyRecommendListRes, buddies.size=" + buddies.size());
			
			DBUpdateBuddyInvoutTask task2 = new DBUpdateBuddyInvoutTask(buddies);
			DBService.getInstance().post(task2);
			if (maxStamp > 0){
				this.setLatestQueryStamp(3, maxStamp);
			}
		}
	}


	@Override
	public void onBuddyDeleteRes(int peerUid) 
	{
		if (peerUid != 0) {
			DBRemoveBuddyTask dbTask = new DBRemoveBuddyTask(peerUid);
			DBService.getInstance().post(dbTask);
		}

		BaseActivity activity = UIService.getInstance().getActiveActivity();

		if (activity != null) {
			UIRefreshBuddyListTask refreshTask = new UIRefreshBuddyListTask();// 更新联系人
			activity.runOnUiThread(refreshTask);
		}
		
	}

	@Override
	public void onBuddyAddRes(int resultId, int peerUid) 
	{
		// Any nonzero resultId counts as a failure and only shows a toast. The buddy list is
		// refreshed only on success.
		if (resultId != 0) {
			Toast toast = Toast.makeText(TopcallApplication.context(),  
					  TopcallApplication.context().getResources().getString(com.syrotix.R.string.str_add_buddy_failed), Toast.LENGTH_LONG);  
			toast.setGravity(Gravity.CENTER, 0, 0); 
	        toast.show();
		} else {

			BaseActivity activity = UIService.getInstance().getActiveActivity();

			if (activity != null) {
				UIRefreshBuddyListTask refreshTask = new UIRefreshBuddyListTask();// 更新联系人
				activity.runOnUiThread(refreshTask);
			}
		}
	}

	@Override
	public void onChangePswRes(int result) 
	{
		ProtoLog.log("LoginService.onChangePswRes");
		UIChangePasswordTask task= new UIChangePasswordTask(result);
		DBService.getInstance().post(task);
	}

	@Override
	public void onBuddyInviteRes(int result, int uid, String nick, int source, long stamp) 
	{
		// Both 0 and 200 are treated as success.
		if (result != 0 && result != 200) {
			Toast toast = Toast.makeText(TopcallApplication.context(),  
					  TopcallApplication.context().getResources().getString(com.syrotix.R.string.str_add_buddy_failed), Toast.LENGTH_LONG);  
			toast.setGravity(Gravity.CENTER, 0, 0); 
	        toast.show();
	        
	        UINotifyAddBuddyFailTask uitask = new UINotifyAddBuddyFailTask(uid);
			BaseActivity activity = UIService.getInstance().getActiveActivity();
			
	        //将uid知会UI层
			if (activity != null){
				activity.runOnUiThread(uitask);
	        }
			
		} else {
			ProtoLog.log("LoginService.onBuddyInviteRes, uid=" + uid + ", nick=" + nick + ", source=" + source);
			
			ProtoInviteInfo info = new ProtoInviteInfo();
			info.uid    = uid;
			info.nick   = nick;
			info.source = source;
			// An accepted invite is stored as one outgoing record with status 3.
			info.status = 3;
			info.stamp  = stamp;
			
			ArrayList<ProtoInviteInfo> buddies = new ArrayList<ProtoInviteInfo>();
			buddies.add(info);
			
			DBUpdateBuddyInvoutTask dbTask = new DBUpdateBuddyInvoutTask(buddies);
			DBService.getInstance().post(dbTask);
		}
	}	

	@Override
	public void onUInfoQueryRes(int resultId, int uid, ArrayList<ProtoUInfo> list) 
	{
		if (list != null && list.size() != 0){
			ProtoLog.log("LoginService.onUInfoQueryRes, res=" + resultId + ", uinfos.size()=" + list.size());
			
			boolean bDirty = false;
			ArrayList<ProtoUInfo> guests = new ArrayList<ProtoUInfo>();
			ArrayList<ProtoUInfo> newBuddys = new ArrayList<ProtoUInfo>(); 
			ArrayList<Integer> imgUids = new ArrayList<Integer>();
			
			DBAddBuddyTask dbtask = new DBAddBuddyTask();
			// A null entry in the list is skipped.
			for (int i = 0; i < list.size(); i ++){
				ProtoUInfo uinfo = list.get(i);
			
				if (uinfo != null){
					//设置当前用户是否允许认证添加好友
					if (uinfo.uid == ProtoMyInfo.getInstance().getUid()){
						TopcallSettings.getInstance().setAutoAddBuddy(uinfo.verify);
					}
					
					ProtoUInfo old = DBService.getInstance().getBuddyTable().getBuddy(uinfo.uid);
					if (old != null){
						
						boolean hasImage = ImageService.getInstance().hasSmallImage(uinfo.uid);
						// The portrait is fetched again when the server image sequence is newer.
						// It is also fetched when the sequence is nonzero but no small image is
						// cached locally.
						if (old.imgseq < uinfo.imgseq){
							imgUids.add(uinfo.uid);
						}else if (uinfo.imgseq != 0 && !hasImage){
							imgUids.add(uinfo.uid);
						}
						
						dbtask.addBuddy(uinfo);
						// The lists are marked dirty when a nick changes or appears. A nick that
						// turns null does not count.
						if (old.nick != null){
							if (uinfo.nick != null && !old.nick.equals(uinfo.nick)){
								bDirty = true;
							}
						}else{
							if (uinfo.nick != null){
								bDirty = true;
							}
						}
					}else{
						// A uid that is not a buddy is always saved as a guest. Its portrait is
						// requested only when a stored guest has an older image sequence.
						ProtoUInfo oldguest = DBService.getInstance().getGuestTable().getGuest(uinfo.uid);
						if (oldguest != null){
							if (oldguest.imgseq < uinfo.imgseq){
								imgUids.add(uinfo.uid);
							}
						}
						guests.add(uinfo);
					}
					// Only uids already in the new-buddy table are sent to the batch update.
					if (DBService.getInstance().getBuddyNewTable().getBuddyNew(uinfo.uid) != null){
						newBuddys.add(uinfo);
					}
				}
			}
			//处理在列表中的图片
			ImageService.getInstance().photoWallQuery(imgUids, 5000);
			DBService.getInstance().post(dbtask);
			
			DBAddGuestTask task = new DBAddGuestTask(guests);
			DBService.getInstance().post(task);
			
			//更新new buddy table
			DBBatchUpdateBuddyNewTask buddyNewTask = new DBBatchUpdateBuddyNewTask(newBuddys);
			DBService.getInstance().post(buddyNewTask);
			
			// A nick change marks both the buddy list and the call log dirty.
			if (bDirty){
				DBService.getInstance().setBuddyListDirty(true);
				DBService.getInstance().setCallLogDirty(true);
			}
		}
	}

	@Override
	public void onUInfoSearchRes(int res, int uid, ArrayList<ProtoUInfo> uinfos, String filter) 
	{
		ProtoLog.log("LoginService.onUInfoSearchRes, res=" + res + ", uid=" + uid);
			
		if (uinfos != null){
			for (ProtoUInfo uinfo : uinfos){

				// The search filter is stored in the field that matches the result source: 2 fills
				// mobile, 3 fills passport.
				if (uinfo.source == 2){
					uinfo.mobile = filter;
				}else if (uinfo.source == 3){
					uinfo.passport = filter;
				}
				
				// Setting imgseq to -1 keeps the stored sequence below any nonnegative server
				// value. Later imgseq comparisons in this class then treat the portrait as
				// outdated.
				uinfo.imgseq = -1;

				ProtoUInfo buddyInfo = DBService.getInstance().getBuddyTable().getBuddy(uinfo.uid);

				// Any missing small portrait is downloaded right away, for buddies and non-buddies
				// alike.
				if (!ImageService.getInstance().hasSmallImage(uinfo.uid)){
					ImageService.getInstance().downloadSmallImage(uinfo.uid, ImageService.getInstance().getPortraitName(uinfo.uid));
				}
					
				if (buddyInfo == null){
					DBAddGuestTask task = new DBAddGuestTask(uinfo);
					DBService.getInstance().post(task);
				}else{
					DBAddBuddyTask task = new DBAddBuddyTask();
					task.addBuddy(uinfo);
					DBService.getInstance().post(task);
				}
			}
		
			Activity activity = UIService.getInstance().getActiveActivity();
			if (activity != null){
				UISearchUInfoTask uitask = new UISearchUInfoTask(res, uid, uinfos);
				activity.runOnUiThread(uitask);
			}
		}
	}
	
	@Override
	public void onQueryGuestRes(int res, ArrayList<ProtoUInfo> uinfos) 
	{
		// A null or empty result is passed to the UI as a failure with the server result code.
		if (uinfos != null && uinfos.size() != 0)
		{
			ProtoLog.log("LoginService.onQueryGuestRes, res=" + res + ", uinfos.size=" + uinfos.size());
			
			Iterator<ProtoUInfo> iterator = uinfos.iterator();
			boolean bDirty = false;
			ArrayList<Integer> mUids = new ArrayList<Integer>();
			while (iterator.hasNext()){
				ProtoUInfo uinfo = iterator.next();
				ProtoUInfo old = DBService.getInstance().getGuestTable().getGuest(uinfo.uid);
				if (old != null){
					if (old.imgseq < uinfo.imgseq){
						mUids.add(old.uid);
					}
					if (old.nick != null){
						if (uinfo.nick != null && !old.nick.equals(uinfo.nick)){
							bDirty = true;
						}
					}else{
						if (uinfo.nick != null){
							bDirty = true;
						}
					}
				}else{
					//未请求过的UID，还是要请求头像
					if (!ImageService.getInstance().photowallContainUid(uinfo.uid) && uinfo.imgseq != 0){
						mUids.add(uinfo.uid);
					}
				}
			}
			
			ImageService.getInstance().photoWallQuery(mUids, 0);
			
			if (bDirty){
				DBService.getInstance().setBuddyListDirty(true);
				DBService.getInstance().setCallLogDirty(true);
			}
			
			//更新new buddy table
			DBBatchUpdateBuddyNewTask dbTask = new DBBatchUpdateBuddyNewTask(uinfos);
			DBService.getInstance().post(dbTask);
			
			DBAddGuestTask task = new DBAddGuestTask(uinfos);
			DBService.getInstance().post(task);
			
		}
		else
		{
			ProtoLog.log("LoginService.onQueryGuestRes, uinfos is empty, res=" + res);
			
			Activity activity = UIService.getInstance().getActiveActivity();
			if (activity != null){
				UIQueryGustInfoFailTask uitask = new UIQueryGustInfoFailTask(res);
				activity.runOnUiThread(uitask);
			}
		}
	}

	@Override
	public void onUInfoGuestRes(int res, int uid, ProtoUInfo uinfo) 
	{
		if (uinfo != null)
		{
			ProtoLog.log("LoginService.onUInfoGuestRes, res=" + res + ", uid=" + uid);
			ProtoUInfo old = DBService.getInstance().getGuestTable().getGuest(uinfo.uid);
			ArrayList<Integer> uids = new ArrayList<Integer>();
			if (old != null){
				// The new-buddy update runs only for a guest that is already stored.
				DBUpdateBuddyNewTask dbTask = new DBUpdateBuddyNewTask(uinfo);
				DBService.getInstance().post(dbTask);
				
				if (old.imgseq < uinfo.imgseq){
					uids.add(uinfo.uid);
				}
			}else{
				if (!ImageService.getInstance().photowallContainUid(uinfo.uid) && uinfo.imgseq != 0){
					uids.add(uinfo.uid);
				}
			}

			//处理在列表中的图片
			ImageService.getInstance().photoWallQuery(uids, 0);
			
			boolean bDirty = false;
			if (old != null){
				if (old.nick != null){
					if (uinfo.nick != null && !old.nick.equals(uinfo.nick)){
						bDirty = true;
					}
				}else{
					if (uinfo.nick != null){
						bDirty = true;
					}
				}
			}
			
			if (bDirty){
				DBService.getInstance().setBuddyListDirty(true);
				DBService.getInstance().setCallLogDirty(true);
			}
				
			DBAddGuestTask task = new DBAddGuestTask(uinfo);
			DBService.getInstance().post(task);

		}
	}

	@Override
	public void onQueryMyInfoRes(int res, int uid, ProtoUInfo uinfo) 
	{
		ProtoLog.log("LoginService.onQueryMyInfoRes, res=" + res + ", uid=" + uid);
		
		if (uinfo != null){
			//更新个人设置信息
			int autoAddBuddy = 0;
			// Here verify 1 maps to autoAddBuddy 0, and any other value maps to 1.
			if (uinfo.verify == 1){
				autoAddBuddy = 0;
			}else{
				autoAddBuddy = 1;
			}
			TopcallSettings.getInstance().setAutoAddBuddy(autoAddBuddy);
				
			ProtoUInfo old = DBService.getInstance().getBuddyTable().getBuddy(uinfo.uid);
			// Our own portrait is queried when we are not yet in the buddy table or when the
			// server sequence is newer.
			if (old != null){
				if (old.imgseq < uinfo.imgseq){
					ImageService.getInstance().photoWallQuery(uinfo.uid, 0);
				}
			}else{
				ImageService.getInstance().photoWallQuery(uinfo.uid, 0);
			}

			//作为buddy进行保存
			DBAddBuddyTask task = new DBAddBuddyTask();
			task.addBuddy(uinfo);
			DBService.getInstance().post(task);
			//设置已经查询完信息
			ProtoMyInfo.getInstance().setQueryUinfo(true);
			
			//更新coreService中的昵称
			try {
				String name = uinfo.nick;
				// A null or empty nick is replaced by the localized new-user string before it goes
				// to the core service.
				if (name == null || name.isEmpty()){
					name = TopcallApplication.context().getResources().getString(com.syrotix.R.string.str_new_user);
				}
				
				// If the core service is not set, the nick update is only logged. Any exception is
				// logged and never reaches the caller.
				if (mCoreService != null){
					mCoreService.setMyNick(name);
				}else{
					ProtoLog.log("LoginService.login, mCoreService is null.");
				}
			} catch (Exception e) {
				ProtoLog.error("LoginService.login, ex=" + e.getMessage());
			}
		}
	}
	
	@Override
	public void onGetVoiceRes(int res, int uid) {
	}
}
