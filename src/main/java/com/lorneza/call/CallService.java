/*
 * Coordinates one-to-one, three-party and group calls, plus in-call video, for the client.
 * Signalling from the login layer (onInviteReq, onCallStart, onCallStart3rd, onCallEvent, the
 * video start and stop events) is stored per session id in a CallInfo map. Accepted sessions are
 * handed to the CallEngine through testSession. The engine reports back through the inner
 * CallListener, which fills the shared CallingInfo, picks the ICallHandler through setCallType and
 * posts UI tasks onto the active activity's UI thread. The singleton's fields (direction,
 * first-join and talked flags, call type, handler, video status) are the shared state, and
 * release() resets them once a call stops.
 */
package com.lorneza.call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.view.SurfaceView;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.CallActivity;
import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallApplication;
import com.lorneza.app.TopcallSettings;
import com.lorneza.audio.AudioSDK;
import com.lorneza.db.DBService;
import com.lorneza.db.task.DBAddCallTask;
import com.lorneza.download.FileDownloadService;
import com.lorneza.group.GroupService;
import com.lorneza.http.util.NetMonitor;
import com.lorneza.login.LoginService;
import com.lorneza.medianet.MNetSDK;
import com.lorneza.model.CallLogInfo;
import com.lorneza.notify.NotifyHelper;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.ui.task.UICallInvitedTask;
import com.lorneza.ui.task.UICallNetStatusTask;
import com.lorneza.ui.task.UICallViewUpdateTask;
import com.lorneza.ui.task.UILeaveTask;
import com.lorneza.ui.task.UIStartTalkTask;
import com.lorneza.ui.task.UIVideoInitErrorTask;
import com.lorneza.ui.task.UIVideoInvitedTask;
import com.lorneza.ui.task.UIVideoStartResTask;
import com.lorneza.ui.task.UIVideoStopTask;
import com.lorneza.util.BlueToothHelper;
import com.lorneza.util.DisplayHelper;
import com.lorneza.util.PhoneHelper;
import com.lorneza.util.UInfoHelper;
import com.lorneza.voicemail.VoiceMailService;

import java.util.Calendar;

public class CallService {

	/**
	 * Values 0 to 9 are compared with the result of the handler's getState(), while the
	 * STATE_VIDEO_* values 10 to 16 are the values this class stores in mVideoStatus; the two
	 * groups share one number space but are never compared with each other here.
	 */
	public final static int STATE_NONE = 0;
	public final static int STATE_TALKING = 1;
	public final static int STATE_LEAVING = 2;
	public final static int STATE_OFFLINE = 3;
	public final static int STATE_PEER_LEFT = 4;
	public final static int STATE_PEER_OFFLINE = 5;
	public final static int STATE_JOINING = 6;
	public final static int STATE_WAITING = 7;
	public final static int STATE_INVITED = 8;
	public final static int STATE_ERROR = 9;
	public final static int STATE_VIDEO_TALKING = 10;
	public final static int STATE_VIDEO_INVITED = 11;
	public final static int STATE_VIDEO_FINISH = 12;
	public final static int STATE_VIDEO_INVITING = 13;
	public final static int STATE_VIDEO_REJECT = 14;
	public final static int STATE_VIDEO_NONE = 15;
	public final static int STATE_VIDEO_FINISHED = 16;
	
	
	/**
	 * setCallType maps these to handlers: CALL builds a CallHandler, GCALL builds a
	 * GroupCallHandler, and NONE leaves no handler.
	 */
	public final static int CALL_TYPE_NONE = 0;
	public final static int CALL_TYPE_CALL = 1;
	public final static int CALL_TYPE_GCALL = 2;

	/**
	 * Receives callbacks from the CallEngine. Its methods are not synchronized themselves: they
	 * read and write the outer fields directly and take the service lock only through the
	 * synchronized outer methods they call.
	 */
	private class CallListener implements ICallListener {

		/**
		 * On res 0, when neither a native phone call nor a voicemail recording is active, this
		 * fills CallingInfo, marks peers, sets the call type and notifies the handler, the core
		 * service and the UI; otherwise the invite is turned down and logged as missed.
		 */
		public void onCallInvited(int res, int peer, String ip, short port, int sid, int type, long stamp) {
			// The branches below read this entry's fields without a null check, so the entry
			// stored by onInviteReq, onCallStart or onCallStart3rd before testSession must still
			// be in the map.
			CallInfo call = CallService.getInstance().getCallMap().getCallInfo(sid);
			int uid = TopcallSettings.getInstance().getUid();
			if (res == 0) {
				boolean nativeCall = CallService.getInstance().getNativeCallState();
				boolean voicemail = VoiceMailService.getInstance().isRecording();
				if (!nativeCall && !voicemail) {
					mCallingInfo.setCallingInfo(stamp, sid, peer, ip, port);
					// An existing cid is kept unless none has been set yet (0) or the current
					// session id equals this one.
					if ((mCallingInfo.getCid() == 0) || (mCallingInfo.getSid() == sid)) {
						mCallingInfo.setCid(call.cid);
					}
					ProtoMyInfo.getInstance().setSid(sid);
					// For a three-party call every listed uid starts as invited and only the
					// inviter as joined. For two parties, the remote peer is still only invited
					// when this side placed the call (mCalling), but already joined when the peer
					// called us.
					if (call.call3rd) {
						mCallingInfo.addPeers(call.uids, CallPeerInfo.STATUS_INVITED);
						mCallingInfo.setCall3rd(true);
						mCallingInfo.setPeerStatus(call.inviter, CallPeerInfo.STATUS_JOINED);
					} else {
						mCallingInfo.addPeer(uid, CallPeerInfo.STATUS_INVITED);
						if (mCalling) {
							mCallingInfo.addPeer(peer, CallPeerInfo.STATUS_INVITED);
						} else {
							mCallingInfo.addPeer(peer, CallPeerInfo.STATUS_JOINED);
						}
					}
					// Only STYPE_CALL sets the call type, which through setCallType creates a
					// CallHandler; for any other type mHandler keeps its previous value, and if
					// that is null the session is released below.
					switch (type) {
					case ProtoConst.SessionType.STYPE_TALK:
						ProtoLog.error("CallMgr.onTestSession, STYPE_TALK not support yet.");
						break;
					case ProtoConst.SessionType.STYPE_CALL:
						CallService.getInstance().setCallType(CallService.CALL_TYPE_CALL);
						break;
					default:
						break;
					}
					if (mHandler != null) {
						mHandler.onTestSession(res, sid);

						boolean locked = PhoneHelper.isLockScreen(TopcallApplication.context());
						// The action extra tells the receiver whether this is a three-party join
						// or a plain call join; the locked flag carries the current lock-screen
						// state.
						Intent intent = new Intent("com.lorneza.service.ICoreService");
						intent.putExtra("cmd", 12);
						intent.putExtra("locked", locked);
						if (mCallingInfo.isCall3rd()) {
							intent.putExtra("action", "join_call3rd");
						} else {
							intent.putExtra("action", "join-call");
						}
						TopcallApplication.context().sendBroadcast(intent);
						
						// A notification is shown only for incoming calls while the app is in the
						// background; for three parties its text joins both names with a comma,
						// for example "Peer, Caller".
						if (!mCalling&& PhoneHelper.isBackground(TopcallApplication.context())) {
							if (!call.call3rd) {
								String uinfo = DisplayHelper.preferToRemark(TopcallApplication.context(), peer);
								NotifyHelper.getInstance().showCalling(peer, uinfo);
							} else {
								String uinfo = "";
								uinfo += DisplayHelper.preferToRemark(TopcallApplication.context(), peer);
								uinfo += ", ";
								uinfo += DisplayHelper.preferToRemark(TopcallApplication.context(), call.caller);
								NotifyHelper.getInstance().showCall3rd(peer, call.caller, uinfo);
							}
						}

						// runOnUiThread makes the task run on the activity's UI thread whatever
						// thread delivers this callback; with no active activity the UI simply is
						// not told.
						Activity activity = UIService.getInstance().getActiveActivity();
						if (activity != null) {
							String nick = DisplayHelper.preferToRemark(TopcallApplication.context(), peer);
							UICallInvitedTask task = new UICallInvitedTask(nick);
							activity.runOnUiThread(task);
						}
					} else {
						ProtoLog.error("CallMgr.onTestSession, mHandler==null.");
						CallService.this.release();
					}
				} else {
					// reject call
					ProtoLog.error("CallService.onCallInvite, native call on, sid=" + sid);
					// The comparison with callee decides the side: as callee we answer with code
					// 9, stop the call and log a missed entry; as caller we report code 9 on
					// callStart and leave an outgoing call we placed.
					if (call.callee == uid) {
						LoginService.getInstance().acceptCall(9, sid, peer, ProtoMyInfo.getInstance().getUid());
						LoginService.getInstance().callStop(call.cid, 9);
						onCallMissed(peer, stamp);
					} else {
						LoginService.getInstance().callStart(9, call.cid);
						if (mCalling) {
							CallService.this.leave(false, 0);
						}
					}
				}
			} else {
				// A failed invite marks the entry rejected so later events can see it, logs it as
				// missed, and only reports the result to the server when a cid is already known.
				call.rejected = true;
				onCallMissed(peer, stamp);
				if (call.callee == uid) {
					LoginService.getInstance().acceptCall(9, sid, peer, ProtoMyInfo.getInstance().getUid());
				}
				if (call.cid != 0) {
					LoginService.getInstance().callStart(res, call.cid);
				}
			}
		}

