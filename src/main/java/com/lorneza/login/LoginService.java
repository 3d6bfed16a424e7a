/*
 * Keeps one process-wide instance that connects the app's screens and services to two transports.
 * The first is an ICoreService handed in through setCoreService, used for login, calls, group
 * calls and messages. The second is an HttpSDK built in the constructor, used for profiles,
 * images, groups and contacts. Outgoing requests add the current uid from settings or ProtoMyInfo
 * and forward the call. Results return through the IHttpListener methods and the on* handlers,
 * which post DBService tasks, run UI tasks on the active activity's UI thread, and raise
 * notifications or sounds. Shared state includes throttle stamps per uid and gid, the last
 * group-list and retry times, and offline-message buffers plus a vid map that decide when a batch
 * is stored and whether a ring plays once per login.
 */
package com.lorneza.login;

import android.app.Activity;
import android.content.Context;
import android.os.RemoteException;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.Toast;
import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.BuddyAddCityActivity;
import com.lorneza.activity.CheckinActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallApplication;
import com.lorneza.app.TopcallSettings;
import com.lorneza.bulletin.BulletinService;
import com.lorneza.call.CallService;
import com.lorneza.checkin.CheckinService;
import com.lorneza.city.CityService;
import com.lorneza.crowd.CrowdService;
import com.lorneza.db.DBService;
import com.lorneza.db.task.DBAddBuddyCardTask;
import com.lorneza.db.task.DBAddBuddySourceTask;
import com.lorneza.db.task.DBAddBuddyTask;
import com.lorneza.db.task.DBAddBulletinTask;
import com.lorneza.db.task.DBAddCalendarTask;
import com.lorneza.db.task.DBAddCallTask;
import com.lorneza.db.task.DBAddCheckinTask;
import com.lorneza.db.task.DBAddContactTask;
import com.lorneza.db.task.DBAddGroupJoinInfoTask;
import com.lorneza.db.task.DBAddGroupMemberChangeTask;
import com.lorneza.db.task.DBAddGroupTask;
import com.lorneza.db.task.DBAddGrpJoinReqInTask;
import com.lorneza.db.task.DBAddGrpJoinReqOutTask;
import com.lorneza.db.task.DBAddGuestTask;
import com.lorneza.db.task.DBAddHttpRetryTask;
import com.lorneza.db.task.DBAddImageTask;
import com.lorneza.db.task.DBAddLbsLogTask;
import com.lorneza.db.task.DBAddLbzTask;
import com.lorneza.db.task.DBAddOffLineImMsgTask;
import com.lorneza.db.task.DBAddSearchGroupsTask;
import com.lorneza.db.task.DBBatchUpdateBuddyNewTask;
import com.lorneza.db.task.DBCreateBubbleTask;
import com.lorneza.db.task.DBGroupListGetTask;
import com.lorneza.db.task.DBRefreshContactTask;
import com.lorneza.db.task.DBRemoveBuddyTask;
import com.lorneza.db.task.DBRemoveCityUserTask;
import com.lorneza.db.task.DBRemoveGroupTask;
import com.lorneza.db.task.DBRemoveGrpJoinInfoTask;
import com.lorneza.db.task.DBRemoveHttpRetryTask;
import com.lorneza.db.task.DBRemoveImageTask;
import com.lorneza.db.task.DBSaveGroupTask;
import com.lorneza.db.task.DBUpdateBuddyInvinTask;
import com.lorneza.db.task.DBUpdateBuddyInvoutTask;
import com.lorneza.db.task.DBUpdateBuddyNewTask;
import com.lorneza.db.task.DBUpdateContactTask;
import com.lorneza.db.task.DBUpdateHttpRetryTask;
import com.lorneza.download.DownloadInfo;
import com.lorneza.download.FileDownloadService;
import com.lorneza.group.GroupService;
import com.lorneza.group.task.QueryGroupListTask;
import com.lorneza.http.HttpSDK;
import com.lorneza.im.IMPictureService;
import com.lorneza.image.ImageService;
import com.lorneza.image.PhotoWallService;
import com.lorneza.lbs.LbsService;
import com.lorneza.login.data.BuddySourceInfo;
import com.lorneza.login.util.NetMonitor;
import com.lorneza.mipush.MiPushService;
import com.lorneza.model.CalendarItem;
import com.lorneza.model.CallLogInfo;
import com.lorneza.msg.GrpMsgInfo;
import com.lorneza.msg.MsgInfo;
import com.lorneza.msg.MsgLogService;
import com.lorneza.notify.NotifyHelper;
import com.lorneza.notify.NotifyService;
import com.lorneza.protobase.ProtoBuddyCardInfo;
import com.lorneza.protobase.ProtoBulletinInfo;
import com.lorneza.protobase.ProtoCheckin;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoContact;
import com.lorneza.protobase.ProtoDevice;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoGrpReqInfo;
import com.lorneza.protobase.ProtoHttpRetry;
import com.lorneza.protobase.ProtoIMInfo;
import com.lorneza.protobase.ProtoImageInfo;
import com.lorneza.protobase.ProtoInviteInfo;
import com.lorneza.protobase.ProtoLbsInfo;
import com.lorneza.protobase.ProtoLbzInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoRingInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.protobase.ProtoWorker;
import com.lorneza.ringtone.RingtoneService;
import com.lorneza.service.ICoreService;
import com.lorneza.sound.SoundService;
import com.lorneza.ui.task.UIAddBulletinTask;
import com.lorneza.ui.task.UIBindCheckTask;
import com.lorneza.ui.task.UIBindMobileTask;
import com.lorneza.ui.task.UIBindPassportTask;
import com.lorneza.ui.task.UIBuddyInviteTask;
import com.lorneza.ui.task.UIChangePasswordTask;
import com.lorneza.ui.task.UICheckOnlineResTask;
import com.lorneza.ui.task.UICreateGroupResTask;
import com.lorneza.ui.task.UICrowdRefreshTask;
import com.lorneza.ui.task.UIFeedBackTask;
import com.lorneza.ui.task.UIGCallBindMediaTask;
import com.lorneza.ui.task.UIGCallInviteReqTask;
import com.lorneza.ui.task.UIGCallJoinMicResTask;
import com.lorneza.ui.task.UIGCallJoinResTask;
import com.lorneza.ui.task.UIGCallLeaveResTask;
import com.lorneza.ui.task.UIGInfoGetTask;
import com.lorneza.ui.task.UIGetPeerStatusTask;
import com.lorneza.ui.task.UIGroupDismissTask;
import com.lorneza.ui.task.UIGroupExtendSetResTask;
import com.lorneza.ui.task.UIGroupLogAddItemTask;
import com.lorneza.ui.task.UIGroupSearchResTask;
import com.lorneza.ui.task.UIGrpDeleteResTask;
import com.lorneza.ui.task.UIGrpLeaveResTask;
import com.lorneza.ui.task.UIGrpSetResTask;
import com.lorneza.ui.task.UIHoldReqTask;
import com.lorneza.ui.task.UIInviteCallAckTask;
import com.lorneza.ui.task.UIInviteCallResTask;
import com.lorneza.ui.task.UIJoinGroupReqSendResTask;
import com.lorneza.ui.task.UIJoinGroupTask;
import com.lorneza.ui.task.UIJoinedCallTask;
import com.lorneza.ui.task.UIKickoffTask;
import com.lorneza.ui.task.UILoginConnTask;
import com.lorneza.ui.task.UILoginDisconnTask;
import com.lorneza.ui.task.UILoginResTask;
import com.lorneza.ui.task.UILogoffTask;
import com.lorneza.ui.task.UIMagicBusyTask;
import com.lorneza.ui.task.UIMagicHiTask;
import com.lorneza.ui.task.UIMagicShakeTask;
import com.lorneza.ui.task.UIMyNickUpdateTask;
import com.lorneza.ui.task.UINotifyAddBuddyFailTask;
import com.lorneza.ui.task.UIPhotoWallQueryTask;
import com.lorneza.ui.task.UIPhotoWallSetPortraitTask;
import com.lorneza.ui.task.UIPhotoWallSetTask;
import com.lorneza.ui.task.UIPlayDownoladGVMailTask;
import com.lorneza.ui.task.UIPlayDownoladVMailTask;
import com.lorneza.ui.task.UIQueryGustInfoFailTask;
import com.lorneza.ui.task.UIRefreshAddBuddyStatusTask;
import com.lorneza.ui.task.UIRefreshBuddyListTask;
import com.lorneza.ui.task.UIRefreshMatchListTask;
import com.lorneza.ui.task.UIRegCodeResTask;
import com.lorneza.ui.task.UIRegResTask;
import com.lorneza.ui.task.UIRegWeiboResTask;
import com.lorneza.ui.task.UIRemoveGrpJoinReqTask;
import com.lorneza.ui.task.UISearchUInfoTask;
import com.lorneza.ui.task.UISendBuddyCardResTask;
import com.lorneza.ui.task.UISendJoinGroupResTask;
import com.lorneza.ui.task.UIUnbindMobileTask;
import com.lorneza.ui.task.UIUpdateBigPictureTask;
import com.lorneza.ui.task.UIUpdateBuddyLbsInfoTask;
import com.lorneza.ui.task.UIUpdateBuddyLbsMapTask;
import com.lorneza.ui.task.UIUpdateBuddyLogItemTask;
import com.lorneza.ui.task.UIUpdateBuddyRemarkTask;
import com.lorneza.ui.task.UIUpdateImageTask;
import com.lorneza.ui.task.UIUpdateMainFrameRedPointTask;
import com.lorneza.ui.task.UIUpdateUInfoTask;
import com.lorneza.util.DisplayHelper;
import com.lorneza.util.GroupHelper;
import com.lorneza.util.OutLogInfoHelper;
import com.lorneza.util.PhoneHelper;
import com.lorneza.util.PhoneInfo;
import com.lorneza.util.PopupUI;
import com.lorneza.util.TimeHelper;
import com.lorneza.voicemail.VoiceMailService;
import com.syrotix.R;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Holds the service lifecycle, the login and network state checks, and
 * forwards call and buddy requests to the core service and the HTTP layer.
 *
 * Forwards profile, contact, image and group requests to the HTTP SDK or the core service. Most
 * methods are synchronized on this instance and log exceptions instead of throwing them.
 *
 * Wraps group, call, message and retry requests to HttpSDK and the core service; each wrapper logs
 * exceptions and never rethrows them to the caller.
 *
 * Bridges HttpSDK callbacks to the other services and to the UI thread. UI tasks are posted only
 * when an active activity exists; otherwise the update is dropped, sometimes with an error logged.
 * The synchronized request methods serialize calls into mHttpSDK, and they log failures instead of
 * throwing them.
 *
 * Receives HTTP callbacks and protocol events for voice mail, pictures and group calls. The
 * synchronized methods share mVMRecvPath and the offline ring state. The group call handlers are
 * not synchronized.
 *
 * Receives HTTP and protocol results, then updates the database, the active screen and sound or
 * notification alerts. Most handlers are synchronized on this instance, so they run one at a time.
 *
 * Receives protocol and HTTP callbacks. The stateful handlers are synchronized so the offline
 * buffers and the once-only ring flag are changed by one thread at a time.
 */
public class LoginService implements HttpSDK.IHttpListener {

	public final static int ID_TYPE_UID = 0;
	public final static int ID_TYPE_GID = 1;
	/**
	 * Set lazily by getInstance and cleared by releaseInstance after release() has shut the core
	 * service down.
	 */
	private static LoginService sInstance = null;
	/**
	 * Null until setCoreService is called and null again after release(). Most wrappers check it
	 * first and only log, so calls made while it is null are dropped, not queued.
	 */
	private ICoreService mCoreService = null;
	/**
	 * Built once in the constructor with this instance as listener and never reassigned, so the
	 * HTTP wrappers work even while no core service is bound.
	 */
	private HttpSDK mHttpSDK = null;
	/**
	 * Network type last accepted by notifyNetChange, seeded from NetMonitor at construction. It is
	 * only overwritten while not logged in, so during a session it can differ from the real
	 * network.
	 */
	private int mNetType = ProtoConst.NetType.NET_NONE;
	/**
	 * Wall-clock milliseconds of the last group-list request sent by queryGList. The value 0 means
	 * no request yet and forces the next one.
	 */
	private long mLastQueryGList = 0;
	/**
	 * Wall-clock milliseconds of the last httpRetry pass. A pass within 60,000 ms of it is
	 * skipped.
	 */
	private long mLastHttpRetry = 0;
	/**
	 * Voice-mail receive folder, refreshed from VoiceMailService at the start of each voice-mail
	 * notification before a file name is joined to it.
	 */
	private String mVMRecvPath = "";
	/**
	 * Maps a group call uuid to its send stamp. When res is 0 and the uuid has no entry, the
	 * current server stamp is used instead.
	 */
	private HashMap<String, Long> mGCallUUidToStamp = new HashMap<String, Long>();
	/**
	 * Vids of personal and group voice mails and pictures that arrived in an offline batch. A
	 * download result checks this map so that only the first offline item rings, then removes the
	 * vid. The Short value itself is never read.
	 */
	private HashMap<Long, Short> mOffLineMsgMap = new HashMap<Long, Short>();
	/**
	 * Personal offline messages, buffered across onOffLineImMsgs calls until the buffered count
	 * reaches the total announced by the server.
	 */
	private ArrayList<MsgInfo> mOffLineVms = new ArrayList<MsgInfo>();
	/**
	 * Group counterpart of mOffLineVms. Both buffers are flushed together and emptied by
	 * clearOffLineList.
	 */
	private ArrayList<GrpMsgInfo> mOffLineGvms = new ArrayList<GrpMsgInfo>();
	/**
	 * Gid to wall-clock milliseconds of the last group-info request. It drops repeat queries for
	 * the same gid within 20,000 ms.
	 */
	private HashMap<Long, Long> mGInfoQueryMap = new HashMap<Long, Long>();
	/**
	 * Uid to wall-clock milliseconds of the last profile request. queryUInfo and queryGuest share
	 * it, so a query through either method blocks the other for 10 minutes.
	 */
	private SparseArray<Long> mUInfoQueryMap = new SparseArray<Long>();
	/**
	 * Baseline stamp for the unread reminder in keepAlive. It stays 0 until the first keepAlive
	 * call.
	 */
	private long mNotifyStamp = 0;
	/**
	 * Set once an offline-batch item has rung or notified, so later offline items stay quiet.
	 * onLoginRes clears it for the next session.
	 */
	private boolean mHadOffLineMsgRing = false;

	/**
	 * Creates the instance on first use. The second null check inside the class lock stops two
	 * racing callers from each building one; the constructor creates an HttpSDK and reads
	 * settings, so a second build would repeat that work.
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
	 * Shuts the core service down through release() and drops the instance. The next getInstance
	 * builds a fresh one, which reloads uid and passport from settings.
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
	 * Runs once per instance. It wires HttpSDK to this listener and, when a non-zero uid was
	 * saved, copies that uid and the saved passport into ProtoMyInfo. It also records the current
	 * network type. With a saved uid of 0, ProtoMyInfo is left untouched.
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
		mNetType = NetMonitor.detectNetwork(TopcallApplication.context());
	}

	/**
	 * Stores the core service binding; passing null makes later core-bound calls log and return.
	 * Nothing is resent when a binding arrives, so login has to be called afterwards.
	 */
	public void setCoreService(ICoreService s) {
		mCoreService = s;
	}

	public boolean hasCoreService() {
		return (mCoreService != null);
	}

	/**
	 * Sends the device model and device string over HTTP. The answer arrives in
	 * onQueryDeviceInfoRes, which only logs it.
	 */
	public void queryDeviceInfo() {
		try {
			mHttpSDK.queryDeviceInfo(PhoneHelper.getDeviceModel(), PhoneHelper.getDevice());
		} catch (Exception ex) {
			ProtoLog.error("LoginService.register1, ex=" + ex.getMessage());
		}
	}

	/**
	 * First registration step: asks the server to send a code to the mobile number. onUdbReg1Res
	 * reports the result to the active screen.
	 */
	public void register1(String mobile, String device) {
		try {
			mHttpSDK.register1(mobile, device);
		} catch (Exception ex) {
			ProtoLog.error("LoginService.register1, ex=" + ex.getMessage());
		}
	}

	/**
	 * Second registration step: submits the code. onUdbReg2Res adopts the returned uid when it is
	 * non-zero.
	 */
	public void register2(String mobile, String code) {
		try {
			mHttpSDK.register2(mobile, code);
		} catch (Exception ex) {
			ProtoLog.error("LoginService.register2, ex=" + ex.getMessage());
		}
	}
	/**
	 * Registration by an external account id. The result arrives in onUdbRegWeiboRes and is
	 * handled like the second registration step.
	 */
	public void registerWeibo(String weibo) {
		try {
			mHttpSDK.registerWeibo(weibo);
		} catch (Exception ex) {
			ProtoLog.error("LoginService.register2, ex=" + ex.getMessage());
		}
	}

	/**
	 * Auto-login with the cached identity. isLogining is true both while logging in and once
	 * logged in, so a second call during a session does nothing, and a kicked-off status blocks it
	 * too. The outcome arrives later in onLoginRes.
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
			// The uid is read from settings rather than from ProtoMyInfo, so the uid saved by
			// registration or by an earlier login is the one sent.
			int uid = TopcallSettings.getInstance().getUid();
			String device = PhoneHelper.getDeviceId(TopcallApplication
					.context());
			// The device id is cached in ProtoMyInfo before the request goes out.
			ProtoMyInfo.getInstance().setDevice(device);
			String appVer = PhoneHelper.getAppVersionName();
			String deviceModel = PhoneHelper.getDeviceModel();

			// The nick comes from the user's own buddy row and falls back to an empty string when
			// that row or its nick is missing.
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
			int os = ProtoConst.OS.ANDROID;
			if ( PhoneInfo.getInstance().getBrand() == PhoneHelper.PHONE_XIAOMI )
				os = ProtoConst.OS.XIAOMI;
			// Example: uid 0 with passport "" stops here. Uid 0 with a passport set still goes on
			// to the core login.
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
	 * Explicit login. The passport goes to both ProtoMyInfo and settings, the password only to
	 * ProtoMyInfo, so after a restart the constructor restores only the passport. It then runs the
	 * same checks as login(); that nested call re-enters this object's lock on the same thread,
	 * which Java allows.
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

	/**
	 * Asks the core service to log off. The uid and passport kept in settings are left unchanged
	 * here.
	 */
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

	/**
	 * Forwards a check-in to the core service. A missing core service is only logged.
	 */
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

	/**
	 * Shuts the core service down and drops the reference even when release throws. After that,
	 * every core-bound wrapper takes its null branch until setCoreService is called again.
	 */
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
	 * Forwards only real changes of network type. The core service hears every differing value,
	 * but mNetType is updated only when not logged in. Example: mNetType is Wi-Fi, the user is
	 * logged in, and mobile is reported twice; both reports reach the core service and mNetType
	 * stays Wi-Fi.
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

