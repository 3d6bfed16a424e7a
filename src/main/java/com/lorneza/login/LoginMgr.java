/*
 * Coordinates one client's login session and its message traffic, holding the status, network
 * type, message sequence counter and server-clock offset that the rest of the code reads. The
 * link, protocol handler, stat and resender are each built with this object. Outgoing requests are
 * built as protocol objects, marshalled to bytes and either posted as tasks to the ProtoWorker,
 * ProtoHPWorker or ProtoLPWorker queues or written straight to the LoginLink. Incoming on*
 * callbacks update the shared state and forward to the LoginSDK listener, usually after turning
 * second stamps into milliseconds. A login runs as login() reconnecting the link, onConnected
 * posting a LoginTask, and onLoginRes storing the uid before pulling messages, syncing the clock
 * and resending. Pending one-to-one and group texts and group voice mails or pictures are held in
 * two maps that are retried, timed out and reported through the listener.
 */
package com.lorneza.login;

import android.os.Handler;
import android.util.Base64;

import com.lorneza.call.PCEvTripartite;
import com.lorneza.call.PCEvUserLeaving;
import com.lorneza.call.PCEvUserReady;
import com.lorneza.call.PCEvUserStartFail;
import com.lorneza.call.PCallDetectAck;
import com.lorneza.call.PCallEventAck;
import com.lorneza.call.PCallInvite3rd;
import com.lorneza.call.PCallPing;
import com.lorneza.call.PCallReq;
import com.lorneza.call.PCallStartAck;
import com.lorneza.call.PCallStartRes;
import com.lorneza.call.PCallStop;
import com.lorneza.checkin.PCheckin;
import com.lorneza.crowd.proto.PCrowdByCode;
import com.lorneza.crowd.proto.PCrowdByCodeRes;
import com.lorneza.crowd.proto.PCrowdLeave;
import com.lorneza.crowd.proto.PCrowdPush;
import com.lorneza.crowd.proto.PCrowdUItem;
import com.lorneza.group.proto.PGCallDetectReq;
import com.lorneza.group.proto.PGCallInviteReq;
import com.lorneza.group.proto.PGCallJoinMicReq;
import com.lorneza.group.proto.PGCallLeaveMicReq;
import com.lorneza.group.proto.PGroupIMMsg;
import com.lorneza.lbs.proto.PLbsMsg;
import com.lorneza.login.proto.PGrpIMSendText;
import com.lorneza.login.proto.PIMSendText;
import com.lorneza.login.proto.PMagicAction;
import com.lorneza.login.proto.PMsgItem;
import com.lorneza.login.proto.PNotifyItem;
import com.lorneza.login.proto.PPublishMsg2;
import com.lorneza.login.proto.PQrySrvTimestamp;
import com.lorneza.login.proto.PRepoPushToken;
import com.lorneza.login.proto.PSendReq;
import com.lorneza.login.proto.PStartVideoCall;
import com.lorneza.login.proto.PStartVideoCallRes;
import com.lorneza.login.proto.PStopVideoCall;
import com.lorneza.login.proto.PTransUpGrp;
import com.lorneza.login.task.CfgGetTask;
import com.lorneza.login.task.DnsTestTask;
import com.lorneza.login.task.GCallJoinTask;
import com.lorneza.login.task.GCallLeaveTask;
import com.lorneza.login.task.GCallPingTask;
import com.lorneza.login.task.GCallStartTask;
import com.lorneza.login.task.GrpGetListTask;
import com.lorneza.login.task.LoginTask;
import com.lorneza.login.task.LogoffTask;
import com.lorneza.login.task.MsgAckTask;
import com.lorneza.login.task.MsgPubTask;
import com.lorneza.login.task.MsgPullTask;
import com.lorneza.login.task.NotifyAckTask;
import com.lorneza.login.task.NotifyPullTask;
import com.lorneza.login.task.QueryBuddyListTask;
import com.lorneza.login.task.QueryGrpReqsTask;
import com.lorneza.login.task.QueryInviteListTask;
import com.lorneza.login.task.QueryRecommendTask;
import com.lorneza.login.task.ReportCallTask;
import com.lorneza.login.task.SendBuddyBCTask;
import com.lorneza.login.task.SendBuddyCardTask;
import com.lorneza.login.task.SendGVoiceMailTask;
import com.lorneza.login.task.SendGroupCardTask;
import com.lorneza.login.task.SendPeerTask;
import com.lorneza.login.task.SendTask;
import com.lorneza.login.task.SendTransDestTask;
import com.lorneza.login.task.SendTransTask;
import com.lorneza.login.task.SendVoiceMailTask;
import com.lorneza.login.util.FileNameMatchHelper;
import com.lorneza.login.util.NetMonitor;
import com.lorneza.p2p.proto.PP2pPunchReq;
import com.lorneza.picture.task.SendIMGroupPicTask;
import com.lorneza.picture.task.SendIMPictureTask;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoHPWorker;
import com.lorneza.protobase.ProtoLPWorker;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.protobase.ProtoWorker;
import com.lorneza.vcall.proto.PVCallInviteAck;
import com.lorneza.vcall.proto.PVCallInviteReq;
import com.lorneza.vcall.proto.PVCallInviteRes;
import com.lorneza.vcall.proto.PVCallJoined;
import com.lorneza.vcall.proto.PVCallLeft;
import com.lorneza.vcall.proto.PVCallP2PPing;
import com.lorneza.vcall.proto.PVCallPeerStatus;
import com.lorneza.vcall.proto.PVCallPing;
import com.lorneza.vcall.proto.PVCallScheReq;
import com.lorneza.vmail.proto.GVMailInfo;
import com.lorneza.vmail.proto.PGroupVMail;
import com.lorneza.vmail.task.GVMailSendStatusCheckTask;
import com.lorneza.vmail.task.RemoveGVMailInfoTask;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Pending IM texts live in mIMTextMap, keyed by the caller's uuid, and pending group voice mails
 * or pictures live in mGVMMap, keyed by vid; both maps are read and changed only through the
 * methods below and RemoveIMTextInfoTask.
 */
public class LoginMgr {
	private LoginSDK mSDK;
	private LoginInfo mLoginInfo;
	private LoginLink mLoginLink;
	private LoginProtoHandler mProtoHandler;
	private LoginConfig mConfig;
	private LoginStat mStat;
	/**
	 * Filled by outgoing messages elsewhere, drained by resend() after each successful login,
	 * trimmed by onPublishMsg2Ack using the acked seq, and cleared by onKick so nothing queued is
	 * replayed after a kick-off.
	 */
	private LoginResender mResender;
	
	/**
	 * Moves through INIT, CONNECTED, LOGINING, LOGINED, LOGIN_FAILED, BROKEN and KICKOFF as seen
	 * here; KICKOFF makes notifyNetChange and onDisconnected do nothing, and only login() or
	 * onConnected move out of it.
	 */
	private int mStatus = LoginSDK.STATUS_INIT;
	private int mVersion = 0;
	private int mIspType = ProtoConst.IspType.ISP_UNKNOWN;
	private int mNetType = ProtoConst.NetType.NET_NONE;
	
	/**
	 * Starts at 1 and is consumed by post-increment in inviteCall, schedule and sendLbsMsg, and
	 * through getMsgSeq/setMsgSeq in sendPGroupVMail; the value sent is the one before the
	 * increment.
	 */
	private int mMsgSeq = 1;
	
	/**
	 * Wall-clock milliseconds of the last successful onLoginRes; stays 0 until the first one.
	 */
	private long mLastLoginStamp = 0;
	/**
	 * Reset to 0 by login, onConnected and onDisconnected, and set from the stamp carried by each
	 * onPing, so 0 means no ping since the current connection began.
	 */
	private long mLastPingStamp = 0;
	/**
	 * Server time minus local time in milliseconds, derived from second-resolution stamps so it is
	 * a whole multiple of 1000; it stays 0, and getServerStamp returns plain local time, until
	 * onQrySrvTimestampRes runs.
	 */
	private long mSStampDelta = 0;
	
	//group voice mail / group IM send status
	private HashMap<Long, GVMailInfo> mGVMMap = new HashMap<Long, GVMailInfo>();
	/**
	 * Shared by the IM text path and the group voice mail path; it is created and posted with a
	 * 5000 ms delay only while this field is null, so these methods never queue a second check
	 * task alongside it.
	 */
	private GVMailSendStatusCheckTask mGVMChkTask = null;
	
	//im text send info
	private HashMap<String, IMTextSendInfo> mIMTextMap = new HashMap<String, IMTextSendInfo>();
	
	/**
	 * Latest query stamp per item type, written by setLatestQueryStamp and read back by
	 * onPushNotify to resume each list query.
	 */
	private HashMap<Integer,Long> mQueryStamps = new HashMap<Integer,Long>();
	
	/**
	 * The collaborators below are created before mVersion and mIspType are assigned, so any read
	 * of getVersion or getIspType during their construction sees 0 and ISP_UNKNOWN.
	 */
	public LoginMgr(LoginSDK client, int ver, int isp_type) {
		mSDK = client;
		mLoginInfo = new LoginInfo();
		mLoginLink = new LoginLink(this);
		mProtoHandler = new LoginProtoHandler(this);
		mConfig = new LoginConfig();
		mStat = new LoginStat(this);
		mResender = new LoginResender(this);
		
		// The network type is probed once here; afterwards only notifyNetChange updates it.
		mNetType = NetMonitor.detectNetwork( mSDK.getContext() );
		
		mVersion = ver;
		mIspType = isp_type;
		
		// The DNS test task is queued at construction, before any login is attempted.
		testLbs();
	}
	
	/**
	 * A later stamp for the same item type simply replaces the earlier one; no ordering check is
	 * made.
	 */
	public void setLatestQueryStamp(int item_type, long stamp){
		mQueryStamps.put(item_type, stamp);
	}
	/**
	 * containsKey is tested first because unboxing a missing entry would throw; an item type that
	 * was never stored reads as 0, which makes the next query start from the beginning.
	 */
	public long getLatestStamp(int item_type){
		long ret = 0;
		if(mQueryStamps.containsKey(item_type)){
			ret = mQueryStamps.get(item_type);
		}
		return ret;
	}
	
	/**
	 * Ignores a repeated network type and any change while kicked off; otherwise stores the new
	 * type, then going to NET_NONE closes the link and marks BROKEN, while gaining a network when
	 * neither logged in nor logging in triggers reconnect(true). Example: status BROKEN, NET_NONE
	 * to a mobile type reconnects; status LOGINED, Wi-Fi to mobile only records the new type.
	 */
	public void notifyNetChange(int net_type){
		ProtoLog.log("LoginMgr.notifyNetChange, old_net/net=" + mNetType + "/" + net_type + ", mStatus=" + mStatus);
		
		if( mNetType == net_type ){
			ProtoLog.log("LoginMgr.notifyNetChange, old_net==net, do nothing. mStatus=" + mStatus);
		}else if( mStatus == LoginSDK.STATUS_KICKOFF ){
			ProtoLog.log("LoginMgr.notifyNetChange, status==KICK do nothing.");
		}else{
			mNetType = net_type;
			if( net_type == ProtoConst.NetType.NET_NONE ){
				mLoginLink.close();
				setStatus( LoginSDK.STATUS_BROKEN );
			}else if( mStatus != LoginSDK.STATUS_LOGINED && mStatus != LoginSDK.STATUS_LOGINING ){
				ProtoLog.log("LoginMgr.notifyNetChange, reconnect!!!");
				mLoginLink.reconnect(true);
			}else{
				ProtoLog.log("LoginMgr.notifyNetChange, mStatus==LOGINING, do nothing, status=" + mStatus);
			}
		}
	}
	
	/**
	 * Only stores the address; nothing here reconnects, so the new values take effect on whatever
	 * connection is made next.
	 */
	public void setLoginInfo(String ip, short port){
		mLoginInfo.ip = ip;
		mLoginInfo.port = port;
	}
	