		/**
		 * Only the first successful start of a call is handled: after setTalked clears mFirstJoin,
		 * later starts return early and no UI task is posted for them.
		 */
		public void onCallStart(int res, String ip, short port, int sid, boolean client_create) {
			if (res == 0) {
				if (!mFirstJoin) {
					return;
				}
				// Without a handler, or for a call with no CallInfo for this sid, the engine
				// leaves and the server is told we left the peer's session, so neither side keeps
				// a half-open call.
				if (mHandler == null) {
					ProtoLog.error("CallService.onCallStart, mHandler == null.");
					mCallEngine.leave();
					LoginService.getInstance().leftCall(mCallingInfo.getPeer1(), mCallingInfo.getSid());
					return;
				}
				if (mCallType == CallService.CALL_TYPE_CALL) {
					CallInfo ci = mCallMap.getCallInfo(sid);
					if (ci == null) {
						ProtoLog.error("CallService.onCallStart, info == null.");
						mCallEngine.leave();
						LoginService.getInstance().leftCall(mCallingInfo.getPeer1(), mCallingInfo.getSid());
						return;
					}
					mCallingInfo.setStamp(System.currentTimeMillis());
					// client_create means this side created the media session, so the handler gets
					// its ip and port; otherwise the server is sent res through callStart for the
					// current cid before the handler joins.
					if (!client_create) {
						ProtoLog.log("CallService.onCallStart, res/sid=" + res + "/" + sid);
						LoginService.getInstance().callStart(res, mCallingInfo.getCid());
						mHandler.onJoinSession(res, sid);
					} else {
						mHandler.onCreateSession(res, ip, port, sid);
					}
				} else {
					mHandler.onJoinSession(res, sid);
				}
			} else {
				ProtoLog.error("CallService.onCallStart, res!=0, res=" + res);
				mCallEngine.leave();
				LoginService.getInstance().leftCall(mCallingInfo.getPeer1(), mCallingInfo.getSid());
			}
			// Posted for both success and failure, with res, so the UI can tell them apart; the
			// early returns above skip it.
			Activity ac = UIService.getInstance().getActiveActivity();
			if (ac != null) {
				UIStartTalkTask task = new UIStartTalkTask(sid, res);
				ac.runOnUiThread(task);
			}
		}

		/**
		 * The handler's onLeaveSession must run before release(), because release() drops
		 * mHandler; mFirstJoin is reset so the next call's first start is accepted again.
		 */
		public void onCallStop(int sid, int reason) {
			if (sid != 0) {
				LoginService.getInstance().callStop(mCallingInfo.getCid(), 0);
			}
			mCallingInfo.clearCallingInfo();
			mCallingInfo.stopCountTime();
			NotifyHelper.getInstance().clearCall();
			mFirstJoin = true;
			if (mHandler != null) {
				mHandler.onLeaveSession(sid, reason);
			}
			CallService.this.release();

			Activity ac = UIService.getInstance().getActiveActivity();
			if (ac != null) {
				UILeaveTask task = new UILeaveTask();
				ac.runOnUiThread(task);
			}

			// The file download service is started again once the call has ended.
			FileDownloadService.getInstance().start();
		}

		public void onCallPlay(int seq) {
			if (mHandler != null) {
				mHandler.onPlayFrame(seq);
			}
		}

		/**
		 * The log direction comes from mCalling: outgoing when this side placed the call, incoming
		 * otherwise.
		 */
		public void onCallMissed(int peer, long stamp) {
			int type = mCalling ? CallLogInfo.CHAT_DIR_OUT : CallLogInfo.CHAT_DIR_IN;
			DBAddCallTask task = new DBAddCallTask(peer, CallLogInfo.CHAT_TYPE_CALL, type, CallLogInfo.CHAT_STATUS_MISSED, stamp, null);
			DBService.getInstance().post(task);
		}

		@Override
		public void onCallNetStatus(int status) {
			Activity ac = UIService.getInstance().getActiveActivity();
			if (ac != null) {
				UICallNetStatusTask task = new UICallNetStatusTask(status);
				ac.runOnUiThread(task);
			}
		}
		
