package com.lorneza.login;

import android.util.SparseArray;
import com.lorneza.app.TopcallApplication;
import com.lorneza.app.TopcallSettings;
import com.lorneza.call.CallService;
import com.lorneza.db.DBService;
import com.lorneza.http.HttpSDK;
import com.lorneza.login.util.NetMonitor;
import com.lorneza.msg.GrpMsgInfo;
import com.lorneza.msg.MsgInfo;
import com.lorneza.notify.NotifyHelper;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.service.ICoreService;
import com.lorneza.sound.SoundService;
import com.lorneza.util.PhoneHelper;
import com.lorneza.util.PhoneInfo;
import com.lorneza.util.TimeHelper;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the service lifecycle, the login and network state checks, and
 * forwards call and buddy requests to the core service and the HTTP layer.
 */
public class LoginService implements HttpSDK.IHttpListener {

	public final static int ID_TYPE_UID = 0;
	public final static int ID_TYPE_GID = 1;
	private static LoginService sInstance = null;
	private ICoreService mCoreService = null;
	private HttpSDK mHttpSDK = null;
	private int mNetType = 0;
	private long mLastQueryGList = 0;
	private long mLastHttpRetry = 0;
	private String mVMRecvPath = "";
	private HashMap<String, Long> mGCallUUidToStamp = new HashMap<String, Long>();
	private HashMap<Long, Short> mOffLineMsgMap = new HashMap<Long, Short>();
	private ArrayList<MsgInfo> mOffLineVms = new ArrayList<MsgInfo>();
	private ArrayList<GrpMsgInfo> mOffLineGvms = new ArrayList<GrpMsgInfo>();
	private HashMap<Long, Long> mGInfoQueryMap = new HashMap<Long, Long>();
	private SparseArray<Long> mUInfoQueryMap = new SparseArray<Long>();
	private long mNotifyStamp = 0;
	private boolean mHadOffLineMsgRing = false;

	/**
	 * Lazily creates the single shared instance. The inner check stops two threads that both saw
	 * null from building two instances.
	 */
	public static LoginService getInstance() {
		if (sInstance == null) {
			synchronized (LoginService.class) {
				if (sInstance == null) {
					sInstance = new LoginService();
				}
			}
		}

		return sInstance;
	}

	/**
	 * Releases the core service first, then drops the instance, so the next getInstance() builds a
	 * fresh one that reloads uid and passport from settings.
	 */
	public static void releaseInstance() {
		if (sInstance != null) {
			synchronized (LoginService.class) {
				if (sInstance != null) {
					sInstance.release();
					sInstance = null;
				}
			}
		}
	}

	/**
	 * Passes itself to HttpSDK as its listener, so HTTP results come back to this instance.
	 */
	private LoginService() {
		ProtoLog.log("LoginService.LoginService.");
		mHttpSDK = new HttpSDK(TopcallApplication.context(), this);
		//read from settings
		int lastUid = TopcallSettings.getInstance().getUid();
		String passport = TopcallSettings.getInstance().getPassport();
		//write to model
		if (lastUid != 0) {
			ProtoMyInfo.getInstance().setUid(lastUid);
			ProtoMyInfo.getInstance().setPassport(passport);
		} else {
			ProtoLog.log("LoginService, lastUid == 0.");
		}
		// Seeds the network type so that the first notifyNetChange can compare against a real
		// value.
		mNetType = NetMonitor.detectNetwork(TopcallApplication.context());
	}

	public void setCoreService(ICoreService s) {
		mCoreService = s;
	}

	public boolean hasCoreService() {
		return (mCoreService != null);
	}

	public void queryDeviceInfo() {
		try {
			mHttpSDK.queryDeviceInfo(PhoneHelper.getDeviceModel(), PhoneHelper.getDevice());
		} catch (Exception ex) {
			ProtoLog.error("LoginService.register1, ex=" + ex.getMessage());
		}
	}

	public void register1(String mobile, String device) {
		try {
			mHttpSDK.register1(mobile, device);
		} catch (Exception ex) {
			ProtoLog.error("LoginService.register1, ex=" + ex.getMessage());
		}
	}

	public void register2(String mobile, String code) {
		try {
			mHttpSDK.register2(mobile, code);
		} catch (Exception ex) {
			ProtoLog.error("LoginService.register2, ex=" + ex.getMessage());
		}
	}
	public void registerWeibo(String weibo) {
		try {
			mHttpSDK.registerWeibo(weibo);
		} catch (Exception ex) {
			ProtoLog.error("LoginService.register2, ex=" + ex.getMessage());
		}
	}

