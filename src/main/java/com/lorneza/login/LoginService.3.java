package com.lorneza.login;
import com.lorneza.app.TopcallApplication;
import com.lorneza.app.TopcallSettings;
import com.lorneza.db.DBService;
import com.lorneza.db.task.DBRemoveHttpRetryTask;
import com.lorneza.http.HttpSDK;
import com.lorneza.login.util.NetMonitor;
import com.lorneza.msg.GrpMsgInfo;
import com.lorneza.msg.MsgInfo;
import com.lorneza.msg.MsgLogService;
import com.lorneza.protobase.ProtoBuddyCardInfo;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoHttpRetry;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.service.ICoreService;
import com.lorneza.util.DisplayHelper;
import com.lorneza.util.PhoneHelper;
import com.lorneza.voicemail.VoiceMailService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

/**
 * Wraps group, call, message and retry requests to HttpSDK and the core service; each wrapper logs
 * exceptions and never rethrows them to the caller.
 */
public class LoginService implements HttpSDK.IHttpListener {
	/**
	 * While this is null, most methods log and return; message senders first record the message
	 * with a failed status.
	 */
	private ICoreService mCoreService = null;
	private HttpSDK mHttpSDK = null;
	/**
	 * 0 means httpRetry has not run yet.
	 */
	private long mLastHttpRetry = 0;
	
	//group
	private HashMap<String, Long> mGCallUUidToStamp = new HashMap<String, Long>(); //key - group call uuid, value - sstamp
	/**
	 * Maps gid to the local time of the last group info request from queryGInfo.
	 */
	private HashMap<Long, Long> mGInfoQueryMap = new HashMap<Long, Long>();
	
	/**
	 * Sends at most one request per gid every 20 s. Beyond that, a stored group is refreshed only
	 * when it was never queried, its name is null, or its last query is older than the limit for
	 * the network type.
	 */
	public void queryGInfo(long gid) {
		long now = System.currentTimeMillis();
		if(mGInfoQueryMap.containsKey(gid)) {
			long  stamp = mGInfoQueryMap.get(gid);
			// A stored stamp of 0 does not throttle.
			if(stamp != 0 && (now - stamp) <= 20000) {
				ProtoLog.log("LoginService.queryGInfo, query too frequent, gid=" + gid);
				return;
			}
		}
		ProtoLog.log("LoginService.queryGInfo, gid=" + gid);
		boolean doQuery = false;
		ArrayList<Long> gids = new ArrayList<Long>();
		gids.add(gid);
		try {
			//check if group info is in database
			ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(gid);
			if(ginfo == null) {
				queryGInfos(gids);
				// queryGInfos swallows its own exceptions, so the stamp is recorded even if the
				// request failed, and the next try waits 20 s.
				mGInfoQueryMap.put(gid, now);
			}
			else {
				int net = NetMonitor.detectNetwork(TopcallApplication.context());
				switch(net) {
				// Network type 0 never refreshes a group that is already stored.
				case 0:
					break;
				case 1:
					// Type 1 refreshes after 10 minutes; with lastQuery at 10:00, a call at 10:09
					// is skipped and one at 10:11 queries.
					if(ginfo.lastQuery == 0 || (ginfo.lastQuery != 0 && ((ginfo.lastQuery + 10 * 60 * 1000) < now)) || ginfo.name == null) {
						doQuery = true;
					}
					if(doQuery) {
						queryGInfos(gids);
						// Only the object returned by getGroup is updated here.
						ginfo.lastQuery = now;
						mGInfoQueryMap.put(gid, now);
					}
					break;
				default:
					// All other network types refresh after 60 minutes.
					if(ginfo.lastQuery == 0 || (ginfo.lastQuery != 0 && ((ginfo.lastQuery + 60 * 60 * 1000) < now)) || ginfo.name == null) {
						doQuery = true;
					}
					if(doQuery) {
						queryGInfos(gids);
						ginfo.lastQuery = now;
						mGInfoQueryMap.put(gid, now);
					}
					break;
				}
			}
		} catch(Exception ex) {
			ProtoLog.error("LoginService.queryGInfo, ex=" + ex.getMessage());
		}
	}
	