	/**
	 * The task is posted on the general ProtoWorker queue with the fixed host and port shown and
	 * no delay.
	 */
	public void testLbs(){
		DnsTestTask task = new DnsTestTask(this, "lbs.example", (short)1000);
		ProtoWorker.getInstance().post(task);
	}
	
	/**
	 * Always returns true, even when the request is ignored because a login is already running or
	 * complete; the link is closed before reconnecting so every attempt starts from a closed
	 * connection, and the ping stamp is cleared for the new session.
	 */
	public boolean login(){
		if( mStatus == LoginSDK.STATUS_LOGINING || mStatus == LoginSDK.STATUS_LOGINED ){
			ProtoLog.error("LoginMgr.login, status==LOGINING, status=" + mStatus);
		}else{
			mLoginLink.close();
			mLoginLink.reconnect(true);
			mStat.onStartLogin();
			mLastPingStamp = 0;
		}
		
		return true;
	}
	
	/**
	 * Returns true as soon as the LogoffTask is queued on the high-priority worker; it neither
	 * waits for the result nor changes mStatus here.
	 */
	public boolean logoff(){
		LogoffTask task = new LogoffTask(this);
		ProtoHPWorker.getInstance().post(task);
		return true;
	}
	
	/**
	 * The check-in is stamped with server-adjusted time and broadcast to the caller's buddies
	 * through sendBuddyBC; when the own uid is still 0 the marshalled payload is discarded and
	 * only an error is logged.
	 */
	public void checkin(int lat, int lot, String addr, String status){
		PCheckin p = new PCheckin();
		p.uid = LoginMyInfo.getInstance().getUid();
		p.lat = lat;
		p.lot = lot;
		p.address = addr;
		p.status = status;
		// Local milliseconds shifted by mSStampDelta, so receivers see the server's clock once it
		// has been synced.
		p.stamp = getServerStamp(System.currentTimeMillis());
		int myuid = LoginMyInfo.getInstance().getUid();
		if( myuid == 0 ){
			ProtoLog.error("LoginMgr.checkin, myuid=0");
		}else{
			sendBuddyBC(myuid, PMsgItem.MSG_TYPE_CHECKIN, p.marshall());
		}
	}
	
	/**
	 * Leaves mLoginLink null, so release must be the last call: any later method that touches the
	 * link, such as login, notifyNetChange, sendGCall or onDisconnected, would throw
	 * NullPointerException.
	 */
	public void release(){
		ProtoLog.log("LoginMgr.release.");
		mLoginLink.close();
		mLoginLink = null;
	}
	
	/**
	 * Sends a PCallReq through service id 22 only when uid equals the own nonzero uid; a
	 * mismatching uid is rejected on the same branch as a zero own uid.
	 */
	public void call(int uid, String nick, int peer){
		int myuid = LoginMyInfo.getInstance().getUid();
		
		if (myuid == 0 || uid != myuid) {
			ProtoLog.error("LoginMgr.call, myuid=0");
		}else {
			PCallReq proto = new PCallReq();
			proto.caller = myuid;
			proto.callee = peer;
			proto.nick = nick;
			sendTransUp((short)22, proto.marshall());
		}
	}
	
	/**
	 * A zero cid is refused; res is narrowed to short for the wire, so values outside the short
	 * range wrap.
	 */
	public void callStart(int res, long cid){
		int myuid = LoginMyInfo.getInstance().getUid();
		
		if (cid == 0) {
			ProtoLog.error("LoginMgr.ackCallStart, cid==0.");
		}else {
			PCallStartRes proto = new PCallStartRes();
			proto.cid = cid;
			proto.uid = myuid;
			proto.res = (short)res;
			sendTransUp((short)22, proto.marshall());
		}
	}
	
	/**
	 * Same cid guard and service id as callStart; the own uid is read at call time and may be 0 if
	 * not logged in.
	 */
	public void callStop(long cid, short reason){
		int myuid = LoginMyInfo.getInstance().getUid();
		
		if (cid == 0) {
			ProtoLog.error("LoginMgr.ackCallStart, cid==0.");
		}else {
			PCallStop proto = new PCallStop();
			proto.cid = cid;
			proto.uid = myuid;
			proto.reason = reason;
			sendTransUp((short)22, proto.marshall());
		}
	}
	
	/**
	 * Asks the call service to add invitee to call cid, with the own uid as caller.
	 */
	public void callInvite3rd(long cid, int invitee){
		int myuid = LoginMyInfo.getInstance().getUid();
		
		if (cid == 0) {
			ProtoLog.error("LoginMgr.callInvite3rd, cid==0.");
		}else {
			PCallInvite3rd proto = new PCallInvite3rd();
			proto.cid = cid;
			proto.caller = myuid;
			proto.callee = invitee;
			sendTransUp((short)22, proto.marshall());
		}
	}

	/**
	 * Keep-alive for call cid over service id 22; a zero cid is only logged.
	 */
	public void callPing(long cid){
		int myuid = LoginMyInfo.getInstance().getUid();

		if (cid == 0) {
			ProtoLog.error("LoginMgr.callInvite3rd, cid==0.");
		}else {
			PCallPing proto = new PCallPing();
			proto.cid = cid;
			proto.uid = myuid;
			sendTransUp((short)22, proto.marshall());
		}
	}
	
	/**
	 * Unlike the other call helpers, the invite goes through sendMsgbox as a Base64-wrapped
	 * PPublishMsg2 of type MSG_TYPE_CALL and consumes one value of mMsgSeq; the stamp is
	 * server-adjusted so the receiver can compare it with its own server time.
	 */
	public void inviteCall(int sid, int inviter, String inviter_nick, 
			String ip, short port, int invitee, int live2way){
		ProtoLog.log("LoginMgr.inviteCall, sid=" + sid + ", uid=" + inviter + ", nick=" + inviter_nick + ", ip=" + ip + ", port=" + port + ", invitee=" + invitee);
		PVCallInviteReq res = new PVCallInviteReq();
		res.inviter = inviter;
		res.invitee = invitee;
		res.sid = sid;
		res.ip = ip;
		res.port = port;
		res.nick = inviter_nick;
		res.type = live2way;
		res.stamp = this.getServerStamp(System.currentTimeMillis());
		byte[] buf = res.marshall();
		
		// Post-increment: with mMsgSeq at 5 this message carries 5 and the next sequenced message
		// gets 6.
		sendMsgbox(inviter, invitee, PMsgItem.MSG_TYPE_CALL, mMsgSeq++, buf);
	}
	
	/**
	 * Sent from callee to caller as a direct peer message; res is passed through unchanged.
	 */
	public void acceptCall(int res, int sid, int caller, int callee){
		PVCallInviteRes proto = new PVCallInviteRes();
		proto.res = res;
		proto.inviter = caller;
		proto.invitee = callee;
		proto.sid = sid;
		sendPeer(callee, caller, proto.marshall());
	}
	
	/**
	 * The ack names peer as inviter and the own uid as invitee, and travels from the own uid back
	 * to peer.
	 */
	public void ackCall(int peer, int sid){
		int myuid = LoginMyInfo.getInstance().getUid();
		if(myuid == 0){
			ProtoLog.error("LoginMgr.ackCall, myuid=0");
		}else{
			PVCallInviteAck ack = new PVCallInviteAck();
			ack.sid = sid;
			ack.inviter = peer;
			ack.invitee = LoginMyInfo.getInstance().getUid();
			sendPeer(myuid, peer, ack.marshall());
		}
	}
	
	/**
	 * Tells peer that the own uid left session sid; onLeaveCallReq is the receiving side.
	 */
	public void leftCall(int peer, int sid){
		int myuid = LoginMyInfo.getInstance().getUid();
		if(myuid == 0){
			ProtoLog.error("LoginMgr.leaveCall, myuid=0");
		}else{
			PVCallLeft req = new PVCallLeft();
			req.uid = myuid;
			req.peer = peer;
			req.sid = sid;
			sendPeer(myuid, peer, req.marshall());
		}
	}
	
	/**
	 * Only uid and sid go into the payload; peer is used just to route the peer message.
	 */
	public void joinedCall(int peer, int sid){
		int myuid = LoginMyInfo.getInstance().getUid();
		if(myuid == 0){
			ProtoLog.error("LoginMgr.leaveCall, myuid=0");
		}else{
			PVCallJoined req = new PVCallJoined();
			req.uid = myuid;
			req.sid = sid;
			sendPeer(myuid, peer, req.marshall());
		}
	}
	
	/**
	 * Reports the caller's network type and signal strength for session sid to peer;
	 * onCallNetStatus is the receiving side.
	 */
	public void callNetStatus(int peer, int sid,int netType, int signal_strength){
		int myuid = LoginMyInfo.getInstance().getUid();
		if(myuid == 0){
			ProtoLog.error("LoginMgr.callNetStatus, myuid=0");
		}else{
			PVCallPeerStatus req = new PVCallPeerStatus();
			req.uid = myuid;
			req.sid = sid;
			req.netType = netType;
			req.signalStrength = signal_strength;
			sendPeer(myuid, peer, req.marshall());
		}
	}

	/**
	 * The stamp is plain local time, not server-adjusted.
	 */
	public void pingCall(int peer, int sid){
		int myuid = LoginMyInfo.getInstance().getUid();
		if(myuid == 0){
			ProtoLog.error("LoginMgr.pingCall, myuid=0");
		}else{
			PVCallPing req = new PVCallPing();
			req.sid = sid;
			req.from = myuid;
			req.to = peer;
			req.stamp = Calendar.getInstance().getTimeInMillis();
			sendPeer(myuid, peer, req.marshall());
		}
	}
	
	/**
	 * stamp1 is local send time; the peer echoes it back with its own stamp2, and onP2PPingCall on
	 * this side turns it into a round-trip time.
	 */
	public void p2pPingCall(int peer, int sid){
		int myuid = LoginMyInfo.getInstance().getUid();
		if(myuid == 0){
			ProtoLog.error("LoginMgr.p2pPingCall, myuid=0");
		}else{
			PVCallP2PPing req = new PVCallP2PPing();
			req.sid = sid;
			req.from = myuid;
			req.to = peer;
			req.stamp1 = Calendar.getInstance().getTimeInMillis();
			sendPeer(myuid, peer, req.marshall());
		}
	}
	
	/**
	 * Statistics upload runs on the low-priority worker so it never delays signalling traffic.
	 */
	public void reportCall(int inviter, int invitee, long start, long end, 
			int rtt, int play_seq, int record_seq, 
			int net1, int net2, int loss){
		
		ReportCallTask task = new ReportCallTask(this, inviter, invitee, start, end, rtt, play_seq, record_seq, net1, net2, loss);
		ProtoLPWorker.getInstance().post(task);
	}
	
	/**
	 * uid and peer appear both in the payload and in the sendPeer routing; cid ties the video to
	 * an existing call.
	 */
	public void startVideo(int uid, int peer, long cid){
		PStartVideoCall req = new PStartVideoCall();
		req.uid = uid;
		req.peer = peer;
		req.cid = cid;
		sendPeer(uid, peer, req.marshall());
	}
	
	/**
	 * uid and peer are used only for routing; the payload carries cid and res narrowed to short.
	 */
	public void startVideoRes(long cid, int res, int uid, int peer){
		PStartVideoCallRes req = new PStartVideoCallRes();
		req.cid = cid;
		req.res = (short)res;
		sendPeer(uid, peer, req.marshall());
	}
	
	/**
	 * The payload carries no cid, only the two uids.
	 */
	public void stopVideo(int uid, int peer){
		PStopVideoCall req = new PStopVideoCall();
		req.uid = uid;
		req.peer = peer;
		sendPeer(uid, peer, req.marshall());
	}
	