	/**
	 * Does nothing without a core service, and also does nothing while the status is 3 or 4
	 * (logging in or logged in) or 7 (kicked off). A kicked-off client therefore never logs in
	 * again through this path.
	 */
	public synchronized void login() {
		ProtoLog.log("LoginService.login.");
		if (mCoreService == null) {
			ProtoLog.error("LoginService.login, mCoreService is null. ");
			return;
		}
		if (getInstance().isLogining() || getInstance().isKickoff()) {
			ProtoLog.error("LoginService.login, is logining or "
					+ "kicked, do nothing. ");
		} else {
			// The uid comes from settings, not from ProtoMyInfo. A uid set only in the model is
			// not used here.
			int uid = TopcallSettings.getInstance().getUid();
			String device = PhoneHelper.getDeviceId(TopcallApplication
					.context());
			ProtoMyInfo.getInstance().setDevice(device);
			String appVer = PhoneHelper.getAppVersionName();
			String deviceModel = PhoneHelper.getDeviceModel();

			// The nick is this user's own entry in the buddy table. It stays empty when there is
			// no database, no entry or no nick.
			String szNick = "";
			DBService d = DBService.getInstance();
			if (d != null) {
				ProtoUInfo m = d.getBuddyTable().getBuddy(uid);
				if (m != null) {
					if (m.nick != null)
						szNick = m.nick;
				}
			}

			String passport = ProtoMyInfo.getInstance().getPassport();
			String password = ProtoMyInfo.getInstance().getPassword();
			// brand 1 reports os type 3
			int os = 1;
			if ( PhoneInfo.getInstance().getBrand() == 1 )
				os = 3;
			// Login needs either a saved uid or a non-empty passport. Without both there is
			// nothing to log in with.
			if (uid == 0 && (passport == null || passport.length() <= 0)) {
				ProtoLog.error("LoginService.login, try to autologin but " + "uid==0, abort.");
				return;
			}

			try {
				if (mCoreService != null)
					mCoreService.login(uid, szNick, passport, password, device, deviceModel, appVer, os);
				else
					ProtoLog.log("LoginService.login, mCoreService is null.");
			} catch (Exception ex) {
				ProtoLog.error("LoginService.login, ex=" + ex.getMessage());
			}
		}
	}

	/**
	 * The passport goes to both the model and settings, but the password only goes to the model,
	 * so only the passport survives a restart. The nested login() call re-enters the same lock.
	 */
	public synchronized void login(String passport, String password) {
		ProtoLog.log("LoginService.login, passport = " + passport);
		if(mCoreService == null){
			ProtoLog.error("LoginService.login, mCoreService is null. ");
			return;
		}
		ProtoMyInfo.getInstance().setPassport(passport);
		ProtoMyInfo.getInstance().setPassword(password);
		TopcallSettings.getInstance().setPassport(passport);

		login();
	}

	public synchronized void logoff() {
		if (mCoreService == null) {
			ProtoLog.error("LoginService.logoff, mCoreService is null. ");
		} else {
			if (mCoreService != null) {
				try {
					mCoreService.logoff();
				} catch (Exception ex) {
					ProtoLog.error("LoginService.logoff, ex=" + ex.getMessage());
				}
			}
		}
	}

	public synchronized void checkin(int lat, int lot, String address, String status) {
		if (mCoreService == null) {
			ProtoLog.error("LoginService.checkin, mCoreService is null. ");
		} else {
			if (mCoreService != null) {
				try {
					mCoreService.checkin(lat, lot, address, status);
				} catch (Exception ex) {
					ProtoLog.error("LoginService.logoff, ex=" + ex.getMessage());
				}
			}
		}
	}

	public synchronized void release() {
		ProtoLog.log("LoginService.release.");
		try {
			if (mCoreService != null)
				mCoreService.release();
		} catch (Exception ex) {
			ProtoLog.error("LoginService.logoff, ex=" + ex.getMessage());
		}

		mCoreService = null;
	}