	public void queryGInfos(ArrayList<Long> gids) {
		ProtoLog.log("LoginService.queryGInfos, size=" + gids.size());
		try {
			mHttpSDK.queryGInfos(gids);
		} catch(Exception ex) {
			ProtoLog.error("LoginService.queryGInfo, ex=" + ex.getMessage());
		}
	}
	
	public synchronized void updateGInfo(long gid, String name, int[] mems, int[] removes) {
		try {
			mHttpSDK.updateGInfo(TopcallSettings.getInstance().getUid(), gid, name, mems, removes);
		} catch(Exception e) {
			ProtoLog.error("LoginService.updateGInfo, e=" + e.getMessage());
		}
	}

	public synchronized void leaveGroup(long gid) {
		try {
			mHttpSDK.leaveGroup(TopcallSettings.getInstance().getUid(), gid);
		} catch(Exception e) {
			ProtoLog.error("LoginService.leaveGroup, e=" + e.getMessage());
		}
	}
	
	public synchronized void saveGroup(long gid, boolean save) {
		try {
			mHttpSDK.saveGroup(gid, TopcallSettings.getInstance().getUid(), save);
		} catch(Exception e) {
			ProtoLog.error("LoginService.leaveGroup, e=" + e.getMessage());
		}
	}
	
	public synchronized void setGroupAuth(long gid, int auth) {
		try {
			int myUid = ProtoMyInfo.getInstance().getUid();
			mHttpSDK.setGroupAuth(gid, myUid, auth);
		} catch(Exception e) {
			ProtoLog.error("LoginService.setGroupAuth, e=" + e.getMessage());
		}
	}
	
	public synchronized void searchGroup(float lat, float lot, String tags, int pageNum) {
		try {
			mHttpSDK.searchGroup(lat, lot, tags, pageNum);
		} catch(Exception e) {
			ProtoLog.error("LoginService.searchGroup, e=" + e.getMessage());
		}
	}
	
	public synchronized void joindGroup(long gid, int uid) {
		try {
			mHttpSDK.joinGroup(gid, uid);
		} catch(Exception e) {
			ProtoLog.error("LoginService.joindGroup, e=" + e.getMessage());
		}
	}
	
	public synchronized void sendJoinGroupReq(int uid, long gid, String auth, String reason, String desc) {
		try {
			mHttpSDK.sendJoinGroupReq(uid, gid, auth, reason, desc);
		} catch(Exception e) {
			ProtoLog.error("LoginService.sendJoinGroupReq, e=" + e.getMessage());
		}
	}
	
	public synchronized void sendJoinGroupRes(int uid, int res, long gid) {
		try {
			int myUid = ProtoMyInfo.getInstance().getUid();
			mHttpSDK.sendJoinGroupRes(myUid, uid, res, gid);
		} catch(Exception e) {
			ProtoLog.error("LoginService.sendJoinGroupReq, e=" + e.getMessage());
		}
	}
	
	public synchronized void joinGCall(long gid) {
		ProtoLog.log("LoginService.joinGCall, gid=" + gid);
		if(mCoreService == null) {
			ProtoLog.error("LoginService.joinGCall, mCoreService is null. ");
			return;
		}
	
		try {
			mCoreService.joinGCall(gid);
		} catch (Exception e) {
			ProtoLog.error("LoginService.joinGCall, e=" + e.getMessage());
		}
	}
	
	public synchronized void leaveGCall(long gid) {
		ProtoLog.log("LoginService.leaveGCall");
		if(mCoreService == null) {
			ProtoLog.error("LoginService.leaveGCall, mCoreService is null. ");
			return;
		}
		
		try {
			mCoreService.leaveGCall(gid);
		} catch (Exception e) {
			ProtoLog.error("LoginService.leaveGCall, e=" + e.getMessage());
		}
	}
	
	public synchronized void pingGCall(long gid) {
		if(mCoreService == null) {
			ProtoLog.error("LoginService.pingGCall, mCoreService is null. ");
			return;
		}
		
		try {
			mCoreService.pingGCall(gid);
		} catch (Exception e) {
			ProtoLog.error("LoginService.pingGCall, e=" + e.getMessage());
		}
	}
	
	public synchronized void startGCall(long gid) {
		if(mCoreService == null) {
			ProtoLog.error("LoginService.startGCall, mCoreService is null. ");
			return;
		}
		
		try {
			mCoreService.startGCall(gid);
		} catch (Exception e) {
			ProtoLog.error("LoginService.startGCall, e=" + e.getMessage());
		}
	}
	
