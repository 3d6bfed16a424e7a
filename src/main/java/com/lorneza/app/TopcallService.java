/*
 * Runs a background service that binds to CoreService and passes its broadcast callbacks on to
 * LoginService. onCreate binds CoreService, registers a receiver for core callbacks and one for
 * storage-media events, and registers push. The ServiceConnection then initializes the core, hands
 * it to LoginService, starts login, advances the splash screen and schedules a repeating
 * five-minute keep-alive alarm. Core results arrive as broadcasts whose extras hold an int "cmd".
 * TopcallReceiver switches on that code, and most handlers unpack named extras into plain
 * arguments for the matching LoginService method. A static flag, guarded by the class lock,
 * records whether the binding is live, and a 3000 ms throttle limits rebinding after the core goes
 * away.
 */
package com.lorneza.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;

import com.lorneza.activity.CallActivity;
import com.lorneza.activity.SplashActivity;
import com.lorneza.activity.UIService;
import com.lorneza.login.LoginService;
import com.lorneza.login.data.BuddySourceInfo;
import com.lorneza.mipush.MiPushService;
import com.lorneza.protobase.ProtoBuddyCardInfo;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoGrpReqInfo;
import com.lorneza.protobase.ProtoIMInfo;
import com.lorneza.protobase.ProtoInviteInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.service.CoreService;
import com.lorneza.service.ICoreService;
import com.lorneza.util.UsbStateReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class TopcallService extends Service {
	public static final String INTENT_TYPE = "com.lorneza.service.TopcallService";
	public static final int CMD_CALL_INVITED = 1;

	/**
	 * Held in a field so onDestroy unregisters the same instance that onCreate registered;
	 * registering a fresh receiver there would leave the first one attached.
	 */
	private TopcallReceiver mReceiver = null;
	/**
	 * Wall-clock milliseconds of the last successful rebind made from onServiceDisconnected.
	 * Because it starts at 0 and currentTimeMillis is far above 3000, the first disconnect always
	 * passes the throttle check.
	 */
	private long mLastRestart = 0;
	/**
	 * Kept for the same reason as mReceiver: onDestroy needs the exact instance passed to
	 * registerReceiver in initUsbStateReceiver.
	 */
	private UsbStateReceiver mUsbStateReceiver = null;
	/**
	 * Static so other components can ask about the connection without holding this service. It is
	 * read and written only through the two synchronized static accessors, which lock on the class
	 * object.
	 */
	private static boolean sConnected = false;

	/**
	 * The interface proxy built in onServiceConnected. It is null before the first connection and
	 * again after every disconnect.
	 */
	private ICoreService mCoreService = null;

	/**
	 * Both callbacks run on the main thread. Connect and disconnect each update the static flag
	 * and LoginService's core reference together, so those two stay in step with the binding
	 * state.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name){
			ProtoLog.log("TopcallService.onServiceDisconnected");
			setServerConnected(false);
			mCoreService = null;
			// Clearing the reference here means LoginService stops holding the proxy of a service
			// that has gone away.
			LoginService.getInstance().setCoreService(null);
			
			// Throttle example: with the last rebind at 100,000 and a disconnect at 102,500, the
			// gap is 2,500, which is not above 3000, so nothing is rebound. A disconnect at
			// 103,001 gives 3,001 and triggers a rebind.
			long now = System.currentTimeMillis();
			if(now - mLastRestart>3000) {
				ProtoLog.log("TopcallService.onServiceDisconnected, restart service "+name.getClassName());
				Intent intent = new Intent(TopcallService.this, CoreService.class);
				// mLastRestart changes only when bindService returns true. After a failed bind the
				// next disconnect is not throttled and may retry at once.
				if(!bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
					ProtoLog.error("TopcallService, start CoreService failed.");
				} else {
					mLastRestart = now;
				}
			} else {
				ProtoLog.log("TopcallService.onServiceDisconnected, restart too frequent, do nothing.");
			}
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			ProtoLog.log("TopcallService.onServiceConnected");
			// The flag turns true before init runs, so isServerConnected reports true even when
			// init or login then throws into the catch below.
			setServerConnected(true);
			// asInterface wraps the binder in the generated interface, so later calls go through
			// ICoreService whether the binder is local or remote.
			mCoreService = ICoreService.Stub.asInterface(service);

			try {
				// Order matters here. init runs before LoginService receives the proxy, and login
				// comes last because it needs the core already set. If any step throws, the steps
				// after it are skipped and only the error message is logged.
				mCoreService.init();	
				LoginService.getInstance().setCoreService(mCoreService);
				LoginService.getInstance().login();

				// When the splash activity already exists it is told to move on now. Otherwise the
				// existing note explains why nothing more is done here.
				SplashActivity splashActivity = UIService.getInstance().getSplashActivity();
				if(splashActivity != null) {
					splashActivity.startJump();
				} else {
					// The splash screen is made on this same thread, so waiting here cannot bring it;
					// once made, it calls startJump itself from onResume.
					ProtoLog.log("TopcallService.onServiceConnected, splashActivity is null.");
				}
			} catch(Exception e) {
				ProtoLog.error("TopcallService.onServiceConnected, ex="+e.getMessage());
			}
			
			// Set up AlarmManager to callback every 5 minute
			Intent intent = new Intent(TopcallService.this, KeepAliveReceiver.class);
			intent.setAction("com.lorneza.AlarmReceiver");
			// Request code 0 with the same component and action yields a matching PendingIntent on
			// every connection, which is what lets the cancel below find an alarm set by an
			// earlier connection.
			PendingIntent pi = PendingIntent.getBroadcast(TopcallService.this, 0, intent, 0);

			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			long now = System.currentTimeMillis();
			// Each reconnect reaches this code. Cancelling first drops any earlier schedule, so
			// one repeating alarm remains, timed from the latest connection.
			am.cancel(pi);
		    // Worked numbers: 5*60*1000 is 300,000 ms. Connecting at time T gives a first
		    // broadcast at T+300,000 and then one every 300,000 ms, using RTC_WAKEUP so the device
		    // is woken for it.
		    am.setRepeating(AlarmManager.RTC_WAKEUP, now+5*60*1000, 5*60*1000, pi);	
		}
	};

	/**
	 * Returning null means no client can bind to this service. It only runs as a started service,
	 * and clients talk to CoreService through LoginService instead.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		ProtoLog.log("TopcallService.onCreate.");

		// start CoreService, and bind to it
		Intent intent = new Intent(TopcallService.this, CoreService.class);
		// BIND_AUTO_CREATE creates CoreService if it is not running. bindService returns at once,
		// and the connection callbacks above arrive later on the main thread. A false return is
		// only logged and no retry is scheduled from here.
		if(!bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
			ProtoLog.error("TopcallService, start CoreService failed.");
		}

		// The receiver listens for this single action, the one carrying every core callback that
		// TopcallReceiver dispatches by "cmd".
		IntentFilter filter = new IntentFilter("com.lorneza.service.ICoreService");
		mReceiver = new TopcallReceiver();
		// From API 33 a receiver registered at runtime must state whether it is exported.
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// On older releases the fourth argument is null, so callbacks run on the main thread.
			// Only senders holding the package-scoped ".permission.CORE" permission are delivered.
			registerReceiver(mReceiver, filter, getPackageName() + ".permission.CORE", null);
		}
		// These two registrations follow the core binding and receiver setup. Both happen in
		// onCreate, so they run once per service instance.
		initUsbStateReceiver();
		MiPushService.getInstance().register();
	}

	private void initUsbStateReceiver() {
		mUsbStateReceiver = new UsbStateReceiver();     
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_CHECKING);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		// Media broadcasts carry a file: URI as their data. A filter with actions but no data
		// scheme would not match them.
		filter.addDataScheme("file");
		registerReceiver(mUsbStateReceiver, filter);
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		ProtoLog.log("TopcallService.onStart.");
	}

	/**
	 * Undoes onCreate: both receivers registered there are removed, the binding is released, and
	 * stopService is sent so CoreService does not keep running once this service is gone.
	 */
	public void onDestroy() {
		super.onDestroy();
		ProtoLog.log("TopcallService.onDestroy.");
		unregisterReceiver(mReceiver);
		unregisterReceiver(mUsbStateReceiver);
		unbindService(mServiceConnection);
		stopService(new Intent(TopcallService.this, CoreService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The base implementation calls onStart below and chooses the restart mode that is
		// returned. The flags value passed in does not change that return.
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	/**
	 * Synchronized on the class, so a caller on another thread sees the latest value written by
	 * setServerConnected.
	 */
	public static synchronized boolean isServerConnected() {
		return sConnected;
	}

	/**
	 * Handler methods on the service itself, reached from TopcallReceiver through the outer
	 * instance. This one rebuilds an outgoing buddy card from the extras before reporting the send
	 * result. Missing int and long keys read as 0 and missing strings as null.
	 */
	public void onSendBuddyCardRes(Bundle bundle) {
		// The result is read with getShort. A value stored under another type would read as the
		// default 0.
		short res = bundle.getShort("res");
		ProtoBuddyCardInfo info = new ProtoBuddyCardInfo();
		info.dir = ProtoBuddyCardInfo.CHAT_DIR_OUT;
		info.nick = bundle.getString("nick");
		// The peer comes from the extra named "reciver", spelled exactly so. The sender must use
		// the same key or the peer reads as 0.
		info.peer = bundle.getInt("reciver");
		info.sstamp = bundle.getLong("sstamp");
		info.uid = bundle.getInt("buddyUid");
		info.uuid = bundle.getString("uuid");
		LoginService.getInstance().onSendBuddyCardRes(res, info);
		ProtoLog.log("TopcallService.onSendBuddyCardRes");
	}

	/**
	 * Builds an incoming card. Unlike the send result it reads "sender" as the peer and "stamp",
	 * not "sstamp", for the server timestamp.
	 */
	public void onRecieverBuddyCard(Bundle bundle) {
		ProtoBuddyCardInfo info = new ProtoBuddyCardInfo();
		info.dir = ProtoBuddyCardInfo.CHAT_DIR_IN;
		info.nick = bundle.getString("nick");
		info.peer = bundle.getInt("sender");
		info.sstamp = bundle.getLong("stamp");
		info.uid = bundle.getInt("uid");
		// received cards get a locally generated uuid
		info.uuid = UUID.randomUUID().toString();
		// Both the read marker and the status 11 are fixed for every incoming card, whatever the
		// bundle holds.
		info.read = ProtoBuddyCardInfo.STATUS_NEW;
		info.status = 11;
		LoginService.getInstance().onRecieverBuddyCard(info);
		ProtoLog.log("TopcallService.onRecieverBuddyCardRes");
	}

	/**
	 * Forwards the group-call invite result together with the uuid, so LoginService can match it
	 * to the invite that produced it.
	 */
	public void onGCallInviteRes(Bundle bundle) {
		long gid = bundle.getLong("gid");
		short res = bundle.getShort("res");
		String uuid = bundle.getString("uuid");
		LoginService.getInstance().onGCallInviteRes(gid, res, uuid);
	}

	public void onGInfoSync(Bundle bundle) {
		long gid = bundle.getLong("gid");
		int optUid = bundle.getInt("optUid");
		int[] adds = bundle.getIntArray("adds");
		int[] dels = bundle.getIntArray("dels");
		@SuppressWarnings("unchecked")
		HashMap<Short, String> props = (HashMap<Short, String>)bundle.getSerializable("props");
		long stamp = bundle.getLong("stamp");
		LoginService.getInstance().onGInfoSync(gid, optUid, adds, dels, props, stamp);
	}

	/**
	 * Forwards a punch request from uid to peer with its SDP string unchanged. A missing "sdp"
	 * arrives at LoginService as null.
	 */
	public void onP2PPunch(Bundle bundle) {
		int uid = bundle.getInt("uid");
		int peer = bundle.getInt("peer");
		String sdp = bundle.getString("sdp");
		LoginService.getInstance().onP2PPunchReq(uid, peer, sdp);
	}

	/**
	 * Written by both connection callbacks on the main thread. It is synchronized so readers on
	 * other threads see the update.
	 */
	public static synchronized void setServerConnected(boolean connected) {
		sConnected = connected;
	}

	/**
	 * Inner, not static, because several handlers need the outer service as a Context or call its
	 * methods. Runtime registration on the main thread means handlers run there one at a time, in
	 * arrival order.
	 */
	public class TopcallReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if(intent==null) {
				ProtoLog.error("TopcallReceiver.onReceive, intent==null.");
				return;
			}

			// getExtras returns null for an intent without extras. The getInt below then throws,
			// and the catch logs it with cmd still 0.
			Bundle bundle = intent.getExtras();
			int cmd = 0;

			try {
				// A missing "cmd" reads as 0. Any code with no matching case is dropped silently,
				// because the switch has no default.
				cmd = bundle.getInt("cmd");
				switch(cmd) {
				case CoreService.CALLBACK_ONCONNECTED:
					onConnected();
					break;
				case CoreService.CALLBACK_ONDISCONNECTED:
					onDisconnected();
					break;
				case CoreService.CALLBACK_ONLOGINRES:
					onLoginRes(bundle);
					break;
				case CoreService.CALLBACK_ONKICKOFF:
					onKickoff(bundle);
					break;
				case CoreService.CALLBACK_LOGOFF:
					onLogoff(bundle);
					break;
				case CoreService.CALLBACK_ONINVITEREQ:
					onInviteReq(bundle);
					break;
				case CoreService.CALLBACK_ONINVITERES:
					onInviteRes(bundle);
					break;
				case CoreService.CALLBACK_ONINVITEVERIFY:
					onInviteVerify(bundle);
					break;
				case CoreService.CALLBACK_ONHOLDREQ:
					onHoldReq(bundle);
					break;
				case CoreService.CALLBACK_ONLEFTCALL:
					onLeftCall(bundle);
					break;
				case CoreService.CALLBACK_ONJOINEDCALL:
					onJoinedCall(bundle);
					break;
				case CoreService.CALLBACK_ONPINGCALL:
					onPingCall(bundle);
					break;
				case CoreService.CALLBACK_ONSCHECALL:
					onScheCall(bundle);
					break;
				case CoreService.CALLBACK_ONP2PPINGCALL:
					onP2PPingCall(bundle);
					break;
				case CoreService.CALLBACK_ONINVITEACK:
					onInviteAck(bundle);
					break;
				case CoreService.CALLBACK_ONBUDDYQUERYADDRES:
					onBuddyQueryAddRes(bundle);
					break;
				case CoreService.CALLBACK_ONBUDDYQUERYDELRES:
					onBuddyQueryDelRes(bundle);
					break;
				case CoreService.CALLBACK_ONBUDDYINVITELISTRES:
					onBuddyInviteListRes(bundle);
					break;
				case CoreService.CALLBACK_ONBUDDYRECOMMENDLISTRES:
					onBuddyRecommendListRes(bundle);
					break;
				case CoreService.CALLBACK_ONGROUPGETLISTRES:
					onGroupGetListRes(bundle);
					break;
				case CoreService.CALLBACK_ONGCALLJOINRES:
					onGCallJoinRes(bundle);
					break;
				case CoreService.CALLBACK_ONGCALLLEAVERES:
					onGCallLeaveRes(bundle);
					break;
				case CoreService.CALLBACK_ONGCALLUSERDELTA:
					onGCallUserDelta(bundle);
					break;
				case CoreService.CALLBACK_ONGCALLJOINMICRES:
					onGCallJoinMicRes(bundle);
					break;
				case CoreService.CALLBACK_ONGCALLBINDMEDIA:
					onGCallBindMedia(bundle);
					break;
				case CoreService.CALLBACK_ONGCALLINVITEREQ:
					onGCallInviteReq(bundle);
					break;
				case CoreService.CALLBACK_ONGCALLDETECTRES:
					onGCallDetectRes(bundle);
					break;
				case CoreService.CALLBACK_ONGCALLDISMISS:
					onGCallDismiss(bundle);
					break;
				case CoreService.CALLBACK_ONGCALLMEMBERCHANGE:
					onGCallMemberChange(bundle);
					break;
				case CoreService.CALLBACK_ONMYNICKUPDATESUCCEED:
					onMyNickUpdateSucceed(bundle);
					break;
				case CoreService.CALLBACK_ONVOICEMAILREQ:
					onVoiceMailNotify(bundle);
					break;
				case CoreService.CALLBACK_ONSENDVOICEMAILRES:
					onSendVoiceMailRes(bundle);
					break;
				case CoreService.CALLBACK_ONSTARTCROWDRES:
					onPCrowdByCodeRes(bundle);
					break;
				case CoreService.CALLBACK_ONCROWDPUSH:
					onPCrowdPush(bundle);
					break;
				case CoreService.CALLBACK_NotifyQueryBuddyAdds:
					onNotifyQueryBuddyAdds(bundle);
					break;
				case CoreService.CALLBACK_NotifyQueryBuddyInviteList:
					onNotifyQueryBuddyInviteList(bundle);
					break;
				case CoreService.CALLBACK_NotifyQueryRecommendList:
					onNotifyQueryRecommendList(bundle);
					break;
				case CoreService.CALLBACK_NotifyQueryGList:
					onNotifyQueryGList(bundle);
					break;
				case CoreService.CALLBACK_OnDownloadVoiceMailRes:
					onDownloadVoiceMailRes(bundle);
					break;
				case CoreService.CALLBACK_CALL_START:
					onCallStart(bundle);
					break;
				case CoreService.CALLBACK_CALL_START3RD:
					onCallStart3rd(bundle);
					break;
				case CoreService.CALLBACK_CALL_EVENT:
					onCallEvent(bundle);
					break;
				case CoreService.CALLBACK_CALL_USERLIST:
					onCallUserList(bundle);
					break;
				case CoreService.CALLBACK_OnSendGVoiceMailRes:
					onSendGVoiceMailRes(bundle);
					break;
				case CoreService.CALLBACK_OnGroupVMail:
					onGroupVMail(bundle);
					break;
				case CoreService.CALLBACK_ONSENDNETTYPE:
					onSendNetTypeRes(bundle);
					break;
				case CoreService.CALLBACK_ONSENDBUDDYCARDRES:
					onSendBuddyCardRes(bundle);
					break;
				case CoreService.CALLBACK_ONRECEIVEBUDDYCARD:
					onRecieverBuddyCard(bundle);
					break;
				case CoreService.CALLBACK_ONLBSMSG:
					onLbsMsg(bundle);
					break;
				case CoreService.CALLBACK_GCALL_INVITE_RES:
					onGCallInviteRes(bundle);
					break;
				case CoreService.CALLBACK_GINFO_SYNC:
					onGInfoSync(bundle);
					break;
				case CoreService.CALLBACK_OnSendPictureRes:
					onSendPictureRes(bundle);
					break;
				case CoreService.CALLBACK_OnSendGPictureRes:
					onSendGPictureRes(bundle);
					break;
				case CoreService.CALLBACK_OnPictureNotify:
					onPictureNotify(bundle);
					break;
				case CoreService.CALLBACK_OnGrpImMsg:
					onGrpImMsg(bundle);
					break;
				case CoreService.CALLBACK_OnIMSendText:
					onIMSendText(bundle);
					break;
				case CoreService.CALLBACK_OnIMSendTextRes:
					onIMSendTextRes(bundle);
					break;
				case CoreService.CALLBACK_P2P_PUNCH:
					onP2PPunch(bundle);
					break;
				case CoreService.CALLBACK_OnGrpIMSendText:
					onGrpIMSendText(bundle);
					break;
				case CoreService.CALLBACK_OnGrpIMSendTextRes:
					onGrpIMSendTextRes(bundle);
					break;
				case CoreService.CALLBACK_OnOffLineImMsgs:
					onOffLineImMsgs(bundle);
					break;
				case CoreService.CALLBACK_OnSendGroupCardRes:
					onSendGroupCardRes(bundle);
					break;
				case CoreService.CALLBACK_OnRecvGroupCard:
					onRecvGroupCard(bundle);
					break;
				case CoreService.CALLBACK_NotifyQueryGrpJoinReq:
					onNotifyQueryGrpJoinReq(bundle);
					break;
				case CoreService.CALLBACK_OnQueryGrpReqInRes:
					onQueryGrpReqInRes(bundle);
					break;
				case CoreService.CALLBACK_OnQueryGrpReqOutRes:
					onQueryGrpReqOutRes(bundle);
					break;
				case CoreService.CALLBACK_OnMagicAction:
					onMagicAction(bundle);
					break;
				case CoreService.CALLBACK_ONCHECKIN:
					onCheckin(bundle);
					break;
				case CoreService.CALLBACK_OnPPermitGrpRequestTip:
					onPPermitGrpRequestTip(bundle);
					break;
				case CoreService.CALLBACK_OnGCallPing:
					onGCallPing(bundle);
					break;
				case CoreService.CALLBACK_OnStartVideo:
					onStartVideo(bundle);
					break;
				case CoreService.CALLBACK_OnStopVideo:
					onStopVideo(bundle);
					break;
				case CoreService.CALLBACK_OnStartVideoRes:
					onStartVideoRes(bundle);
					break;
				}
			} catch(Exception e) {
				// One catch covers every handler, so a malformed bundle or a failing LoginService
				// call only logs the cmd and message, and the receiver stays registered.
				ProtoLog.error("TopcallService.onReceive, cmd="+cmd+", e="+e.getMessage());
			}
		}
		/**
		 * The extras are read as signal strength then net type, but the arguments go to
		 * LoginService the other way round, netType first.
		 */
		private void onSendNetTypeRes(Bundle bundle) {
			int signalStrength = bundle.getInt("signalStrength");
			int netType = bundle.getInt("netType");
			LoginService.getInstance().onSendNetTypeRes(netType,signalStrength);
		}
		/**
		 * Connection and disconnection of the core's server link carry no payload, so these only
		 * notify LoginService.
		 */
		private void onConnected() {
			LoginService.getInstance().onConnected();
		}
		private void onDisconnected() {
			LoginService.getInstance().onDisconnected();
		}
		public void onBindPassportRes(Bundle bundle) {
			int res = bundle.getInt("res");
			String passport = bundle.getString("passport");
			int uid = bundle.getInt("uid");
			LoginService.getInstance().onBindPassportRes(res, uid, passport);
		}
		public void onGetPassportRes(Bundle bundle) {
			int res = bundle.getInt("res");
			String passport = bundle.getString("passport");
			int uid = bundle.getInt("uid");
			LoginService.getInstance().onGetPassportRes(res, uid, passport);
		}
		
		/**
		 * Passes the login result code, the uid and the passport string. A missing uid reads as 0.
		 */
		private void onLoginRes(Bundle bundle){
			ProtoLog.log("TopcallService.onLoginRes.");

			int res = bundle.getInt("res");
			int uid = bundle.getInt("uid");
			String passport = bundle.getString("passport");
			LoginService.getInstance().onLoginRes(res, uid, passport);
		}
		/**
		 * The kicked uid and a numeric reason go to LoginService unchanged. No meaning is given to
		 * the reason here.
		 */
		private void onKickoff(Bundle bundle){
			int uid = bundle.getInt("uid");
			int reason = bundle.getInt("reason");
			LoginService.getInstance().onKickoff(uid, reason);
		}
		public void onLogoff(Bundle bundle){
			LoginService.getInstance().onLogoff();
		}

		/**
		 * The port is read as a signed short, so a port above 32767 arrives negative (40000 is
		 * carried as -25536), and that raw short is what LoginService receives.
		 */
		private void onInviteReq(Bundle bundle){//通话邀请，包括P2P和三方通话
			long stamp = bundle.getLong("stamp");
			int sid = bundle.getInt("sid");
			int uid = bundle.getInt("uid");
			String nick = bundle.getString("nick");
			String ip = bundle.getString("ip");
			short port = bundle.getShort("port");
			int type = bundle.getInt("type");
			ProtoLog.log("TopcallService.onInviteReq, sid="+sid);
			LoginService.getInstance().onInviteReq(stamp, sid, uid, nick,
					ip, port, type);
		}
		/**
		 * Single-chat voice mail reads its file name from "file", while the group handlers read
		 * "filename". Each sender must use the matching key.
		 */
		private void onVoiceMailNotify(Bundle bundle){
			int uid = bundle.getInt("uid");
			int type = bundle.getInt("type");
			int size = bundle.getInt("size");
			int duration = bundle.getInt("duration");
			long sstamp = bundle.getLong("sstamp");
			long lstamp = bundle.getLong("lstamp");
			String filename = bundle.getString("file");
			long vid = bundle.getLong("vid");
			String tx = bundle.getString("tx");//转码结果
			ProtoLog.log("TopcallService.onVoiceMailReq, uid="+uid);
			LoginService.getInstance().onVoiceMailNotify(uid, type, size, duration, sstamp,
					lstamp, filename, vid, tx);
		}
		private void onDownloadVoiceMailRes(Bundle bundle){
			ProtoLog.error("TopcallService.onDownloadVoiceMailRes, recv from loginSDK");
		}
		/**
		 * Four ints go to LoginService in the order result, inviter, invitee, session id.
		 */
		private void onInviteRes(Bundle bundle){
			int res = bundle.getInt("res");
			int inviter = bundle.getInt("inviter");
			int invitee = bundle.getInt("invitee");
			int sid = bundle.getInt("sid");
			LoginService.getInstance().onInviteRes(res, inviter, invitee, sid);
		}
		/**
		 * The ack forwards the session id first, unlike onInviteRes, which puts the session id
		 * last.
		 */
		private void onInviteAck(Bundle bundle){
			int sid = bundle.getInt("sid");
			int inviter = bundle.getInt("inviter");
			int invitee = bundle.getInt("invitee");
			LoginService.getInstance().onInviteAck(sid, inviter, invitee);
		}
		
		public void onHoldReq(Bundle bundle){
			
		}
		/**
		 * Leave and join notices share the same extras, peer and session id, and differ only in
		 * which LoginService method they reach.
		 */
		public void onLeftCall(Bundle bundle){
			int peer = bundle.getInt("peer");
			int sid = bundle.getInt("sid");
			LoginService.getInstance().onLeftCall(peer, sid);
		}
		public void onJoinedCall(Bundle bundle){
			int peer = bundle.getInt("peer");
			int sid = bundle.getInt("sid");
			LoginService.getInstance().onJoinedCall(peer, sid);
		}
		/**
		 * A call ping names the session, both ends and a timestamp. All are forwarded without any
		 * check.
		 */
		public void onPingCall(Bundle bundle){
			int sid = bundle.getInt("sid");
			int from = bundle.getInt("from");
			int to = bundle.getInt("to");
			long stamp = bundle.getLong("stamp");
			LoginService.getInstance().onPingCall(sid, from, to, stamp);
		}
		/**
		 * A scheduled-call request is keyed by its uuid. It carries both a target stamp and a
		 * creation stamp ("createTs") and goes to onScheCallReq.
		 */
		public void onScheCall(Bundle bundle){
			String uuid = bundle.getString("uuid");
			int peer = bundle.getInt("peer");
			long stamp = bundle.getLong("stamp");
			long createTs = bundle.getLong("createTs");
			String msg = bundle.getString("msg");
			LoginService.getInstance().onScheCallReq(uuid, peer, stamp, createTs, msg);
		}
		/**
		 * Forwards the two round-trip values "rtt1" and "rtt2" as ints, after session id, from and
		 * to.
		 */
		public void onP2PPingCall(Bundle bundle){
			int sid = bundle.getInt("sid");
			int from = bundle.getInt("from");
			int to = bundle.getInt("to");
			int rtt1 = bundle.getInt("rtt1");
			int rtt2 = bundle.getInt("rtt2");
			LoginService.getInstance().onP2PPingCall(sid, from, to, rtt1, rtt2);

		}
		/**
		 * Unlike the other handlers this one opens the call screen directly instead of going
		 * through LoginService. It has its own catch, so a failed start logs under its own name. A
		 * missing "locked" reads as false.
		 */
		public void onInviteVerify(Bundle bundle){
			ProtoLog.log("TopcallService.onInviteVerify.");
			try{
				boolean locked = bundle.getBoolean("locked");
				String action = bundle.getString("action");
				Intent intent = new Intent(TopcallService.this, CallActivity.class);
				intent.putExtra("action", action);
				intent.putExtra("locked", locked);
				// Starting an activity from a service context, which is not an activity, requires
				// FLAG_ACTIVITY_NEW_TASK.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				TopcallService.this.startActivity(intent);
			}catch(Exception e){
				ProtoLog.error("TopcallService.onInviteVerify, e="+e.getMessage());
			}
		}
		/**
		 * getParcelableArrayList infers the element type from the target variable, and a missing
		 * key yields null, which is passed on as is.
		 */
		public void onBuddyQueryAddRes(Bundle bundle){
			ArrayList<BuddySourceInfo> buddies = bundle.getParcelableArrayList("buddies");
			long lastStamp = bundle.getLong("stamp");
			LoginService.getInstance().onBuddyQueryAddRes(buddies, lastStamp);
		}
		/**
		 * Deleted buddies arrive as a bare uid array, null when the key is absent.
		 */
		public void onBuddyQueryDelRes(Bundle bundle){
			int[] buddies = bundle.getIntArray("buddies");
			LoginService.getInstance().onBuddyQueryDelRes(buddies);
		}
		public void onBuddyAddRes(Bundle bundle){
			int res = bundle.getInt("res");
			int peer = bundle.getInt("peer");
			LoginService.getInstance().onBuddyAddRes(res, peer);
		}
		public void onBuddyDelRes(Bundle bundle){
			int peer = bundle.getInt("peer");
			LoginService.getInstance().onBuddyDeleteRes(peer);
		}
		/**
		 * Incoming and outgoing invite lists come as two separate extras, and either may be null.
		 */
		public void onBuddyInviteListRes(Bundle bundle){
			ArrayList<ProtoInviteInfo> inList = bundle.getParcelableArrayList("inlist");
			ArrayList<ProtoInviteInfo> outList = bundle.getParcelableArrayList("outlist");
			LoginService.getInstance().onBuddyInviteListRes(inList, outList);
		}
		public void onBuddyRecommendListRes(Bundle bundle){
			ArrayList<ProtoInviteInfo> recommList = bundle.getParcelableArrayList("recommlist");
			LoginService.getInstance().onBuddyRecommendListRes(recommList);
		}
		public void onFeedbackRes(Bundle bundle){
			LoginService.getInstance().onFeedbackRes();
		}
		public void onGroupGetListRes(Bundle bundle){
			int res = bundle.getInt("res");
			int uid = bundle.getInt("uid");
			ProtoGInfo[] adds = null;
			// getParcelableArray returns an array whose runtime type is Parcelable[], so casting
			// the whole array to ProtoGInfo[] would fail. The elements are cast one by one
			// instead.
			Parcelable[] objs = bundle.getParcelableArray("adds");
			if(objs!=null && objs.length>0){
				// For three parcelables a ProtoGInfo[3] is filled at indexes 0 to 2. For a missing
				// or empty array, adds stays null rather than empty.
				adds = new ProtoGInfo[objs.length];
				for(int i=0; i<objs.length; i++){
					adds[i] = (ProtoGInfo)objs[i];
				}
			}
			// Removed groups are ids as a long array. There is no conversion, and null is passed
			// through.
			long[] dels = bundle.getLongArray("dels");
			LoginService.getInstance().onGroupGetListRes(res, uid, adds, dels);
		}
		/**
		 * Join result with media address and a uid map. The same unchecked cast rule as
		 * onGInfoSync applies to "uids", and the port has the signed-short range noted for
		 * onInviteReq.
		 */
		public void onGCallJoinRes(Bundle bundle){
			int res = bundle.getInt("res");
			long gid = bundle.getLong("gid");
			int sid = bundle.getInt("sid");
			String ip = bundle.getString("ip");
			short port = bundle.getShort("port");
			@SuppressWarnings("unchecked")
			HashMap<Integer, Short> uids = (HashMap<Integer, Short>)bundle.getSerializable("uids");
			LoginService.getInstance().onGCallJoinRes(res, gid, sid, ip, port, uids);
		}
		public void onGCallLeaveRes(Bundle bundle){
			int res = bundle.getInt("res");
			long gid = bundle.getLong("gid");
			LoginService.getInstance().onGCallLeaveRes(res, gid);
		}
		/**
		 * Delivers a changed uid map for one group call. The map is cast unchecked, like in
		 * onGCallJoinRes.
		 */
		public void onGCallUserDelta(Bundle bundle){
			long gid = bundle.getLong("gid");
			@SuppressWarnings("unchecked")
			HashMap<Integer, Short> uids = (HashMap<Integer, Short>)bundle.getSerializable("uids");
			LoginService.getInstance().onGCallUserDelta(gid, uids);
		}
		public void onGCallJoinMicRes(Bundle bundle){
			int res = bundle.getInt("res");
			long gid = bundle.getLong("gid");
			LoginService.getInstance().onGCallJoinMicRes(res, gid);
		}
		/**
		 * A group-call ping names the group, the pinging uid and a stamp, all forwarded as read.
		 */
		public void onGCallPing(Bundle bundle){
			long gid = bundle.getLong("gid");
			int uid = bundle.getInt("uid");
			long stamp = bundle.getLong("stamp");
			LoginService.getInstance().onGCallPing(gid, uid, stamp);
		}
		/**
		 * Media binding gives a session id, ip and short port for the group, in the order gid,
		 * sid, ip, port.
		 */
		public void onGCallBindMedia(Bundle bundle){
			long gid = bundle.getLong("gid");
			int sid = bundle.getInt("sid");
			String ip = bundle.getString("ip");
			short port = bundle.getShort("port");
			LoginService.getInstance().onGCallBindMedia(gid, sid, ip, port);
		}
		/**
		 * The invite carries the group name and the inviter's nick and uid, plus a uuid read last
		 * and passed last.
		 */
		public void onGCallInviteReq(Bundle bundle){
			long gid = bundle.getLong("gid");
			String gname = bundle.getString("gname");
			int uid = bundle.getInt("uid");
			String nick = bundle.getString("nick");
			long stamp = bundle.getLong("stamp");
			
			String uuid = bundle.getString("uuid");
			LoginService.getInstance().onGCallInviteReq(gid, gname, uid, nick, stamp,uuid);
		}
		/**
		 * Detect result: a user count, stamp and sequence number for the group, forwarded in that
		 * order after the gid.
		 */
		public void onGCallDetectRes(Bundle bundle){
			long gid = bundle.getLong("gid");
			int users = bundle.getInt("users");
			long stamp = bundle.getLong("stamp");
			int seq = bundle.getInt("seq");
			LoginService.getInstance().onGCallDetectRes(gid, users, stamp, seq);
		}
		public void onGCallDismiss(Bundle bundle){
			long gid = bundle.getLong("gid");
			LoginService.getInstance().onGCallDismiss(gid);
		}
		/**
		 * Member changes arrive as added and removed uid arrays, and either may be null.
		 */
		public void onGCallMemberChange(Bundle bundle){
			long gid = bundle.getLong("gid");
			int[] adds = bundle.getIntArray("adds");
			int[] dels = bundle.getIntArray("dels");
			LoginService.getInstance().onGCallMemberChange(gid, adds, dels);
		}
		public void onMyNickUpdateSucceed(Bundle bundle){
			int res = bundle.getInt("res");
			LoginService.getInstance().onMyNickUpdateSucceed(res);
		}
		/**
		 * The send result for a single-chat voice mail. Note that LoginService takes uid before
		 * filename, though the bundle lists filename first.
		 */
		public void onSendVoiceMailRes(Bundle bundle){
			int resCode = bundle.getInt("resCode");
			String filename = bundle.getString("filename");
			int uid = bundle.getInt("uid");
			int duration = bundle.getInt("duration");
			int size = bundle.getInt("size");
			long sstamp = bundle.getLong("sstamp");
			long lstamp = bundle.getLong("lstamp");
			long vid = bundle.getLong("vid");
			int fileStatus = bundle.getInt("fileStatus");
			
			String uuid = bundle.getString("uuid");
			LoginService.getInstance().onSendVoiceMailRes(resCode, uid, filename, duration,
					size, sstamp, lstamp, vid, fileStatus,uuid);
		}
		/**
		 * Group voice-mail result. Here gid and vid come before sender in the call, unlike the
		 * picture variant further down.
		 */
		public void onSendGVoiceMailRes(Bundle bundle){
			int resCode = bundle.getInt("resCode");
			String filename = bundle.getString("filename");
			long gid = bundle.getLong("gid");
			long vid = bundle.getLong("vid");
			int sender = bundle.getInt("sender");
			int duration = bundle.getInt("duration");
			int size = bundle.getInt("size");
			long sstamp = bundle.getLong("sstamp");
			long lstamp = bundle.getLong("lstamp");
			int fileStatus = bundle.getInt("fileStatus");
			LoginService.getInstance().onSendGVoiceMailRes(resCode, gid, vid, sender, filename,
					duration, size, sstamp, lstamp, fileStatus);
		}
		/**
		 * An incoming group voice mail with sender nick and "tx", the same extra the single-chat
		 * notify reads.
		 */
		public void onGroupVMail(Bundle bundle){
			int sender = bundle.getInt("sender");
			long gid = bundle.getLong("gid");
			long vid = bundle.getLong("vid");
			int size = bundle.getInt("size");
			int duration = bundle.getInt("duration");
			long sstamp = bundle.getLong("sstamp");
			long lstamp = bundle.getLong("lstamp");
			String file = bundle.getString("filename");
			String nick = bundle.getString("nick");

			String tx = bundle.getString("tx");
			LoginService.getInstance().onGroupVMail(sender, gid, vid, size, duration,
					sstamp, lstamp, file, nick,tx);
		}

		/**
		 * A single-chat picture send result. It has the same keys as the voice-mail result minus
		 * duration and uuid.
		 */
		public void onSendPictureRes(Bundle bundle){
			int resCode = bundle.getInt("resCode");
			String filename = bundle.getString("filename");
			int uid = bundle.getInt("uid");
			int size = bundle.getInt("size");
			long sstamp = bundle.getLong("sstamp");
			long lstamp = bundle.getLong("lstamp");
			long vid = bundle.getLong("vid");
			int fileStatus = bundle.getInt("fileStatus");
			LoginService.getInstance().onSendPictureRes(resCode, uid, filename, size,
					sstamp, lstamp, vid, fileStatus);
		}
		/**
		 * Group picture result. The call passes sender before gid, the reverse of
		 * onSendGVoiceMailRes, so callers must keep each order apart.
		 */
		public void onSendGPictureRes(Bundle bundle){
			int resCode = bundle.getInt("resCode");
			String filename = bundle.getString("filename");
			long gid = bundle.getLong("gid");
			long vid = bundle.getLong("vid");
			int sender = bundle.getInt("sender");
			int size = bundle.getInt("size");
			long sstamp = bundle.getLong("sstamp");
			long lstamp = bundle.getLong("lstamp");
			int fileStatus = bundle.getInt("fileStatus");
			LoginService.getInstance().onSendGPictureRes(resCode, sender, gid, vid, filename, size, sstamp, lstamp, fileStatus);
		}
		/**
		 * Location arrives as two doubles, "lat" and "lot". A typed Bundle getter returns its
		 * default on a type mismatch, so the sender must store doubles here.
		 */
		public void onLbsMsg(Bundle bundle){
			int peer = bundle.getInt("peer");
			double lat = bundle.getDouble("lat");
			double lot = bundle.getDouble("lot");
			String addr = bundle.getString("addr");
			long stamp = bundle.getLong("stamp");
			LoginService.getInstance().onLbsMsg(peer, lat, lot, addr, stamp);
		}
		/**
		 * Crowd start result: a result code, the code used, and a list of users. It goes to
		 * onStartCrowdRes.
		 */
		public void onPCrowdByCodeRes(Bundle bundle){
			int res = bundle.getInt("res");
			int code = bundle.getInt("code");
			ArrayList<ProtoUInfo> items = bundle.getParcelableArrayList("items");
			LoginService.getInstance().onStartCrowdRes(res, code, items);
		}
		/**
		 * A single pushed user for a crowd code. A missing "item" arrives as null.
		 */
		public void onPCrowdPush(Bundle bundle){
			int code = bundle.getInt("code");
			ProtoUInfo item = bundle.getParcelable("item");
			LoginService.getInstance().onCrowdPush(code, item);
		}
		/**
		 * These notify handlers ignore the bundle entirely. They only tell LoginService that a
		 * list changed, and it decides whether to query again.
		 */
		public void onNotifyQueryBuddyAdds(Bundle bundle){
			LoginService.getInstance().onNotifyQueryBuddyAdds();
		}
		public void onNotifyQueryBuddyInviteList(Bundle bundle){
			LoginService.getInstance().onNotifyQueryBuddyInviteList();
		}
		public void onNotifyQueryRecommendList(Bundle bundle){
			LoginService.getInstance().onNotifyQueryRecommendList();
		}
		public void onNotifyQueryGList(Bundle bundle){
			LoginService.getInstance().onNotifyQueryGList();
		}
		public void onNotifyQueryGrpJoinReq(Bundle bundle){
			LoginService.getInstance().onNotifyQueryGrpJoinReq();
		}
		/**
		 * A two-party call start with call id, both ends, session id, media address and stamp. The
		 * port has the signed-short range noted above.
		 */
		public void onCallStart(Bundle bundle){
			long cid = bundle.getLong("cid");
			int caller = bundle.getInt("caller");
			int callee = bundle.getInt("callee");
			int sid = bundle.getInt("sid");
			String ip = bundle.getString("ip");
			short port = bundle.getShort("port");
			long stamp = bundle.getLong("stamp");
			LoginService.getInstance().onCallStart(cid, caller, callee, sid,
					ip, port, stamp);
		}
		/**
		 * A three-party start adds inviter, invitee and a uid array, which is null when absent,
		 * ahead of the session id and media address.
		 */
		public void onCallStart3rd(Bundle bundle){
			long cid = bundle.getLong("cid");
			int inviter = bundle.getInt("inviter");
			int invitee = bundle.getInt("invitee");
			int caller = bundle.getInt("caller");
			int[] uids = bundle.getIntArray("uids");
			int sid = bundle.getInt("sid");
			String ip = bundle.getString("ip");
			short port = bundle.getShort("port");
			long stamp = bundle.getLong("stamp");
			LoginService.getInstance().onCallStart3rd(cid, inviter, invitee, caller,
					uids, sid, ip, port, stamp);
		}
		/**
		 * A call event keeps its type as a plain int. Its values are interpreted only by
		 * LoginService.
		 */
		public void onCallEvent(Bundle bundle){
			long cid = bundle.getLong("cid");
			int type = bundle.getInt("type");
			int uid = bundle.getInt("uid");
			LoginService.getInstance().onCallEvent(cid, type, uid);
		}
		/**
		 * The user-list type is read as a short, unlike onCallEvent's int type. A value stored as
		 * int would read as 0.
		 */
		public void onCallUserList(Bundle bundle){
			long cid = bundle.getLong("cid");
			short type = bundle.getShort("type");
			int[] uids = bundle.getIntArray("uids");
			LoginService.getInstance().onCallUserList(cid, type, uids);
		}
		/**
		 * An incoming single-chat picture reads its file name from "file", like onVoiceMailNotify,
		 * and logs the sender uid before forwarding.
		 */
		private void onPictureNotify(Bundle bundle) {
			int uid = bundle.getInt("uid");
			int type = bundle.getInt("type");
			int size = bundle.getInt("size");
			long sstamp = bundle.getLong("sstamp");
			long lstamp = bundle.getLong("lstamp");
			String filename = bundle.getString("file");
			long vid = bundle.getLong("vid");
			ProtoLog.log("TopcallService.onPictureNotify, uid="+uid);
			LoginService.getInstance().onPictureNotify(uid, type, size, sstamp,
					lstamp, filename, vid);
		}
		/**
		 * A group message carrying a file goes to onGrpMsgPicNotify with a short "type" last. The
		 * duration is read as an int alongside size.
		 */
		public void onGrpImMsg(Bundle bundle) {
			int sender = bundle.getInt("sender");
			long gid = bundle.getLong("gid");

			long vid = bundle.getLong("vid");
			int size = bundle.getInt("size");
			int duration = bundle.getInt("duration");
			long sstamp = bundle.getLong("sstamp");
			long lstamp = bundle.getLong("lstamp");
			String file = bundle.getString("filename");
			String nick = bundle.getString("nick");
			short type = bundle.getShort("type");
			LoginService.getInstance().onGrpMsgPicNotify(sender, gid, vid, size, duration,
					sstamp, lstamp, file, nick, type);
		}
		/**
		 * An incoming single-chat text. Text is passed before nick, and the uuid is passed last.
		 */
		public void onIMSendText(Bundle bundle) {//发送P2P文本消息，本回调只用于接收
			int sender = bundle.getInt("sender");
			int receiver = bundle.getInt("receiver");
			long vid = bundle.getLong("vid");
			long sstamp = bundle.getLong("sstamp");
			long lstamp = bundle.getLong("lstamp");
			String text = bundle.getString("text");
			String nick = bundle.getString("nick");
			
			//UUID:
			String uuid = bundle.getString("uuid");
			LoginService.getInstance().onGetMsgText(sender, receiver, vid, sstamp, lstamp,
					text, nick,uuid);
		}
		/**
		 * A send result matched by vid and uuid, with the result code first.
		 */
		public void onIMSendTextRes(Bundle bundle) {//发送P2P文本消息，本回调只用于发送
			int res = bundle.getInt("res");
			long vid = bundle.getLong("vid");
			//UUID;
			String uuid = bundle.getString("uuid");
			LoginService.getInstance().onMsgTextSendRes(res, vid,uuid);
		}

		/**
		 * A group text. Note that onGetGrpMsgText takes nick before text, the reverse of the
		 * single-chat onGetMsgText.
		 */
		public void onGrpIMSendText(Bundle bundle) {//发送群组文本消息，本回调只用于接收
			long gid = bundle.getLong("gid");
			int sender = bundle.getInt("sender");
			long vid = bundle.getLong("vid");
			long sstamp = bundle.getLong("sstamp");
			long lstamp = bundle.getLong("lstamp");
			String text = bundle.getString("text");
			String nick = bundle.getString("nick");
            //UUID
			String uuid = bundle.getString("uuid");
			LoginService.getInstance().onGetGrpMsgText(sender, gid, vid, sstamp,
					lstamp, nick, text,uuid);
		}
		/**
		 * A group send result. The gid sits between the result code and vid.
		 */
		public void onGrpIMSendTextRes(Bundle bundle) {//发送群组文本消息，本回调只用于发送
			int res = bundle.getInt("res");
			long gid = bundle.getLong("gid");
			long vid = bundle.getLong("vid");
			//UUID
			String uuid = bundle.getString("uuid");
			LoginService.getInstance().onGrpMsgTextSendRes(res, gid, vid,uuid);
		}
		/**
		 * Forwards from, to and type as ints. The type is not interpreted here.
		 */
		public void onMagicAction(Bundle bundle) {
			int from = bundle.getInt("from");
			int to = bundle.getInt("to");
			int type = bundle.getInt("type");
			LoginService.getInstance().onMagicAction(from, to, type);
		}
		/**
		 * Offline messages come as a list plus a separate "total". The total is not compared with
		 * the list size, and the list is passed first.
		 */
		public void onOffLineImMsgs(Bundle bundle) {
			int total = bundle.getInt("total");
			ArrayList<ProtoIMInfo> items = bundle
					.getParcelableArrayList("items");
			LoginService.getInstance().onOffLineImMsgs(items, total);
		}
		
		/**
		 * Check-in reads "lat" and "lot" as ints, unlike onLbsMsg, which reads doubles, so the
		 * sender must store int values here or both read as 0.
		 */
		public void onCheckin(Bundle bundle) {
			int uid = bundle.getInt("uid");
			int lat = bundle.getInt("lat");
			int lot = bundle.getInt("lot");
			String addr = bundle.getString("address");
			String status = bundle.getString("status");
			long stamp = bundle.getLong("stamp");
			LoginService.getInstance().onCheckin(uid, lat, lot, addr, status, stamp);
		}

		/**
		 * The group name is read from the "nick" extra and forwarded as name, followed by the
		 * uuid.
		 */
		public void onSendGroupCardRes(Bundle bundle){
			int res = bundle.getInt("res");
			int peer = bundle.getInt("peer");
			int members = bundle.getInt("members");
			long gid = bundle.getLong("gid");
			long sstamp = bundle.getLong("sstamp");
			String name = bundle.getString("nick");
			//UUID
	        String uuid = bundle.getString("uuid");
			LoginService.getInstance().onSendGroupCardRes(res,peer,members,gid,sstamp,name,uuid);
		}

		/**
		 * An incoming group card uses the same keys as the send result, with sender and receiver
		 * in place of peer and result.
		 */
		public void onRecvGroupCard(Bundle bundle){
			int sender = bundle.getInt("sender");
			int receiver = bundle.getInt("receiver");
			int members = bundle.getInt("members");
			long gid = bundle.getLong("gid");
			long sstamp = bundle.getLong("sstamp");
			String name = bundle.getString("nick");
			
			//UUID
	        String uuid = bundle.getString("uuid");
	        
			LoginService.getInstance().onRecvGroupCard(sender,receiver,members,gid,sstamp,name,uuid);
		}
		
		/**
		 * Incoming group join requests arrive as one parcelable list under "reqIn", null when
		 * absent.
		 */
		public void onQueryGrpReqInRes(Bundle bundle){
			ArrayList<ProtoGrpReqInfo> reqIn = bundle.getParcelableArrayList("reqIn");
			LoginService.getInstance().onQueryGrpReqInRes(reqIn);
		}
		
		/**
		 * Outgoing group join requests use the "reqOut" key. Otherwise this mirrors
		 * onQueryGrpReqInRes.
		 */
		public void onQueryGrpReqOutRes(Bundle bundle) {
			ArrayList<ProtoGrpReqInfo> reqOut =bundle.getParcelableArrayList("reqOut");
			LoginService.getInstance().onQueryGrpReqOutRes(reqOut);
		}
		
		/**
		 * A permit tip names the group, the operator uid, the requesting uid and a stamp, in that
		 * order.
		 */
		public void onPPermitGrpRequestTip(Bundle bundle){
			long gid = bundle.getLong("gid");
			int optUid = bundle.getInt("optUid");
			int reqUid = bundle.getInt("reqUid");
			long stamp = bundle.getLong("stamp");
			LoginService.getInstance().onPPermitGrpRequestTip(gid,optUid,reqUid,stamp);
		}
		
		/**
		 * A video start carries a call id, while the stop below carries only the two uids.
		 */
		public void onStartVideo(Bundle bundle){
			int inviter = bundle.getInt("inviter"); 
			int invitee = bundle.getInt("invitee");
			long cid = bundle.getLong("cid");
			LoginService.getInstance().onStartVideo(inviter,invitee,cid);
		}
		
		/**
		 * Forwards inviter and invitee only. No call id is read for a stop.
		 */
		public void onStopVideo(Bundle bundle){
			int inviter = bundle.getInt("inviter"); 
			int invitee = bundle.getInt("invitee");
			LoginService.getInstance().onStopVideo(inviter,invitee);
		}
		
		/**
		 * The video start result passes cid before res, the reverse of the order the extras are
		 * read.
		 */
		public void onStartVideoRes(Bundle bundle){
			long cid = bundle.getLong("cid"); 
			int res = bundle.getInt("res");
			LoginService.getInstance().onStartVideoRes(cid,res);
		}
	}
}