	/**
	 * Unlike the queries below, no zero-uid guard is applied before posting.
	 */
	public void queryBuddyAdds(long stamp){
		QueryBuddyListTask task = new QueryBuddyListTask(this, LoginMyInfo.getInstance().getUid(), stamp);
		ProtoWorker.getInstance().post( task );
	}
	
	/**
	 * Configuration is fetched on the low-priority worker with a 20000 ms delay, so it lands after
	 * the other post-login work.
	 */
	public void downloadCfg(){
		CfgGetTask task = new CfgGetTask(this);
		ProtoLPWorker.getInstance().post( task , 20000);
	}
	
	/**
	 * stamp is passed through in milliseconds, unlike queryGList and queryGrpJoinReqs, which
	 * convert to seconds.
	 */
	public void queryBuddyInviteList(long stamp) {
		int uid = LoginMyInfo.getInstance().getUid();
		if (uid == 0) {
			ProtoLog.error("LoginMgr.queryUInfo, myuid=" + uid);
		} else {
			QueryInviteListTask task = new QueryInviteListTask(this, LoginMyInfo
					.getInstance().getUid(), stamp);
			ProtoWorker.getInstance().post(task);
		}
	}
	
	/**
	 * Skipped with an error log when the own uid is 0.
	 */
	public void queryRecommendList(long stamp) {
		int uid = LoginMyInfo.getInstance().getUid();
		if (uid == 0) {
			ProtoLog.error("LoginMgr.queryRecommendList, myuid=" + uid);
		} else {
			QueryRecommendTask task = new QueryRecommendTask(this, uid,
					stamp);
			ProtoWorker.getInstance().post(task);
		}
	}
	
	/**
	 * Only devices whose OS is XIAOMI report a token, and the token is the uid as a decimal string
	 * (uid 123 gives "123") of type TOKEN_TYPE_XMPUSH_ALIAS.
	 */
	private void reportPushToken(){
		int uid = LoginMyInfo.getInstance().getUid();
		if(uid == 0){
			ProtoLog.error("LoginMgr.reportPushToken, myuid=0");
		}else{
			int os = LoginMyInfo.getInstance().getOS();
			if(os == ProtoConst.OS.XIAOMI){
				ProtoLog.log("LoginMgr.reportPushToken, uid/os=" + uid + "/" + os);
				PRepoPushToken req = new PRepoPushToken();
				req.uid = uid;
				req.token = Integer.toString(uid);
				req.type = PRepoPushToken.TOKEN_TYPE_XMPUSH_ALIAS;
				req.device = LoginMyInfo.getInstance().getDevice();
				// Written straight to the link on the calling thread instead of through a worker
				// queue.
				mLoginLink.send(req.marshall());
			}
		}
	}
	
	/**
	 * The pull task waits 2000 ms on the low-priority worker; it needs a nonzero uid, which
	 * onLoginRes sets before calling this.
	 */
	private void pullMsg(){
		int uid = LoginMyInfo.getInstance().getUid();
		if(uid == 0){
			ProtoLog.error("LoginMgr.pullMsg, myuid=0");
		}else{
			MsgPullTask task = new MsgPullTask(this, uid);
			ProtoLPWorker.getInstance().post(task, 2000);
		}
	}

	/**
	 * Same 2000 ms low-priority delay and uid rule as pullMsg.
	 */
	private void pullNotify(){
		int uid = LoginMyInfo.getInstance().getUid();
		if(uid == 0){
			ProtoLog.error("LoginMgr.pullNotify, myuid=0");
		}else{
			NotifyPullTask task = new NotifyPullTask(this, uid);
			ProtoLPWorker.getInstance().post(task, 2000);
		}
	}
	
	private void resendMsgs(){
		mResender.resend();
	}
	
	/**
	 * lstamp is local time in whole seconds truncated to int; the reply drives
	 * onQrySrvTimestampRes, which sets mSStampDelta.
	 */
	private void querySrvStamp(){
		PQrySrvTimestamp req = new PQrySrvTimestamp();
		req.lstamp = (int)(System.currentTimeMillis() / 1000);
		sendAsync(req.marshall());
	}
	
	/**
	 * The calendar request is published through sendLoginFast with type MSG_TYPE_CALENDAR and a
	 * fresh mMsgSeq value; createTs is local time, not server-adjusted, and no zero-uid check is
	 * made.
	 */
	public void schedule(String uuid, int peer, long stamp, String cmd){
		int myuid = LoginMyInfo.getInstance().getUid();
		PVCallScheReq req = new PVCallScheReq();
		req.uuid = uuid;
		req.uid = myuid;
		req.peer = peer;
		req.stamp = stamp;
		req.createTs = System.currentTimeMillis();
		req.msg = cmd;

		sendLoginFast(myuid, peer, PMsgItem.MSG_TYPE_CALENDAR, mMsgSeq++, req.marshall());
	}
	
	/**
	 * The millisecond stamp becomes whole seconds in an int, e.g. 1500000000999 ms becomes
	 * 1500000000.
	 */
	public void queryGList(long stamp){
		int uid = LoginMyInfo.getInstance().getUid();
		if(uid == 0){
			ProtoLog.error("LoginMgr.queryGList, myuid=0");
		}else{
			int istamp = (int)(stamp / 1000);
			GrpGetListTask task = new GrpGetListTask(this, uid, istamp);
			ProtoWorker.getInstance().post( task );
		}
	}
	
	/**
	 * Same millisecond-to-second conversion as queryGList before posting.
	 */
	public void queryGrpJoinReqs(long stamp){
		int uid = LoginMyInfo.getInstance().getUid();
		if(uid == 0){
			ProtoLog.error("LoginMgr.queryGrpJoinReqs, myuid=0");
		}else{
			int istamp = (int)(stamp / 1000);
			QueryGrpReqsTask task = new QueryGrpReqsTask(this, uid, istamp);
			ProtoWorker.getInstance().post( task );
		}
	}
	
	public void broadcastGCall(int uid, long gid, byte[] buf, boolean include_offline, boolean reliable){
		
	}
	
	/**
	 * Posted on the high-priority worker without a zero-uid check.
	 */
	public void joinGCall(long gid){
		GCallJoinTask task = new GCallJoinTask(this, LoginMyInfo.getInstance().getUid(), gid);
		ProtoHPWorker.getInstance().post( task );
	}
	
	/**
	 * Same queue and uid handling as joinGCall.
	 */
	public void leaveGCall(long gid){
		GCallLeaveTask task = new GCallLeaveTask(this, LoginMyInfo.getInstance().getUid(), gid);
		ProtoHPWorker.getInstance().post( task );
	}
	
	/**
	 * Same queue and uid handling as joinGCall.
	 */
	public void pingGCall(long gid){
		GCallPingTask task = new GCallPingTask(this, LoginMyInfo.getInstance().getUid(), gid);
		ProtoHPWorker.getInstance().post( task );
	}
	
	/**
	 * Only starting a group call refuses a zero own uid; join, leave and ping do not.
	 */
	public void startGCall(long gid){
		int uid = LoginMyInfo.getInstance().getUid();
		if(uid == 0){
			ProtoLog.error("LoginMgr.startGCall, myuid=0");
		}else{
			GCallStartTask task = new GCallStartTask(this, uid, gid);
			ProtoHPWorker.getInstance().post( task );
		}
	}
	
	/**
	 * The invite is sent to the group through sendGCall, carrying whether this invite also starts
	 * the call.
	 */
	public void inviteGCall(long gid, String gname, int uid, String nick, boolean startGCall, long sstamp, String uuid){
		ProtoLog.log("LoginMgr.inviteGCall, gid/gname/uid/nick/startGCall/sstamp=" + gid + "/" + gname + "/" + uid + "/" + nick + "/" + startGCall + "/" + sstamp);
		PGCallInviteReq p = new PGCallInviteReq(gid, gname, uid, nick, startGCall, sstamp, uuid);
		
		byte[] buf = p.marshall();
		ProtoLog.log("LoginMgr.inviteGCall, len=" + buf.length );
		sendGCall(gid, buf, 0, buf.length);
	}

	/**
	 * seq is echoed in onGCallDetectRes, which lets the caller match replies to probes.
	 */
	public void detectGCall(long gid, int seq){
		ProtoLog.log("LoginMgr.detectGroup, gid=" + gid + ", seq=" + seq);
		PGCallDetectReq p = new PGCallDetectReq(gid, LoginMyInfo.getInstance().getUid(), seq);
		byte[] buf = p.marshall();
		sendGCall(gid, buf, 0, buf.length);
	}
	
	/**
	 * Sent synchronously through sendGCall, so it reaches the link before this method returns.
	 */
	public void joinMic(long gid){
		ProtoLog.log("LoginMgr.joinMic, gid=" + gid);
		PGCallJoinMicReq p = new PGCallJoinMicReq(gid, LoginMyInfo.getInstance().getUid());
		byte[] buf = p.marshall();
		sendGCall(gid, buf, 0, buf.length);
	}

	/**
	 * Sent synchronously through sendGCall, like joinMic.
	 */
	public void leaveMic(long gid){
		ProtoLog.log("LoginMgr.leaveMic, gid=" + gid);
		PGCallLeaveMicReq p = new PGCallLeaveMicReq(gid, LoginMyInfo.getInstance().getUid());
		byte[] buf = p.marshall();
		sendGCall(gid, buf, 0, buf.length);
	}
	
	/**
	 * The payload is wrapped in a PSendReq addressed from uid to peer and queued via sendAsync on
	 * the high-priority worker.
	 */
	public void sendLogin(int uid, int peer, int seq, byte[] buf){
		PSendReq sendreq = new PSendReq(uid, peer, seq, buf);
		sendAsync(sendreq.marshall());
	}
	
	/**
	 * buf is carried as Base64 text in the data field; onPushMsg reverses this with Base64.decode
	 * on the receiving side.
	 */
	public void sendMsgbox(int sender, int receiver, int type, int seq, byte[] buf){
		String base64 = android.util.Base64.encodeToString(buf, android.util.Base64.DEFAULT);
		PPublishMsg2 req = new PPublishMsg2();
		req.sender = sender;
		req.receiver = receiver;
		req.type = type;
		req.seq = seq;
		req.data = base64.getBytes();
		sendAsync(req.marshall());
	}
	
	/**
	 * Queued as a MsgPubTask on the high-priority worker; uid is not placed in the task.
	 */
	public void sendLoginFast(int uid, int peer, int type, int seq, byte[] buf){
		MsgPubTask task = new MsgPubTask(peer, type, seq, buf);
		ProtoHPWorker.getInstance().post(task);
	}
	
	/**
	 * The own uid is read now, when the task is built, not when the high-priority worker runs it.
	 */
	public void sendTransUp(short svid, byte[] buf) {
		SendTransTask task = new SendTransTask(this, svid, LoginMyInfo.getInstance().getUid(), buf);
		ProtoHPWorker.getInstance().post(task);
	}
	
	/**
	 * Addresses a specific server by id rather than a service id; onCallDetect uses it to answer a
	 * probe.
	 */
	public void sendTransDest(long dest, byte[] buf) {
		SendTransDestTask task = new SendTransDestTask(this, dest, buf);
		ProtoHPWorker.getInstance().post(task);
	}
	
	/**
	 * Every direct peer message in this class goes through here onto the high-priority worker.
	 */
	public void sendPeer(int from, int to, byte[] buf){
		SendPeerTask task = new SendPeerTask(this, from, to, buf);
		ProtoHPWorker.getInstance().post(task);
	}
	
	/**
	 * Buddy broadcasts use the general ProtoWorker queue, not the high-priority one.
	 */
	public void sendBuddyBC(int uid, int type, byte[] buf) {
		SendBuddyBCTask task = new SendBuddyBCTask(this, uid, type, buf);
		ProtoWorker.getInstance().post(task);
	}
	