	public synchronized void inviteGCall(long gid, String gname, int uid, String nick, boolean mic) {
		if(mCoreService == null) {
			ProtoLog.error("LoginService.inviteGCall, mCoreService is null. ");
			return;
		}
		
		String uuid = UUID.randomUUID().toString();
		long sstamp = getServerStamp();
		try {
			if(mGCallUUidToStamp.size() > 50) {
				//drop one entry to keep the map bounded
				Set<String> keys = mGCallUUidToStamp.keySet();
				// HashMap order is not insertion order, so the dropped entry is arbitrary, not the
				// oldest. A remove before each put keeps the map at no more than 51 entries.
				mGCallUUidToStamp.remove((keys.toArray()[0]));
			}
			// The stamp is stored under the uuid before the invite is handed to the core service.
			mGCallUUidToStamp.put(uuid, sstamp);
			mCoreService.inviteGCall(gid, gname, uid, nick, mic, sstamp, uuid);
		} catch (Exception e) {
			ProtoLog.error("LoginService.inviteGCall, e=" + e.getMessage());
		}
	}
	
	public synchronized void detectGCall(long gid, int seq) {
		if(mCoreService == null) {
			ProtoLog.error("LoginService.detectGCall, mCoreService is null. ");
			return;
		}
		
		try {
			mCoreService.detectGCall(gid, seq);
		} catch (Exception e) {
			ProtoLog.error("LoginService.detectGCall, e=" + e.getMessage());
		}
	}
	
	public synchronized void joinMic(long gid) {
		ProtoLog.log("LoginService.joinMic");
		if(mCoreService == null) {
			ProtoLog.error("LoginService.joinMic, mCoreService is null. ");
			return;
		}
		
		try {
			mCoreService.joinMic(gid);
		} catch (Exception e) {
			ProtoLog.error("LoginService.joinMic, e=" + e.getMessage());
		}
	}
	
	public synchronized void leaveMic(long gid) {
		ProtoLog.log("LoginService.leaveMic");
		if(mCoreService == null) {
			ProtoLog.error("LoginService.leaveMic, mCoreService is null. ");
			return;
		}

		try {
			mCoreService.leaveMic(gid);
		} catch (Exception e) {
			ProtoLog.error("LoginService.leaveMic, e=" + e.getMessage());
		}
	}

	//voice mail
	public synchronized void sendVoiceMail(MsgInfo info) {
		// fileStatus 2 is set before the log item is updated, so both the log item and the message
		// store see it.
		if(mCoreService == null) {
			info.fileStatus = 2;
			VoiceMailService.getInstance().updateBuddyLogImItem(info);
			MsgLogService.getInstance().addMsg(info);
			ProtoLog.error("LoginService.sendVoiceMail, mCoreService is null. ");
			return;
		}
		
		try {
			// The message is recorded before it is handed to the core service; on an exception it
			// is recorded again with fileStatus 2.
			MsgLogService.getInstance().addMsg(info);
			String nick = DisplayHelper.preferToNick(TopcallApplication.context(),TopcallSettings.getInstance().getUid());
			mCoreService.sendVoiceMail(nick, info.uid, info.duration, info.sstamp, info.lstamp, info.size, info.file, info.status, info.fileStatus, info.tx);
		} catch (Exception e) {
			//set status
			info.fileStatus = 2;
			VoiceMailService.getInstance().updateBuddyLogImItem(info);
			MsgLogService.getInstance().addMsg(info);
			ProtoLog.error("LoginService.sendVoiceMail, e=" + e.getMessage());
		}
	}
	