	/**
	 * The core service hears about every change from the stored type, even while logged in.
	 */
	public synchronized void notifyNetChange(int net) {
		ProtoLog.log("LoginService.notifyNetChange, old/new=" + mNetType + "/" + net);
		if (mCoreService == null) {
			ProtoLog.error("LoginService.notifyNetChange, mCoreService is null. ");
			return;
		}
		if (mNetType != net) {
			try {
				if (mCoreService != null)
					mCoreService.notifyNetChange(net);
			} catch (Exception ex) {
				ProtoLog.error("LoginService.notifyNetChange, ex=" + ex.getMessage());
			}

			// The stored type only moves while not logged in. While logged in it keeps the old
			// value, so repeated reports of the same new type are forwarded again each time.
			if (!isLogined()) {
				mNetType = net;
				// network type 1: retry pending http requests
				if (mNetType == 1) {
					httpRetry();
				}
			}
		}
	}


	/**
	 * The first call, or a stamp earlier than the saved one, only resets the baseline and never
	 * notifies.
	 */
	public synchronized void keepAlive(long stamp) {
		ProtoLog.log("LoginService.keepAlive, stamp=" + stamp);

		if (mNotifyStamp == 0 || stamp < mNotifyStamp) {
			mNotifyStamp = stamp;
			return;
		}

		long diff = stamp - mNotifyStamp;
		// 3 * 3600 * 1000 = 10,800,000 ms, so at least three hours must pass since the baseline.
		// If nothing is unhandled, the baseline is left as is. The next call after new items
		// arrive can then notify at once.
		if (diff > 3 * 3600 * 1000) {
			int cnt = DBService.getInstance().getAllUnHandledCount();
			if (cnt > 0) {
				// At midnight the reminder is skipped and the three-hour wait starts over.
				if (TimeHelper.isMidNight()) {
					mNotifyStamp = stamp;
					return;
				}

				long openApp = TopcallSettings.getInstance().getOpenAppStamp();
				long newMsg = TopcallSettings.getInstance().getNewMsgStamp();
				// If the app was opened after the newest message arrived, the user has already
				// seen it, so the reminder is skipped and the wait restarts.
				if (openApp > newMsg) {
					mNotifyStamp = stamp;
					return;
				}

				// The reminder only shows while the app is in the background. The baseline still
				// advances when it does not show, so a foreground session also restarts the wait.
				if (PhoneHelper.isBackground(TopcallApplication.context())) {
					NotifyHelper.getInstance().showUnhandleNewMsg(cnt);
					boolean talking = CallService.getInstance().isTalking();
					// The sound is told about any ongoing call, whether in-app or native.
					talking = (talking || CallService.getInstance()
							.getNativeCallState());
					SoundService.getInstance().playVMail(talking);
					PhoneHelper.Vibrate(TopcallApplication.context(), 1000L);
				}
				mNotifyStamp = stamp;
			}

		}
	}

	/**
	 * Returns false when there is no core service or getStatus throws, as do isLogining and
	 * isKickoff.
	 */
	public boolean isLogined() {
		boolean bRet = false;
		if (mCoreService != null) {
			try {
				ProtoLog.log("LoginService.isLogined, mCoreService.getStatus()="
								+ mCoreService.getStatus());
				// status 4: logged in
				if (mCoreService.getStatus() == 4)
					bRet = true;
			} catch (Exception ex) {
				ProtoLog.error("LoginService.isLogined, ex=" + ex.getMessage());
			}
		}
		return bRet;
	}

	public boolean isLogining() {
		boolean bRet = false;
		if (mCoreService != null) {
			try {
				int t = mCoreService.getStatus();
				// status 4: logged in, status 3: logging in
				if (t == 4 || t == 3)
					bRet = true;
			} catch (Exception ex) {
				ProtoLog.error("LoginService.isLogining, ex=" + ex.getMessage());
			}
		}
		return bRet;
	}

	public boolean isKickoff() {
		boolean bRet = false;
		if (mCoreService != null) {
			try {
				// status 7: kicked off
				if (mCoreService.getStatus() == 7)
					bRet = true;
			} catch (Exception ex) {
				ProtoLog.error("LoginService.isKickoff, ex=" + ex.getMessage());
			}
		}
		return bRet;
	}

	/**
	 * Like the other core-service forwarders below, this only logs when the core service is
	 * missing or the call throws, and never raises to the caller.
	 */
	public synchronized void inviteCall(int sid, int uid, String nick, String ip, short port, int invitee, int type) {
		ProtoLog.log("LoginService.inviteCall, sid/invitee=" + sid + "/" + invitee);
		if (mCoreService == null) {
			ProtoLog.error("LoginService.inviteCall, mCoreService is null. ");
		} else {
			try {
				mCoreService.inviteCall(sid, uid, nick, ip, port, invitee, type);
			} catch (Exception ex) {
				ProtoLog.error("LoginService.inviteCall, ex=" + ex.getMessage());
			}
		}
	}


