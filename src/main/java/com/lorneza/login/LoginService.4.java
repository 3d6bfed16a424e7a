package com.lorneza.login;

import android.app.Activity;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallSettings;
import com.lorneza.bulletin.BulletinService;
import com.lorneza.call.CallService;
import com.lorneza.checkin.CheckinService;
import com.lorneza.db.DBService;
import com.lorneza.db.task.DBAddBuddyTask;
import com.lorneza.db.task.DBAddCalendarTask;
import com.lorneza.db.task.DBAddCallTask;
import com.lorneza.db.task.DBAddCheckinTask;
import com.lorneza.db.task.DBAddGuestTask;
import com.lorneza.download.FileDownloadService;
import com.lorneza.group.GroupService;
import com.lorneza.group.task.QueryGroupListTask;
import com.lorneza.http.HttpSDK;
import com.lorneza.lbs.LbsService;
import com.lorneza.mipush.MiPushService;
import com.lorneza.model.CalendarItem;
import com.lorneza.protobase.ProtoBulletinInfo;
import com.lorneza.protobase.ProtoCheckin;
import com.lorneza.protobase.ProtoDevice;
import com.lorneza.protobase.ProtoInviteInfo;
import com.lorneza.protobase.ProtoLbsInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.protobase.ProtoWorker;
import com.lorneza.service.ICoreService;
import com.lorneza.ui.task.UIBindPassportTask;
import com.lorneza.ui.task.UIHoldReqTask;
import com.lorneza.ui.task.UIInviteCallAckTask;
import com.lorneza.ui.task.UIInviteCallResTask;
import com.lorneza.ui.task.UIJoinedCallTask;
import com.lorneza.ui.task.UIKickoffTask;
import com.lorneza.ui.task.UILoginConnTask;
import com.lorneza.ui.task.UILoginDisconnTask;
import com.lorneza.ui.task.UILoginResTask;
import com.lorneza.ui.task.UIRefreshAddBuddyStatusTask;
import com.lorneza.ui.task.UIRefreshMatchListTask;
import com.lorneza.ui.task.UIRegCodeResTask;
import com.lorneza.ui.task.UIRegResTask;
import com.lorneza.ui.task.UIRegWeiboResTask;
import com.lorneza.ui.task.UIUpdateMainFrameRedPointTask;
import com.lorneza.ui.task.UIUpdateUInfoTask;
import com.lorneza.util.PhoneHelper;
import com.lorneza.util.TimeHelper;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Bridges HttpSDK callbacks to the other services and to the UI thread. UI tasks are posted only
 * when an active activity exists; otherwise the update is dropped, sometimes with an error logged.
 * The synchronized request methods serialize calls into mHttpSDK, and they log failures instead of
 * throwing them.
 */
public class LoginService implements HttpSDK.IHttpListener
{
	private ICoreService  mCoreService = null;

	private HttpSDK mHttpSDK = null;
	
	private boolean mHadOffLineMsgRing = false;

	public synchronized void downloadBulletins(ArrayList<ProtoBulletinInfo> bulls)
	{
		try
		{
			for (int i=0; i<bulls.size(); i++)
			{
				ProtoBulletinInfo info = bulls.get(i);
				if (info != null)
				{
					// Filename is the text after the last '/'. With no '/', lastIndexOf gives -1,
					// so index is 0 and the whole content is used.
					int index = info.content.lastIndexOf("/") + 1;
					String filename = info.content.substring(index);
					String filepath = "";
					// Types other than 2 and 3 keep an empty filepath, and the download is still
					// requested.
					switch (info.type)
					{
						case 2:
							filepath = BulletinService.getInstance().getImgPath(filename);
							break;
						case 3:
							filepath = BulletinService.getInstance().getFilePath(filename);
							break;
					}
					mHttpSDK.downloadBulletin(info, filepath);
				}
			}
		} catch (Exception e) {
			// One failing entry, or a null list, aborts the remaining downloads.
			ProtoLog.error("LoginService.downloadBulletins, ex=" + e.getMessage());
		}
	}

	public synchronized void notifyVoiceMailStatus(long vmid, int peer)
	{
		try
		{
			mHttpSDK.notifyVoiceMailStatus(vmid, peer);
		} catch (Exception e) {
			ProtoLog.error("LoginService.notifyVoiceMailStatus, ex=" + e.getMessage());
		}
	}