			if (!isLogined()) {
				mNetType = net;
				// network type 1: retry pending http requests
				if (mNetType == ProtoConst.NetType.NET_WIFI) {
					httpRetry();
				}
			}
		}
	}


	/**
	 * Turns periodic keep-alive stamps into a reminder about unhandled items. The first stamp, or
	 * one earlier than the baseline, only becomes the new baseline. After more than 10,800,000
	 * past the baseline (three hours if the stamps are milliseconds), with items pending, it skips
	 * at midnight or when the app was opened after the newest message. Otherwise, in the
	 * background only, it notifies, plays the voice-mail sound and vibrates. Whenever items are
	 * pending, the baseline moves to this stamp.
	 */
	public synchronized void keepAlive(long stamp) {
		ProtoLog.log("LoginService.keepAlive, stamp=" + stamp);

		if (mNotifyStamp == 0 || stamp < mNotifyStamp) {
			mNotifyStamp = stamp;
			return;
		}

		// Example: baseline 1,000,000 and stamp 11,900,000 give a diff of 10,900,000, which
		// exceeds 10,800,000, so the unhandled count is read.
		long diff = stamp - mNotifyStamp;
		if (diff > 3 * 3600 * 1000) {
			int cnt = DBService.getInstance().getAllUnHandledCount();
			// With nothing unhandled the baseline stays, so every later keep-alive past the window
			// reads the count again.
			if (cnt > 0) {
				if (TimeHelper.isMidNight()) {
					mNotifyStamp = stamp;
					return;
				}

				long openApp = TopcallSettings.getInstance().getOpenAppStamp();
				long newMsg = TopcallSettings.getInstance().getNewMsgStamp();
				if (openApp > newMsg) {
					mNotifyStamp = stamp;
					return;
				}

				if (PhoneHelper.isBackground(TopcallApplication.context())) {
					NotifyHelper.getInstance().showUnhandleNewMsg(cnt);
					// The sound call is told whether an app call or a native phone call is in
					// progress.
					boolean talking = CallService.getInstance().isTalking();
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
	 * Unsynchronized status probe that returns false when the core service is missing or the
	 * status call throws. getStatus is called twice, once for the log and once for the test, so
	 * the two readings can differ.
	 */
	public boolean isLogined() {
		boolean bRet = false;
		if (mCoreService != null) {
			try {
				ProtoLog.log("LoginService.isLogined, mCoreService.getStatus()="
								+ mCoreService.getStatus());
				// status 4: logged in
				if (mCoreService.getStatus() == LoginSDK.STATUS_LOGINED)
					bRet = true;
			} catch (Exception ex) {
				ProtoLog.error("LoginService.isLogined, ex=" + ex.getMessage());
			}
		}
		return bRet;
	}

	/**
	 * True while logging in and also once logged in; login() relies on this to refuse a second
	 * attempt.
	 */
	public boolean isLogining() {
		boolean bRet = false;
		if (mCoreService != null) {
			try {
				int t = mCoreService.getStatus();
				// status 4: logged in, status 3: logging in
				if (t == LoginSDK.STATUS_LOGINED || t == LoginSDK.STATUS_LOGINING)
					bRet = true;
			} catch (Exception ex) {
				ProtoLog.error("LoginService.isLogining, ex=" + ex.getMessage());
			}
		}
		return bRet;
	}

	/**
	 * True only for the kicked-off status; while it holds, login() refuses to auto-login.
	 */
	public boolean isKickoff() {
		boolean bRet = false;
		if (mCoreService != null) {
			try {
				// status 7: kicked off
				if (mCoreService.getStatus() == LoginSDK.STATUS_KICKOFF)
					bRet = true;
			} catch (Exception ex) {
				ProtoLog.error("LoginService.isKickoff, ex=" + ex.getMessage());
			}
		}
		return bRet;
	}

	/**
	 * The call-signalling wrappers from here on pass their arguments to the core service
	 * unchanged. They log a missing service or any exception and return nothing, so callers cannot
	 * tell whether the request went out.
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


	/**
	 * onInviteReq passes res 1 here when a call arrives from the user's own uid.
	 */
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

	/**
	 * The core call takes inviter before sid, the reverse of this method's parameter order.
	 */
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

	/**
	 * Tells the core service that this side left call session sid with peer.
	 */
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

	/**
	 * Keep-alive for an active call session. Like the other call wrappers it is synchronized, so
	 * pings wait behind any other request running on this instance.
	 */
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

	/**
	 * Sends end-of-call statistics in one request: start and end times, round trip, play and
	 * record sequences, both network types and loss.
	 */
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

	/**
	 * Forwards a scheduled call identified by uuid for peer at stamp. Unlike most wrappers, this
	 * one is not synchronized.
	 */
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

	/**
	 * Starts a call through the core service. A null nick is logged as an empty string but
	 * forwarded as given.
	 */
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

	/**
	 * A cid of 0 is ignored before the core service is touched, so no start is reported for a call
	 * without an id.
	 */
	public void callStart(int res, long cid) {
		ProtoLog.log("LoginService.callStart res = " + res + ", cid = " + cid);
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

	/**
	 * Asks the core service to add peer to call cid.
	 */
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

	/**
	 * Buddy invitation over HTTP; a peer uid of 0 is dropped. It does not need the core service,
	 * and the answer arrives in onBuddyInviteRes.
	 */
	public synchronized void inviteBuddy(int myUid, String myNick, int peerUid, String nick, int source, String msg) {
		ProtoLog.log("LoginService.inviteBuddy, uid=" + peerUid);
		if (peerUid == 0)
			return;

		try {
			mHttpSDK.inviteBuddy(myUid, myNick, peerUid, nick, source, msg);
		} catch (Exception ex) {
			ProtoLog.error("LoginService.inviteBuddy, ex=" + ex.getMessage());
		}
	}

	/**
	 * Reports this side's network type and signal strength to peer for session sid.
	 */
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

	/**
	 * Video control wrappers. The matching incoming events are handled by onStartVideo,
	 * onStopVideo and onStartVideoRes, which pass them to CallService.
	 */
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
	
	/**
	 * Invitation variants for NFC and QR code. They go over HTTP without the peer-uid check that
	 * inviteBuddy makes.
	 */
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
	
	/**
	 * Sends feedback text. onFeedbackRes posts a UI task when the server acknowledges it.
	 */
	public synchronized void feedback(int uid, String model, String msg) {
		ProtoLog.log("LoginService.feedback, uid=" + uid + ", model=" + model + ", msg" + msg);
		try {
			mHttpSDK.feedback(uid, model, msg);
		} catch (Exception ex) {
			ProtoLog.error("LoginService.feedback, ex=" + ex.getMessage());
		}
	}

	/**
	 * One-sided buddy add that uses the uid from settings. On failure, onBuddyAddRes shows a
	 * toast.
	 */
	public synchronized void addBuddySimplex(int peer, String nick, int source) {
		try {
			mHttpSDK.addBuddySimplex(TopcallSettings.getInstance().getUid(),
					peer, nick, source);
		} catch (Exception ex) {
			ProtoLog.error("LoginService.addBuddySimplex, ex=" + ex.getMessage());
		}
	}

	/**
	 * Answers a buddy invitation with res over HTTP.
	 */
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
	 * Returns the core service's server-adjusted time for the current local clock. Without a core
	 * service, or when the call throws, the local System.currentTimeMillis value is returned, so
	 * callers always get a usable stamp.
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

	/**
	 * Asks the core service for buddy additions newer than the newest stamp in the buddy table.
	 * The switch only filters out the no-network case; Wi-Fi and every other type send the same
	 * request.
	 */
	public synchronized void queryBuddyAdds() {
		ProtoLog.log("LoginService.queryBuddyAdds");
		if (mCoreService == null) {
			ProtoLog.error("LoginService.queryBuddyAdds, mCoreService is null. ");
			return;
		}

		int net = NetMonitor.detectNetwork(TopcallApplication.context());
		long latestStamp = DBService.getInstance().getBuddyTable()
				.getLatestBuddyStamp();
		ProtoLog.log("LoginService.queryBuddyAdds, latestStamp=" + latestStamp);
		// network type 0: no network
		switch (net) {
		case ProtoConst.NetType.NET_NONE:
			return;
		case ProtoConst.NetType.NET_WIFI:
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

	/**
	 * The invite-table stamp is divided by 1000 before sending, so 5,000,123 goes out as 5,000.
	 * onBuddyInviteListRes stores its stamps with the same division. The DB and network reads sit
	 * inside the try, so their failures are logged as well.
	 */
	public synchronized void queryBuddyInviteList() {
		ProtoLog.log("LoginService.queryBuddyInviteList");
		if (mCoreService == null) {
			ProtoLog.error("LoginService.queryBuddyInviteList, mCoreService is null. ");
			return;
		}

		try {
			int net = NetMonitor.detectNetwork(TopcallApplication.context());
			long lastStamp = DBService.getInstance().getBuddyNewTable()
					.getLastIvtStamp() / 1000;

			// network type 0: no network
			switch (net) {
			case ProtoConst.NetType.NET_NONE:
				return;
			case ProtoConst.NetType.NET_WIFI:
				mCoreService.queryBuddyInviteList(lastStamp);
				return;
			default:
				break;
			}

			mCoreService.queryBuddyInviteList(lastStamp);
		} catch (Exception ex) {
			ProtoLog.error("LoginService.queryBuddyInviteList, ex="
							+ ex.getMessage());
		}

	}
	
	/**
	 * Not synchronized. With no network nothing is sent; Wi-Fi and other types send the same
	 * request with the newest recommendation stamp.
	 */
	public void queryRecommendList() {
		ProtoLog.log("LoginService.queryRecommendList");
		if(mCoreService == null) {
			ProtoLog.error("LoginService.queryRecommendList, mCoreService is null. ");
		}else {
			try{
				long lastStamp = DBService.getInstance().getBuddyNewTable().getlatestRecommendStamp();
				int netType = NetMonitor.detectNetwork(TopcallApplication.context());				
				switch (netType) {
				case ProtoConst.NetType.NET_NONE:
					// no network
					break;
				case ProtoConst.NetType.NET_WIFI:					
					mCoreService.queryRecommendList(lastStamp);
					break;
				default:					
					mCoreService.queryRecommendList(lastStamp);
					break;					
				}				
			}catch(Exception ex) {
				ProtoLog.error("LoginService.queryRecommendList, ex=" + ex.getMessage());
			}
		}		
	}
	
	/**
	 * Skips uid 0. Unless forcequery is set, a uid that already has an entry in mUInfoQueryMap
	 * younger than 10 minutes (600000 ms) returns before any network or database work.
	 */
	public synchronized void queryUInfo(int uid,boolean forcequery, boolean forAll) {
		ProtoLog.log("LoginService.queryUInfo, uid=" + uid);
		if(uid == 0) return;
		long ctime = System.currentTimeMillis();
		if(!forcequery && mUInfoQueryMap.indexOfKey(uid)>= 0) {
			long qtime = mUInfoQueryMap.get(uid);
			if(ctime - qtime < 10 * 60 * 1000) {
				return;
			}
		}
		// The throttle stamp is written before the buddy-table lookup, so a uid that is not a
		// buddy is still held off for 10 minutes and never reaches the network from here.
		mUInfoQueryMap.put(uid, ctime);
		
		int netType = NetMonitor.detectNetwork(TopcallApplication.context());	
		try{
			ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(uid);		
			if(uinfo == null) {
				ProtoLog.error("LoginService.queryUInfo, uinfo==null.");
				return;
			}
			switch (netType) {
			case ProtoConst.NetType.NET_NONE:
				break;
			case ProtoConst.NetType.NET_WIFI:
				// On Wi-Fi the profile is refreshed when it was never queried, is older than 20
				// minutes (1,200,000 ms), or has no nick, and lastQuery is stamped whenever the
				// request goes out. Example: lastQuery 15 minutes ago with a nick set sends
				// nothing.
				if(uinfo.lastQuery == 0 || (uinfo.lastQuery + 20 * 60 * 1000) < ctime || uinfo.nick == null) {
					mHttpSDK.queryUInfo(TopcallSettings.getInstance().getUid(), uid);
					
					if(forAll) {
						// With forAll, a row without a passport also gets a passport query and a
						// remark query.
						if(uinfo.passport == null || uinfo.passport.length() == 0) {
							mHttpSDK.queryPassport(uid);							
							queryBuddyRemark(uid);							
						}
					}
					// lastQuery is set on the object that getBuddy returned; no DB task is posted
					// here.
					uinfo.lastQuery = ctime;					
				}
				break;
			default:
				// On other networks the window is 10 minutes, and lastQuery is stamped only when
				// forAll is set.
				if(uinfo.lastQuery == 0 || (uinfo.lastQuery + 10 * 60 * 1000) < ctime || uinfo.nick == null) {
					mHttpSDK.queryUInfo(TopcallSettings.getInstance().getUid(), uid);
					
					if(forAll) {
						if(uinfo.passport == null || uinfo.passport.length() == 0) {
							mHttpSDK.queryPassport(uid);  
							queryBuddyRemark(uid);
						}
											
						uinfo.lastQuery = ctime;
					}						
				}
				break;
			}	
		}catch(Exception ex) {
			ProtoLog.error("LoginService.queryUInfo, ex=" + ex.getMessage());
		}	
	}
	
	/**
	 * Batch profile query; an empty list returns at once. The request goes over HTTP, yet it is
	 * refused when the core service is missing.
	 */
	public synchronized void queryUInfos(ArrayList<Integer>  uids) {
		if(uids.size() == 0) return;
		if(mCoreService == null) {
			ProtoLog.error("LoginService.queryUInfos, mCoreService is null. ");
		}else {
			try{
				mHttpSDK.queryUInfos(TopcallSettings.getInstance().getUid(), uids);
				
			}catch(Exception ex) {
				ProtoLog.error("LoginService.queryUInfos, ex=" + ex.getMessage());
			}
		}	
	}
	
	/**
	 * Searches profiles by a text filter. onUInfoSearchRes stores the filter as mobile or passport
	 * depending on each result's source.
	 */
	public synchronized void searchUInfo(String snick) {
		try{
			mHttpSDK.searchUInfo(TopcallSettings.getInstance().getUid(), snick);				
		}catch(Exception ex){
			ProtoLog.error("LoginService.searchUInfo, ex=" + ex.getMessage());
		}
	}
	
	/**
	 * Requests the user's own profile and then the own passport; onQueryMyInfoRes and
	 * onGetPassportRes store them.
	 */
	public synchronized void queryMyInfo() {
		try{
			mHttpSDK.queryMyInfo(TopcallSettings.getInstance().getUid());	
			mHttpSDK.queryPassport(TopcallSettings.getInstance().getUid());
		}catch(Exception ex){
			ProtoLog.error("LoginService.queryMyInfo, ex=" + ex.getMessage());
		}
	}
		
	/**
	 * Profile query for a non-buddy. It shares the 10-minute map with queryUInfo but has no force
	 * flag. Wi-Fi queries again after 10 minutes (600,000 ms), other networks after 60 minutes
	 * (3,600,000 ms). With no network nothing is sent, although the map entry is already written.
	 */
	public synchronized void queryGuest(int uid,boolean forAll) {
		ProtoLog.log("LoginService.queryGuest, uid=" + uid);
		if(uid == 0) return;
		long ctime = System.currentTimeMillis();
		if(mUInfoQueryMap.indexOfKey(uid) >= 0) {
			long qtime = mUInfoQueryMap.get(uid);
			if(ctime - qtime < 10 * 60 * 1000) {
				return;
			}
		}
		mUInfoQueryMap.put(uid, ctime);
		
		
		try{
			ProtoUInfo uinfo = DBService.getInstance().getGuestTable().getGuest(uid);
			if(uinfo == null) {
				uinfo = new ProtoUInfo();
				uinfo.uid = uid;
				// A missing guest row is created with only the uid and stored right away, so later
				// lookups find a guest with no nick until the answer arrives.
				DBService.getInstance().getGuestTable().addGuest(uinfo);
			}
			
			int netType = NetMonitor.detectNetwork(TopcallApplication.context());				
			switch (netType) {
			case ProtoConst.NetType.NET_NONE:
				break;
			case ProtoConst.NetType.NET_WIFI:	
				if(uinfo.lastQuery == 0 
						|| (uinfo.lastQuery + 10 * 60 * 1000) < ctime) { 
					mHttpSDK.queryGuest(TopcallSettings.getInstance().getUid(), uid);
				
					if(forAll) {
						if(uinfo.passport == null || uinfo.passport.length() == 0) {
							mHttpSDK.queryPassport(uid);							
						}
					}
										
					uinfo.lastQuery = ctime;
				}
				break;
			default:
				if(uinfo.lastQuery == 0 
					|| (uinfo.lastQuery + 60 * 60 * 1000) < ctime) {
					mHttpSDK.queryGuest(TopcallSettings.getInstance().getUid(), uid);
					
					if(forAll) {
						if(uinfo.passport == null || uinfo.passport.length() == 0) {
							mHttpSDK.queryPassport(uid);							
						}
					}
										
					uinfo.lastQuery = ctime;
				}
				break;
			}	
		}catch(Exception ex) {
			ProtoLog.error("LoginService.queryGuest, ex=" + ex.getMessage());
		}	
	}
	
	/**
	 * Batch guest query with no throttle. Any network except none sends the whole list at once.
	 * Afterwards each uid gets a guest row, created empty when absent, and its lastQuery is
	 * stamped only if the request went out. The uid sent comes from ProtoMyInfo rather than
	 * settings.
	 */
	public synchronized void queryGuests(ArrayList<Integer> uids) {
		if(uids == null || uids.size() == 0) return;
		
		ProtoLog.log("LoginService.queryGuests, uids=" + uids);
		
		try{
			boolean mIsQueryAll = false;
			long ctime = System.currentTimeMillis();
			int netType = NetMonitor.detectNetwork(TopcallApplication.context());				
			switch (netType) {
			case ProtoConst.NetType.NET_NONE:
				break;
			case ProtoConst.NetType.NET_WIFI:	
				mHttpSDK.queryGuest(ProtoMyInfo.getInstance().getUid(), uids);
				mIsQueryAll = true;
				break;
			default:
				mHttpSDK.queryGuest(ProtoMyInfo.getInstance().getUid(), uids);
				mIsQueryAll = true;
				break;
			}
			
			Iterator<Integer> iterator = uids.iterator();			
			while(iterator.hasNext()) {
				int uid = iterator.next();	
				ProtoUInfo uinfo = DBService.getInstance().getGuestTable().getGuest(uid);
				if(uinfo == null) {
					uinfo = new ProtoUInfo();
					uinfo.uid = uid;
					DBService.getInstance().getGuestTable().addGuest(uinfo);
				}
				if(mIsQueryAll) uinfo.lastQuery = ctime;				
			}						
		}catch(Exception ex) {
			ProtoLog.error("LoginService.queryGuest, ex=" + ex.getMessage());
		}
		
	}
	
	/**
	 * The profile edits from here on each send the settings uid with one field. A nick change is
	 * confirmed through onMyNickUpdateSucceed.
	 */
	public synchronized void changeNick(String nick) {
		ProtoLog.log("LoginService.changeNick, nick=" + nick);		
		try{
			mHttpSDK.changeNick(TopcallSettings.getInstance().getUid(), nick);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.changeNick, ex=" + ex.getMessage());
		}
	}
	
	public synchronized void changeSign(String sign) {
		ProtoLog.log("LoginService.changeSign, sign=" + sign);		
		try{
			mHttpSDK.changeSign(TopcallSettings.getInstance().getUid(), sign);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.changeSign, ex=" + ex.getMessage());
		}
	}
	
	public synchronized void changeAddr(String addr) {
		ProtoLog.log("LoginService.changeAddr, addr=" + addr);		
		try{
			mHttpSDK.changeAddr(TopcallSettings.getInstance().getUid(), addr);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.changeAddr, ex=" + ex.getMessage());
		}
	}
	
	public synchronized void changeAge(int age) {		
		try{
			mHttpSDK.changeAge(TopcallSettings.getInstance().getUid(), age);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.changeAge, ex=" + ex.getMessage());
		}
	}
	
	public synchronized void changeSex(int sex) {		
		try{
			mHttpSDK.changeSex(TopcallSettings.getInstance().getUid(), sex);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.changeSex, ex=" + ex.getMessage());
		}
	}
	
	public synchronized void changeStatus(String status) {
		try{
			mHttpSDK.changeStatus(TopcallSettings.getInstance().getUid(), status);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.changeAct, ex=" + ex.getMessage());
		}		
	}
	
	/**
	 * Uploads a local image file for the settings uid. httpRetry also calls this for stored image
	 * uploads, passing the stored url as the file name.
	 */
	public synchronized void uploadImage(String filename) {		
		try{
			mHttpSDK.uploadImage(TopcallSettings.getInstance().getUid(), filename);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.uploadImage, ex=" + ex.getMessage());
		}
	}
	
	/**
	 * Uploads one photo-wall entry from its local image path. When the entry's file name equals
	 * the portrait name for its uid, the same file is also uploaded through uploadImage and copied
	 * into the small portrait. A null fileName throws inside the try and is only logged.
	 */
	public synchronized void photoWallSet(ProtoImageInfo info) {
		try{

            String  file = ImageService.getInstance().getImagePath(info.fileName);
			mHttpSDK.photoWallSet(info, file);

            String name = ImageService.getInstance().getPortraitName(info.uid);
            if(info.fileName.equals(name)) {
                //上传头像
                uploadImage(file);

                //更新小头像
                ImageService.getInstance().saveSmallImgToPortrait(info.uid, info.fileName);

            }
					
		}catch(Exception ex) {
			ProtoLog.error("LoginService.photoWallSet, ex=" + ex.getMessage());
		}
	}
	
	/**
	 * On success, onPhotoWallDelRes removes the image row.
	 */
	public synchronized void photoWallDelete(ProtoImageInfo info) {
		try{
			mHttpSDK.photoWallDelete(info);			
		}catch(Exception ex) {
			ProtoLog.error("LoginService.photoWallDelete, ex=" + ex.getMessage());
		}
		
	}
	
	/**
	 * Marks an entry as portrait on the server, then uploads its file and refreshes the small
	 * portrait without waiting for the answer. On failure, onPhotoWallSetPortraitRes restores the
	 * previous small portrait.
	 */
	public synchronized void photoWallSetPortrait(ProtoImageInfo info) {
		try{
			mHttpSDK.photoWallSetPortrait(info);		
					
			String filename = ImageService.getInstance().getImagePath(info.fileName);
			uploadImage(filename);
			
			ImageService.getInstance().saveSmallImgToPortrait(info.uid, info.fileName);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.photoWallSetPortrait, ex=" + ex.getMessage());
		}
		
	}
	
	/**
	 * A size of 1 selects the small-image path and sets the small flag; every other value
	 * downloads to the full-size path. mSavePortrait is passed through unchanged.
	 */
	public synchronized void downloadImage(int peerUid, long gid, String filename,int size, boolean mSavePortrait) {
		String localfile;
		boolean bSmallImg = false;
		if(size == 1) {
			localfile = ImageService.getInstance().getSmallImagePath(filename);
			bSmallImg = true;
		}else {
			localfile = ImageService.getInstance().getImagePath(filename);			
		}
		
		try{			
			mHttpSDK.downloadImage(peerUid, gid, localfile, filename, size, bSmallImg, mSavePortrait);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.downloadImage, ex=" + ex.getMessage());
		}
	}
	
	public synchronized void uploadVoice(String file) {
		try{
			mHttpSDK.uploadVoice(TopcallSettings.getInstance().getUid(), file);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.uploadVoice, ex=" + ex.getMessage());
		}
	}
	
	/**
	 * Sends the settings uid together with the peer uid and file name. onDownloadVoiceRes only
	 * logs the result.
	 */
	public synchronized void downloadVoice(int uid, String vfile) {
		try{
			mHttpSDK.downloadVoice(TopcallSettings.getInstance().getUid(), uid ,vfile);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.downloadVoice, ex=" + ex.getMessage());
		}
	}
	
	/**
	 * Fetches a map image for the coordinates into file. onGetLbsMapRes routes it to the screen
	 * that shows it.
	 */
	public synchronized void downloadLbsMap(int uid, String file, double latitude, double longitude) {
		try{
			mHttpSDK.downloadLbsMap(uid, file, latitude, longitude);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.downloadLbsMap, ex=" + ex.getMessage());
		}
	}
	
	
				
	/**
	 * onBindPassportRes saves the passport only for a uid that has a buddy row.
	 */
	public synchronized void bindPassport(String username, String password) {
		try{
			mHttpSDK.bindPassport(TopcallSettings.getInstance().getUid(), username, password);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.bindPassport, ex=" + ex.getMessage());
		}
	}
		
	
	/**
	 * The result arrives in onChangePswRes.
	 */
	public synchronized void changePassword(int uid, String password, String cookie) {
		try{
			mHttpSDK.changePassword(uid, password, cookie);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.changePassword, ex=" + ex.getMessage());
		}
	}
	
	/**
	 * vc is sent unchanged with the mobile. On success, onBindMobileRes stores the mobile.
	 */
	public synchronized void bindMobile(int uid, String mobile, String vc) {
		try{
			mHttpSDK.bindMobile(uid, mobile, vc);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.bindMobile, ex=" + ex.getMessage());
		}
	}
	
	/**
	 * Uses the cookie cached in ProtoMyInfo rather than one supplied by the caller.
	 */
	public synchronized void unbindMobile(int uid) {
		String cookie = ProtoMyInfo.getInstance().getCookie();
		try{
			mHttpSDK.unbindMobile(uid, cookie);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.bindMobile, ex=" + ex.getMessage());
		}
	}
	
	public synchronized void checkBindMobile(String mobile, String dv) {
		try{
			mHttpSDK.checkBindMobile(mobile, dv);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.checkBindMobile, ex=" + ex.getMessage());
		}
	}
	
	/**
	 * Sends the remark and, without waiting for the answer, stores it on the local buddy row with
	 * only the remark flag set, so the DB task writes that field. For a uid that is not a buddy,
	 * the remark is only sent.
	 */
	public synchronized void setRemark(int uid, String remark) {
		int myUid = ProtoMyInfo.getInstance().getUid();
		try{
			mHttpSDK.setRemark(myUid, uid, remark);
			ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(uid);
			if(uinfo != null) {
				uinfo.remark = remark;
				uinfo.flag = ProtoUInfo.UPDATE_FLAG_REMARK;
				DBAddBuddyTask task = new DBAddBuddyTask();
				task.addBuddy(uinfo);
				DBService.getInstance().post(task);
			}
		}catch(Exception ex) {
			ProtoLog.error("LoginService.setRemark, ex=" + ex.getMessage());
		}
	}
	
	
	/**
	 * Synchronized status read that returns STATUS_INIT when there is no core service or the call
	 * throws.
	 */
	public synchronized int getStatus() {
		int status = LoginSDK.STATUS_INIT;
		if(mCoreService == null) {
			ProtoLog.error("LoginService.getStatus, mCoreService is null. ");
		}else {
			try {        
		        status = mCoreService.getStatus();
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
		}		
		return status;
	}
	
	
	
	public synchronized void updateMyLocation(int uid, double latitude, double longitude,String address) {
		try {			
			mHttpSDK.updateMyLocation(uid, latitude, longitude, address);
		}catch(Exception ex) {
			ex.printStackTrace();
		}							
	}
	
	/**
	 * Sends mobile numbers to be matched to accounts; onMatchContactRes stores the matches.
	 */
	public synchronized void matchContacts(List<String> contactList) {
		try{
			mHttpSDK.matchContacts(TopcallSettings.getInstance().getUid(), contactList);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.matchContacts, ex=" + ex.getMessage());
		}
	}
	
	/**
	 * The HTTP layer gets the app context and the delay. Its list returns through
	 * onImportContactsFinish, which diffs the list and uploads it.
	 */
	public synchronized void importContacts(int delay) {
		try{
			mHttpSDK.importContacts(TopcallSettings.getInstance().getUid(), TopcallApplication.context(),delay);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.importContacts, ex=" + ex.getMessage());
		}
		
	}
	
	/**
	 * The removal reaches the buddy table only when onBuddyDeleteRes arrives.
	 */
	public synchronized void deleteBuddy(int uid) {
		try{
			mHttpSDK.deleteBuddy(TopcallSettings.getInstance().getUid(), uid);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.deleteBuddy, ex=" + ex.getMessage());
		}
	}

	
	public synchronized void queryBuddyLbsInfo(int uid) {
		try{
			mHttpSDK.queryBuddyLbsInfo(uid);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.queryBuddyLbsInfo, ex=" + ex.getMessage());
		}
	}
	
	/**
	 * Uploads only the difference between the current contacts and those stored from earlier
	 * uploads, keyed by mobile number. It requires the core service even though the upload goes
	 * over HTTP. Duplicate mobiles in either list collapse into one map entry.
	 */
	private synchronized void uploadContactList(List<ProtoContact> contactList) {
		if(mCoreService == null) {
			ProtoLog.log("LoginService.uploadContactList, mCoreService is null.");
			return;
		}

		ArrayList<ProtoContact> dbList = DBService.getInstance().getContactTable().getAllContacts();		
		ProtoLog.log("uploadContactList, dbSize " + dbList.size());
		ProtoLog.log("uploadContactList, contactSize " + contactList.size());
		
		Map<String, Integer> mobileMap = new HashMap<String, Integer>();		
		
		//取出来的是需要上传的contact信息
		for(ProtoContact info : contactList) {
			mobileMap.put(info.mobile, 1);
		}
		
		//当需要上传的信息中含有已上传过的信息， 表明当前的信息已上传，不需要再上传，其他非当前信息的详细已删除
		for(ProtoContact info : dbList) {
			// A stored mobile absent from the new list becomes 0. One present in both lists
			// becomes 2 and is left out of both lists.
			Integer value = mobileMap.get(info.mobile);
			if(value == null) {
				mobileMap.put(info.mobile, 0);
			}else {
				mobileMap.put(info.mobile, 2);
			}
		}
	
		
		List<String> listAdd = new ArrayList<String>();
		List<String> listRemove = new ArrayList<String>();
				
		// Example: current {A, B} and stored {B, C} give A=1, B=2, C=0, so A is added and C
		// removed.
		for(Map.Entry<String, Integer> entry : mobileMap.entrySet()) {
			String mobile = entry.getKey();
			Integer value = entry.getValue();
			if(value == 0) {
				//这种是之前已上传过、但当前通讯录中已不存在的数据，需要删除
				listRemove.add(mobile);
				// The stored row is deleted here, before the upload runs, so a failing upload does
				// not bring it back.
				DBService.getInstance().getContactTable().removeContact(mobile);
			}else if(value == 1){
				//这种是新的需要上传的信息
				listAdd.add(mobile);
			}
		}
		
		// If nothing changed, there is no request and no match query.
		if(listAdd.size() <= 0 && listRemove.size() <= 0){
			ProtoLog.log("LoginService.uploadContactList, your contactlist does not changed");
			return;
		}
		
		try{
			mHttpSDK.uploadContacts(TopcallSettings.getInstance().getUid(), listAdd, listRemove);
			// Only newly added mobiles are matched. matchContacts re-enters this object's lock on
			// the same thread.
			matchContacts(listAdd);					
		}catch(Exception ex) {
			ProtoLog.error("LoginService.uploadContactList, e=" + ex.getMessage());
		}
	}

	public synchronized void queryOfflineInfo(int peer) {

	}
	
	/**
	 * onQueryBuddyRemarkRes writes the remark only when the peer is a buddy.
	 */
	public synchronized void queryBuddyRemark(int uid) {
		try{
			mHttpSDK.queryBuddyRemark(uid);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.updateAddBuddySetting, ex=" + ex.getMessage());
		}
	}
    	
	public synchronized void updateAddBuddySetting(int flag) {
		try{
			mHttpSDK.updateAddBuddySetting(TopcallSettings.getInstance().getUid(), flag);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.updateAddBuddySetting, ex=" + ex.getMessage());
		}
	}
	

	/**
	 * Requests the group list newer than the newest stored group stamp. A request goes out when
	 * forced, on first use, when no group is stored, or when the last request is old enough: 5
	 * minutes on Wi-Fi (300,000 ms), 30 minutes elsewhere (1,800,000 ms). Nothing is sent without
	 * a network, and mLastQueryGList is stamped even if the core call throws.
	 */
	public synchronized void queryGList(boolean forceQuery) {
		ProtoLog.log("Loginservice.queryGList, force=" + forceQuery);
		if(mCoreService == null) {
			ProtoLog.error("LoginService.queryGList, mCoreService is null. ");
		}else {
			long ctime = System.currentTimeMillis();					
			int netType = NetMonitor.detectNetwork(TopcallApplication.context());				 
			
			int local = DBService.getInstance().getGroupTable().getGroups().size();
			long stamp = DBService.getInstance().getGroupTable().getLatestGroupStamp();
			
			switch (netType) {
			case ProtoConst.NetType.NET_NONE:
				break;
			case ProtoConst.NetType.NET_WIFI:	
				// Example on Wi-Fi, not forced, with 3 groups stored: a last request 4 minutes ago
				// skips, one 6 minutes ago sends.
				if(forceQuery == true || mLastQueryGList == 0 
						|| (ctime - mLastQueryGList) >= 5 * 60 * 1000 || local < 1) {
					try{
						mCoreService.queryGList(stamp);
					}catch(Exception ex) {
						ex.printStackTrace();
					}
					mLastQueryGList = ctime;
				}
				break;
			default:
				if(forceQuery == true || mLastQueryGList == 0 
						|| (ctime - mLastQueryGList) >= 30 * 60 * 1000 || local < 1) {
					try{
						mCoreService.queryGList(stamp);
					}catch(Exception ex) {
						ex.printStackTrace();
					}
					mLastQueryGList = ctime;
				}															
				break;
			}
		}
	}
	
	/**
	 * Wi-Fi falls through to the default case, so any network sends the request with the newest
	 * stored join-request stamp.
	 */
	public synchronized void queryGrpReqs() {
		ProtoLog.log("Loginservice.queryGrpReqs");
		if(mCoreService == null) {
			ProtoLog.error("LoginService.queryGrpReqs, mCoreService is null. ");
		}else {			
			int netType = NetMonitor.detectNetwork(TopcallApplication.context());				 
			
			long stamp = DBService.getInstance().getJoinGroupTable().getLatestStamp();
			
			switch (netType) {
			case ProtoConst.NetType.NET_NONE:
				break;
			case ProtoConst.NetType.NET_WIFI:					
			default:														
				try{
					mCoreService.queryGrpJoinReqs(stamp);
				}catch(Exception ex) {
					ProtoLog.error("LoginService.queryGrpReqs.ex=" + ex.getMessage());
				}
				break;
			}
		}
	}
	
	/**
	 * The creator's uid comes from settings. onGroupCreateRes builds the local group row from the
	 * values it echoes back.
	 */
	public synchronized void createGroup(int group_type, String name, int[] members, boolean isPublic,
											int lat, int lon, String addr, String tags, String intro) {
		ProtoLog.log("LoginService.createGroup.createGroup, name " + name);
		try {
			mHttpSDK.createGroup(TopcallSettings.getInstance().getUid(), 
					group_type, name, members, isPublic, lat,lon,addr,tags,intro);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.createGroup, e=" + ex.getMessage());
		}		
	}
	
	/**
	 * onGroupDeleteRes removes the local row whatever its result code.
	 */
	public synchronized void deleteGroup(long gid) {
		try {
			mHttpSDK.deleteGroup(TopcallSettings.getInstance().getUid(), gid);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.deleteGroup, e=" + ex.getMessage());
		}	
	}
	
	//设置群扩展信息
	public synchronized void setGroupExtend(int uid, long gid, String name, String tags, String intro) {
		// On success, onGroupExtendSetRes writes name, tags and intro to the local row.
		try {
			mHttpSDK.setGroupExtend(uid, gid, name, tags, intro);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.setGroupExtend, e=" + ex.getMessage());
		}	
	}
	
	/**
	 * Requests one group's details with two guards. A request for the same gid within 20,000 ms of
	 * the last is dropped. A gid with no local row is always queried. A stored group is queried
	 * again when never queried, when lastQuery is older than 10 minutes on Wi-Fi or 60 minutes
	 * elsewhere, or when it has no name. The method is not synchronized, though several
	 * synchronized handlers call it.
	 */
	public void queryGInfo(long gid) {
		long now = System.currentTimeMillis();
		if(mGInfoQueryMap.containsKey(gid)) {
			long  stamp = mGInfoQueryMap.get(gid);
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
				// The 20-second stamp is written only when a request was actually made.
				mGInfoQueryMap.put(gid, now);
			}
			else {
				int net = NetMonitor.detectNetwork(TopcallApplication.context());
				switch(net) {
				case ProtoConst.NetType.NET_NONE:
					break;
				case ProtoConst.NetType.NET_WIFI:
					// Example on Wi-Fi: lastQuery 12 minutes ago with a name set is past the
					// 600,000 ms window, so the request goes out.
					if(ginfo.lastQuery == 0 || (ginfo.lastQuery != 0 && ((ginfo.lastQuery + 10 * 60 * 1000) < now)) || ginfo.name == null) {
						doQuery = true;
					}
					if(doQuery) {
						queryGInfos(gids);
						ginfo.lastQuery = now;
						mGInfoQueryMap.put(gid, now);
					}
					break;
				default:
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
	
	/**
	 * Sends the gids as one request, even when the list is empty. onQueryGInfosRes handles the
	 * answer.
	 */
	public void queryGInfos(ArrayList<Long> gids) {
		ProtoLog.log("LoginService.queryGInfos, size=" + gids.size());
		try {
			mHttpSDK.queryGInfos(gids);
		} catch(Exception ex) {
			ProtoLog.error("LoginService.queryGInfo, ex=" + ex.getMessage());
		}
	}
	
	/**
	 * Renames the group and changes its membership in one request. onGroupSetRes merges the adds
	 * and removals into the local member list.
	 */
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
	
	/**
	 * On success, onSaveGroupRes updates the row with the save flag.
	 */
	public synchronized void saveGroup(long gid, boolean save) {
		try {
			mHttpSDK.saveGroup(gid, TopcallSettings.getInstance().getUid(), save);
		} catch(Exception e) {
			ProtoLog.error("LoginService.leaveGroup, e=" + e.getMessage());
		}
	}
	
	/**
	 * onSetGroupAuthRes stores the new auth value or shows a failure toast.
	 */
	public synchronized void setGroupAuth(long gid, int auth) {
		try {
			int myUid = ProtoMyInfo.getInstance().getUid();
			mHttpSDK.setGroupAuth(gid, myUid, auth);
		} catch(Exception e) {
			ProtoLog.error("LoginService.setGroupAuth, e=" + e.getMessage());
		}
	}
	
	/**
	 * Searches groups near a location with tags, one page at a time. onGroupSearchRes also stops
	 * the location query.
	 */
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
	
	/**
	 * On success, onJoinGroupReqSendRes stores an outgoing request row.
	 */
	public synchronized void sendJoinGroupReq(int uid, long gid, String auth, String reason, String desc) {
		try {
			mHttpSDK.sendJoinGroupReq(uid, gid, auth, reason, desc);
		} catch(Exception e) {
			ProtoLog.error("LoginService.sendJoinGroupReq, e=" + e.getMessage());
		}
	}
	
	/**
	 * Answers uid's request to join gid as this user. On success, onJoinGroupResSendRes drops the
	 * stored request.
	 */
	public synchronized void sendJoinGroupRes(int uid, int res, long gid) {
		try {
			int myUid = ProtoMyInfo.getInstance().getUid();
			mHttpSDK.sendJoinGroupRes(myUid, uid, res, gid);
		} catch(Exception e) {
			ProtoLog.error("LoginService.sendJoinGroupReq, e=" + e.getMessage());
		}
	}
	
	/**
	 * Joins the group call of gid. After each login, checkGCallState calls it again while
	 * GroupService still holds a gid.
	 */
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
	
	/**
	 * Each invite gets a fresh uuid and the server stamp taken now. onGCallInviteRes logs the call
	 * with this stored stamp. getServerStamp re-enters this lock on the same thread.
	 */
	public synchronized void inviteGCall(long gid, String gname, int uid, String nick, boolean mic) {
		if(mCoreService == null) {
			ProtoLog.error("LoginService.inviteGCall, mCoreService is null. ");
			return;
		}
		
		String uuid = UUID.randomUUID().toString();
		long sstamp = getServerStamp();
		try {
			// The map holds at most 51 entries: at 51 one is dropped before the put. The dropped
			// key is the first in HashMap iteration order, which is not necessarily the oldest.
			if(mGCallUUidToStamp.size() > 50) {
				//drop one entry to keep the map bounded
				Set<String> keys = mGCallUUidToStamp.keySet();
				mGCallUUidToStamp.remove((keys.toArray()[0]));
			}
			mGCallUUidToStamp.put(uuid, sstamp);
			mCoreService.inviteGCall(gid, gname, uid, nick, mic, sstamp, uuid);
		} catch (Exception e) {
			ProtoLog.error("LoginService.inviteGCall, e=" + e.getMessage());
		}
	}
	
	/**
	 * onGCallDetectRes handles seq 0 differently from other values.
	 */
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
		// With no core service the message is still stored, marked as an upload failure, so the
		// chat log shows it.
		if(mCoreService == null) {
			info.fileStatus = ProtoConst.FileStatus.STATUS_UPLOAD_FAIL;
			VoiceMailService.getInstance().updateBuddyLogImItem(info);
			MsgLogService.getInstance().addMsg(info);
			ProtoLog.error("LoginService.sendVoiceMail, mCoreService is null. ");
			return;
		}
		
		try {
			// The message is logged before sending so onSendVoiceMailRes can find it by peer and
			// file path. On an exception it is stored again with the failed file status.
			MsgLogService.getInstance().addMsg(info);
			String nick = DisplayHelper.preferToNick(TopcallApplication.context(),TopcallSettings.getInstance().getUid());
			mCoreService.sendVoiceMail(nick, info.uid, info.duration, info.sstamp, info.lstamp, info.size, info.file, info.status, info.fileStatus, info.tx);
		} catch (Exception e) {
			//set status
			info.fileStatus = ProtoConst.FileStatus.STATUS_UPLOAD_FAIL;
			VoiceMailService.getInstance().updateBuddyLogImItem(info);
			MsgLogService.getInstance().addMsg(info);
			ProtoLog.error("LoginService.sendVoiceMail, e=" + e.getMessage());
		}
	}
	
	/**
	 * Group version of sendVoiceMail. The result returns through onSendGVoiceMailRes, which looks
	 * the entry up by gid and file.
	 */
	public synchronized void sendGVoiceMail(GrpMsgInfo info) {
		if(mCoreService == null) {
			info.fileStatus = ProtoConst.FileStatus.STATUS_UPLOAD_FAIL;
			VoiceMailService.getInstance().updateGroupLogImItem(info);
			MsgLogService.getInstance().addGrpMsg(info);
			ProtoLog.error("LoginService.sendVoiceMail, mCoreService is null. ");
			return;
		}
		
		try {
			MsgLogService.getInstance().addGrpMsg(info);
			String nick = DisplayHelper.preferToNick(TopcallApplication.context(),TopcallSettings.getInstance().getUid());
			mCoreService.sendGVoiceMail(nick, info.gid, info.sender, info.duration, info.sstamp, info.lstamp, info.size, info.file, info.status, info.fileStatus, info.tx);
		} catch (Exception e) {
			//set status
			info.fileStatus = ProtoConst.FileStatus.STATUS_UPLOAD_FAIL;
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
			// The card fields are forwarded one by one, with the from uid supplied by the caller.
			mCoreService.sendBuddyCard(from, card.peer, card.uid, card.nick, card.sstamp, card.uuid);
		} catch (Exception e) {
			ProtoLog.error("LoginService.sendBuddyCard, e=" + e.getMessage());
		}
	}
	
	/**
	 * Shares group gid with peer. The sender is always the ProtoMyInfo uid, and onSendGroupCardRes
	 * finds the log entry by peer and uuid.
	 */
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
		// Picture version of sendVoiceMail. The entry is logged first so onSendPictureRes can
		// match it by peer and path.
		if(mCoreService == null) {
			info.fileStatus = ProtoConst.FileStatus.STATUS_UPLOAD_FAIL;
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
			info.fileStatus = ProtoConst.FileStatus.STATUS_UPLOAD_FAIL;
			VoiceMailService.getInstance().updateBuddyLogImItem(info);
			MsgLogService.getInstance().addMsg(info);
			ProtoLog.error("LoginService.sendMsgPicture, e=" + e.getMessage());
		}
	}
	
	/**
	 * Group picture version. onSendGPictureRes looks the entry up by gid and path.
	 */
	public synchronized void sendGrpMsgPic(GrpMsgInfo info) {
		if(mCoreService == null) {
			info.fileStatus = ProtoConst.FileStatus.STATUS_UPLOAD_FAIL;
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
			info.fileStatus = ProtoConst.FileStatus.STATUS_UPLOAD_FAIL;
			VoiceMailService.getInstance().updateGroupLogImItem(info);
			MsgLogService.getInstance().addGrpMsg(info);
			ProtoLog.error("LoginService.sendGrpMsgPic, e=" + e.getMessage());
		}
	}
	
	//text message
	public synchronized void sendMsgText(MsgInfo info) {
		if(mCoreService == null) {
			info.status = ProtoConst.MsgStatus.STATUS_SEND_FAIL;
			VoiceMailService.getInstance().updateBuddyLogImItem(info);
			MsgLogService.getInstance().addMsg(info);
			ProtoLog.error("LoginService.sendMsgText, mCoreService is null. ");
			return;
		}
		
		try {
			// Unlike the other senders, this one checks login first. When logged out it reports
			// failure 1 through onMsgTextSendRes, which finds the message only by uuid, so the
			// caller must already have stored it in MsgLogService.
			boolean cancel = false;
			if(!isLogined()) {
				cancel = true;
			}
			if(cancel) {
				onMsgTextSendRes(1, info.vid, info.uuid);
				return;
			}
			
			String nick = DisplayHelper.preferToNick(TopcallApplication.context(),TopcallSettings.getInstance().getUid());
			mCoreService.sendIMText(ProtoMyInfo.getInstance().getUid(), info.uid, info.sstamp, info.lstamp, nick, info.file, info.uuid);
		} catch (Exception e) {
			//set status
			info.status = ProtoConst.MsgStatus.STATUS_SEND_FAIL;
			VoiceMailService.getInstance().updateBuddyLogImItem(info);
			MsgLogService.getInstance().addMsg(info);
			ProtoLog.error("LoginService.sendMsgText, e=" + e.getMessage());
		}
	}
	
	/**
	 * There is no login check here, unlike sendMsgText. A missing core service marks the message
	 * as a send failure.
	 */
	public synchronized void sendGrpMsgText(GrpMsgInfo info) {
		if(mCoreService == null) {
			info.status = ProtoConst.MsgStatus.STATUS_SEND_FAIL;
			VoiceMailService.getInstance().updateGroupLogImItem(info);
			MsgLogService.getInstance().addGrpMsg(info);
			ProtoLog.error("LoginService.sendGrpMsgText, mCoreService is null. ");
			return;
		}

		try {
			String nick = DisplayHelper.preferToNick(TopcallApplication.context(),TopcallSettings.getInstance().getUid());
			mCoreService.sendGrpIMText(ProtoMyInfo.getInstance().getUid(), info.gid, info.sstamp, info.lstamp, nick, info.file, info.uuid);
		} catch (Exception e) {
			//set status
			info.status = ProtoConst.MsgStatus.STATUS_SEND_FAIL;
			VoiceMailService.getInstance().updateGroupLogImItem(info);
			MsgLogService.getInstance().addGrpMsg(info);
			ProtoLog.error("LoginService.sendGrpMsgText, e=" + e.getMessage());
		}
	}
	
	/**
	 * Shares a location with peer through the core service.
	 */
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
			// onStartCrowdRes later either records the crowd size or leaves the crowd.
			mCoreService.startCrowd(type, uid, nick, lot, lat, addr);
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
	
	/**
	 * Replays stored failed HTTP requests at most once a minute; a user without a uid is skipped.
	 * The throttle stamp is taken before the list is read, so even a failing pass blocks the next
	 * one for 60,000 ms.
	 */
	public synchronized void httpRetry() {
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
				if(tmp.type == ProtoHttpRetry.TYPE_POST_IMG) {
					// Image uploads run through uploadImage again, with the stored url used as the
					// file name.
					mHttpSDK.uploadImage(TopcallSettings.getInstance().getUid(), tmp.url);
				}
				else {
					if(mHttpSDK != null) {
						// An entry with no url cannot be replayed and is collected for deletion.
						if(tmp.url == null || tmp.url.isEmpty()) {
							retryList.add(tmp.sequence);
						}
						else {
							// Other entries are replayed with 90000 as the second argument;
							// onHttpRetryRes then removes them or updates them.
							mHttpSDK.httpRetry(tmp, 90000);
						}
					}
				}
			}
		}
		
		// Deletions are posted after the loop, one task per sequence.
		for(int i=0; i<retryList.size(); i++) {
			DBRemoveHttpRetryTask task = new DBRemoveHttpRetryTask(retryList.get(i));
			DBService.getInstance().post(task);
		}
	}
	
	/**
	 * Reports install statistics: device id, model, a fixed os name, phone, active flag, system
	 * version and app version.
	 */
	public synchronized void sendRegistryStat(String phone, int active) {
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
	 * Fetches bulletins newer than the latest known id. The first fetch ever (last time 0) goes
	 * out regardless of network. After that, 60 minutes must pass on Wi-Fi and 180 minutes
	 * (10,800,000 ms) elsewhere, and nothing is sent without a network. Only onGetBulletinRes
	 * moves the last-fetch time, so a failed fetch is tried again on the next call.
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
			case ProtoConst.NetType.NET_NONE:
				break;
			case ProtoConst.NetType.NET_WIFI:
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
			// With no bulletin stored, the id saved in settings is used instead.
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

	/**
	 * Downloads image and voice bulletins. The local name is the part after the last '/', or the
	 * whole content when there is no '/'; "a/b/c.png" gives "c.png". Types other than image and
	 * voice are still downloaded, with an empty path.
	 */
	public synchronized void downloadBulletins(ArrayList<ProtoBulletinInfo> bulls)
	{
		try
		{
			for (int i=0; i<bulls.size(); i++)
			{
				ProtoBulletinInfo info = bulls.get(i);
				if (info != null)
				{
					int index = info.content.lastIndexOf("/") + 1;
					String filename = info.content.substring(index);
					String filepath = "";
					switch (info.type)
					{
						case ProtoConst.BulletinType.TYPE_IMAGE:
							filepath = BulletinService.getInstance().getImgPath(filename);
							break;
						case ProtoConst.BulletinType.TYPE_VOICE:
							filepath = BulletinService.getInstance().getFilePath(filename);
							break;
					}
					mHttpSDK.downloadBulletin(info, filepath);
				}
			}
		} catch (Exception e) {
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

	/**
	 * onGetRingListRes hands the list to RingtoneService.
	 */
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

	/**
	 * onLbzSearchRes stores the results.
	 */
	public synchronized void lbzSearch(int cat, double lat, double lot)
	{
		try
		{
			mHttpSDK.lbzSearch(cat, lat, lot);
		} catch (Exception e) {
			ProtoLog.error("LoginService.lbzSearch, ex=" + e.getMessage());
		}
	}

	/**
	 * Connection events reach only the active screen; with no active activity they are dropped.
	 */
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
	
	/**
	 * After a login, rejoins the group call that GroupService still remembers; a gid of 0 means
	 * none.
	 */
	private void checkGCallState()
	{
		ProtoLog.log("LoginService.checkGCallState.");

		// rejoin if need
		long gid = GroupService.getInstance().getGid();
		if (gid != 0)
		{
			ProtoLog.log("LoginService.checkGCallState, rejoin gcall, gid=" + gid);
			joinGCall(gid);
		}
	}

	/**
	 * The answer is only logged.
	 */
	@Override
	public void onQueryDeviceInfoRes(ProtoDevice info)
	{
		if (info != null)
		{
			ProtoLog.log("LoginService.onQueryDeviceInfoRes, brand/os=" + info.brand + "/" + info.os);
		}
	}

	/**
	 * Posts the code result to the active screen; with no screen it is logged and lost.
	 */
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

	/**
	 * A non-zero uid is adopted in memory and in settings before the screen is told. The
	 * own-profile query runs only when a core service is bound, even though it goes over HTTP. The
	 * push alias is then set for the new uid. The UI task is posted whatever the uid.
	 */
	@Override
	public void onUdbReg2Res(int ret, String mobile, int uid, int exist)
	{
		ProtoLog.log("LoginService.onUdbReg2Res, ret=" + ret + ", mobile=" + mobile + ", uid=" + uid + ", exist=" + exist);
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

	/**
	 * Same handling as onUdbReg2Res, for the external-account registration.
	 */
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

	/**
	 * Only logged.
	 */
	@Override
	public void onUdbGetRes(int ret, String mobile, String passport, int uid)
	{
		ProtoLog.log("LoginService.onUdbGetRes, ret=" + ret + ", mobile=" + mobile + ", passport=" + passport + ", uid=" + uid);
	}
	
	/**
	 * Acts only when uid has a buddy row; any other uid gets neither a DB write nor a UI task. On
	 * success the passport goes to settings and to the row, with only the passport flag set. On
	 * failure the passport is cleared on the loaded row but nothing is posted.
	 */
	@Override
	public void onBindPassportRes(int res, int uid, String passport)
	{
		ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(uid);
		if (uinfo != null)
		{
			if(res == 0)
			{
				TopcallSettings.getInstance().setPassport(passport);
				if(uinfo != null)uinfo.passport = passport;
				// the own row is a copy read from the database: the passport is saved as a bound
				// mobile is in onBindMobileRes
				uinfo.flag = ProtoUInfo.UPDATE_FLAG_PASSPORT;
				DBAddBuddyTask task = new DBAddBuddyTask();
				task.addBuddy(uinfo);
				DBService.getInstance().post(task);
			}else{
				uinfo.passport = null;
			}
			BaseActivity activity = UIService.getInstance().getActiveActivity();
			if(activity != null){
				UIBindPassportTask task = new UIBindPassportTask(res, uid, passport);
				activity.runOnUiThread(task);
			}
		}
	}

	/**
	 * Stores the passport on the buddy row, or on the guest row when uid is not a buddy. A uid in
	 * neither table is not stored, but the UI task still runs with a null profile. For the user's
	 * own uid the passport also goes to settings.
	 */
	@Override
	public void onGetPassportRes(int res, int uid, String passport)
	{
		if (res == 0)
		{
			ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(uid);
			if (uinfo != null)
			{
				uinfo.passport = passport;
				uinfo.flag = ProtoUInfo.UPDATE_FLAG_PASSPORT;
				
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

	/**
	 * On success, records the uid and passport, keeps a login sequence per user and starts the
	 * post-login sync. The UI task is posted for every result.
	 */
	public void onLoginRes(int res, int uid, String passport)
	{
		ProtoLog.log("LoginService.onLoginRes, uid=" + uid + ", res=" + res);
		if (res == 0)
		{
			try
			{
				// getLastUid is a separate setting from getUid; the comparison below uses it to
				// detect a change of user.
				int lastUid = TopcallSettings.getInstance().getLastUid();
				int seq = TopcallSettings.getInstance().getLoginSeq();
				
				ProtoMyInfo.getInstance().setUid(uid);
				
				TopcallSettings.getInstance().setUid(uid);
				TopcallSettings.getInstance().setPassport(passport);
				
				// reset
				if (lastUid == 0 || lastUid == uid)
				{
					// For the same user, or none before, the sequence counts up, so a user's first
					// login is 1. A different user resets the stored value to 1, while the local
					// seq keeps the value read earlier, and that is what the group-list choice
					// below sees. Example: last uid 7, stored seq 4, new uid 9: settings get 1 and
					// the local seq stays 4.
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
				// The own profile is fetched again when there is no own row or it lacks a passport
				// or mobile.
				if (uinfo == null || uinfo.passport == null || uinfo.passport.length() == 0 || uinfo.mobile == null || uinfo.mobile.length() == 0)
				{
					queryMyInfo();
				}

				// Sequence 1 asks for the group list now. Later logins defer it by posting a
				// QueryGroupListTask on ProtoWorker with delay 300000.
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
				
				// Each new session may ring once again for offline messages.
				mHadOffLineMsgRing = false;
			}
			catch (Exception e)
			{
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

	/**
	 * Only the screen is told, with the reason; the uid is only logged.
	 */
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
		// Incoming check-in from a user.
		ProtoLog.log("LoginService.onCheckin, uid=" + uid + ", addr=" + address);
		// A check-in missing coordinates, address or stamp is ignored entirely.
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
				// Incoming coordinates are integers scaled by 1,000,000, so 39,900,000 becomes
				// 39.9 before the distance to the user's last known location is computed.
				double dlat = ((double)lat)/1000000;
				double dlot = ((double)lot)/1000000;
				// 算出距离
				double distance = PhoneHelper.getDistance(lbs.lat, lbs.lot, dlat, dlot);
				// The distance is truncated to an int, and its formatted text is appended to the
				// address shown.
				checkin.dist = (int)distance;
				checkin.address = checkin.address + LbsService.getInstance().formatDistance(checkin.dist);
			}
			
			// 保存到内存
			CheckinService.getInstance().addCheckin(checkin);
			
			// 更新设置
			TopcallSettings.getInstance().setCheckinStamp(stamp);

			// 显示小红点
			UIUpdateMainFrameRedPointTask task = new UIUpdateMainFrameRedPointTask(2);
			BaseActivity activity = UIService.getInstance().getMainFrame();
			if (activity != null)
			{
				activity.runOnUiThread(task);
			}
			
			// 保存本地
			DBAddCheckinTask dbTask = new DBAddCheckinTask();
			dbTask.addCheckin(checkin);
			// Stored through postLp rather than post, as the photo-wall handlers also do.
			DBService.getInstance().postLp(dbTask);
		}
	}

	// 处理未处理的邀请列表
	public void onBuddyInviteListRes(ArrayList<ProtoInviteInfo> invinList, ArrayList<ProtoInviteInfo> invoutList)
	{
		// The newest stamp across both lists, divided by 1000, becomes the core service's invite
		// query stamp. Example: newest incoming 5,000,000 and newest outgoing 7,000,000 store
		// 7,000.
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
		if (stamp > 0)setLatestQueryStamp(ProtoConst.LatestStampType.TS_BUDDY_INVITES, stamp/1000);
		
		// Screens are refreshed only when the add-buddy view or the match view is current.
		if ((invinList != null && invinList.size() > 0) || (invoutList != null && invoutList.size() > 0))
		{
			// 刷新加好友界面
			if (UIService.getInstance().getViewId() == UIService.UI_VIEW_NEW_BUDDY)
			{
				UIRefreshAddBuddyStatusTask task = new UIRefreshAddBuddyStatusTask();
				BaseActivity activity = UIService.getInstance().getActiveActivity();
				if (activity != null)
				{
					activity.runOnUiThread(task);
				}
			}
			
			// 刷新匹配界面
			if (UIService.getInstance().getViewId() == UIService.UI_VIEW_MATCH)
			{
				UIRefreshMatchListTask task = new UIRefreshMatchListTask();
				BaseActivity activity = UIService.getInstance().getActiveActivity();
				if (activity != null)
				{
					activity.runOnUiThread(task);
				}
			}
		}
	}

	/**
	 * Entry point for an incoming call invite. A call from the user's own uid is refused with
	 * result 1. An invite whose non-zero stamp is at least 86,400,000 ms (one day) behind the
	 * local clock does not ring; it is logged as a missed incoming call after a delay of 2000.
	 * Everything else goes to CallService.
	 */
	public void onInviteReq(long stamp, int sid, int uid, String nick, String ip, short port, int type)
	{
		ProtoLog.log("LoginService.onInviteReq, sid=" + sid + ", uid= " + uid + ", ip=" + ip + ", port=" + port);

		int myuid = TopcallSettings.getInstance().getUid();
		if (uid == myuid)
		{
			ProtoLog.error("LoginService.onInviteReq, can't call self, uid/myuid=" + uid);
			acceptCall(1, sid, uid, myuid);
		}
		else
		{
			long curTime = System.currentTimeMillis();
			if (curTime - stamp >= 24*60*60*1000 && stamp != 0)
			{
				ProtoLog.log("LoginService.onInviteReq, call 24 hour ago, stamp=" + stamp + " formatted = " + TimeHelper.formatDateTime(stamp) + "now = " + curTime + " formated=" + TimeHelper.formatDateTime(curTime));
				
				// 将来电保存到数据库
				int offcalltype = CallLogInfo.CHAT_TYPE_CALL; //离线 
			    int offcalldir = CallLogInfo.CHAT_DIR_IN; //呼入
				String id = null;
				// The invite stamp doubles as the log sequence, and no call id is stored.
				long seq = stamp;
				
				DBAddCallTask task = new DBAddCallTask(uid, offcalltype, offcalldir, CallLogInfo.CHAT_STATUS_MISSED, seq, id);
				
				DBService.getInstance().postDelay(task, 2000);
			}
			else 
			{
				CallService.getInstance().onInviteReq(stamp, sid, uid, nick, ip, port, type);
			}
		}
	}

	/**
	 * CallService is told first; the UI task follows only when an activity is active.
	 */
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

	/**
	 * Hold requests go straight to the screen; CallService is not told.
	 */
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

	/**
	 * Only logged.
	 */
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

	/**
	 * Stores an incoming scheduled call as a new calendar item set to stamp; createTs is copied as
	 * given.
	 */
	public void onScheCallReq(String uuid, int peer, long stamp, long createTs, String msg)
	{
		ProtoLog.log("LoginService.onScheCallReq, peer=" + peer + ", stamp=" + stamp + "createTs=" + createTs + ", msg=" + msg);

		CalendarItem item = new CalendarItem();
		item.uuid = uuid;
		item.peer = peer;
		item.dir  = CalendarItem.DIR_IN;
		item.msg  = msg;
		item.status = CalendarItem.STATUS_NEW;
		item.calendar = Calendar.getInstance();
		item.calendar.setTimeInMillis(stamp);
		item.createdTs = createTs;
		
		DBAddCalendarTask task = new DBAddCalendarTask(item);
		DBService.getInstance().post(task);
	}

	/**
	 * Passes the call ping to CallService.
	 */
	public void onPingCall(int sid, int inviter, int invitee, long stamp)
	{
		ProtoLog.log("LoginService.onPingCall, sid/from/to/stamp=" + sid + "/" + inviter + "/" + invitee + "/" + stamp);
		CallService.getInstance().onPingCall(sid, inviter, invitee, stamp);
	}

	public void onP2PPingCall(int sid, int from, int to, int rtt1, int rtt2)
	{
	}

	/**
	 * Uses the same one-day cut-off as onInviteReq.
	 */
	public void onCallStart(long cid, int inviter, int invitee, int sid, String ip, short port, long stamp) 
	{
		ProtoLog.log("LoginService.onCallStart, cid/caller/callee/sid/ip/port=" + cid + "/" + inviter + "/" + invitee + "/" + sid + "/" + ip + "/" + port);
		
		long curTime = System.currentTimeMillis();
		if (curTime - stamp >= 24*60*60*1000 && stamp != 0)
		{
			ProtoLog.log("LoginService.onInviteReq, call 24 hour ago, stamp=" + stamp + " formatted = " + TimeHelper.formatDateTime(stamp) + "now = " + curTime + " formated=" + TimeHelper.formatDateTime(curTime));
			// 将来电保存到数据库
			int offcalltype = CallLogInfo.CHAT_TYPE_CALL; //离线 
		    int offcalldir = CallLogInfo.CHAT_DIR_IN; //呼入
		    
			// 对方是被叫, 除非被叫是我自己
			int peer = invitee;
			// The logged peer is the invitee unless that is the user's own uid, in which case it
			// is the inviter. The entry is always stored as an incoming missed call.
			if (ProtoMyInfo.getInstance().getUid() == invitee) peer = inviter;
			
			String id = null;
			
			DBAddCallTask task = new DBAddCallTask(peer, offcalltype, offcalldir, CallLogInfo.CHAT_STATUS_MISSED, stamp, id);
			DBService.getInstance().postDelay(task, 2000);
		}
		else 
		{
			CallService.getInstance().onCallStart(cid, inviter, invitee, sid, ip, port, stamp);
		}
	}
	
	/**
	 * A stale third-party call start is logged against the inviter; a fresh one goes to
	 * CallService with the caller and participant list.
	 */
	public void onCallStart3rd(long cid, int inviter, int invitee, int caller, int[] uids, int sid, String ip, short port, long stamp)
	{
		long now = System.currentTimeMillis();
		if (now - stamp >= 24*60*60*1000 && stamp != 0){
			ProtoLog.log("LoginService.onCallStart3rd, call 24 hour ago, stamp=" + stamp 
					+ " formatted = " + TimeHelper.formatDateTime(stamp)
					+ "now = " + now + " formated=" + TimeHelper.formatDateTime(now)
					);
			DBAddCallTask task = new DBAddCallTask(inviter, CallLogInfo.CHAT_TYPE_CALL, 
					CallLogInfo.CHAT_DIR_IN, CallLogInfo.CHAT_STATUS_MISSED, stamp, null);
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


	/**
	 * Online status reaches only the active screen.
	 */
	public void onCheckOnlineRes(int uid, int status)
	{
		ProtoLog.log("LoginService.onCheckOnlineRes, uid=" + uid + ", ret=" + status);
		Activity activity = UIService.getInstance().getActiveActivity();
		if (activity != null){
			UICheckOnlineResTask task = new UICheckOnlineResTask(uid, status);
			activity.runOnUiThread(task);
		}
	}

	/**
	 * Handles buddies added while this device was away. Bubbles are made for every entry for a new
	 * user's first login and for any later login, and for a non-new user's first login only when
	 * lastStamp is non-zero. Bubble stamps are each entry's stamp times 1000. The bubble task is
	 * posted even when empty.
	 */
	public void onBuddyQueryAddRes(List<BuddySourceInfo> uids, long lastStamp) 
	{
		if (uids != null){
			ProtoLog.log("LoginService.onBuddyQueryAddRes, buddies.size=" + uids.size() + ", lastStamp=" + lastStamp);
			
			int bNewUser = TopcallSettings.getInstance().getIsNewUser();
			int loginSeq = TopcallSettings.getInstance().getLoginSeq();
			
			DBCreateBubbleTask dbTask2 = new DBCreateBubbleTask();
			if (bNewUser != 0 && loginSeq == 1){
				for (int i = 0; i < uids.size(); i ++){
					BuddySourceInfo uid = uids.get(i);
					int callUid = uid.uid;
					dbTask2.addOutLogInfo(
							OutLogInfoHelper.createNewUserBubble(TopcallApplication.context(), callUid, uid.stamp*1000L));
				}
			}else if (loginSeq == 1){ //非新注册用户，首次登陆，离线通知期间的新朋友，需要以气泡的方式显示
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
			// Source rows are then stored. For a non-empty list, the newest entry stamp is passed
			// on unscaled, and portraits are queried with a delay of 5000.
			DBService.getInstance().post(dbTask2);
			
			DBAddBuddySourceTask dbTask = new DBAddBuddySourceTask(uids);
			DBService.getInstance().post(dbTask);
			
			// Example: stamps 30, 50 and 40 make 50 the buddy-adds stamp.
			if (!uids.isEmpty()){
				BuddySourceInfo buddyInfo = uids.get(0);
				long stamp = buddyInfo.stamp;
				for (BuddySourceInfo info : uids)
				{
					if (stamp < info.stamp){
						stamp = info.stamp;
					}
				}
				if (stamp > 0){
					this.setLatestQueryStamp(ProtoConst.LatestStampType.TS_BUDDY_ADDS, stamp);
				}
				
				ArrayList<Integer> mUids = new ArrayList<Integer>();
				for (int i = 0; i < uids.size(); i ++){
					mUids.add(uids.get(i).uid);
				}
				ImageService.getInstance().photoWallQuery(mUids, 5000);
			}
		}
	}	



	/**
	 * Skips a null or empty list; the answer arrives in onPhotoWallQueryRes.
	 */
	public void photoWallQuery(ArrayList<Integer> list, int delayms)
	{
		if (list != null && !list.isEmpty()){
			mHttpSDK.photoWallQuery(list, delayms);
		}
	}	

	/**
	 * Group portrait query; unlike photoWallQuery, the list must not be null.
	 */
	public void gPhotoWallQuery(ArrayList<Long> list, int delayms)
	{
		if (!list.isEmpty()){
			mHttpSDK.gPhotoWallQuery(list, delayms);
		}
	}
	
	/**
	 * The answer goes to ImageService through onPhotoWallGetPortraitRes.
	 */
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

	/**
	 * Each removed buddy gets its own DB task, posted with a delay of 5000.
	 */
	public void onBuddyQueryDelRes(int[] buddies)
	{
		if (buddies != null){
			ProtoLog.log("LoginService.onBuddyQueryDelRes, buddies.size=" + buddies.length);
			
			for (int i = 0; i < buddies.length; i ++)
			{
				DBRemoveBuddyTask task = new DBRemoveBuddyTask(buddies[i]);
				DBService.getInstance().postDelay(task, 5000);
			}
		}
	}	


	/**
	 * Incoming invitations produce a notification in the background, a UI task with the non-zero
	 * uids, a portrait query, and a DB update posted with a delay of 2000.
	 */
	public void onBuddyQueryInvinRes(ArrayList<ProtoInviteInfo> buddies)
	{
		if (buddies != null){
			if (PhoneHelper.isBackground(TopcallApplication.context())){
				NotifyHelper.getInstance().showBuddyInvite(
						TopcallApplication.context().getString(com.syrotix.R.string.str_new_buddy_respond));
			}else{
				ProtoLog.log("LoginService.onNotifyQueryBuddyAdds,isBackground=false");
			}
			
			ProtoLog.log("LoginService.onBuddyQueryInvinRes, buddies.size=" + buddies.size());
			
			ArrayList<Integer> uids = new ArrayList<Integer>();
			for (int i = 0; i < buddies.size(); i ++){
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

	/**
	 * Outgoing invitations: portraits are queried for non-zero uids and the table is updated after
	 * a delay of 2000.
	 */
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

	/**
	 * Recommendations refresh contact rows and the outgoing-invite table. The newest stamp among
	 * entries with a non-zero uid is sent unscaled, unlike invite stamps, which are divided by
	 * 1000. Example: uids 0, 4, 5 with stamps 90, 20, 30 store 30.
	 */
	public void onBuddyRecommendListRes(ArrayList<ProtoInviteInfo> buddies)
	{
		if (buddies != null){
			ArrayList<Integer> uids = new ArrayList<Integer>();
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
				this.setLatestQueryStamp(ProtoConst.LatestStampType.TS_RECOMMEND_LIST, maxStamp);
			}
		}
	}


	/**
	 * Peer 0 skips the DB removal, but the buddy list is still refreshed.
	 */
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

	/**
	 * Any non-zero result only shows a centred long toast; success refreshes the buddy list.
	 */
	@Override
	public void onBuddyAddRes(int resultId, int peerUid) 
	{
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

	/**
	 * Both 0 and 200 count as success. A failure shows a toast and tells the screen which uid
	 * failed. A success records an outgoing invite with status 3 and the returned stamp.
	 */
	@Override
	public void onBuddyInviteRes(int result, int uid, String nick, int source, long stamp) 
	{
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
			info.status = 3;
			info.stamp  = stamp;
			
			ArrayList<ProtoInviteInfo> buddies = new ArrayList<ProtoInviteInfo>();
			buddies.add(info);
			
			DBUpdateBuddyInvoutTask dbTask = new DBUpdateBuddyInvoutTask(buddies);
			DBService.getInstance().post(dbTask);
		}
	}	

	/**
	 * Merges a batch of profiles. Buddies are updated in one DB task and non-buddies go to the
	 * guest table. Entries also found in the buddy-new table are batch-updated there as well. A
	 * nick change on an existing buddy marks the buddy list and call log dirty, and portraits are
	 * queried with a delay of 5000.
	 */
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
			for (int i = 0; i < list.size(); i ++){
				ProtoUInfo uinfo = list.get(i);
			
				if (uinfo != null){
					//设置当前用户是否允许认证添加好友
					if (uinfo.uid == ProtoMyInfo.getInstance().getUid()){
						// For the user's own entry, auto-add is set to 0 when verify is 1 and to 1
						// otherwise.
						TopcallSettings.getInstance().setAutoAddBuddy(uinfo.verify == 1 ? 0 : 1);
					}
					
					ProtoUInfo old = DBService.getInstance().getBuddyTable().getBuddy(uinfo.uid);
					if (old != null){
						
						boolean hasImage = ImageService.getInstance().hasSmallImage(uinfo.uid);
						// A buddy's portrait is fetched again when its image sequence grew, or
						// when the sequence is non-zero but no small image is cached. Example: old
						// 3, new 3, no cached image: fetched.
						if (old.imgseq < uinfo.imgseq){
							imgUids.add(uinfo.uid);
						}else if (uinfo.imgseq != 0 && !hasImage){
							imgUids.add(uinfo.uid);
						}
						
						dbtask.addBuddy(uinfo);
						// Only a real change counts: old "A" to new null is not dirty, while old
						// null to new "B" is.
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
						ProtoUInfo oldguest = DBService.getInstance().getGuestTable().getGuest(uinfo.uid);
						if (oldguest != null){
							// A guest's portrait is fetched again only when its sequence grew; a
							// uid new to both tables gets no fetch here.
							if (oldguest.imgseq < uinfo.imgseq){
								imgUids.add(uinfo.uid);
							}
						}
						guests.add(uinfo);
					}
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
			
			if (bDirty){
				DBService.getInstance().setBuddyListDirty(true);
				DBService.getInstance().setCallLogDirty(true);
			}
		}
	}

	/**
	 * Search results carry the filter back as mobile for source 2 or as passport for source 3.
	 * Each result gets imgseq -1 before it is saved as guest or buddy, and a missing small
	 * portrait is downloaded. The UI task runs only when uinfos is non-null.
	 */
	@Override
	public void onUInfoSearchRes(int res, int uid, ArrayList<ProtoUInfo> uinfos, String filter) 
	{
		ProtoLog.log("LoginService.onUInfoSearchRes, res=" + res + ", uid=" + uid);
			
		if (uinfos != null){
			for (ProtoUInfo uinfo : uinfos){

				if (uinfo.source == 2){
					uinfo.mobile = filter;
				}else if (uinfo.source == 3){
					uinfo.passport = filter;
				}
				
				uinfo.imgseq = -1;

				ProtoUInfo buddyInfo = DBService.getInstance().getBuddyTable().getBuddy(uinfo.uid);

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
	
	/**
	 * A known guest's portrait is fetched again when its image sequence grew. An unknown uid is
	 * fetched when its sequence is non-zero and ImageService has not tracked it. Nick changes mark
	 * the lists dirty. The whole list is written to the buddy-new and guest tables, and an empty
	 * or null answer posts a failure task instead.
	 */
	@Override
	public void onQueryGuestRes(int res, ArrayList<ProtoUInfo> uinfos) 
	{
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

	/**
	 * Single-guest variant. An existing guest also updates its buddy-new row, nick changes mark
	 * the lists dirty, and the guest row is always saved.
	 */
	@Override
	public void onUInfoGuestRes(int res, int uid, ProtoUInfo uinfo) 
	{
		if (uinfo != null)
		{
			ProtoLog.log("LoginService.onUInfoGuestRes, res=" + res + ", uid=" + uid);
			ProtoUInfo old = DBService.getInstance().getGuestTable().getGuest(uinfo.uid);
			ArrayList<Integer> uids = new ArrayList<Integer>();
			if (old != null){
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

	/**
	 * The user's own profile. The portrait is queried when there is no own row yet or its sequence
	 * grew. The profile is saved as a buddy row and ProtoMyInfo is flagged as queried. The core
	 * service gets the nick, or the new-user string when the nick is empty.
	 */
	@Override
	public void onQueryMyInfoRes(int res, int uid, ProtoUInfo uinfo) 
	{
		ProtoLog.log("LoginService.onQueryMyInfoRes, res=" + res + ", uid=" + uid);
		
		if (uinfo != null){
			//更新个人设置信息
			int autoAddBuddy = 0;
			// A verify value of 1 turns auto-add off (0); any other value turns it on (1).
			if (uinfo.verify == 1){
				autoAddBuddy = 0;
			}else{
				autoAddBuddy = 1;
			}
			TopcallSettings.getInstance().setAutoAddBuddy(autoAddBuddy);
				
			ProtoUInfo old = DBService.getInstance().getBuddyTable().getBuddy(uinfo.uid);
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
				if (name == null || name.isEmpty()){
					name = TopcallApplication.context().getResources().getString(com.syrotix.R.string.str_new_user);
				}
				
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

	/**
	 * Both dirty flags are set for every result, success or not. Only a success hands the file to
	 * ImageService and refreshes the screen.
	 */
	@Override
	public void onGetImgRes(int res, int uid, long gid, String fileName, boolean smallImg,
			boolean saveRoundImg)
	{
		ProtoLog.log("LoginService.onGetImgRes, res=" + res + ", uid=" + uid + ",gid=" + gid
				+ ",fileName=" + fileName);

		DBService.getInstance().setBuddyListDirty(true);
		DBService.getInstance().setCallLogDirty(true);

		if (res == 0)
		{
			// Download image successfully
			try
			{
				ImageService.getInstance().onGetImgRes(uid, gid, fileName, smallImg, saveRoundImg);
				Activity activity = UIService.getInstance().getActiveActivity();
				if (activity != null)
				{
					UIUpdateImageTask task = new UIUpdateImageTask(gid, uid, fileName, saveRoundImg);
					activity.runOnUiThread(task);
				}
			}
			catch (Exception e)
			{
				ProtoLog.error("LoginService.onGetImgRes, exception=" + e.getMessage());
			}
		}
	}

	@Override
	public void onDownloadVoiceRes(int res, int uid)
	{
		ProtoLog.log("LoginService.onDownloadVoiceRes, res=" + res + ", uid=" + uid);
	}

	@Override
	public void onUploadVoiceRes(int res)
	{
		ProtoLog.log("LoginService.onUploadVoiceRes, res=" + res);
	}

	/**
	 * my new nick update notification
	 * 
	 * @param res
	 */
	@Override
	public void onMyNickUpdateSucceed(int res)
	{
		UIMyNickUpdateTask task = new UIMyNickUpdateTask(res);
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			activity.runOnUiThread(task);
		}
	}

	/**
	 * Only logged.
	 */
	public void onRCallMatchRes(int uid, int[] peers)
	{
		ProtoLog.log("LoginService.onRCallMatchRes, uid=");
	}

	/**
	 * Stores contact matches returned by matchContacts.
	 */
	@Override
	public void onMatchContactRes(ArrayList<ProtoUInfo> accontInfos)
	{
		DBUpdateContactTask task = new DBUpdateContactTask(accontInfos);
		DBService.getInstance().post(task);
	}

	/**
	 * The diff upload runs before the new list is posted to the contact table, so
	 * uploadContactList compares against the rows stored by the previous import.
	 */
	@Override
	public synchronized void onImportContactsFinish(ArrayList<ProtoContact> infoList)
	{
		if (infoList != null)
		{
			// upload new contacts
			uploadContactList(infoList);
			DBAddContactTask dbtask = new DBAddContactTask(infoList);
			if (DBService.getInstance() != null)
			{
				DBService.getInstance().post(dbtask);
			}
		}
	}

	@Override
	public void onGetLbsMapRes(int resCode, int uid, String file)
	{
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			// Final copies let the anonymous Runnable capture the parameters.
			final int fuid = uid;
			final String ffile = file;
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					// The view id is read when the Runnable runs on the UI thread, not when it is
					// posted. Views other than 71, 160, 11 and 110 ignore the map.
					int viewId = UIService.getInstance().getViewId();
					switch (viewId)
					{
						case UIService.UI_VIEW_BUDDY_INFO:
						case UIService.UI_VIEW_LBS:
							new UIUpdateBuddyLbsMapTask(fuid).run();
							break;
						case UIService.UI_VIEW_MAIN_FRAME:
							MainFrame activity = UIService.getInstance().getMainFrame();
							if (activity != null)
								activity.onGetLbsMapRes(ffile);
							break;
						case UIService.UI_VIEW_CHECKIN:
							if (fuid == TopcallSettings.getInstance().getUid())
							{
								CheckinActivity activity2 = UIService.getInstance().getCheckinActivity();
								if (activity2 != null)
									activity2.onGetLbsMapRes(ffile);
							}
							break;
					}
				}
			});
		}
	}

	@Override
	public void onBuddyLbsInfoRes(int uid, double lat, double lot, String location, String time)
	{
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			UIUpdateBuddyLbsInfoTask uitask = new UIUpdateBuddyLbsInfoTask(uid, lat, lot, location,
					time);
			activity.runOnUiThread(uitask);
		}
	}

	/**
	 * Online state and last-offline time go to the buddy row, or else to the guest row; an unknown
	 * uid is ignored.
	 */
	public void onBuddyOfflineInfoRes(int uid, int online, long offlineTime)
	{
		ProtoLog.log("LoginService.onBuddyOfflineInfoRes, uid/online/time=" + uid + "/" + online
				+ "/" + offlineTime);

		ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(uid);
		if (uinfo != null)
		{
			uinfo.online = online;
			uinfo.offline_time = offlineTime;
			DBAddBuddyTask dbtask = new DBAddBuddyTask();
			dbtask.addBuddy(uinfo);
			DBService.getInstance().post(dbtask);
		}
		else
		{
			// may be this uid is guest id
			uinfo = DBService.getInstance().getGuestTable().getGuest(uid);
			if (uinfo != null)
			{
				uinfo.online = online;
				uinfo.offline_time = offlineTime;
				DBAddGuestTask dbtask = new DBAddGuestTask(uinfo);
				DBService.getInstance().post(dbtask);
			}
		}
	}

	@Override
	public void onFeedbackRes()
	{
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			UIFeedBackTask task = new UIFeedBackTask();
			activity.runOnUiThread(task);
		}
	}

	/**
	 * Stores each added group and queries details for groups not queried within the last 20,000
	 * ms, but only while no call is active. An existing row keeps its name when the incoming one
	 * is empty. The newest stamp becomes the group-list stamp. dels is not read here.
	 */
	@Override
	public void onGroupGetListRes(int res, int uid, ProtoGInfo[] adds, long[] dels)
	{
		ProtoLog.log("LoginService.onGroupGetListRes, res=" + res);
		ArrayList<Long> gids = new ArrayList<Long>();
		long now = System.currentTimeMillis();

		long maxStamp = 0;
		if (adds != null && adds.length > 0)
		{
			ProtoGInfo ginfo;
			for (int i = 0; i < adds.length; i++)
			{
				// maxStamp is the largest stamp among non-null entries: stamps 10, 30 and 20 give
				// 30.
				if (adds[i] == null)
					continue;

				// modify group stamp and save stamp
				if (maxStamp == 0)
				{
					maxStamp = adds[i].stamp;
				}
				else if (maxStamp < adds[i].stamp)
				{
					maxStamp = adds[i].stamp;
				}

				ginfo = DBService.getInstance().getGroupTable().getGroup(adds[i].gid);
				if (ginfo == null)
				{
					ginfo = adds[i];
				}
				else
				{
					if (adds[i].name != null && !adds[i].name.isEmpty())
					{
						ginfo.name = adds[i].name;
					}
					ginfo.stamp = adds[i].stamp;
					ginfo.type = adds[i].type;
				}
				// setSaveGroup is applied to the merged object, but the DB task below is built
				// from the incoming entry's own fields, with save set to true.
				ginfo.setSaveGroup(true);

				ProtoLog.log("LoginService.onGroupGetListRes, saveGroup=" + ginfo.saveGroup
						+ ", gid=" + ginfo.gid);

				DBGroupListGetTask task = new DBGroupListGetTask(adds[i].gid, adds[i].stamp,
						adds[i].name, adds[i].type, true);
				DBService.getInstance().post(task);

				// query group info
				if (mGInfoQueryMap.containsKey(ginfo.gid))
				{
					long lastStamp = mGInfoQueryMap.get(ginfo.gid);
					if (lastStamp != 0)
					{
						long dt = now - lastStamp;
						if (dt <= 20 * 1000)
						{
							ProtoLog
									.log("LoginService.onGroupGetListRes, query too frequent, gid="
											+ ginfo.gid);
							continue;
						}
					}
				}

				// During a call the gid is not queued and its throttle stamp is left alone, so a
				// later list can query it.
				if (!CallService.getInstance().isTalking())
				{
					gids.add(ginfo.gid);
					mGInfoQueryMap.put(ginfo.gid, now);
				}
			}
		}
		// Called even with an empty list.
		queryGInfos(gids);

		if (maxStamp > 0)
		{
			setLatestQueryStamp(ProtoConst.LatestStampType.TS_GROUP_LIST, maxStamp);
		}
	}

	/**
	 * A failure only informs the screen. A success builds the group row locally with the user's
	 * own uid as owner, the joined relation, and a member count taken from uids. Public groups are
	 * saved and need verification; other groups join freely.
	 */
	@Override
	public void onGroupCreateRes(int res, long gid, String name, int[] uids, int type, int lat,
			int lot, String addr, String tags, String intro)
	{
		ProtoLog.log("LoginService.onGroupCreateRes, res/gid/name=" + res + "/" + gid + "/" + name);

		if (res != 0)
		{
			UICreateGroupResTask uitask = new UICreateGroupResTask(res, gid);
			BaseActivity activity = UIService.getInstance().getActiveActivity();
			if (activity != null)
			{
				activity.runOnUiThread(uitask);
			}
		}
		else
		{
			ProtoGInfo info = new ProtoGInfo();
			info.gid = gid;
			info.name = name;
			info.ulist = uids;
			info.owner = ProtoMyInfo.getInstance().getUid();// if create
															// successfully,
															// it means you are
															// owner
			info.type = type;
			info.lat = lat;
			info.lot = lot;
			info.addr = addr;
			info.tags = tags;
			info.stamp = System.currentTimeMillis();
			info.intro = intro;
			info.memberCnt = uids.length;
			info.relation = ProtoGInfo.RELATION_JOINED;// creator is owner
			if (type == ProtoConst.GroupType.GPROP_TYPE_PUBLIC)
			{
				info.saveGroup = ProtoGInfo.STATUS_SAVE_GROUP;
				info.auth = ProtoConst.GInfoAuthType.GAUTH_VERIFY;
			}
			else
			{
				info.auth = ProtoConst.GInfoAuthType.GAUTH_FREE;
			}
			info.flag = 23213679;

			DBAddGroupTask task = new DBAddGroupTask(info, DBAddGroupTask.TYPE_GROUP_CREATE);
			DBService.getInstance().post(task);
		}
	}

	/**
	 * The local group is removed for every result code, before the screen is told.
	 */
	@Override
	public void onGroupDeleteRes(int res, int uid, long gid)
	{
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		DBRemoveGroupTask dbtask = new DBRemoveGroupTask(gid);
		DBService.getInstance().post(dbtask);
		if (activity != null)
		{
			UIGrpDeleteResTask task = new UIGrpDeleteResTask(res, uid, gid);
			activity.runOnUiThread(task);
		}
	}

	/**
	 * Only the screen is told; the local group row is left as it is.
	 */
	@Override
	public void onGroupLeaveRes(int res, int uid, long gid)
	{
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			UIGrpLeaveResTask task = new UIGrpLeaveResTask(res, uid, gid);
			activity.runOnUiThread(task);
		}
	}

	/**
	 * Each member without a nick is queried as buddy or guest, and a uid in neither table is
	 * queried as guest; these queries pass through the 10-minute throttle. The group is then saved
	 * with the base flag and shown.
	 */
	@Override
	public void onGroupGetRes(int res, int uid, long gid, ProtoGInfo ginfo)
	{
		if (res == 0 && ginfo != null)
		{
			// Ensure the buddy info exist or not,
			// If not, we will query this uid's profile
			if (ginfo != null && ginfo.ulist != null && ginfo.ulist.length > 0)
			{
				for (int i = 0; i < ginfo.ulist.length; i++)
				{
					ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(
							ginfo.ulist[i]);
					if (uinfo != null)
					{
						if (uinfo.nick == null || uinfo.nick.length() == 0)
						{
							getInstance().queryUInfo(uinfo.uid, false, false);
						}
					}
					else
					{
						// check guest
						uinfo = DBService.getInstance().getGuestTable().getGuest(ginfo.ulist[i]);
						if (uinfo != null)
						{
							if (uinfo.nick == null || uinfo.nick.length() == 0)
							{
								getInstance().queryGuest(uinfo.uid, false);
							}
						}
						else
						{
							// query guest from server
							getInstance().queryGuest(ginfo.ulist[i], false);
						}
					}
				}
			}

			ginfo.flag = ProtoGInfo.UPDATE_FLAG_BASE;
			DBAddGroupTask task = new DBAddGroupTask(ginfo, DBAddGroupTask.TYPE_UPDATE_MAINFRAME, false);
			DBService.getInstance().post(task);

			BaseActivity activity = UIService.getInstance().getActiveActivity();
			if (activity != null)
			{
				UIGInfoGetTask uitask = new UIGInfoGetTask(ginfo);
				activity.runOnUiThread(uitask);
			}
		}
		else
		{
			ProtoLog.error("LoginServce.onGroupGetRes, res=" + res + ", gid=" + gid);
		}
	}

	/**
	 * Applies a membership change to the local row. Adds skip 0 and existing members, and dels are
	 * removed afterwards. The resulting order follows HashSet iteration, not the old list.
	 * Example: [1, 2] with adds [3, 0, 2] and dels [1] gives {2, 3}. The flag always marks the
	 * member list, and the name only when one was given.
	 */
	@Override
	public void onGroupSetRes(int res, int uid, long gid, String name, int[] adds, int[] dels)
	{
		if (res != 0)
		{
			ProtoLog.error("LoginService.onGroupSetRes, res/gid=" + res + "/" + gid);
			UIGrpSetResTask uitask = new UIGrpSetResTask(res, uid, gid);
			BaseActivity activity = UIService.getInstance().getActiveActivity();
			if (activity != null)
			{
				activity.runOnUiThread(uitask);
			}
		}
		else
		{
			ProtoLog.log("LoginService.onGroupSetRes, gid=" + gid);
			ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(gid);
			// this group exists in this phone
			if (ginfo != null)
			{
				if (name != null)
				{
					ginfo.name = name;
				}
				HashSet<Integer> uidSet = new HashSet<Integer>();
				int i;
				if (ginfo.ulist != null && ginfo.ulist.length > 0)
				{
					for (i = 0; i < ginfo.ulist.length; i++)
					{
						uidSet.add(ginfo.ulist[i]);
					}
				}

				if (adds != null && adds.length > 0)
				{
					for (i = 0; i < adds.length; i++)
					{
						int tmpUid = adds[i];
						if (tmpUid == 0 || uidSet.contains(tmpUid))
							continue;

						ProtoLog.log("LoginService.onGroupSetRes, add: " + tmpUid);
						uidSet.add(tmpUid);
					}
				}

				int[] newlist = new int[uidSet.size()];
				int idx = 0;
				for (Integer tmpUid : uidSet)
				{
					newlist[idx] = tmpUid;
					idx++;
				}

				ginfo.ulist = newlist;
				if (dels != null && dels.length > 0)
				{
					HashSet<Integer> uids = new HashSet<Integer>();
					if (ginfo.ulist != null && ginfo.ulist.length > 0)
					{
						for (i = 0; i < ginfo.ulist.length; i++)
						{
							uids.add(ginfo.ulist[i]);
						}
					}

					for (i = 0; i < dels.length; i++)
					{
						uids.remove(dels[i]);
					}

					// keep only the remaining members
					int[] remain = new int[uids.size()];
					idx = 0;
					Iterator<Integer> it = uids.iterator();
					while (it.hasNext())
					{
						remain[idx] = it.next();
						idx++;
					}
					ginfo.ulist = remain;
				}
				ginfo.flag = 0;
				// update db field
				if (name != null)
				{
					ginfo.flag |= ProtoGInfo.UPDATE_FLAG_NAME;
				}

				ginfo.flag |= ProtoGInfo.UPDATE_FLAG_ULIST;
				DBAddGroupTask dbtask = new DBAddGroupTask(ginfo);
				DBService.getInstance().post(dbtask);
			}
		}
	}

	/**
	 * On success, name, tags and intro replace the stored values as given, including nulls. The
	 * screen is told only when the group is stored locally.
	 */
	@Override
	public void onGroupExtendSetRes(int res, int uid, long gid, String name, String tags,
			String intro)
	{
		ProtoLog.log("LoginService.onGroupExtendSetRes, res=" + res + ", gid=" + gid);
		if (res != 0)
		{
			UIGroupExtendSetResTask task = new UIGroupExtendSetResTask(res, gid);
			BaseActivity activity = UIService.getInstance().getActiveActivity();
			if (activity != null)
			{
				activity.runOnUiThread(task);
			}
		}
		else
		{
			ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(gid);
			// this group exists in this phone
			if (ginfo != null)
			{
				ginfo.name = name;
				ginfo.tags = tags;
				ginfo.intro = intro;

				ginfo.flag = 1064;
				DBAddGroupTask dbtask = new DBAddGroupTask(ginfo);
				DBService.getInstance().post(dbtask);

				UIGroupExtendSetResTask task = new UIGroupExtendSetResTask(res, gid);
				BaseActivity activity = UIService.getInstance().getActiveActivity();
				if (activity != null)
				{
					activity.runOnUiThread(task);
				}
			}
		}

	}

	/**
	 * On success the results are shown and stored. The location query is stopped for every result.
	 */
	@Override
	public void onGroupSearchRes(int res, ArrayList<ProtoGInfo> ginfos)
	{
		ProtoLog.log("LoginService.onGroupSearchRes, res=" + res);

		if (res == 0)
		{
			BaseActivity activity = UIService.getInstance().getActiveActivity();
			if (activity != null)
			{
				UIGroupSearchResTask task = new UIGroupSearchResTask(ginfos);
				activity.runOnUiThread(task);
			}
			if (ginfos != null && !ginfos.isEmpty())
			{
				DBAddSearchGroupsTask task = new DBAddSearchGroupsTask(ginfos);
				DBService.getInstance().post(task);
			}
		}
		// stop query my location
		LbsService.getInstance().stopQueryLocation();
	}

	/**
	 * An unknown group is queried whatever the result.
	 */
	@Override
	public void onGroupJoinRes(int res, long gid)
	{
		ProtoLog.log("LoginService.onGroupJoinRes, res=" + res + ", gid=" + gid);
		ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(gid);
		if (ginfo == null)
		{
			// query group info
			queryGInfo(gid);
		}

		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			UIJoinGroupTask task = new UIJoinGroupTask(gid, res);
			activity.runOnUiThread(task);
		}
	}

	/**
	 * Group call join response
	 * 
	 * @param res
	 * @param gid
	 * @param sid
	 * @param ip
	 * @param port
	 * @param uids
	 */
	public void onGCallJoinRes(int res, long gid, int sid, String ip, short port,
			HashMap<Integer, Short> uids)
	{
		// GroupService updates its call state before the screen task is built.
		GroupService.getInstance().onGCallJoinRes(res, gid, sid, ip, port, uids);
		if (res != 0)
		{
			ProtoLog.log("LoginService.onGCallJoinRes, res/gid=" + res + "/" + gid);
		}
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			UIGCallJoinResTask task = new UIGCallJoinResTask(res, gid, uids, sid);
			activity.runOnUiThread(task);
		}
	}

	/**
	 * Group call leave response
	 * 
	 * @param res
	 * @param gid
	 */
	public void onGCallLeaveRes(int res, long gid)
	{
		GroupService.getInstance().onGCallLeaveRes(res, gid);
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			UIGCallLeaveResTask task = new UIGCallLeaveResTask(res, gid);
			activity.runOnUiThread(task);
		}
	}

	/**
	 * Group call user delta changed
	 * 
	 * @param gid
	 * @param uids
	 */
	public void onGCallUserDelta(long gid, HashMap<Integer, Short> uids)
	{
		ProtoLog.log("GroupService.onGCallUserDelta");
		GroupService.getInstance().updateUsers(gid, uids);
	}

	/**
	 * GroupService is updated first, then the screen.
	 */
	public void onGCallJoinMicRes(int res, long gid)
	{
		ProtoLog.log("LoginService.onGCallJoinMicRes, gid = " + gid + ", res = " + res);
		GroupService.getInstance().onGCallJoinMicRes(res, gid);
		UIGCallJoinMicResTask task = new UIGCallJoinMicResTask(res, gid);
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			activity.runOnUiThread(task);
		}
	}

	/**
	 * Group call ping
	 * 
	 * @param gid
	 * @param uid
	 * @param stamp
	 */
	public void onGCallPing(long gid, int uid, long stamp)
	{
		CallService.getInstance().onGCallPing(gid, uid, stamp);
	}

	/**
	 * On group call bind media
	 * 
	 * @param gid
	 * @param sid
	 * @param ip
	 * @param port
	 */
	public void onGCallBindMedia(long gid, int sid, String ip, short port)
	{
		ProtoLog.log("LoginService.onGCallBindMedia, gid/sid/ip/port=" + gid + "/" + sid + "/" + ip
				+ "/" + port);
		GroupService.getInstance().onGCallBindMedia(gid, sid, ip, port);
		UIGCallBindMediaTask task = new UIGCallBindMediaTask(gid);
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			activity.runOnUiThread(task);
		}
	}

	/**
	 * Incoming group-call invite. A missing uuid is replaced so the log entry stays distinct. The
	 * member count comes from the local row and is 0 when the group is unknown. An invite at least
	 * 7,200,000 behind the server stamp (two hours in milliseconds) is only logged; a newer one
	 * also goes to GroupService. Example: stamp 1,000,000 and now 9,000,000 differ by 8,000,000,
	 * so it is only logged.
	 */
	public synchronized void onGCallInviteReq(long gid, String gname, int uid, String nick,
			long stamp, String uuid)
	{
		ProtoLog.log("LoginService.onGCallInviteReq, gid/uid/stamp/uuid=" + gid + "/" + uid + "/"
				+ stamp + "/" + uuid);
		long now = getServerStamp();
		if (uuid == null || uuid.isEmpty())
		{
			uuid = UUID.randomUUID().toString();
		}
		ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(gid);
		if (ginfo == null)
		{
			queryGInfo(gid);
		}

		int users = 0;

		if (ginfo != null && ginfo.ulist != null)
		{
			users = ginfo.ulist.length;
		}

		if (now - stamp >= 7200000L)
		{
			// time out, only send call log message
			GrpMsgInfo gmsg = new GrpMsgInfo();
			gmsg.gid = gid;
			gmsg.sender = uid;
			gmsg.sstamp = stamp;
			gmsg.uuid = uuid;
			gmsg.type = 6;
			gmsg.dir = GrpMsgInfo.CHAT_DIR_IN;
			MsgLogService.getInstance().addGrpMsg(gmsg);
		}
		else
		{
			// add to UI list
			GroupService.getInstance().onGCallInviteReq(gid, gname, uid, nick, uuid, users, stamp);

			// add message log
			GrpMsgInfo gmsg = new GrpMsgInfo();
			gmsg.gid = gid;
			gmsg.sender = uid;
			gmsg.sstamp = stamp;
			gmsg.uuid = uuid;
			gmsg.type = 6;
			gmsg.dir = GrpMsgInfo.CHAT_DIR_IN;
			MsgLogService.getInstance().addGrpMsg(gmsg);
		}
	}

    /**
     * Accepts only a bare file name: not null or empty, not "." or "..", no slash or backslash,
     * and unchanged by File.getName. "a.amr" passes; "../a.amr" and "x/a.amr" fail.
     */
    private static boolean isPlainFileName(String filename) {
        return filename != null && filename.length() > 0
                && !filename.equals(".") && !filename.equals("..")
                && filename.indexOf('/') < 0 && filename.indexOf('\\') < 0
                && new File(filename).getName().equals(filename);
    }

	/**
	 * Seq 0 only tells the screen, and only when at least one user is in the call; it writes no
	 * log. Any other seq logs the call with the uuid GroupService kept for seq and the user count
	 * in size, updates GroupService, and may vibrate and notify.
	 */
	public void onGCallDetectRes(long gid, int users, long stamp, int seq) {
		ProtoLog.log("Loginservice.onGCallDetectRes, stamp=" + stamp + 
				", seq=" + seq + ", users=" + users);
		if(seq == 0) {
			if(users >= 1) {
				UIGCallInviteReqTask task = new UIGCallInviteReqTask(
						gid, 0, "", users);
				BaseActivity uiActivity = UIService.getInstance()
						.getActiveActivity();
				if(uiActivity != null) {
					uiActivity.runOnUiThread(task);
				}
			}
		} else {
		    String uuid = GroupService.getInstance().getUuid(seq);
		    int caller = GroupService.getInstance().getGroupCaller(gid);

		    GrpMsgInfo gmsg = new GrpMsgInfo();
            gmsg.gid = gid;
            gmsg.sender = caller;
            gmsg.sstamp = stamp;
            gmsg.uuid = uuid;
            gmsg.type = 6;
            gmsg.dir = GrpMsgInfo.CHAT_DIR_IN;
            gmsg.size = users;
            MsgLogService.getInstance().addGrpMsg(gmsg);
            GroupService.getInstance().onGCallDetectRes(gid, users, stamp, seq);
            
            boolean silentNotify = false;
            ProtoGInfo gInfo = DBService.getInstance().getGroupTable().getGroup(gid);
            if (gInfo != null && gInfo.isSilentNotify()) {
                silentNotify = true;
            }
            
            String gname = "";
            if(gInfo != null) {
            	if(gInfo.name !=null && gInfo.name.length() > 0)
            		gname = gInfo.name;
            	else if(gInfo.ulist != null && gInfo.ulist.length > 0)
            		gname = GroupHelper.generateGroupName(gInfo.ulist);
            	else {
            		ProtoLog.error("LoginService.onGCallDetectRes," +
            				"notifyUI exception that gName=null && gList.length=0");
            	}
            }
            
            int myUid = ProtoMyInfo.getInstance().getUid();
            
            // Notifies only when the group is not silent, the caller is someone else, the call is
            // not the one this user is in, and the app is in the background or the current log is
            // not this gid.
            if (!silentNotify && caller != myUid 
            		&& gid != GroupService.getInstance().getGid()
            		&&( PhoneHelper.isBackground(TopcallApplication.context())
            			|| FileDownloadService.getInstance().getCurLogId() != gid)){
            	PhoneHelper.Vibrate(TopcallApplication.context(), new long[]{2000, 1000, 2000, 1000});
                NotifyHelper.getInstance().showGCallInvite(gid, gname);
            }
            
            BaseActivity activity = UIService.getInstance().getActiveActivity();
            if(activity != null) {
                UIGCallInviteReqTask task = new UIGCallInviteReqTask(gmsg);
                activity.runOnUiThread(task);
            }
		}
	}
	
	public void onGCallDismiss(long gid) {
		ProtoLog.log("LoginService.onGCallDismiss, gid=" + gid);
		GroupService.getInstance().onGCallDismiss(gid);
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if(activity != null) {
			UIGroupDismissTask task = new UIGroupDismissTask(gid);
			activity.runOnUiThread(task);
		}
	}
	
	/**
	 * Applies member adds and removals to the local row, queries profiles for added uids without a
	 * nick, clears the owner when the owner leaves, and records the change with the server stamp.
	 * An unknown group is ignored.
	 */
	public void onGCallMemberChange(long gid, int[] adds, 
			int[] dels) {
		ProtoGInfo ginfo = DBService.getInstance().getGroupTable()
				.getGroup(gid);
		if(ginfo != null) {
			ProtoLog.log("LoginService.onGCallMemberChange,"
					+ " adds.size=" + (adds == null ? 0: adds.length) + 
					" dels.size=" + (dels == null ? 0 :dels.length));
			HashSet<Integer> uidSet = new HashSet<Integer>();
			int i;
			if(ginfo.ulist != null && ginfo.ulist.length > 0) {
				for(i = 0; i < ginfo.ulist.length; i++) {
					uidSet.add(ginfo.ulist[i]);
				}
			}
			if(adds != null && adds.length > 0) {
 				for(i = 0; i < adds.length; i++) {
 					int uid = adds[i];
 					if(!uidSet.contains(uid)) {
 						ProtoLog.log("LoginService.onGCallMemberChange, add: " + uid);
 						uidSet.add(uid);
 					}
 					ProtoUInfo uinfo = DBService.getInstance().getBuddyTable()
 							.getBuddy(adds[i]);
 					if(uinfo != null) {// is buddy
 						if(uinfo.nick == null || uinfo.nick.length() == 0)
 							getInstance().queryUInfo(uinfo.uid, false, false);
 					} else {
 						uinfo = DBService.getInstance().getGuestTable()
 								.getGuest(adds[i]);
 						if(uinfo != null) {//is guest
 							if(uinfo.nick == null || uinfo.nick.length() == 0)
 								getInstance().queryGuest(uinfo.uid, false);
 						} else {// is stranger
 							getInstance().queryGuest(adds[i], false);
 						}
 					}
 				}
			}
			
			boolean ownerChange = false;
			if(dels != null && dels.length > 0) {
				for(i = 0; i < dels.length; i++) {
					int uid = dels[i];
					if(uidSet.contains(uid)) {
						ProtoLog.log("LoginService.onGCallMemberChange, del: " + uid);
						uidSet.remove(uid);
					}
					if(uid == ginfo.owner) {
						ginfo.owner = 0;
						ownerChange = true;
					}
				}
			}
			int[] newlist = new int[uidSet.size()];
			int index = 0;
			for(int tmpUid: uidSet) {
				newlist[index] = tmpUid;
				index++;
			}
			ginfo.ulist = newlist;
			
            if (ownerChange) {
                ginfo.owner = 0;
            }
            
            // With both arrays null, the member list has been rebuilt on the loaded object but
            // nothing is saved.
            if (adds == null && dels == null) {
                return;
            }
            
            // plist_length counts the portrait members left after dels. If fewer than 9 remain and
            // members were added, isPortraitDirty is also set to 0. Example: 9 portrait members
            // with 1 deleted leaves 8, so an add also resets it.
            int plist_length = ginfo.plist == null ? 0 : ginfo.plist.length;
            if (dels != null && dels.length > 0 && ginfo.plist != null) {
                for (int i1 = 0; i1 < dels.length; i1++) {
                    for (int j = 0; j < ginfo.plist.length; j++) {
                        if (dels[i1] == ginfo.plist[j]) {
                            ginfo.isPortraitDirty = 0;
                            plist_length--;
                        }
                        
                    }
                }
            }
            if (plist_length < 9) {
                if (adds != null && adds.length > 0) {
                    ginfo.isPortraitDirty = 0;
                }
            }
            ginfo.flag = 67112962;
            DBAddGroupTask dbtask = new DBAddGroupTask(ginfo);
            DBService.getInstance().post(dbtask);
            
            long sstamp = getServerStamp();
            
            DBAddGroupMemberChangeTask task = new DBAddGroupMemberChangeTask(
                    gid, sstamp, adds, dels);
            DBService.getInstance().post(task);
		}
	}
	
	/**
	 * Personal voice-mail notice. A sender who is neither buddy nor buddy-new is queried as guest
	 * with passport. Files over 3,145,728 bytes (3 MiB) or with a name that is not plain are
	 * dropped. An existing file is logged as received and read. Otherwise a pending entry is
	 * logged and, unless VoiceMailService calls it old, queued for download.
	 */
	public synchronized void onVoiceMailNotify(int uid, int type, int size, int duration,
            long sstamp, long lstamp, String filename, long vid, String tx) {
	    ProtoLog.log("LoginService.onVoiceMailNotify, uid=" + uid + ", vid=" + vid
	            + ", size=" + size + ", filename=" + filename );
	    
	    ProtoUInfo buddy = DBService.getInstance().getBuddyTable().getBuddy(uid);
	    if (buddy == null) {
	        ProtoLog.log("LoginService.onVoiceMailNotify, recv vmail from stranger, uid=" + uid);
	        ProtoInviteInfo uInfo = DBService.getInstance().getBuddyNewTable().getBuddyNew(uid);
	        if (uInfo == null) {
	            queryGuest(uid, true);
	        }
	    }
	    if (size > 3145728) {
	        ProtoLog.error("LoginService.onVoiceMailNotify, vm file too large, size ="+ size);
	        return;
	    }
	    if (!isPlainFileName(filename)) {
	        ProtoLog.error("LoginService.onVoiceMailNotify, invalid filename=" + filename);
	        return;
	    }
	    mVMRecvPath = VoiceMailService.getInstance().getRecvFolder();
	    File f = new File(mVMRecvPath + filename);
	    if (f.exists()) {
	        MsgInfo vm = new MsgInfo();
	        vm.type = MsgInfo.MSG_TYPE_VM;
	        vm.uid = uid;
	        vm.dir = MsgInfo.CHAT_DIR_IN;
	        vm.duration = duration;
	        vm.file = mVMRecvPath + filename;
	        vm.size = size;
	        vm.sstamp = sstamp;
	        vm.lstamp = lstamp;
	        vm.status = ProtoConst.MsgStatus.STATUS_RECVED;
	        vm.vid = vid;
	        vm.fileStatus = ProtoConst.FileStatus.STATUS_DOWNLOAD_SUCCESS;
	        vm.read = MsgInfo.STATUS_READ;
	        vm.tx = tx;
	        vm.uuid = UUID.randomUUID().toString();
	        MsgLogService.getInstance().addMsg(vm);
	        ProtoLog.log("LoginService.onVoiceMailNotify, local file is exists, file=" 
	                + mVMRecvPath + filename);
	    } else {
            MsgInfo vm = new MsgInfo();
            vm.type = MsgInfo.MSG_TYPE_VM;
            vm.uid = uid;
            vm.dir = MsgInfo.CHAT_DIR_IN;
            vm.duration = duration;
            vm.file = mVMRecvPath + filename;
            vm.tx = tx;
            vm.size = size;
            vm.sstamp = sstamp;
            vm.lstamp = lstamp;
            vm.status = ProtoConst.MsgStatus.STATUS_RECVING;
            vm.vid = vid;
            vm.fileStatus = ProtoConst.FileStatus.STATUS_DOWNLOAD;
            vm.read = MsgInfo.STATUS_NEW;
            vm.uuid = UUID.randomUUID().toString();
            VoiceMailService.getInstance().addBuddyLogImItem(vm);
            MsgLogService.getInstance().addMsg(vm);
            if (!VoiceMailService.getInstance().isOldMsg(vm.sstamp)) {
                FileDownloadService.getInstance().add(DownloadInfo.DOWNLOAD_TYPE_VM,
                        DownloadInfo.TYPE_OTHER, vm.uid, vm.vid, vm.sstamp, 0L, vm);
                FileDownloadService.getInstance().start();
            }
	    }
	}
	
	/**
	 * Picture counterpart of onVoiceMailNotify, without the stranger check.
	 */
	public synchronized void onPictureNotify(int uid, int type, int size,
            long sstamp, long lstamp, String filename, long vid) {
        ProtoLog.log("LoginService.onPictureNotify, uid=" + uid + ", vid=" + vid
                + ", size=" + size + ", filename=" + filename + ", sstamp=" + sstamp);
        if (size > 3145728) {
            ProtoLog.error("LoginService.onPictureNotify, vm file too large, size =" + size);
            return;
        }
        if (!isPlainFileName(filename)) {
            ProtoLog.error("LoginService.onPictureNotify, invalid filename=" + filename);
            return;
        }
        String recvPath = IMPictureService.getInstance().getRecvFolder();
        File f = new File(recvPath + filename);
        if (f.exists()) {
            MsgInfo vm = new MsgInfo();
            vm.type = MsgInfo.MSG_TYPE_PIC;
            vm.uid = uid;
            vm.dir = MsgInfo.CHAT_DIR_IN;
            vm.duration = 0;
            vm.file = recvPath + filename;
            vm.size = size;
            vm.type = MsgInfo.MSG_TYPE_PIC;
            vm.sstamp = sstamp;
            vm.lstamp = lstamp;
            vm.status = ProtoConst.MsgStatus.STATUS_RECVED;
            vm.vid = vid;
            vm.fileStatus = ProtoConst.FileStatus.STATUS_DOWNLOAD_SUCCESS;
            vm.read = MsgInfo.STATUS_READ;
            vm.uuid = UUID.randomUUID().toString();
            MsgLogService.getInstance().addMsg(vm);
            ProtoLog.log("LoginService.onVoiceMailNotify, local file is exists, file=" 
                + recvPath + filename);
        } else {
            MsgInfo vm = new MsgInfo();
            vm.type = MsgInfo.MSG_TYPE_PIC;
            vm.uid = uid;
            vm.dir = MsgInfo.CHAT_DIR_IN;
            vm.duration = 0;
            vm.file = recvPath + filename;
            vm.size = size;
            vm.type = MsgInfo.MSG_TYPE_PIC;
            vm.sstamp = sstamp;
            vm.lstamp = lstamp;
            vm.status = ProtoConst.MsgStatus.STATUS_RECVING;
            vm.vid = vid;
            vm.fileStatus = ProtoConst.FileStatus.STATUS_DOWNLOAD;
            vm.read = MsgInfo.STATUS_NEW;
            vm.uuid = UUID.randomUUID().toString();
            VoiceMailService.getInstance().addBuddyLogImItem(vm);
            MsgLogService.getInstance().addMsg(vm);
            if (!VoiceMailService.getInstance().isOldMsg(vm.sstamp)) {
                FileDownloadService.getInstance().add(DownloadInfo.DOWNLOAD_TYPE_PIC,
                        DownloadInfo.TYPE_OTHER, uid, vid, sstamp, 0L, vm);
                FileDownloadService.getInstance().start();
            }
        }
    }

	/**
	 * Starts a voice-mail download into the temp folder, then marks the log entry as downloading.
	 * The entry is found by its path or rebuilt from the arguments.
	 */
	public synchronized void downloadVMail(int peer, long vid,
			int duration, int size, int type, int dir, long sstamp,
			long lstamp, String file) {
		try {
			String tmpFolder = VoiceMailService.getInstance().getTempFolder();
			// The path splits at its last '/': "d/e/f.amr" gives folder "d/e/" and name "f.amr".
			String folder = file.substring(0,file.lastIndexOf("/") + 1);
			String filename = file.substring(file.lastIndexOf("/") + 1);
			mHttpSDK.downloadVoiceMail(filename, folder, peer, duration, 
					sstamp, lstamp, size, vid, tmpFolder);
		} catch(Exception e) {
			ProtoLog.error("LoginService.downloadVoiceMail, e=" + e.getMessage());
		}

		MsgInfo info = MsgLogService.getInstance().getMsgInfo(file);
		if(info == null) {
			info = new MsgInfo();
			info.uid = peer;
			info.vid = vid;
			info.duration = duration;
			info.file = file;
			info.lstamp = lstamp;
			info.sstamp = sstamp;
			info.size = size;
			info.dir = dir;
			info.read = MsgInfo.STATUS_NEW;
		}
		
		info.fileStatus = ProtoConst.FileStatus.STATUS_DOWNLOADING;
		// Type 3 sets an incoming entry's status to 2 and an outgoing one to received; other types
		// mark it receiving.
		if(type != 3) {
		    info.status = ProtoConst.MsgStatus.STATUS_RECVING;
		}
		else {
		    if (info.dir == MsgInfo.CHAT_DIR_IN) {
		        info.status = 2;
		    }
		    else {
		        info.status = ProtoConst.MsgStatus.STATUS_RECVED;
		    }
		}
		
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		
		if(activity != null) {
			UIUpdateBuddyLogItemTask task = new UIUpdateBuddyLogItemTask();
			task.setVoiceMail(info);
			task.setType(UIUpdateBuddyLogItemTask.TYPE_VOICE_MAIL);
			activity.runOnUiThread(task);
		}
		MsgLogService.getInstance().addMsg(info);
	}
	
	/**
	 * Same flow as downloadVMail for pictures, except that the log item is updated through
	 * VoiceMailService instead of a UI task.
	 */
	public synchronized void downloadIMPicture(int peer, long vid, int size, int type, int dir, 
    		long sstamp, long lstamp, String file) {
        try {
            String tmpFolder = VoiceMailService.getInstance().getTempFolder();
            String folder = file.substring(0,file.lastIndexOf("/") + 1);
            String filename = file.substring(file.lastIndexOf("/") + 1);
            mHttpSDK.downloadIMPicture(filename, folder, peer, 
                    sstamp, lstamp, size, vid, tmpFolder);
        } catch(Exception e) {
            ProtoLog.error("LoginService.downloadVoiceMail, e=" + e.getMessage());
        }
        
        MsgInfo info = MsgLogService.getInstance().getMsgInfo(file);
        if(info == null) {
            info = new MsgInfo();
            info.uid = peer;
            info.vid = vid;
            info.duration = 0;
            info.file = file;
            info.lstamp = lstamp;
            info.sstamp = sstamp;
            info.size = size;
            info.dir = dir;
            info.read = MsgInfo.STATUS_NEW;
        }
        info.type = MsgInfo.MSG_TYPE_PIC;
        info.fileStatus = ProtoConst.FileStatus.STATUS_DOWNLOADING;
        if(type != 3) {
            info.status = ProtoConst.MsgStatus.STATUS_RECVING;
        }
        else {
            if (info.dir == MsgInfo.CHAT_DIR_IN) {
                info.status = 2;
            }
            else {
                info.status = ProtoConst.MsgStatus.STATUS_RECVED;
            }
        }

        VoiceMailService.getInstance().updateBuddyLogImItem(info);
        MsgLogService.getInstance().addMsg(info);
    }
	
	/**
	 * Group picture version; the entry is looked up by gid and path.
	 */
	public synchronized void downloadIMGroupPic(int peer, long gid, long vid, int size, int type, int dir, 
    		long sstamp, long lstamp, String file) {
        try {
            String tmpFolder = VoiceMailService.getInstance().getTempFolder();
            String folder = file.substring(0,file.lastIndexOf("/") + 1);
            String filename = file.substring(file.lastIndexOf("/") + 1);
            mHttpSDK.downloadIMGroupPic(filename, folder, gid, peer, 
                    sstamp, lstamp, size, vid, tmpFolder);
        } catch(Exception e) {
            ProtoLog.error("LoginService.downloadIMGroupPic, e=" + e.getMessage());
        }
        
        GrpMsgInfo info = MsgLogService.getInstance().getGrpMsgInfo(gid, file);
        if(info == null) {
            info = new GrpMsgInfo();
            info.gid = gid;
            info.sender = peer;
            info.vid = vid;
            info.duration = 0;
            info.file = file;
            info.lstamp = lstamp;
            info.sstamp = sstamp;
            info.size = size;
            info.dir = dir;
            info.read = GrpMsgInfo.STATUS_NEW;
        }
        info.type = GrpMsgInfo.MSG_TYPE_PIC;
        info.fileStatus = ProtoConst.FileStatus.STATUS_DOWNLOADING;
        if(type != 3) {
            info.status = ProtoConst.MsgStatus.STATUS_RECVING;
        }
        else {
            if (info.dir == GrpMsgInfo.CHAT_DIR_IN) {
                info.status = 2;
            }
            else {
                info.status = ProtoConst.MsgStatus.STATUS_RECVED;
            }
        }

        VoiceMailService.getInstance().updateGroupLogImItem(info);
        MsgLogService.getInstance().addGrpMsg(info);
    }
	
    /**
     * Downloads the full-size picture named by the last path part into the big-image folder;
     * onDownloadIMBigPicRes refreshes the screen.
     */
    public synchronized void downloadIMBigPic(String file) {
        try {
            String folder = IMPictureService.getInstance().getBigImgFolder();
            String filename = file.substring(file.lastIndexOf("/") + 1);
            mHttpSDK.downloadIMBigPic(folder, filename);
        } catch(Exception e) {
            ProtoLog.error("LoginService.downloadIMBigPic, e=" + e.getMessage());
        }
    }
	
	/**
	 * Looks up the sent entry by peer and path and rebuilds it when absent. It then stores the
	 * vid, result and file status and marks the entry read. An entry found for another uid is left
	 * alone.
	 */
	public synchronized void onSendVoiceMailRes(int res, int peer, String filepath,
			int duration, int size, long sstamp, long lstamp, long vid, int fileStatus, String uuid) {
		MsgInfo info = MsgLogService.getInstance()
				.getMsgInfo(peer, filepath);
		if(info == null) {
			ProtoLog.log("LoginService.onSendVoiceMailRes, has no voice mail info, file=" + filepath);
			info = new MsgInfo();
			info.uid = peer;
			info.dir = MsgInfo.CHAT_DIR_OUT;
			info.file = filepath;
			info.size = size;
			info.duration = duration;
			info.sstamp = sstamp;
			info.lstamp = lstamp;
			info.status = res;
			info.vid = vid;
			info.fileStatus = fileStatus;
			info.read = MsgInfo.STATUS_READ;
			info.uuid = uuid;
		}
		// only update the record when it belongs to this peer
		if(peer == info.uid) {
			info.vid = vid;
			info.status = res;
			info.fileStatus = fileStatus;
			info.read = MsgInfo.STATUS_READ;				

			VoiceMailService.getInstance().updateBuddyLogImItem(info);
			
			//update database
			MsgLogService.getInstance().addMsg(info);
		}
	}
	
	/**
	 * Download result for a personal voice mail. Without a log entry, one is rebuilt. Success
	 * moves the temp file into place and sets received or sent; other results set receiving or
	 * sent. Only a success can ring.
	 */
	@Override
	public synchronized void onDownloadVoiceMailRes(int res, int uid,
			String file, int duration, long sstamp, long lstamp, int size,
			long vid, String tmpFile) {
		if(file == null || (file != null && file.isEmpty())) {
			ProtoLog.error("LoginService.onDownloadVoiceMailRes, file is null");
			return;
		}

		MsgInfo info = MsgLogService.getInstance().getMsgInfo(file);
        if(info == null) {
            ProtoLog.log("LoginService.onDownloadVoiceMailRes, voice mail info is null");
            // Example: "v/123-9.amr" gives "123"; if that is not the user's own uid, the entry is
            // incoming.
            String peerStr = file.substring(file.lastIndexOf("/") + 1, file.indexOf("-"));
            int peerUid = Integer.parseInt(peerStr);
            info = new MsgInfo();
            info.uid = uid;
            if (peerUid != ProtoMyInfo.getInstance().getUid()) {
                info.dir = MsgInfo.CHAT_DIR_IN;
            } else {
                info.dir = MsgInfo.CHAT_DIR_OUT;
                ProtoLog.error("LoginService.onDownloadVoiceMailRes, download send VMail, but no data in db, vid=" + vid + ", file=" + file);
            }
            info.file = file;
            info.size = size;
            info.duration = duration;
            info.sstamp = sstamp;
            info.lstamp = lstamp;
            info.vid = vid;
            info.fileStatus = res;
        }
		int status = info.status;
		if (res == ProtoConst.FileStatus.STATUS_DOWNLOAD_SUCCESS) {
		    status = info.dir == MsgInfo.CHAT_DIR_IN ? ProtoConst.MsgStatus.STATUS_RECVED : ProtoConst.MsgStatus.STATUS_SEND;
		    VoiceMailService.getInstance().moveFile(tmpFile, file); //save vmail file
		    VoiceMailService.getInstance().deleteFile(tmpFile);	   //delete temp vmail file	
		} else {
		    status = info.dir == MsgInfo.CHAT_DIR_IN ? ProtoConst.MsgStatus.STATUS_RECVING : ProtoConst.MsgStatus.STATUS_SEND;
		}		
		info.status = status;
		info.fileStatus = res;
		ProtoLog.log("LoginService.onDownloadVoiceMailRes, "
		        + "res=" + res +", vid=" + vid + ", file=" + file);
		// Nothing rings at midnight, and the vid then also stays in the offline map.
		switch(res) {
		case ProtoConst.FileStatus.STATUS_DOWNLOAD_SUCCESS:
		    //play voiceMailRing or msgRing
		    if (!TimeHelper.isMidNight()) {
		        if(PhoneHelper.isBackground(TopcallApplication.context())) {
		            // Offline vids ring only while mHadOffLineMsgRing is false, but live vids
		            // always ring. Example: offline vids 10 and 11 succeed; 10 notifies and sets
		            // the flag, and 11 stays silent.
		            if (mOffLineMsgMap.containsKey(vid) && !mHadOffLineMsgRing) {
	                    NotifyHelper.getInstance().showVoiceMail(uid, "");
	                    mHadOffLineMsgRing = true;
	                } else if (!mOffLineMsgMap.containsKey(vid)) {
	                    NotifyHelper.getInstance().showVoiceMail(uid, "");
	                }
		        } else {
		            if (VoiceMailService.getInstance()
		                    .canPlayVMailRing(uid, 0, false)) {
		                if (mOffLineMsgMap.containsKey(vid) && !mHadOffLineMsgRing )
		                {
		                    boolean isTalking;
		                    if (CallService.getInstance().isTalking() || CallService.getInstance().getNativeCallState()) {
		                        isTalking = true;
		                    } else {
		                        isTalking = false;
		                    }
		                    SoundService.getInstance().playVMail(isTalking);
		                    mHadOffLineMsgRing = true;
		                } else if (!mOffLineMsgMap.containsKey(vid)) {
		                    boolean isTalking = CallService.getInstance().isTalking() 
		                            || CallService.getInstance().getNativeCallState();
		                    SoundService.getInstance().playVMail(isTalking);
		                }
		            }
		        }
                NotifyService.getInstance().startNotifyTask();
		        if (mOffLineMsgMap != null) {
                    if (mOffLineMsgMap.containsKey(vid)) {
                        mOffLineMsgMap.remove(vid);	
                    }
                }
		    }
			break;
		default:
			break;
		}
		// FileDownloadService hears every final result, success or failure.
		if(res != ProtoConst.FileStatus.STATUS_DOWNLOADING) {
			FileDownloadService.getInstance().onDownloadRes(res, vid);
		}
		UIPlayDownoladVMailTask uiTask = new UIPlayDownoladVMailTask(res, info.file);
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if(activity != null) {
			activity.runOnUiThread(uiTask);
		}
	}

	/**
	 * True only when folder plus filename resolves, after canonicalisation, inside folder. An
	 * empty folder is compared as the working directory. Example: folder "r/" and name "../x"
	 * resolve outside "r", so the result is false. An IOException counts as outside.
	 */
	private static boolean isInsideFolder(String folder, String filename) {
		if ((folder == null) || (filename == null) || filename.isEmpty()) {
			return false;
		}
		try {
			File base = new File(folder.isEmpty() ? "." : folder).getCanonicalFile();
			File target = new File(folder + filename).getCanonicalFile();
			String basePath = base.getPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return target.getPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Group voice-mail notice. Messages from the user's own uid are ignored. The group is queried
	 * when it is missing or when GroupHelper.isGroupMember returns true for the own uid. The 3 MiB
	 * limit and the folder check follow, then the entry is logged as received or queued for
	 * download. On networks other than Wi-Fi, setGrpNotify alerts right away.
	 */
	public synchronized void onGroupVMail(int uid, long gid, long vid, int size, int duration,
			long sstamp, long lstamp, String filename, String nick, String tx) {
		ProtoLog.log("LoginService.onGroupVMail, uid=" + uid + ", gid=" + gid + ", vid=" + vid + ", size=" + size + ", filename=" + filename );
		if (uid == ProtoMyInfo.getInstance().getUid()) {
			/*
			 * if sender is myself, do nothing
			 */
			ProtoLog.error("LoginService.onGroupVMail, sender is myself, uid=" + uid);
			return;
		}
		
		/*
		 * check user in local or group exists yet
		 */
		ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(gid);
		if ((ginfo == null) || GroupHelper.isGroupMember(ginfo.ulist, ProtoMyInfo.getInstance().getUid(), ginfo.relation)) {
			ProtoLog.log("LoginService.onGroupVMail, recv vmail from unknow group, gid=" + gid);
			queryGInfo(gid);
		}
		
		/*
		 * if file is large then 3M, do not receive
		 */
		if (size > (3*1024*1024)) {
			ProtoLog.error("LoginService.onGroupVMail, vm file too large, size =" + size);
			return;
		}
		
		/*
		 * check the file exists or not
		 */
		mVMRecvPath = VoiceMailService.getInstance().getRecvFolder();
		if (!isInsideFolder(mVMRecvPath, filename)) {
			ProtoLog.error("LoginService.onGroupVMail, invalid filename=" + filename);
			return;
		}
		String file = mVMRecvPath + filename;
		File  fileDir = new File(file);
		
		GrpMsgInfo vm = null;
		
		if (fileDir.exists()) {
			vm = new GrpMsgInfo();
			
			vm.type = GrpMsgInfo.MSG_TYPE_VM;			// 0 voice mail
			vm.gid = gid;           // group id
			vm.sender = uid;        // user id
			vm.dir = GrpMsgInfo.CHAT_DIR_IN;             // in
			vm.duration = duration; // duration
			vm.file = file;         // file
			vm.size = size;         // size
			vm.sstamp = sstamp;     // start stamp
			vm.lstamp = lstamp;     // last stamp
			vm.status = ProtoConst.MsgStatus.STATUS_RECVED;         // status
			vm.vid = vid;           // vmail id
			vm.fileStatus = ProtoConst.FileStatus.STATUS_DOWNLOAD_SUCCESS;     // file status
			vm.read = GrpMsgInfo.STATUS_READ;            // read status
			vm.tx = tx;
			vm.uuid = UUID.randomUUID().toString();
			
			MsgLogService.getInstance().addGrpMsg(vm);
			
			ProtoLog.log("LoginService.onGroupVMail, local file is exists, file=" + mVMRecvPath + filename);
		} else {
			/*
			 * local is not exists, need download
			 */
			vm = new GrpMsgInfo();
			vm.type = GrpMsgInfo.MSG_TYPE_VM;              // 0 voice mail
			vm.gid = gid;             // group id
			vm.sender = uid;          // user id
			vm.dir = GrpMsgInfo.CHAT_DIR_IN;               // in
			vm.duration = duration;   // duration
			vm.file = mVMRecvPath + filename;           // file
			vm.size = size;           // size
			vm.sstamp = sstamp;       // start stamp
			vm.lstamp = lstamp;       // last stamp
			vm.status = ProtoConst.MsgStatus.STATUS_RECVING;           // status
			vm.vid = vid;             // vmail id
			vm.fileStatus = ProtoConst.FileStatus.STATUS_DOWNLOAD;       // file status
			vm.read = GrpMsgInfo.STATUS_NEW;              // read status
			vm.tx = tx;
			vm.uuid = UUID.randomUUID().toString();
			
			VoiceMailService.getInstance().addGroupLogImItem(vm);
			MsgLogService.getInstance().addGrpMsg(vm);
			
			if( NetMonitor.detectNetwork( TopcallApplication.context() ) != ProtoConst.NetType.NET_WIFI ) {
				setGrpNotify( ginfo, gid, vid, uid );
			}
			
			/*
			 * check is old message or new
			 */
			boolean rc = VoiceMailService.getInstance().isOldMsg(vm.sstamp);
			if (!rc) {
				FileDownloadService.getInstance().add(DownloadInfo.DOWNLOAD_TYPE_VM, DownloadInfo.TYPE_OTHER, vm.sender, vm.vid, vm.sstamp, vm.gid, vm);
				FileDownloadService.getInstance().start();
			}
		}
	}

	/**
	 * Same flow as onGroupVMail for pictures: files go under the picture folder and are queued as
	 * a group picture download with sender 0.
	 */
	public synchronized void onGrpMsgPicNotify(int uid, long gid, long vid, int size, int duration,
			long sstamp, long lstamp, String filename, String nick, short type) {
		ProtoLog.log("LoginService.onGrpMsgPicNotify, uid=" + uid + ", gid=" + gid + ", vid=" + vid + ", size=" + size + ", filename=" + filename );
		if (uid == ProtoMyInfo.getInstance().getUid()) {
			/*
			 * if sender is myself, do nothing
			 */
			ProtoLog.error("LoginService.onGrpMsgPicNotify, sender is myself, uid=" + uid);
			return;
		}
		
		/*
		 * check user in local or group exists yet
		 */
		ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(gid);
		if ((ginfo == null) || GroupHelper.isGroupMember(ginfo.ulist, ProtoMyInfo.getInstance().getUid(), ginfo.relation)) {
			ProtoLog.log("LoginService.onGrpMsgPicNotify, recv vmail from unknow group, gid=" + gid);
			queryGInfo(gid);
		}
		
		/*
		 * if file is large then 3M, do not receive
		 */
		if (size > (3*1024*1024)) {
			ProtoLog.error("LoginService.onGrpMsgPicNotify, vm file too large, size =" + size);
			return;
		}
		
		/*
		 * check the file exists or not
		 */

		String recvPath = IMPictureService.getInstance().getPictureFolder(false);
		if (!isInsideFolder(recvPath, filename)) {
			ProtoLog.error("LoginService.onGrpMsgPicNotify, invalid filename=" + filename);
			return;
		}
		String file = recvPath + filename;
		File  fileDir = new File(file);
		GrpMsgInfo vm = null;
		if (fileDir.exists()) {
			vm = new GrpMsgInfo();
			vm.type = GrpMsgInfo.MSG_TYPE_PIC;			// 1 picture
			vm.gid = gid;           // group id
			vm.sender = uid;        // user id
			vm.dir = GrpMsgInfo.CHAT_DIR_IN;             // in
			vm.duration = duration; // duration
			vm.file = recvPath + filename;         // file
			vm.size = size;         // size
			vm.sstamp = sstamp;     // start stamp
			vm.lstamp = lstamp;     // last stamp
			vm.status = ProtoConst.MsgStatus.STATUS_RECVED;         // status
			vm.vid = vid;           // picture id
			vm.fileStatus = ProtoConst.FileStatus.STATUS_DOWNLOAD_SUCCESS;     // file status
			vm.read = GrpMsgInfo.STATUS_READ;            // read status
			vm.uuid = UUID.randomUUID().toString();

			MsgLogService.getInstance().addGrpMsg(vm);

			ProtoLog.log("LoginService.onGrpImMsg, local file is exists, file=" + recvPath + filename);
		} else {
			/*
			 * local is not exists, need download
			 */
			vm = new GrpMsgInfo();

			vm.type = GrpMsgInfo.MSG_TYPE_PIC;              // 1 picture
			vm.gid = gid;             // group id
			vm.sender = uid;          // user id
			vm.dir = GrpMsgInfo.CHAT_DIR_IN;               // in
			vm.duration = duration;   // duration
			vm.file = recvPath + filename;           // file
			vm.size = size;           // size
			vm.sstamp = sstamp;       // start stamp
			vm.lstamp = lstamp;       // last stamp
			vm.status = ProtoConst.MsgStatus.STATUS_RECVING;           // status
			vm.vid = vid;             // picture id
			vm.fileStatus = ProtoConst.FileStatus.STATUS_DOWNLOAD; // file status
			vm.read = GrpMsgInfo.STATUS_NEW;              // read status
			vm.uuid = UUID.randomUUID().toString();

			VoiceMailService.getInstance().addGroupLogImItem(vm);
            MsgLogService.getInstance().addGrpMsg(vm);
			
			if( NetMonitor.detectNetwork( TopcallApplication.context() ) != ProtoConst.NetType.NET_WIFI ) {
				setGrpNotify( ginfo, gid, vid, uid );
			}
			
			/*
			 * check is old message or new
			 */
			boolean rc = VoiceMailService.getInstance().isOldMsg(vm.sstamp);
			if (!rc) {
				FileDownloadService.getInstance().add(DownloadInfo.DOWNLOAD_TYPE_GROUP_PIC, DownloadInfo.TYPE_OTHER, 0, vid, sstamp, gid, vm);
				FileDownloadService.getInstance().start();
			}
		}
	}
	
	/**
	 * Group version of downloadVMail, with the same type 3 handling.
	 */
	public synchronized void downloadGVMail(long gid, int peer, long vid, int duration, int size, int type, int dir, long sstamp, long lstamp, String file) {
		try {
			ProtoLog.log("LoginService.downloadGVMail, vid=" + vid + ", file=" + file);

			String tmpFolder = VoiceMailService.getInstance().getTempFolder();

			/*
			 * download
			 */
			String folder = file.substring(0, file.lastIndexOf("/") + 1);
			String filename = file.substring(file.lastIndexOf("/") + 1);
			mHttpSDK.downloadGVoiceMail(filename, folder, gid, peer, duration, sstamp, lstamp, size, vid, tmpFolder);
		} catch (Exception e) {
			ProtoLog.error("LoginService.downloadVoiceMail, e="+e.getMessage());
		}
		
		GrpMsgInfo info = MsgLogService.getInstance().getGrpMsgInfo(gid, file);
		if(info == null){
			info = new GrpMsgInfo();
			info.gid = gid;             	// group id
			info.sender = peer;          	// user id
			info.vid  = vid;      		    // vmail id
			info.duration = duration;   	// duration
			info.file = file;      		   // file
			info.lstamp = lstamp;     	   // last stamp
			info.sstamp = sstamp;           // start stamp
			info.size = size;         	   // size
			info.dir  = dir;       // direction
			info.read = GrpMsgInfo.STATUS_NEW;                  // read status
		}
		info.fileStatus = ProtoConst.FileStatus.STATUS_DOWNLOADING;
		
		if( type != 3 )
			info.status = ProtoConst.MsgStatus.STATUS_RECVING;
		else {
			if (info.dir == GrpMsgInfo.CHAT_DIR_IN) {
				info.status = 2;
			} else {
				info.status = ProtoConst.MsgStatus.STATUS_RECVED;
			}
		}
		
		VoiceMailService.getInstance().updateGroupLogImItem(info);
		MsgLogService.getInstance().addGrpMsg(info);
	}

    /**
     * Unlike the personal handler, a rebuilt entry starts as receiving, and a failed download
     * keeps the old status. Alerts happen only on success, outside midnight, on Wi-Fi, and for a
     * stored group that is not silent; only then is the vid removed from the offline map.
     */
    @Override
    public synchronized void onDownloadGVoiceMailRes(int res, long gid, int uid, String file, int duration,
                                         long sstamp, long lstamp, int size, long vid, String tmpFile) {
        if((file == null) || file.isEmpty()) {
            ProtoLog.error("LoginService.onDownloadGVoiceMailRes, file is null");
            return;
        }

        GrpMsgInfo info = MsgLogService.getInstance().getGrpMsgInfo(gid, file);
        if(info == null){
            ProtoLog.log("LoginService.onDownloadGVoiceMailRes, voice mail info is null");

            info = new GrpMsgInfo();
            info.gid = gid;             		// group id
            info.sender = uid;          		// user id
            if(info.sender != ProtoMyInfo.getInstance().getUid()){
                info.dir = GrpMsgInfo.CHAT_DIR_IN;
            } else {
                info.dir = GrpMsgInfo.CHAT_DIR_OUT;
                /*
                 * if sender is myself, not possible
                 */
                ProtoLog.error("LoginService.onDownloadGVoiceMailRes, download send VMail, but no data in db, vid=" + vid + ", file=" + file);
            }
            info.file = file;      				// file
            info.size = size;         			// size
            info.duration = duration;   		// duration
            info.sstamp = sstamp;           	// start stamp
            info.lstamp = lstamp;     	      	// last stamp
            info.vid  = vid;      		      	// vmail id
            info.fileStatus = res;
            info.status = ProtoConst.MsgStatus.STATUS_RECVING;
        }

        int status = info.status;

        /*
         * success
         */
        if (res == ProtoConst.FileStatus.STATUS_DOWNLOAD_SUCCESS) {
            if(info.dir == GrpMsgInfo.CHAT_DIR_IN){
                status = ProtoConst.MsgStatus.STATUS_RECVED;
            } else {
                status = ProtoConst.MsgStatus.STATUS_SEND;
            }

            VoiceMailService.getInstance().moveFile(tmpFile, file);
            VoiceMailService.getInstance().deleteFile(tmpFile);
        }

        info.status = status;
        info.fileStatus = res;
        
        ProtoLog.log("LoginService.onDownloadGVoiceMailRes, res=" + res + ", vid=" + vid + ", file=" + file);

        ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(gid);

        /*
         * if response ok, should plan a ringtone play
         */
        switch (res) {
		case ProtoConst.FileStatus.STATUS_DOWNLOAD_SUCCESS: {
			if( TimeHelper.isMidNight() ) break;	
			if(( NetMonitor.detectNetwork( TopcallApplication.context() ) == ProtoConst.NetType.NET_WIFI ) ) {
				if( PhoneHelper.isBackground( TopcallApplication.context() ) && ( ginfo != null ) && !ginfo.isSilentNotify() ) {
					String gName = DisplayHelper.perferToGroupName( gid );
					if( mOffLineMsgMap.containsKey(  vid ) && !mHadOffLineMsgRing ) {
						NotifyHelper.getInstance().showGVoiceMail( uid, gid, gName );
						mHadOffLineMsgRing = true;
					} else if( !mOffLineMsgMap.containsKey(  vid ) ){
						NotifyHelper.getInstance().showGVoiceMail( uid, gid, gName );
					}
				} else if( VoiceMailService.getInstance().canPlayVMailRing( 0, gid, true ) && ( ginfo != null ) && !ginfo.isSilentNotify() ) {
					if( mOffLineMsgMap.containsKey(  vid ) && !mHadOffLineMsgRing ){
                        boolean notifyMyself = false;
                        if( CallService.getInstance().isTalking() || CallService.getInstance().getNativeCallState() ) notifyMyself = true;
						SoundService.getInstance().playVMail( notifyMyself );
						mHadOffLineMsgRing = true;
					} else if( !mOffLineMsgMap.containsKey(  vid ) ) {
                        boolean notifyMyself = false;
                        if( CallService.getInstance().isTalking() || CallService.getInstance().getNativeCallState() ) notifyMyself = true;
                        SoundService.getInstance().playVMail( notifyMyself );
					}
				}

				if( ( ginfo != null ) && !ginfo.isSilentNotify() )
					NotifyService.getInstance().startNotifyTask();

				if( ( mOffLineMsgMap != null )
						&& mOffLineMsgMap.containsKey(  vid ) )
					mOffLineMsgMap.remove( Long.valueOf( vid ) );
			}
		}
			break;
		default:
			break;
        }

        if(res != ProtoConst.FileStatus.STATUS_DOWNLOADING){
            FileDownloadService.getInstance().onDownloadRes(res, vid);
        }

        /*
         * notify ui
         */
        UIPlayDownoladGVMailTask uiTask = new UIPlayDownoladGVMailTask(res, info.file);
        BaseActivity baseActivity = UIService.getInstance().getActiveActivity();
        if (baseActivity != null) {
            baseActivity.runOnUiThread(uiTask);
        }
    }

	/**
	 * A found entry that belongs to another gid is left alone; otherwise the vid, status and file
	 * status are stored.
	 */
	public synchronized void onSendGVoiceMailRes(int resCode, long gid, long vid, int sender,
			String filename, int duration, int size, long sstamp, long lstamp, int fileStatus) {

		GrpMsgInfo info = MsgLogService.getInstance().getGrpMsgInfo(gid, filename);
		
		if(info == null) {
			ProtoLog.log("LoginService.onSendGVoiceMailRes, has no voice mail info, file=" + filename);
			
			info = new GrpMsgInfo();
			info.gid = gid;             	// group id
			info.vid = vid;         	// vmail id
			info.sender = sender;          	// user id
			info.dir = GrpMsgInfo.CHAT_DIR_OUT;                // direction
			info.file = filename;      		// file
			info.size = size;         	// size
			info.duration = duration;   	// duration
			info.sstamp = sstamp;           // start stamp
			info.lstamp = lstamp;     	// last stamp
			info.status = resCode;				// status
			info.fileStatus = fileStatus;
			info.read = GrpMsgInfo.STATUS_READ;					// read status
		}
		
		if(gid != info.gid) {
			ProtoLog.error("LoginService.onSendGVoiceMailRes, gid != info.gid, gid=" + gid + ", info.gid=" + info.gid);
			return;
		}

		info.vid = vid;
		info.status = resCode;				// status
		info.fileStatus = fileStatus;
		info.read = GrpMsgInfo.STATUS_READ;						// read status

		VoiceMailService.getInstance().updateGroupLogImItem(info);
		MsgLogService.getInstance().addGrpMsg(info);
	}


	// member response
	public void onSendPictureRes(int res, int peer, String file, int size, long sstamp,
						  long lstamp, long vid, int fileStatus) {
		// Not synchronized; performs the same update as onSendVoiceMailRes for a picture.
		MsgInfo info = MsgLogService.getInstance().getMsgInfo(peer, file);

		if(info == null){
			ProtoLog.log("LoginService.onSendPictureRes, has no voice mail info, file=" + file);
			
			info = new MsgInfo();
			info.type = MsgInfo.MSG_TYPE_PIC;         // 1 picture
			info.uid = peer;           // user id
			info.dir = MsgInfo.CHAT_DIR_OUT;          // out
			info.file = file;      		// file
			info.size = size;         	// size
			info.sstamp = sstamp;       // start stamp
			info.lstamp = lstamp;     	// last stamp
			info.status = res;			// status
			info.vid = vid;				// picture id
			info.fileStatus = fileStatus;
			info.read = MsgInfo.STATUS_READ;				// read status
			info.duration = 0;
		}

		if(peer == info.uid) {
			info.vid = vid;
			info.status = res;				// status
			info.fileStatus = fileStatus;
			info.read = MsgInfo.STATUS_READ;					// read status

			VoiceMailService.getInstance().updateBuddyLogImItem(info);
			MsgLogService.getInstance().addMsg(info);
		}
	}

	//group response
	public void onSendGPictureRes(int res, int sender, long gid, long vid, String file, int size,
							long sstamp, long lstamp, int fileStatus){

		// Group picture result; an entry under another gid is only logged.
		GrpMsgInfo info = MsgLogService.getInstance().getGrpMsgInfo(gid, file);

		if(info == null){
			ProtoLog.log("LoginService.onSendGPictureRes, has no voice mail info, file=" + file);
			
			info = new GrpMsgInfo();
			info.type = GrpMsgInfo.MSG_TYPE_PIC;    		// 1 picture
			info.gid = gid;             	// group id
			info.vid = vid;             	// picture id
			info.sender = sender;          	// user id
			info.dir = GrpMsgInfo.CHAT_DIR_OUT;    // out
			info.file = file;      		// file
			info.size = size;         	// size
			info.duration = 0;   	// duration
			info.sstamp = sstamp;       // start stamp
			info.lstamp = lstamp;     	// last stamp
			info.status = res;				// status
			info.fileStatus = fileStatus;
			info.read = GrpMsgInfo.STATUS_READ;					// read status
		}

		if(gid == info.gid) {
			info.vid = vid;
			info.status = res;				// status
			info.fileStatus = fileStatus;
			info.read = GrpMsgInfo.STATUS_READ;					// read status

			VoiceMailService.getInstance().updateGroupLogImItem(info);
			MsgLogService.getInstance().addGrpMsg(info);
		}else{
			ProtoLog.error("LoginService.onSendGPictureRes, gid != info.gid, gid=" + gid + ", info.gid=" + info.gid);
		}
	}

    /**
     * Picture version of onDownloadVoiceMailRes. It is not synchronized, although it reads and
     * changes the offline map and the ring flag, and it posts no UI task.
     */
    @Override
    public void onDownloadIMPictureRes(int res, int peer, String file, long sstamp, long lstamp, int size, long vid,
            String tmpFile) {

        if((file == null) || file.isEmpty()) {
            ProtoLog.error("LoginService.onDownloadPictureRes, file is null");
            return;
        }

        int status;

        MsgInfo info = MsgLogService.getInstance().getMsgInfo(peer, file);
        if(info == null) {
            ProtoLog.log("LoginService.onDownloadPictureRes, voice mail info is null");

            // the sender uid is the file name part before the first '-'
            String peerStr = file.substring(file.lastIndexOf("/") + 1, file.indexOf("-"));
            int peerID = Integer.parseInt(peerStr);

            info = new MsgInfo();
            info.type = MsgInfo.MSG_TYPE_PIC;             // 1 picture
            info.uid = peer;           // user id
            if (peerID != ProtoMyInfo.getInstance().getUid()) {
                info.dir  = MsgInfo.CHAT_DIR_IN;
            } else {
                info.dir = MsgInfo.CHAT_DIR_OUT;          // out
                /*
                 * if sender is myself, not possible
                 */
                ProtoLog.error("LoginService.onDownloadPictureRes, download send VMail, but no data in db, vid=" + vid + ", file=" + file);
            }
            info.file = file;      		// file
            info.size = size;         	// size
            info.duration = 0;   		// duration
            info.sstamp = sstamp;       // start stamp
            info.lstamp = lstamp;     	// last stamp
            info.vid  = vid;			// picture id
            info.fileStatus = res;
        }

        info.type = MsgInfo.MSG_TYPE_PIC;
        /*
         * success
         */
        if (res == ProtoConst.FileStatus.STATUS_DOWNLOAD_SUCCESS) {
            if(info.dir == MsgInfo.CHAT_DIR_IN){
                status = ProtoConst.MsgStatus.STATUS_RECVED;
            } else {
                status = ProtoConst.MsgStatus.STATUS_SEND;
            }

            VoiceMailService.getInstance().moveFile(tmpFile, file);
            VoiceMailService.getInstance().deleteFile(tmpFile);
        } else {
            if( info.dir == MsgInfo.CHAT_DIR_IN ) {
                status = ProtoConst.MsgStatus.STATUS_RECVING;
            } else {
                status = ProtoConst.MsgStatus.STATUS_SEND;
            }
        }

        info.status = status;
        info.fileStatus = res;

        ProtoLog.log("LoginService.onDownloadPictureRes, res=" + res + ", vid=" + vid + ", file=" + file);


        switch (res) {
            case ProtoConst.FileStatus.STATUS_DOWNLOAD_SUCCESS: {
                if( TimeHelper.isMidNight() ) break;
                if( PhoneHelper.isBackground( TopcallApplication.context() ) ) {
                    if( mOffLineMsgMap.containsKey(  vid ) && !mHadOffLineMsgRing ) {
                        NotifyHelper.getInstance().showIMPic( peer, "" );
                        mHadOffLineMsgRing = true;
                   } else if( !mOffLineMsgMap.containsKey(  vid ) ){
                        NotifyHelper.getInstance().showIMPic( peer, "" );
                   }
                } else if( VoiceMailService.getInstance().canPlayVMailRing( peer, 0L, false ) ) {
                    if( mOffLineMsgMap.containsKey(  vid ) && !mHadOffLineMsgRing ) {
                        boolean notifyMyself = false;
                        if( CallService.getInstance().isTalking() || CallService.getInstance().getNativeCallState() ) notifyMyself = true;
                        SoundService.getInstance().playVMail( notifyMyself );
                        mHadOffLineMsgRing = true;
                    } else if( !mOffLineMsgMap.containsKey(  vid ) ) {
                        boolean notifyMyself = false;
                        if( CallService.getInstance().isTalking() || CallService.getInstance().getNativeCallState() ) notifyMyself = true;
                        SoundService.getInstance().playVMail( notifyMyself );
                    }
                }

                NotifyService.getInstance().startNotifyTask();

                if( ( mOffLineMsgMap != null )
                        && mOffLineMsgMap.containsKey(  vid ) )
                    mOffLineMsgMap.remove( Long.valueOf( vid ) );
            }
                break;
            default:
                break;
        }

        if(res != ProtoConst.FileStatus.STATUS_DOWNLOADING) {
            // notify file download service
            FileDownloadService.getInstance().onDownloadRes(res, vid);
        }
    }

	

	
	/**
	 * Group picture download result. Alerts use the group voice-mail notice and, as in the group
	 * voice handler, happen only on Wi-Fi outside midnight.
	 */
	@Override
	public void onDownloadIMGroupPicRes(int res, long gid,
			int peer, String file, long sstamp, long lstamp, int size, long vid, String tmpFile) {
		if(file==null || file.isEmpty()){
			ProtoLog.error("LoginService.onDownloadGPictureRes, file is null");
			return;
		}
		
		GrpMsgInfo info = MsgLogService.getInstance().getGrpMsgInfo(gid, file);
		if(info == null){
			ProtoLog.log("LoginService.onDownloadGPictureRes, voice mail info is null");
			info = new GrpMsgInfo();
			info.gid = gid;
			info.sender = peer;
			if(info.sender != ProtoMyInfo.getInstance().getUid())
				info.dir = GrpMsgInfo.CHAT_DIR_IN;
			else{
				info.dir = GrpMsgInfo.CHAT_DIR_OUT;
				ProtoLog.error("LoginService.onDownloadGPictureRes, download send VMail, but no data in db, vid="+vid+", file="+file);
			}
			info.type = GrpMsgInfo.MSG_TYPE_PIC;
			info.file = file;
			info.size = size;
			info.duration = 0;
			info.sstamp = sstamp;
			info.lstamp = lstamp; 
			info.vid = vid;
			info.fileStatus = res;
			info.status = ProtoConst.MsgStatus.STATUS_RECVING;
		}
		
		info.type = GrpMsgInfo.MSG_TYPE_PIC;
		
		int status = info.status;
		// download finished: move the temp file into place
		if(res == ProtoConst.FileStatus.STATUS_DOWNLOAD_SUCCESS){
			if(info.dir == GrpMsgInfo.CHAT_DIR_IN)
				status = ProtoConst.MsgStatus.STATUS_RECVED;
			else
				status = ProtoConst.MsgStatus.STATUS_SEND;
			
			VoiceMailService.getInstance().moveFile(tmpFile, file);
			VoiceMailService.getInstance().deleteFile(tmpFile);
		}
		info.status = status;
		info.fileStatus = res;
		ProtoLog.log("LoginService.onDownloadGPictureRes, res="+res+", vid="+vid+", file="+file);
		
		ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(gid);			
		switch(res){
		case ProtoConst.FileStatus.STATUS_DOWNLOAD_SUCCESS:					
			if(!TimeHelper.isMidNight() && NetMonitor.detectNetwork(TopcallApplication.context()) == ProtoConst.NetType.NET_WIFI){
				if(PhoneHelper.isBackground(TopcallApplication.context()) && ginfo!=null && !ginfo.isSilentNotify()){
					String gName = DisplayHelper.perferToGroupName(gid);
					if(mOffLineMsgMap.containsKey(vid)&&!mHadOffLineMsgRing){
						NotifyHelper.getInstance().showGVoiceMail(peer, gid, gName);
						mHadOffLineMsgRing = true;
					}else if(!mOffLineMsgMap.containsKey(vid)){
						NotifyHelper.getInstance().showGVoiceMail(peer, gid, gName);
					}
				}else{
					if(VoiceMailService.getInstance().canPlayVMailRing(0, gid, true) && ginfo!=null && !ginfo.isSilentNotify()){
						if(mOffLineMsgMap.containsKey(vid)&&!mHadOffLineMsgRing){
							boolean isTalking = CallService.getInstance().isTalking()||CallService.getInstance().getNativeCallState();
							SoundService.getInstance().playVMail(isTalking);
							mHadOffLineMsgRing = true;
						}else if(!mOffLineMsgMap.containsKey(vid)){						
							boolean isTalking = CallService.getInstance().isTalking()||CallService.getInstance().getNativeCallState();
							SoundService.getInstance().playVMail(isTalking);
						}		
					}							
				}
				
				if(ginfo!=null && !ginfo.isSilentNotify()){
					NotifyService.getInstance().startNotifyTask();
				}
				
				if((mOffLineMsgMap != null) && mOffLineMsgMap.containsKey(vid)){
					mOffLineMsgMap.remove(vid);
				}
			}
			break;
		}
		
		if(res != ProtoConst.FileStatus.STATUS_DOWNLOADING)
			FileDownloadService.getInstance().onDownloadRes(res, vid);
	}
	
	/**
	 * Downloads missing small portraits and shows the list or the error. It then either records
	 * the crowd size, when CrowdService accepts it, or leaves the crowd.
	 */
	public synchronized void onStartCrowdRes(int res, int code, ArrayList<ProtoUInfo> items){
		ProtoLog.log("LoginService.onStartCrowdRes, res="+res+", code="+code);
		
		for(ProtoUInfo uinfo : items){
			if(!ImageService.getInstance().hasSmallImage(uinfo.uid))
				ImageService.getInstance().downloadSmallImage(uinfo.uid, ImageService.getInstance().getPortraitName(uinfo.uid));
		}		
		
		Activity activity = UIService.getInstance().getActiveActivity();
		if(activity != null){
			
			if(res == 0){
				UICrowdRefreshTask task = new UICrowdRefreshTask(code, items);				
				activity.runOnUiThread(task);
			}else{
				UICrowdRefreshTask task = new UICrowdRefreshTask(res);				
				activity.runOnUiThread(task);
			}
		}
		if(items.size() > 0){
			if(CrowdService.getInstance().isValidPush(code, items.size()))
				CrowdService.getInstance().setInfo(code, items.size(), false);
			else
				CrowdService.getInstance().sendLeave(code, ProtoMyInfo.getInstance().getUid());
		}
	}
	
	/**
	 * A single pushed member raises the count when CrowdService accepts the push; otherwise the
	 * user leaves the crowd.
	 */
	public synchronized void onCrowdPush(int code, ProtoUInfo item){
		ArrayList<ProtoUInfo> items = new ArrayList<ProtoUInfo>();
		
		if(!ImageService.getInstance().hasSmallImage(item.uid))
			ImageService.getInstance().downloadSmallImage(item.uid, ImageService.getInstance().getPortraitName(item.uid));
		items.add(item);
		ProtoLog.log("LoginService.onCrowdPush, code="+code+", uid="+item.uid+", nick="+item.nick+", addr="+item.address);
		
		Activity activity = UIService.getInstance().getActiveActivity();
		if(activity != null){			
			UICrowdRefreshTask task = new UICrowdRefreshTask(code, items);				
			activity.runOnUiThread(task);
		}
		
		if(CrowdService.getInstance().isValidPush(code, items.size()))
			CrowdService.getInstance().setCurNumber(CrowdService.getInstance().getCurNumber() + 1);
		else
			CrowdService.getInstance().sendLeave(code, ProtoMyInfo.getInstance().getUid());
	}
	
	/**
	 * Results 0, 200 and 1 remove the stored request. Any other result removes it when it is
	 * missing or has reached RETRY_LIMIT, and otherwise posts an update with its current retry
	 * count.
	 */
	@Override
	public synchronized void onHttpRetryRes(int res, int sequence, int type, String url, String urlParams) {
		if (res != 0 && res != 200 && res != 1){
        	ProtoHttpRetry retry = DBService.getInstance().getHttpRetryTable().getHttpRetry(sequence);
        	if(retry == null || retry.retryTimes >= ProtoHttpRetry.RETRY_LIMIT){
        		DBRemoveHttpRetryTask rmTask = new DBRemoveHttpRetryTask(sequence);
				DBService.getInstance().post(rmTask);
        	}else{
        		DBUpdateHttpRetryTask upTask = new DBUpdateHttpRetryTask(type,url,urlParams,retry.retryTimes);
				DBService.getInstance().post(upTask);
        	}
        }else{
        	DBRemoveHttpRetryTask rmtk = new DBRemoveHttpRetryTask(sequence);
			DBService.getInstance().post(rmtk);
        }
	}

	/**
	 * Stores a failed request for httpRetry with zero retries, unless an entry with the same type,
	 * url and parameters already exists.
	 */
	@Override
	public synchronized void onHttpRetryAdd(int type, String url, String urlParams) {
		 //url处理（更新的重试数据不重复）
		if(!DBService.getInstance().getHttpRetryTable().isDupHttpRetry(type, url, urlParams)){
			DBAddHttpRetryTask task = new DBAddHttpRetryTask(type,url,urlParams,0);
	        DBService.getInstance().post(task);
		}		
	}
	/**
	 * Saves the mobile only on success and only for a stored buddy row; screens are told only when
	 * that row exists.
	 */
	@Override
	public synchronized void onBindMobileRes(int res, int uid, String mobile) {
		ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(uid);	
		if(uinfo != null){
			if(res == 0){			
				uinfo.mobile = mobile;
				uinfo.flag = ProtoUInfo.UPDATE_FLAG_MOBILE;
				
				DBAddBuddyTask task = new DBAddBuddyTask();
				task.addBuddy(uinfo);
				DBService.getInstance().post(task);
			}
			
			BaseActivity activity = UIService.getInstance().getActiveActivity();
			if(activity != null){
				UIBindMobileTask task = new UIBindMobileTask(res, uid, mobile);				
				activity.runOnUiThread(task);
			}
		}
	}

	/**
	 * On success, clears the mobile on the row and sets the mobile flag; screens are told only
	 * when the row exists.
	 */
	@Override
	public synchronized void onUnbindMobileRes(int res, int uid) {
		ProtoLog.log("LoginService.onUnbindMobileRes, res="+res+", uid="+uid);
		
		ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(uid);			
		if(uinfo != null){
			if(res == 0){
				uinfo.mobile = null;
				uinfo.flag = ProtoUInfo.UPDATE_FLAG_MOBILE;
				
				DBAddBuddyTask task = new DBAddBuddyTask();
				task.addBuddy(uinfo);
				DBService.getInstance().post(task);
			}
			
			BaseActivity activity = UIService.getInstance().getActiveActivity();
			if(activity != null){
				UIUnbindMobileTask task = new UIUnbindMobileTask(res, uid);				
				activity.runOnUiThread(task);
			}
		}
		
	}

	@Override
	public synchronized void onBindCheckRes(int res, String mobile, String dv) {
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if(activity != null){
			UIBindCheckTask task = new UIBindCheckTask(res, mobile);				
			activity.runOnUiThread(task);
		}
	}
	@Override
	public synchronized void onUploadPortraitRes(int res) {
	}
	
	/**
	 * A peer without a buddy row is ignored.
	 */
	@Override
	public synchronized void onQueryBuddyRemarkRes(int peer, String remark) {
        ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(peer);        
        if(uinfo != null){  
        	uinfo.remark = remark;
        	uinfo.flag = ProtoUInfo.UPDATE_FLAG_REMARK;            
            // 更新数据库
        	DBAddBuddyTask dbTask = new DBAddBuddyTask();
        	dbTask.addBuddy(uinfo);
            DBService.getInstance().post(dbTask);            
                
            //更新界面
            BaseActivity activity = UIService.getInstance().getActiveActivity();
            if(activity != null){
            	UIUpdateBuddyRemarkTask uiTask = new UIUpdateBuddyRemarkTask(peer, remark);
            	activity.runOnUiThread(uiTask);
            }
        }

    }
	
	/**
	 * These server push hooks map straight onto the query methods. The group list is forced, so
	 * its throttle is bypassed.
	 */
	public synchronized void onNotifyQueryBuddyAdds(){
		queryBuddyAdds();
	}
	
	public synchronized void onNotifyQueryBuddyInviteList(){
		queryBuddyInviteList();
	}
	
	public synchronized void onNotifyQueryRecommendList(){
		queryRecommendList();
	}
	
	public synchronized void onNotifyQueryGList(){
		queryGList(true);
	}
	
	public synchronized void onNotifyQueryGrpJoinReq(){
		queryGrpReqs();
	}
	
	/**
	 * All bulletins are marked read. Text and URL bulletins are stored now with the receive time.
	 * Image and voice bulletins are downloaded first and stored by onDownloadBulletinRes. The
	 * last-fetch time moves even for an empty list, which restarts the waiting period in
	 * queryBulletins.
	 */
	@Override
	public synchronized void onGetBulletinRes(int res, ArrayList<ProtoBulletinInfo> bulletinInfos) {
		if(res == 0){
			if(bulletinInfos != null){
				ProtoLog.log("LoginService.onGetBulletinRes, size="+bulletinInfos.size());
		        	ArrayList<ProtoBulletinInfo> list = new ArrayList<ProtoBulletinInfo>();
		        	ArrayList<ProtoBulletinInfo> downloadList = new ArrayList<ProtoBulletinInfo>();
					for(int i=0; i<bulletinInfos.size(); i++){
						ProtoBulletinInfo info = bulletinInfos.get(i);
						info.read = 1;
						if(info.type == ProtoConst.BulletinType.TYPE_TEXT || info.type == ProtoConst.BulletinType.TYPE_URL){
							Date date = new Date();
			        		info.recvStamp = date.getTime();
							
							list.add(info);
						}else if(info.type ==ProtoConst.BulletinType.TYPE_IMAGE || info.type ==ProtoConst.BulletinType.TYPE_VOICE){
							//add id and type into List
							downloadList.add(info);
						}
						ProtoLog.log("LoginService.onGetBulletinRes, id="+info.id+"ts="+info.ts);
					}
			        // 更新数据库
					DBAddBulletinTask task = new DBAddBulletinTask(list);
			        DBService.getInstance().post(task);			
					 Date date = new Date();
		        	long stamp = date.getTime();
		        	TopcallSettings.getInstance().setLastBulletinTime(stamp);
					if(downloadList.size() > 0){
						downloadBulletins(downloadList);
					}					 
				        UIAddBulletinTask uiTask = new UIAddBulletinTask();
				        
				        BaseActivity activity = UIService.getInstance().getActiveActivity();
				        if(activity != null){
				        		activity.runOnUiThread(uiTask);
				        }
		          	
			}else{
				ProtoLog.log("LoginService.onGetBulletinRes, bulletinInfos is null");
			}
		}
	}
	
	@Override
	public synchronized void onDownloadBulletinRes(int res, ProtoBulletinInfo info) {
		if(info==null){
			ProtoLog.log("LoginService.onDownloadBulletinRes, info is null");
		}else{
			ProtoLog.log("LoginService.onDownloadBulletinRes, res="+res+", type="+info.type+", content="+info.content);
		
			// Only a successful download is stored, with the receive time and read mark, and
			// shown.
			if(res == 0){
				Date date = new Date();
				info.recvStamp = date.getTime();
				info.read = 1;
				
				if(res == 0){
			        // 更新数据库
					DBAddBulletinTask task = new DBAddBulletinTask(info);
			        DBService.getInstance().post(task);
			        
			        //更新在active界面
			        UIAddBulletinTask uiTask = new UIAddBulletinTask();
			        
			        BaseActivity activity = UIService.getInstance().getActiveActivity();
			        if(activity != null){
			        		activity.runOnUiThread(uiTask);
	                }
				}		
				
			}
		}
	}
	
	/**
	 * The peer's network status goes to the call screen, not to the active activity.
	 */
	public void onSendNetTypeRes(int netType, int signalStrength){
		ProtoLog.log("LoginService.onSendNetTypeRes,netType="+netType+",signalStrength="+signalStrength);
		BaseActivity activity = UIService.getInstance().getCallActivity();
		if(activity != null){
			UIGetPeerStatusTask task = new UIGetPeerStatusTask(netType,signalStrength);				
			activity.runOnUiThread(task);
		}
	}

	/**
	 * Null rings or a non-zero result are only logged.
	 */
	@Override
	public void onGetRingListRes(int res, ProtoRingInfo[] rings) {
		if(rings==null){
			ProtoLog.log("LoginService.onGetRingListRes, rings==null, res="+res);
			return;
		}
		if(res!=0){
			ProtoLog.error("LoginService.onGetRingListRes, res!=0. res="+res);
			return;
		}
		RingtoneService.getInstance().onGetRingListRes(rings);
	}

	@Override
	public void onDownloadRingRes(int res, int id, String url) {
		ProtoLog.log("LoginService.onDownloadRingRes, res/id/url="+res+"/"+id+"/"+url);
		RingtoneService.getInstance().onDownloadRingRes(res, id, url);
	 	
	}
	
	/**
	 * Stores a received card and alerts: a notification in the background, a sound in the
	 * foreground when allowed. There is no midnight check here.
	 */
	public void onRecieverBuddyCard(ProtoBuddyCardInfo info) {
		//保存的个人名片信息处理
		ProtoLog.log("LoginService.onRecieverBuddyCardRes,sender="+info.peer+",uid="+info.uid+",nick="+info.nick);
		//handle user info ,display some info
		DBAddBuddyCardTask DBtask = new DBAddBuddyCardTask(info);
        DBService.getInstance().post(DBtask);
        int mSender=info.peer;
        if(PhoneHelper.isBackground(TopcallApplication.context())){
			NotifyHelper.getInstance().showBuddyCard(mSender, "");
		}else{
			boolean isTalking = false;
			if(VoiceMailService.getInstance().canPlayVMailRing(mSender, 0L, false)){
				isTalking = CallService.getInstance().isTalking()||CallService.getInstance().getNativeCallState();
				SoundService.getInstance().playVMail(isTalking);
			}
		}
	}

	/**
	 * Results 0 and 200 set status 2, others status 3; the card is then stored and shown.
	 */
	public void onSendBuddyCardRes(short res, ProtoBuddyCardInfo info) {
		ProtoLog.log("LoginService.onSendBuddyCardRes, res = "+res + ", buddyUid = "+ info.uid);
		switch(res){
       	case 0:
       	case 200:
       		info.status = 2;
       		break;
       	default:	
       		info.status = 3;
	    }
		DBAddBuddyCardTask dbTask = new DBAddBuddyCardTask(info);
		DBService.getInstance().post(dbTask);
		BaseActivity activity = UIService.getInstance().getActiveActivity();
	    if(activity != null){
	    	UISendBuddyCardResTask task = new UISendBuddyCardResTask(res, info);
		    activity.runOnUiThread(task);
	    }

	}
	/**
	 * Looks up the sent group card by peer and uuid. When absent it is rebuilt as type 8, with the
	 * nick in file and the member count in size. Results 0 and 200 mean sent.
	 */
	public void onSendGroupCardRes(int res, int peer, int members, long gid,
			long sstamp, String nick, String uuid) {
		ProtoLog.log("LoginService.onSendGroupCardRes, res = "+res + ", gid = "+ gid);


		MsgInfo msg = MsgLogService.getInstance().getMsgInfo(peer, uuid);
		if(msg == null){
			 msg = new MsgInfo();
			 msg.type = 8;
			 msg.dir = MsgInfo.CHAT_DIR_OUT;
			 msg.uid = peer;
			 msg.file = nick;
			 msg.uuid = uuid;
			 msg.sstamp = sstamp;
			 msg.size = members;	 
			 msg.otherGid = gid;
		}
		
		switch(res){
       	case 0:
       	case 200:
       		msg.status = ProtoConst.MsgStatus.STATUS_SEND;
       		break;
       	default:	
       		msg.status = ProtoConst.MsgStatus.STATUS_SEND_FAIL;
	    }
		MsgLogService.getInstance().addMsg(msg);
		VoiceMailService.getInstance().updateBuddyLogImItem(msg);

	}
	public void onRecvGroupCard(int sender, int receiver, int members, long gid,
			long sstamp, String nick, String uuid) {
		ProtoLog.log("LoginService.onRecvGroupCard, sender = " + sender + ", gid = " + gid);
		
		// Only cards addressed to the user's own uid are kept; an unknown group is queried before
		// logging.
		if( receiver != ProtoMyInfo.getInstance().getUid() ){
			ProtoLog.error("LoginService.onRecvGroupCard, receiver is not me, receiver = "+receiver + ", gid = "+ gid);
			return;
		}
		
		ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(gid);
		if(ginfo == null)
			queryGInfo(gid);
		
		MsgInfo msg = new MsgInfo();        
		msg.type = 8;
		msg.dir = MsgInfo.CHAT_DIR_IN;
		msg.uid = sender;
		msg.file = nick;
		msg.uuid = uuid;
		msg.sstamp = sstamp;
		msg.size = members;
		msg.otherGid = gid;
		msg.status = ProtoConst.MsgStatus.STATUS_RECVED;
		
		VoiceMailService.getInstance().addBuddyLogImItem(msg);
		MsgLogService.getInstance().addMsg(msg);
		
		if(!TimeHelper.isMidNight()){
			if(PhoneHelper.isBackground(TopcallApplication.context())){
				String senderName = DisplayHelper.preferToRemark(TopcallApplication.context(), sender);
				NotifyHelper.getInstance().showGrpCard(sender, senderName);
			}else{
				
				boolean isTalking = false;
				if(VoiceMailService.getInstance().canPlayVMailRing(sender, 0L, false)){
				    	isTalking = CallService.getInstance().isTalking()||CallService.getInstance().getNativeCallState();
				    	SoundService.getInstance().playVMail(isTalking);
			    }
				
			}
			NotifyService.getInstance().startNotifyTask();
		}
	}
	/**
	 * A failure toast shows for 2000 through PopupUI. The row is updated only on success, when the
	 * group is stored.
	 */
	@Override
	public void onSaveGroupRes(int res, long gid, boolean save) {
		
		if(res != 0)
			PopupUI.getInstance().showToast(TopcallApplication.context(), 
					TopcallApplication.context().getResources().getString(com.syrotix.R.string.str_save_group_fail), 2000);
		ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(gid);	
		
		if(ginfo == null){
			ProtoLog.error("LoginService.onSaveGroupRes, ginfo is null");
		}else if(res == 0){
				DBSaveGroupTask task = new DBSaveGroupTask(gid, save);				
				DBService.getInstance().post(task);	
		}
	}

	@Override
	public void onSetGroupAuthRes(int res, int auth, long gid) {
		ProtoLog.log("LoginService.onSetGroupAuthRes, res="+res+", auth="+auth+", gid="+gid);
		
		// On success the stored group gets the new auth with only the auth flag; a failure shows a
		// long centred toast.
		if(res == 0){		
			ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(gid);	
			
			if(ginfo != null){		
				ginfo.auth = auth;
				ginfo.flag = ProtoGInfo.UPDATE_FLAG_AUTH;		
				
				DBAddGroupTask task = new DBAddGroupTask(ginfo);				
	            DBService.getInstance().post(task);
			}
		}else{
			Toast toast = Toast.makeText(TopcallApplication.context(), 
					TopcallApplication.context().getResources().getString(com.syrotix.R.string.str_set_grp_auth_fail), 
					Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.CENTER, 0, 0);  
			toast.show();
		}
	}

	/**
	 * Names the map image after a random uuid plus ".png", starts its download, and logs the
	 * location under the same uuid.
	 */
	public void onLbsMsg(int peer, double lat, double lot, String addr, long stamp)
	{
		ProtoLog.log("LoginService.onLbsMsg, peer/lat/lot/addr="+peer+"/"+lat+"/"+lot+"/"+addr);
		String uuid = UUID.randomUUID().toString();
		String filename = new StringBuilder(uuid).append(".png").toString();
		String filepath = ImageService.getInstance().getLbsImagePath(filename);
		LoginService.getInstance().downloadLbsMap(peer, filepath, lat, lot);
		
		ProtoLbsInfo lbs = new ProtoLbsInfo();
		lbs.uuid = uuid;
		lbs.peer = peer;
		lbs.lat  = lat;
		lbs.lot  = lot;
		lbs.address = addr;
		lbs.stamp = stamp;
		
		DBAddLbsLogTask task = new DBAddLbsLogTask(lbs);
		DBService.getInstance().post(task);
	}
	
	/**
	 * On success, stores the new image and removes the record PhotoWallService kept for an older
	 * version of this file name. Both go through postLp.
	 */
	@Override
	public void onPhotoWallSetRes(int rescode, ProtoImageInfo info)
	{
		if (rescode == 0)
		{
			DBAddImageTask dbTask = new DBAddImageTask(info);
			DBService.getInstance().postLp(dbTask);
			ProtoImageInfo oldInfo = PhotoWallService.getInstance().getImgFromUpdate(info.fileName);
			if (oldInfo != null)
			{
				DBRemoveImageTask removeImageTask = new DBRemoveImageTask(oldInfo.fileName);
				DBService.getInstance().postLp(removeImageTask);
			}
		}
		
		Activity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			UIPhotoWallSetTask uitask = new UIPhotoWallSetTask(rescode, info);
			activity.runOnUiThread(uitask);
		}		
	}

	@Override
	public void onPhotoWallDelRes(int rescode, ProtoImageInfo info)
	{
		// Only a successful delete removes the image row; ImageService hears every result.
		if (rescode == 0)
		{
			DBRemoveImageTask task = new DBRemoveImageTask(info.fileName);
			DBService.getInstance().postLp(task);
		}

		ImageService.getInstance().onPhotoWallDelRes(rescode, info);
	}

	/**
	 * A success with images replaces all stored images of the queried uids and gids; a success
	 * with no images leaves them. A failure stamps each stored buddy, guest and group with the
	 * query-failed image sequence, and both uid tasks are posted even when empty.
	 */
	@Override
	public void onPhotoWallQueryRes(int res,
			ArrayList<Integer> uids, ArrayList<Long> gids,
			ArrayList<ProtoImageInfo> imgs)
	{
		if (res == 0)
		{
			if (imgs!=null && !imgs.isEmpty())
			{
				DBRemoveImageTask removeTask = new DBRemoveImageTask();
				if (uids!=null && !uids.isEmpty()) {removeTask.addUids(uids);}
				if (gids!=null && !gids.isEmpty()) {removeTask.addGids(gids);}
				DBService.getInstance().postLp(removeTask);
				
				DBAddImageTask task = new DBAddImageTask(imgs);
				DBService.getInstance().postLp(task);
			}
			
			Activity activity = UIService.getInstance().getActiveActivity();
			if (activity != null)
			{
				UIPhotoWallQueryTask uitask = new UIPhotoWallQueryTask(uids, gids, imgs);
				activity.runOnUiThread(uitask);
			}
		}
		else
		{
			if (uids!=null && !uids.isEmpty())
			{
				DBAddBuddyTask addBuddyTask = new DBAddBuddyTask();
				DBAddGuestTask addGuestTask = new DBAddGuestTask();			
				for (int i=0; i<uids.size(); i++)
				{
					ProtoUInfo info = DBService.getInstance().getBuddyTable().getBuddy(uids.get(i));
					if (info != null)
					{
						info.imgseq = ProtoUInfo.IMG_QUERY_PHOTO_WALL_FAILED;
						info.flag   = ProtoUInfo.UPDATE_FLAG_IMAGESEQ;
						addBuddyTask.addBuddy(info);
					}
					else
					{
						info = DBService.getInstance().getGuestTable().getGuest(uids.get(i));
						if (info != null)
						{
							info.imgseq = ProtoUInfo.IMG_QUERY_PHOTO_WALL_FAILED;
							info.flag   = ProtoUInfo.UPDATE_FLAG_IMAGESEQ;
							addGuestTask.addBuddy(info);
						}
					}
				}
				
				DBService.getInstance().post(addBuddyTask);
				DBService.getInstance().post(addGuestTask);
			}
			
			if (gids!=null && !gids.isEmpty())
			{
				for (int i=0; i<gids.size(); i++)
				{
					ProtoGInfo gInfo = DBService.getInstance().getGroupTable().getGroup(gids.get(i));
					if (gInfo != null)
					{
						gInfo.imgSeq = ProtoGInfo.IMG_QUERY_PHOTO_WALL_FAILED;
						gInfo.flag = ProtoGInfo.UPDATE_FLAG_IMG_SEQ;
						DBAddGroupTask task = new DBAddGroupTask(gInfo);
						DBService.getInstance().post(task);
					}
				}
			}
		}
	}

	/**
	 * On success, the new portrait is saved, and the previous one, when it has another file name,
	 * is saved back as a normal image in the same task. On failure the small portrait is restored
	 * from the previous one.
	 */
	@Override
	public void onPhotoWallSetPortraitRes(int rescode, ProtoImageInfo info)
	{
		ProtoImageInfo oldInfo = PhotoWallService.getInstance().getOldPortrait();
		if (rescode == 0)
		{
			DBAddImageTask dbTask = new DBAddImageTask(info);
			if (info.isPortrait == ProtoImageInfo.IMG_TYPE_PORTRAIT && oldInfo != null
					&& (oldInfo.fileName == null ? info.fileName != null : !oldInfo.fileName.equals(info.fileName)))
			{
				oldInfo.isPortrait = ProtoImageInfo.IMG_TYPE_NORMAL;
				dbTask.addImage(oldInfo);
			}
			DBService.getInstance().postLp(dbTask);
		}
		else
		{
			ImageService.getInstance().saveSmallImgToPortrait(oldInfo.uid, oldInfo.fileName);
		}
		
		Activity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			UIPhotoWallSetPortraitTask uitask = new UIPhotoWallSetPortraitTask(rescode, info);
			activity.runOnUiThread(uitask);
		}
	}
	// -----------------------------------------------------------------------------------------
	
	@Override
	public void onQueryCityUsersRes(final int res, final int uid, final int city
			, final int csup, final int csdn
			, final int max_page, final ArrayList<ProtoUInfo> uinfos, final boolean clearOldInfos)
	{
		// On success, old city users are cleared and the city is remembered. Guests are stored for
		// every result.
		if (res == 0)
		{
			CityService.getInstance().onQueryCityUsersRes(uid, city, uinfos, clearOldInfos);
			
			DBRemoveCityUserTask task = new DBRemoveCityUserTask();
			DBService.getInstance().post(task);
			
			TopcallSettings.getInstance().setCityIdOfCityUser(city);
		}
		
		DBAddGuestTask task = new DBAddGuestTask(uinfos);
		DBService.getInstance().post(task);
		
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			activity.runOnUiThread(new Runnable()
			{@Override public void run()
			{
				// The view is checked when the Runnable runs on the UI thread, not when it is
				// posted.
				if (UIService.UI_VIEW_BUDDY_ADD_CITY == UIService.getInstance().getViewId())
				{
					BuddyAddCityActivity activity = UIService.getInstance().getBuddyAddCityActivity();
					if (activity != null)
					{
						activity.onQueryCityUsersRes(res, uinfos, csup, csdn);
					}
				}
			}});
		}
	}

	@Override
	public void onLbzCreateRes(int res, ProtoLbzInfo info)
	{
	}

	@Override
	public void onLbzSearchRes(int res, ProtoLbzInfo[] infos)
	{
		// Stores the search results whatever res holds.
		DBAddLbzTask task = new DBAddLbzTask(infos);
		DBService.getInstance().post(task);
	}

	@Override
	public void onLbzGetRes(int res, ProtoLbzInfo info)
	{
	}

	/**
	 * A sent join request is stored with the server stamp and status 1.
	 */
	@Override
	public void onJoinGroupReqSendRes(int res, int uid, long gid, String msg, String nick, String gname)
	{
		ProtoLog.log("LoginService.onJoinGroupReqSendRes, res="+res);
		if (res == 0)
		{
			ProtoGrpReqInfo info = new ProtoGrpReqInfo();
			info.uid = uid;
			info.gid = gid;
			info.stamp  = getServerStamp();
			info.status = 1;
			info.msg    = msg;
			info.uname  = nick;
			info.gname  = gname;
			
			DBAddGroupJoinInfoTask task = new DBAddGroupJoinInfoTask(info);
			DBService.getInstance().post(task);
		}
		
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			UIJoinGroupReqSendResTask uiTask = new UIJoinGroupReqSendResTask(res, uid, gid, msg, nick, gname);
			activity.runOnUiThread(uiTask);
		}
	}
	
	/**
	 * A delivered answer removes uid's pending request for gid.
	 */
	@Override
	public void onJoinGroupResSendRes(int res, int uid, long gid) 
	{
		ProtoLog.log("LoginService.onJoinGroupReqSendRes, res="+res);
		if (res == 0)
		{
			DBRemoveGrpJoinInfoTask task = new DBRemoveGrpJoinInfoTask(uid, gid);
			DBService.getInstance().post(task);
		}
		
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			UISendJoinGroupResTask uiTask = new UISendJoinGroupResTask(res, uid, gid);
			activity.runOnUiThread(uiTask);
		}
	}

	public void onLogoff()
	{
		UILogoffTask task = new UILogoffTask();
		// Posted only when an active activity exists.
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			activity.runOnUiThread(task);
		}
	}

	// -----------------------------------------------------------------------------------------

	public void onGCallInviteRes(long gid, short res, String uuid)
	{
		ProtoLog.log("Loginservice.onGCallInviteRes, gid/res/uuid="+gid+"/"+res+"/"+uuid);
		// Only accepted invites are logged, as an outgoing type 6 entry. The stamp entry is read
		// but not removed; only the size check in inviteGCall trims the map.
		if (res == 0)
		{
			Long storedStamp = mGCallUUidToStamp.get(uuid);
			long sstamp = (storedStamp != null) ? storedStamp : getServerStamp();
			GrpMsgInfo gmsg = new GrpMsgInfo();
			gmsg.gid      = gid;
			gmsg.sender   = ProtoMyInfo.getInstance().getUid();
			gmsg.sstamp   = sstamp;
			gmsg.uuid     = uuid;
			gmsg.type     = 6;
			gmsg.dir      = GrpMsgInfo.CHAT_DIR_OUT;
			MsgLogService.getInstance().addGrpMsg(gmsg);

			BaseActivity activity = UIService.getInstance().getActiveActivity();
			if (activity != null)
			{
				UIGroupLogAddItemTask task = new UIGroupLogAddItemTask();
				task.setVoiceMail(gmsg);
				task.setType(UIGroupLogAddItemTask.TYPE_GCALL);
				activity.runOnUiThread(task);
			}
		}
	}
	
	/**
	 * Applies a server-side group change. Added uids without a nick are queried, and a deleted
	 * owner is cleared. The row is saved when members, name or owner changed, and a member-change
	 * record is written with the given stamp. An unknown group is queried, and the change is still
	 * recorded.
	 */
	public void onGInfoSync(long gid, int optUid, int[] adds, int[] dels, HashMap<Short, String> props, long stamp)
	{
		ProtoLog.log("LoginService.onGInfoSync"
				+", adds.size="+(adds==null?0:adds.length)
				+" dels.size="+(dels==null?0:dels.length));
		
		ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(gid);
		if (ginfo != null)
		{
			boolean gchange = false;
			HashSet<Integer> uidSet = new HashSet<Integer>();
			if (ginfo.ulist != null && ginfo.ulist.length > 0)
			{
				for (int i=0; i<ginfo.ulist.length; i++)
				{
					uidSet.add(ginfo.ulist[i]);
				}
			}
			
			// The user's own uid is added before the change, so it stays unless dels lists it,
			// which marks the relation kicked. Example: members [5, 6], own uid 7, adds [8], dels
			// [7] give {5, 6, 7, 8}, then {5, 6, 8}.
			if (!uidSet.contains(ProtoMyInfo.getInstance().getUid()))
			{
				uidSet.add(ProtoMyInfo.getInstance().getUid());
			}

			if (adds!=null && adds.length>0)
			{
				for (int i=0; i<adds.length; i++)
				{
					int uid = adds[i];
					if (uid != 0)
					{
						if (!uidSet.contains(uid))
						{
							ProtoLog.log("LoginService.onGInfoSync, add: "+uid);
							uidSet.add(uid);
						}
						
						ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(adds[i]);
						if (uinfo != null)
						{
							if (uinfo.nick==null || uinfo.nick.length()==0)
							{
								LoginService.getInstance().queryUInfo(uinfo.uid, false, false);
							}
						}
						else
						{
							uinfo = DBService.getInstance().getGuestTable().getGuest(adds[i]);
							if (uinfo != null)
							{
								if (uinfo.nick==null || uinfo.nick.length()==0)
								{
									LoginService.getInstance().queryGuest(uinfo.uid, false);
								}
							}
							else
							{
								LoginService.getInstance().queryGuest(adds[i], false);
							}
						}
					}
				}
			}
			
			int plist_length = ginfo.plist==null?0:ginfo.plist.length;
			boolean ownerChange = false;
			boolean isKickOff = false;
			
			if (dels!=null && dels.length>0)
			{
				for (int i=0; i<dels.length; i++)
				{
					int uid = dels[i];
					if (uidSet.contains(uid))
					{
						ProtoLog.log("LoginService.onGInfoSync, del: "+uid);
						uidSet.remove(uid);
					}
					
					if (uid == ginfo.owner)
					{
						ginfo.owner = 0;
						ownerChange = true;
					}
					
					if (uid == ProtoMyInfo.getInstance().getUid())
					{
						isKickOff = true;
					}

					for (int j=0; j<(ginfo.plist==null?0:ginfo.plist.length); j++)
					{
						if (dels[i] == ginfo.plist[j])
						{
							ginfo.isPortraitDirty = 0;
							plist_length--;
						}
					}
				}
			}
			
			if (plist_length<9 && adds!=null && adds.length>0)
			{
				ginfo.isPortraitDirty = 0;
			}

			int[] newlist = new int[uidSet.size()];
			int index = 0;
			Iterator<Integer> iterator = uidSet.iterator();
			while(iterator.hasNext())
			{
				newlist[index] = iterator.next().intValue();
				index ++;
			}
			ginfo.ulist = newlist;
			ginfo.flag  = 67112960;
			
			if (ownerChange)
			{
				ginfo.owner = 0;
				gchange = true;
				ginfo.flag = ginfo.flag | ProtoGInfo.UPDATE_FLAG_OWNER;
			}

			// A name in props replaces the stored one only when it is non-null and different.
			final short key = ProtoConst.GInfoProp.GPROP_NAME;
			if (props!=null && props.containsKey(key))
			{
				String gNick = props.get(key);
				if (gNick!=null && !gNick.equals(ginfo.name))
				{
					ginfo.name = gNick;
					gchange = true;
					ginfo.flag = ginfo.flag | ProtoGInfo.UPDATE_FLAG_NAME;
				}
			}
			
			if (isKickOff)
			{
				ginfo.relation = ProtoGInfo.RELATION_KICKED;
				ginfo.flag = ginfo.flag | ProtoGInfo.UPDATE_FLAG_RELATION;
			}

			//set dirty flag
			if (adds != null || dels != null || gchange)
			{
				DBAddGroupTask dbtask = new DBAddGroupTask(ginfo);
				DBService.getInstance().post(dbtask);
			}
			
			if (adds != null || dels != null)
			{
				DBAddGroupMemberChangeTask task = new DBAddGroupMemberChangeTask(gid, stamp, adds, dels)	;
			    DBService.getInstance().post(task);
			}
		}
		else
		{
			//the group infomaiton is not found, so ask server to refresh it.
			queryGInfo(gid);
			DBAddGroupMemberChangeTask task = new DBAddGroupMemberChangeTask(gid, stamp, adds, dels)	;
		    DBService.getInstance().post(task);			
		}
	}
	
	/**
	 * Only a punch request addressed to the user's own uid reaches CallService.
	 */
	public void onP2PPunchReq(int uid, int peer, String sdp)
	{
		ProtoLog.log("LoginService.onP2PPunch, uid/peer/sdp="+uid+"/"+peer+"/"+sdp);
		if (peer != ProtoMyInfo.getInstance().getUid()) 
		{
			ProtoLog.error("LoginService.onP2PPunch, punch request does not belong to me.");
		}
		else
		{
			CallService.getInstance().onP2PPunchReq(uid, sdp);
		}		
	}

	// -----------------------------------------------------------------------------------------

	public synchronized void onGetMsgText(int sender, int receiver, long vid
			, long sstamp, long lstamp, String text, String nick, String uuid)
	{
		// An entry with the same sender and uuid is reused, so a repeated delivery updates one
		// entry instead of adding a second.
		MsgInfo info = MsgLogService.getInstance().getMsgInfo(sender, uuid);
		if (info == null)
		{
			info = new MsgInfo();
		}
		
		info.uid      = sender;
		info.type     = MsgInfo.MSG_TYPE_TEXT;
		info.dir      = MsgInfo.CHAT_DIR_IN;
		info.sstamp   = sstamp;
		info.lstamp   = lstamp;
		// The text is trimmed before it is stored.
		info.file     = text.trim();
		info.duration = 0;
		info.size     = 0;
		info.status   = ProtoConst.MsgStatus.STATUS_RECVED;
		info.fileStatus = ProtoConst.FileStatus.STATUS_DOWNLOAD_SUCCESS;
		info.read     = MsgInfo.STATUS_NEW;
		info.uuid     = uuid;
		
		VoiceMailService.getInstance().addBuddyLogImItem(info);
		MsgLogService.getInstance().addMsg(info);
		
		if (!TimeHelper.isMidNight())
		{
			if (PhoneHelper.isBackground(TopcallApplication.context()))
			{
				String senderName = DisplayHelper.preferToRemark(TopcallApplication.context(), sender);
				NotifyHelper.getInstance().showIMText(sender, senderName, text);
			}
			else
			{
				if (VoiceMailService.getInstance().canPlayVMailRing(sender, 0L, false))
				{
					boolean z = CallService.getInstance().isTalking() || CallService.getInstance().getNativeCallState(); 
				    SoundService.getInstance().playVMail(z);
				}
			}
			
			NotifyService.getInstance().startNotifyTask();
		}
	}

	/**
	 * The lookup uses the uuid alone; 0 means sent and any other value means failed.
	 */
	public synchronized void onMsgTextSendRes(int res, long vid, String uuid)
	{
		MsgInfo info = MsgLogService.getInstance().getMsgInfo(uuid);
		if (info == null)
		{
			ProtoLog.error("LoginService.onMsgTextSendRes, has no voice mail info, vid="+vid+", uuid="+uuid);
		}
		else
		{
			info.status = res==0 ? ProtoConst.MsgStatus.STATUS_SEND : ProtoConst.MsgStatus.STATUS_SEND_FAIL;
			if (res != 0)
			{
				ProtoLog.log("LoginMgr.onMsgTextSendRes, send fail, vid="+vid+", uuid="+uuid);
			}
			
			info.vid = vid;
			VoiceMailService.getInstance().updateBuddyLogImItem(info);
			MsgLogService.getInstance().addMsg(info);
		}
	}

	/**
	 * Group text message: the same group check as onGroupVMail, the entry reused by gid and uuid,
	 * and alerts only for a stored group that is not silent.
	 */
	public synchronized void onGetGrpMsgText(int sender, long gid, long vid
			, long sstamp, long lstamp, String nick, String txt, String uuid)
	{
		ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(gid);
		if (ginfo==null || GroupHelper.isGroupMember(ginfo.ulist
				, ProtoMyInfo.getInstance().getUid(), ginfo.relation))
		{
			queryGInfo(gid);
		}
		
		GrpMsgInfo info = MsgLogService.getInstance().getGrpMsgInfo(gid, uuid);
		if (info == null)
		{
			info = new GrpMsgInfo();
		}
		
		info.sender   = sender;
		info.gid      = gid;
		info.type     = GrpMsgInfo.MSG_TYPE_TEXT;
		info.dir      = GrpMsgInfo.CHAT_DIR_IN;
		info.sstamp   = sstamp;
		info.lstamp   = lstamp;
		info.file     = txt.trim();
		info.duration = 0;
		info.size     = 0;
		info.status   = ProtoConst.MsgStatus.STATUS_RECVED;
		info.fileStatus = ProtoConst.FileStatus.STATUS_DOWNLOAD_SUCCESS;
		info.read     = GrpMsgInfo.STATUS_NEW;
		info.uuid     = uuid;
		
		VoiceMailService.getInstance().addGroupLogImItem(info);
		MsgLogService.getInstance().addGrpMsg(info);
		
		if (!TimeHelper.isMidNight())
		{
			if (PhoneHelper.isBackground(TopcallApplication.context())
					&& ginfo!=null && !ginfo.isSilentNotify())
			{
				String gName = DisplayHelper.perferToGroupName(gid);
				NotifyHelper.getInstance().showGVoiceMail(sender, gid, gName);
			}
			else
			{
				if (VoiceMailService.getInstance().canPlayVMailRing(0, gid, true)
						&& ginfo!=null && !ginfo.isSilentNotify())
				{
					boolean z = CallService.getInstance().isTalking() || CallService.getInstance().getNativeCallState(); 
				    SoundService.getInstance().playVMail(z);
				}
			}
			
			if (ginfo!=null && !ginfo.isSilentNotify())
			{
				NotifyService.getInstance().startNotifyTask();
			}
		}
	}

	/**
	 * The entry must be found by gid and uuid and carry the same gid before its status and vid are
	 * updated.
	 */
	public synchronized void onGrpMsgTextSendRes(int res, long gid, long vid, String uuid)
	{
		GrpMsgInfo info = MsgLogService.getInstance().getGrpMsgInfo(gid, uuid);
		if (info == null)
		{
			ProtoLog.error("LoginService.onGrpMsgTextSendRes, has no voice mail info, vid="+vid+", uuid="+uuid);
		}
		else if (gid != info.gid)
		{
			ProtoLog.error("LoginService.onGrpMsgTextSendRes, gid != info.gid , gid="+gid);
		}
		else
		{
			info.status = res==0 ? ProtoConst.MsgStatus.STATUS_SEND : ProtoConst.MsgStatus.STATUS_SEND_FAIL;
			if (res != 0)
			{
				ProtoLog.log("LoginMgr.onGrpMsgTextSendRes, send fail, vid="+vid+", uuid="+uuid);
			}
			
			info.vid = vid;
			info.gid = gid;
			VoiceMailService.getInstance().updateGroupLogImItem(info);
			MsgLogService.getInstance().addGrpMsg(info);
		}
	}

    /**
     * Busy reaches only a foreground screen and leaves the text empty. Hi builds "<remark>: <hi
     * text>" and shows a screen task or a notification. Shake starts the shake effect and does the
     * same. Every action, including unknown ones, logs a received text entry with the server
     * stamp.
     */
    public synchronized void onMagicAction(int uid, int group, int action) {

        String strMagic = "";
        Context context = TopcallApplication.context();
        switch (action) {
        case ProtoConst.MagicAction.MAGIC_ACTION_BUSY: // busy
            if (!PhoneHelper.isBackground(TopcallApplication.context())) {
                BaseActivity act = UIService.getInstance().getActiveActivity();
                if (act != null) {
                    UIMagicBusyTask task = new UIMagicBusyTask(uid);
                    act.runOnUiThread(task);
                }
            }
            break;
        case ProtoConst.MagicAction.MAGIC_ACTION_HI: // hi
            strMagic = DisplayHelper.preferToRemark(context, uid) + ": " + context.getResources().getString(R.string.str_magic_hi);
            if (!PhoneHelper.isBackground(TopcallApplication.context())) {
                BaseActivity act = UIService.getInstance().getActiveActivity();
                if (act != null) {
                    UIMagicHiTask task = new UIMagicHiTask(uid);
                    act.runOnUiThread(task);
                }
            } else {
                NotifyHelper.getInstance().showHi(uid, strMagic);
            }
            break;
        case ProtoConst.MagicAction.MAGIC_ACTION_SHAKE: // shake
            strMagic = context.getResources().getString(R.string.str_magic_shake);
            NotifyService.getInstance().startMagicShack();
            if (!PhoneHelper.isBackground(TopcallApplication.context())) {
                BaseActivity act = UIService.getInstance().getActiveActivity();
                if (act != null) {
                    UIMagicShakeTask task = new UIMagicShakeTask(uid);
                    act.runOnUiThread(task);
                }
            } else {
                NotifyHelper.getInstance().showShake(uid, strMagic);
            }
            break;
        }
        long mstamp = getServerStamp();
        MsgInfo sysMsg = new MsgInfo();
        sysMsg.uid = uid;
        sysMsg.type = MsgInfo.MSG_TYPE_TEXT;
        sysMsg.dir = MsgInfo.CHAT_DIR_IN;
        sysMsg.sstamp = mstamp;
        sysMsg.lstamp = mstamp;
        sysMsg.file = strMagic;
        sysMsg.duration = 0;
        sysMsg.size = 0;
        sysMsg.status = ProtoConst.MsgStatus.STATUS_RECVED;
        sysMsg.fileStatus = ProtoConst.FileStatus.STATUS_DOWNLOAD_SUCCESS;
        sysMsg.read = MsgInfo.STATUS_UNREAD;
        sysMsg.uuid = UUID.randomUUID().toString();
        VoiceMailService.getInstance().addBuddyLogImItem(sysMsg);

        // write msg log
        MsgLogService.getInstance().addMsg(sysMsg);
    }

    @Override
    public synchronized void onDownloadIMBigPicRes(int res, String filename) {
        ProtoLog.log("LoginService.onDownloadIMBigPicRes, res=" + res + ", file=" + filename);
        // Only a successful download refreshes the screen.
        if (res == 0) {
            // downloading success
            BaseActivity act = UIService.getInstance().getActiveActivity();
            if (act != null) {
                UIUpdateBigPictureTask task = new UIUpdateBigPictureTask(filename);
                act.runOnUiThread(task);
            }
        }
    }

    /**
     * For each group: a non-private group goes to the avatar query when it is new or its image
     * sequence is higher. Member profiles are fetched when the user's own uid is a member or the
     * group is not public. The group is stored with the base flag and shown. Null entries are
     * skipped.
     */
    @Override
    public synchronized void onQueryGInfosRes(int res, ArrayList<ProtoGInfo> ginfos) {
        if (res == 0 && ginfos != null) {
            ArrayList<Long> ngroups = new ArrayList<Long>();
            ProtoLog.log("LoginService.onQueryGInfosRes, ginfos.size=" + ginfos.size() + ", gid=" + ((ginfos.isEmpty() || ginfos.get(0) == null) ? 0 : ginfos.get(0).gid));
            for (int i = 0; i < ginfos.size(); ++i) {
                ProtoGInfo ginfo = ginfos.get(i);
                if (ginfo == null) {
                    continue;
                }
                if (ginfo == null || ginfo.type != ProtoConst.GroupType.GPROP_TYPE_PRIVATE ) {
                    ProtoGInfo g = DBService.getInstance().getGroupTable().getGroup(ginfo.gid);
                    if (g != null && g.imgSeq < ginfo.imgSeq) {
                        ngroups.add(ginfo.gid);
                    } else if (g == null) {
                        ngroups.add(ginfo.gid);
                    }
                }
                if (ginfo != null && ginfo.ulist != null && ginfo.ulist.length > 0) {
                    // get user info of group members
                    if (GroupHelper.isGroupMember(ginfo.ulist, ProtoMyInfo.getInstance().getUid()) || !GroupHelper.isPublicGroup(ginfo.type)) {
                        for (int j = 0; j < ginfo.ulist.length; ++j) {
                            int guid = ginfo.ulist[j];
                            ProtoUInfo b = DBService.getInstance().getBuddyTable().getBuddy(guid);
                            ProtoUInfo ub = null;
                            if (b != null) {
                                if (b.nick == null || b.nick.length() == 0) {
                                    // query uinfo
                                    getInstance().queryUInfo(b.uid, false, false);
                                }
                            } else {
                                ub = DBService.getInstance().getGuestTable().getGuest(guid);
                                if (ub != null) {
                                    if (ub.nick == null || ub.nick.length() == 0) {
                                        getInstance().queryGuest(ub.uid, false);
                                    }
                                } else {
                                    getInstance().queryGuest(ginfo.ulist[j], false);
                                }
                            }
                        }
                    }

                }
                ginfo.flag = ProtoGInfo.UPDATE_FLAG_BASE;
                DBAddGroupTask task = new DBAddGroupTask(ginfo, DBAddGroupTask.TYPE_UPDATE_MAINFRAME, false);
                DBService.getInstance().post(task);
                // run on ui thread
                BaseActivity act = UIService.getInstance().getActiveActivity();
                if (act != null) {
                    UIGInfoGetTask uitask = new UIGInfoGetTask(ginfo);
                    act.runOnUiThread(uitask);
                }
            }
            
            // get group avatar by ngroups
            if (ngroups != null && !ngroups.isEmpty()){
                ImageService.getInstance().gPhotoWallQuery(ngroups, 0);
            } 
            
        } else {
            ProtoLog.error("LoginServce.onQueryGInfosRes, res=" + res);
        }
    }

    /**
     * Stores incoming join requests and passes their largest stamp to the core service unscaled.
     */
    public synchronized void onQueryGrpReqInRes(ArrayList<ProtoGrpReqInfo> ins) {

        if (ins == null || ins.isEmpty()) {
            return;
        }
        ProtoLog.log("LoginService.onQueryGrpReqInRes, size=" + ins.size());

        DBAddGrpJoinReqInTask task = new DBAddGrpJoinReqInTask(ins);
        DBService.getInstance().post(task);

        long stamp = 0;
        for (int i = 0; i < ins.size(); ++i) {
            if (stamp <= ins.get(i).stamp) {
                stamp = ins.get(i).stamp;
            }
        }
        try {
            mCoreService.setLatestQueryStamp(ProtoConst.LatestStampType.TS_GROUP_REQS, stamp);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each entry with a non-zero gid gets read 3, the user's own uid and status 1 before it is
     * stored.
     */
    public synchronized void onQueryGrpReqOutRes(ArrayList<ProtoGrpReqInfo> outs) {

        if (outs == null || outs.isEmpty()) {
            return;
        }
        ProtoLog.log("LoginService.onQueryGrpReqOutRes, size=" + outs.size());
        
        for (int i = 0; i < outs.size(); ++i) {
            ProtoGrpReqInfo info = outs.get(i);
            if (info.gid != 0) {
                info.read = 3;
                info.uid = ProtoMyInfo.getInstance().getUid();
                info.status = 1;
            }
        }

        DBAddGrpJoinReqOutTask task = new DBAddGrpJoinReqOutTask(outs);
        DBService.getInstance().post(task);
    }

    /**
     * Tells this user that a group let them in; opt must be the user's own uid. A stored group
     * gets the own uid in its member list and the joined relation, and an unknown group is
     * queried. A type 3 log line names the operator, the request is removed, and the user is
     * alerted.
     */
    public synchronized void onPPermitGrpRequestTip(long gid, int uid, int opt, long stamp) {
        ProtoLog.log("LoginService.onPPermitGrpRequestTip, gid=" + gid + ", optUid=" + uid + ", reqUid=" + opt + ", stamp=" + stamp);
        if (opt != ProtoMyInfo.getInstance().getUid()) {
            ProtoLog.error("LoginService.onPPermitGrpRequestTip, uid is not mine");
            return;
        }
        // update group info, if it does not exist then query group
        ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(gid);
        if (ginfo == null) {
            queryGInfo(gid);
        } else {
            if (ginfo.ulist != null) {
                int len = ginfo.ulist.length;
                HashSet<Integer> set = new HashSet<Integer>();
                for (int i = 0; i < len; ++i) {
                    set.add(ginfo.ulist[i]);
                }
                set.add(opt);
                int idx = 0;
                int ulist[] = new int[set.size()];
                Iterator<Integer> iter = set.iterator();
                while (iter.hasNext()) {
                    ulist[idx] = iter.next();
                    ++idx;
                }
                ginfo.ulist = ulist;
            } else {
                int ulist[] = new int[1];
                ulist[0] = opt;
                ginfo.ulist = ulist;
            }
            ginfo.relation = ProtoGInfo.RELATION_JOINED;
            ginfo.flag = 4198400;
            DBAddGroupTask task = new DBAddGroupTask(ginfo);
            DBService.getInstance().post(task);
        }

        // nick name of the operator
        String nick = DisplayHelper.preferToRemark(TopcallApplication.context(), uid);
        // When the operator has no better name than the new-user text, the group-owner text is
        // shown instead.
        if (nick.compareTo(TopcallApplication.context().getResources().getString(R.string.str_new_user)) == 0) {
            nick = TopcallApplication.context().getString(R.string.str_group_owner);
            
        }

        // add msg in log table and show log on ui
        GrpMsgInfo info = new GrpMsgInfo();
        info.type = 3;
        info.dir = GrpMsgInfo.CHAT_DIR_IN;
        info.gid = gid;
        info.sender = uid;
        info.otherUid = opt;
        info.sstamp = stamp;
        info.file = nick + TopcallApplication.context().getString(R.string.str_permit_join);
        info.uuid = UUID.randomUUID().toString();
        MsgLogService.getInstance().addGrpMsg(info);

        // delete request from my database
        DBRemoveGrpJoinInfoTask grpJoinInfoTask = new DBRemoveGrpJoinInfoTask(opt, gid);
        DBService.getInstance().post(grpJoinInfoTask);

        // remove request from listview
        BaseActivity act = UIService.getInstance().getActiveActivity();
        if (act != null) {
            UIRemoveGrpJoinReqTask uiTask = new UIRemoveGrpJoinReqTask(opt, gid);
            act.runOnUiThread(uiTask);
        }

        // show info or play vmail ring
        if (PhoneHelper.isBackground(TopcallApplication.context()) && ginfo != null && !ginfo.isSilentNotify()) {
            String gname = DisplayHelper.perferToGroupName(gid);
            NotifyHelper.getInstance().showAcceptGrpReq(gid, gname, info.file);
        } else {
            if (VoiceMailService.getInstance().canPlayVMailRing(0, gid, true)) {
                boolean inCall = (CallService.getInstance().isTalking() || CallService.getInstance().getNativeCallState()) ? true : false;
                SoundService.getInstance().playVMail(inCall);
            }
        }
    }

    /**
     * Buffers an offline batch that may arrive over several calls. Types 11 and 13 become personal
     * voice mail and picture, and 12 and 14 group voice mail and picture; their vids go into the
     * offline map. Type 15 is personal text and 16 and 17 are group entries, none tracked. Other
     * types are dropped. An unknown group is queried once per call.
     */
    public synchronized void onOffLineImMsgs(ArrayList<ProtoIMInfo> msgs, int total) {

        ProtoLog.log("LoginService.onOffLineImMsgs, msgs.size=" + msgs.size() + ", total=" + total);

        ArrayList<ProtoIMInfo> vmlist = msgs;

        HashMap<Long, Integer> map = new HashMap<Long, Integer>();

        Iterator<ProtoIMInfo> iter = vmlist.iterator();
        while (iter.hasNext()) {
            ProtoIMInfo info = iter.next();
            MsgInfo vm = null;
            GrpMsgInfo gvm = null;
            switch (info.msgType) {
            case 11:
            case 13:
                vm = protoImInfo2VmInfo(info);
                mOffLineMsgMap.put(vm.vid, (short) 1);
                break;
            case 12:
            case 14:
                gvm = protoImInfo2GvmInfo(info);
                mOffLineMsgMap.put(gvm.vid, (short) 1);
                break;
            case 15:
                vm = protoImInfo2VmInfo(info);
                break;
            case 16:
            case 17:
                gvm = protoImInfo2GvmInfo(info);
                break;
            }
            if (vm != null) {
                mOffLineVms.add(vm);
            }
            if (gvm != null) {
                mOffLineGvms.add(gvm);
                // query group info
                if (!map.containsKey(gvm.gid)) {
                    if (DBService.getInstance().getGroupTable().getGroup(gvm.gid) == null) {
                        queryGInfo(gvm.gid);
                        map.put(gvm.gid, 1);
                    }
                }
            }
        }
        
        // The batch is stored once the buffered count equals total. Example: total 5, a first call
        // with 3 and a second with 2 store after the second call. Dropped types never count, so a
        // batch containing them keeps waiting.
        int cnt = mOffLineGvms.size() + mOffLineVms.size();
        if (cnt == total) {
            DBAddOffLineImMsgTask task = new DBAddOffLineImMsgTask();
            task.setVmInfos(mOffLineVms);
            task.setGvmInfos(mOffLineGvms);
            task.setTotal(total);
            DBService.getInstance().post(task);
            clearOffLineList();
        }
    }

    /**
     * Empties only the two buffers; the offline vid map keeps its entries until the downloads
     * finish.
     */
    public synchronized void clearOffLineList() {
        mOffLineGvms.clear();
        mOffLineVms.clear();
    }

    /**
     * Builds a pending incoming entry. Voice-mail and picture paths go through recvPath; text
     * keeps filename as its content and is marked received. A null input yields an empty MsgInfo.
     */
    private MsgInfo protoImInfo2VmInfo(ProtoIMInfo imInfo) {
        MsgInfo vm = new MsgInfo();
        if (imInfo != null) {
            vm.uid = imInfo.sender;
            vm.dir = MsgInfo.CHAT_DIR_IN;
            vm.duration = imInfo.duration;
            if (imInfo.msgType == 11) {
                vm.file = recvPath(VoiceMailService.getInstance().getRecvFolder(), imInfo.filename);
            } else if (imInfo.msgType == 13) {
                vm.file = recvPath(IMPictureService.getInstance().getRecvFolder(), imInfo.filename);
            } else {
                vm.file = imInfo.filename;
            }

            vm.size = imInfo.size;
            switch (imInfo.msgType) {
            case 11:
                vm.type = MsgInfo.MSG_TYPE_VM;
                break;
            case 13:
                vm.type = MsgInfo.MSG_TYPE_PIC;
                break;
            case 15:
                vm.type = MsgInfo.MSG_TYPE_TEXT;
                break;
            default:
                break;
            }
            vm.sstamp = imInfo.sstamp;
            vm.lstamp = imInfo.lstamp;
            vm.vid = imInfo.vid;
            vm.fileStatus = ProtoConst.FileStatus.STATUS_DOWNLOAD;
            vm.read = MsgInfo.STATUS_NEW;
            vm.uuid = imInfo.uuid;
            if (vm.uuid == null || vm.uuid.isEmpty()) {
                vm.uuid = UUID.randomUUID().toString();
            }
            vm.status = ProtoConst.MsgStatus.STATUS_RECVING;
            if (imInfo.msgType == 15) {
                vm.status = ProtoConst.MsgStatus.STATUS_RECVED;
                vm.fileStatus = ProtoConst.FileStatus.STATUS_DOWNLOAD_SUCCESS;
            }
        }
        return vm;
    }

    /**
     * Group counterpart of protoImInfo2VmInfo; type 17 maps to entry type 6.
     */
    private GrpMsgInfo protoImInfo2GvmInfo(ProtoIMInfo imInfo) {
        GrpMsgInfo vm = new GrpMsgInfo();
        if (imInfo != null) {
            vm.gid = imInfo.gid;
            vm.sender = imInfo.sender;
            vm.dir = GrpMsgInfo.CHAT_DIR_IN;
            vm.duration = imInfo.duration;
            if (imInfo.msgType == 12) {
                vm.file = recvPath(VoiceMailService.getInstance().getRecvFolder(), imInfo.filename);
            } else if (imInfo.msgType == 14) {
                vm.file = recvPath(IMPictureService.getInstance().getRecvFolder(), imInfo.filename);
            } else {
                vm.file = imInfo.filename;
            }
            vm.size = imInfo.size;
            switch (imInfo.msgType) {
            case 12:
                vm.type = GrpMsgInfo.MSG_TYPE_VM;
                break;
            case 14:
                vm.type = GrpMsgInfo.MSG_TYPE_PIC;
                break;
            case 16:
                vm.type = GrpMsgInfo.MSG_TYPE_TEXT;
                break;
            case 17:
                vm.type = 6;
                break;
            default:
                break;
            }
            vm.sstamp = imInfo.sstamp;
            vm.lstamp = imInfo.lstamp;
            vm.vid = imInfo.vid;
            vm.uuid = imInfo.uuid;
            if (vm.uuid == null || vm.uuid.isEmpty()) {
                vm.uuid = UUID.randomUUID().toString();
            }
            vm.fileStatus = ProtoConst.FileStatus.STATUS_DOWNLOAD;
            vm.read = GrpMsgInfo.STATUS_NEW;
            vm.status = ProtoConst.MsgStatus.STATUS_RECVING;
            if (imInfo.msgType == 16) {
                vm.status = ProtoConst.MsgStatus.STATUS_RECVED;
                vm.fileStatus = ProtoConst.FileStatus.STATUS_DOWNLOAD_SUCCESS;
            }
        }
        return vm;
    }

    /**
     * Joins folder and filename when the result resolves inside folder. Otherwise it keeps only
     * the last name part, with every ".." replaced by "_"; "../../a.amr" becomes folder + "a.amr".
     * A null filename is joined as is, giving folder + "null", and an IOException takes the
     * fallback.
     */
    private static String recvPath(String folder, String filename) {
        if (filename == null) {
            return folder + filename;
        }
        try {
            String base = new File(folder).getCanonicalPath() + File.separator;
            if (new File(folder + filename).getCanonicalPath().startsWith(base)) {
                return folder + filename;
            }
        } catch (IOException e) {
            ProtoLog.error("LoginService.recvPath, ex=" + e.getMessage());
        }
        return folder + new File(filename).getName().replace("..", "_");
    }

    /**
     * Alerts for a group item right away; a null group does nothing. In the background it shows
     * the group notice, in the foreground it plays the sound when allowed. Offline vids alert once
     * per session, and the vid then leaves the offline map.
     */
    private void setGrpNotify(ProtoGInfo ginfo, long gid, long vid, int uid) {

        boolean background = false;
        if (ginfo != null) {

            // notify user if this application is on background otherwise play voicemail ring
            if (PhoneHelper.isBackground(TopcallApplication.context()) && ginfo != null && !ginfo.isSilentNotify()) {

                String gname = DisplayHelper.perferToGroupName(gid);
                // offline messages notify only once
                if (mOffLineMsgMap.containsKey(vid) && !mHadOffLineMsgRing) {
                    NotifyHelper.getInstance().showGVoiceMail(uid, gid, gname);
                    mHadOffLineMsgRing = true;
                } else if(!mOffLineMsgMap.containsKey(vid)) {
                    NotifyHelper.getInstance().showGVoiceMail(uid, gid, gname);
                }
            } else {
                if (VoiceMailService.getInstance().canPlayVMailRing(0, gid, true) && ginfo != null && !ginfo.isSilentNotify()) {
                    // offline messages ring only once
                    if (mOffLineMsgMap.containsKey(vid) && !mHadOffLineMsgRing) {
                        background = (CallService.getInstance().isTalking() || CallService.getInstance().getNativeCallState()) ? true : false;
                        SoundService.getInstance().playVMail(background);
                        mHadOffLineMsgRing = true;
                    } else if(!mOffLineMsgMap.containsKey(vid)) {
                        background = (CallService.getInstance().isTalking() || CallService.getInstance().getNativeCallState()) ? true : false;
                        SoundService.getInstance().playVMail(background);
                    }
                }
            }
            if(ginfo != null && !ginfo.isSilentNotify()){
                NotifyService.getInstance().startNotifyTask();
            }
            if(mOffLineMsgMap != null && mOffLineMsgMap.containsKey(vid)){
                mOffLineMsgMap.remove(vid);
            }
        }
    }

    public void clearCityUserMessage(int type) {
        // Passes the type to the HTTP layer's city-message cleanup.
        mHttpSDK.clearCityUserMessage(type);
    }

    @Override
    public void onPhotoWallGetGPortraitRes(short res, ArrayList<Long> gids, HashMap<Long, String> gPortrait) {
        ImageService.getInstance().onPhotoWallGetGPortraitRes(res, gids, gPortrait);
    }

    @Override
    public void onPhotoWallGetPortraitRes(short res, ArrayList<Integer> uids, SparseArray<String> uPortrait) {
        ImageService.getInstance().onPhotoWallGetPortraitRes(res, uids, uPortrait);
    }
    
    public void onStartVideo(int caller, int type, long cid){
        CallService.getInstance().onStartVideo(caller, type, cid);
    }

    public void onStopVideo(int caller, int callee){
        CallService.getInstance().onStopVideo(caller, callee);
    }
    
    public void onStartVideoRes(long cid, int result){
        CallService.getInstance().onStartVideoRes(cid, result);
    }
    
    /**
     * There is no null check here, so a missing core service ends in the catch and is only logged.
     */
    public synchronized void setLatestQueryStamp(int type, long stamp) {
        try {
            mCoreService.setLatestQueryStamp(type, stamp);
        } catch(Exception ex) {
            ProtoLog.error("LoginService.setLatestQueryStamp, ex=" + ex.getMessage());
        }
    }

    /**
     * Copies the newest stamp of five local tables to the core service so its incremental queries
     * resume from them. The invite stamp is divided by 1000, as in queryBuddyInviteList.
     */
    private void setLatestQueryStamp() {
        try {
            long bstamp = DBService.getInstance().getBuddyTable().getLatestBuddyStamp(); // 1
            long istamp = DBService.getInstance().getBuddyNewTable().getLastIvtStamp() / 1000; // 2
            long rstamp = DBService.getInstance().getBuddyNewTable().getlatestRecommendStamp(); // 3
            long glstamp = DBService.getInstance().getGroupTable().getLatestGroupStamp(); // 4
            long grstamp = DBService.getInstance().getJoinGroupTable().getLatestStamp(); // 5

            mCoreService.setLatestQueryStamp(ProtoConst.LatestStampType.TS_BUDDY_ADDS, bstamp);
            mCoreService.setLatestQueryStamp(ProtoConst.LatestStampType.TS_BUDDY_INVITES, istamp);
            mCoreService.setLatestQueryStamp(ProtoConst.LatestStampType.TS_RECOMMEND_LIST, rstamp);
            mCoreService.setLatestQueryStamp(ProtoConst.LatestStampType.TS_GROUP_LIST, glstamp);
            mCoreService.setLatestQueryStamp(ProtoConst.LatestStampType.TS_GROUP_REQS, grstamp);
        } catch (Exception ex) {
            ProtoLog.error("LoginService.setLatestQueryStamp, ex=" + ex.getMessage());
        }
    }
}