	/**
	 * Shared by sendLogin, sendMsgbox and querySrvStamp.
	 */
	private void sendAsync(byte[] buf){
		SendTask task = new SendTask(this, buf);
		ProtoHPWorker.getInstance().post(task);
	}
	
	/**
	 * Unlike the other send helpers this writes to the link on the calling thread, wrapping buf
	 * with the own uid and gid in a PTransUpGrp.
	 */
	public void sendGCall(long gid, byte[] buf, int off, int len){
		PTransUpGrp p = new PTransUpGrp();
		p.uid = LoginMyInfo.getInstance().getUid();
		p.gid = gid;
		p.buf = buf;
		
		mLoginLink.send(p.marshall());
	}
	
	/**
	 * Arguments are reordered for the task constructor (duration before filepath, size after it),
	 * so both orders must be kept in step when editing.
	 */
	public void sendVoiceMail( String mynick, int peer, int size, int duration, long sstamp, long lstamp, String filepath, int status, int fileStatus, String tx){
		int uid = LoginMyInfo.getInstance().getUid();
		SendVoiceMailTask task = new SendVoiceMailTask(this, uid, mynick, peer, duration, filepath, size, status, sstamp, lstamp, fileStatus, tx);
		ProtoLPWorker.getInstance().post(task);
	}
	
	/**
	 * Queued on the low-priority worker; the arguments pass through in the same order.
	 */
	public void sendBuddyCard(int uid, int receiver, int passport, String nick, long stamp, String extra){
		SendBuddyCardTask task = new SendBuddyCardTask(this, uid, receiver, passport, nick, stamp, extra);
		ProtoLPWorker.getInstance().post(task);
	}
	
	/**
	 * The task constructor takes stamp before name, unlike this method's parameter list.
	 */
	public void sendGroupCard(int uid, int receiver, int members, long gid, String name, long stamp, String extra){
		SendGroupCardTask task = new SendGroupCardTask(this, uid, receiver, members, gid, stamp, name, extra);
		ProtoLPWorker.getInstance().post(task);
	}
	
	/**
	 * The caller supplies sender explicitly instead of reading the own uid.
	 */
	public void sendGVoiceMail(String mynick, long gid, int sender, int duration, long sstamp, long lstamp, int size, String filepath, int status, int fileStatus, String tx){
		SendGVoiceMailTask task = new SendGVoiceMailTask(this, gid, sender, mynick, duration, filepath, size, status, sstamp, lstamp, fileStatus, tx);
		ProtoLPWorker.getInstance().post(task);
	}
	
	/**
	 * The own uid is read here and passed as the sender.
	 */
	public void sendIMPicture(String mynick, int peer, long sstamp, long lstamp, int size, String filepath, int status, int fileStatus){
		int uid = LoginMyInfo.getInstance().getUid();
		SendIMPictureTask task = new SendIMPictureTask(this, uid, mynick, peer, filepath, size, status, sstamp, lstamp, fileStatus);
		ProtoLPWorker.getInstance().post(task);
	}
	
	/**
	 * Group pictures use the caller-supplied sender, like sendGVoiceMail.
	 */
	public void sendIMGroupPic(String mynick, long gid, int sender, long sstamp, long lstamp, int size, String filepath, int status, int fileStatus){
		SendIMGroupPicTask task = new SendIMGroupPicTask(this, gid, sender, mynick, filepath, size, status, sstamp, lstamp, fileStatus);
		ProtoLPWorker.getInstance().post(task);
	}
	
	/**
	 * User properties are keyed 1 nick, 2 lot, 3 lat and 4 addr; onStartCrowdRes and onCrowdPush
	 * read keys 1 and 4 back from the server's reply.
	 */
	public void startCrowd(int code, int uid, String nick, String lot, String lat, String addr){
		PCrowdByCode proto = new PCrowdByCode();
		proto.code = code;
		proto.user.uid = uid;
		proto.user.props.put((short)1, nick);
		proto.user.props.put((short)2, lot);
		proto.user.props.put((short)3, lat);
		proto.user.props.put((short)4, addr);
		
		// Crowd messages use service id 21, separate from the 22 used by calls.
		sendTransUp((short)21, proto.marshall());
		
		ProtoLog.log("LoginMgr.startCrowd, code=" + code + ", nick=" + nick);
	}
	/**
	 * Sends a PCrowdLeave for code through the same service id 21 as startCrowd.
	 */
	public void stopCrowd(int code, int uid){
		sendTransUp((short)21, new PCrowdLeave(code, uid).marshall());
		ProtoLog.log("LoginMgr.stopCrowd, code=" + code);
	}
	
	/**
	 * Example: with mSStampDelta at 3000 and lstamp 1000000 the result is 1003000.
	 */
	public long getServerStamp(long lstamp){
		return mSStampDelta + lstamp;
	}
	
	public void setMyNick(String nick){
		LoginMyInfo.getInstance().setNick(nick);
	}
	
	/**
	 * Degrees are scaled by 10000 and truncated toward zero: 31.23456789 becomes 312345 and
	 * -12.34567 becomes -123456; onLbsMsg divides by 10000 to get 31.2345 back.
	 */
	public void sendLbsMsg(int peer, double lat, double lot, String address){
		PLbsMsg p = new PLbsMsg();
		
		p.uid = LoginMyInfo.getInstance().getUid();
		p.peer = peer;
		p.lat = (int)(lat * 10000);
		p.lot = (int)(lot * 10000);
		p.addr = address;
		
		sendMsgbox(p.uid, peer, PMsgItem.MSG_TYPE_LBS, mMsgSeq++, p.marshall());
	}
	
	public void sendIMText(int sender, int recver, long sstamp, long lstamp, String nick, String txt, String uuid){
		ProtoLog.log("LoginMgr.sendIMText, recver=" + recver + ", txt=" + txt + ", uuid=" + uuid);
		
		// With no network or no completed login the text is failed at once with res 1 and vid 0;
		// that ack also removes any earlier pending entry for the same uuid.
		if( NetMonitor.detectNetwork(this.getSDK().getContext()) == ProtoConst.NetType.NET_NONE || this.getStatus() != LoginSDK.STATUS_LOGINED ){
			onIMSendTextAck((short)1, recver, 0, uuid);
		}else{
			PIMSendText p = new PIMSendText();
			
			p.sender = sender;
			p.receiver = recver;
			// Stamps travel as whole seconds; onIMSendText multiplies them by 1000 on the way back
			// in.
			p.sstamp = (int)((sstamp)/1000);
			p.lstamp = (int)((lstamp)/1000);
			p.nick = nick;
			p.text = txt;
			p.uuid = uuid;
			
			// One-to-one text uses service id 22, group text uses 15.
			sendTransUp((short)22, p.marshall());
			
			// Registers the uuid as pending with the receiver as uid; a repeat send of the same
			// uuid counts as a retry in addIMTextInfo.
			addIMTextInfo(uuid, IMTextSendInfo.TYPE_IM, recver, 0);
			
				// Reuses the group voice mail check task, so pending texts and voice mails share
				// one timer.
				if( mGVMChkTask == null ){
					mGVMChkTask = new GVMailSendStatusCheckTask(this);  
					ProtoLPWorker.getInstance().post(mGVMChkTask, 5000);
				}
		}
	}

	public void sendGrpIMText(int sender, long gid, long sstamp, long lstamp, String nick, String txt, String uuid){
		ProtoLog.log("LoginMgr.sendGrpIMText, gid=" + gid + ", txt=" + txt + ", uuid=" + uuid);
		
		// Same fail-fast rule as sendIMText, reported through onGrpIMSendTextAck with the gid.
		if( NetMonitor.detectNetwork(this.getSDK().getContext()) == ProtoConst.NetType.NET_NONE || this.getStatus() != LoginSDK.STATUS_LOGINED ){
			onGrpIMSendTextAck((short)1, gid, 0, uuid);
		}else{
			PGrpIMSendText p = new PGrpIMSendText();
			
			p.gid = gid;
			p.sender = sender;
			p.sstamp = (int)((sstamp)/1000);
			p.lstamp = (int)((lstamp)/1000);
			p.nick = nick;
			p.text = txt;
			p.uuid = uuid;
			
			// Service id 15 is also used by sendPGroupVMail for group media.
			sendTransUp((short)15, p.marshall());
			
			// For group texts the sender is stored as uid and the gid is kept for the failure
			// callback.
			addIMTextInfo(uuid, IMTextSendInfo.TYPE_GROUP_IM, sender, gid);
			
				if( mGVMChkTask == null ){
					mGVMChkTask = new GVMailSendStatusCheckTask(this);  
					ProtoLPWorker.getInstance().post(mGVMChkTask, 5000);
				}
		}
	}
	
	/**
	 * Sent as a direct peer message without a zero-uid check.
	 */
	public void sendMagicAction(int peer, int type){
		int myuid = LoginMyInfo.getInstance().getUid();
		
		PMagicAction req = new PMagicAction();
		req.from = myuid;
		req.to = peer;
		req.type = type;
		
		sendPeer(myuid, peer, req.marshall());
	}
	
	/**
	 * A new uuid starts at retries 1; each repeat raises it and refreshes the stamp but keeps the
	 * original type, uid and gid. Trace: calls 1 to 3 give retries 1, 2, 3; the fourth gives 4,
	 * which is above 3, so failure is reported with res 1 and the entry is dropped.
	 */
	public void addIMTextInfo(String uuid, int type, int uid, long gid){
		long now = System.currentTimeMillis();
		
		if( mIMTextMap.containsKey(uuid) ){
			
			IMTextSendInfo info = mIMTextMap.get(uuid);
			info.retries++;
			info.stamp = now;
			if( info.retries > 3 ){
				if(info.type == IMTextSendInfo.TYPE_IM ){
					onIMSendTextAck((short)1, info.uid, 0, uuid);
				}else if( info.type == IMTextSendInfo.TYPE_GROUP_IM ){
					onGrpIMSendTextAck((short)1, info.gid, 0, uuid);
				}
				// The failure ack has already removed the entry through removeIMTextInfo, so this
				// second removal finds nothing.
				mIMTextMap.remove(uuid);
			}
		}else{
			
			IMTextSendInfo info = new IMTextSendInfo();
			info.retries = 1;
			info.type = type;
			info.uid = uid;
			info.gid = gid;
			info.stamp = now;
			info.uuid = uuid;
			mIMTextMap.put(uuid, info);
		}
	}
	
	/**
	 * Unknown uuids are ignored, so a late server ack after a timeout is harmless here.
	 */
	public void removeIMTextInfo(String uuid){
		if( mIMTextMap.containsKey( uuid ) ){
			ProtoLog.log("LoginMgr.removeIMTextInfo, uuid=" + uuid );
			mIMTextMap.remove(uuid);
		}
	}
	
	/**
	 * An entry times out when more than 15000 ms have passed since it was last registered;
	 * timed-out uuids are collected first and reported afterwards, because the acks remove entries
	 * from mIMTextMap and that must not happen while the iterator is open.
	 */
	public void checkIMTextSendTimeOut(){

		long now = System.currentTimeMillis();
		Iterator<IMTextSendInfo> it = mIMTextMap.values().iterator();
		ArrayList<String> dels = new ArrayList<String>();
		while( it.hasNext() ){
			IMTextSendInfo tmp = it.next();
			if( tmp != null ){
				if( now - tmp.stamp > 15000 ){
					dels.add(tmp.uuid);	
				}
			}
		}
		
		//report timed-out texts as failed, then drop them from mIMTextMap
		if( dels.size() > 0 ){
			for( int i=0; i<dels.size(); i++){
				
				String uuid = dels.get(i);
				// The entry is fetched before its own ack removes it, so fail is still present at
				// this point.
				IMTextSendInfo fail = mIMTextMap.get(uuid);
				if( fail.type == IMTextSendInfo.TYPE_IM ){
					onIMSendTextAck((short)1, fail.uid, 0, fail.uuid);
				}else if( fail.type == IMTextSendInfo.TYPE_GROUP_IM ){
					onGrpIMSendTextAck((short)1, fail.gid, 0, fail.uuid);
				}		
			}
			
			// new Handler() binds to the calling thread's Looper, so this method must run on a
			// thread that has one or the constructor throws.
			Handler handler = new Handler();
			handler.post( new RemoveIMTextInfoTask(dels) );
		}
	}
	