	public synchronized void notifyVoiceMailRemove(long vmid, int peer)
	{
		try
		{
			mHttpSDK.notifyVoiceMailRemove(vmid, peer);
		} catch (Exception e) {
			ProtoLog.error("LoginService.notifyVoiceMailRemove, ex=" + e.getMessage());
		}
	}

	public synchronized void queryRingList()
	{
		try
		{
			mHttpSDK.getRingList();
		} catch (Exception e) {
			ProtoLog.error("LoginService.getRingtoneList, ex=" + e.getMessage());
		}
	}

	public synchronized void downloadRing(int id, String url, String filepath)
	{
		try
		{
			mHttpSDK.downloadRing(id, url, filepath);
		} catch (Exception e) {
			ProtoLog.error("LoginService.downloadRing, ex=" + e.getMessage());
		}
	}

	public synchronized void queryCityUsers(int uid, int city, int csup, int csdn, ProtoUInfo info, int num)
	{
		try
		{
			mHttpSDK.queryCityUsers(uid, city, csup, csdn, info, num);
		} catch (Exception e) {
			ProtoLog.error("LoginService.queryCityUsers, ex=" + e.getMessage());
		}
	}

	public synchronized void lbzCreate(int cat, int lat, int lot, String name, String addr, String menu)
	{
		try
		{
			mHttpSDK.lbzCreate(cat, lat, lot, name, addr, menu);
		} catch (Exception e) {
			ProtoLog.error("LoginService.lbzSearch, ex=" + e.getMessage());
		}
	}

	public synchronized void lbzSearch(int cat, double lat, double lot)
	{
		try
		{
			mHttpSDK.lbzSearch(cat, lat, lot);
		} catch (Exception e) {
			ProtoLog.error("LoginService.lbzSearch, ex=" + e.getMessage());
		}
	}