	public synchronized void sendGVoiceMail(GrpMsgInfo info) {
		if(mCoreService == null) {
			info.fileStatus = 2;
			VoiceMailService.getInstance().updateGroupLogImItem(info);
			MsgLogService.getInstance().addGrpMsg(info);
			ProtoLog.error("LoginService.sendVoiceMail, mCoreService is null. ");
			return;
		}
		
		try {
			// Same order as sendVoiceMail: record first, then send, and re-record with fileStatus
			// 2 on an exception.
			MsgLogService.getInstance().addGrpMsg(info);
			String nick = DisplayHelper.preferToNick(TopcallApplication.context(),TopcallSettings.getInstance().getUid());
			mCoreService.sendGVoiceMail(nick, info.gid, info.sender, info.duration, info.sstamp, info.lstamp, info.size, info.file, info.status, info.fileStatus, info.tx);
		} catch (Exception e) {
			//set status
			info.fileStatus = 2;
			VoiceMailService.getInstance().updateGroupLogImItem(info);
			MsgLogService.getInstance().addGrpMsg(info);
			ProtoLog.error("LoginService.sendVoiceMail, e=" + e.getMessage());
		}
	}
	
	//buddy card
	public synchronized void sendBuddyCard(int from, ProtoBuddyCardInfo card) {
		if(mCoreService == null) {
			ProtoLog.error("LoginService.sendBuddyCard, mCoreService is null. ");
			return;
		}
	
		try {
			mCoreService.sendBuddyCard(from, card.peer, card.uid, card.nick, card.sstamp, card.uuid);
		} catch (Exception e) {
			ProtoLog.error("LoginService.sendBuddyCard, e=" + e.getMessage());
		}
	}
	
	public synchronized void sendGroupCard(int peer, int uid, long gid, long sstamp, String name, String uuid) {
		if(mCoreService == null) {
			ProtoLog.error("LoginService.sendGroupCard, mCoreService is null. ");
			return;
		}
	
		try {
			int myUid = ProtoMyInfo.getInstance().getUid();
			mCoreService.sendGroupCard(myUid, peer, uid, gid, sstamp, name, uuid);
		} catch (Exception e) {
			ProtoLog.error("LoginService.sendBuddyCard, e=" + e.getMessage());
		}
	}
	
	//picture
	public synchronized void sendMsgPicture(MsgInfo info) {
		if(mCoreService == null) {
			info.fileStatus = 2;
			VoiceMailService.getInstance().updateBuddyLogImItem(info);
			MsgLogService.getInstance().addMsg(info);
			ProtoLog.error("LoginService.sendMsgPicture, mCoreService is null. ");
			return;
		}
		
		try {
			MsgLogService.getInstance().addMsg(info);
			String nick = DisplayHelper.preferToNick(TopcallApplication.context(),TopcallSettings.getInstance().getUid());
			mCoreService.sendIMPicture(nick, info.uid, info.sstamp, info.lstamp, info.size, info.file, info.status, info.fileStatus);
		} catch (Exception e) {
			//set status
			info.fileStatus = 2;
			VoiceMailService.getInstance().updateBuddyLogImItem(info);
			MsgLogService.getInstance().addMsg(info);
			ProtoLog.error("LoginService.sendMsgPicture, e=" + e.getMessage());
		}
	}
	
	public synchronized void sendGrpMsgPic(GrpMsgInfo info) {
		if(mCoreService == null) {
			info.fileStatus = 2;
			VoiceMailService.getInstance().updateGroupLogImItem(info);
			MsgLogService.getInstance().addGrpMsg(info);
			ProtoLog.error("LoginService.sendGrpMsgPic, mCoreService is null. ");
			return;
		}

		try {
			MsgLogService.getInstance().addGrpMsg(info);
			String nick = DisplayHelper.preferToNick(TopcallApplication.context(),TopcallSettings.getInstance().getUid());
			mCoreService.sendIMGroupPic(nick, info.gid, info.sender, info.sstamp, info.lstamp, info.size, info.file, info.status, info.fileStatus);
		} catch (Exception e) {
			//set status
			info.fileStatus = 2;
			VoiceMailService.getInstance().updateGroupLogImItem(info);
			MsgLogService.getInstance().addGrpMsg(info);
			ProtoLog.error("LoginService.sendGrpMsgPic, e=" + e.getMessage());
		}
	}
	