	/**
	 * When the own uid is 0 nothing is sent and nothing is logged; port and seq are sent as 0.
	 */
	public void p2pPunch(int peer, String sdp){
		int myuid = LoginMyInfo.getInstance().getUid();
		
		if (myuid != 0) {
			PP2pPunchReq proto = new PP2pPunchReq();
			proto.uid = myuid;
			proto.peer = peer;
			proto.sdp = sdp;
			proto.port = 0;
			proto.seq = 0;
			sendPeer(myuid, peer, proto.marshall());
		}
	}
	
	public int getStatus(){
		return mStatus;
	}
	
	/**
	 * Logs each transition; onConnected assigns mStatus directly and so bypasses this log.
	 */
	public void setStatus(int status){
		ProtoLog.log("LoginMgr.setStatus, old/new=" + mStatus + "/" + status);
		mStatus = status;
	}

	public int getVersion(){
		return mVersion;
	}
	
	public int getNetType(){
		return mNetType;
	}
	
	public int getIspType(){
		return mIspType;
	}
	
	public long getLastLoginStamp(){
		return mLastLoginStamp;
	}
	
	public long getLastPingStamp(){
		return mLastPingStamp;
	}
	
	public LoginSDK getSDK(){
		return mSDK;
	}
	
	public LoginInfo getLoginInfo(){
		return mLoginInfo;
	}
	
	public LoginLink getLoginLink(){
		return mLoginLink;
	}
	
	public LoginProtoHandler getProtoHandler(){
		return mProtoHandler;
	}
	
	public LoginConfig getConfig(){
		return mConfig;
	}
	
	public LoginStat getStat(){
		return mStat;
	}
	
	public LoginResender getResender(){
		return mResender;
	}
	
	/**
	 * Only the file name after the last '/' is sent, so "/a/b/c.amr" becomes "c.amr" and a name
	 * without '/' is kept whole; voice and image types go out on service id 15 with stamps in
	 * seconds, other types send nothing, and every call ends by registering the info as pending.
	 */
	public void sendPGroupVMail(GVMailInfo info){
		String file = info.filename.substring( info.filename.lastIndexOf("/") + 1 );
		if( info.type == LoginConst.IM_TYPE_VOICE_GRP ){
			PGroupVMail proto = new PGroupVMail();
			proto.gid = info.gid;
			proto.vid = info.vid;
			proto.sender = info.sender;
			proto.size = info.size;
			proto.duration = info.duration;
			proto.sstamp = (int)(info.sstamp / 1000);
			proto.lstamp = (int)(info.lstamp / 1000);
			proto.filename = file;
			proto.nick = info.nick;
			proto.tx = info.tx;
			// Advances mMsgSeq by one for each group media send, retries included.
			int seq = getMsgSeq();
			setMsgSeq( seq + 1 );
			sendTransUp((short)15, proto.marshall() );
		}else if( info.type == LoginConst.IM_TYPE_IMG_GRP ){
			PGroupIMMsg proto = new PGroupIMMsg();
			proto.gid = info.gid;
			proto.vid = info.vid;
			proto.sender = info.sender;
			proto.size = info.size;
			proto.duration = info.duration;
			proto.sstamp = (int)(info.sstamp / 1000);
			proto.lstamp = (int)(info.lstamp / 1000);
			proto.content = file;
			proto.nick = info.nick;
			proto.type = info.type;
			int seq = getMsgSeq();
			setMsgSeq( seq + 1 );
			ProtoLog.log("LoginMgr.sendPGroupVMail, vid=" + info.vid + ", type=" + info.type);
			sendTransUp((short)15, proto.marshall() );
		}
		// Re-registers the same vid on every send, so a retry from checkGVMailSendStatus replaces
		// the entry with the same object.
		onSendGroupVMail( info);
	}
	
	/**
	 * Records the pending send, then starts the shared check task if it is not already set.
	 */
	public void onSendGroupVMail(GVMailInfo info){
		addGVMailInfo( info );
		
		 if( mGVMChkTask == null ){
			mGVMChkTask = new GVMailSendStatusCheckTask(this);  
			ProtoLPWorker.getInstance().post(mGVMChkTask, 5000);
		 }
	}
	
	/**
	 * Keyed by vid, so a second info with the same vid replaces the first; remove-then-put has the
	 * same result as a plain put.
	 */
	public void addGVMailInfo(GVMailInfo info){
		ProtoLog.log("LoginMgr.addGVMailInfo, vid=" + info.vid + ", gid=" + info.gid + ", file=" + info.filename);
		if( mGVMMap.containsKey( info.vid ) == false ){
			mGVMMap.put(info.vid, info);
		}else{
			mGVMMap.remove( info.vid );
			mGVMMap.put(info.vid, info);
		}
	}
	
	/**
	 * Unknown vids are ignored, so a late RemoveGVMailInfoTask is harmless.
	 */
	public void removeGVMailInfo(long vid){
		if( mGVMMap.containsKey( vid ) ){
			mGVMMap.remove(vid);
		}
	}
	
	/**
	 * An entry whose retries is above 1 is reported as failed; otherwise, once now minus sendTs
	 * exceeds retries times 5000 ms, retries is raised and it is sent again. Trace: retries 1 and
	 * 6000 ms since sendTs gives retries 2 and a resend, and the next check reports it as failed.
	 * Lists are gathered first because resending calls addGVMailInfo, which changes mGVMMap.
	 */
	public void checkGVMailSendStatus(){
		long now = System.currentTimeMillis();
		Iterator<GVMailInfo> it = mGVMMap.values().iterator();
		ArrayList<Long> dels = new ArrayList<Long>();
		ArrayList<GVMailInfo> notifys = new ArrayList<GVMailInfo>();
		while( it.hasNext() ){
			GVMailInfo tmp = it.next();
			if( tmp != null ){
				
				if( tmp.retries > 1 ){
					dels.add(tmp.vid);
				}else if( now - tmp.sendTs > tmp.retries * 5 * 1000 ){
					tmp.retries++;
					notifys.add(tmp);	
				}
			}
		}
		
		//report failed sends
		if( dels.size() > 0 ){
			for( int i=0; i<dels.size(); i++){
				
				long vid = dels.get(i);
				GVMailInfo fail = mGVMMap.get(vid);
				// Type 0 is treated as a voice mail, matching the case 0 branch in onSendIMMsgRes.
				if( fail.type == LoginConst.IM_TYPE_VOICE_GRP || fail.type == 0 ){
					onSendGVMailRes(1, vid, fail.gid);
				}else{
					onSendIMMsgRes(1, fail.type, vid, fail.gid);
				}
			}
		}
		
		//notify again
		if( notifys.size() > 0 ){
			for( int i=0; i<notifys.size(); i++){
				GVMailInfo info = notifys.get(i);
				sendPGroupVMail(info);
			}
		}
	}
	
	/**
	 * A nonzero result reaches the listener as code 1 with STATUS_UPLOAD_FAIL and zero as code 2
	 * with STATUS_UPLOAD_SUCCESS; the entry is removed later by a task on the low-priority worker,
	 * not here.
	 */
	public void onSendGVMailRes(int result, long vid, long gid){
		GVMailInfo info = mGVMMap.get(vid);
		if( info == null ){
			ProtoLog.error("LoginMgr.onSendGVMailRes, GVMailInfo is null, vid=" + vid + ", gid=" + gid + ", res=" + result);
		}else{
			if( result != 0 ){
				getSDK().getListener().onSendGVoiceMailRes(1, 
						info.sender, info.gid, info.vid, info.filename, info.duration, info.size, info.sstamp, info.lstamp, ProtoConst.FileStatus.STATUS_UPLOAD_FAIL);
			}else{
				getSDK().getListener().onSendGVoiceMailRes(2, 
						info.sender, info.gid, info.vid, info.filename, info.duration, info.size, info.sstamp, info.lstamp, ProtoConst.FileStatus.STATUS_UPLOAD_SUCCESS);
			}
			RemoveGVMailInfoTask task = new RemoveGVMailInfoTask(this, vid);
			ProtoLPWorker.getInstance().post(task);
		}
	}
	
	/**
	 * Same result mapping as onSendGVMailRes, but picked per type: voice and type 0 call
	 * onSendGVoiceMailRes, images call onSendGPictureRes, and any other type gets no callback
	 * while its entry is still removed.
	 */
	public void onSendIMMsgRes(int result, int type, long vid, long gid){
		GVMailInfo info = mGVMMap.get(vid);
		if( info == null ){
			ProtoLog.error("LoginMgr.onSendGVMailRes, GVMailInfo is null, vid=" + vid + ", gid=" + gid + ", res=" + result);
		}else{
			if( result != 0 ){
				switch ( type ){
				case LoginConst.IM_TYPE_VOICE_GRP:
					getSDK().getListener().onSendGVoiceMailRes(1, 
							info.sender, info.gid, info.vid, info.filename, info.duration, info.size, info.sstamp, info.lstamp, ProtoConst.FileStatus.STATUS_UPLOAD_FAIL);
					break;
				case LoginConst.IM_TYPE_IMG_GRP:
					getSDK().getListener().onSendGPictureRes(1,
							info.sender, info.gid, info.vid, info.filename, info.size, info.sstamp, info.lstamp, ProtoConst.FileStatus.STATUS_UPLOAD_FAIL);
					break;
				case 0:
					getSDK().getListener().onSendGVoiceMailRes(1, 
							info.sender, info.gid, info.vid, info.filename, info.duration, info.size, info.sstamp, info.lstamp, ProtoConst.FileStatus.STATUS_UPLOAD_FAIL);
					break;
				default:
					break;
				}
			}else{
				switch ( type ){
				case LoginConst.IM_TYPE_VOICE_GRP:
					getSDK().getListener().onSendGVoiceMailRes(2, 
							info.sender, info.gid, info.vid, info.filename, info.duration, info.size, info.sstamp, info.lstamp, ProtoConst.FileStatus.STATUS_UPLOAD_SUCCESS);
					break;
				case LoginConst.IM_TYPE_IMG_GRP:
					getSDK().getListener().onSendGPictureRes(2,
							info.sender, info.gid, info.vid, info.filename, info.size, info.sstamp, info.lstamp, ProtoConst.FileStatus.STATUS_UPLOAD_SUCCESS);
					break;
				case 0:
					getSDK().getListener().onSendGVoiceMailRes(2, 
							info.sender, info.gid, info.vid, info.filename, info.duration, info.size, info.sstamp, info.lstamp, ProtoConst.FileStatus.STATUS_UPLOAD_SUCCESS);
					break;	
				default:
					break;
				}
			}
			RemoveGVMailInfoTask task = new RemoveGVMailInfoTask(this, vid);
			ProtoLPWorker.getInstance().post(task);
		}
	}
	
	//group related
	public void onGroupVMail(long gid, long vid, int sender, int size, int duration, int sstamp, int lstamp, 
										String filename, String nick, String tx){
		// The file name must pass isVoiceMailFile before the listener hears of it; sstamp arrives
		// in seconds and is scaled to milliseconds (100 becomes 100000), while lstamp is passed on
		// unscaled.
		ProtoLog.log("LoginMgr.onGroupVMail, uid="+ sender + ", filename=" + filename);
		
		if(! FileNameMatchHelper.isVoiceMailFile(filename) )
		{
			ProtoLog.error("LoginMgr.onGroupVMail, error filename: " + filename);
		}else{
			
			long lsstamp = (long)sstamp * 1000;
			long llstamp = lstamp;
			int lstampMs = lstamp * 1000;
			
			if (mSDK.getListener() != null) {
				mSDK.getListener().onGroupVMail(sender, gid, vid, size, duration, lsstamp, llstamp, filename, nick, tx);
			}
		}
	}
	
