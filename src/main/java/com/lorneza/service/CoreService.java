/*
 * Bridges client components and the LoginSDK signalling layer as an Android bound service. Clients
 * bind, receive the ICoreService stub and must call init first. Every other stub method then
 * forwards its arguments to the LoginSDK instance that init stores, sometimes narrowing or
 * reordering them. In the other direction, this service is the SDK's ILoginListener: each callback
 * packs a Bundle whose int "cmd" is one of the CALLBACK_ codes plus named payload values, and
 * sendMessage broadcasts it as an Intent with action INTENT_TYPE, limited to this app's package.
 * Receivers tell events apart only by "cmd" and must read each value with the key and type the
 * callback wrote. Destroying the service ends the whole process.
 */
package com.lorneza.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.lorneza.login.LoginSDK;
import com.lorneza.login.data.BuddySourceInfo;
import com.lorneza.protobase.ProtoBuddyCardInfo;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoGrpReqInfo;
import com.lorneza.protobase.ProtoIMInfo;
import com.lorneza.protobase.ProtoInviteInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoUInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements ILoginListener itself, and init hands this instance to LoginSDK, so the SDK reports
 * events by calling the on* methods below directly. None of those methods keeps state; each turns
 * its arguments into one broadcast.
 */
public class CoreService extends Service implements LoginSDK.ILoginListener
{
	/**
	 * 基础
	 */
	public static final String INTENT_TYPE = "com.lorneza.service.ICoreService";
	/**
	 * The CALLBACK_ constants are the values written under the "cmd" key of each broadcast, and
	 * cmd is the only thing that tells one event from another on the receiving side. All values in
	 * this class are currently distinct. A new code must be checked against every block, because
	 * the blocks are not numbered in ranges: CALLBACK_ONKICKOFF is 4 but CALLBACK_LOGOFF is 5, and
	 * the session group spans 10 to 19 plus 115 and 180.
	 */
	public static final int CALLBACK_ONCONNECTED = 1;
	public static final int CALLBACK_ONDISCONNECTED = 2;
	public static final int CALLBACK_ONLOGINRES = 3;
	public static final int CALLBACK_LOGOFF = 5;
	public static final int CALLBACK_ONKICKOFF = 4;
	
	/**
	 * These 200-range codes are sent by onCheckin, onPPermitGrpRequestTip and onGCallPing. The
	 * check-in broadcast carries lat and lot as ints, whereas onLbsMsg sends them as doubles, so
	 * receivers need getInt for one and getDouble for the other.
	 */
	public static final int CALLBACK_ONCHECKIN = 200;
	public static final int CALLBACK_OnPPermitGrpRequestTip = 201;
	public static final int CALLBACK_OnGCallPing = 202;
	
	/**
	 * 会话相关
	 */
	public static final int CALLBACK_ONINVITEREQ = 10;
	public static final int CALLBACK_ONINVITERES = 11;
	public static final int CALLBACK_P2P_PUNCH = 180;
	public static final int CALLBACK_ONGCALLINVITEREQ = 115;
	public static final int CALLBACK_ONINVITEVERIFY = 12;
	public static final int CALLBACK_ONINVITEACK = 19;
	public static final int CALLBACK_ONHOLDREQ = 13;
	public static final int CALLBACK_ONLEFTCALL = 14;
	public static final int CALLBACK_ONJOINEDCALL = 15;
	public static final int CALLBACK_ONPINGCALL = 16;
	public static final int CALLBACK_ONP2PPINGCALL = 18;
	public static final int CALLBACK_ONSCHECALL = 17;
	
	/**
	 * Codes 150 to 153 are multi-party call events. Every one of their payloads names the call by
	 * the long "cid", the same kind of id that callStart, callStop, callInvite3rd and callPing
	 * take on the stub.
	 */
	public static final int CALLBACK_CALL_START = 150;
	public static final int CALLBACK_CALL_START3RD = 151;
	public static final int CALLBACK_CALL_EVENT = 152;
	public static final int CALLBACK_CALL_USERLIST = 153;
	/**
	 * CALLBACK_ONSENDNETTYPE is the code onCallNetStatus uses, and its payload mirrors the stub's
	 * callNetStatus arguments: peer, sid, netType and signalStrength.
	 */
	public static final int CALLBACK_ONSENDNETTYPE = 160;

	/**
	 * 联系人相关
	 */
	public static final int CALLBACK_ONBUDDYQUERYADDRES = 20;
	public static final int CALLBACK_ONBUDDYQUERYDELRES = 21;
	public static final int CALLBACK_ONBUDDYQUERYINVOUTRES = 22;
	public static final int CALLBACK_ONBUDDYINVITELISTRES = 23;
	public static final int CALLBACK_ONBUDDYRECOMMENDLISTRES = 44;
	/**
	 * The Notify codes here, together with CALLBACK_NotifyQueryGList and
	 * CALLBACK_NotifyQueryGrpJoinReq, produce broadcasts whose only extra is cmd.
	 */
	public static final int CALLBACK_NotifyQueryBuddyAdds = 126;
	public static final int CALLBACK_NotifyQueryBuddyInviteList = 127;
	public static final int CALLBACK_NotifyQueryRecommendList = 128;
	public static final int CALLBACK_ONRECEIVEBUDDYCARD = 162;
	public static final int CALLBACK_ONSENDBUDDYCARDRES = 161;

	
	/**
	 * 群组管理相关
	 */
	public static final int CALLBACK_ONGROUPGETLISTRES = 100;
	public static final int CALLBACK_NotifyQueryGList = 129;
	public static final int CALLBACK_NotifyQueryGrpJoinReq = 187;
	
	/**
	 * 会议相关
	 */
	public static final int CALLBACK_OnGrpImMsg = 177;
	/**
	 * These two codes sit in this block but belong to one-to-one text, sent by onIMSendText and
	 * onIMSendTextRes.
	 */
	public static final int CALLBACK_OnIMSendText = 178;
	public static final int CALLBACK_OnIMSendTextRes = 179;
	public static final int CALLBACK_OnGroupVMail = 155;
	public static final int CALLBACK_ONGCALLJOINRES = 110;
	public static final int CALLBACK_ONGCALLJOINMICRES = 113;
	public static final int CALLBACK_ONGCALLLEAVERES = 111;
	public static final int CALLBACK_ONGCALLMEMBERCHANGE = 118;
	public static final int CALLBACK_ONGCALLUSERDELTA = 112;
	public static final int CALLBACK_ONGCALLDISMISS = 117;
	public static final int CALLBACK_ONGCALLDETECTRES = 116;
	public static final int CALLBACK_ONGCALLBINDMEDIA = 114;
	public static final int CALLBACK_GCALL_INVITE_RES = 172;
	public static final int CALLBACK_GINFO_SYNC = 173;
	