	public synchronized void acceptCall(int res, int sid, int inviter, int invitee) {
		ProtoLog.log("LoginService.acceptCall, res=" + res + ", sid=" + sid);
		if (mCoreService == null) {
			ProtoLog.error("LoginService.acceptCall, mCoreService is null. ");
		} else {
			try {
				mCoreService.acceptCall(res, sid, inviter, invitee);
			} catch (Exception ex) {
				ProtoLog.error("LoginService.acceptCall, ex=" + ex.getMessage());
			}
		}
	}

	public synchronized void ackCall(int sid, int inviter) {
		ProtoLog.log("LoginService.ackCall, sid=" + sid + ", inviter=" + inviter);
		if (mCoreService == null) {
			ProtoLog.error("LoginService.ackCall, mCoreService is null. ");
		} else {
			try {
				mCoreService.ackCall(inviter, sid);
			} catch (Exception ex) {
				ProtoLog.error("LoginService.ackCall, ex=" + ex.getMessage());
			}
		}
	}

	public synchronized void leftCall(int peer, int sid) {
		ProtoLog.log("LoginService.leftCall, peer/sid=" + peer + "/" + sid);
		if (mCoreService == null) {
			ProtoLog.error("LoginService.leftCall, mCoreService is null. ");
		} else {
			try {
				mCoreService.leftCall(peer, sid);
			} catch (Exception ex) {
				ProtoLog.error("LoginService.leftCall, ex=" + ex.getMessage());
			}
		}
	}

	public synchronized void joinedCall(int peer, int sid) {
		if (mCoreService == null) {
			ProtoLog.error("LoginService.joinedCall, mCoreService is null. ");
		} else {
			try {
				mCoreService.joinedCall(peer, sid);
			} catch (Exception ex) {
				ProtoLog.error("LoginService.joinCall, ex=" + ex.getMessage());
			}
		}
	}

	public synchronized void pingCall(int peer, int sid) {
		if (mCoreService == null) {
			ProtoLog.error("LoginService.pingCall, mCoreService is null. ");
		} else {
			try {
				mCoreService.pingCall(peer, sid);
			} catch (Exception ex) {
				ProtoLog.error("LoginService.pingCall, ex=" + ex.getMessage());
			}
		}
	}
	
	public synchronized void p2pPingCall(int peer, int sid) {
		if (mCoreService == null) {
			ProtoLog.error("LoginService.p2pPingCall, mCoreService is null. ");
		} else {
			try {
				mCoreService.p2pPingCall(peer, sid);
			} catch (Exception ex) {
				ProtoLog.error("LoginService.p2pPingCall, ex=" + ex.getMessage());
			}
		}
	}

	public synchronized void reportCall(int inviter, int invitee, long start, long end, int rtt, int play_seq,
			int record_seq, int net1, int net2, int loss) {
		if (mCoreService == null) {
			ProtoLog.error("LoginService.pingCall, mCoreService is null. ");
		} else {
			try {
				mCoreService.reportCall(inviter, invitee, start, end, rtt, play_seq, record_seq, net1, net2, loss);
			} catch (Exception ex) {
				ProtoLog.error("LoginService.pingCall, ex=" + ex.getMessage());
			}
		}
	}

	public void schedule(String uuid, int peer, long stamp, String msg) {
		if (mCoreService == null) {
			ProtoLog.error("LoginService.schedule, mCoreService is null. ");
		} else {
			try {
				mCoreService.schedule(uuid, peer, stamp, msg);
			} catch (Exception ex) {
				ProtoLog.error("LoginService.schedule, ex=" + ex.getMessage());
			}
		}
	}

	public void call(int uid, String nick, int peer) {
		ProtoLog.log("LoginService.call, uid=" + uid + ", nick="
				+ (nick != null ? nick : "") + ", peer = "
					+ peer);
		if (mCoreService == null) {
			ProtoLog.error("LoginService.call, mCoreService is null. ");
		} else {
			try {
				mCoreService.call(uid, nick, peer);
			} catch (Exception ex) {
				ProtoLog.error("LoginService.call, ex=" + ex.getMessage());
			}
		}
	}