	public void onConnected()
	{
		ProtoLog.log("LoginService.onConnected.");
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			UILoginConnTask task = new UILoginConnTask();
			activity.runOnUiThread(task);
		}
	}

	public void onDisconnected()
	{
		ProtoLog.log("LoginService.onDisconnected.");
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			UILoginDisconnTask task = new UILoginDisconnTask();
			activity.runOnUiThread(task);
		}
	}
	
	private void checkGCallState()
	{
		ProtoLog.log("LoginService.checkGCallState.");

		// rejoin if need
		long gid = GroupService.getInstance().getGid();
		// A nonzero gid is taken as an unfinished group call, which is rejoined after login.
		if (gid != 0)
		{
			ProtoLog.log("LoginService.checkGCallState, rejoin gcall, gid=" + gid);
			joinGCall(gid);
		}
	}

	@Override
	public void onQueryDeviceInfoRes(ProtoDevice info)
	{
		if (info != null)
		{
			ProtoLog.log("LoginService.onQueryDeviceInfoRes, brand/os=" + info.brand + "/" + info.os);
		}
	}

	@Override
	public void onUdbReg1Res(int res, String mobile, String code)
	{
		ProtoLog.log("LoginService.onUdbReg1Res, res=" + res + ", mobile=" + mobile);
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			UIRegCodeResTask task = new UIRegCodeResTask(res, mobile, code);
			activity.runOnUiThread(task);
		}
		else
		{
			ProtoLog.error("LoginService.onRegisterRes, activity==null.");
		}
	}

	@Override
	public void onUdbReg2Res(int ret, String mobile, int uid, int exist)
	{
		ProtoLog.log("LoginService.onUdbReg2Res, ret=" + ret + ", mobile=" + mobile + ", uid=" + uid + ", exist=" + exist);
		// A uid of 0 leaves the stored uid untouched and skips the profile query and push alias.
		// The UI result is still posted.
		if (uid != 0)
		{
			ProtoMyInfo.getInstance().setUid(uid);
			TopcallSettings.getInstance().setUid(uid);

			try
			{
				if (mCoreService != null)
				{
					// The settings uid was set just above, so this queries the user's own info.
					mHttpSDK.queryUInfo(TopcallSettings.getInstance().getUid(), uid);
				}
			} catch (Exception e) {
				ProtoLog.error("LoginService.onUdbReg2Res, e=" + e.getMessage());
			}
			
			// bind xiaomi push
			MiPushService.getInstance().setAlias();
		}
		
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			UIRegResTask task = new UIRegResTask(ret, mobile, uid, exist);
			activity.runOnUiThread(task);
		}
		else
		{
			ProtoLog.error("LoginService.onUdbReg2Res, activity==null.");
		}
	}

	@Override
	public void onUdbRegWeiboRes(int res, String weibo_id, int uid, boolean is_reg)
	{
		ProtoLog.log("LoginServce.onUdbRegWeiboRes, res/weibo/uid/exist=" + res + "/" + weibo_id + "/" + uid + "/" + is_reg);
		if (uid != 0)
		{
			ProtoMyInfo.getInstance().setUid(uid);
			TopcallSettings.getInstance().setUid(uid);
			
			try
			{
				if (mCoreService != null)
				{
					mHttpSDK.queryUInfo(TopcallSettings.getInstance().getUid(), uid);
				}
			} catch (Exception e) {
				ProtoLog.error("LoginService.onUdbRegWeiboRes, e=" + e.getMessage());
			}
			
			// bind xiaomi push
			MiPushService.getInstance().setAlias();
		}
		
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			UIRegWeiboResTask task = new UIRegWeiboResTask(res, weibo_id, uid, is_reg);
			activity.runOnUiThread(task);
		}
		else
		{
			ProtoLog.error("LoginService.onUdbReg2Res, activity==null.");
		}
	}

	@Override
	public void onUdbGetRes(int ret, String mobile, String passport, int uid)
	{
		ProtoLog.log("LoginService.onUdbGetRes, ret=" + ret + ", mobile=" + mobile + ", passport=" + passport + ", uid=" + uid);
	}
	
	@Override
	public void onBindPassportRes(int res, int uid, String passport)
	{
		ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(uid);
		// Nothing happens, not even a UI update, when uid is not in the buddy table.
		if (uinfo != null)
		{
			if(res == 0)
			{
				TopcallSettings.getInstance().setPassport(passport);
				if(uinfo != null)uinfo.passport = passport;
			}else{
				// On failure the cached passport is cleared.
				uinfo.passport = null;
			}
			BaseActivity activity = UIService.getInstance().getActiveActivity();
			if(activity != null){
				UIBindPassportTask task = new UIBindPassportTask(res, uid, passport);
				activity.runOnUiThread(task);
			}
		}
	}

	@Override
	public void onGetPassportRes(int res, int uid, String passport)
	{
		if (res == 0)
		{
			ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(uid);
			if (uinfo != null)
			{
				uinfo.passport = passport;
				// A buddy row is updated and persisted. Otherwise the guest table is tried. If
				// neither holds uid, uinfo stays null and is passed to the UI task as null.
				uinfo.flag = 65536;
				
				// 同步到本地
				DBAddBuddyTask task = new DBAddBuddyTask();
				task.addBuddy(uinfo);
				DBService.getInstance().post(task);
			}
			else
			{
				uinfo = DBService.getInstance().getGuestTable().getGuest(uid);
				if (uinfo != null)
				{
					uinfo.passport = passport;
					
					// 同步到本地
					DBAddGuestTask task = new DBAddGuestTask(uinfo);
					DBService.getInstance().post(task);
				}
			}
			
			// 更新我自己的passport
			if (uid == ProtoMyInfo.getInstance().getUid())
			{
				TopcallSettings.getInstance().setPassport(passport);
			}
			
			BaseActivity activity = UIService.getInstance().getActiveActivity();
			if (activity != null)
			{
				UIUpdateUInfoTask task = new UIUpdateUInfoTask(uid, uinfo);
				activity.runOnUiThread(task);
			}
		}
	}

	public void onLoginRes(int res, int uid, String passport)
	{
		ProtoLog.log("LoginService.onLoginRes, uid=" + uid + ", res=" + res);
		if (res == 0)
		{
			try
			{
				// lastUid and the stored login seq must be read before setUid below overwrites the
				// settings. Otherwise the account-switch test would always see the new uid.
				int lastUid = TopcallSettings.getInstance().getLastUid();
				int seq = TopcallSettings.getInstance().getLoginSeq();
				
				ProtoMyInfo.getInstance().setUid(uid);
				
				TopcallSettings.getInstance().setUid(uid);
				TopcallSettings.getInstance().setPassport(passport);
				
				// reset
				if (lastUid == 0 || lastUid == uid)
				{
					seq++;
					TopcallSettings.getInstance().setLoginSeq(seq);
				}
				else
				{
					TopcallSettings.getInstance().setLoginSeq(1);
				}
				
				// bind xiaomi push
				MiPushService.getInstance().setAlias();
				
				// check GCall state
				checkGCallState();

				// init latest query stamp
				setLatestQueryStamp();
				
				// 查询我的资料
				ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(uid);
				// Own profile is fetched again when there is no cached buddy row for this uid, or
				// when its passport or mobile is null or empty.
				if (uinfo == null || uinfo.passport == null || uinfo.passport.length() == 0 || uinfo.mobile == null || uinfo.mobile.length() == 0)
				{
					queryMyInfo();
				}

				// The group list is queried at once only when the local seq is 1. Otherwise the
				// query is posted with a 300000 ms (5 minute) delay.
				if (seq == 1)
				{
					// 查询群列表
					queryGList(false);
				}
				else
				{
					QueryGroupListTask glTask = new QueryGroupListTask(false);
					ProtoWorker.getInstance().post(glTask, 300000);
				}

				// 查询群请求
				queryGrpReqs();
				
				httpRetry();
				
				// 查询公告
				queryBulletins();
				
				// 启动下载服务
				FileDownloadService.getInstance().start();
				
				// Reset on every successful login.
				mHadOffLineMsgRing = false;
			}
			catch (Exception e)
			{
				// Any exception skips the remaining login steps. The UI below still receives the
				// login result.
				ProtoLog.error("LoginService.onLoginRes, exception:" + e.toString());
			}
		}

		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			UILoginResTask task = new UILoginResTask(res);
			activity.runOnUiThread(task);
		}
		else
		{
			ProtoLog.error("LoginService.onLoginRes, activity==null.");
		}
	}

	public void onKickoff(int peer, int reason)
	{
		ProtoLog.log("LoginService.onKickoff, uid=" + peer + ", reason=" + reason);
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			UIKickoffTask task = new UIKickoffTask(reason);
			activity.runOnUiThread(task);
		}
	}

