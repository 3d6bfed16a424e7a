/*
 * Decodes inbound server messages by their numeric uri and hands their fields to LoginMgr
 * callbacks. onProto is the single entry point. Each private handler builds a fresh proto object,
 * unmarshalls the raw bytes into it and forwards chosen fields to mLoginMgr. Wrapper messages (the
 * send request and the four group-call broadcast kinds) carry an inner message whose header holds
 * a 4-byte length and then a 4-byte uri; their handlers read that uri and re-enter onProto, so
 * nesting is handled recursively. Detect requests are answered on the spot over the LoginLink, and
 * any exception from decoding or a callback is caught and logged inside onProto.
 */
package com.lorneza.login;

import com.lorneza.call.PCallDetect;
import com.lorneza.call.PCallEvent;
import com.lorneza.call.PCallStart;
import com.lorneza.call.PCallStart3rd;
import com.lorneza.call.PCallUserList;
import com.lorneza.checkin.PCheckin;
import com.lorneza.crowd.proto.PCrowdByCodeRes;
import com.lorneza.crowd.proto.PCrowdPush;
import com.lorneza.group.proto.PGCallBindMedia;
import com.lorneza.group.proto.PGCallBroScene;
import com.lorneza.group.proto.PGCallBroSceneAll;
import com.lorneza.group.proto.PGCallBroSceneAllReli;
import com.lorneza.group.proto.PGCallBroSceneReli;
import com.lorneza.group.proto.PGCallDetectRes;
import com.lorneza.group.proto.PGCallDismiss;
import com.lorneza.group.proto.PGCallInviteReq;
import com.lorneza.group.proto.PGCallInviteRes;
import com.lorneza.group.proto.PGCallJoinMicRes;
import com.lorneza.group.proto.PGCallJoinRes;
import com.lorneza.group.proto.PGCallMemberChange;
import com.lorneza.group.proto.PGCallUserDelta;
import com.lorneza.group.proto.PGCallUserPing;
import com.lorneza.group.proto.PGInfoSync;
import com.lorneza.group.proto.PGroupIMMsg;
import com.lorneza.group.proto.PGroupIMMsgAck;
import com.lorneza.group.proto.PPermitGrpRequestTip;
import com.lorneza.group.proto.PSendGroupCard;
import com.lorneza.lbs.proto.PLbsMsg;
import com.lorneza.login.proto.PDetectReq;
import com.lorneza.login.proto.PDetectRes;
import com.lorneza.login.proto.PGrpIMSendText;
import com.lorneza.login.proto.PGrpIMSendTextAck;
import com.lorneza.login.proto.PIMSendText;
import com.lorneza.login.proto.PIMSendTextAck;
import com.lorneza.login.proto.PKickoff;
import com.lorneza.login.proto.PLoginByPassportRes;
import com.lorneza.login.proto.PLoginByUidRes;
import com.lorneza.login.proto.PLoginRes;
import com.lorneza.login.proto.PMagicAction;
import com.lorneza.login.proto.PPing;
import com.lorneza.login.proto.PPublishMsgAck2;
import com.lorneza.login.proto.PPushMsg;
import com.lorneza.login.proto.PPushNotify;
import com.lorneza.login.proto.PQrySrvTimestampRes;
import com.lorneza.login.proto.PSendBuddyCard;
import com.lorneza.login.proto.PSendReq;
import com.lorneza.login.proto.PStartVideoCall;
import com.lorneza.login.proto.PStartVideoCallRes;
import com.lorneza.login.proto.PStopVideoCall;
import com.lorneza.p2p.proto.PP2pPunchReq;
import com.lorneza.picture.proto.PPictureNotify;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.vcall.proto.PVCallInviteAck;
import com.lorneza.vcall.proto.PVCallInviteReq;
import com.lorneza.vcall.proto.PVCallInviteRes;
import com.lorneza.vcall.proto.PVCallJoined;
import com.lorneza.vcall.proto.PVCallLeft;
import com.lorneza.vcall.proto.PVCallP2PPing;
import com.lorneza.vcall.proto.PVCallPeerStatus;
import com.lorneza.vcall.proto.PVCallPing;
import com.lorneza.vcall.proto.PVCallScheReq;
import com.lorneza.vmail.proto.PGroupVMail;
import com.lorneza.vmail.proto.PGroupVMailAck;
import com.lorneza.vmail.proto.PVoiceMailNotify;

