/*
 * Gives the app one object for the login session: the constructor builds a LoginMgr around this
 * SDK, and nearly every public method forwards its arguments to that manager unchanged. Events
 * come back through the ILoginListener passed in, which getListener exposes; this class itself
 * never calls the listener. login first records the user's identity in the LoginMyInfo singleton
 * and only then asks the manager to log in. getStatus reads the manager's state on each call.
 */
package com.lorneza.login;

import android.content.Context;

import com.lorneza.login.data.BuddySourceInfo;
import com.lorneza.login.util.MD5;
import com.lorneza.login.util.PhoneHelper;
import com.lorneza.protobase.ProtoBuddyCardInfo;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoGrpReqInfo;
import com.lorneza.protobase.ProtoIMInfo;
import com.lorneza.protobase.ProtoInviteInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoUInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginSDK {

	/**
	 * States numbered 0 to 7; nothing in this class assigns or compares them, so their meaning
	 * rests on the values LoginMgr returns from getStatus.
	 */
	public final static int STATUS_INIT = 0;
	public final static int STATUS_CONNECTING = 1;
	public final static int STATUS_CONNECTED = 2;
	public final static int STATUS_LOGINING = 3;
	public final static int STATUS_LOGINED = 4;
	public final static int STATUS_BROKEN = 5;
	public final static int STATUS_LOGIN_FAILED = 6;
	public final static int STATUS_KICKOFF = 7;

	private Context mContext;
	/**
	 * Set once in the constructor and handed out through getListener.
	 */
	private ILoginListener mListener;
	/**
	 * Built once in the constructor and never replaced, so every forwarding method below reaches
	 * the same manager.
	 */
	private LoginMgr mLoginMgr;

	/**
	 * Every method is abstract and returns void, so an implementation must supply all of them even
	 * if the app ignores most, and none can pass a value back through its return.
	 */
	public interface ILoginListener {
		public void onLoginRes(int res, int uid, String extraInfo);

		public void onConnected();

		public void onDisconnected();

		/**
		 * port is a signed short, so a port above 32767 arrives negative and needs masking with
		 * 0xFFFF to read its unsigned value.
		 */
		public void onInviteReq(long cid, int peer, int sid, String nick,
				String ip, short port, int type);

		public void onCallStart(long cid, int invitee, int sid, int uid,
				String ip, short port, long cookie);

		/**
		 * members is passed beside uids; nothing in this interface ties it to uids.length.
		 */
		public void onCallStart3rd(long cid, int invitee, int peer3, int sid,
				int[] uids, int members, String ip, short port, long cookie);

		public void onCallEvent(long cid, int event, int action);

		public void onInviteRes(int uid, int peer, int res, int sid);

		public void onInviteAck(int sid, int peer, int res);

		public void onLeftCall(int cid, int uid);

		public void onJoinedCall(int cid, int uid);

		public void onCallNetStatus(int cid, int uid, int net_status,
				int loss_ratio);

		public void onPingCall(int sid, int uid, int status, long user_param);

		public void onP2PPunchReq(int sid, int uid, String sdp);

		public void onP2PPingCall(int sid, int uid, int status, int send_rtt,
				int recv_rtt);

		public void onStartVideoRes(long cid, int uid);

		public void onStartVideo(int sid, int uid, long cid);

		public void onStopVideo(int sid, int uid);

		public void onCallUserList(long cid, short status, int[] uids);

		public void onKickoff(int devType, int getui_offline_push);

		public void onPictureNotify(int dst, int src, int type, int status,
				long fid, long fsize, String headInfo, long sstamp);

		public void onOffLineIMMsgs(ArrayList<ProtoIMInfo> msg_list, int count);

		public void onSendPictureRes(int dst, int type, String headInfo,
				int size, long fid, long sstamp, long msg_id, int extra);

		public void onCrowdPush(int type, ProtoUInfo info);

		public void onStartCrowdRes(int code, int src,
				ArrayList<ProtoUInfo> users);

		public void onBuddyQueryAddRes(ArrayList<BuddySourceInfo> infos,
				long stamp);

		public void onBuddyQueryDelRes(int[] uids);

		public void onBuddyQueryInvoutRes(int[] uids);

		public void onNotifyQueryBuddyAdds();

		public void onScheCallReq(String bt, int uid, long ts,
				long friendCallSessionID, String tx);

		public void onBuddyInviteListRes(ArrayList<ProtoInviteInfo> invites,
				ArrayList<ProtoInviteInfo> recentInvites);

		public void onNotifyQueryBuddyInviteList();

		public void onBuddyRecommendList(ArrayList<ProtoInviteInfo> invites);

		public void onNotifyQueryRecommendList();

		public void onLbsMsg(int uid, double lat, double lot, String addr,
				long stamp);

		public void onQueryGrpReqOutRes(ArrayList<ProtoGrpReqInfo> reqs);

		public void onQueryGrpReqInRes(ArrayList<ProtoGrpReqInfo> reqs);

		public void onNotifyQueryGrpJoinReq();

		public void onPPermitGrpRequestTip(long gid, int uid, int res,
				long stamp);

		public void onLogoff();

		public void onGetVoiceMail(int uid, int peer, String bt);

		public void onVoiceMailNotify(int dst, int src, int msg_id,
				int duration, long fid, long fsize, String bt, long sstamp,
				String tx);

		public void onSendVoiceMailRes(int dst, int msg_id, String tx,
				int duration, int size, long fid, long fsize, long sstamp,
				int recnt);

		public void onRecieverBuddyCard(int dst, int src, String nickname,
				long date);

		public void onSendBuddyCard(short res, ProtoBuddyCardInfo bci);

		public void onSendGroupCardRes(int res, int src, int to, long cardID,
				long date, String cardText, String tx);

		public void onRecvGroupCard(int src, int to, int cardLen, long cardID,
				long date, String bt, String tx);

		public void onMagicAction(int dst, int src, int type);

		public void onCheckin(int uid, int lat, int lon, String addr,
				String status, long ts);

		public void onIMSendText(int src, int dst, long msg_id,
				long sstamp, long lstamp, String nick, String txt, String tx);

		public void onIMSendTextRes(int res, long msg_id, String tx);

		public void onNotifyQueryGList();

		public void onGroupGetListRes(int res, int count, ProtoGInfo[] gInfos,
				long[] version);

		/**
		 * gprops has boxed Short keys, so a lookup with an int literal boxes to Integer and finds
		 * nothing; cast the key to short first.
		 */
		public void onGInfoSync(long gid, int seq, int[] uids, int[] privs,
				HashMap<Short, String> gprops, long seq16);

		public void onGrpIMMsg(int dst, long gid, long msg_id, int src,
				int date, long seq, long len, String uid, String msg,
				short status);

		public void onGrpIMSendText(int res, long gid, long msg_id, long seq16,
				long aid, String gName, String msg, String tx);

		public void onGrpIMSendTextRes(short res, long gid, long msg_id,
				String tx);

		public void onGroupVMail(int dst, long gid, long msg_id, int src,
				int duration, long fid, long fsize, String gName, String bt,
				String tx);

		public void onSendGVoiceMailRes(int res, int src, long gid,
				long msg_id, String tx, int duration, int size, long sSeq,
				long fid, int recnt);

		public void onSendGPictureRes(int res, int src, long gid,
				long msg_id, String headInfo, int status, long filesize,
				long sSeq, int extra);

		public void onGCallInviteReq(long gid, String gname, int uid,
				String nick, long sstamp, String uuid);

		public void onGCallInviteRes(long gid, short reason, String mids);

		/**
		 * mstats maps Integer user ids to a short status each; lookups need Integer keys.
		 */
		public void onGCallJoinRes(int res, long gid, int sid, String ip,
				short port, HashMap<Integer, Short> mstats);

		public void onGCallLeaveRes(int res, long gid);

		public void onGCallPing(long gid, int sid, long stamp);

		public void onGCallUserDelta(long gid, HashMap<Integer, Short> mstats);

		public void onGCallMemberChange(long gid, int[] members, int[] stats);

		public void onGCallBindMedia(long gid, int mid, String addr,
				short medias);

		public void onGCallJoinMicRes(int res, long gid);

		public void onGCallDetectRes(long gid, int mid, long idx, int res);

		public void onGCallDismiss(long gid);
	}

	/**
	 * Resolves the app version and ISP through PhoneHelper once, here, and passes them with this
	 * SDK to the new LoginMgr; this class does not query them again.
	 */
	public LoginSDK(Context context, ILoginListener listener) {
		this.mContext = context;
		this.mListener = listener;

		mLoginMgr = new LoginMgr(this,
				PhoneHelper.getAppVersion(mContext),
				PhoneHelper.getIspReal(mContext));
	}

	public void setLatestQueryStamp(int type, long stamp) {
		mLoginMgr.setLatestQueryStamp(type, stamp);
	}

	public void notifyNetChange(int net) {
		mLoginMgr.notifyNetChange(net);
	}

	/**
	 * Writing the identity into LoginMyInfo before mLoginMgr.login() means anything reading the
	 * singleton during login sees the new values. The method returns true in every case, so the
	 * return value says nothing about the attempt.
	 */
	public boolean login(int uid, String nick, String passport,
			String password, String device, String deviceModel,
			String appVersion, short os) {
		// The log line carries uid, nick and passport but leaves out the password.
		ProtoLog.log("LoginSDK.login, uid = " + uid + ", nick = " + nick
				+ ", passport = " + passport);

		LoginMyInfo.getInstance().setUid(uid);
		LoginMyInfo.getInstance().setNick(nick);
		LoginMyInfo.getInstance().setPassword(MD5.md5(password));
		LoginMyInfo.getInstance().setDevice(device);
		LoginMyInfo.getInstance().setPassport(passport);

		// This appVersion is stored apart from the version PhoneHelper gave the LoginMgr
		// constructor; the two may differ.
		LoginMyInfo.getInstance().setDeviceModel(deviceModel);
		LoginMyInfo.getInstance().setAppVersion(appVersion);
		LoginMyInfo.getInstance().setOS(os);

		mLoginMgr.login();

		return true;
	}

	/**
	 * Always returns true; the outcome of LoginMgr.logoff is not reflected here.
	 */
	public boolean logoff() {
		mLoginMgr.logoff();

		return true;
	}

	public void checkin(int lat, int lon, String addr, String note) {
		mLoginMgr.checkin(lat, lon, addr, note);
	}

	/**
	 * This object keeps its manager reference afterwards, so later calls still reach the released
	 * manager.
	 */
	public void release() {
		mLoginMgr.release();
	}

	public void call(int src, String nick, int dst) {
		mLoginMgr.call(src, nick, dst);
	}

	/**
	 * cid is a long here but an int in acceptCall, leftCall and joinedCall; each is forwarded as
	 * declared, with no conversion in this class.
	 */
	public void callStart(int sid, long cid) {
		mLoginMgr.callStart(sid, cid);
	}

	public void callStop(long cid, short reason) {
		mLoginMgr.callStop(cid, reason);
	}

	public void callInvite3rd(long cid, int dst) {
		mLoginMgr.callInvite3rd(cid, dst);
	}

	public void callPing(long cid) {
		mLoginMgr.callPing(cid);
	}

	public void inviteCall(int sid, int uid, String nick, String ip,
			short port, int invitee, int type) {
		mLoginMgr.inviteCall(sid, uid, nick, ip, port, invitee, type);
	}

	public void acceptCall(int cid, int peer, int status, int inc_call) {
		mLoginMgr.acceptCall(cid, peer, status, inc_call);
	}

	public void ackCall(int cid, int peer) {
		mLoginMgr.ackCall(cid, peer);
	}

	public void leftCall(int cid, int inc_call) {
		mLoginMgr.leftCall(cid, inc_call);
	}

	public void joinedCall(int cid, int inc_call) {
		mLoginMgr.joinedCall(cid, inc_call);
	}

	public void callNetStatus(int cid, int inc_call, int net_status,
			int loss_ratio) {
		mLoginMgr.callNetStatus(cid, inc_call, net_status, loss_ratio);
	}

	public void pingCall(int src, int cid) {
		mLoginMgr.pingCall(src, cid);
	}

	public void p2pPingCall(int peer, int sid) {
		mLoginMgr.p2pPingCall(peer, sid);
	}

	/**
	 * All ten values are forwarded in the order received; start and end are long while the quality
	 * figures are int.
	 */
	public void reportCall(int inviter, int invitee, long start, long end,
			int rtt, int play_seq, int record_seq, int net1, int net2,
			int loss) {
		mLoginMgr.reportCall(inviter, invitee, start, end, rtt, play_seq,
				record_seq, net1, net2, loss);
	}

	public void startVideo(int peer, int self, long cid) {
		mLoginMgr.startVideo(peer, self, cid);
	}

	public void startVideoRes(long cid, int self, int peer, int res) {
		mLoginMgr.startVideoRes(cid, self, peer, res);
	}

	public void stopVideo(int self, int peer) {
		mLoginMgr.stopVideo(self, peer);
	}

	/**
	 * These query methods only forward stamp; no stamp is kept in this class.
	 */
	public void queryBuddyAdds(long stamp) {
		mLoginMgr.queryBuddyAdds(stamp);
	}

	public void queryBuddyInviteList(long stamp) {
		mLoginMgr.queryBuddyInviteList(stamp);
	}

	public void queryRecommendList(long stamp) {
		mLoginMgr.queryRecommendList(stamp);
	}

	public void schedule(String uuid, int uid, long stamp, String msg) {
		mLoginMgr.schedule(uuid, uid, stamp, msg);
	}

	public int getStatus() {
		return mLoginMgr.getStatus();
	}

	public void queryGList(long stamp) {
		mLoginMgr.queryGList(stamp);
	}

	public void queryGrpJoinReqs(long stamp) {
		mLoginMgr.queryGrpJoinReqs(stamp);
	}

	public void joinGCall(long gid) {
		mLoginMgr.joinGCall(gid);
	}

	public void leaveGCall(long gid) {
		mLoginMgr.leaveGCall(gid);
	}

	public void pingGCall(long gid) {
		mLoginMgr.pingGCall(gid);
	}

	public void startGCall(long gid) {
		mLoginMgr.startGCall(gid);
	}

	public void inviteGCall(long gid, String gname, int uid, String nick,
			boolean startGCall, long sstamp, String uuid) {
		mLoginMgr.inviteGCall(gid, gname, uid, nick, startGCall, sstamp, uuid);
	}

	public void detectGCall(long gid, int mid) {
		mLoginMgr.detectGCall(gid, mid);
	}

	public void joinMic(long gid) {
		mLoginMgr.joinMic(gid);
	}

	public void leaveMic(long gid) {
		mLoginMgr.leaveMic(gid);
	}

	/**
	 * filepath comes before type here but after type in sendGVoiceMail; each method forwards in
	 * its own order, so callers must match each signature.
	 */
	public void sendVoiceMail(String extraInfo, int dst, int msg_id,
			int duration, long fid, long fsize, String filepath, int type,
			int flag, String note) {
		mLoginMgr.sendVoiceMail(extraInfo, dst, msg_id, duration, fid, fsize,
				filepath, type, flag, note);
	}

	public void sendGVoiceMail(String extraInfo, long gid, int msg_id,
			int duration, long fid, long fsize, int type, String filepath,
			int flag, int marked, String note) {
		mLoginMgr
				.sendGVoiceMail(extraInfo, gid, msg_id, duration, fid, fsize, type, filepath, flag, marked, note);
	}

	public void sendIMPicture(String extraInfo, int dst, long fid,
			long fsize, int type, String headInfo, int op, int marked) {
		mLoginMgr.sendIMPicture(extraInfo, dst, fid, fsize, type, headInfo, op,
				marked);
	}

	public void sendIMGroupPic(String extraInfo, long gId, int dst, long fid,
			long fsize, int type, String headInfo, int op, int marked) {
		mLoginMgr.sendIMGroupPic(extraInfo, gId, dst, fid, fsize, type,
				headInfo, op, marked);
	}

	public void sendIMText(int src, int dst, long msg_id, long ref_msg_id,
			String txType, String txAlert, String tx) {
		mLoginMgr.sendIMText(src, dst, msg_id, ref_msg_id, txType, txAlert, tx);
	}

	public void sendGrpIMText(int cnt, long gid, long msg_id, long ref_msg_id,
			String extraInfo, String txAlert, String tx) {
		mLoginMgr.sendGrpIMText(cnt, gid, msg_id, ref_msg_id, extraInfo,
				txAlert, tx);
	}

	public void sendMagicAction(int sid, int dst) {
		mLoginMgr.sendMagicAction(sid, dst);
	}

	public void sendPeer(int sid, int cnt, byte[] buf) {
		mLoginMgr.sendPeer(sid, cnt, buf);
	}

	public void sendBuddyCard(int src, int dst, int cCnt, String nickName,
			long mutual, String bt) {
		mLoginMgr.sendBuddyCard(src, dst, cCnt, nickName, mutual, bt);
	}

	/**
	 * LoginMgr.sendGroupCard takes name before sstamp, so those two arguments are swapped relative
	 * to this method's parameters; keep the swap in step if either signature changes.
	 */
	public void sendGroupCard(int myUid, int peer, int members, long gid,
			long sstamp, String name, String uuid) {
		mLoginMgr
				.sendGroupCard(myUid, peer, members, gid, name, sstamp, uuid);
	}

	public void startCrowd(int code, int uid, String nick, String lon,
			String lat, String addr) {
		mLoginMgr.startCrowd(code, uid, nick, lon, lat, addr);
	}

	public void stopCrowd(int sid, int uid) {
		mLoginMgr.stopCrowd(sid, uid);
	}

	/**
	 * Returns whatever the manager computes from root, with no caching or adjustment here.
	 */
	public long getServerStamp(long root) {
		return mLoginMgr.getServerStamp(root);
	}

	public void setMyNick(String nick) {
		mLoginMgr.setMyNick(nick);
	}

	/**
	 * lat and lng are doubles here while checkin takes int lat and lon; both are forwarded
	 * unchanged, with no scaling in this class.
	 */
	public void sendLbsMsg(int dstUid, double lat, double lng, String addr) {
		mLoginMgr.sendLbsMsg(dstUid, lat, lng, addr);
	}

	public void p2pPunch(int call_id, String sdp_info) {
		mLoginMgr.p2pPunch(call_id, sdp_info);
	}

	/**
	 * These accessors let LoginMgr, which receives this SDK in its constructor, reach the context,
	 * listener and manager.
	 */
	public Context getContext() {
		return mContext;
	}

	public ILoginListener getListener() {
		return mListener;
	}

	public LoginMgr getLoginMgr() {
		return mLoginMgr;
	}
}