	/**
	 * A connect while already LOGINED or LOGINING is logged and ignored; otherwise the status
	 * becomes CONNECTED and a LoginTask for the current uid is queued on the high-priority worker
	 * before the listener is told.
	 */
	public void onConnected(){
		ProtoLog.log("LoginMgr.onConnected, status=" + mStatus);
		
		if( mStatus == LoginSDK.STATUS_LOGINED || mStatus == LoginSDK.STATUS_LOGINING ){
			ProtoLog.error("LoginMgr.onConnected, invalid status=" + mStatus);
		}else{
			mStatus = LoginSDK.STATUS_CONNECTED;
			mLastPingStamp = 0;
			
			int uid = LoginMyInfo.getInstance().getUid();
			LoginTask task = new LoginTask(this, uid);
			ProtoHPWorker.getInstance().post(task);
			
			if (mSDK.getListener() != null) {
				mSDK.getListener().onConnected();
			}
		}
	}
	
	/**
	 * A kicked-off session stays down with no reconnect or callback; any other status becomes
	 * BROKEN and reconnect(false) is requested, and the ping stamp is cleared in both cases.
	 */
	public void onDisconnected(){
		ProtoLog.log("LoginMgr.onDisconnected, status=" + mStatus);
		
		if( mStatus != LoginSDK.STATUS_KICKOFF ){
			this.setStatus( LoginSDK.STATUS_BROKEN );
			mLoginLink.reconnect(false);
			if (mSDK.getListener() != null) {
				mSDK.getListener().onDisconnected();
			}
		}
		mLastPingStamp = 0;
	}
	
	/**
	 * The cookie is stored whatever res is, and the listener hears the result in both branches.
	 */
	public void onLoginRes(int res, int myuid, String passport, String cookie){
		ProtoLog.log("LoginMgr.onLoginRes, res=" + res);
		
		LoginMyInfo.getInstance().setCookie(cookie);
		
		if( res == 0 ){
			// The uid is stored before the steps below because reportPushToken, pullMsg and
			// pullNotify skip themselves while it is 0.
			LoginMyInfo.getInstance().setUid(myuid);
			
			// Ends the login attempt on the link before the statistics and follow-up work run.
			mLoginLink.stopLogin();
			
			mStat.onStopLogin();
			mStat.reportLogin();
			
			reportPushToken();
			
			pullMsg();
			pullNotify();
			// Sync the server clock so later getServerStamp results are server-adjusted.
			querySrvStamp();
			
			resendMsgs();
			
			downloadCfg();
			
			// LOGINED is set only after the follow-up work is queued; until then sendIMText and
			// sendGrpIMText still fail fast.
			setStatus( LoginSDK.STATUS_LOGINED );
			mLastLoginStamp = System.currentTimeMillis();
		}else{
			// A failed login also stops the login attempt, leaving the status LOGIN_FAILED until
			// login() is called again.
			setStatus( LoginSDK.STATUS_LOGIN_FAILED );
			mLoginLink.stopLogin();
		}
		
		if( mSDK.getListener() != null ){
			mSDK.getListener().onLoginRes(res, myuid, passport);
		}
	}
	
	/**
	 * Queued resends are dropped and KICKOFF is set, which stops notifyNetChange and
	 * onDisconnected from reconnecting on their own.
	 */
	public void onKick(int kicker, int reason){
		ProtoLog.log("LoginMgr.onKick, uid=" + kicker + ", reason=" + reason);
		mResender.clear();
		setStatus(LoginSDK.STATUS_KICKOFF);
		mSDK.getListener().onKickoff(kicker, reason);
	}
	
	/**
	 * Stores the ping's own stamp, not local time; uid is not checked.
	 */
	public void onPing(int uid, long stamp){
		mLastPingStamp = stamp;
	}
	
	public void onCheckin(int uid, int lat, int lot, String addr, String status, long stamp){
		mSDK.getListener().onCheckin(uid, lat, lot, addr, status, stamp);
	}
	
	/**
	 * The int difference is widened and scaled to milliseconds, e.g. lstamp 1000 and sstamp 1004
	 * give mSStampDelta 4000.
	 */
	public void onQrySrvTimestampRes(int lstamp, int sstamp){
		ProtoLog.log("LoginMgr.onQrySrvTimestampRes, lstamp/sstamp=" + lstamp + "/" + sstamp);
		mSStampDelta = (long)(sstamp - lstamp) * 1000;
	}

	/**
	 * Messages for another uid are dropped without an ack; each non-null item in a batch is acked
	 * through one MsgAckTask posted after the loop, even when its payload is rejected.
	 */
	public void onPushMsg(long stamp, int uid, PMsgItem[] msg){
		int myuid = LoginMyInfo.getInstance().getUid();
		
		if( myuid != uid ){
			ProtoLog.error("LoginProtoHandler.onPushMsg, myuid!=uid, myuid/uid=" + myuid + "/" + uid );
		}else{
			if( msg == null || msg.length == 0 ){
				// nothing to handle
			}else{
				MsgAckTask task = new MsgAckTask(this, myuid);
				ProtoLog.log("LoginMgr.onPushMsg, msg.len=" + msg.length);
				
				for(int i=0; i<msg.length; i++){
					PMsgItem item = msg[i];
					if( item == null ){
						ProtoLog.error("LoginMgr.onPushMsg, item==null.");
					}else{
						
						// Every listed type falls through to default, so all message types are
						// decoded the same way and the protocol handler separates them by svid.
						switch(item.type){
						case PMsgItem.MSG_TYPE_ALL:
						case PMsgItem.MSG_TYPE_CALL:
						case PMsgItem.MSG_TYPE_CALENDAR:
						case PMsgItem.MSG_TYPE_GROUP:
						case PMsgItem.MSG_TYPE_VOICE_MAIL:
						case PMsgItem.MSG_TYPE_BUDDY_CARD:
						case PMsgItem.MSG_TYPE_LBS:
						case PMsgItem.MSG_TYPE_IM:
						case PMsgItem.MSG_TYPE_CHECKIN:
						default:
							
							if( item != null && item.data != null && item.data.length >= 8 ){
								// ts is in seconds on the wire and becomes milliseconds before
								// dispatch.
								long ts = item.ts * (long)1000;
								byte[] buf = android.util.Base64.decode(item.data, android.util.Base64.DEFAULT);
								ByteBuffer bf = ByteBuffer.wrap( buf );
								// skip the length field
								bf.getInt();
								// ByteBuffer reads big-endian by default; the second int is the
								// service id, and the whole decoded buffer, header included, goes
								// to onProto.
								int svid = bf.getInt();
								mProtoHandler.onProto(ts, svid, buf);
							}else{
								if( item.data == null ){
									ProtoLog.error("LoginMgr.onPushMsg, item.data==null.");
								}else{
									ProtoLog.error("LoginMgr.onPushMsg, item.data.len==" + item.data.length);
								}
							}
							break;
						}

						// Acking here, outside the payload check, keeps a bad message from being
						// pushed again.
						task.addMid(item.mid);
					}
				}
				
				ProtoLPWorker.getInstance().post(task);
			}
		}
	}
	
	/**
	 * Types 1 to 5 re-query their list from the stamp stored for that type by setLatestQueryStamp;
	 * it is read through getLatestStamp, so a type with no stored stamp queries from 0. Every item's mid is
	 * acked, including types with no action.
	 */
	public void onPushNotify(long stamp, int uid, PNotifyItem[] item){
		int myuid = LoginMyInfo.getInstance().getUid();
		
		if( myuid != uid ){
			ProtoLog.error("LoginProtoHandler.onPushNotify, myuid!=uid.");
		}else{
			
			if( item == null || item.length == 0 ){
				// nothing to handle
			}else{
				// One ack task collects the mid of every item in the batch and is posted only
				// after all queries are queued.
				NotifyAckTask task = new NotifyAckTask(this, myuid);
				
				for(int i=0; i<item.length; i++){
					PNotifyItem tmp = item[i];
					switch( tmp.type ){
					case PNotifyItem.NOTIFY_TYPE_BD_ULIST_CHANGE:
						long buddyTs = getLatestStamp(ProtoConst.LatestStampType.TS_BUDDY_ADDS);
						queryBuddyAdds(buddyTs);
						break;
					case PNotifyItem.NOTIFY_TYPE_BD_INVIN:
						long invTs = getLatestStamp(ProtoConst.LatestStampType.TS_BUDDY_INVITES);
						queryBuddyInviteList(invTs);
						break;
					case PNotifyItem.NOTIFY_TYPE_BD_RECOMMEND:
						ProtoLog.log("recommand notify received.");
						long recomTs = getLatestStamp(ProtoConst.LatestStampType.TS_RECOMMEND_LIST);
						queryRecommendList(recomTs);
						break;
					case PNotifyItem.NOTIFY_TYPE_BD_GLIST_CHANGE:
						long gListTs = getLatestStamp(ProtoConst.LatestStampType.TS_GROUP_LIST);
						queryGList(gListTs);
						break;
					case PNotifyItem.NOTIFY_TYPE_BD_GREQIN:
						long gReqTs = getLatestStamp(ProtoConst.LatestStampType.TS_GROUP_REQS);
						queryGrpJoinReqs(gReqTs);
						break;
					default:
						break;
					}
					
					task.addMid(tmp.mid);
				}
				
				ProtoLPWorker.getInstance().post(task);
			}
		}
	}
	
	/**
	 * Requests not addressed to the own uid are dropped; invitee is not passed to the listener.
	 */
	public void onInviteReq(long stamp, int sid, int inviter, String nick, String ip, short port, int invitee, int type){
		ProtoLog.log("LoginMgr.onInviteReq, sid=" + sid);
		if( invitee != LoginMyInfo.getInstance().getUid() ){
			ProtoLog.error("LoginMgr.onInviteReq, invitee!=my_uid, invitee=" + invitee + ", my_uid=" + LoginMyInfo.getInstance().getUid() );
		}else{
			if(mSDK.getListener() != null ){
				mSDK.getListener().onInviteReq(stamp, sid, inviter, nick, ip, port, type);
			}
		}
	}
	
	/**
	 * Forwarded unchanged to the listener when one is set.
	 */
	public void onInviteRes(int res, int inviter, int invitee, int sid){
		if(mSDK.getListener() != null ){
			mSDK.getListener().onInviteRes(res, inviter, invitee, sid);
		}
	}
	
	/**
	 * The listener receives the leaving uid and sid; peer is not forwarded.
	 */
	public void onLeaveCallReq(int uid, int peer, int sid){
		if(mSDK.getListener() != null ){
			mSDK.getListener().onLeftCall(uid, sid);
		}
	}
	
	/**
	 * Scheduled calls must name the own uid as peer; peer is then left out of the listener call.
	 */
	public void onScheCallReq(String uuid, int uid, int peer, long stamp, long createTs, String msg){
		if( peer != LoginMyInfo.getInstance().getUid() ){
			ProtoLog.error("LoginMgr.onScheCallReq, peer!=myuid, peer=" + peer);
		}else{
			if(mSDK.getListener() != null ){
				mSDK.getListener().onScheCallReq(uuid, uid, stamp, createTs, msg);
			}
		}
	}
	
	public void onJoinedCall(int peer, int sid){
		if(mSDK.getListener() != null ){
			mSDK.getListener().onJoinedCall(peer, sid);
		}
	}
	
	public void onPingCall(int sid, int from, int to, long stamp){
		if(mSDK.getListener() != null ){
			mSDK.getListener().onPingCall(sid, from, to, stamp);
		}
	}
	