import java.nio.ByteBuffer;

public class LoginProtoHandler
{
	/**
	 * Receiver of every decoded callback and source of the LoginLink used for detect replies;
	 * assigned only by the constructor and never replaced.
	 */
	private LoginMgr mLoginMgr = null;
	
	/**
	 * The manager is stored without a null check; with null, every handler that touches it throws
	 * NullPointerException, which onProto catches and logs, so messages are dropped without notice
	 * to the caller.
	 */
	public LoginProtoHandler(LoginMgr sdk)
	{
		mLoginMgr = sdk;
	}
	
	/**
	 * stamp is passed unchanged to the handlers that take it, including recursive calls for
	 * wrapped messages, so an inner message keeps the outer message's stamp. Unknown uris are
	 * logged and dropped.
	 */
	public void onProto(long stamp, int uri, byte[] buf)
	{
		// Catches every Exception, whether from unmarshall (for example short or malformed bytes)
		// or from a LoginMgr callback, then logs the message and stack trace and returns normally.
		// A recursive call from a wrapper has its own try, so a failing inner message is logged
		// there and the outer handler finishes.
		try
		{
			switch(uri)
			{
				// The three login reply uris all end in mLoginMgr.onLoginRes; only this one
				// supplies a passport.
				case 655362:
					onLoginRes(buf);
					break;
					
				case 655459:
					onLoginByUidRes(buf);
					break;
					
				case 655461:
					onLoginByPassportRes(buf);
					break;
					
				// Wrapper whose payload is itself a framed message; it is unpacked and dispatched
				// again through this switch.
				case 655363:
					onSendReq(stamp, buf);
					break;
					
				case 32571393:
					onPushMsg(stamp, buf);
					break;
					
				case 655368:
					onKick(buf);
					break;
					
				case 655367:
					onPing(buf);
					break;
	
				case 655369:
					onDetect(buf);
					break;
					
				case 655372:
					onQrySrvTimestampRes(buf);
					break;
					
				case 32571442:
					onPushNotify(stamp, buf);
					break;

				case 917506:
					onGCallJoinRes(stamp, buf);
					break;
					
				case 917519:
					onGCallBindMedia(stamp, buf);
					break;
					
				// The four broadcast kinds (917514 to 917517) differ only in proto class; each
				// unwraps an inner framed message and re-dispatches it.
				case 917514:
					onGCallBC(stamp, buf);
					break;
				case 917515:
					onGCallBCReli(stamp, buf);
					break;
					
				case 917516:
					onGCallBCAll(stamp, buf);
					break;
					
				case 917517:
					onGCallBCAllReli(stamp, buf);
					break;
					
				case 917518:
					onGCallUserDelta(stamp, buf);
					break;
					
				case 917525:
					onGCallInvite(stamp, buf);
					break;
					
				case 917528:
					onGCallInviteRes(stamp, buf);
					break;
					
				case 917522:
					onGCallDismiss(stamp, buf);
					break;
					
				case 917521:
					onGCallDetectRes(stamp, buf);
					break;
					
				case 917511:
					onGCallJoinMicRes(stamp, buf);
					break;

				case 917523:
					onGCallMemberChange(buf);
					break;
					
				case 917509:
					onGCallPing(stamp, buf);
					break;
					
				case 917526:
					onGroupVMail(buf);
					break;

				case 917527:
					onGroupVMailAck(buf);
					break;
					
				case 917529:
					onGrpIMMsg(buf);
					break;
					
				case 917530:
					onGrpIMMsgAck(buf);
					break;
					
				case 917531:
					onGrpIMSendText(buf);
					break;
					
				case 917532:
					onGrpIMSendTextAck(buf);
					break;
					
				case 589825:
					onInviteReq(stamp, buf);
					break;
					
				case 589826:
					onInviteRes(buf);
					break;
					
				case 589831:
					onLeaveCallReq(buf);
					break;
					
				case 589833:
					onScheCallReq(buf);
					break;
					
				case 589835:
					onJoinedCall(buf);
					break;
					
				case 589836:
					onPingCall(buf);
					break;
					
				case 589837:
					onInviteAck(buf);
					break;
					
				case 589838:
					onP2PPingCall(buf);
					break;
					
				case 589840:
					onCallNetStatus(buf);
					break;
					
				case 589841:
					onStartVideo(buf);
					break;
					
				case 589842:
					onStopVideo(buf);
					break;
					
				case 589843:
					onStartVideoRes(buf);
					break;
					
				case 33030146:
					onVoiceMailNotify(buf);
					break;
					
				case 33030148:
					onPictureNotify(buf);
					break;
					
				case 32636933:
					onPublishMsg2Ack(buf);
					break;
					
				case 1310770:
					onIMSendText(buf);
					break;

				case 1310771:
					onIMSendTextAck(buf);
					break;

					
				case 33095690:
					onP2PPunchReq(buf);
					break;
					
				case 1310726:
					onCallDetect(buf);
					break;
					
				case 1310732:
					onCallStart3rd(buf);
					break;
					
				case 1310734:
					onCallUserList(buf);
					break;	
					
				case 1310740:
					onCallEvent(buf);
					break;	
					
				case 1310722:
					onCallStart(buf);
					break;
					
				case 1376260:
					onPCrowdByCodeRes(buf);
					break;	
					
				case 1376261:
					onPCrowdPush(buf);
					break;	
					
				case 1310720002:
					onLbsMsg(buf);
					break;
					
				case 32833547:
					onGInfoSync(buf);
					break;
				case 32833558:
					onPPermitGrpRequestTip(buf);
					break;
				case 1310720003:
					onCheckin(buf);
					break;
					
				case 1310720004:
					onMagicAction(buf);
					break;
				case 1310720005:
					onRecvGroupCard(buf);
					break;
				case 1310720001:
					onRecieverBuddyCard(stamp,buf);
					break;
					
				// Unknown uris are only logged; no reply is sent and no exception is raised.
				default:
					ProtoLog.error("LoginProtoHandler.onProto, unknown uri=" + uri);
					break;
			}
		}
		catch(Exception e)
		{
			ProtoLog.error("LoginProtoHandler.onProto, e=" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * The dispatcher's stamp, not a field from the message, is passed as the card's time; the log
	 * line reports the buffer length and that stamp.
	 */
	private void onRecieverBuddyCard(long stamp, byte[] buf)
	{
		PSendBuddyCard msg = new PSendBuddyCard();
		msg.unmarshall(buf);
		ProtoLog.log("LoginProtoHandler.onPushMsg, len=" + buf.length + ",stamp=" + stamp);
		mLoginMgr.onRecieverBuddyCard(msg.sender,msg.uid,msg.nick,stamp);
	}
	
	private void onRecvGroupCard(byte[] buf)
	{
		PSendGroupCard req = new PSendGroupCard();
		req.unmarshall(buf);
		// All seven group card fields come from the message itself, including its own stamp, so
		// the dispatcher's stamp is not used here.
		mLoginMgr.onRecvGroupCard(req.sender,req.receiver,req.members,req.gid,req.stamp,req.gname,req.uuid);
	}
	
	private void onLbsMsg(byte[] buf)
	{
		PLbsMsg lbs = new PLbsMsg();
		lbs.unmarshall(buf);
		mLoginMgr.onLbsMsg(lbs.uid, lbs.peer, lbs.lat, lbs.lot, lbs.addr, lbs.stamp);
	}
	
	/**
	 * Full login reply; the result code, uid, passport and cookie are forwarded as they were
	 * decoded.
	 */
	private void onLoginRes(byte[] buf)
	{
		PLoginRes res = new PLoginRes();
		res.unmarshall(buf);
		ProtoLog.log("LoginProtoHandler.onLoginRes, res=" + res.res);
		mLoginMgr.onLoginRes(res.res, res.uid, res.passport, res.cookie);
	}

	private void onLoginByUidRes(byte[] buf)
	{
		PLoginByUidRes res = new PLoginByUidRes();
		res.unmarshall(buf);
		ProtoLog.log("LoginProtoHandler.onLoginByUidRes, res=" + res.resCode);
		// This reply type carries no passport, so null is passed in its place to the shared login
		// callback.
		mLoginMgr.onLoginRes(res.resCode, res.uid, null, res.cookie);
	}
	
	private void onLoginByPassportRes(byte[] buf)
	{
		PLoginByPassportRes res = new PLoginByPassportRes();
		res.unmarshall(buf);
		ProtoLog.log("LoginProtoHandler.onLoginByPassportRes, res=" + res.resCode);
		// As with the uid login, the passport argument is null; only the result code, uid and
		// cookie come from the message.
		mLoginMgr.onLoginRes(res.resCode, res.uid, null, res.cookie);
	}

	
	/**
	 * Both the kicked uid and the server's reason code are forwarded; this class takes no further
	 * action on the connection.
	 */
	private void onKick(byte[] buf)
	{
		PKickoff kick = new PKickoff();
		kick.unmarshall(buf);
		
		mLoginMgr.onKick(kick.uid, kick.reason);
	}
	
	private void onPing(byte[] buf)
	{
		PPing ping = new PPing();
		ping.unmarshall(buf);
		
		// The stamp forwarded is the one inside the ping, not the dispatcher's stamp.
		mLoginMgr.onPing(ping.uid, ping.stamp);
	}
	
	/**
	 * Answers the server's detect request directly instead of calling a LoginMgr callback: the
	 * reply echoes the request's uid and stamp so the sender can match it to its request.
	 */
	private void onDetect(byte[] buf)
	{
		PDetectReq req = new PDetectReq();
		req.unmarshall(buf);
		
		PDetectRes res = new PDetectRes();
		res.uid = req.uid;
		res.stamp = req.stamp;
		
		LoginLink link = mLoginMgr.getLoginLink();
		// Without a current link the reply is dropped silently; nothing is queued or retried.
		if(link != null)
		{
			link.send(res.marshall());
		}
	}
	
	private void onCheckin(byte[] buf)
	{
		PCheckin checkin = new PCheckin();
		checkin.unmarshall(buf);
		// Latitude, longitude, address, status and stamp all come from the message; the
		// dispatcher's stamp is not used.
		mLoginMgr.onCheckin(checkin.uid, checkin.lat, checkin.lot, checkin.address,checkin.status, checkin.stamp);
	}
	
	private void onQrySrvTimestampRes(byte[] buf)
	{
		PQrySrvTimestampRes res = new PQrySrvTimestampRes();
		res.unmarshall(buf);
		// Forwards the two timestamps in the reply as they were decoded.
		mLoginMgr.onQrySrvTimestampRes(res.lstamp, res.sstamp);
	}
	
	/**
	 * Unwraps a message carried inside a send request and dispatches it as if it had arrived
	 * directly.
	 */
	private void onSendReq(long stamp, byte[] buf)
	{
		PSendReq req = new PSendReq();
		req.unmarshall(buf);
		
		// At least 8 bytes are needed for the two header ints read below; a null or shorter
		// payload is dropped silently. Example: a payload starting with the bytes 00 00 00 10 00
		// 0A 00 02 passes the check, and getInt reads in ByteBuffer's default big-endian order,
		// giving length 16 and uri 0x000A0002 = 655362, which routes to onLoginRes.
		if(req.payload != null && req.payload.length >= 8)
		{
			// payload header: length, then uri
			ByteBuffer bf = ByteBuffer.wrap(req.payload);
			// The length field is skipped and never compared with the payload's real size.
			bf.getInt();
			int uri = bf.getInt();
			// The whole payload, header included, is dispatched, so the inner proto's unmarshall
			// sees the length and uri too. The outer stamp is reused.
			onProto(stamp, uri, req.payload);
		}
	}
	private void onPushMsg(long stamp, byte[] buf)
	{
		PPushMsg msg = new PPushMsg();
		msg.unmarshall(buf);
		ProtoLog.log("LoginProtoHandler.onPushMsg, len=" + buf.length);
		// The dispatcher's stamp is passed first, ahead of the uid and message list decoded from
		// the message.
		mLoginMgr.onPushMsg(stamp, msg.uid, msg.msgs);
	}
	
	private void onPushNotify(long stamp, byte[] buf)
	{
		PPushNotify notify = new PPushNotify();
		notify.unmarshall(buf);
		
		// As with push messages, the dispatcher's stamp goes first, followed by the uid and notify
		// list from the message.
		mLoginMgr.onPushNotify(stamp, notify.uid, notify.notifies);
	}
	
	private void onGCallJoinRes(long stamp, byte[] buf)
	{
		PGCallJoinRes res = new PGCallJoinRes();
		res.unmarshall(buf);
		
		// Returns the media session id, ip and port together with the current member uids for the
		// group call.
		mLoginMgr.onGCallJoinRes(res.res, res.gid, res.sid, res.ip, res.port, res.uids);
	}
	
	private void onGCallPing(long stamp, byte[] buf)
	{
		PGCallUserPing ping = new PGCallUserPing();
		ping.unmarshall(buf);
		
		// The call ping is timed with the dispatcher's stamp; the message supplies only the group
		// id and uid.
		mLoginMgr.onGCallPing(ping.gid, ping.uid, stamp);
	}
	
	private void onGCallUserDelta(long stamp, byte[] buf)
	{
		ProtoLog.log("LoginProtoHandler.onGCallUserDelta.");
		PGCallUserDelta delta = new PGCallUserDelta();
		delta.unmarshall(buf);
		
		mLoginMgr.onGCallUserDelta(delta.gid, delta.uids);
	}
	
	private void onGCallJoinMicRes(long stamp, byte[] buf)
	{
		PGCallJoinMicRes res = new PGCallJoinMicRes();
		res.unmarshall(buf);
		
		mLoginMgr.onGCallJoinMicRes(res.res, res.gid);
	}
	
	/**
	 * Supplies the media session, ip and port for a group call; only these four decoded fields are
	 * forwarded.
	 */
	private void onGCallBindMedia(long stamp, byte[] buf)
	{
		PGCallBindMedia req = new PGCallBindMedia();
		req.unmarshall(buf);
		
		mLoginMgr.onGCallBindMedia(req.gid, req.sid, req.ip, req.port);
	}
	
	private void onGCallInvite(long stamp, byte[] buf)
	{
		PGCallInviteReq req = new PGCallInviteReq();
		req.unmarshall(buf);
		
		// The message's sstamp and uuid are forwarded as well, so the callback can tell one invite
		// from another.
		mLoginMgr.onGCallInviteReq(req.gid, req.gname, req.uid, req.nick, req.sstamp, req.uuid);
	}
	
	private void onGCallInviteRes(long stamp, byte[] buf)
	{
		PGCallInviteRes res = new PGCallInviteRes();
		res.unmarshall(buf);
		
		mLoginMgr.onGCallInviteRes(res.gid, res.res, res.uuid);
	}
	
	private void onGCallDetectRes(long stamp, byte[] buf)
	{
		PGCallDetectRes res = new PGCallDetectRes();
		res.unmarshall(buf);
		
		// The seq decoded from the reply is forwarded with its stamp and user list so the callback
		// can pair it with a detect it sent.
		mLoginMgr.onGCallDetectRes(res.gid, res.stamp, res.users, res.seq);
	}
	
	private void onGCallDismiss(long stamp, byte[] buf)
	{
		PGCallDismiss req = new PGCallDismiss();
		req.unmarshall(buf);
		
		mLoginMgr.onGCallDismiss(req.gid);
	}	
	
	/**
	 * Unlike onSendReq there is no length check: a null inner buffer or one under 8 bytes makes
	 * wrap or getInt throw, and onProto catches and logs it. Otherwise the second int becomes the
	 * uri and the full inner buffer is re-dispatched with the outer stamp.
	 */
	private void onGCallBC(long stamp, byte[] buf)
	{
		PGCallBroScene req = new PGCallBroScene();
		req.unmarshall(buf);
		
		ByteBuffer bf = ByteBuffer.wrap(req.buf);
		bf.getInt();
		int svid = bf.getInt();
		onProto(stamp, svid, req.buf);
	}
	
	/**
	 * Same unwrap as onGCallBC, decoded with the reliable broadcast proto class; the same
	 * missing-length behaviour applies.
	 */
	private void onGCallBCReli(long stamp, byte[] buf)
	{
		PGCallBroSceneReli req = new PGCallBroSceneReli();
		req.unmarshall(buf);
		
		ByteBuffer bf = ByteBuffer.wrap(req.buf);
		bf.getInt();
		int svid = bf.getInt();
		onProto(stamp, svid, req.buf);
	}
	
	private void onGCallMemberChange(byte[] buf)
	{
		PGCallMemberChange req = new PGCallMemberChange();
		req.unmarshall(buf);
		
		// Additions and removals arrive together in one message and are forwarded together for the
		// given group.
		mLoginMgr.onGCallMemberChange(req.gid, req.adds, req.dels);
	}
	
	/**
	 * Same unwrap as onGCallBC, decoded with the broadcast-to-all proto class.
	 */
	private void onGCallBCAll(long stamp, byte[] buf)
	{
		PGCallBroSceneAll req = new PGCallBroSceneAll();
		req.unmarshall(buf);
		
		ByteBuffer bf = ByteBuffer.wrap(req.buf);
		bf.getInt();
		int svid = bf.getInt();
		onProto(stamp, svid, req.buf);
	}	
	
	/**
	 * Same unwrap as onGCallBC, decoded with the reliable broadcast-to-all proto class.
	 */
	private void onGCallBCAllReli(long stamp, byte[] buf)
	{
		PGCallBroSceneAllReli req = new PGCallBroSceneAllReli();
		req.unmarshall(buf);
		
		ByteBuffer bf = ByteBuffer.wrap(req.buf);
		bf.getInt();
		int svid = bf.getInt();
		onProto(stamp, svid, req.buf);
	}	
	
	private void onInviteReq(long stamp, byte[] buf)
	{
		PVCallInviteReq req = new PVCallInviteReq();
		req.unmarshall(buf);
		
		// The invite's own stamp field is forwarded here; the dispatcher's stamp is ignored.
		mLoginMgr.onInviteReq(req.stamp, req.sid, req.inviter, req.nick, req.ip, req.port, req.invitee, req.type);
	}
	
	private void onInviteRes(byte[] buf)
	{
		PVCallInviteRes res = new PVCallInviteRes();
		res.unmarshall(buf);
		
		mLoginMgr.onInviteRes(res.res, res.inviter, res.invitee, res.sid);
	}
	
	private void onLeaveCallReq(byte[] buf)
	{
		PVCallLeft req = new PVCallLeft();
		req.unmarshall(buf);
		
		mLoginMgr.onLeaveCallReq(req.uid, req.peer, req.sid);
	}
	
	private void onScheCallReq(byte[] buf)
	{
		PVCallScheReq req = new PVCallScheReq();
		req.unmarshall(buf);
		
		// Both the scheduled stamp and the createTs from the message are forwarded, with the uuid
		// that names the schedule.
		mLoginMgr.onScheCallReq(req.uuid, req.uid, req.peer, req.stamp, req.createTs, req.msg);
	}
	
	private void onJoinedCall(byte[] buf)
	{
		PVCallJoined req = new PVCallJoined();
		req.unmarshall(buf);
		
		mLoginMgr.onJoinedCall(req.uid, req.sid);
	}
	
	private void onPingCall(byte[] buf)
	{
		PVCallPing req = new PVCallPing();
		req.unmarshall(buf);
		
		mLoginMgr.onPingCall(req.sid, req.from, req.to, req.stamp);
	}
	
	private void onInviteAck(byte[] buf)
	{
		PVCallInviteAck ack = new PVCallInviteAck();
		ack.unmarshall(buf);
		
		mLoginMgr.onInviteAck(ack.sid, ack.inviter, ack.invitee);
	}
	
	private void onP2PPingCall(byte[] buf)
	{
		PVCallP2PPing req = new PVCallP2PPing();
		req.unmarshall(buf);
		
		// Both stamps from the peer-to-peer ping are forwarded as they were decoded; this class
		// computes nothing from them.
		mLoginMgr.onP2PPingCall(req.sid, req.from, req.to, req.stamp1, req.stamp2);
	}

	private void onVoiceMailNotify(byte[] buf)
	{
		PVoiceMailNotify req = new PVoiceMailNotify();
		req.unmarshall(buf);
		
		// Both the vid and vid64 decoded from the message are forwarded; this class does not
		// choose between them.
		mLoginMgr.onVoiceMailNotify(req.sender, req.receiver, req.type, req.size
				, req.duration, req.sstamp, req.lstamp, req.filename, req.vid, req.vid64, req.tx);
	}
	
	private void onPublishMsg2Ack(byte[] buf)
	{
		PPublishMsgAck2 ack = new PPublishMsgAck2();
		ack.unmarshall(buf);
		
		// The sender, receiver and seq are passed on so the callback can match the ack to a
		// message it published.
		mLoginMgr.onPublishMsg2Ack(ack.sender, ack.receiver, ack.seq);
	}
	
	private void onPCrowdByCodeRes(byte[] buf)
	{
		PCrowdByCodeRes res = new PCrowdByCodeRes();
		res.unmarshall(buf);
		
		// The whole decoded proto object is passed rather than single fields, so LoginMgr reads
		// its fields itself.
		mLoginMgr.onStartCrowdRes(res);
	}
	
	private void onPCrowdPush(byte[] buf)
	{
		PCrowdPush res = new PCrowdPush();
		res.unmarshall(buf);
		
		// The decoded push object is forwarded whole, as with the crowd-by-code reply.
		mLoginMgr.onCrowdPush(res);
	}
	
	private void onCallDetect(byte[] buf)
	{
		PCallDetect req = new PCallDetect();
		req.unmarshall(buf);
		
		mLoginMgr.onCallDetect(req.detect_id, req.server_id, req.caller);
	}
	
	private void onCallStart(byte[] buf)
	{
		PCallStart req = new PCallStart();
		req.unmarshall(buf);
		
		mLoginMgr.onCallStart(req.cid, req.caller, req.callee, req.sid, req.ip, req.port,req.stamp);
	}
	
	private void onCallStart3rd(byte[] buf)
	{
		PCallStart3rd req = new PCallStart3rd();
		req.unmarshall(buf);
		
		mLoginMgr.onCallStart3rd(req.cid, req.inviter, req.invitee, req.caller,
				req.uids, req.sid, req.ip, req.port,req.stamp);
	}
	
	private void onCallEvent(byte[] buf)
	{
		PCallEvent req = new PCallEvent();
		req.unmarshall(buf);
		
		mLoginMgr.onCallEvent(req.cid, req.seq, req.data);
	}
	
	private void onCallUserList(byte[] buf)
	{
		PCallUserList req = new PCallUserList();
		req.unmarshall(buf);
		
		mLoginMgr.onCallUserList(req.cid, req.type, req.uids);
	}
	
	private void onCallNetStatus(byte[] buf)
	{
		PVCallPeerStatus req = new PVCallPeerStatus();
		req.unmarshall(buf);
		
		// Forwards the peer's network type and signal strength for the call session unchanged.
		mLoginMgr.onCallNetStatus(req.sid, req.uid, req.netType, req.signalStrength);
	}
	
	private void onGroupVMail(byte[] buf)
	{
		PGroupVMail req = new PGroupVMail();
		req.unmarshall(buf);
		
		mLoginMgr.onGroupVMail(req.gid, req.vid, req.sender, req.size, req.duration,
				req.sstamp, req.lstamp, req.filename, req.nick, req.tx);
	}	
	
	private void onGroupVMailAck(byte[] buf)
	{
		PGroupVMailAck req = new PGroupVMailAck();
		req.unmarshall(buf);
		
		// Carries the result of a group voice mail this client sent, keyed by vid and gid.
		mLoginMgr.onSendGVMailRes(req.res, req.vid, req.gid);
	}	
	
	private void onGInfoSync(byte[] buf)
	{
		PGInfoSync req = new PGInfoSync();
		req.unmarshall(buf);
		
		// Member additions, removals and property changes arrive in one sync message, with the
		// operating uid and its timestamp.
		mLoginMgr.onGInfoSync(req.gid, req.optUid, req.adds, req.dels, req.props, req.ts);
	}
	
	private void onP2PPunchReq(byte[] buf)
	{
		PP2pPunchReq req = new PP2pPunchReq();
		req.unmarshall(buf);
		
		// The peer's sdp is forwarded as decoded; this class does not parse it.
		mLoginMgr.onP2pPunchReq(req.uid, req.peer, req.sdp);
	}
	
	private void onPictureNotify(byte[] buf)
	{
		PPictureNotify req = new PPictureNotify();
		req.unmarshall(buf);
		
		mLoginMgr.onPictureNotify(req.sender, req.receiver, req.type, req.size, req.sstamp, req.lstamp,
				req.filename, req.id);
	}
	
	private void onGrpIMMsgAck(byte[] buf)
	{
		PGroupIMMsgAck req = new PGroupIMMsgAck();
		req.unmarshall(buf);
		
		// The ack's message type is forwarded along with vid and gid so the callback can find the
		// sent group message.
		mLoginMgr.onSendIMMsgRes(req.res, req.type, req.vid, req.gid);
	}	
	
	private void onGrpIMMsg(byte[] buf)
	{
		PGroupIMMsg req = new PGroupIMMsg();
		req.unmarshall(buf);
		
		// The final argument is a fixed empty string rather than a field from the message.
		mLoginMgr.onGrpIMMsg(req.gid, req.vid, req.sender, req.size, req.duration, req.sstamp,
				req.lstamp, req.content, req.nick, req.type, "");
	}
	
	private void onIMSendText(byte[] buf)
	{
		PIMSendText req = new PIMSendText();
		req.unmarshall(buf);
		
		mLoginMgr.onIMSendText(req.sender, req.receiver, req.vid, req.sstamp,
				req.lstamp, req.nick, req.text, req.uuid);
	}
	
	private void onIMSendTextAck(byte[] buf)
	{
		PIMSendTextAck req = new PIMSendTextAck();
		req.unmarshall(buf);
		// The result code, peer, vid and uuid are passed on so the callback can match the ack to
		// the text it sent.
		mLoginMgr.onIMSendTextAck(req.rescode,req.peer,req.vid,req.uuid);
	}
	
	private void onGrpIMSendText(byte[] buf)
	{
		PGrpIMSendText req = new PGrpIMSendText();
		req.unmarshall(buf);
		
		mLoginMgr.onGrpIMSendText(req.sender, req.gid, req.vid, req.sstamp,
				req.lstamp, req.nick, req.text, req.uuid);
	}
	
	private void onGrpIMSendTextAck(byte[] buf)
	{
		PGrpIMSendTextAck req = new PGrpIMSendTextAck();
		req.unmarshall(buf);
		// Group counterpart of the text ack: gid replaces peer in the values passed to the
		// callback.
		mLoginMgr.onGrpIMSendTextAck(req.rescode,req.gid,req.vid,req.uuid);
	}
	private void onMagicAction(byte[] buf)
	{
		PMagicAction req = new PMagicAction();
		req.unmarshall(buf);
		mLoginMgr.onMagicAction(req.from,req.to,req.type);
		
	}
	
	private void onPPermitGrpRequestTip(byte[] buf)
	{
		PPermitGrpRequestTip req = new PPermitGrpRequestTip();
		req.unmarshall(buf);
		
		// The operating uid and the requesting uid are forwarded separately along with the
		// message's stamp.
		mLoginMgr.onPPermitGrpRequestTip(req.gid, req.optUid, req.reqUid, req.stamp);
	}
	
	private void onStartVideo(byte[] buf)
	{
		PStartVideoCall req = new PStartVideoCall();
		req.unmarshall(buf);
		
		mLoginMgr.onStartVideo(req.uid, req.peer, req.cid);
	}
	
	private void onStopVideo(byte[] buf)
	{
		PStopVideoCall req = new PStopVideoCall();
		req.unmarshall(buf);
		
		mLoginMgr.onStopVideo(req.uid, req.peer);
	}
	
	private void onStartVideoRes(byte[] buf)
	{
		PStartVideoCallRes req = new PStartVideoCallRes();
		req.unmarshall(buf);
		
		int res = req.res;
		// Unlike the other result handlers, the result code is passed after the call id, not
		// before it.
		mLoginMgr.onStartVideoRes(req.cid, res);
	}
}