		@Override
		public void onVideoInitError(int reson) {
			// The server is told video stopped between us and peer1, and the status goes back to
			// NONE, which makes isVideo() return false.
			LoginService.getInstance().stopVideo(ProtoMyInfo.getInstance().getUid(),CallService.this.getCallingInfo().getPeer1());
			CallService.this.setVideoStatus(CallService.STATE_VIDEO_NONE);
			Activity ac = UIService.getInstance().getActiveActivity();
			if (ac != null) {
				UIVideoInitErrorTask task = new UIVideoInitErrorTask(reson);
				ac.runOnUiThread(task);
			}
		}
	}

	/**
	 * volatile is needed for the double-checked locking in getInstance and releaseInstance.
	 */
	private static volatile CallService sInstance = null;
	private CallEngine mCallEngine = null;
	/**
	 * State of the current call (session, cid, peers, stamp, talk timer); the object lives as long
	 * as the service and is cleared in onCallStop, not replaced and not cleared by release().
	 */
	private CallingInfo mCallingInfo = new CallingInfo();
	/**
	 * Sessions seen so far, keyed by session id; onInviteReq and both onCallStart variants use it
	 * to spot repeated sids and conflicting cids.
	 */
	private CallInfoMap mCallMap = new CallInfoMap();
	/**
	 * Replaced by setCallType, set to null by release() and clearHandler(); every use in this
	 * class checks it for null first.
	 */
	private ICallHandler mHandler = null;
	private CallListener mListener = null;
	/**
	 * True only between call() and release(), meaning this side placed the current call.
	 */
	private boolean mCalling = false;
	/**
	 * Set through setTalked; leave() logs the call as done when true and as missed when false, and
	 * getTalkTime() returns 0 while it is false.
	 */
	private boolean mTalked = false;
	private boolean mMicOn = true;
	/**
	 * True until the first setTalked starts the talk timer; reset by release() and onCallStop.
	 */
	private boolean mFirstJoin = true;
	private int mCallType = CallService.CALL_TYPE_NONE;
	/**
	 * Set from outside through setNativeCallState; while true, incoming invites are refused in
	 * onInviteReq and onCallInvited.
	 */
	private boolean mInNativeCalling = false;

	
	private boolean mVideoBackCamera = false; 
	
	
	private int mNetType = 0;
	private int mNetStrength = 0;
	
	
	/**
	 * Only stored and returned here; kept across release().
	 */
	private boolean mIsRemoteMain = true;
	
	
	/**
	 * Holds one of the STATE_VIDEO_* values; release() and onVideoInitError put it back to
	 * STATE_VIDEO_NONE.
	 */
	private int mVideoStatus = STATE_VIDEO_NONE;