	public void onInviteAck(int sid, int inviter, int invitee){
		if(mSDK.getListener() != null ){
			mSDK.getListener().onInviteAck(sid, inviter, invitee);
		}
	}

	/**
	 * Plays both roles: when from is the own uid this is the echo, and the round trip is now minus
	 * stamp1 (sent at 1000, echo back at 1080, giving 80); when to is the own uid the ping is sent
	 * back to from with stamp2 set to local time. stamp2 is only checked for 0 and never
	 * subtracted, since it comes from the other clock.
	 */
	public void onP2PPingCall(int sid, int from, int to, long stamp1, long stamp2 ){
		ProtoLog.log("LoginMgr.onP2PPingCall, sid/from/to/stamp1/stamp2" + sid + "/" + from + "/" + to + "/" + stamp1 + "/" + stamp2);
		
		int myuid = LoginMyInfo.getInstance().getUid();
		if( myuid != 0 ){
			if( from == myuid ){
				if( stamp1 == 0 || stamp2 == 0 ){
					ProtoLog.error("LoginMgr.onP2PPingCall, invalid data.");
				}else{
					long stamp3 = System.currentTimeMillis();
					mSDK.getListener().onP2PPingCall(sid, from, to, (int)(stamp3 - stamp1), 0);
				}
			}else if( to == myuid ){
				if( stamp1 == 0 ){
					ProtoLog.error("LoginMgr.onP2PPingCall, invalid data.");
				}else{
					PVCallP2PPing ping = new PVCallP2PPing();
					ping.sid = sid;
					ping.from = from;
					ping.to = to;
					ping.stamp1 = stamp1;
					ping.stamp2 = System.currentTimeMillis();
					// The echo keeps the original from and to and is routed back to the pinger.
					sendPeer(myuid, from, ping.marshall() );
				}
			}
		}
	}
	
	//group related
	public void onGCallJoinRes(int res, long gid, int sid, String ip, short port, HashMap<Integer, Short> uids){
		// Group call replies are passed straight to the listener without a null check.
		ProtoLog.log("LoginMgr.onGCallJoinRes, res=" + res + ", gid=" + gid + ", ip=" + ip + ", uids.len=" + uids.size());
		mSDK.getListener().onGCallJoinRes(res, gid, sid, ip, port, uids);
	}
	
	public void onGCallLeaveRes(int res, long gid){
		ProtoLog.log("LoginMgr.onGCallLeaveRes, res=" + res + ", gid=" + gid );
		mSDK.getListener().onGCallLeaveRes(res, gid);
	}
	
	public void onGCallUserDelta(long gid, HashMap<Integer, Short> uids){
		ProtoLog.log("LoginMgr.onGCallUserDelta, gid=" + gid);
		mSDK.getListener().onGCallUserDelta(gid, uids);
	}
	
	public void onGCallPing(long gid, int num, long stamp){
		mSDK.getListener().onGCallPing(gid, num, stamp);
	}
	
	public void onGCallJoinMicRes(int res, long gid){
		mSDK.getListener().onGCallJoinMicRes(res, gid);
	}
	
	public void onGCallBindMedia(long gid, int sid, String ip, short port){
		ProtoLog.log("LoginMgr.onGCallBindMedia, gid/sid/ip/port=" + gid + "/" + sid + "/" + ip + "/" + port );
		mSDK.getListener().onGCallBindMedia(gid, sid, ip, port);
	}
	
	public void onGCallInviteReq(long gid, String gname, int uid, String nick, long stamp, String uuid){
		ProtoLog.log("LoginMgr.onGCallInviteReq, gid=" + gid);
		mSDK.getListener().onGCallInviteReq(gid, gname, uid, nick, stamp, uuid);
	}
	
	public void onGCallInviteRes(long gid, short res, String uuid ){
		ProtoLog.log("LoginMgr.onGCallInviteRes, gid/res="+ gid + "/" + res );
		mSDK.getListener().onGCallInviteRes(gid, res, uuid);
	}
	
	public void onGCallDetectRes(long gid, int stamp, int num, int seq){
		ProtoLog.log("LoginMgr.onGCallDetectRes, gid=" + gid);
		// The stamp arrives in seconds and becomes milliseconds; note the listener takes num
		// before the stamp.
		long lstamp = stamp * (long)1000;
		mSDK.getListener().onGCallDetectRes(gid, num, lstamp, seq);
	}
	
	public void onGCallDismiss(long gid){
		mSDK.getListener().onGCallDismiss(gid);
	}
	
	public void onGCallMemberChange(long gid, int[] users, int[] creators){
		// Only logs; group member changes reach the listener through onGMemberSync instead.
		ProtoLog.log("LoginMgr.onGCallMemberChange, gid=" + gid);
	}
	
	public void onVoiceMailNotify(int sender, int receiver, int type, int size, int duration, int sstamp, int lstamp, 
			String filename, int vid, long vid64, String tx)
	{
		// The notice must be addressed to the own uid and name a voice mail file; vid64 replaces
		// the 32-bit vid unless it is 0 or Long.MAX_VALUE. Example: vid 7 with vid64 0 reports 7,
		// and vid64 900 reports 900. sstamp is scaled to milliseconds, lstamp is not.
		ProtoLog.log("LoginMgr.onVoiceMailNotify, uid=" + sender + ", filename=" + filename + ", vid=" + vid + ", vid64=" + vid64 );
		
		if( receiver != LoginMyInfo.getInstance().getUid() ){
			ProtoLog.error("LoginMgr.onVoiceMailNotify, invitee!=my_uid, invitee=" + receiver + ", my_uid=" + LoginMyInfo.getInstance().getUid() );
		}else{

			if( ! FileNameMatchHelper.isVoiceMailFile(filename) ){
				ProtoLog.error("LoginMgr.onVoiceMailNotify, error filename: " + filename );
			}else{
				long lsstamp = (long)sstamp * 1000 ;
				long llstamp = lstamp;
				int lstampMs = lstamp * 1000;
				
				// The int is sign-extended, so a negative 32-bit vid stays negative as a long.
				long vidLong = (long)vid;
				if( vid64 == 0 || vid64 == Long.MAX_VALUE ){
					// no valid 64-bit id, keep the 32-bit one
				}else{
					vidLong = vid64;
				}
				if (mSDK.getListener() != null) {
					mSDK.getListener().onVoiceMailNotify(sender, type, size, duration, lsstamp, llstamp, 
							filename, vidLong, tx);
				}
			}
		}
	}
	
	/**
	 * seq is the mMsgSeq value the message carried; the resender drops the matching item so it is
	 * not resent after the next login.
	 */
	public void onPublishMsg2Ack(int sender, int receiver, int seq){
		ProtoLog.log("LoginMgr.onPublishMsg2Ack, sender/receiver/seq=" + sender + "/" + receiver + "/" + seq);
		mResender.removeItem(seq);
	}
	
	/**
	 * Builds one ProtoUInfo per crowd member from property keys 1 (nick) and 4 (address), the keys
	 * startCrowd writes.
	 */
	public void onStartCrowdRes(PCrowdByCodeRes res){
		ProtoLog.log("LoginMgr.onStartCrowdRes, rescode=" + res.resCode + ", code=" + res.code);
		if (mSDK.getListener() != null) {
			ArrayList<ProtoUInfo> uinfos = new ArrayList<ProtoUInfo>();
			for (int i=0; i<res.items.size(); i++) {
				PCrowdUItem item = res.items.get(i);
				ProtoUInfo uinfo = new ProtoUInfo();
				uinfo.uid = item.uid;
				uinfo.nick = item.props.get((short)1);
				uinfo.address = item.props.get((short)4);
				uinfos.add(uinfo);
			}
			mSDK.getListener().onStartCrowdRes(res.resCode, res.code, uinfos);
		}
	}
	
	/**
	 * A single joining user is converted the same way as in onStartCrowdRes.
	 */
	public void onCrowdPush(PCrowdPush res){
		if (mSDK.getListener() != null) {
			PCrowdUItem item = res.user;
			ProtoUInfo uinfo = new ProtoUInfo();
			uinfo.uid = item.uid;
			uinfo.nick = item.props.get((short)1);
			uinfo.address = item.props.get((short)4);
			mSDK.getListener().onCrowdPush(res.code, uinfo);
		}
	}
	
	/**
	 * The detect id is acked straight to the probing server id, with the own uid.
	 */
	public void onCallDetect(long detectId, long serverId, int caller){
		PCallDetectAck p = new PCallDetectAck();
		p.detect_id = detectId;
		p.uid = LoginMyInfo.getInstance().getUid();
		sendTransDest(serverId ,p.marshall());
	}
	
	public int getMsgSeq(){
		return mMsgSeq;
	}
	
	public void setMsgSeq(int seq){
		mMsgSeq = seq;
	}

	/**
	 * Any zero among cid, caller, callee, sid, ip or port rejects the start, as does a call that
	 * names neither party as the own uid; otherwise PCallStartAck goes out before the listener is
	 * told, with ip turned into dotted text and the stamp into milliseconds.
	 */
	public void onCallStart(long cid, int caller, int callee, int sid, int ip, short port, int stamp){
		ProtoLog.log("LoginMgr.onCallStart, cid/caller/callee/sid/ip/port=" + cid + "/" + caller + "/" + callee + "/" + sid + "/" + ip + "/" + port);
		
		int myuid = LoginMyInfo.getInstance().getUid();
		if( cid == 0 || caller == 0 || callee == 0 || sid == 0 || ip == 0 || port == 0 ){
			ProtoLog.error("LoginMgr.onCallStart, invalid parameters.");
		}else if( caller != myuid && callee != myuid ){
			ProtoLog.error("LoginMgr.onCallStart, caller&callee != myuid, caller/callee/myuid=" + caller + "/" + callee + "/" + myuid);
		}else{
			PCallStartAck ack = new PCallStartAck();
			ack.cid = cid;
			ack.uid = myuid;
			ack.nick = LoginMyInfo.getInstance().getNick();
			sendTransUp((short)22, ack.marshall() );
			
			if( mSDK.getListener() != null ){
				long ustamp = stamp * (long)1000;
				String sip = intToIp(ip);
				mSDK.getListener().onCallStart(cid, caller, callee, sid, sip, port, ustamp);
			}
		}
	}	
	
	/**
	 * Same checks as onCallStart, except callee is not checked and only the invitee may be the own
	 * uid.
	 */
	public void onCallStart3rd(long cid, int inviter, int invitee, int caller, int[] member, int sid, int ip, short port, int stamp){
		ProtoLog.log("LoginMgr.onCallStart3rd, cid/inviter/invitee/caller/sid/ip/port=" + cid + "/" + inviter + "/" + 
				invitee + "/" + caller + "/" + sid + "/" + ip + "/" + port);
		
		int myuid = LoginMyInfo.getInstance().getUid();
		if( cid == 0 || caller == 0 || sid == 0 || ip == 0 || port == 0 ){
			ProtoLog.error("LoginMgr.onCallStart3rd, invalid parameters.");
		}else if( invitee != myuid ){
			ProtoLog.error("LoginMgr.onCallStart3rd, invitee != myuid, inviter/invitee/myuid=" + inviter + "/" + invitee + "/" + myuid);
		}else{
			PCallStartAck ack = new PCallStartAck();
			ack.cid = cid;
			ack.uid = myuid;
			ack.nick = LoginMyInfo.getInstance().getNick();
			sendTransUp((short)22, ack.marshall() );
			
			if( mSDK.getListener() != null ){
				long ustamp = stamp * (long)1000;
				String sip = intToIp(ip);
				mSDK.getListener().onCallStart3rd(cid, inviter, invitee, caller, member, sid, sip, port, ustamp);
			}
		}
	}
	