	public void callStart(int res, long cid) {
		ProtoLog.log("LoginService.callStart res = " + res + ", cid = " + cid);
		// A cid of 0 is dropped before reaching the core service.
		if (cid == 0)
			return;
		if (mCoreService == null) {
			ProtoLog.error("LoginService.callStart, mCoreService is null. ");
		} else {
			try {
				mCoreService.callStart(res, cid);
			} catch (Exception ex) {
				ProtoLog.error("LoginService.callStart, ex=" + ex.getMessage());
			}
		}
	}

	public void callStop(long cid, int reason) {
		ProtoLog.log("LoginService.callStop, cid = " + cid + ", reason = " + reason);
		if (mCoreService == null) {
			ProtoLog.error("LoginService.callStop, mCoreService is null. ");
		} else {
			try {
				mCoreService.callStop(cid, reason);
			} catch (Exception ex) {
				ProtoLog.error("LoginService.callStop, ex=" + ex.getMessage());
			}
		}
	}

	public void callInvite3rd(long cid, int peer) {
		if (mCoreService == null) {
			ProtoLog.error("LoginService.callInvite3rd, mCoreService is null. ");
		} else {
			try {
				mCoreService.callInvite3rd(cid, peer);
			} catch (Exception ex) {
				ProtoLog.error("LoginService.callInvite3rd, ex=" + ex.getMessage());
			}
		}
	}

	public synchronized void callPing(long cid) {
		if (mCoreService == null) {
			ProtoLog.error("LoginService.callPing, mCoreService is null. ");
		} else {
			try {
				mCoreService.callPing(cid);
			} catch (Exception ex) {
				ProtoLog.error("LoginService.callPing, ex=" + ex.getMessage());
			}
		}
	}

	public synchronized void inviteBuddy(int myUid, String myNick, int peerUid, String nick, int source, String msg) {
		ProtoLog.log("LoginService.inviteBuddy, uid=" + peerUid);
		// A peer uid of 0 is dropped. This request goes over HTTP, so it does not need the core
		// service.
		if (peerUid == 0)
			return;

		try {
			mHttpSDK.inviteBuddy(myUid, myNick, peerUid, nick, source, msg);
		} catch (Exception ex) {
			ProtoLog.error("LoginService.inviteBuddy, ex=" + ex.getMessage());
		}
	}

	public synchronized void callNetStatus(int peer, int sid, int mStrNetType, int signalStrength) {
			if (mCoreService == null) {
				ProtoLog.error("LoginService.callNetStatus, mCoreService is null. ");
			} else {
				try {
					mCoreService.callNetStatus(peer, sid, mStrNetType, signalStrength);
				} catch (Exception ex) {
					ProtoLog.error("LoginService.callNetStatus, ex=" + ex.getMessage());
				}
			}
		}

	public synchronized void startVideo(int uid, int peer, long cid) {
		if (mCoreService == null) {
			ProtoLog.error("LoginService.startVideo, mCoreService is null. ");
		} else {
			try {
				mCoreService.startVideo(uid, peer, cid);
			} catch (Exception ex) {
				ProtoLog.error("LoginService.startVideo, ex=" + ex.getMessage());
			}
		}
	}
	
	public synchronized void stopVideo(int uid, int peer) {
		if (mCoreService == null) {
			ProtoLog.error("LoginService.stopVideo, mCoreService is null. ");
		} else {
			try {
				mCoreService.stopVideo(uid, peer);
			} catch (Exception ex) {
				ProtoLog.error("LoginService.stopVideo, ex=" + ex.getMessage());
			}
		}
	}
	
	public synchronized void startVideoRes(long cid, int uid, int peer, int res) {
		if (mCoreService == null) {
			ProtoLog.error("LoginService.startVideoRes, mCoreService is null. ");
		} else {
			try {
				mCoreService.startVideoRes(cid, uid, peer, res);
			} catch (Exception ex) {
				ProtoLog.error("LoginService.startVideoRes, ex=" + ex.getMessage());
			}
		}
	}
	
	public synchronized void nfcInviteBuddy(int myUid, String myNick, int peerUid,
			String nick, int source) {
		ProtoLog.log("LoginService.nfcInviteBuddy, uid=" + myUid + ",pid=" + peerUid);
		try {
			mHttpSDK.nfcInviteBuddy(myUid, myNick, peerUid, nick, source);
		} catch (Exception ex) {
			ProtoLog.error("LoginService.nfcInviteBuddy, ex=" + ex.getMessage());
		}
	}