	//text message
	public synchronized void sendMsgText(MsgInfo info) {
		// Text messages mark status 3 rather than fileStatus 2.
		if(mCoreService == null) {
			info.status = 3;
			VoiceMailService.getInstance().updateBuddyLogImItem(info);
			MsgLogService.getInstance().addMsg(info);
			ProtoLog.error("LoginService.sendMsgText, mCoreService is null. ");
			return;
		}
		
		try {
			boolean cancel = false;
			// When not logged in, result code 1 is reported for the message and nothing is sent or
			// recorded here.
			if(!isLogined()) {
				cancel = true;
			}
			if(cancel) {
				onMsgTextSendRes(1, info.vid, info.uuid);
				return;
			}
			
			String nick = DisplayHelper.preferToNick(TopcallApplication.context(),TopcallSettings.getInstance().getUid());
			// The sender uid comes from ProtoMyInfo, while the nick is looked up with the uid from
			// TopcallSettings.
			mCoreService.sendIMText(ProtoMyInfo.getInstance().getUid(), info.uid, info.sstamp, info.lstamp, nick, info.file, info.uuid);
		} catch (Exception e) {
			//set status
			info.status = 3;
			VoiceMailService.getInstance().updateBuddyLogImItem(info);
			MsgLogService.getInstance().addMsg(info);
			ProtoLog.error("LoginService.sendMsgText, e=" + e.getMessage());
		}
	}
	
	public synchronized void sendGrpMsgText(GrpMsgInfo info) {
		if(mCoreService == null) {
			info.status = 3;
			VoiceMailService.getInstance().updateGroupLogImItem(info);
			MsgLogService.getInstance().addGrpMsg(info);
			ProtoLog.error("LoginService.sendGrpMsgText, mCoreService is null. ");
			return;
		}

		try {
			// Unlike sendMsgText, there is no login check, and the message is not recorded before
			// sending.
			String nick = DisplayHelper.preferToNick(TopcallApplication.context(),TopcallSettings.getInstance().getUid());
			mCoreService.sendGrpIMText(ProtoMyInfo.getInstance().getUid(), info.gid, info.sstamp, info.lstamp, nick, info.file, info.uuid);
		} catch (Exception e) {
			//set status
			info.status = 3;
			VoiceMailService.getInstance().updateGroupLogImItem(info);
			MsgLogService.getInstance().addGrpMsg(info);
			ProtoLog.error("LoginService.sendGrpMsgText, e=" + e.getMessage());
		}
	}
	
	public synchronized void sendLbsMsg(int peer, double lat, double lot, String addr) {
		if(mCoreService == null) {
			ProtoLog.error("LoginService.sendLbsMsg, mCoreService is null. ");
			return;
		}
		
		try {
			mCoreService.sendLbsMsg(peer, lat, lot, addr);
		} catch (Exception e) {
			ProtoLog.error("LoginService.sendBuddyCard, e=" + e.getMessage());
		}
	}
	
	//magic action
	public synchronized void sendMagicAction(int peer, int action) {
		if(mCoreService == null) {
			ProtoLog.error("LoginService.sendMagicAction, mCoreService is null. ");
			return;
		}
		
		try {
			mCoreService.sendMagicAction(peer, action);
		} catch (Exception e) {
			ProtoLog.error("LoginService.sendMagicAction, e=" + e.getMessage());
		}
	}
	
	//p2p
	public synchronized void p2pPunch(int peer, String sdpJson) {
		if(mCoreService == null) {
			ProtoLog.error("LoginService.p2pPunch, mCoreService is null. ");
			return;
		}
		
		try {
			mCoreService.p2pPunch(peer, sdpJson);
		} catch (Exception e) {
			ProtoLog.error("LoginService.p2pPunch, e=" + e.getMessage());
		}
	}
	
	//crowd
	public synchronized void startCrowd(int type, int uid, String nick, String lot, String lat, String addr) {
		if(mCoreService == null) {
			ProtoLog.error("LoginService.startCrowd, mCoreService is null");
			return;
		}
		
		try {
			mCoreService.startCrowd(type, uid, nick, lot, lat, addr);
			// Logged only after the core service accepted the call without throwing.
			ProtoLog.log("LoginService.startCrowd, code=" + type + ", uid=" + uid + ", nick=" + nick + ", lot=" + lot + ", lat=" + lat + ", addr=" + addr);
		} catch (Exception e) {
			ProtoLog.error("LoginService.startCrowd, e=" + e.getMessage());
		}
	}
	