	/**
	 * The event is acked by cid and seq before it is parsed; the second int of data selects the
	 * event, the matching payload is read from the position just after that header, and an
	 * unlisted value reaches the listener as type 0 with uid 0.
	 */
	public void onCallEvent(long cid, int seq, byte[] data){
		PCallEventAck ack = new PCallEventAck();
		ack.cid = cid;
		ack.seq = seq;
		sendTransUp((short)22, ack.marshall());
		
		int type = 0;
		int uid = 0;
		ByteBuffer bf = ByteBuffer.wrap(data);
		// skip the length field
		bf.getInt();
		int uri = bf.getInt();
		switch(uri){
		case 1310742:
			type = ProtoConst.CallEvent.EVENT_ALLOC_MEDIA_FAIL;
			break;
		case 1310744:
			type = ProtoConst.CallEvent.EVENT_USER_READY;
			PCEvUserReady ready = new PCEvUserReady();
			ready.unmarshall(bf);
			uid = ready.uid;
			break;
		case 1310745:
			type = ProtoConst.CallEvent.EVENT_USER_LEAVING;
			PCEvUserLeaving leave = new PCEvUserLeaving();
			leave.unmarshall(bf);
			uid = leave.uid;
			break;
		case 1310743:
			type = ProtoConst.CallEvent.EVENT_USER_START_FAIL;
			PCEvUserStartFail start = new PCEvUserStartFail();
			start.unmarshall(bf);
			uid = start.who;
			// A start failure whose res is 21 is reported as EVENT_VMAIL_REQ instead, still
			// carrying the who uid.
			if( start.res == 21 ){
				type = ProtoConst.CallEvent.EVENT_VMAIL_REQ;
			}
			break;
		case 1310746:
			type = ProtoConst.CallEvent.EVENT_TRIPARTITE;
			PCEvTripartite tri = new PCEvTripartite();
			tri.unmarshall(bf);
			uid = tri.invitee;
			break;
		default:
			break;
		}
		
		mSDK.getListener().onCallEvent(cid, type, uid);
	}
	
	public void onCallUserList(long cid, short role, int[] users){
		mSDK.getListener().onCallUserList(cid, role, users);
	}
	
	public void onCallNetStatus(int peer, int sid,int net_type, int signal_strength){
		if(mSDK.getListener() != null){
			mSDK.getListener().onCallNetStatus(peer, sid, net_type, signal_strength);
			ProtoLog.log("LoginMgr.onSendNetStatus");
		}
	}
	
	//video
	public void onStartVideo(int from, int to, long cid){
		mSDK.getListener().onStartVideo(from, to, cid);
	}
	
	public void onStopVideo(int from, int to){
		mSDK.getListener().onStopVideo(from, to);
	}
	
	public void onStartVideoRes(long cid, int res){
		mSDK.getListener().onStartVideoRes(cid, res);
	}
	
	private String intToIp(int i) {       
		   
		return (i & 0xFF ) + "." +       
		((i >> 8 ) & 0xFF) + "." +       
		((i >> 16 ) & 0xFF) + "." +        
		(i >> 24 & 0xFF) ;  
	} 
	
	public void onRecieverBuddyCard(int sender, int peer, String nick, long stamp){
		if(mSDK.getListener() != null){
			mSDK.getListener().onRecieverBuddyCard(sender, peer, nick, stamp);
			ProtoLog.log("LoginMgr.onRecieverBuddyCard");
		}
	}
	
	
	public void onRecvGroupCard(int sender, int receiver, int members, long gid, long stamp, String name, String extra){
		if(mSDK.getListener() != null){
			mSDK.getListener().onRecvGroupCard(sender, receiver, members, gid, stamp, name, extra);
		}
	}
	
	/**
	 * Only reports addressed to the own uid as peer are passed on, with coordinates divided by
	 * 10000 to reverse the scaling in sendLbsMsg, e.g. 312345 becomes 31.2345.
	 */
	public void onLbsMsg(int uid, int peer, int lat, int lot, String addr, long stamp){
		if( peer != LoginMyInfo.getInstance().getUid() ){
			ProtoLog.error("LoginMgr.onLbsMsg, uid!=myuid, uid=" + uid);
		}else{
			if(mSDK.getListener() != null){
				mSDK.getListener().onLbsMsg(peer, (double)lat / 10000, (double)lot / 10000, addr, stamp);
			}
		}
	}
	
	/**
	 * Member lists are forwarded through the listener's onGCallMemberChange.
	 */
	public void onGMemberSync(long gid, int[] users, int[] optors){
		ProtoLog.log("LoginMgr.onGMemberSync, gid=" + gid );
		this.getSDK().getListener().onGCallMemberChange(gid, users, optors);
	}
	
	public void onGInfoSync(long gid, int operator, int[] members, int[] operators, HashMap<Short,String> props, int stamp){
		ProtoLog.log("LoginMgr.onGInfoSync, gid=" + gid + ", operator=" + operator );
		// The stamp arrives in seconds and becomes milliseconds.
		long lstamp = stamp * (long)1000;
		this.getSDK().getListener().onGInfoSync(gid, operator, members, operators, props, lstamp);
	}
	
	public void onP2pPunchReq(int uid, int peer, String sdp){
		mSDK.getListener().onP2PPunchReq(uid, peer, sdp);
	}
	
	public void onPPermitGrpRequestTip(long gid, int optUid, int reqUid, int stamp){
		ProtoLog.log("LoginMgr.onPPermitGrpRequestTip, gid=" + gid + ", optuid=" + optUid + ", reqUid=" + reqUid);
		// The stamp is widened before multiplying by 1000 so the product cannot overflow int.
		long stampLong = (long)stamp * (long)1000;
		this.getSDK().getListener().onPPermitGrpRequestTip(gid, optUid, reqUid, stampLong);
	}
	
	/**
	 * The notice must be addressed to the own uid and name a picture file; sstamp is scaled to
	 * milliseconds while lstamp is passed on unscaled.
	 */
	public void onPictureNotify(int sender, int receiver, int type, int size, long sstamp, long lstamp, 
			String filename, long vid){
		ProtoLog.log("LoginMgr.onPictureNotify, uid=" + sender + ", filename=" + filename + ", vid=" + vid );
		if( receiver != LoginMyInfo.getInstance().getUid() ){
			ProtoLog.error("LoginMgr.onPictureNotify, invitee!=my_uid, invitee=" + receiver + ", my_uid=" + LoginMyInfo.getInstance().getUid() );
		}else{
			if(! FileNameMatchHelper.isPicture(filename) ){
				ProtoLog.error("LoginMgr.onPictureNotify, error filename=" + filename);
			}else{
				long lsstamp = sstamp * (long)1000;
				long llstamp = lstamp;
				long lstampMs = lstamp * (long)1000;
				long vid64 = vid;
				if (mSDK.getListener() != null) {
					mSDK.getListener().onPictureNotify(sender, receiver, type, size, lsstamp, llstamp, 
											filename, vid64);
				}
			}
		}
	}
	
	/**
	 * Dispatches by type: voice needs a voice mail file name and goes to onGroupVMail, images need
	 * a picture name and go to onGrpIMMsg; other types and bad names are dropped. sstamp is scaled
	 * to milliseconds, lstamp is not.
	 */
	public void onGrpIMMsg(long gid, long vid, int sender, int size, int duration, int sstamp, int lstamp, 
			String filename, String nick, short type, String tx){
		ProtoLog.log("LoginMgr.onGrpIMMsg, uid=" + sender + ", filename=" + filename );
		
		long lsstamp = (long)sstamp * 1000;
		long llstamp = lstamp;
		int lstampMs = lstamp * 1000;
		
		if (mSDK.getListener() != null) {
			switch( type ){
				case LoginConst.IM_TYPE_VOICE_GRP:
					if(! FileNameMatchHelper.isVoiceMailFile(filename) ){
						ProtoLog.error("LoginMgr.onGrpIMMsg, error filename=" + filename);
					}else{
						mSDK.getListener().onGroupVMail(sender, gid, vid, size, duration, lsstamp, llstamp, filename, nick, tx);
					}
					break;
				case LoginConst.IM_TYPE_IMG_GRP:
					if(! FileNameMatchHelper.isPicture(filename) ){
						ProtoLog.error("LoginMgr.onGrpIMMsg, error filename=" + filename);
					}else{
						mSDK.getListener().onGrpIMMsg(sender, gid, vid, size, duration, lsstamp, llstamp, filename, nick, type);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Both stamps arrive in whole seconds and are widened before being scaled to milliseconds.
	 */
	public void onIMSendText(int sender, int receiver, long vid, int sstampInt, int lstampInt, String nick,	String txt, String uuid){
		if (mSDK.getListener() != null) {
			long sstamp = (long)sstampInt * 1000;
			long lstamp = (long)lstampInt * 1000;
			mSDK.getListener().onIMSendText(sender, receiver, vid, sstamp, lstamp, nick, txt, uuid);
		}
	}
	
	/**
	 * Removes the pending entry first so a later timeout check cannot report the same uuid again;
	 * used for server acks and for local failures with res 1.
	 */
	public void onIMSendTextAck(short res, int receiver, long vid, String uuid){
		ProtoLog.log("LoginMgr.onIMSendTextAck, res=" + res +", uid=" + receiver + ", vid=" + vid + ", uuid=" + uuid);
		removeIMTextInfo(uuid);
		if( mSDK.getListener() != null ){
			mSDK.getListener().onIMSendTextRes(res, vid, uuid);
		}
	}
	
	/**
	 * Both stamps arrive in whole seconds and are scaled to milliseconds, as in onIMSendText.
	 */
	public void onGrpIMSendText(int sender, long gid, long vid, int sstampInt, int lstampInt, String nick,	String txt, String uuid){
		if (mSDK.getListener() != null) {
			long sstamp = (long)sstampInt * 1000;
			long lstamp = (long)lstampInt * 1000;
			mSDK.getListener().onGrpIMSendText(sender, gid, vid, sstamp, lstamp, nick, txt, uuid);
		}
	}
	
	/**
	 * Group counterpart of onIMSendTextAck, with the same early removal of the pending entry.
	 */
	public void onGrpIMSendTextAck(short res, long gid, long vid, String uuid){
		ProtoLog.log("LoginMgr.onGrpIMSendTextAck, res=" + res +", gid=" + gid + ", vid=" + vid + ", uuid=" + uuid);
		removeIMTextInfo(uuid);
		if( mSDK.getListener() != null ){
			mSDK.getListener().onGrpIMSendTextRes(res, gid, vid, uuid);
		}
	}
	
	/**
	 * Forwarded to the listener only when one is set.
	 */
	public void onMagicAction(int from, int to, int type){
		if( mSDK.getListener() != null ){
			mSDK.getListener().onMagicAction(from, to, type);
		}
	}
	
	/**
	 * Runs on the Looper of the thread that created the Handler in checkIMTextSendTimeOut and
	 * removes each uuid from the enclosing instance's mIMTextMap; uuids already removed by their
	 * acks are skipped silently.
	 */
	class RemoveIMTextInfoTask implements Runnable{
		ArrayList<String> mUuids = null;
		
		public RemoveIMTextInfoTask(ArrayList<String> dels){
			mUuids = dels;
		}
		
		@Override
		public void run(){
			
			if( mUuids.size() > 0 ){
				for(int i=0; i<mUuids.size(); i++){
					mIMTextMap.remove( mUuids.get(i) );
				}
			}
		}
	}
	
	/**
	 * Pending state for one text: retries counts registrations of the uuid, stamp is the last
	 * registration in milliseconds, and uid is the receiver for TYPE_IM but the sender for
	 * TYPE_GROUP_IM, with gid used only for group texts.
	 */
	class IMTextSendInfo{
		int retries = 0;

		public static final int TYPE_IM = 1;
		public static final int TYPE_GROUP_IM = 2;
		int type = TYPE_IM;
		
		int uid = 0;
		long gid = 0;
		
		long stamp = 0;
		String uuid = "";
	}
}