	public synchronized void QRCodeInviteBuddy(int myUid, String myNick, int peerUid,
			String nick, int source) {
		ProtoLog.log("LoginService.QRCodeInviteBuddy, uid=" + myUid + ",pid=" + peerUid);
		try {
			mHttpSDK.QRCodeInviteBuddy(myUid, myNick, peerUid, nick, source);
		} catch (Exception e) {
			ProtoLog.error("LoginService.nfcInviteBuddy, ex=" + e.getMessage());
		}
	}
	
	public synchronized void feedback(int uid, String model, String msg) {
		ProtoLog.log("LoginService.feedback, uid=" + uid + ", model=" + model + ", msg" + msg);
		try {
			mHttpSDK.feedback(uid, model, msg);
		} catch (Exception ex) {
			ProtoLog.error("LoginService.feedback, ex=" + ex.getMessage());
		}
	}

	public synchronized void addBuddySimplex(int peer, String nick, int source) {
		try {
			mHttpSDK.addBuddySimplex(TopcallSettings.getInstance().getUid(),
					peer, nick, source);
		} catch (Exception ex) {
			ProtoLog.error("LoginService.addBuddySimplex, ex=" + ex.getMessage());
		}
	}

	public synchronized void acceptBuddy(int res, int myUid, String myNick,
			int peerUid, String nick, int source) {
		ProtoLog.log("LoginService.acceptBuddy, res=" + res + ", peerUid=" + peerUid);
		try {
			mHttpSDK.acceptBuddy(res, myUid, myNick, peerUid, nick, source);
		} catch (Exception ex) {
			ProtoLog.error("LoginService.acceptBuddy, ex=" + ex.getMessage());
		}
	}

	/**
	 * Falls back to local time when there is no core service. If the core call throws, ret still
	 * holds the local stamp.
	 */
	public synchronized long getServerStamp() {
		long stamp = System.currentTimeMillis();
		long ret = stamp;
		if (mCoreService == null) {
			ProtoLog.error("LoginService.getServerStamp, mCoreService is null. ");
			return stamp;
		}

		try {
			ret = mCoreService.getServerStamp(stamp);
		} catch (Exception e) {
			ProtoLog.error("LoginService.getServerStamp, ex=" + e.getMessage());
		}

		return ret;
	}

	public synchronized void queryBuddyAdds() {
		ProtoLog.log("LoginService.queryBuddyAdds");
		if (mCoreService == null) {
			ProtoLog.error("LoginService.queryBuddyAdds, mCoreService is null. ");
			return;
		}

		// Only network type 0 skips the query. Type 1 and every other type send the same request
		// with the same stamp.
		int net = NetMonitor.detectNetwork(TopcallApplication.context());
		// The newest buddy stamp already stored is sent, so the query asks for additions after
		// what is held locally.
		long latestStamp = DBService.getInstance().getBuddyTable()
				.getLatestBuddyStamp();
		ProtoLog.log("LoginService.queryBuddyAdds, latestStamp=" + latestStamp);
		// network type 0: no network
		switch (net) {
		case 0:
			return;
		case 1:
			try {
				mCoreService.queryBuddyAdds(latestStamp);
			} catch (Exception ex) {
				ProtoLog.error("LoginService.queryBuddyAdds.ex=" + ex.getMessage());
			}
			return;
		default:
			break;
		}

		try {
			mCoreService.queryBuddyAdds(latestStamp);
		} catch (Exception ex) {
			ProtoLog.error("LoginService.queryBuddyAdds.ex=" + ex.getMessage());
		}
	}

	public synchronized void queryBuddyInviteList() {
		ProtoLog.log("LoginService.queryBuddyInviteList");
		if (mCoreService == null) {
			ProtoLog.error("LoginService.queryBuddyInviteList, mCoreService is null. ");
			return;
		}

		try {
			int net = NetMonitor.detectNetwork(TopcallApplication.context());
			// The stored invite stamp is divided by 1000 with integer division, for example
			// 1,234,567 becomes 1234.
			long lastStamp = DBService.getInstance().getBuddyNewTable()
					.getLastIvtStamp() / 1000;

			// network type 0: no network
			switch (net) {
			case 0:
				return;
			case 1:
				mCoreService.queryBuddyInviteList(lastStamp);
				return;
			default:
				break;
			}

			// Any exception, including one from the database lookup, is caught and logged here.
			mCoreService.queryBuddyInviteList(lastStamp);
		} catch (Exception ex) {
			ProtoLog.error("LoginService.queryBuddyInviteList, ex="
							+ ex.getMessage());
		}

	}

}