	/**
	 * 留言相关
	 */
	public static final int CALLBACK_ONVOICEMAILREQ = 120;
	public static final int CALLBACK_ONGETVOICEMAIL = 121;
	public static final int CALLBACK_ONSENDVOICEMAILRES = 122;
	public static final int CALLBACK_OnSendGVoiceMailRes = 154;
	public static final int CALLBACK_ONLBSMSG = 170;
	
	/**
	 * 地图众包
	 */
	public static final int CALLBACK_ONCROWDPUSH = 124;
	public static final int CALLBACK_ONSTARTCROWDRES = 123;
	
	/*
	 * 自身属性设置
	 */
	public static final int CALLBACK_ONMYNICKUPDATESUCCEED = 119;
	public static final int CALLBACK_ADDHTTPRETRY = 125;
	public static final int CALLBACK_OnDownloadVoiceMailRes = 130;

	/**
	 * Picture codes 174 to 176 are sent by onSendPictureRes, onSendGPictureRes and
	 * onPictureNotify, whose payloads reuse voice mail keys such as "vid", "sstamp" and "lstamp".
	 */
	public static final int CALLBACK_OnPictureNotify = 176;
	public static final int CALLBACK_OnSendPictureRes = 174;
	public static final int CALLBACK_OnSendGPictureRes = 175;
	
	public static final int CALLBACK_OnGrpIMSendText = 181;
	public static final int CALLBACK_OnGrpIMSendTextRes = 182;
	public static final int CALLBACK_OnOffLineMsgNotify = 183;
	public static final int CALLBACK_OnOffLineImMsgs = 184;
	public static final int CALLBACK_OnSendGroupCardRes = 185;
	public static final int CALLBACK_OnRecvGroupCard = 186;
	public static final int CALLBACK_OnQueryGrpReqInRes = 188;
	public static final int CALLBACK_OnQueryGrpReqOutRes = 189;
	public static final int CALLBACK_OnMagicAction = 190;

	
	/**
	 * Video codes 203 to 205 come from onStartVideo, onStopVideo and onStartVideoRes at the end of
	 * this class.
	 */
	public static final int CALLBACK_OnStartVideo = 203;
	public static final int CALLBACK_OnStopVideo = 204;
	public static final int CALLBACK_OnStartVideoRes = 205;
	