/**********************************************************************************************************************/

	public void onCheckin(int uid, int lat, int lot, String address, String status, long stamp)
	{
		ProtoLog.log("LoginService.onCheckin, uid=" + uid + ", addr=" + address);
		// A check-in is kept only if lat, lot and stamp are nonzero and address is non-empty. A
		// point exactly on the equator or the prime meridian is dropped too.
		if (lat != 0 && lot != 0 && address != null && address.length() != 0 && stamp != 0)
		{
			ProtoCheckin checkin = new ProtoCheckin();
			checkin.uid = uid;
			checkin.lat = lat;
			checkin.lot = lot;
			checkin.address = address;
			checkin.status = status;
			checkin.stamp = stamp;
			
			ProtoLbsInfo lbs = LbsService.getInstance().getLbsInfo();
			if (lbs != null && lbs.lat != 0 && lbs.lot != 0)
			{
				// lat and lot arrive as integers scaled by 1000000. For example, 31230416 becomes
				// 31.230416.
				double dlat = ((double)lat)/1000000;
				double dlot = ((double)lot)/1000000;
				// 算出距离
				double distance = PhoneHelper.getDistance(lbs.lat, lbs.lot, dlat, dlot);
				// The distance is truncated to int before it is formatted and appended to the
				// address. It is computed only when a nonzero own location is known.
				checkin.dist = (int)distance;
				checkin.address = checkin.address + LbsService.getInstance().formatDistance(checkin.dist);
			}
			
			// 保存到内存
			CheckinService.getInstance().addCheckin(checkin);
			
			// 更新设置
			TopcallSettings.getInstance().setCheckinStamp(stamp);

			// 显示小红点
			UIUpdateMainFrameRedPointTask task = new UIUpdateMainFrameRedPointTask(2);
			// The red point goes to the main frame, not the active activity, so it shows even
			// while another screen is open.
			BaseActivity activity = UIService.getInstance().getMainFrame();
			if (activity != null)
			{
				activity.runOnUiThread(task);
			}
			
			// 保存本地
			DBAddCheckinTask dbTask = new DBAddCheckinTask();
			dbTask.addCheckin(checkin);
			DBService.getInstance().postLp(dbTask);
		}
	}

	// 处理未处理的邀请列表
	public void onBuddyInviteListRes(ArrayList<ProtoInviteInfo> invinList, ArrayList<ProtoInviteInfo> invoutList)
	{
		// stamp becomes the largest invite stamp across both lists, and 0 when both are empty or
		// null.
		long stamp = 0;
		if (invinList != null && invinList.size() > 0)
		{
			stamp = invinList.get(0).stamp;
			for (ProtoInviteInfo info : invinList)
			{
				if (stamp < info.stamp)stamp = info.stamp;
			}
			
			onBuddyQueryInvinRes(invinList);
		}
		
		long stamp1 = 0;
		if (invoutList != null && invoutList.size() > 0)
		{
			stamp1 = invoutList.get(0).stamp;
			for (ProtoInviteInfo info : invoutList)
			{
				if (stamp1 < info.stamp)stamp1 = info.stamp;
			}
			
			onBuddyQueryInvoutRes(invoutList);
		}

		if (stamp < stamp1)stamp = stamp1;
		// Integer division drops the last three digits. For example, 1700000000123 becomes
		// 1700000000.
		if (stamp > 0)setLatestQueryStamp(2, stamp/1000);
		
		if ((invinList != null && invinList.size() > 0) || (invoutList != null && invoutList.size() > 0))
		{
			// 刷新加好友界面
			if (UIService.getInstance().getViewId() == 13)
			{
				UIRefreshAddBuddyStatusTask task = new UIRefreshAddBuddyStatusTask();
				UIService.getInstance().getActiveActivity().runOnUiThread(task);
			}
			
			// 刷新匹配界面
			if (UIService.getInstance().getViewId() == 50)
			{
				UIRefreshMatchListTask task = new UIRefreshMatchListTask();
				UIService.getInstance().getActiveActivity().runOnUiThread(task);
			}
		}
	}

	public void onInviteReq(long stamp, int sid, int uid, String nick, String ip, short port, int type)
	{
		ProtoLog.log("LoginService.onInviteReq, sid=" + sid + ", uid= " + uid + ", ip=" + ip + ", port=" + port);

		int myuid = TopcallSettings.getInstance().getUid();
		// An invite from one's own uid is answered through acceptCall with result 1 instead of
		// going to CallService.
		if (uid == myuid)
		{
			ProtoLog.error("LoginService.onInviteReq, can't call self, uid/myuid=" + uid);
			acceptCall(1, sid, uid, myuid);
		}
		else
		{
			long curTime = System.currentTimeMillis();
			// 24*60*60*1000 = 86400000 ms. A stamp of 0 is never treated as stale. Invites older
			// than this are only logged in the call history and not rung.
			if (curTime - stamp >= 24*60*60*1000 && stamp != 0)
			{
				ProtoLog.log("LoginService.onInviteReq, call 24 hour ago, stamp=" + stamp + " formatted = " + TimeHelper.formatDateTime(stamp) + "now = " + curTime + " formated=" + TimeHelper.formatDateTime(curTime));
				
				// 将来电保存到数据库
				int offcalltype = 2; //离线 
			    int offcalldir = 1; //呼入
				String id = null;
				// The invite stamp is used as the record's seq.
				long seq = stamp;
				
				DBAddCallTask task = new DBAddCallTask(uid, offcalltype, offcalldir, 2, seq, id);
				
				// The history insert is delayed by 2000 ms.
				DBService.getInstance().postDelay(task, 2000);
			}
			else 
			{
				CallService.getInstance().onInviteReq(stamp, sid, uid, nick, ip, port, type);
			}
		}
	}

	public void onInviteRes(int result, int inviter, int invitee, int sid)
	{
		ProtoLog.log("LoginService.onInviteRes, res=" + result + ", inviter=" + inviter + ", invitee=" + invitee + ", sid=" + sid);
		CallService.getInstance().onPeerAcceptCall(result, inviter, invitee, sid);

		Activity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			UIInviteCallResTask task = new UIInviteCallResTask(result);
			activity.runOnUiThread(task);
		}
		else
		{
			ProtoLog.log("LoginService.onInviteRes, active activity is null. viewId = " + UIService.getInstance().getViewId());
		}
	}

	public void onInviteAck(int sid, int inviter, int invitee)
	{
		ProtoLog.log("LoginService.onInviteAck, sid=" + sid + ", inviter=" + inviter + ", invitee=" + invitee);
		CallService.getInstance().onInviteAck(sid, inviter, invitee);

		Activity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			UIInviteCallAckTask task = new UIInviteCallAckTask();
			activity.runOnUiThread(task);
		}
	}

	public void onHoldReq(int sid, int uid, int action)
	{
		ProtoLog.log("LoginService.onInviteRes, sid=" + sid + ", uid=" + uid + ", action=" + action);

		Activity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			UIHoldReqTask task = new UIHoldReqTask(sid, uid, action);
			activity.runOnUiThread(task);
		}
	}

	public void onInviteCallbackReq(int inviter)
	{
		ProtoLog.log("LoginService.onInviteCallbackReq, inviter=" + inviter);
	}

	public void onLeftCall(int uid, int sid)
	{
		ProtoLog.log("LoginService.onLeftCall, peer=" + uid + ", sid=" + sid);
		CallService.getInstance().onPeerLeftCall(uid, sid);
	}

	public void onJoinedCall(int uid, int sid)
	{
		ProtoLog.log("LoginService.onJoinedCall, peer=" + uid + ", sid=" + sid);
		CallService.getInstance().onPeerJoinedCall(uid, sid);

		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			UIJoinedCallTask task = new UIJoinedCallTask(uid);
			activity.runOnUiThread(task);
		}
	}

	public void onScheCallReq(String uuid, int peer, long stamp, long createTs, String msg)
	{
		ProtoLog.log("LoginService.onScheCallReq, peer=" + peer + ", stamp=" + stamp + "createTs=" + createTs + ", msg=" + msg);

		CalendarItem item = new CalendarItem();
		item.uuid = uuid;
		item.peer = peer;
		item.dir  = 1;
		item.msg  = msg;
		item.status = 1;
		item.calendar = Calendar.getInstance();
		// stamp is taken as epoch milliseconds for the scheduled time.
		item.calendar.setTimeInMillis(stamp);
		item.createdTs = createTs;
		
		DBAddCalendarTask task = new DBAddCalendarTask(item);
		DBService.getInstance().post(task);
	}

	public void onPingCall(int sid, int inviter, int invitee, long stamp)
	{
		ProtoLog.log("LoginService.onPingCall, sid/from/to/stamp=" + sid + "/" + inviter + "/" + invitee + "/" + stamp);
		CallService.getInstance().onPingCall(sid, inviter, invitee, stamp);
	}

	public void onP2PPingCall(int sid, int from, int to, int rtt1, int rtt2)
	{
	}

	public void onCallStart(long cid, int inviter, int invitee, int sid, String ip, short port, long stamp) 
	{
		ProtoLog.log("LoginService.onCallStart, cid/caller/callee/sid/ip/port=" + cid + "/" + inviter + "/" + invitee + "/" + sid + "/" + ip + "/" + port);
		
		long curTime = System.currentTimeMillis();
		// Same 86400000 ms staleness rule as onInviteReq, with stamp 0 treated as current.
		if (curTime - stamp >= 24*60*60*1000 && stamp != 0)
		{
			ProtoLog.log("LoginService.onInviteReq, call 24 hour ago, stamp=" + stamp + " formatted = " + TimeHelper.formatDateTime(stamp) + "now = " + curTime + " formated=" + TimeHelper.formatDateTime(curTime));
			// 将来电保存到数据库
			int offcalltype = 2; //离线 
		    int offcalldir = 1; //呼入
		    
			// 对方是被叫, 除非被叫是我自己
			int peer = invitee;
			// The recorded peer is the other party. If the local user is the invitee, the inviter
			// is recorded.
			if (ProtoMyInfo.getInstance().getUid() == invitee) peer = inviter;
			
			String id = null;
			
			DBAddCallTask task = new DBAddCallTask(peer, offcalltype, offcalldir, 2, stamp, id);
			DBService.getInstance().postDelay(task, 2000);
		}
		else 
		{
			CallService.getInstance().onCallStart(cid, inviter, invitee, sid, ip, port, stamp);
		}
	}
}