	public synchronized void stopCrowd(int type, int uid) {
		if(mCoreService == null) {
			ProtoLog.error("LoginService.stopCrowd, mCoreService is null");
			return;
		}
		
		try {
			mCoreService.stopCrowd(type, uid);
			ProtoLog.log("LoginService.stopCrowd, code=" + type);
		} catch (Exception e) {
			ProtoLog.error("LoginService.stopCrowd, e=" + e.getMessage());
		}
	}
	
	public synchronized void httpRetry() {
		// uid 0 skips the retry without touching the throttle stamp, so the next call with a uid
		// runs at once.
		if(TopcallSettings.getInstance().getUid() == 0) {
			ProtoLog.log("LoginService.httpRetry, uid==0.");
			return;
		}
		long now = System.currentTimeMillis();
		if(mLastHttpRetry == 0 || (now - mLastHttpRetry) > 60000) {
			mLastHttpRetry = now;
		}
		else {
			return;
		}
		
		ProtoLog.log("LoginService.httpRetry");
		ArrayList<ProtoHttpRetry> list = DBService.getInstance().getHttpRetryTable().getHttpRetryList();
		Iterator<ProtoHttpRetry> it = list.iterator();
		ArrayList<Integer> retryList = new ArrayList<Integer>();

		while(it.hasNext()) {
			ProtoHttpRetry tmp = it.next();
			if(tmp != null) {
				// type 2 is an image upload
				if(tmp.type == 2) {
					// Type 2 entries are sent without checking the url and are never queued for
					// removal by this method.
					mHttpSDK.uploadImage(TopcallSettings.getInstance().getUid(), tmp.url);
				}
				else {
					if(mHttpSDK != null) {
						if(tmp.url == null || tmp.url.isEmpty()) {
							retryList.add(tmp.sequence);
						}
						else {
							// Entries with a url are resent; the 90000 argument goes to HttpSDK as
							// given.
							mHttpSDK.httpRetry(tmp, 90000);
						}
					}
				}
			}
		}
		
		// Each removal is posted to DBService as a separate task rather than done inline.
		for(int i=0; i<retryList.size(); i++) {
			DBRemoveHttpRetryTask task = new DBRemoveHttpRetryTask(retryList.get(i));
			DBService.getInstance().post(task);
		}
	}
	
	public synchronized void sendRegistryStat(String phone, int active) {
		// Device and app details are read before the try, so failures there reach the caller.
		String id = PhoneHelper.getDeviceId(TopcallApplication.context());
		String mode = PhoneHelper.getDeviceModel();
		String os = "android";
		String ver = PhoneHelper.getSystemVersion();
		String app = PhoneHelper.getAppVersionName();
		try {
			mHttpSDK.sendRegistryStat(id, mode, os, phone, active, ver, app);
		} catch(Exception ex) {
			ProtoLog.error("LoginService.sendRegistryStat, ex=" + ex.getMessage());
		}
	}
	
	/**
	 * Fetches bulletins on the first call ever (last time 0) whatever the network, otherwise after
	 * 60 minutes on type 1, 180 minutes on other types, and never on type 0.
	 */
	public synchronized void queryBulletins() {
		int net = NetMonitor.detectNetwork(TopcallApplication.context());
		long last = TopcallSettings.getInstance().getLastBulletinTime();
		long now = System.currentTimeMillis();
		boolean getIt = false;
		if(last == 0) {
			getIt = true;
		}
		else {
			switch(net) {
			case 0:
				break;
			case 1:
				if(now - last >= 60 * 60 * 1000) {
					getIt = true;
				}
				break;
			default:
				if(now - last >= 180 * 60 * 1000) {
					getIt = true;
				}
				break;
			}
		}
		ProtoLog.log("LoginService.getBulletin, net/need=" + net + "/" + getIt);
		
		if(getIt){
			int uid = TopcallSettings.getInstance().getUid();
			int id = DBService.getInstance().getBulletinTable().getLatestBulletinId();
			// A bulletin id of 0 from the table falls back to the id kept in settings.
			if(id == 0) {
				id = TopcallSettings.getInstance().getLatestBulletinId();
			}
			try {
				int build = TopcallApplication.getBuild();
				ProtoLog.log("LoginService.getBulletin, id=" + id + ", build=" + build);
				mHttpSDK.getBulletin(id, uid, build);
			} catch(Exception ex) {
				ProtoLog.error("LoginService.getBulletin, ex=" + ex.getMessage());
			}
		}
	}
}