	/**
	 * Stays null until the stub's init creates it. Every other stub method calls through it
	 * without a check, so any such call made before init throws NullPointerException inside the
	 * binder call.
	 */
	private LoginSDK mLoginSDK = null;
	/**
	 * The binder handed out by onBind. All bound clients share this one stub and therefore the one
	 * mLoginSDK behind it.
	 */
	private final ICoreService.Stub mStub = new ICoreService.Stub()
	{
		/**
		 * 初始化
		 */
		@Override
		public void init()
		{
			// Both constructor arguments are this service, which is at once an Android Context and
			// the ILoginListener. Calling init again builds a new LoginSDK and replaces the field,
			// so later stub calls reach only the newest instance.
			mLoginSDK = new LoginSDK(CoreService.this, CoreService.this);
		}
		
		@Override
		public void setLatestQueryStamp(int key, long stamp)
		{
			mLoginSDK.setLatestQueryStamp(key, stamp);
		}

		/**
		 * 通知网络状态变化
		 */
		@Override
		public void notifyNetChange(int net) throws RemoteException
		{
			// The int network code is handed to the SDK as is; nothing else in this class reports
			// network changes to the SDK.
			mLoginSDK.notifyNetChange(net);
		}

		@Override
		public boolean login(int uid, String nick, String passport,
				String password, String device, String deviceModel,
				String appVer, int os) throws RemoteException
		{
			// Only the uid is written to the log; nick, passport, password and the device details
			// go straight to the SDK.
			ProtoLog.log("CoreService.login, uid=" + uid);
			// os is narrowed to short, which keeps its low 16 bits. Any value from 0 to 32767
			// passes unchanged, while 40000 would arrive as 40000 - 65536 = -25536. The boolean
			// the SDK returns is handed back to the calling client.
			return mLoginSDK.login(uid, nick, passport, password, device,
					deviceModel, appVer, (short) os);
		}

		@Override
		public boolean logoff() throws RemoteException
		{
			// Returns the SDK's result directly to the client; any notification from the SDK
			// reaches clients only as a broadcast, never through this return value.
			return mLoginSDK.logoff();
		}

		@Override
		public void checkin(int lat, int lot, String addr, String status)
		{
			mLoginSDK.checkin(lat, lot, addr, status);
		}
		
		@Override
		public void release() throws RemoteException
		{
			// The SDK is released, but mLoginSDK still holds the reference; only another init call
			// replaces it.
			mLoginSDK.release();
			
		}

		/**
		 * 单聊
		 */
		@Override
		public void inviteCall(int sid, int uid, String nick, String ip, int port, int invitee, int type) throws RemoteException
		{
			// port is narrowed to short before forwarding, so a port above 32767 keeps its bits
			// but turns negative. For example, 50000 becomes -15536, and reading it back as (port
			// & 0xFFFF) gives 50000 again. The onInviteReq broadcast also carries its port as a
			// short.
			mLoginSDK.inviteCall(sid, uid, nick, ip, (short)port, invitee, type);
		}

		@Override
		public void acceptCall(int res, int sid, int inviter, int invitee) throws RemoteException
		{
			mLoginSDK.acceptCall(res, sid, inviter, invitee);
		}

		@Override
		public void leftCall(int peer, int sid) throws RemoteException
		{
			mLoginSDK.leftCall(peer, sid);
		}

		@Override
		public void joinedCall(int peer, int sid) throws RemoteException
		{
			mLoginSDK.joinedCall(peer, sid);
		}

		@Override
		public void pingCall(int peer, int sid) throws RemoteException
		{
			// pingCall and p2pPingCall are separate SDK calls with the same peer and sid
			// arguments; the listener side likewise has separate onPingCall and onP2PPingCall
			// callbacks with different codes.
			mLoginSDK.pingCall(peer, sid);
		}

		@Override
		public void ackCall(int peer, int sid)
		{
			mLoginSDK.ackCall(peer, sid);
		}

		@Override
		public void p2pPingCall(int peer, int sid)
		{
			mLoginSDK.p2pPingCall(peer, sid);
		}
		
		@Override
		public void reportCall(int inviter, int invitee, long start, long end, int rtt, int playSeq, int recordSeq, int net1, int net2, int loss)
		{
			// All ten call-quality values are forwarded in the order they arrive. No checks or
			// conversions happen here, so start and end keep whatever time base the caller used.
			mLoginSDK.reportCall(inviter, invitee, start, end, rtt, playSeq, recordSeq, net1, net2, loss);
		}
		
		/**
		 * 会议
		 */
		@Override
		public void call(int uid, String nick, int peer)
		{
			// Unlike the call methods after it, call identifies the other side by uid and peer
			// rather than by a cid.
			mLoginSDK.call(uid, nick, peer);
		}
		
		@Override
		public void callStart(int res, long cid)
		{
			mLoginSDK.callStart(res, cid);
		}
		
		@Override
		public void callStop(long cid, int reason)
		{
			// reason is narrowed to short: 3 passes as 3, while 70000 would become 70000 - 65536 =
			// 4464. Reason codes therefore only survive intact within -32768 to 32767.
			mLoginSDK.callStop(cid, (short)reason);
		}
		
		@Override
		public void callInvite3rd(long cid, int peer)
		{
			mLoginSDK.callInvite3rd(cid, peer);
		}
		
		@Override
		public void callPing(long cid)
		{
			mLoginSDK.callPing(cid);
		}

		/**
		 * P2P视频情况
		 */
		@Override
		public void startVideo(int uid, int peer, long cid)
		{
			mLoginSDK.startVideo(uid, peer, cid);
		}

		@Override
		public void stopVideo(int uid, int peer)
		{
			mLoginSDK.stopVideo(uid, peer);
		}

		@Override
		public void startVideoRes(long cid, int uid, int peer, int res)
		{
			// The SDK receives the result code second, ahead of uid and peer, which differs from
			// this method's own parameter order. Swapping these back would send res as a uid.
			mLoginSDK.startVideoRes(cid, res, uid, peer);
		}
		
		@Override
		public void queryBuddyAdds(long stamp) throws RemoteException
		{
			mLoginSDK.queryBuddyAdds(stamp);
		}

		@Override
		public void queryBuddyInviteList(long stamp) throws RemoteException
		{
			mLoginSDK.queryBuddyInviteList(stamp);
		}

		@Override
		public void queryRecommendList(long stamp)
		{
			mLoginSDK.queryRecommendList(stamp);
		}

		@Override
		public void schedule(String uuid, int peer, long stamp, String msg) throws RemoteException
		{
			mLoginSDK.schedule(uuid, peer, stamp, msg);
		}


		

		
		/**
		 * 对外接口
		 */
		@Override
		public int getStatus() throws RemoteException
		{
			// Returns the SDK's status code to the client synchronously; the meaning of the value
			// comes from LoginSDK.
			return mLoginSDK.getStatus();
		}
		
		/**
		 * 拉取群列表
		 */
		@Override
		public void queryGList(long stamp) throws RemoteException
		{
			mLoginSDK.queryGList(stamp);
		}
		
		@Override
		public void queryGrpJoinReqs(long stamp) throws RemoteException
		{
			mLoginSDK.queryGrpJoinReqs(stamp);
		}

		/**
		 * 会议-连接语音服务器
		 */
		@Override
		public void joinGCall(long gid) throws RemoteException
		{
			// The group-call methods from here to leaveMic each take only the long gid and forward
			// it unchanged. It is the same long group id the group-call broadcasts carry under
			// "gid".
			mLoginSDK.joinGCall(gid);
		}

		/**
		 * 会议-通知语音服务器退出会议
		 */
		@Override
		public void leaveGCall(long gid) throws RemoteException
		{
			mLoginSDK.leaveGCall(gid);
		}

		/**
		 * 会议-向语音服务器发送ping
		 */
		@Override
		public void pingGCall(long gid) throws RemoteException
		{
			mLoginSDK.pingGCall(gid);
		}
		
		@Override
		public void startGCall(long gid)
		{
			mLoginSDK.startGCall(gid);
		}

		/**
		 * 会议-绑定麦克风
		 */
		@Override
		public void joinMic(long gid) throws RemoteException
		{
			mLoginSDK.joinMic(gid);
		}

		/**
		 * 会议-退出麦克风
		 */
		@Override
		public void leaveMic(long gid) throws RemoteException
		{
			mLoginSDK.leaveMic(gid);
		}

		/**
		 * 会议-邀请
		 */
		@Override
		public void inviteGCall(long gid, String gname, int uid,
				String nick, boolean startGCall, long sstamp, String uuid)
		{
			// All seven values go through in the order received. The boolean startGCall is passed
			// on to the SDK; this method does not itself call the stub's startGCall.
			mLoginSDK.inviteGCall(gid, gname, uid, nick, startGCall, sstamp, uuid);
		}

		/**
		 * 会议-人数统计
		 */
		@Override
		public void detectGCall(long gid, int seq) throws RemoteException
		{
			// seq is forwarded unchanged, and onGCallDetectRes also carries a "seq" value in its
			// broadcast.
			mLoginSDK.detectGCall(gid, seq);
		}

		/**
		 * 留言管理
		 */
		@Override
		public void sendVoiceMail(String mynick, int peer, int duration, long sstamp, long lstamp, int size, String filepath, int status, int fileStatus, String tx)
		{
			// The SDK receives size before duration, the reverse of this method's own parameters,
			// whereas sendGVoiceMail passes duration before size. Reordering these to match the
			// signature would send the file size as the duration.
			mLoginSDK.sendVoiceMail(mynick, peer, size, duration, sstamp, lstamp, filepath, status, fileStatus, tx);
		}
		
		// 地图众包
		@Override
		public void startCrowd(int code, int uid, String nick, String lot, String lat, String addr)
		{
			// lot and lat arrive here as strings and are forwarded lot first. checkin and
			// sendLbsMsg take lat first.
			mLoginSDK.startCrowd(code, uid, nick, lot, lat, addr);
		}

		@Override
		public void stopCrowd(int code, int uid)
		{
			mLoginSDK.stopCrowd(code, uid);
		}
	
		
		@Override
		public void callNetStatus(int peer, int sid, int mStrNetType, int signalStrength) throws RemoteException
		{
			// The parameter named mStrNetType is an int and is passed as the network type, between
			// sid and signalStrength.
			mLoginSDK.callNetStatus(peer, sid, mStrNetType, signalStrength);
		}

		@Override
		public long getServerStamp(long lstamp)
		{
			// Returns the SDK's value for the given local stamp straight to the caller; the
			// conversion itself happens inside LoginSDK.
			return mLoginSDK.getServerStamp(lstamp);
		}
		
		@Override
		public void setMyNick(String nick)
		{
			mLoginSDK.setMyNick(nick);
		}


		@Override
		public void sendGVoiceMail(String mynick, long gid, int sender, int duration, long sstamp, long lstamp, int size, String filepath, int status, int fileStatus, String tx)
		{
			mLoginSDK.sendGVoiceMail(mynick, gid, sender, duration, sstamp, lstamp, size, filepath, status, fileStatus, tx);
		}
		
		@Override
		public void sendBuddyCard(int myUid, int peer, int uid, String nick, long sstamp, String uuid) throws RemoteException
		{
			mLoginSDK.sendBuddyCard(myUid, peer, uid, nick, sstamp, uuid);
		}
		
		@Override
		public void sendGroupCard(int myUid, int peer, int members, long gid, long sstamp, String name, String uuid)
		{
			mLoginSDK.sendGroupCard(myUid, peer, members, gid, sstamp, name, uuid);
		}
		
		@Override
		public void sendLbsMsg(int peer, double lat, double lot, String addr)
		{
			mLoginSDK.sendLbsMsg(peer, lat, lot, addr);
		}
		
		@Override
		public void p2pPunch(int peer, String sdp)
		{
			// The session description string goes to the SDK unchanged; an incoming one is
			// broadcast by onP2PPunchReq under the key "sdp".
			mLoginSDK.p2pPunch(peer, sdp);

		}
		
		@Override
		public void sendIMPicture(String mynick, int peer, long sstamp, long lstamp, int size, String filepath, int status, int fileStatus)
		{
			// Picture sends take no duration, unlike voice mail, but otherwise keep the sstamp,
			// lstamp, size, filepath, status and fileStatus order.
			mLoginSDK.sendIMPicture(mynick, peer, sstamp, lstamp, size, filepath, status, fileStatus);

		}
		
		@Override
		public void sendIMGroupPic(String mynick, long gid, int sender, long sstamp, long lstamp, int size, String filepath, int status, int fileStatus)
		{
			mLoginSDK.sendIMGroupPic(mynick, gid, sender, sstamp, lstamp, size, filepath, status, fileStatus);

		}
		
		@Override
		public void sendIMText(int sender, int recver, long sstamp, long lstamp, String nick, String txt, String uuid)
		{
			// sstamp and lstamp are two separate long stamps forwarded in that order; nothing here
			// derives one from the other.
			mLoginSDK.sendIMText(sender, recver, sstamp, lstamp, nick, txt, uuid);

		}
		
		@Override
		public void sendGrpIMText(int sender, long gid, long sstamp, long lstamp, String nick, String txt, String uuid)
		{
			mLoginSDK.sendGrpIMText(sender, gid, sstamp, lstamp, nick, txt, uuid);

		}
		
		@Override
		public void sendMagicAction(int peer, int type)
		{
			mLoginSDK.sendMagicAction(peer, type);
		}
	};