	/**
	 * Double-checked locking: the second null test inside the lock stops two threads that both saw
	 * null from creating two engines.
	 */
	public static CallService getInstance() {
		if (sInstance == null) {
			synchronized (CallService.class) {
				if (sInstance == null) {
					sInstance = new CallService();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Releases the engine and handler state before dropping the singleton, so the next
	 * getInstance() builds a fresh service and CallEngine.
	 */
	public static void releaseInstance() {
		if (sInstance != null) {
			synchronized (CallService.class) {
				if (sInstance != null) {
					sInstance.release();
					sInstance = null;
				}
			}
		}
	}

	/**
	 * The engine is given the uid from settings at the time the service is built.
	 */
	public CallService() {
		Context ctx = TopcallApplication.context();
		int uid = TopcallSettings.getInstance().getUid();
		mListener = new CallListener();
		mCallEngine = new CallEngine(ctx, uid, mListener);
	}

	

	/**
	 * True only while a handler exists and the video status is anything other than
	 * STATE_VIDEO_NONE.
	 */
	public synchronized boolean isVideo() {
		if((mHandler != null )&& (mVideoStatus != STATE_VIDEO_NONE)){
			return true;
		}else
		return false;
	}

	public synchronized boolean isRemoteMain() {
		return mIsRemoteMain;
	}

	public synchronized boolean setIsRemoteMain(boolean isRemoteMain) {
		// Returns the value just assigned.
		return mIsRemoteMain = isRemoteMain;
	}

	public synchronized CallingInfo getCallingInfo() {
		return mCallingInfo;
	}

	public synchronized int getNetType() {
		return mNetType;
	}

	public synchronized int getNetStrength() {
		return mNetStrength;
	}

	public synchronized void setNetType(int mNetType) {
		this.mNetType = mNetType;
	}

	public synchronized void setNetStrength(int mNetStrength) {
		this.mNetStrength = mNetStrength;
	}

	public synchronized ICallHandler getHandler() {
		return mHandler;
	}

	public synchronized void clearHandler() {
		mHandler = null;
	}

	public synchronized CallInfoMap getCallMap() {
		return mCallMap;
	}

	public CallEngine getCallMgr() {
		return mCallEngine;
	}

	/**
	 * Changing the type discards the current handler and builds one for the new type; setting the
	 * same type again keeps it. Example: CALL then GCALL leaves a new GroupCallHandler, while NONE
	 * leaves mHandler null.
	 */
	public synchronized void setCallType(int type) {
		ProtoLog.log("CallService.setCallType, old/new=" + mCallType + "/" + type);
		if (mCallType != type) {
			mHandler = null;
		}
		mCallType = type;
		if (mCallType == CALL_TYPE_CALL) {
			if (mHandler == null) {
				mHandler = new CallHandler(this);
			}
		} else if (mCallType == CALL_TYPE_GCALL) {
			if (mHandler == null) {
				mHandler = new GroupCallHandler(this);
			}
		}
	}

	public synchronized int getCallType() {
		return mCallType;
	}

	/**
	 * The first call after a reset starts the talk timer even when talked is false; later calls
	 * only change mTalked.
	 */
	public synchronized void setTalked(boolean talked) {
		ProtoLog.log("CallService.setTalked, talked = " + talked);
		if (mFirstJoin) {
			mCallingInfo.startCountTime();
			mFirstJoin = false;
		}
		mTalked = talked;
	}

	public synchronized boolean isTalked() {
		return mTalked;
	}

	public synchronized void setFirstJoin(boolean join) {
		mFirstJoin = join;
	}

	public synchronized boolean isFirstJoin() {
		return mFirstJoin;
	}

	/**
	 * Gives 0 until the call has been marked talked, so an unanswered call reports no duration.
	 */
	public synchronized int getTalkTime() {
		if (!mTalked) {
			return 0;
		}
		return mCallingInfo.getTalkTime();
	}

	public synchronized boolean isCalling() {
		return mCalling;
	}

	/**
	 * Eight handler states count as an active call; STATE_NONE, STATE_ERROR, the video values and
	 * having no handler all give false.
	 */
	public synchronized boolean isTalking() {
		if (mHandler != null) {
			int state = mHandler.getState();
			if (state == STATE_TALKING || state == STATE_LEAVING ||  state == STATE_WAITING ||
				state == STATE_JOINING || state == STATE_OFFLINE || state == STATE_PEER_LEFT ||
				state == STATE_PEER_OFFLINE || state == STATE_INVITED
				) {
				return true;
			}
		}
		return false;
	}

	public synchronized boolean hasMediaLink() {
		return mCallEngine.hasMediaLink();
	}

	public synchronized int getState() {
		if (mHandler == null) {
			return STATE_NONE;
		}
		return mHandler.getState();
	}

	/**
	 * The flag and the engine are kept in step: on starts capture through startTalk, off stops it.
	 */
	public synchronized void setMicOn(boolean on) {
		ProtoLog.log("CallService.setMicOn, mic=" + on);
		mMicOn = on;
		if (mMicOn)
			mCallEngine.startTalk();
		else
			mCallEngine.stopTalk();
	}

	public synchronized boolean isMicOn() {
		return mMicOn;
	}

	public synchronized int getRoler() {
		return mCallEngine.getRoler();
	}

	/**
	 * Requires an idle service (state NONE) and a non-zero peer; otherwise whatever call is
	 * present is torn down with leave() and nothing is placed. mCalling is set before setCallType
	 * so the listener callbacks treat the call as outgoing.
	 */
	public synchronized void call(int peer) {
		int state = getState();
		if (state != STATE_NONE || peer == 0) {
			ProtoLog.error("CallService.call, state != STATE_NONE, state=" + state + ", mCalling = " + mCalling + ", peer1 = " + mCallingInfo.getPeer1());
			leave(false, 0);
			return;
		}
		mCalling = true;
		mCallingInfo.setPeer1(peer);
		mCallingInfo.setStamp(System.currentTimeMillis());
		setCallType(CallService.CALL_TYPE_CALL);
		if (mHandler != null) {
			mHandler.call();
		}

		int uid = TopcallSettings.getInstance().getUid();
		String nick = DisplayHelper.preferToRemark(TopcallApplication.context(), uid);
		LoginService.getInstance().call(uid, nick, mCallingInfo.getPeer1());
		// Our own uid joins the peer list as invited once the call request has been sent.
		mCallingInfo.addPeer(uid, CallPeerInfo.STATUS_INVITED);
	}

	/**
	 * Needs a current cid; each uid gets its own invite and is added as invited, then the call is
	 * marked three-party with this side as inviter and the engine switches to the three-party
	 * type.
	 */
	public synchronized void callInvite3rd(int[] uids) {
		if (uids == null || uids.length == 0) {
			return;
		}
		if (mCallingInfo.getCid() == 0) {
			ProtoLog.error("CallService.callInvite3rd, cid==0.");
			return;
		}
		for (int i = 0; i < uids.length; i++) {
			ProtoLog.log("CallService.callInvite3rd, invitee=" + uids[i]);
			LoginService.getInstance().callInvite3rd(mCallingInfo.getCid(), uids[i]);
			mCallingInfo.addPeer(uids[i], CallPeerInfo.STATUS_INVITED);
		}
		mCallingInfo.setCall3rd(true); // set 3rd flag first
		mCallingInfo.setCall3rdInviter(true); // then set inviter flag
		mCallEngine.setCallType(MNetSDK.TYPE_CALL3RD);
	}

	/**
	 * Allowed when the handler is in STATE_INVITED or when this side placed the call; the ip, port
	 * and sid come from the session stored in onCallInvited.
	 */
	public synchronized void join() {
		if (getState() != STATE_INVITED && !mCalling) {
			ProtoLog.error("CallService.join, state != CallService.STATE_INVITED.");
			return;
		}
		int sid = mCallingInfo.getSid();
		if (sid == 0) {
			ProtoLog.error("CallService.join, sid==0.");
			return;
		}
		if (mHandler != null) {
			mHandler.join();
		}
		mCallEngine.join(mCallingInfo.getIp(), mCallingInfo.getPort(), sid);
		if (mCallingInfo.isCall3rd()) {
			mCallEngine.setCallType(MNetSDK.TYPE_CALL3RD);
		}
	}

	/**
	 * Uses the group session's ip, port and sid; it neither changes mCallType nor touches the
	 * handler.
	 */
	public synchronized void joinMeeting() {
		int sid = GroupService.getInstance().getSid();
		if (sid == 0) {
			ProtoLog.error("CallService.joinMeeting, sid==0.");
			return;
		}
		mCallEngine.join(GroupService.getInstance().getIP(), GroupService.getInstance().getPort(), sid);
		mCallEngine.setCallType(MNetSDK.TYPE_GCALL);
	}

	/**
	 * First writes a call log entry (done when talked, missed otherwise) with the stored stamp.
	 * When the engine has no media SDK it answers its own leave with onLeaveRes(0, 0); otherwise
	 * the caller side reports duration, sequence counts and network type. The handler leaves
	 * before the engine does.
	 */
	public synchronized void leave(boolean unsend, int reason) {
		if (mTalked) {
			int type = mCalling ? CallLogInfo.CHAT_DIR_OUT : CallLogInfo.CHAT_DIR_IN;
			DBAddCallTask task = new DBAddCallTask(mCallingInfo.getPeer1(), CallLogInfo.CHAT_TYPE_CALL, type, CallLogInfo.CHAT_STATUS_DONE, mCallingInfo.getStamp(), null);
			DBService.getInstance().post(task);
		} else {
			int type = mCalling ? CallLogInfo.CHAT_DIR_OUT : CallLogInfo.CHAT_DIR_IN;
			DBAddCallTask task = new DBAddCallTask(mCallingInfo.getPeer1(), CallLogInfo.CHAT_TYPE_CALL, type, CallLogInfo.CHAT_STATUS_MISSED, mCallingInfo.getStamp(), null);
			DBService.getInstance().post(task);
		}
		if (mCallEngine.getMNetSDK() == null) {
			ProtoLog.error("CallService.leave, mMNetSDK == null.");
			mCallEngine.onLeaveRes(0, 0);
		} else {
			ProtoLog.log("CallService.leave, total time/sent/recv=" + getTalkTime() + "/" + mCallEngine.getMNetSDK().getTotalSent() + "/" + mCallEngine.getMNetSDK().getTotalRecv());
			int roler = mCallEngine.getMNetSDK().getRoler();
			if (roler == MNetSDK.ROLER_CALLER) {
				LoginService.getInstance().reportCall(ProtoMyInfo.getInstance().getUid(), mCallingInfo.getPeer1(), mCallingInfo.getStamp(), System.currentTimeMillis(), 
					0, mCallEngine.getPlaySeq(), mCallEngine.getRecordSeq(), NetMonitor.detectNetwork(TopcallApplication.context()), 0, 0);			
			}
		}
		if (mHandler != null) {
			mHandler.leave(unsend, reason);
		}
		mTalked = false;
		mCallEngine.leave();
	}

	/**
	 * Resets the per-call flags, type and video status, but leaves mCallingInfo, mCallMap,
	 * mInNativeCalling and mIsRemoteMain untouched.
	 */
	public synchronized void release() {
		if (mCallEngine != null) {
			mCallEngine.release();
		}
		if (mHandler != null) {
			mHandler.release();
			mHandler = null;
		}
		mMicOn = true;
		mCalling = false;
		mFirstJoin = true;
		mTalked = false;
		mNetType = 0;
		mNetStrength = 0;
		
		mVideoBackCamera = false;
		mCallType = CALL_TYPE_NONE;
		
		mVideoStatus = STATE_VIDEO_NONE;
	}

	/**
	 * 开启视频
	 */ 
	public synchronized void startVideo(SurfaceView remoteSuf,SurfaceView localSuf,int angle) {
		// Only the side that is inviting (STATE_VIDEO_INVITING) sends the start request to the
		// server; the answering side just starts the engine's video.
		switch (CallService.getInstance().getVideoStatus()) {
			case  CallService.STATE_VIDEO_INVITING:
				LoginService.getInstance().startVideo(ProtoMyInfo.getInstance().getUid(), mCallingInfo.getPeer1(), mCallingInfo.getCid());
			break;
		}
		mCallEngine.startVideo(remoteSuf,localSuf,angle);
	}
	
	/**
	 * 回应是否同意开启视频
	 * @param res
	 */
	public synchronized void startVideoRes(boolean res) {
		// Neither answer changes mVideoStatus; accepting starts sending video frames, rejecting
		// stops video locally.
		if (res) {
			LoginService.getInstance().startVideoRes(mCallingInfo.getCid(), ProtoMyInfo.getInstance().getUid(),
					mCallingInfo.getPeer1(), ProtoConst.VideoInvite.VIDEO_INVITE_ACCEPT);
			setSendVideoData(true);
		} else {
			LoginService.getInstance().startVideoRes(mCallingInfo.getCid(), ProtoMyInfo.getInstance().getUid(),
					mCallingInfo.getPeer1(), ProtoConst.VideoInvite.VIDEO_INVITE_REJECT);
			stopVideo();
		}
	}
	
	/**
	 * 切换 主屏和小屏
	 */
	public synchronized void switchVideoWnd(SurfaceView r,SurfaceView l) {
		mCallEngine.switchVideoWnd(r,l);
	}
	
	public synchronized void reStartPlay() {
		mCallEngine.reStartPlay();
	}
	
	public synchronized int getLossFrames(int uid) {
		return mCallEngine.getLossFrames(uid);
	}
	
	public synchronized int getLossPkts() {
		return mCallEngine.getLossPkts();
	}
	
	/**
	 * 停止视频
	 */
	public synchronized void stopVideo(){
		// Clears the back-camera flag and stops engine video; mVideoStatus is left as it is.
		setVideoBackCamera(false);
		mCallEngine.stopVideo();
		
	}
	
	public synchronized void startP2PEngine() {
		mCallEngine.startP2PEngine();
	}
	
	public synchronized void stopP2PEngine() {
		mCallEngine.stopP2PEngine();
	}
	
	public int getAmplitude() {
		return mCallEngine.getAmplitude();
	}

	/**
	 * A session id equal to the current one is dropped, so the same session is not tested twice;
	 * unlike most methods here it is not synchronized.
	 */
	public void testSession(long stamp, int peer, String ip, short port, int sid, int type) {
		if (mCallingInfo.getSid() == sid) {
			ProtoLog.error("CallService.testSession, sid passed twice.");
			return;
		}
		mCallEngine.testSession(stamp, peer, ip, port, sid, type);
		
	}

	public synchronized void startRecordFile(String file) {
		// Volume and Bluetooth are prepared before recording starts, and stopRecordFile undoes
		// them only after recording stops.
		mCallEngine.getHelper().setRecordVolumn();
		mCallEngine.getHelper().startBluetooth();
		mCallEngine.startRecordFile(file);
	}

	public synchronized void stopRecordFile() {
		mCallEngine.stopRecordFile();
		mCallEngine.getHelper().resetRecordVolumn();
		mCallEngine.getHelper().stopBluetooth();
	}

	public synchronized String getRandomTx() {
		// Math.random() lies in [0, 1), so each value is 0 to 19 after truncation, for example
		// "3,17,0".
		int x = (int) (Math.random() * 20);
		int y = (int) (Math.random() * 20);
		int z = (int) (Math.random() * 20);
		return x + "," + y + "," + z;
	}

	public synchronized void startPlayFile(String file, String tx, AudioSDK.IPlayFileListener l) {
		mCallEngine.startPlayFile(file, tx, l);
	}

	public synchronized void stopPlayFile() {
		mCallEngine.stopPlayFile();
	}

	public synchronized void setSendVideoData(boolean res) {
		mCallEngine.setSendVideoData(res);
	}
	
	public synchronized void setNativeCallState(boolean on) {
		ProtoLog.log("CallService.setNativeCallState, isCalling=" + on);
		mInNativeCalling = on;
	}

	public synchronized boolean getNativeCallState() {
		return mInNativeCalling;
	}
	
	public void resetPhoneState() {
		ProtoLog.log("CallService.resetPhoneState.");
		// The audio helper may be missing, so its resets are skipped then, while the shared
		// Bluetooth helper is stopped in every case.
		if (mCallEngine.getHelper() != null) {
			mCallEngine.getHelper().setMode(AudioManager.MODE_NORMAL);
			mCallEngine.getHelper().setSpeakerOn(false);
			mCallEngine.getHelper().stopPingCall();
			mCallEngine.getHelper().stopWakeLock();
			mCallEngine.getHelper().stopRing();
			mCallEngine.getHelper().stopVibrate();
			mCallEngine.getHelper().resetCallVolumn();
			mCallEngine.getHelper().stopBluetooth();
		}
		BlueToothHelper.getInstance().stopBluetooth();
	}

	/**
	 * Invites from our own uid and repeated session ids are dropped. The entry is stored before
	 * the busy check so later events for this sid find it. A busy client (own outgoing call,
	 * voicemail recording or native call) answers with code 9 and writes a missed log entry after
	 * 2000 ms.
	 */
	public synchronized void onInviteReq(long stamp, int sid, int uid, String nick, String ip, short port, int type) {
		int myuid = ProtoMyInfo.getInstance().getUid();
		if (myuid == uid) {
			ProtoLog.error("CallService.onInviteReq, myuid==uid, uid=" + uid);
			return;
		}
		if (mCallMap.hasCallInfo(sid)) {
			ProtoLog.error("CallService.onInviteReq, call info exist, sid=" + sid);
			return;
		}
		CallInfo info = new CallInfo();
		info.stamp = stamp;
		info.sid = sid;
		info.caller = uid;
		info.callee = myuid;
		info.ip = ip;
		info.port = port;
		mCallMap.addCallInfo(info);
		if (mCalling || VoiceMailService.getInstance().isRecording() || getNativeCallState()) {
			ProtoLog.error("CallService.onCallStart, mCalling==true and caller!=myuid.");
			info.rejected = true;
			LoginService.getInstance().acceptCall(9, sid, uid, myuid);
			DBAddCallTask task = new DBAddCallTask(uid, CallLogInfo.CHAT_TYPE_CALL, CallLogInfo.CHAT_DIR_IN, CallLogInfo.CHAT_STATUS_MISSED, stamp, null);
			DBService.getInstance().postDelay(task, 2000);
		} else {
			testSession(stamp, uid, ip, port, sid, type);
		}
	}

	/**
	 * Only the current session is handled. A non-zero res clears the call notification and leaves
	 * a two-party call; res 21 may also start a voicemail recording for the invitee. On res 0 the
	 * stamp is moved to the accept time. The handler is told in every case.
	 */
	public synchronized void onPeerAcceptCall(int res, int inviter, int invitee, int sid) {
		ProtoLog.log("CallService.onPeerAcceptCall, res = " + res + ", sid = " + sid);
		if (sid != mCallingInfo.getSid()) {
			ProtoLog.error("CallService.onPeerAcceptCall, sid!=mCallInfo.getSid, sid/mysid=" + sid + "/" + mCallingInfo.getSid());
			return;
		}
		if (res != 0) {
			NotifyHelper.getInstance().clearCall();
			if (!mCallingInfo.isCall3rd()) {
				leave(false, 0);
			}
			if (res == 21) {
				// Recording starts only when none is running, the invitee is not already the
				// recording uid and the invitee is not a stranger.
				if (!VoiceMailService.getInstance().getIsRecording() && VoiceMailService.getInstance().getRecordingUid() != invitee && !UInfoHelper.isStranger(invitee) ) {
					VoiceMailService.getInstance().setIsRecording(true);
					VoiceMailService.getInstance().setRecordingUid(invitee);
					boolean on = mCallEngine.getHelper().isSpeakerOn();
					mCallEngine.getHelper().onVMailReq(invitee, on);					
				}
			ProtoLog.log("CallService.onInviteRes, res=" + res + ", inviter=" + inviter + ", invitee=" + invitee);
			}
			
			
			
		} else {
			mCallingInfo.setStamp(Calendar.getInstance().getTimeInMillis());
		}
		if (mHandler != null) {
			mHandler.onPeerAcceptCall(res, sid, invitee);
		}
	}

	public synchronized void onInviteAck(int sid, int inviter, int invitee) {
		// Acks for any other session are logged and ignored.
		if (sid != mCallingInfo.getSid()) {
			ProtoLog.error("CallService.onInviteAck, sid/inviter/invitee=" + sid + "/" + inviter + "/" + invitee);
			return;
		}
		if (mHandler != null) {
			mHandler.onInviteAck(sid, inviter);
		}
	}

	public synchronized void pingCall() {
		if (mHandler != null) {
			mHandler.pingCall();
		} else {
			ProtoLog.error("CallService.onPingCall, mHandler==null.");
		}
	}

	/**
	 * A join for another session is answered by telling the server we left it. For the current one
	 * ringing and vibration stop, and on the caller side setTalked starts the talk timer.
	 */
	public synchronized void onPeerJoinedCall(int peer, int sid) {
		if (sid != mCallingInfo.getSid()) {
			ProtoLog.error("CallService.onPeerJoinedCall, sid!=mCallInfo.getSid, sid/mysid=" + sid + "/" + mCallingInfo.getSid());
			LoginService.getInstance().leftCall(peer, sid);
			return;
		}
		mCallEngine.getHelper().stopRing();
		mCallEngine.getHelper().stopVibrate();
		if (mCalling) {
			setTalked(true);
		}
		if (mHandler != null) {
			mHandler.onPeerJoinedCall(sid, peer);
		}
	}

	public synchronized void onPeerLeftCall(int peer, int sid) {
		// The last left sid is recorded for two-party calls before the session check, so it is
		// stored even for a session that is not current; with no current session the phone audio
		// state is reset.
		if (!mCallingInfo.isCall3rd()) {
			mCallEngine.setLastLeftSid(sid);
		}
		if (sid != mCallingInfo.getSid()) {
			ProtoLog.error("CallService.onPeerLeftCall, sid!=mCallInfo.getSid, sid/mysid=" + sid + "/" + mCallingInfo.getSid());
			if (mCallingInfo.getSid() == 0) {
				resetPhoneState();
			}
			return;
		}
		if (mHandler != null) {
			mHandler.onPeerLeftCall(sid, peer);
		}
	}

	public synchronized void onPingCall(int sid, int from, int to, long stamp) {
		if (mHandler != null) {
			mHandler.onPingCall(sid, from, stamp);
		} else {
			ProtoLog.error("CallService.onPingCall, mHandler==null.");
		}
	}

	/**
	 * Not synchronized, unlike onPingCall; the handler may change between the null check and the
	 * call.
	 */
	public void onGCallPing(long gid, int caller, long stamp) {
		if (mHandler != null) {
			mHandler.onGCallPing(gid, caller, stamp);
		} else {
			ProtoLog.error("CallService.onGCallPing, mHandler == null.");
		}
	}

	/**
	 * Validates the server's start, then either merges it into an existing entry or stores a new
	 * one and chooses a branch. Example: myuid 5, caller 5, callee 7 with mCalling true tests the
	 * session with peer 7; myuid 7 tests it with peer 5.
	 */
	public void onCallStart(long cid, int caller, int callee, int sid, String ip, short port, long stamp) {
		ProtoLog.log("CallService.onCallStart, sid/caller/callee/calling/stamp=" + sid + "/" + caller + "/" + callee + "/" + mCalling + "/" + stamp);
		int myuid = TopcallSettings.getInstance().getUid();
		if (myuid == 0) {
			ProtoLog.error("CallService.onCallStart, myuid==0");
			leave(false, 0);
			return;
		}
		// With a missing cid, sid or ip, only the caller of an outgoing call tears it down; anyone
		// else just ignores the event.
		if (cid == 0 || sid == 0 || ip == null) {
			ProtoLog.error("CallService.onCallStart, sid == 0 || ip==null");
			if (myuid == caller && mCalling) {
				ProtoLog.error("CallService.onCallStart, sid == 0 || ip==null, myuid==caller");
				leave(false, 0);
			}
			return;
		}
		CallInfo info = mCallMap.getCallInfo(sid);
		if (info != null) {
			ProtoLog.error("CallService.onCallStart, call info exist, sid=" + sid);

			// An entry without a cid adopts this one; a conflicting cid drops the entry without
			// starting anything; a matching cid refreshes the stored fields.
			if (info.cid == 0) {
				info.cid = cid;
				if (mCallingInfo.getSid() == sid) {
					mCallingInfo.setCid(cid);
				}
			} else if (info.cid != cid) {
				ProtoLog.error("CallService.onCallStart, call info exist, but info.cid!=cid, info.cid/cid=" + info.cid + "/" + cid);
				mCallMap.removeCallInfo(sid);
			} else {
				info.stamp = stamp;
				info.sid = sid;
				info.caller = caller;
				info.callee = callee;
				info.ip = ip;
				info.port = port;
			}
		} else {
			info = new CallInfo();
			info.cid = cid;
			info.stamp = stamp;
			info.sid = sid;
			info.caller = caller;
			info.callee = callee;
			info.ip = ip;
			info.port = port;
			mCallMap.addCallInfo(info);
			// Another user's call arriving while we place our own is refused with code 9, both as
			// an answer and on callStart, and logged as missed after 2000 ms.
			if (mCalling && caller != myuid) {
				ProtoLog.error("CallService.onCallStart, mCalling==true and caller!=myuid.");
				info.rejected = true;
				LoginService.getInstance().acceptCall(9, sid, caller, callee);
				LoginService.getInstance().callStart(9, cid);
				DBAddCallTask task = new DBAddCallTask(caller, CallLogInfo.CHAT_TYPE_CALL, CallLogInfo.CHAT_DIR_IN, CallLogInfo.CHAT_STATUS_MISSED, stamp, null);
				DBService.getInstance().postDelay(task, 2000);
			} else if (myuid == caller && mCalling) {
				if (mCallingInfo.getCid() == 0 || mCallingInfo.getSid() == sid) {
					mCallingInfo.setCid(cid);
				}
				testSession(stamp, callee, ip, port, sid, ProtoConst.SessionType.STYPE_CALL);
			} else if (myuid == callee) {
				if (mCallingInfo.getCid() == 0 || mCallingInfo.getSid() == sid) {
					mCallingInfo.setCid(cid);
				}
				testSession(stamp, caller, ip, port, sid, ProtoConst.SessionType.STYPE_CALL);
			} else {
				ProtoLog.error("CallService.onCallStart, invalid state, caller/callee/calling=" + caller + "/" + callee + "/" + mCalling);
				info.rejected = true;
				LoginService.getInstance().callStart(1, cid);
			}
		}
	}

	/**
	 * Same merge rules as onCallStart, but callee is always 0 and the inviter and invitee are
	 * kept; uids is stored only when a new entry is created.
	 */
	public void onCallStart3rd(long cid, int inviter, int invitee, int caller, int[] uids, int sid, String ip, short port, long stamp) {
		ProtoLog.log("CallService.onCallStart3rd, sid/inviter/invitee/calling/stamp=" + sid + "/" + inviter + "/" + invitee + "/" + mCalling + "/" + stamp);
		for (int i = 0; i < uids.length; i++) {
			ProtoLog.log("CallService.onCallStart3rd, uid = " + uids[i]);
		}
		int myuid = TopcallSettings.getInstance().getUid();
		if (myuid == 0) {
			ProtoLog.error("CallService.onCallStart3rd, myuid==0");
			leave(false, 0);
			return;
		}
		if (cid == 0 || sid == 0 || ip == null) {
			ProtoLog.error("CallService.onCallStart3rd, sid == 0 || ip==null");
			return;
		}
		CallInfo info = mCallMap.getCallInfo(sid);
		if (info != null) {
			ProtoLog.error("CallService.onCallStart3rd, call info exist, sid=" + sid);
			if (info.cid == 0) {
				info.cid = cid;
				if (mCallingInfo.getSid() == sid) {
					mCallingInfo.setCid(cid);
				}
			} else if (info.cid != cid) {
				ProtoLog.error("CallService.onCallStart3rd, call info exist, but info.cid!=cid, info.cid/cid=" + info.cid + "/" + cid);
				mCallMap.removeCallInfo(sid);
			} else {
				info.stamp = stamp;
				info.sid = sid;
				info.caller = caller;
				info.callee = 0;
				info.ip = ip;
				info.port = port;
				info.call3rd = true;
				info.inviter = inviter;
				info.invitee = invitee;
			}
		} else {
			info = new CallInfo();
			info.cid = cid;
			info.stamp = stamp;
			info.sid = sid;
			info.caller = caller;
			info.callee = 0;
			info.uids = uids;
			info.ip = ip;
			info.port = port;
			info.call3rd = true;
			info.inviter = inviter;
			info.invitee = invitee;
			mCallMap.addCallInfo(info);
			// Any call in progress refuses the three-party invite with code 9; otherwise only the
			// invitee tests the session, with the inviter as its peer, after marking the call
			// three-party.
			if (mCalling) {
				ProtoLog.error("CallService.onCallStart3rd, mCalling==true.");
				LoginService.getInstance().acceptCall(9, sid, inviter, invitee);
				LoginService.getInstance().callStart(9, cid);
				DBAddCallTask task = new DBAddCallTask(caller, CallLogInfo.CHAT_TYPE_CALL, CallLogInfo.CHAT_DIR_IN, CallLogInfo.CHAT_STATUS_MISSED, stamp, null);
				DBService.getInstance().postDelay(task, 2000);
			} else if (myuid == invitee) {
				mCallingInfo.setCall3rd(true);
				testSession(stamp, inviter, ip, port, sid, ProtoConst.SessionType.STYPE_CALL);
			} else {
				ProtoLog.error("CallService.onCallStart3rd, invalid state, inviter/invitee/calling=" + inviter + "/" + invitee + "/" + mCalling);
				LoginService.getInstance().callStart(1, cid);
			}
		}
	}

	/**
	 * Events count only while a call is placed or active and only for the current cid. USER_READY
	 * is treated as a peer join, and more than two peers makes the call three-party; START_FAIL
	 * and LEAVING are both treated as the peer leaving. The call view is refreshed after every
	 * accepted event, including unknown types.
	 */
	public void onCallEvent(long cid, int type, int uid) {
		ProtoLog.log("CallService.onCallEvent, cid/type/uid=" + cid + "/" + type + "/" + uid);
		if (!isCalling() && !isTalking()) {
			ProtoLog.error("CallService.onCallEvent, not talking.");
			return;
		}
		if (mCallingInfo.getCid() != cid) {
			ProtoLog.error("CallService.onCallEvent, mycid!=cid, mycid/cid=" + mCallingInfo.getCid() + "/" + cid);
			return;
		}
		switch (type) {
		case ProtoConst.CallEvent.EVENT_ALLOC_MEDIA_FAIL:
			if (mHandler != null) {
				mHandler.setCallState(STATE_ERROR);
			}
			break;
		case ProtoConst.CallEvent.EVENT_USER_READY:
			onPeerJoinedCall(uid, mCallingInfo.getSid());
			if (mCallingInfo.getPeerCount() > 2) {
				mCallingInfo.setCall3rd(true);
			}
			break;
		case ProtoConst.CallEvent.EVENT_USER_START_FAIL:
			onPeerLeftCall(uid, mCallingInfo.getSid());
			break;
		case ProtoConst.CallEvent.EVENT_USER_LEAVING:
			onPeerLeftCall(uid, mCallingInfo.getSid());
			break;
		case ProtoConst.CallEvent.EVENT_TRIPARTITE:
			mCallingInfo.setCall3rd(true);
			mCallingInfo.addPeer(uid, CallPeerInfo.STATUS_INVITED);
			mCallingInfo.setPeerStatus(uid, CallPeerInfo.STATUS_INVITED);
			mCallEngine.setCallType(MNetSDK.TYPE_CALL3RD);
			break;
		case ProtoConst.CallEvent.EVENT_VMAIL_REQ:

			if (!VoiceMailService.getInstance().getIsRecording() && VoiceMailService.getInstance().getRecordingUid() != uid && !UInfoHelper.isStranger(uid)) {
				VoiceMailService.getInstance().setIsRecording(true);
				VoiceMailService.getInstance().setRecordingUid(uid);
				boolean on = mCallEngine.getHelper().isSpeakerOn();
				mCallEngine.getHelper().onVMailReq(uid, on);		
		
			}
			break;	
		default:
			break;
		}
		BaseActivity ac = UIService.getInstance().getActiveActivity();
		if (ac != null) {
			UICallViewUpdateTask task = new UICallViewUpdateTask();
			ac.runOnUiThread(task);
		}
	}

	/**
	 * Type 1 marks the listed users offline and type 2 joined; any other type changes nothing, but
	 * the call view is still refreshed.
	 */
	public void onCallUserList(long cid, short type, int[] users) {
		if (mCallingInfo.getCid() != cid) {
			return;
		}
		if (users == null) {
			return;
		}
		switch (type) {
		case 1:
			for (int i = 0; i < users.length; i++) {
				mCallingInfo.setPeerStatus(users[i], CallPeerInfo.STATUS_OFFLINE);
			}
			break;
		case 2:
			for (int i = 0; i < users.length; i++) {
				mCallingInfo.setPeerStatus(users[i], CallPeerInfo.STATUS_JOINED);
			}
			break;
		}
		BaseActivity ac = UIService.getInstance().getActiveActivity();
		if (ac != null) {
			UICallViewUpdateTask task = new UICallViewUpdateTask();
			ac.runOnUiThread(task);
		}
	}

	public void onP2PPunchReq(int peer, String sdp) {
		mCallEngine.p2pPunch(peer, sdp);
	}
	
	/**
	 * cid is not checked here. Any res other than accept or reject leaves the status unchanged yet
	 * still posts the UI task with false.
	 */
	public void onStartVideoRes(long cid,int res) {
		boolean val = false ;
		switch (res) {
			case ProtoConst.VideoInvite.VIDEO_INVITE_REJECT:
				setSendVideoData(false);
				val = false;
				setVideoStatus(STATE_VIDEO_REJECT);
				stopVideo();
				break;
			case ProtoConst.VideoInvite.VIDEO_INVITE_ACCEPT:
				setSendVideoData(true);
				setVideoStatus(STATE_VIDEO_TALKING);
				val = true;
				break;
		}
		BaseActivity ac = UIService.getInstance().getActiveActivity();
		if (ac != null) {
			UIVideoStartResTask task = new UIVideoStartResTask(val);
			ac.runOnUiThread(task);
		}
	}
	
	/**
	 * The status goes back to NONE only when the app is in the background or the call screen is
	 * not showing; otherwise it is kept for the call screen to handle.
	 */
	public void onStopVideo(final int uid1,int uid2) {
		
		setSendVideoData(false);
		setVideoBackCamera(false);
		
		stopVideo();
		
		BaseActivity ac = UIService.getInstance().getActiveActivity();
		if (ac != null) {
			UIVideoStopTask task = new UIVideoStopTask();
			ac.runOnUiThread(task);
		}
		if(PhoneHelper.isBackground(TopcallApplication.context())||UIService.getInstance().getViewId()!=UIService.UI_VIEW_CALL){
			setVideoStatus(STATE_VIDEO_NONE);
		}
		
	}
	
	/**
	 * Ignored for another cid, when uid1 equals peer1, or when any video status other than NONE is
	 * set. Otherwise the status becomes INVITED, the call activity is brought forward if the call
	 * screen is not showing, and the invited task is posted.
	 */
	public void onStartVideo(final int uid1,final int uid2,long cid) {
		CallingInfo info = getCallingInfo();		
		
		if(cid!=info.getCid()||(uid1==info.getPeer1())||getVideoStatus()!=STATE_VIDEO_NONE
			) {
			return ;
		}
		
		setVideoStatus(STATE_VIDEO_INVITED);
		if (PhoneHelper.isBackground(TopcallApplication.context()) ||UIService.getInstance().getViewId()!=UIService.UI_VIEW_CALL) {
			Intent intent = new Intent(TopcallApplication.context(), CallActivity.class);
			intent.putExtra("action", "return-call");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			TopcallApplication.context().startActivity(intent);
		}
		
		BaseActivity ac = UIService.getInstance().getActiveActivity();
		if (ac != null) {
		
			UIVideoInvitedTask task2 = new UIVideoInvitedTask();
			ac.runOnUiThread(task2);
		}	
		
	}
	
	public boolean isVideoBackCamera() {
		return mVideoBackCamera;
	}

	public void setVideoBackCamera(boolean videoBackCamera) {
		this.mVideoBackCamera = videoBackCamera;
	}
	
	/**
	 * Opens the camera opposite the current one, then flips the flag to match.
	 */
	public void changeCamera() {
		if(mVideoBackCamera) {
			mCallEngine.openFrontCamera();
		}else {
			mCallEngine.openBackCamera();
		}
		setVideoBackCamera(!mVideoBackCamera);
	}
	
	public int getVideoStatus() {
		return mVideoStatus;
	}

	/**
	 * Stores any int without a check and without the service lock.
	 */
	public void setVideoStatus(int videoIsTalking) {
		this.mVideoStatus = videoIsTalking;
	}
	
	public Bitmap getbmpRotation() {
		return mCallEngine.getBmpRotation();
	}
	
	
}
