/*
 * Keeps a lazily created singleton that tracks the one current group call: its gid, media session
 * (sid, ip, port), a state code, each member's state and a GCallInfo record per known gid. Server
 * callbacks named onGCall... update this state and hand work to CallService, LoginService and UI
 * tasks posted to the active activity's UI thread. An invite from another user first stores its
 * uuid under a detect sequence and asks LoginService to detect the call. The detect result frees
 * that sequence, updates the record and posts a reminder. A join response stores the session,
 * merges member states and starts media once ip and sid are set, and a successful leave for the
 * current gid clears it.
 */
package com.lorneza.group;

import android.annotation.SuppressLint;
import android.util.SparseArray;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallApplication;
import com.lorneza.call.CallService;
import com.lorneza.db.DBService;
import com.lorneza.login.LoginService;
import com.lorneza.login.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.ui.task.UIGCallKickoffTask;
import com.lorneza.ui.task.UIRefreshGCallUStateTask;
import com.lorneza.ui.task.UIRemindGCallTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GroupService {
	/**
	 * isMaxMicCount reports full once this many users are on mic, unless the local user is one of
	 * them.
	 */
	public static final int MAX_MIC_COUNT = 4;
	
	public static final int STATE_IDLE = 0;
	public static final int STATE_JOINING = 1;
	public static final int STATE_JOINED = 2;
	public static final int STATE_FAILED = 3;
	public static final int STATE_INVITING = 4;
	public static final int STATE_INVITED = 5;
	
	/**
	 * State codes stored per uid in mUserMap; updateUsers itself turns another user's OUT_GRP into
	 * LEAVE_GROUP when that user was previously in.
	 */
	public static final short GROUP_UST_IN_GRP = 50;
	public static final short GROUP_UST_OUT_GRP = 1;
	public static final short GROUP_UST_LEAVE_GROUP = 2;

	public static final short GROUP_UST_ON_MIC = 100;
	public static final short GROUP_UST_OFF_MIC = 101;


	
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private volatile static GroupService sInstance = null;
	
	private int mState = STATE_IDLE;
	/**
	 * 0 means no current group call; it is set by a successful join and reset to 0 by a successful
	 * leave.
	 */
	private long mGid = 0;
	private int mSid = 0;
	private String mIP = null;
	private short mPort = 0;
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Short> mUserMap = new HashMap<Integer, Short>();
	/**
	 * Records calls by gid whether joined or only invited; entries are removed by onGCallDismiss
	 * and onGCallOut.
	 */
	private HashMap<Long, GCallInfo> mGCalls = new HashMap<Long, GCallInfo>();
	/**
	 * Starts at 100 and grows by one per detect request, giving each pending detect its own key in
	 * mSeq2Uuid.
	 */
	private int mDetectSeq = 100;
	private SparseArray<String> mSeq2Uuid = new SparseArray<String>();
	private boolean mSpeakerOn = false;
	private boolean mMicOn = false;
	

	public static GroupService getInstance() {
		if(sInstance == null)
		{
			synchronized(GroupService.class)
			{
				if(sInstance == null)
				{
					ProtoLog.log("GroupService.getInstance, init DBService.");
					sInstance = new GroupService();
				}
			}
		}
		
		return sInstance;
	}
	
	/**
	 * After this, the next getInstance builds a fresh instance with all state empty.
	 */
	public static void releaseInstance() {
		if(sInstance != null)
		{
			synchronized (GroupService.class)
			{
				if(sInstance != null)
				{
					sInstance = null;
				}
			}
		}
	}

	private GroupService() {}
	
	/**
	 * Any uuid already stored under the same seq is replaced.
	 */
	public void insertUuid(int seq, String uuid) {
		if (mSeq2Uuid.indexOfKey(seq) < 0) {
			mSeq2Uuid.put(seq, uuid);
		} else {
			mSeq2Uuid.delete(seq);
			mSeq2Uuid.put(seq, uuid);
		}
	}

	public String getUuid(int seq) {
		return (mSeq2Uuid.indexOfKey(seq) < 0 ? null : mSeq2Uuid.get(seq));
	}

	public void delUuid(int seq) {
		mSeq2Uuid.delete(seq);
	}
	
	public int getState() {
		return mState;
	}
	
	public void setGid(long gid) {
		ProtoLog.log("GroupService.setGid, gid=" + gid);
		mGid = gid;
	}
	
	public long getGid() {
		return mGid;
	}
	
	public int getSid() {
		return mSid;
	}
	
	public String getIP() {
		return mIP;
	}
	
	public short getPort() {
		return mPort;
	}

	/**
	 * A null map does nothing. For each uid the earlier state defaults to OUT_GRP, the adjusted
	 * state goes through updateUser, and all final states are sent in one UI refresh tagged with
	 * mGid rather than the gid argument.
	 */
	public void updateUsers(long gid, HashMap<Integer, Short> uids) {
		if (uids != null) {
			HashMap<Integer, Short> changes = new HashMap<Integer, Short>();
			Iterator<Integer> it = uids.keySet().iterator();
			while (it.hasNext()) {
				int uid = it.next();
				short ustate = uids.get(uid);
				short oldState = GROUP_UST_OUT_GRP;
				if(mUserMap.containsKey(uid)) {
					oldState = mUserMap.get(uid);
				}

				ProtoLog.log("GroupService.updateUsers, uid/state=" + uid + "/" + ustate);
				// Another user who was in the group and is now reported out becomes LEAVE_GROUP, e.g.
				// old 50, new 1, stored 2.
				if (oldState != 0
						&& uid != ProtoMyInfo.getInstance().getUid()
						&& oldState != GROUP_UST_OUT_GRP
						&& oldState != GROUP_UST_LEAVE_GROUP
						&& ustate == GROUP_UST_OUT_GRP) {
					// The local user is left out of this rewrite so that an OUT_GRP for them
					// reaches updateUser unchanged and starts the kickoff path.
					ustate = GROUP_UST_LEAVE_GROUP;
				}
				changes.put(uid, ustate);
				updateUser(uid, ustate);
			}
			UIRefreshGCallUStateTask task = new UIRefreshGCallUStateTask(mGid, changes);
			BaseActivity activity = UIService.getInstance().getActiveActivity();
			// With no active activity the states are still stored, but no refresh is shown.
			if(activity != null) {
				activity.runOnUiThread(task);
			}
		}
	}
	
	/**
	 * Stores any state, but acts only when the local user is reported OUT_GRP: it shows a kickoff,
	 * stops the call ping and may rejoin the current mGid.
	 */
	public void updateUser(int uid, short ustate) {
		mUserMap.put(uid, ustate);
		if(uid == ProtoMyInfo.getInstance().getUid()) {
			switch (ustate) {
			case GROUP_UST_OUT_GRP:
				BaseActivity activity = UIService.getInstance().getActiveActivity();
				if(activity != null) {
					UIGCallKickoffTask task = new UIGCallKickoffTask(mGid);
					activity.runOnUiThread(task);
				}
				
				CallService.getInstance().getCallMgr().getHelper().stopPingCall();
				// Rejoin when a network is available and no call is running.
				if (NetMonitor.detectNetwork(TopcallApplication.context()) != ProtoConst.NetType.NET_NONE
						&&!CallService.getInstance().isTalking()) {
					LoginService.getInstance().joinGCall(mGid);
				}
				break;
			default:
				break;
			}
		}
	}

	public short getUserState(int uid) {
		return (mUserMap.containsKey(uid) ? mUserMap.get(uid) : GROUP_UST_OUT_GRP);
	}
	
	public boolean isActive(long gid) {
		return mGCalls.containsKey(gid);
	}
	
	public void setSpeakerOn(boolean speaker) {
		mSpeakerOn = speaker;
	}
	
	public boolean isSpeakerOn() {
		return mSpeakerOn;
	}
	
	public void setMicOn(boolean micOn) {
		mMicOn = micOn;
	}
	
	public boolean isMicOn() {
		return mMicOn;
	}
	
	
	/**
	 * Prefers the member list length from the database; without that list it counts only uids seen
	 * in the current call's map.
	 */
	public int getUserCount(long gid) {
		ProtoGInfo gInfo = DBService.getInstance().getGroupTable().getGroup(gid);
		return (gInfo == null || gInfo.ulist == null ? mUserMap.size() : gInfo.ulist.length);
	}
	
	public int getGroupOwnerUid(long gid) {
		int uid = 0;
		ProtoGInfo gInfo = DBService.getInstance().getGroupTable().getGroup(gid);
		if(gInfo != null) {
			uid = gInfo.owner;
		}
		return uid;
	}
	
	/**
	 * Counts entries in mUserMap whose state is neither OUT_GRP nor LEAVE_GROUP, e.g. states {50,
	 * 100, 2} give 2.
	 */
	public int getOnlineUserCount(long gid) {
		int userCount = 0;
		for (Map.Entry<Integer, Short> entry : mUserMap.entrySet()) {
			if(entry.getValue() != GROUP_UST_OUT_GRP && entry.getValue() != GROUP_UST_LEAVE_GROUP) {
				userCount++;
			}
		}
		return userCount;
	}
	
	public synchronized int getOnMicUserCount(long gid) {
		int userCount = 0;
		for (Map.Entry<Integer, Short> entry : mUserMap.entrySet()) {
			if(entry.getValue() == GROUP_UST_ON_MIC) {
				userCount++;
			}
		}
		return userCount;
	}
	
	
	/**
	 * With four other users on mic this returns true; if the local user is among those on mic it
	 * returns false whatever the count, so they are never blocked.
	 */
	public synchronized boolean isMaxMicCount(long gid) {
		int userCount = 0;
		boolean isMeOnMic = false;
		for (Map.Entry<Integer, Short> entry : mUserMap.entrySet()) {
			if(entry.getValue() == GROUP_UST_ON_MIC) {
				userCount++;
				if(entry.getKey() == ProtoMyInfo.getInstance().getUid()) {
					isMeOnMic = true;
				}
			}
		}
		
		if(isMeOnMic) {
			return false;
		} else {
			return userCount >= MAX_MIC_COUNT;
		}
	}
	
	/**
	 * Returns 0 for a gid with no record or no stamp set.
	 */
	public long getStamp(long gid) {
		GCallInfo info = mGCalls.get(gid);
		return (info == null ? 0 : info.stamp);
	}

	/**
	 * A nonzero res only sets STATE_FAILED and leaves the session untouched.
	 */
	public void onGCallJoinRes(int res, long gid, int sid, String ip, short port, HashMap<Integer, Short> uids) {
		ProtoLog.log("GroupService.onGCallJoinRes, res/gid/ip=" + res + "/" + gid + "/" + ip);
		if(res != 0) {
			mState = STATE_FAILED;
		} else {
			// Moving to a different group turns the speaker off.
			if(gid != mGid) {
				mSpeakerOn = false;
				CallService.getInstance().getCallMgr().getHelper().setSpeakerOn(false);
			}
			
			GCallInfo gcall = mGCalls.get(gid);
			if(gcall == null) {
				gcall = new GCallInfo();
				gcall.gid = gid;
				// A record first created by joining counts one user, the local one.
				gcall.users = 1;
				mGCalls.put(gid, gcall);
			}
			
			// The session fields must be set before updateUsers, because the refresh task it posts
			// carries mGid.
			mGid = gid;
			mSid = sid;
			mIP = ip;
			mPort = port;
			mState = STATE_JOINED;
			updateUsers(gid, uids);
			CallService.getInstance().setCallType(CallService.CALL_TYPE_GCALL);
			CallService.getInstance().getCallMgr().getHelper().startPingCall();
			// Media joins now only if ip and sid arrived and no call is talking; otherwise
			// onGCallBindMedia can join it later.
			if(mIP != null && mIP.length() > 0 && mSid != 0&&!CallService.getInstance().isTalking()) {
				CallService.getInstance().joinMeeting();
			}
			// Restores the mic if the flag was on before this join, asking the server to put the
			// user back on mic.
			if(getInstance().isMicOn()){
				CallService.getInstance().setMicOn(true);
				LoginService.getInstance().joinMic(getInstance().getGid());
			}else {
				CallService.getInstance().setMicOn(false);
			}
		}
	}
	
	/**
	 * Only a failure changes anything, turning both the call's mic and the local flag off.
	 */
	public void onGCallJoinMicRes(int res, long gid) {
		if(res != 0) {
			CallService.getInstance().setMicOn(false);
			getInstance().setMicOn(false);
		}
	}
	
	/**
	 * Acts only on a successful leave of the current gid; a mismatch is logged and no state
	 * changes.
	 */
	public void onGCallLeaveRes(int res, long gid) {
		ProtoLog.log("GroupService.onGCallLeaveRes, res = " + res + ", gid=" + gid);
		if(res == 0) {
			if(gid != mGid) {
				ProtoLog.error("GroupService.onGCallLeaveRes, mGid!=gid, mGid/gid="
						+ mGid + "/" + gid);
			} else {
				// Runs before mUserMap.clear so that the record keeps the online count, which
				// getGroupInCount still returns after the leave.
				retainUserState(gid);
				mGid = 0;
				mState = STATE_IDLE;
				mUserMap.clear();
				mSpeakerOn = false;
				mMicOn = false;
				CallService.getInstance().leave(true, 0);
			}
		}
	}
	
	/**
	 * Counts users in neither OUT_GRP nor LEAVE_GROUP and stores that count in the gid's record,
	 * if one exists.
	 */
	private void retainUserState(long gid) {
		int userCount = 0;
		for (Integer uid : mUserMap.keySet()) {
			short ustate = mUserMap.get(uid);
			if (ustate != GROUP_UST_OUT_GRP && ustate != GROUP_UST_LEAVE_GROUP) {
				userCount++;
			}
		}
		
		GCallInfo gCallInfo = mGCalls.get(gid);
		if (gCallInfo != null) {
			gCallInfo.users = userCount;
		}
	}
	
	/**
	 * Same online count as retainUserState, returned without being stored.
	 */
	public int getGCallUsers(long gid) {
		int userCount = 0;
		for (Integer uid : mUserMap.keySet()) {
			short ustate = mUserMap.get(uid);
			if (ustate != GROUP_UST_OUT_GRP && ustate != GROUP_UST_LEAVE_GROUP) {
				userCount++;
			}
		}
		return userCount;
	}
	
	/**
	 * Ignores a gid other than the current one; unlike the join response, it joins media without
	 * checking whether a call is talking, and first stores sid in ProtoMyInfo.
	 */
	public void onGCallBindMedia(long gid, int sid, String ip, short port) {
		if(mGid != gid) {
			ProtoLog.error("GroupService.onGCallBindMedia, mGid!=gid, mGid/gid="
					+ mGid + "/" + gid);
		} else {
			mSid = sid;
			mIP = ip;
			mPort = port;
			if(mIP != null && mIP.length() > 0 && mSid != 0) {
				ProtoMyInfo.getInstance().setSid(sid);
				CallService.getInstance().joinMeeting();
			}
		}
	}

	/**
	 * Invites from the local user are ignored; otherwise the record is created or overwritten with
	 * caller, users and stamp, and the state becomes INVITING.
	 */
	public void onGCallInviteReq(long gid, String gname, int uid, String nick, String uuid, int users, long stamp) {
		ProtoLog.log("GroupService.onGCallInviteReq, gid/gname=" + gid + "/" + gname);
		
		GCallInfo gcall = null;
		if(uid != ProtoMyInfo.getInstance().getUid()) {
			// Detect First.
			insertUuid(mDetectSeq, uuid);
			LoginService.getInstance().detectGCall(gid, mDetectSeq);
			// The uuid is stored before the detect request goes out, and the seq is then advanced,
			// e.g. 100 then 101.
			mDetectSeq++;
			
			gcall = mGCalls.get(gid);
			if(gcall == null) {
				gcall = new GCallInfo();
				gcall.gid = gid;
				gcall.users = users;
				gcall.stamp = stamp;
				gcall.caller = uid;
				mGCalls.put(gid, gcall);
			} else {
				gcall.caller = uid;
				gcall.users = users;
				gcall.stamp = stamp;
			}
	
			mState = STATE_INVITING;
		}
	}

	/**
	 * Frees the seq stored at invite time, updates users and stamp without touching caller, sets
	 * INVITED and posts a reminder if an activity is active.
	 */
	public void onGCallDetectRes(long gid, int users, long stamp, int seq) {
		ProtoLog.log("GroupService.onGCallTestRes, gid/users=" + gid + "/" + users);
		GCallInfo gcall = null;
		delUuid(seq);
		
		gcall = mGCalls.get(gid);
		if(gcall == null) {
			gcall = new GCallInfo();
			gcall.gid = gid;
			gcall.users = users;
			gcall.stamp = stamp;
			mGCalls.put(gid, gcall);
		} else {
			gcall.users = users;
			gcall.stamp = stamp;
		}

		mState = STATE_INVITED;
		
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if(activity != null) {
			UIRemindGCallTask task = new UIRemindGCallTask(0, gid);
			activity.runOnUiThread(task);
		}
	}

	public void onGCallDismiss(long gid) {
		GCallInfo gcall = mGCalls.get(gid);
		if(gcall != null) {
			mGCalls.remove(gid);
			// State resets when the dismissed call is the current one or when no call is current.
			if(gid == mGid || mGid == 0) {
				mState = STATE_IDLE;
			}
		}
	}

	public synchronized int getGroupCaller(long gid) {
		GCallInfo gcall = mGCalls.get(gid);
		return (gcall == null ? 0 : gcall.caller);
	}
	
	public synchronized int getGroupInCount(long gid) {
		GCallInfo gcall = mGCalls.get(gid);
		return (gcall == null ? 0 : gcall.users);
	}
	
	public synchronized void onGCallOut(long gid) {
		GCallInfo gcall = mGCalls.get(gid);
		if(gcall != null) {
			mGCalls.remove(gid);
			// Unlike onGCallDismiss, state resets only when the gid is the current call.
			if(gid == mGid) {
				mState = STATE_IDLE;
			}
		}
	}
	
	
	/**
	 * Per-gid record: users comes from an invite or detect, is 1 on first join and is set again at
	 * leave; caller is 0 unless set by an invite; stamp is 0 unless an invite or detect sets it.
	 */
	class GCallInfo {
		public long gid = 0;
		public int users = 0;
		public long stamp = 0;
		public int caller = 0;
	}
}