	@Override
	public IBinder onBind(Intent intent)
	{
		// Every bind, whatever its Intent, receives the same stub object, so all bound clients
		// share one LoginSDK and its login state.
		return mStub;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Only logs. The LoginSDK is created by the stub's init, not here, so a freshly created
		// service cannot serve calls until a client calls init.
		ProtoLog.log("CoreService.onCreate.");
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
		// Service's default onStartCommand calls onStart, so this log also runs for every start
		// request passed through onStartCommand below.
		ProtoLog.log("CoreService.onStart.");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		ProtoLog.log("CoreService.onDestroy.");
		// System.exit(0) ends the whole process right after the log, taking the LoginSDK, its
		// connection and every other component in the process with it. Any statement placed after
		// this call would never run.
		System.exit(0);
	}
	
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId)
	{
		// START_STICKY is passed on in place of the incoming flags; the value returned to the
		// system comes from the default Service implementation.
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	public void sendMessage(Bundle data)
	{
		// Every callback ends here. The Intent's action is INTENT_TYPE, and setPackage limits
		// delivery to receivers in this app's own package, so other apps registered for the same
		// action do not get it.
		Intent intent = new Intent(INTENT_TYPE);
		intent.setPackage(getPackageName());
		// putExtras copies every entry of the bundle, including "cmd", into the Intent's extras.
		// The bundle may therefore only hold values a broadcast can carry, such as the Parcelable
		// and Serializable objects used below.
		intent.putExtras(data);
		// sendBroadcast returns without waiting for receivers, so each callback produces one
		// independent broadcast and gets nothing back.
		sendBroadcast(intent);
	}

	@Override
	public void onConnected()
	{
		Bundle data = new Bundle();
		// A connection change carries nothing but cmd.
		data.putInt("cmd", CALLBACK_ONCONNECTED);
		sendMessage(data);
	}

	@Override
	public void onDisconnected()
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_ONDISCONNECTED);
		sendMessage(data);
	}

	@Override
	public void onLoginRes(int res, int uid, String passport)
	{
		ProtoLog.log("CoreService.onLoginRes, uid=" + uid);
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_ONLOGINRES);
		data.putInt("res", res);
		data.putInt("uid", uid);
		// The passport string reported by the SDK travels with the result, so a receiver can read
		// it together with uid and res.
		data.putString("passport", passport);
		sendMessage(data);
	}

	@Override
	public void onKickoff(int uid, int reason)
	{
		ProtoLog.log("CoreService.onKickoff, uid=" + uid);
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_ONKICKOFF);
		data.putInt("uid", uid);
		data.putInt("reason", reason);
		sendMessage(data);
	}

	@Override
	public void onCheckin(int uid, int lat, int lot, String addr, String status, long stamp)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_ONCHECKIN);
		data.putInt("uid", uid);
		data.putInt("lat", lat);
		data.putInt("lot", lot);
		data.putString("address", addr);
		data.putString("status", status);
		data.putLong("stamp", stamp);
		sendMessage(data);
	}

	@Override
	public void onInviteReq(long stamp, int sid, int uid, String nick, String ip, short port, int type)
	{
		ProtoLog.log("CoreService.onInviteReq, sid=" + sid);
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_ONINVITEREQ);
		data.putLong("stamp", stamp);
		data.putInt("sid", sid);
		data.putInt("uid", uid);
		data.putString("nick", nick);
		data.putString("ip", ip);
		// port is stored with putShort, so a receiver must read it with getShort. Bundle's getInt
		// on a Short value returns the default instead of the number.
		data.putShort("port", port);
		data.putInt("type", type);
		sendMessage(data);
	}

	@Override
	public void onInviteRes(int res, int inviter, int invitee, int sid)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_ONINVITERES);
		data.putInt("res", res);
		data.putInt("inviter", inviter);
		data.putInt("invitee", invitee);
		data.putInt("sid", sid);
		sendMessage(data);
	}

	@Override
	public void onInviteAck(int sid, int inviter, int invitee)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_ONINVITEACK);
		data.putInt("sid", sid);
		data.putInt("inviter", inviter);
		data.putInt("invitee", invitee);
		sendMessage(data);
	}

	@Override
	public void onVoiceMailNotify(int sender, int type, int size, int duration, long sstamp, long lstamp, String filename, long vid, String tx)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_ONVOICEMAILREQ);
		// The sender goes under "uid" and the file name under "file". onSendVoiceMailRes uses
		// "filename" and "resCode" instead, so receivers must use the exact key each callback
		// writes.
		data.putInt("uid", sender);
		data.putInt("type", type);
		data.putInt("size", size);
		data.putInt("duration", duration);
		data.putLong("sstamp", sstamp);
		data.putLong("lstamp", lstamp);
		data.putString("file", filename);
		data.putLong("vid", vid);
		data.putString("tx", tx);
		sendMessage(data);
	}

	@Override
	public void onSendVoiceMailRes(int res, int peer, String file, int duration, int size, long sstamp, long lstamp, long vid, int fileStatus)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_ONSENDVOICEMAILRES);
		data.putString("filename", file);
		// The peer is stored under "uid" here too, the same key the incoming notification uses for
		// the sender.
		data.putInt("uid", peer);
		data.putInt("resCode", res);
		data.putInt("duration", duration);
		data.putInt("size", size);
		data.putLong("sstamp", sstamp);
		data.putLong("lstamp", lstamp);
		data.putLong("vid", vid);
		data.putInt("fileStatus", fileStatus);
		sendMessage(data);
	}
	
	@Override
	public void onSendGVoiceMailRes(int res, int sender, long gid, long vid, String file, int duration, int size, long sstamp, long lstamp, int fileStatus)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_OnSendGVoiceMailRes);
		data.putInt("resCode", res);
		data.putInt("sender", sender);
		data.putLong("gid", gid);
		data.putLong("vid", vid);
		data.putString("filename", file);
		data.putInt("duration", duration);
		data.putInt("size", size);
		data.putLong("sstamp", sstamp);
		data.putLong("lstamp", lstamp);
		data.putInt("fileStatus", fileStatus);
		sendMessage(data);
	}
	
	@Override
	public void onGroupVMail(int sender, long gid, long vid, int size, int duration, long lsstamp, long llstamp, String filename, String nick, String tx)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_OnGroupVMail);
		data.putInt("sender", sender);
		data.putLong("gid", gid);
		data.putLong("vid", vid);
		data.putString("filename", filename);
		data.putInt("duration", duration);
		data.putInt("size", size);
		// lsstamp and llstamp are stored under the ordinary "sstamp" and "lstamp" keys, the same
		// keys the one-to-one voice mail broadcasts use.
		data.putLong("sstamp", lsstamp);
		data.putLong("lstamp", llstamp);
		data.putString("nick", nick);
		data.putString("tx", tx);
		sendMessage(data);
	}

	@Override
	public void onGetVoiceMail(int sender, int duration, String file)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_ONGETVOICEMAIL);
		data.putInt("uid", sender);
		data.putInt("duration", duration);
		data.putString("file", file);
		sendMessage(data);
	}



	@Override
	public void onLeftCall(int peer, int sid)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_ONLEFTCALL);
		data.putInt("peer", peer);
		data.putInt("sid", sid);
		sendMessage(data);
	}

	@Override
	public void onJoinedCall(int peer, int sid)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_ONJOINEDCALL);
		data.putInt("peer", peer);
		data.putInt("sid", sid);
		sendMessage(data);
	}

	@Override
	public void onPingCall(int sid, int from, int to, long stamp)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_ONPINGCALL);
		data.putInt("sid", sid);
		data.putInt("from", from);
		data.putInt("to", to);
		data.putLong("stamp", stamp);
		sendMessage(data);
	}

	@Override
	public void onP2PPingCall(int sid, int from, int to, int rtt1, int rtt2)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_ONP2PPINGCALL);
		data.putInt("sid", sid);
		data.putInt("from", from);
		data.putInt("to", to);
		data.putInt("rtt1", rtt1);
		data.putInt("rtt2", rtt2);
		sendMessage(data);
	}

	@Override
	public void onScheCallReq(String uuid, int peer, long stamp, long createTs, String msg)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_ONSCHECALL);
		data.putString("uuid", uuid);
		data.putInt("peer", peer);
		data.putLong("stamp", stamp);
		data.putLong("createTs", createTs);
		data.putString("msg", msg);
		sendMessage(data);
	}

	

	@Override
	public void onCallStart(long cid, int caller, int callee, int sid, String ip, short port, long stamp)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_CALL_START);
		data.putLong("cid", cid);
		data.putInt("caller", caller);
		data.putInt("callee", callee);
		data.putInt("sid", sid);
		data.putString("ip", ip);
		data.putShort("port", port);
		data.putLong("stamp", stamp);
		sendMessage(data);
	}
	
	@Override
	public void onCallStart3rd(long cid, int inviter, int invitee, int caller, int[] uids, int sid, String ip, short port, long stamp)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_CALL_START3RD);
		data.putLong("cid", cid);
		data.putInt("inviter", inviter);
		data.putInt("invitee", invitee);
		data.putInt("caller", caller);
		// Bundle accepts a null array, in which case getIntArray returns null on the receiving
		// side, so receivers should not assume uids is present.
		data.putIntArray("uids", uids);
		data.putInt("sid", sid);
		data.putString("ip", ip);
		data.putShort("port", port);
		data.putLong("stamp", stamp);
		sendMessage(data);
	}
	
	@Override
	public void onCallEvent(long cid, int type, int uid)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_CALL_EVENT);
		data.putLong("cid", cid);
		data.putInt("type", type);
		data.putInt("uid", uid);
		sendMessage(data);
	}
	
	@Override
	public void onCallUserList(long cid, short type, int[] uids)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_CALL_USERLIST);
		data.putLong("cid", cid);
		// type is stored with putShort, so a receiver must read it with getShort; getInt on this
		// key returns its default instead.
		data.putShort("type", type);
		data.putIntArray("uids", uids);
		sendMessage(data);
	}
	
	@Override
	public void onCallNetStatus(int peer, int sid, int netType, int signalStrength)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_ONSENDNETTYPE);
		data.putInt("peer", peer);
		data.putInt("sid", sid);
		data.putInt("netType", netType);
		data.putInt("signalStrength", signalStrength);
		sendMessage(data);
	}

	/**
	 * 联系人相关
	 */
	@Override
	public void onBuddyQueryAddRes(ArrayList<BuddySourceInfo> buddies, long lastStamp)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_ONBUDDYQUERYADDRES);
		// putParcelableArrayList only accepts a list whose element type is Parcelable.
		// BuddySourceInfo, like the other list item types in this class, must therefore implement
		// Parcelable for this to compile.
		data.putParcelableArrayList("buddies", buddies);
		data.putLong("stamp", lastStamp);
		sendMessage(data);
	}
	
	@Override
	public void onBuddyQueryDelRes(int[] buddies)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_ONBUDDYQUERYDELRES);
		data.putIntArray("buddies", buddies);
		sendMessage(data);
	}

	@Override
	public void onBuddyQueryInvoutRes(int[] buddies)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_ONBUDDYQUERYINVOUTRES);
		data.putIntArray("buddies", buddies);
		sendMessage(data);
	}

	@Override
	public void onBuddyInviteListRes(ArrayList<ProtoInviteInfo> inList, ArrayList<ProtoInviteInfo> outList)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_ONBUDDYINVITELISTRES);
		data.putParcelableArrayList("inlist", inList);
		data.putParcelableArrayList("outlist", outList);
		sendMessage(data);
	}

	@Override
	public void onBuddyRecommendList(ArrayList<ProtoInviteInfo> recomList)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_ONBUDDYRECOMMENDLISTRES);
		data.putParcelableArrayList("recommlist", recomList);
		sendMessage(data);
	}

	/**
	 * 群管理相关
	 */
	@Override
	public void onGroupGetListRes(int res, int uid, ProtoGInfo[] adds, long[] dels)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_ONGROUPGETLISTRES);
		data.putInt("res", res);
		// adds is stored with putParcelableArray, so getParcelableArray gives a receiver a
		// Parcelable[] rather than a ProtoGInfo[], and each element must be cast on its own.
		data.putParcelableArray("adds", adds);
		data.putLongArray("dels", dels);
		sendMessage(data);
	}

	/**
	 * 会议相关
	 */
	@Override
	public void onGCallJoinRes(int res, long gid, int sid, String ip, short port, HashMap<Integer, Short> uids)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_ONGCALLJOINRES);
		data.putInt("res", res);
		data.putLong("gid", gid);
		data.putInt("sid", sid);
		data.putString("ip", ip);
		data.putShort("port", port);
		// The uid-to-Short map travels through putSerializable. The receiver gets it back with
		// getSerializable and must cast it to HashMap<Integer, Short>, a cast the compiler cannot
		// check.
		data.putSerializable("uids", uids);
		sendMessage(data);
	}

	@Override
	public void onGCallLeaveRes(int res, long gid)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_ONGCALLLEAVERES);
		data.putInt("res", res);
		data.putLong("gid", gid);
		sendMessage(data);
	}

	@Override
	public void onGCallUserDelta(long gid, HashMap<Integer, Short> uids)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_ONGCALLUSERDELTA);
		data.putLong("gid", gid);
		data.putSerializable("uids", uids);
		sendMessage(data);
	}
	
	@Override
	public void onGCallPing(long gid, int uid, long stamp)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_OnGCallPing);
		data.putLong("gid", gid);
		data.putInt("uid", uid);
		data.putLong("stamp", stamp);
		sendMessage(data);
	}

	@Override
	public void onGCallJoinMicRes(int res, long gid)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_ONGCALLJOINMICRES);
		data.putInt("res", res);
		data.putLong("gid", gid);
		sendMessage(data);
	}

	@Override
	public void onGCallBindMedia(long gid, int sid, String ip, short port)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_ONGCALLBINDMEDIA);
		data.putLong("gid", gid);
		data.putInt("sid", sid);
		data.putString("ip", ip);
		data.putShort("port", port);
		sendMessage(data);
	}

	@Override
	public void onGCallInviteReq(long gid, String gname, int uid, String nick, long stamp, String uuid)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_ONGCALLINVITEREQ);
		data.putLong("gid", gid);
		data.putString("gname", gname);
		data.putInt("uid", uid);
		data.putString("nick", nick);
		data.putLong("stamp", stamp);
		data.putString("uuid", uuid);
		sendMessage(data);
	}
	
	@Override
	public void onGCallInviteRes(long gid, short res, String uuid)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_GCALL_INVITE_RES);
		data.putLong("gid", gid);
		// res is written with putShort here but with putInt in onGrpIMSendTextRes, although both
		// arrive as short; this one must be read with getShort.
		data.putShort("res", res);
		data.putString("uuid", uuid);
		sendMessage(data);
	}
	
	@Override
	public void onGInfoSync(long gid, int optUid, int[] adds, int[] dels, HashMap<Short, String> props, long stamp)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_GINFO_SYNC);
		data.putLong("gid", gid);
		data.putInt("optUid", optUid);
		data.putIntArray("adds", adds);
		data.putIntArray("dels", dels);
		// props maps Short keys to strings and is sent as a Serializable, so after the cast its
		// keys must be looked up as Short objects; an Integer key of the same value finds nothing.
		data.putSerializable("props", props);
		data.putLong("stamp", stamp);
		sendMessage(data);
	}
	
	@Override
	public void onP2PPunchReq(int uid, int peer, String sdp)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_P2P_PUNCH);
		data.putInt("uid", uid);
		data.putInt("peer", peer);
		data.putString("sdp", sdp);
		sendMessage(data);
	}

	@Override
	public void onGCallDetectRes(long gid, int users, long stamp, int seq)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_ONGCALLDETECTRES);
		data.putLong("gid", gid);
		data.putInt("users", users);
		data.putLong("stamp", stamp);
		data.putInt("seq", seq);
		sendMessage(data);
	}

	@Override
	public void onGCallDismiss(long gid)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_ONGCALLDISMISS);
		data.putLong("gid", gid);
		sendMessage(data);
	}
	
	@Override
	public void onGCallMemberChange(long gid, int[] adds, int[] dels)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_ONGCALLMEMBERCHANGE);
		data.putLong("gid", gid);
		data.putIntArray("adds", adds);
		data.putIntArray("dels", dels);
		sendMessage(data);
	}

	/**
	 * 刷新自己的昵称
	 */
	public void onMyNickUpdateSucceed(int res)
	{
		// Carries only cmd and the result code res.
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_ONMYNICKUPDATESUCCEED);
		data.putInt("res", res);
		sendMessage(data);
	}
	
	// 地图众包
	@Override
	public void onStartCrowdRes(int res, int code, ArrayList<ProtoUInfo> items)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_ONSTARTCROWDRES);
		data.putInt("res", res);
		data.putInt("code", code);
		data.putParcelableArrayList("items", items);
		sendMessage(data);
	}

	@Override
	public void onCrowdPush(int code, ProtoUInfo item)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_ONCROWDPUSH);
		data.putInt("code", code);
		data.putParcelable("item", item);
		sendMessage(data);
	}

	/*
	 * 收到通知后重新拉取数据列表
	 */
	@Override
	public void onNotifyQueryBuddyAdds()
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_NotifyQueryBuddyAdds);
		sendMessage(data);
	}

	@Override
	public void onNotifyQueryBuddyInviteList()
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_NotifyQueryBuddyInviteList);
		sendMessage(data);
	}

	@Override
	public void onNotifyQueryRecommendList()
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_NotifyQueryRecommendList);
		sendMessage(data);
	}

	@Override
	public void onNotifyQueryGList()
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_NotifyQueryGList);
		sendMessage(data);
	}

	@Override
	public void onNotifyQueryGrpJoinReq()
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_NotifyQueryGrpJoinReq);
		sendMessage(data);
	}
	
	@Override
	public void onRecieverBuddyCard(int sender, int uid, String nick, long stamp)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_ONRECEIVEBUDDYCARD);
		data.putInt("sender", sender);
		data.putInt("uid", uid);
		data.putString("nick", nick);
		data.putLong("stamp", stamp);
		sendMessage(data);
	}

	@Override
	public void onSendBuddyCard(short res, ProtoBuddyCardInfo info)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_ONSENDBUDDYCARDRES);
		data.putShort("res", res);
		// info is dereferenced for five fields, so a null info throws here before any broadcast.
		// The recipient goes under the key spelled "reciver", and the carded user's uid goes under
		// "buddyUid".
		data.putInt("buddyUid", info.uid);
		data.putInt("reciver", info.peer);
		data.putLong("sstamp", info.sstamp);
		data.putString("uuid", info.uuid);
		data.putString("nick", info.nick);
		sendMessage(data);
		
	}
	
	@Override
	public void onLbsMsg(int peer, double lat, double lot, String addr, long stamp)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_ONLBSMSG);
		data.putInt("peer", peer);
		// Location here is sent as two doubles, unlike the int lat and lot of the check-in
		// broadcast.
		data.putDouble("lat", lat);
		data.putDouble("lot", lot);
		data.putString("addr", addr);
		data.putLong("stamp", stamp);
		sendMessage(data);
	}
	
	@Override
	public void onLogoff()
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_LOGOFF);
		sendMessage(data);
	}

	@Override
	public void onSendPictureRes(int res, int peer, String filename, int size, long sstamp, long lstamp, long vid, int fileStatus)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_OnSendPictureRes);
		data.putString("filename", filename);
		data.putInt("uid", peer);
		data.putInt("resCode", res);
		data.putInt("size", size);
		data.putLong("sstamp", sstamp);
		data.putLong("lstamp", lstamp);
		data.putLong("vid", vid);
		data.putInt("fileStatus", fileStatus);
		sendMessage(data);
	}

	@Override
	public void onSendGPictureRes(int res, int sender, long gid, long vid, String filename, int size, long sstamp, long lstamp, int fileStatus)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_OnSendGPictureRes);
		data.putInt("resCode", res);
		data.putInt("sender", sender);
		data.putLong("gid", gid);
		data.putLong("vid", vid);
		data.putString("filename", filename);
		data.putInt("size", size);
		data.putLong("sstamp", sstamp);
		data.putLong("lstamp", lstamp);
		data.putInt("fileStatus", fileStatus);
		sendMessage(data);
		
	}

	@Override
	public void onPictureNotify(int sender, int receiver, int type, int size, long sstamp, long lstamp, String filename, long id)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_OnPictureNotify);
		// The sender goes under "uid", the file name under "file" and the picture id under "vid",
		// matching the voice mail notification's keys.
		data.putInt("uid", sender);
		data.putInt("type", type);
		data.putInt("size", size);
		data.putLong("sstamp", sstamp);
		data.putLong("lstamp", lstamp);
		data.putString("file", filename);
		data.putLong("vid", id);
		sendMessage(data);
		
	}
	@Override
	public void onGrpIMMsg(int sender, long gid, long vid, int size, int duration, long lsstamp, long llstamp, String filename, String nick, short type)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_OnGrpImMsg);
		data.putInt("sender", sender);
		data.putLong("gid", gid);
		data.putLong("vid", vid);
		data.putString("filename", filename);
		data.putInt("duration", duration);
		data.putInt("size", size);
		data.putLong("sstamp", lsstamp);
		data.putLong("lstamp", llstamp);
		data.putString("nick", nick);
		// The message type is a short stored with putShort, so a receiver must use getShort on
		// "type".
		data.putShort("type", type);
		sendMessage(data);
		
	}

	@Override
	public void onIMSendText(int sender, int receiver, long vid, long lsstamp, long llstamp, String nick, String text, String uuid)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_OnIMSendText);
		data.putInt("sender", sender);
		data.putInt("receiver", receiver);
		data.putLong("vid", vid);
		data.putString("text", text);
		data.putLong("sstamp", lsstamp);
		data.putLong("lstamp", llstamp);
		data.putString("nick", nick);
		data.putString("uuid", uuid);
		sendMessage(data);
	}
	
	@Override
	public void onIMSendTextRes(int res, long vid, String uuid)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_OnIMSendTextRes);
		data.putInt("res", res);
		data.putLong("vid", vid);
		data.putString("uuid", uuid);
		sendMessage(data);
	}

	@Override
	public void onGrpIMSendText(int sender, long gid, long vid, long sstamp, long lstamp, String nick, String txt, String uuid)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_OnGrpIMSendText);
		data.putInt("sender", sender);
		data.putLong("gid", gid);
		data.putLong("vid", vid);
		data.putString("text", txt);
		data.putLong("sstamp", sstamp);
		data.putLong("lstamp", lstamp);
		data.putString("nick", nick);
		data.putString("uuid", uuid);
		sendMessage(data);
		
	}


	@Override
	public void onGrpIMSendTextRes(short res, long gid, long vid, String uuid)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_OnGrpIMSendTextRes);
		// The short res is widened to int by putInt, so this broadcast is read with getInt, unlike
		// onGCallInviteRes.
		data.putInt("res", res);
		data.putLong("gid", gid);
		data.putLong("vid", vid);
		data.putString("uuid", uuid);
		sendMessage(data);
		
	}
	
	
	@Override
	public void onMagicAction(int from, int to, int type)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_OnMagicAction);
		data.putInt("from", from);
		data.putInt("to", to);
		data.putInt("type", type);
		sendMessage(data);
		
	}

	@Override
	public void onOffLineIMMsgs(ArrayList<ProtoIMInfo> imList, int total)//IM消息
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_OnOffLineImMsgs);
		// total is a separate int placed beside the list; this method does not compute it from
		// imList.
		data.putInt("total", total);
		data.putParcelableArrayList("items", imList);
		sendMessage(data);
	}

	@Override
	public void onSendGroupCardRes(int res, int peer, int members, long gid, long sstamp, String nick, String uuid)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_OnSendGroupCardRes);
		data.putInt("res", res);
		data.putInt("peer", peer);
		data.putInt("members", members);
		data.putLong("gid", gid);
		data.putLong("sstamp", sstamp);
		data.putString("nick", nick);
		data.putString("uuid", uuid);
		sendMessage(data);
		
	}

	@Override
	public void onRecvGroupCard(int sender, int receiver, int members, long gid, long sstamp, String nick, String uuid)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_OnRecvGroupCard);
		data.putInt("sender", sender);
		data.putInt("receiver", receiver);
		data.putInt("members", members);
		data.putLong("gid", gid);
		data.putLong("sstamp", sstamp);
		data.putString("nick", nick);
		data.putString("uuid", uuid);
		sendMessage(data);
		
	}

	@Override
	public void onQueryGrpReqInRes(ArrayList<ProtoGrpReqInfo> ins)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_OnQueryGrpReqInRes);
		// The incoming requests go under "reqIn" and the outgoing ones from onQueryGrpReqOutRes
		// under "reqOut", so the two codes never share a key.
		data.putParcelableArrayList("reqIn", ins);
		sendMessage(data);
		
	}

	@Override
	public void onQueryGrpReqOutRes(ArrayList<ProtoGrpReqInfo> outs)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_OnQueryGrpReqOutRes);
		data.putParcelableArrayList("reqOut", outs);
		sendMessage(data);
		
	}

	@Override
	public void onPPermitGrpRequestTip(long gid, int optUid, int reqUid, long stamp)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_OnPPermitGrpRequestTip);
		data.putLong("gid", gid);
		data.putInt("optUid", optUid);
		data.putInt("reqUid", reqUid);
		data.putLong("stamp", stamp);
		sendMessage(data);
		
	}
	
	/**
	 * inviter and invitee are stored as ints, as in onStopVideo.
	 */
	@Override
	public void onStartVideo(int inviter, int invitee, long cid)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_OnStartVideo);
		data.putInt("inviter", inviter);
		data.putInt("invitee", invitee);
		// The long cid sits beside the two parties, so a later CALLBACK_OnStartVideoRes broadcast,
		// which carries only cid and res, can be matched to this one.
		data.putLong("cid", cid);
		sendMessage(data);
	}

	@Override
	public void onStartVideoRes(long cid, int res)
	{
		Bundle data = new Bundle();
		data.putInt("cmd", CALLBACK_OnStartVideoRes);
		data.putLong("cid", cid);
		data.putInt("res", res);
		sendMessage(data);
	}

	@Override
	public void onStopVideo(int inviter, int invitee)
	{
		Bundle data = new Bundle();
		// A stop carries only the two parties and no cid, so a receiver must identify the video
		// session by inviter and invitee.
		data.putInt("cmd", CALLBACK_OnStopVideo);
		data.putInt("inviter", inviter);
		data.putInt("invitee", invitee);
		sendMessage(data);
	}
}
