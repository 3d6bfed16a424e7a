/*
 * Runs the screen for one voice or video call: it dials out, answers an incoming one-to-one or
 * group invite, reopens a call already in progress, or shows a voice-mail recording made in place
 * of the call. onCreate binds the views and then picks a path from the "action" intent extra.
 * CallService holds the shared call state (call state, video status, peers, the peer's network
 * type), and the public on* methods react to call events while UIService holds a reference to this
 * activity, set in onResume. A one-second Handler loop redraws the status text from that state,
 * and base-class timers resend this device's network status, auto-hide the button panels and swap
 * a camera-flip frame. Video mode swaps the portrait or grid layout for two SurfaceViews whose
 * stream order onSwitchSurface toggles.
 */
package com.lorneza.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorneza.adapter.CallGridAdapter;
import com.lorneza.anim.Rotate3dAnimation;
import com.lorneza.app.TopcallApplication;
import com.lorneza.app.TopcallSettings;
import com.lorneza.call.CallService;
import com.lorneza.call.CallingInfo;
import com.lorneza.db.DBService;
import com.lorneza.db.task.DBAddGuestTask;
import com.lorneza.image.ImageService;
import com.lorneza.login.LoginService;
import com.lorneza.login.util.NetMonitor;
import com.lorneza.medianet.MNetSDK;
import com.lorneza.model.CallGridModel;
import com.lorneza.notify.NotifyHelper;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoRes;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.sound.SoundService;
import com.lorneza.util.BlueToothHelper;
import com.lorneza.util.CircleImageCreate;
import com.lorneza.util.DisplayHelper;
import com.lorneza.util.PhoneHelper;
import com.lorneza.util.PopupUI;
import com.lorneza.util.PositionMonitor;
import com.lorneza.util.TimeHelper;
import com.lorneza.util.UInfoHelper;
import com.lorneza.util.VoiceMailHelper;
import com.lorneza.video.VideoSDK;
import com.lorneza.voicemail.VoiceMailService;
import com.lorneza.widget.CallNetChangedDialog;
import com.lorneza.widget.PopupTariff;
import com.syrotix.R;

import java.util.Iterator;
import java.util.Set;

/**
 * Registers itself with PositionMonitor as the listener, so the monitor can report when the phone
 * is held at the ear or away from it; onPositionEar and onPositionSpeaker hide and restore the
 * whole layout in response.
 */
public class CallActivity extends BaseActivity implements PositionMonitor.IPositionListener {
	private static final int BTN_NUM = 2;
	/**
	 * Request code for BuddyPickActivity in onBtnAdd; onActivityResult acts on any RESULT_OK reply
	 * that carries a non-empty "uids" int array.
	 */
	private static final int INTENT_ADD = 3;

	/**
	 * These values match TelephonyManager's NETWORK_TYPE_* codes of the same names; the subtype
	 * switch in getConnectStatus compares against TelephonyManager's own constants, not these.
	 */
	public static final int NETWORK_TYPE_1xRTT = 7;
	public static final int NETWORK_TYPE_CDMA = 4;
	public static final int NETWORK_TYPE_EDGE = 2;
	public static final int NETWORK_TYPE_EHRPD = 14;
	public static final int NETWORK_TYPE_EVDO_0 = 5;
	public static final int NETWORK_TYPE_EVDO_A = 6;
	public static final int NETWORK_TYPE_EVDO_B = 12;
	public static final int NETWORK_TYPE_GPRS = 1;
	public static final int NETWORK_TYPE_HSDPA = 8;
	public static final int NETWORK_TYPE_HSPA = 10;
	public static final int NETWORK_TYPE_HSPAP = 15;
	public static final int NETWORK_TYPE_HSUPA = 9;
	public static final int NETWORK_TYPE_IDEN = 11;
	public static final int NETWORK_TYPE_LTE = 13;
	public static final int NETWORK_TYPE_UMTS = 3;
	public static final int NETWORK_TYPE_UNKNOWN = 0;

	/**
	 * Root layout: a tap on it toggles the button panels through onBtnLayoutAll, and it is made
	 * INVISIBLE while the phone is at the ear.
	 */
	private RelativeLayout mLayoutAll = null;

	/**
	 * switchActivityUI shows the call-in panel (accept/reject) only while the call state is
	 * STATE_INVITED and shows the call-out panel in every other state.
	 */
	private RelativeLayout mBottomLayoutCallIn = null;
	private RelativeLayout mBottomLayoutCallOut = null;
	
	private ImageView mPortrait = null;
	/**
	 * Portrait grids for group calls: switchActivityUI shows mGVPortraits2 when the peer set,
	 * counted with the local uid, has 3 entries and mGVPortraits3 when it has 4.
	 */
	private GridView mGVPortraits2 = null;
	private GridView mGVPortraits3 = null;
	
	private TextView mCallStatus = null;
	private TextView mNick = null;
	private TextView mTvVMail = null;
	private TextView mTvAskVMail = null;
	private ImageView mBtnStop = null;
	private ImageView mBtnSpeaker = null;
	private ImageView mBtnMic = null;
	private ImageView mBtnAdd = null;
	private ImageView mBtnVideo = null;
	private ImageView mBtnAccept = null;
	private ImageView mBtnReject = null;
	private ImageView mBtnVoiceMail = null;
	private ImageView mBtnAskVMail = null;
	private ImageView mCollapse = null;
	private ImageView mCallHelp = null;
	private ImageView mCameraSwitch = null;
	private RelativeLayout mRlVideo = null;
	/**
	 * Both surfaces are created in code by initSurfaceBig and initSurfaceLittle, not inflated, and
	 * onSwitchSurface replaces one of them, so these fields can point at new instances during a
	 * call.
	 */
	private SurfaceView mSurfaceRemote = null;
	private SurfaceView mSurfaceLocal = null;
	/*
	 * mDelayFinishActivity is true if network broken, peer busy or no-reponse
	 * in order to show the call error for two seconds
	 */
	private boolean mDelayFinishActivity = false;
	/**
	 * Created and started near the end of onCreate and stopped in onDestroy.
	 */
	private PositionMonitor mMonitor = null;

	/**
	 * Created partway through onCreate, before any action branch can post mStatusChecker or
	 * mRecordingTimer to it.
	 */
	private Handler mHandler = null;
	/**
	 * True while the phone is at the ear during a voice call; updateView and updateStatus then
	 * skip all drawing, and the back key is consumed.
	 */
	private boolean mLockScreen = false;

	/**
	 * Timer ids for the base class addTimer/deleteTimer, dispatched in onTimer;
	 * DURATION_OF_SWITCH_CAMERA is the flip length in ms, and half of it (400 ms) is when the flip
	 * frame is swapped.
	 */
	private static final int ID_TIMER_RESEND_PEER_STATUS = 1;
	private static final int ID_TIMER_DISMISS_BTN = 100;
	private static final int ID_TIMER_SWITCH_CAMERA_ANIM = 200;
	private static final int DURATION_OF_DISMISS_BTN = 10000;
	private static final int DURATION_OF_SWITCH_CAMERA = 800;

	/**
	 * Guards startTimeTask so mStatusChecker is posted once; without it each call would add
	 * another self-reposting loop and the status would update several times a second.
	 */
	private boolean mIsCounting = false;
	/**
	 * Call state seen on the previous updateStatus run; a mismatch with STATE_TALKING marks the
	 * first tick after the call connects.
	 */
	private int mState = 0;
	/**
	 * Uid of the peer whose nickname and portrait are shown; onLeftCall moves it to the remaining
	 * peer when this one leaves a two-party set.
	 */
	private int mPeerUid = 0;
	/**
	 * Session id read from CallingInfo each time sendNetStatus sends a report.
	 */
	private int mSid = 0;
	private CallGridAdapter mAdapter = null;
	private CallGridModel mModel = null;	
	private RelativeLayout mRlVMailRecording = null;
	private ImageView mIvRecordingImg = null;
	private TextView mTvRecordingTime = null;
	private VoiceMailHelper mVmHelper = null;
	private BitmapDrawable mDrawable = null;
	private PowerManager.WakeLock mWakelock = null;
	private boolean mNeedLock = true;
	
	private IntentFilter mHomeFilter = null;
	private HomeRecevier mHomeReceiver = null;
	/**
	 * True once the right-hand button panel has finished sliding out; set only through
	 * setBtnsStatus, and createBtn resets it to false.
	 */
	private boolean mHide = false;
	/**
	 * ButtonAnimationTask auto-hides the right panel only when this is true; resetBtnPanel and the
	 * "return-record" path set it.
	 */
	private boolean mNeedHideBtn = false;
	private TelephonyManager mtelManager = null;
	/**
	 * Signal listener that unregisters itself after its first reading, so each registration yields
	 * one level sample for mNetLevel.
	 */
	private MyPhoneStateListener mPhoneListener = new MyPhoneStateListener();
	private IntentFilter mWifiIntentFilter = null;
	private ImageView mImgSignalStrength = null;
	private TextView mTvSignalStrength = null;
	private ImageView mVideoReject = null;
	private ImageView mVideoAccept = null;
	private RelativeLayout mRlSignal = null;
	private RelativeLayout mRlVideoInvite = null;
	private RelativeLayout mRlRightButton = null;
	private ImageView mImgGray = null;
	private RelativeLayout mRlTopAction = null;
	private ImageView mImgTotation = null;

	/**
	 * 1 when the active network is Wi-Fi, otherwise 0; onResume and onPause choose between the
	 * Wi-Fi reading and the telephony listener by this value.
	 */
	private int mNetType = 0;
	/**
	 * ProtoConst network type reported to the peer; 0 means no type is known, and sendNetStatus
	 * then sends nothing.
	 */
	private int mSendNetType = 0;
	/**
	 * Local signal level sent with the network type: 1 to 4 from changeNetLevel on mobile, 0 to 4
	 * from WifiManager on Wi-Fi, 0 until a reading arrives.
	 */
	private int mNetLevel = 0;
	/**
	 * Set only on the "return-record" path; switchActivityUI then shows the recording panel
	 * instead of portraits.
	 */
	private boolean mIsRecordingUI = false;
	
	/**
	 * onDestroy clears UIService's call-activity reference only while this is true; the paths that
	 * post the two-second mLeaveTask clear it early and set this false, so UIService stops holding
	 * this activity while the message shows.
	 */
	private boolean mDelayClearFlag = true;
	private boolean mMicrophoneChecked = false;
	/**
	 * Counts mStatusChecker ticks; mMicrophoneChecked becomes true on the tick where the count is
	 * 10, which is the eleventh tick, about 11 seconds after the loop starts.
	 */
	private int mTimerCounter = 0;
	private PopupTariff mPopup = null;

	/**
	 * True when the remote stream is the main view; onSwitchSurface flips it before acting, so
	 * callers set the opposite of the state they want and then call it.
	 */
	private boolean mIsRemoteMain = true;
	/**
	 * Toggled by onBtnLayoutAll while the video area is visible; true means the bottom and top
	 * bars have been slid away.
	 */
	private boolean mHideStopBtn = false;
	private CallNetChangedDialog dialog = null;
	
	/**
	 * Refreshes the status text once a second and re-posts itself; it runs until stopTimeTask
	 * removes it from mHandler.
	 */
	private Runnable mStatusChecker = new Runnable() {
		@Override
		public void run() {
			if (mMicrophoneChecked == false && mTimerCounter == 10) {
				mMicrophoneChecked = true;
			}
			
			mTimerCounter++;
			updateStatus();
			mHandler.postDelayed(mStatusChecker, 1000);
		}
	};

	private Runnable mRecordingTimer = new Runnable() {

		@Override
		public void run() {
			// A start timestamp of 0 means recording has not begun, so the elapsed value stays 0
			// rather than the whole epoch time.
			long start = VoiceMailService.getInstance().getVMInfo().getStartRecordTS();
			long now = System.currentTimeMillis();
			long sec = 0;
			if(start != 0) {
				// Elapsed time in milliseconds: a start 65 000 ms ago gives 65000 for
				// formatMinuteAndSecond; the mic icon then follows the current amplitude.
				sec = now - start;
			}
			String txt = TimeHelper.formatMinuteAndSecond(sec);
			mTvRecordingTime.setText(txt);
			mVmHelper.switchMicLogo(CallService.getInstance().getAmplitude(), mIvRecordingImg);
			mHandler.postDelayed(mRecordingTimer, 1000);
		}
	};

	/**
	 * Ends the screen: when the previous view was the splash screen it first brings MainFrame to
	 * the front so the user lands there, then finishes.
	 */
	private Runnable mLeaveTask = new Runnable() {
		@Override
		public void run() {
			ProtoLog.log("CallActivity.LeaveTask run");
			int prev = UIService.getInstance().getPrevViewID();
			
			switch(prev) {
			case UIService.UI_VIEW_SPLASH:
			{
				Intent intent = new Intent(TopcallApplication.context(), MainFrame.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);			
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				break;				
			}
			
			default:
				break;
				
			}
			finish();
		}
	};
	
	/**
	 * Posted two seconds after video ends or is refused, so the finish or reject text stays
	 * visible before the video status goes back to NONE and the voice layout returns.
	 */
	private Runnable mLeaveVideoTask = new Runnable() {
		@Override
		public void run() {
			ProtoLog.log("CallActivity.LeaveVideoTask run");
			CallService.getInstance().setVideoStatus(CallService.STATE_VIDEO_NONE);
			updateStatus();
			switchUIbetweenCallAndVideo();
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProtoLog.log("CallActivity.onCreate.");
		// Records the system speaker state through the call helper before anything in this screen
		// toggles the speaker.
		CallService.getInstance().getCallMgr().getHelper().saveSystemSpeakerState();
		
		Window win = getWindow(); 
		// Fullscreen, shown over the lock screen, dismissing the keyguard, turning the screen on
		// and keeping it on, so an incoming call can appear on a locked, sleeping device.
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.view_call_page);
		
		mLayoutAll = (RelativeLayout)findViewById(R.id.layout_call_all);
		mLayoutAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnLayoutAll();
			}
		});

		mBottomLayoutCallIn = (RelativeLayout)findViewById(R.id.layout_call_in_bottom);
		mBottomLayoutCallOut = (RelativeLayout)findViewById(R.id.layout_call_out_bottom);
		mRlSignal = (RelativeLayout)findViewById(R.id.rl_call_signal_strength);
		mRlVideoInvite = (RelativeLayout)findViewById(R.id.rl_call_video_invite);
		mRlRightButton = (RelativeLayout)findViewById(R.id.rl_call_right_button);
		mVideoReject = (ImageView)findViewById(R.id.img_call_video_reject);
		mVideoAccept = (ImageView)findViewById(R.id.img_call_video_accept);
		mVideoAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnVideoAccept();
			}
		});
		mVideoReject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnVideoReject();
			}
		});
		
		mCollapse = (ImageView)findViewById(R.id.img_call_collapse);
		mCallHelp = (ImageView)findViewById(R.id.img_call_help);
		mCameraSwitch = (ImageView)findViewById(R.id.img_call_camera_switch);
		mPortrait = (ImageView)findViewById(R.id.img_call_portrait);
		mGVPortraits2 = (GridView)findViewById(R.id.gv_member2);
		mGVPortraits3 = (GridView)findViewById(R.id.gv_member3);
		mModel = new CallGridModel();
		mAdapter = new CallGridAdapter(this, mModel);				
		mRlVideo = (RelativeLayout)findViewById(R.id.rl_video);
		// The full-size surface is added first and the small one after it, so the small one sits
		// above it in the layout.
		initSurfaceBig();
		initSurfaceLittle();
		mCallStatus = (TextView)findViewById(R.id.tv_call_status);
		mNick = (TextView)findViewById(R.id.tv_nick);
		
		// createBtn must run before any setBtnVideoEnable, setBtnAddEnable or resetBtnPanel call,
		// since it binds mBtnVideo, mBtnAdd and mBtnSpeaker.
		createBtn();
		mBtnStop = (ImageView)findViewById(R.id.img_call_stop);
		mBtnStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnStop();
			}
		});

		mBtnAccept = (ImageView)findViewById(R.id.img_call_accept);
		mBtnAccept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Answering: join, redraw nick and portraits, start the status loop, report this
				// device's network type to the peer, schedule the panel auto-hide, hide voice mail
				// and enable the video button.
				CallService.getInstance().join();
				switchActivityUI();
				startTimeTask();
				sendNetStatus(mSendNetType, mPeerUid);
				resetBtnPanel(true);
				setVMailBtnVisable(false);
				setBtnVideoEnable(true,false);
			}
		});

		mBtnReject = (ImageView)findViewById(R.id.img_call_reject);
		mBtnReject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Declines the incoming call and closes the screen at once, without the delayed
				// leave task.
				CallService.getInstance().leave(true, 0);
				finish();
			}
		});
		
		mCollapse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCollapseClick();
			}
		});

		mCallHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCallHelp();
			}
		});
		
		mCameraSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCameraSwitch();
			}
		});
		
		mBtnVoiceMail = (ImageView)findViewById(R.id.img_voice_mail);
		mBtnVoiceMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnVoiceMail();
			}
		});
		
		mBtnAskVMail = (ImageView)findViewById(R.id.img_ask_vmail);
		mBtnAskVMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnAskVMail();
			}
		});		
		mTvAskVMail = (TextView)findViewById(R.id.tv_ask_vmail);
		mTvAskVMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnAskVMail();
			}
		});


		mTvVMail = (TextView)findViewById(R.id.tv_vmail_txt);
		mTvVMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnVoiceMail();
			}
		});
		mRlVMailRecording = (RelativeLayout)findViewById(R.id.rl_vm_record);
		mIvRecordingImg = (ImageView)findViewById(R.id.img_vmail_mic);
		mTvRecordingTime = (TextView)findViewById(R.id.tv_vm_time);

		mHandler = new Handler();

		int myuid = ProtoMyInfo.getInstance().getUid();
		// The extra selects the path: "create-call", "join-call", "join_call3rd", "return-call" or
		// "return-record"; without it the screen closes. Any other value skips call setup but
		// still runs the common setup after the branches.
		String action = getIntent().getStringExtra("action");
		if(action == null) {
			ProtoLog.error("CallActivity.onCreate, action==null, myuid=" + myuid);
			finishActivity();
			return;
		}
		
		int state = CallService.getInstance().getState();
		// Already connected (for example when reopening a call), so the mic is enabled and the
		// panel auto-hide is scheduled.
		if(state == CallService.STATE_TALKING) {
			setMicBtnClickable(true);
			resetBtnPanel(true);
		}
		if(action.equals("create-call")) {
			ProtoLog.log("ChatActivity.onCreate, create-chat, login status: " + LoginService.getInstance().isLogined());
			// Dialing needs both a detected network and a logged-in session; otherwise a centered
			// toast is shown and the screen closes before a call is created.
			if(NetMonitor.detectNetwork(this) == ProtoConst.NetType.NET_NONE 
					|| !LoginService.getInstance().isLogined())
			{
				Toast toast = Toast.makeText(TopcallApplication.context(), this.getResources().getString(R.string.str_net_broken),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
	            toast.show();
	            finish();	            
				return;
			} else {
				mPeerUid = getIntent().getIntExtra("uid", 0);
				// A missing "uid" extra yields 0, which like any non-positive uid aborts the call
				// attempt.
				if(mPeerUid <= 0) {
					ProtoLog.error("CallActivity.onCreate error, mUid = " + mPeerUid);
					CallService.getInstance().leave(true, 0);
					finish();
					return;
				}
				CallService.getInstance().call(mPeerUid);	
			}
		} else if(action.equals("join-call")) {
			ProtoLog.log("ChatActivity.onCreate, join-call");
			mNeedLock = getIntent().getBooleanExtra("locked", false);
			// For an incoming call the peer comes from CallingInfo, not the intent; 0 means no
			// call data is present.
			mPeerUid = CallService.getInstance().getCallingInfo().getPeer1();
			if(mPeerUid == 0) {
				ProtoLog.error("CallActivity.onCreate error, mUid = " + mPeerUid);
				CallService.getInstance().leave(true, 0);
				finish();
				return;
			}
			
			// Asks the server for the caller's details when no nickname is stored, so the name can
			// be shown.
			if(!DisplayHelper.hasNick(this, mPeerUid)) {
				LoginService.getInstance().queryGuest(mPeerUid, false);
			}
			
			// The invite must still be ringing; in any other state it has already ended, so the
			// call is left and the screen closes.
			if(state != CallService.STATE_INVITED) {
				ProtoLog.error("CallActivity.onCreate, state!=STATE_INVITED, state=" + state);
				CallService.getInstance().leave(false, 0);
				finishActivity();
				return;
			}
			PowerManager pw = (PowerManager)getSystemService(POWER_SERVICE);
	        int flag = PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK;
			// Acquiring with ACQUIRE_CAUSES_WAKEUP turns the screen on; the lock is released at
			// once, and the window flags set above keep it on.
			mWakelock = pw.newWakeLock(flag, "CallLock");
			mWakelock.acquire();
			mWakelock.release();
			ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(mPeerUid);
			// A buddy with auto_pickup set is answered at once with the same steps as the accept
			// button, plus vibration and an auto-pickup sound.
			if(uinfo != null && uinfo.auto_pickup != 0) {
				CallService.getInstance().join();
				switchActivityUI();
				startTimeTask();
				sendNetStatus(mSendNetType, mPeerUid);
				resetBtnPanel(true);
				setVMailBtnVisable(false);
    			PhoneHelper.Vibrate(this, new long[]{3000,2000,3000,2000});
    			SoundService.getInstance().playAutoPickup();
			}
			
			
		} else if(action.equals("join_call3rd")) {
			ProtoLog.log("ChatActivity.onCreate, join-call3rd");
			mNeedLock = getIntent().getBooleanExtra("locked", false);
			mPeerUid = CallService.getInstance().getCallingInfo().getPeer1();
			// Group invite: each participant without a stored nickname is queried so the grid can
			// show names.
			Set<Integer> uids = CallService.getInstance().getCallingInfo().getPeers();
			if( uids != null && uids.size() > 0) {
				Iterator<Integer> it = uids.iterator();
				while(it.hasNext()) {
					int uid = it.next();
					ProtoLog.log("CallActivity.onCreate, uid = " + uid);
					if(!DisplayHelper.hasNick(this, uid)) {
						LoginService.getInstance().queryGuest(uid, false);
					}
				}
			}
			
			if(state != CallService.STATE_INVITED) {
				ProtoLog.error("CallActivity.onCreate, state!=STATE_INVITED, state=" + state);
				CallService.getInstance().leave(false, 0);
				finishActivity();
				return;
			}
			PowerManager pw = (PowerManager)getSystemService(POWER_SERVICE);
	        int flag = PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK;
			mWakelock = pw.newWakeLock(flag, "CallLock");
			mWakelock.acquire();
			mWakelock.release();
			
		} else if(action.equals("return-call")) {
			// Reopening a live call: the main peer is re-read only while calling or talking, and
			// the speaker icon is synced unless the call is still ringing.
			if(CallService.getInstance().isTalking() || CallService.getInstance().isCalling()) {
				mPeerUid = CallService.getInstance().getCallingInfo().getPeer1();
			}
			if(CallService.getInstance().getState() != CallService.STATE_INVITED) {
				updateSpeakerIconState(CallService.getInstance().getCallMgr().getHelper().isSpeakerOn());
			}
			
		} else if(action.equals("return-record")) {
			// Reopening during voice-mail recording: while recording is active, the elapsed time
			// is drawn at once and the one-second recording timer starts.
			mPeerUid = VoiceMailService.getInstance().getRecordingUid();
			updateSpeakerIconState(CallService.getInstance().getCallMgr().getHelper().isSpeakerOn());
			mIsRecordingUI = true;
			mCallStatus.setText(this.getResources().getString(R.string.str_vmail_status_in_call));
			if(VoiceMailService.getInstance().isRecording()) {
				mRlVMailRecording.setVisibility(View.VISIBLE);
				long interval = System.currentTimeMillis() - VoiceMailService.getInstance().getVMInfo().getStartRecordTS();
				String txt = TimeHelper.formatMinuteAndSecond(interval);
				mTvRecordingTime.setText(txt);
				startRecordingTask();
				mCollapse.setVisibility(View.GONE);
			}
			mNeedHideBtn = true;
		}
		
		mMonitor = new PositionMonitor(TopcallApplication.context(), this);
		mMonitor.startListen();		

		// The home-key receiver is registered in onResume and unregistered in onPause, so it only
		// fires while this screen is in front.
		mHomeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		mHomeReceiver = new HomeRecevier();
		
		mImgSignalStrength = (ImageView)findViewById(R.id.img_call_signal_strength);
		mTvSignalStrength = (TextView)findViewById(R.id.tv_call_signal_strength);
		mtelManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		
		// Classifies this device's network now, so mSendNetType and mNetType are ready before
		// onResume and the answer paths report them.
		getConnectStatus();
		NotifyHelper.getInstance().clearCall();
		// The video button stays disabled until the call connects; answer, invite success and
		// updateViewWhenResume enable it.
		setBtnVideoEnable(false, false);
		mRlTopAction = (RelativeLayout)findViewById(R.id.rl_call_message);
		mImgGray = (ImageView)findViewById(R.id.img_call_gray);
		ProtoLog.log("CallActivity.onCreate, exit.");
	}

	private void onCollapseClick() {
		// In a group call collapsing just closes the screen and the call continues; otherwise the
		// buddy log of the first peer opens in its place.
		if(CallService.getInstance().getCallingInfo().isCall3rd()) {
			finish();
		} else {
			gotoBuddyLog();
		}
	}

	private void gotoBuddyLog() {
		Intent intent = new Intent(this, BuddyLogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("uid", CallService.getInstance().getCallingInfo().getPeer1());
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        // Finished after the buddy log starts, so the call screen does not stay underneath it.
        finish();
	}
	
	/**
	 * Maps the active connection to a ProtoConst type: Wi-Fi gives NET_WIFI; mobile subtypes HSPAP
	 * or UMTS give NET_3G, LTE gives NET_4G, GPRS or EDGE give NET_2G. An unrecognized subtype or
	 * no active network leaves mSendNetType as it was, 0 on first use.
	 */
	public void getConnectStatus() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if(mNetworkInfo != null) {
			if(mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				mSendNetType = ProtoConst.NetType.NET_WIFI;
				mNetType = 1;
				ProtoLog.log("CallActivity.getConnectStatus,netType=WIFI");
				mWifiIntentFilter = new IntentFilter();
				mWifiIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			} else if(mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				mNetType = 0;
				ProtoLog.log("CallActivity.getConnectStatus,netType=Mobile");
				//判断2G/3G/4G
				switch (mNetworkInfo.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					mSendNetType = ProtoConst.NetType.NET_2G;
					ProtoLog.log("CallActivity.getConnectStatus,netType=2G");
					break;
					
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_EHRPD:	
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					ProtoLog.log("CallActivity.getConnectStatus,netType=3G");
					mSendNetType = ProtoConst.NetType.NET_3G;
					break;
					
				case TelephonyManager.NETWORK_TYPE_LTE:	
					ProtoLog.log("CallActivity.getConnectStatus,netType=4G");
					mSendNetType = ProtoConst.NetType.NET_4G;
					break;
					
				default:
					ProtoLog.log("CallActivity.getConnectStatus,netType=unknown");
					break;

				}
				
				// A fresh listener is stored; onResume and reSendPeerStatus register whatever
				// instance the field holds at that moment.
				mPhoneListener = new MyPhoneStateListener();						
			}
		}
	}
	
	/**
	 * Reports the network type and the current mNetLevel for the current session to one peer; type
	 * 0 sends nothing, and a level not yet measured goes out as 0.
	 */
	public void sendNetStatus(int netType, int peer) {
		mSendNetType = netType;
		int peerUid = peer;
		if(mSendNetType != 0) {
			mSid = CallService.getInstance().getCallingInfo().getSid();
			LoginService.getInstance().callNetStatus(peerUid, mSid, mSendNetType, mNetLevel);
			ProtoLog.log("CallAtivity.sendNetStatus,mPeerUid="+peerUid+",mSid="+mSid+",mSendNetType="+mSendNetType + ",mNetLevel="+mNetLevel);
		}
	}
		
	/**
	 * Called on a network change: starts a new level reading (telephony listener for mobile types
	 * and 0, a direct Wi-Fi read for NET_WIFI) and sends the report 8 seconds later, giving the
	 * listener time to answer.
	 */
	public void reSendPeerStatus(int netType) {
		ProtoLog.log("CallActivity.reSendPeerStatus,netType="+netType);
		mSendNetType = netType;
		switch(netType) {
			case 0:
			case ProtoConst.NetType.NET_2G:
			case ProtoConst.NetType.NET_3G:
			case ProtoConst.NetType.NET_4G:
				mtelManager.listen(mPhoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
				
				break;
				
			case ProtoConst.NetType.NET_WIFI:
			{
				getWifiStrength();
			}
			break;
		}
		addTimer(ID_TIMER_RESEND_PEER_STATUS, 8*1000, false);
	}
	
	/**
	 * Dispatches the three base-class timers; the resend and camera-flip cases delete their timer
	 * after use.
	 */
	@Override	
	public void onTimer(int id) {
	    super.onTimer(id);

	    switch(id) {
			case ID_TIMER_RESEND_PEER_STATUS: {
				sendNetStatus(mSendNetType, mPeerUid);
				deleteTimer(ID_TIMER_RESEND_PEER_STATUS);
				break;
			}
			
			case ID_TIMER_DISMISS_BTN:{
				// The dismiss timer takes the same path as a tap on the screen, so the panels
				// toggle.
				onBtnLayoutAll();
				break;
			}
			
			case ID_TIMER_SWITCH_CAMERA_ANIM:{
				// Runs halfway through the flip animation and replaces the placeholder with the
				// last frame, rotated 90 degrees for the back camera and -90 for the front;
				// mImgTotation is the view applyRotation created.
				Bitmap bmp = CallService.getInstance().getbmpRotation();
				if(bmp != null) {
					Matrix matrix = new Matrix();
					if(CallService.getInstance().isVideoBackCamera()) {
						matrix.postRotate(90);
					} else  {
						matrix.postRotate(-90);
					}
					
					Bitmap bm = Bitmap.createBitmap(bmp, 0, 0,  bmp.getWidth(),
							bmp.getHeight(), matrix, true);
					
					mImgTotation.setImageBitmap(bm);
				}
				deleteTimer(ID_TIMER_SWITCH_CAMERA_ANIM);
				break;
			}
	    }
	}
	
	private int getWifiStrength() {
		WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		 // A null BSSID means no access point is associated, so the previous mNetLevel is kept;
		 // otherwise the RSSI maps to five levels, 0 to 4.
		 if(info.getBSSID() != null) {
	            //信号强度,转换为5级信号
	            mNetLevel = WifiManager.calculateSignalLevel(info.getRssi(), 5);
	     }
		return mNetLevel;
	}


	@Override
	public void onResume() {
		super.onResume();
		ProtoLog.log("CallActivity.onResume.");
		// Registers with UIService as the current call view before anything else, so call events
		// during resume can reach this activity.
		UIService.getInstance().setViewId(UIService.UI_VIEW_CALL);
		UIService.getInstance().setCallActivity(this);

		// With no call and no voice mail in progress, the call has already ended: the reject text
		// is shown, UIService's reference is cleared early, and the screen leaves after two
		// seconds.
		if(!CallService.getInstance().isCalling() && !CallService.getInstance().isTalking() && !VoiceMailService.getInstance().getIsRecording()) {
			UIService.getInstance().setCallActivity(null);
			mDelayClearFlag = false;
			mCallStatus.setText(R.string.str_call_reject);
			mHandler.postDelayed(mLeaveTask, 2*1000);
			return;
		}

		mPeerUid = CallService.getInstance().getCallingInfo().getPeer1();
		// Redraws the peer's network badge from the last values cached in CallService.
		showNetType(CallService.getInstance().getNetType(),CallService.getInstance().getNetStrength());
		
		// Registered only past the early return above; onPause's try block covers the case where
		// this never ran.
		registerReceiver(mHomeReceiver, mHomeFilter);
		
		// Starts a fresh local signal reading: the one-shot telephony listener on mobile, a direct
		// read on Wi-Fi.
		switch(mNetType) {
			case 0:
				mtelManager.listen(mPhoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
				
				break;
				
			case 1:
			{
				getWifiStrength();
			}
			break;
		}
	
		initHideHandler();
		updateVoiceMailBtnStatus();
		switchUIbetweenCallAndVideo();
		updateViewWhenResume();
		
		// Pairs with onPause, which stops sending video frames while the screen is hidden.
		if(CallService.getInstance().getVideoStatus() == CallService.STATE_VIDEO_TALKING) {
			CallService.getInstance().setSendVideoData(true);
		}
	}
	
	/**
	 * Rebuilds the layout from CallService after a resume: voice calls get a full refresh, and
	 * video calls restore the video layout that matches the stored video status.
	 */
	private void updateViewWhenResume() {
		if(!CallService.getInstance().isVideo()) {
			updateView();
			setBtnVideoEnable(true, false);
		} else {
			int state = CallService.getInstance().getVideoStatus();
			switch(state) {
				case CallService.STATE_VIDEO_TALKING:
				case CallService.STATE_VIDEO_FINISH:
				case CallService.STATE_VIDEO_REJECT:
				case CallService.STATE_VIDEO_FINISHED: {
					showNickAndSignal(false);
					// Sets the inverse of the stored value because onSwitchSurface flips it:
					// stored true becomes false here, and the switch makes it true again with the
					// remote stream main.
					mIsRemoteMain = !CallService.getInstance().isRemoteMain();
					setBtnVideoEnable(true,true);
					onSwitchSurface();
				}
				break;
				
				case CallService.STATE_VIDEO_INVITED: {
					showNickAndSignal(false);
					setBtnVideoEnable(false, false);
				}
				break;
				
				// Own video invite still pending: the remote stream is main and the full-size
				// surface is made visible.
				case CallService.STATE_VIDEO_INVITING:
					showNickAndSignal(false);
					mIsRemoteMain = true;
					setBtnVideoEnable(true,true);
					CallService.getInstance().switchVideoWnd(mSurfaceRemote, mSurfaceLocal);
					mSurfaceRemote.setVisibility(View.VISIBLE);
					break;
			}
			
			updateStatus();
			setVMailBtnVisable(false);			
			setBtnAddEnable(false);
			switchHelpAndCamera(true);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}	


	@Override
	public void onPause() {       
		ProtoLog.log("CallActivity.onPause");
		super.onPause();
		try {
			
			// unregisterReceiver throws when the receiver was never registered, which happens
			// after onResume's early return; the try block turns that into a log line.
			unregisterReceiver(mHomeReceiver);
			switch(mNetType) {
				case 0:
					mtelManager.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
					break;
			}
		} catch(Exception e) {
			ProtoLog.error("CallActivity.onPause, ex=" + e.getMessage());
		}
		if(CallService.getInstance().isVideo()) {
			CallService.getInstance().setSendVideoData(false);
		}
	}

	/**
	 * Releases what the screen holds: UIService's reference unless already cleared, the position
	 * monitor, both Handler loops, and the portrait bitmap, which is recycled to free its memory
	 * right away.
	 */
	@Override
	public void onDestroy() {
		ProtoLog.log("CallActivity.onDestroy.");
		super.onDestroy();

		if(mDelayClearFlag)	{
			UIService.getInstance().setCallActivity(null);
		}
		if(mMonitor != null) {
			mMonitor.stopListen();
		}
		stopTimeTask();
		stopRecordingTask();
		
		mLayoutAll.setBackgroundResource(0);
		mPortrait.setImageBitmap(null);
		if(mPortrait.getDrawable() != null) mPortrait.getDrawable().setCallback(null);
		if(mDrawable != null) {
			mDrawable.getBitmap().recycle();
			
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ProtoLog.log("CallActivity.onNewIntent.");
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Volume keys adjust the voice-call stream in single steps and then fall through to
			// the default handling.
			case KeyEvent.KEYCODE_VOLUME_UP:
				onVolumnUp();
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				onVolumnDown();
				break;
			case KeyEvent.KEYCODE_BACK:
				// While at the ear the back key is swallowed. During voice mail, back stops and
				// deletes an active recording or cancels one not yet started, then closes;
				// otherwise default back handling applies.
				if(!mLockScreen) {
					if(VoiceMailService.getInstance().getIsRecording()) {
						if(VoiceMailService.getInstance().isRecording()) {
							VoiceMailService.getInstance().stopRecordVMail();
							VoiceMailService.getInstance().removeRecordFileInCall();
							finishActivity();
							
						} else {
							VoiceMailService.getInstance().cancelRecordVMail();
							finishActivity();
						}
						return true;
						
					}
				} else {
					return true;
				}
				break;
			case KeyEvent.KEYCODE_HOME:
				return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (RESULT_OK == resultCode) {
			// The picked uids are kept in myInviteUids so onJoinedCall can send network status to
			// them when they join.
			int[] uids = data.getIntArrayExtra("uids");
			if(uids != null && uids.length != 0) {
				myInviteUids = uids;
				CallService.getInstance().callInvite3rd(uids);
				switchActivityUI();
			}
		}
	}
	
	@Override
	public void onPositionEar() {
		ProtoLog.log("CallActivity.onPositionEar");
		// Only voice calls hide the layout at the ear; during video the screen stays usable.
		if(!CallService.getInstance().isVideo()) {
			mLayoutAll.setVisibility(View.INVISIBLE);
			mLockScreen = true;
		}
	}

	@Override
	public void onPositionSpeaker() {
		ProtoLog.log("CallActivity.onPositionSpeaker");
		mLayoutAll.setVisibility(View.VISIBLE);
		mLockScreen = false;
	}

	/*
	 * show the invite result
	 */
	public void onInviteRes(int res) {
		// Group calls ignore invite results here; their changes arrive through onJoinedCall and
		// onLeftCall.
		if(CallService.getInstance().getCallingInfo().isCall3rd()) {
			return;
		}

		switch(res) {
			// The peer answered: same steps as the local accept button, with the accepted text.
			case ProtoRes.RES_SUCCESS:
				mCallStatus.setText(R.string.str_call_accept);
				startTimeTask();
				resetBtnPanel(true);
				setVMailBtnVisable(false);
				sendNetStatus(mSendNetType, mPeerUid);
				setBtnVideoEnable(true,false);
				break;

			case ProtoRes.RES_FAIL:
				mCallStatus.setText(R.string.str_call_fail);
				// Every failure result sets the delay flag so that startLeaveTask, when the call
				// ends, keeps this message visible for two seconds.
				mDelayFinishActivity = true;
				break;

			case ProtoRes.RES_BUSY:
				mCallStatus.setText(R.string.str_call_busy);
				mDelayFinishActivity = true;
				break;

			// The peer asked for voice mail; collapse is hidden so the user stays on this screen
			// while recording.
			case ProtoRes.RES_VMAIL_REQ:
				mCallStatus.setText(R.string.str_vmail_status_in_call);
				mCollapse.setVisibility(View.GONE);
				break;
				
			case ProtoRes.RES_NET_BROKEN:
				mCallStatus.setText(R.string.str_call_net_broken);
				mDelayFinishActivity = true;
				break;

			case ProtoRes.RES_NO_RESPONSE:
				mCallStatus.setText(R.string.str_call_no_response);
				mDelayFinishActivity = true;
				break;

			default:
				mCallStatus.setText(R.string.str_call_reject);
				mDelayFinishActivity = true;
				break;
		}
	}
	
	public void setVMailBtnVisable(boolean val) {
		if(val == false) {
			mBtnVoiceMail.setVisibility(View.GONE);
			mTvVMail.setVisibility(View.GONE);
		} else {
			mBtnVoiceMail.setVisibility(View.VISIBLE);
			mTvVMail.setVisibility(View.VISIBLE);
		}
	}

	public void onInviteAck() {
		ProtoLog.log("CallActivity.onInviteAck.");
		mCallStatus.setText(R.string.str_call_arrvied);
	}

	/**
	 * Leaves the screen only when no voice mail is being recorded, since recording continues in
	 * this screen after the call ends; the signal bar is hidden either way.
	 */
	public void onLeaveCall() {
		ProtoLog.log("CallActivity.onLeaveCall.");
		
		stopTimeTask();
		if(!VoiceMailService.getInstance().getIsRecording()) {
			startLeaveTask();
		}
		findViewById(R.id.rl_call_signal_strength).setVisibility(View.INVISIBLE);
	}

	public void onPlayFrame() {
		startTimeTask();
	}

	public void onStartCall(int res, int sid)
	{
		ProtoLog.log("CallActivity.onStartCall, res="+res + ", sid="+sid);
		// Of the failures, only a broken network changes the text and sets the delay flag; any
		// other failure leaves the text as it was.
		if(res != ProtoRes.RES_SUCCESS) {
			switch(res) {
				case ProtoRes.RES_NET_BROKEN:
				{
					mDelayFinishActivity = true;
					mCallStatus.setText(R.string.str_net_broken);
					break;
				}
			}
		} else {
			// Only the caller side shows the waiting text; the callee already shows its
			// incoming-call text.
			if(CallService.getInstance().getRoler() != MNetSDK.ROLER_CALLEE) {
				mCallStatus.setText(R.string.str_call_waiting);				
			}
		}
	}

	public void onNetStatus(int status) {
		// A broken network stops the status loop so the broken message is not overwritten by the
		// talk time; a fine status restarts it.
		if(status == MNetSDK.NET_STATUS_BROKEN) {
			mCallStatus.setText(R.string.str_status_net_broken);
			stopTimeTask();
		} else if(status == MNetSDK.NET_STATUS_FINE) {
			startTimeTask();
		}
	}

	public void addUInfo(int sid, int uid) {
		ProtoLog.log("ChatActivity.addUInfo, sid=" + sid + ", uid=" + uid);
	}

	public void removeUInfo(int uid) {
		ProtoLog.log("ChatActivity.removeUInfo, uid=" + uid);
	}

	public void onOfflineUser(int uid) {
		ProtoLog.log("CallActivity.onOfflineUser, uid=" + uid);
		mCallStatus.setText(R.string.str_call_peer_offline);
		stopTimeTask();
	}

	/**
	 * Uids this side invited to the group call; null until the first successful pick.
	 */
	int[] myInviteUids;

	public void onJoinedCall(int peer) {
		ProtoLog.log("CallActivity.onJoinedCall, peer=" + peer);
	
		// A joining peer gets this device's network status only if it was invited from here or is
		// the main peer; with no invites nothing is sent.
		if(myInviteUids != null) {
			for(int i=0; i<myInviteUids.length; i++) {
                if(myInviteUids[i] == peer || mPeerUid == peer) {
                	sendNetStatus(mSendNetType, peer);
                }
			}
		}
		
		startTimeTask();
	}

	public void onLeftCall(int peer, int sid) {
		ProtoLog.log("CallInActivity.onLeftCall, peer has leave, peer=" + peer);

		// Sizes are read from the set as it stands when this runs, and switchActivityUI adds the
		// local uid to it; 1 or fewer means no one else remains.
		Set<Integer> uids = CallService.getInstance().getCallingInfo().getPeers();
		int myuid = ProtoMyInfo.getInstance().getUid();
		
		if(uids.size() <= 1) {
			mDelayFinishActivity = true;
			mCallStatus.setText(R.string.str_call_reject);
			stopTimeTask();
			return;
		} else if(uids.size() == 2) {
			// When the main peer left, any remaining uid other than the local one becomes the main
			// peer; with {local, 200}, mPeerUid becomes 200.
			if(peer == mPeerUid) {
				Iterator<Integer> it = uids.iterator();
				while(it.hasNext()) {
					int uid = it.next();
					if(uid != myuid) {
						mPeerUid = uid;
					}
				}
			}
			
			// Still talking: the new main peer gets this device's network status; otherwise the
			// signal bar is hidden.
			if(CallService.getInstance().isTalking()) {
				sendNetStatus(mSendNetType, mPeerUid);
			} else {
				findViewById(R.id.rl_call_signal_strength).setVisibility(View.GONE);
			}
			switchActivityUI();
		} else {
			switchActivityUI();
		}
	}

	public void onPingCall() {
		startTimeTask();

		int state = CallService.getInstance().getState();
		if(state == CallService.STATE_TALKING) {
			resetBtnPanel(true);
		}		
	}

	public void onBtnStop() {
		// During voice mail the stop button ends the recording: an active one is stopped and sent,
		// one not yet started is cancelled.
		if(VoiceMailService.getInstance().getIsRecording()) {
			if(VoiceMailService.getInstance().isRecording()) {
				VoiceMailService.getInstance().stopRecordVMail();
				VoiceMailService.getInstance().sendRecordFile();
				finishActivity();
			} else {
				VoiceMailService.getInstance().cancelRecordVMail();
				finishActivity();
			}
			return;
		}

		CallService.getInstance().getCallMgr().getHelper().stopVMailRecordTask();
		mCallStatus.setText(R.string.str_call_leaving);
		CallService.getInstance().leave(false, 0);
		// Leaving is requested first and the screen closes 100 ms later, so the leaving text is
		// shown before the screen finishes.
		postTask(new Runnable() {
			@Override
			public void run() {
				finishActivity();
			}
		}, 100);
	
	}
	
	private void finishActivity() {
		stopTimeTask();
		stopRecordingTask();
		// When no previous view is recorded, MainFrame is started first so closing this screen
		// does not leave the user with no app screen.
		if(UIService.getInstance().getPrevViewID() == UIService.UI_VIEW_NONE) {
			gotoMainActivity();
		}
		finish();
	}
	
	private void gotoMainActivity() {
		Intent intent = new Intent(this, MainFrame.class);
		// NEW_TASK with CLEAR_TASK starts MainFrame as the root of a fresh task and removes the
		// activities already in it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("init", true);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
	}

	public void onBtnVideoStart() {
	}

	public void onBtnPause() {
	}

	public void onBtnSpeaker() {
		// Speaker toggling is ignored while recording voice mail, and with a connected Bluetooth
		// headset only a toast is shown.
		if(!VoiceMailService.getInstance().isRecording()) {
			if(BlueToothHelper.getInstance().isBluetoothOn() && BlueToothHelper.getInstance().isBlueToothHeadsetConnected()){
				
				Toast toast = Toast.makeText(TopcallApplication.context(), this.getResources().getString(R.string.str_bluetooth_no_speaker),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
	            toast.show();
				
			}else {
				boolean speaker = CallService.getInstance().getCallMgr().getHelper().isSpeakerOn();
				speaker = !speaker;
				CallService.getInstance().getCallMgr().getHelper().setSpeakerOn(speaker);
				updateSpeakerIconState(speaker);
			}
		}
	}
	
	public void onBtnVideo() {
		// Video starts only in a connected call, only on local Wi-Fi, and only when the peer's
		// reported type is Wi-Fi or still unknown (0).
		if(CallService.getInstance().getState() != CallService.STATE_TALKING) {
			return;
		}
		
		if(NetMonitor.detectNetwork(this) != ProtoConst.NetType.NET_WIFI)
		{
			PopupUI.getInstance().showToast(this,
					this.getResources().getString(R.string.str_video_opend_in_wifi),
					Toast.LENGTH_SHORT);
		} else {
			if(CallService.getInstance().getNetType() != ProtoConst.NetType.NET_WIFI && CallService.getInstance().getNetType() != 0) {
				PopupUI.getInstance().showToast(this,
						this.getResources().getString(R.string.str_video_peer_is_not_wifi),
						Toast.LENGTH_SHORT);
			} else {
				// The start request goes to the server before local capture begins; the surfaces
				// are passed as (local, remote) here, while onBtnVideoAccept passes (remote,
				// local).
				LoginService.getInstance().startVideo(ProtoMyInfo.getInstance().getUid(),
						mPeerUid, CallService.getInstance().getCallingInfo().getCid());
				
				switchHelpAndCamera(true);
				if(mSurfaceRemote.getVisibility() != View.VISIBLE) {
					mSurfaceRemote.setVisibility(View.VISIBLE);
				}
				if(mSurfaceLocal.getVisibility() != View.VISIBLE) {
					mSurfaceLocal.setVisibility(View.VISIBLE);
				}
				CallService.getInstance().startVideo(mSurfaceLocal, mSurfaceRemote, 0);
				CallService.getInstance().setVideoStatus(CallService.STATE_VIDEO_INVITING);
				switchUIbetweenCallAndVideo();
				setBtnAddEnable(false);
				setBtnVideoEnable(true,true);
				mCallHelp.setVisibility(View.GONE);
				mCameraSwitch.setVisibility(View.VISIBLE);
				showNickAndSignal(false);
				// While the right panel is showing, the dismiss timer hides it after 10 seconds.
				if(mHide == false) {
					addTimer(ID_TIMER_DISMISS_BTN, 10*1000, false);
				}
			}
		}
	}

	private void updateSpeakerIconState(boolean isOn) {
		if(isOn) {
			mBtnSpeaker.setImageResource(R.drawable.selector_call_speakon_btn);
		} else {
			mBtnSpeaker.setImageResource(R.drawable.selector_call_speak_btn);

		}
	}
	
	public void updateVoiceMailBtnStatus() {
		// Both voice-mail icons read the same clicked flag from VoiceMailService, so they always
		// show the same pressed state.
		boolean clicked = VoiceMailService.getInstance().getBtnVMailClicked();
		if(clicked) {
			mBtnVoiceMail.setImageResource(R.drawable.icon_vmail_in_call_press);
			
		} else {
			mBtnVoiceMail.setImageResource(R.drawable.icon_vmail_in_call);
		}
	}
	
	public void updateAskVMailBtnStatus() {
		boolean clicked = VoiceMailService.getInstance().getBtnVMailClicked();
		if(clicked) {
			mBtnAskVMail.setImageResource(R.drawable.icon_ask_for_vmail_press);
			
		} else {
			mBtnAskVMail.setImageResource(R.drawable.icon_ask_for_vmail);
		}
	}

	public void onBtnMic() {
		// Mic toggling is ignored while recording voice mail.
		if(!VoiceMailService.getInstance().isRecording()) {
			boolean mic = CallService.getInstance().isMicOn();
			mic = !mic;
			CallService.getInstance().setMicOn(mic);
			updateMicIconState(mic);
		}
	}
	
	private void updateMicIconState(boolean isOn) {
		if(isOn ) {
			mBtnMic.setImageResource(R.drawable.selector_call_mic_btn);
		} else {
			mBtnMic.setImageResource(R.drawable.selector_call_micon_btn);
		}
	}

	public void onBtnPress() {
		CallService.getInstance().setMicOn(true);
	}

	public void onBtnRelease() {
		CallService.getInstance().setMicOn(false);
	}

	/**
	 * Idempotent start: the first call posts the loop one second out and enables the mic button;
	 * later calls do nothing until stopTimeTask runs.
	 */
	private void startTimeTask() {
		if(!mIsCounting) {
			mHandler.postDelayed(mStatusChecker, 1000);
			mIsCounting = true;
			setMicBtnClickable(true);
		}
	}

	private void stopTimeTask() {
		if(!mIsCounting) {
			ProtoLog.error("CallActivity.stopTimeTask, not started yet.");
		} else {
			mHandler.removeCallbacks(mStatusChecker);
			mIsCounting = false;
		}		
	}
	
	private void startRecordingTask() {
		initVmHelper();
		// The helper is rebuilt first because mRecordingTimer uses it on its first tick.
		mHandler.postDelayed(mRecordingTimer, 1000);
	}
	
	private void stopRecordingTask() {
		mHandler.removeCallbacks(mRecordingTimer);
	}

	public void updateView() {
		// Skipped while at the ear; the redraw happens on the next update after the phone is moved
		// away.
		if(!mLockScreen) {
			switchActivityUI();
			updateStatus();
		}
	}
	
	public void onRecordTimeOut() {
		onLeaveCall();
	}

	private void updateStatus() {
		if(!mLockScreen) {
			int state = CallService.getInstance().getState();
			int videoStatus = CallService.getInstance().getVideoStatus();
			switch(state) {
				// While connected, the talk time is shown unless a video step has its own message;
				// the first update after reaching STATE_TALKING also starts the loop.
				case CallService.STATE_TALKING:
				{
					switch(videoStatus) {
						case CallService.STATE_VIDEO_TALKING:
						case CallService.STATE_VIDEO_INVITED:
						case CallService.STATE_VIDEO_NONE: {
							if(mState != state) {
								startTimeTask();
							}
							mCallStatus.setText(PhoneHelper.getTimeFormat(CallService.getInstance().getTalkTime()));
						}
						break;
						
						// FINISH is set when this side ends video and FINISHED when the peer does,
						// so each gets its own message until mLeaveVideoTask resets the status.
						case CallService.STATE_VIDEO_FINISH:{
							mCallStatus.setText(R.string.str_call_video_finish);
						}
						break;
						
						case CallService.STATE_VIDEO_INVITING: {
							mCallStatus.setText(R.string.str_call_video_waiting);
						}
						break;
						
						case CallService.STATE_VIDEO_REJECT:{
							mCallStatus.setText(R.string.str_call_video_reject);
						}
						break;
						
						case CallService.STATE_VIDEO_FINISHED:
						{
							mCallStatus.setText(R.string.str_call_video_stop);
						}
						break;
					}
				}
				break;

				case CallService.STATE_LEAVING:
					mCallStatus.setText(R.string.str_call_leaving);
					break;

				case CallService.STATE_OFFLINE:
					mCallStatus.setText(R.string.str_call_offline);
					break;

				case CallService.STATE_JOINING:
					mCallStatus.setText(R.string.str_call_joining);
					break;

				case CallService.STATE_WAITING:
					mCallStatus.setText(R.string.str_call_waiting);
					break;

				case CallService.STATE_INVITED:
					mCallStatus.setText(R.string.str_callin_ing);
					break;
			}

			// Stored only while not at the ear, so the first update after moving the phone away
			// still compares against the earlier state.
			mState = state;
		}
	}

	private void switchActivityUI() {
		// Prefers the stored remark for the main peer; an empty or missing name shows the new-user
		// text.
		String nick = DisplayHelper.preferToRemark(this, mPeerUid);
		if(nick == null || nick.length() == 0) {
			nick = this.getResources().getString(R.string.str_new_user);
		}
		mNick.setText(nick);

		if(mIsRecordingUI == false) {
			int myuid = TopcallSettings.getInstance().getUid();
			Set<Integer> uids = CallService.getInstance().getCallingInfo().getPeers();
			// The local uid is added to the peer set so the size checks below count the local
			// user: 2 means one-to-one, 3 or 4 mean group grids.
			if(uids.contains(myuid) == false) {
				uids.add(myuid);
			}
			Iterator<Integer> it = uids.iterator();
			mModel.clearItems();
			while(it.hasNext()) {
				int uid = it.next();
				if(uid != myuid) {
					//add to list view
					ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(uid);
					if(uinfo == null) {
						uinfo = DBService.getInstance().getGuestTable().getGuest(uid);
					}
	
					if(uinfo != null) {						
						mModel.addItem(uinfo);
					} else {
						// An unknown non-zero uid gets a placeholder guest row that is saved
						// asynchronously, and its details are requested from the server, so the
						// grid has an entry before the data arrives.
						if(uid != 0) {
							ProtoUInfo guest = new ProtoUInfo();
							guest.uid = uid;
							DBAddGuestTask task = new DBAddGuestTask(guest);
							DBService.getInstance().post(task);
							LoginService.getInstance().queryGuest(uid, false);
							mModel.addItem(guest);
						} 
					}
				}
			}
	
			ProtoLog.log("CallActivity.switchActivityUI, uids="+uids);
			// Any set size other than 2, 3 or 4 leaves the portrait and grid visibility as it was.
			if(uids.size() == 2) {
				mPortrait.setVisibility(View.VISIBLE);
				updatePortrait();
				mGVPortraits2.setVisibility(View.GONE);
				mGVPortraits3.setVisibility(View.GONE);
			} else if(uids.size() == 3) {
				mPortrait.setVisibility(View.GONE);
				mGVPortraits2.setVisibility(View.VISIBLE);
				mGVPortraits2.setAdapter(mAdapter);
				mGVPortraits3.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
			} else if(uids.size() == 4) {
				mPortrait.setVisibility(View.GONE);
				mGVPortraits2.setVisibility(View.GONE);
				mGVPortraits3.setVisibility(View.VISIBLE);
				mGVPortraits3.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}
		} else {
			mPortrait.setVisibility(View.GONE);
			mGVPortraits2.setVisibility(View.GONE);
			mGVPortraits3.setVisibility(View.GONE);
			mRlVMailRecording.setVisibility(View.VISIBLE);
			long interval = System.currentTimeMillis() - VoiceMailService.getInstance().getVMInfo().getStartRecordTS();
			// A start timestamp of 0 means recording has not begun, so 0:00 is shown instead of a
			// time measured from the epoch.
			if(VoiceMailService.getInstance().getVMInfo().getStartRecordTS() == 0) {
				interval = 0;
			}
			String txt = TimeHelper.formatMinuteAndSecond(interval);
			mTvRecordingTime.setText(txt);
			mCollapse.setVisibility(View.GONE);
		}

		int state = CallService.getInstance().getState();
        // An incoming call shows the answer panel; ask-for-voice-mail is hidden for group calls
        // and strangers.
        if(state == CallService.STATE_INVITED) {
        	mBottomLayoutCallIn.setVisibility(View.VISIBLE);
            mBottomLayoutCallOut.setVisibility(View.INVISIBLE);
            mCallStatus.setText(R.string.str_callin_ing);
            if(CallService.getInstance().getCallingInfo().isCall3rd() || UInfoHelper.isStranger(mPeerUid)) {
            	hideAskVMailBtn();
			}
        } else {
        	mBottomLayoutCallIn.setVisibility(View.INVISIBLE);
            mBottomLayoutCallOut.setVisibility(View.VISIBLE);
            // Leaving voice mail is offered only for a one-to-one call to a known contact that is
            // not connected and not already recording.
            if(CallService.getInstance().getCallingInfo().isCall3rd() || VoiceMailService.getInstance().isRecording() 
            		|| state == CallService.STATE_TALKING || UInfoHelper.isStranger(mPeerUid)) {
            	setVMailBtnVisable(false);
            }
        }
		
	}

	public void updateImage(int peer) {
		// Applies only to the main peer. The previous drawable is detached and its bitmap recycled
		// first. A full portrait is rounded and its source recycled; a small circle image is used
		// as is. If neither loads, the view is left empty.
		if(peer == mPeerUid) {
			boolean isSmall = false;
			
			if(mDrawable != null) {
				mPortrait.setImageDrawable(null);
				if(mPortrait.getDrawable() != null) mPortrait.getDrawable().setCallback(null);
				mDrawable.getBitmap().recycle();
				mDrawable = null;
			}
			
			Bitmap bmp = ImageService.getInstance().getImage(ImageService.getInstance().getPortraitName(peer));
	        if(bmp == null) {
	        	bmp = ImageService.getInstance().getSmallCicleImage(peer, false);
	        	isSmall = true;
	        }
	        
	        if(bmp != null && !bmp.isRecycled()) {
				if(isSmall == false) {
					Bitmap round = CircleImageCreate.toRoundBitmap(bmp);
					bmp.recycle();
					mDrawable = new BitmapDrawable(this.getResources(), round);
					mDrawable.setAntiAlias(true);
					mPortrait.setImageDrawable(mDrawable);
				} else {
					mDrawable = new BitmapDrawable(this.getResources(), bmp);
					mDrawable.setAntiAlias(true);
					mPortrait.setImageDrawable(mDrawable);
				}
			} 
		}
	}

	/**
	 * Same loading as updateImage for the main peer, except that when no image is found the
	 * default portrait resource is shown.
	 */
	private void updatePortrait() {			
		boolean isSmall = false;
		if(mDrawable != null) {
			mPortrait.setImageDrawable(null);
			if(mPortrait.getDrawable() != null) mPortrait.getDrawable().setCallback(null);
			mDrawable.getBitmap().recycle();
			mDrawable = null;
		}
		
		Bitmap bmp = ImageService.getInstance().getImage(ImageService.getInstance().getPortraitName(mPeerUid));
		if(bmp == null) {
			bmp = ImageService.getInstance().getSmallCicleImage(mPeerUid, false);
			isSmall = true;
		}
		if(bmp != null && !bmp.isRecycled()) {
			
			if(isSmall == false) {
				Bitmap round = CircleImageCreate.toRoundBitmap(bmp);
				bmp.recycle();
				mDrawable = new BitmapDrawable(this.getResources(), round);
				mDrawable.setAntiAlias(true);
				mPortrait.setImageDrawable(mDrawable);
			} else {
				mDrawable = new BitmapDrawable(this.getResources(), bmp);
				mDrawable.setAntiAlias(true);
				mPortrait.setImageDrawable(mDrawable);
			}
		} else {
			mPortrait.setImageResource(R.drawable.portrait_default);
		}
	}

	private void startLeaveTask() {
		ProtoLog.log("CallActivity.startLeaveTask, mDelayFinishActivity=" + mDelayFinishActivity);

		// After a failure result the message stays for two seconds, with UIService's reference
		// cleared at once; otherwise the leave task runs on the next loop pass.
		if(mDelayFinishActivity) {
			UIService.getInstance().setCallActivity(null);
			mDelayClearFlag = false;
			mHandler.postDelayed(mLeaveTask, 2*1000);
		} else {
			mHandler.postDelayed(mLeaveTask, 0);
		}
	}

	private void showCallHelp() {
		mPopup = new PopupTariff(TopcallApplication.context(), this.getWindow().getDecorView());
		mPopup.show();
	}

	private void onBtnAdd() {
		if(!VoiceMailService.getInstance().isRecording()) {
			Set<Integer> uids = CallService.getInstance().getCallingInfo().getPeers();
			// Up to three peers are allowed: with one peer in the set the picker allows 2 more,
			// with two peers 1 more, and at three a toast is shown instead. The count is whatever
			// getPeers holds right now.
			int max = 3 - uids.size();
			if(max == 0) {
				ProtoLog.error("CallActivity.onBtnAdd, max==0.");

				Toast toast = Toast.makeText(TopcallApplication.context(), this.getResources().getString(R.string.str_call3rd_max),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
	            toast.show();
				return;
			}

			// Current members are passed as filter_uids so the picker does not offer them again.
			int[] fuids = new int[uids.size()];
			Iterator<Integer> it = uids.iterator();
			int i = 0;
			while(it.hasNext()){
				fuids[i++]  =it.next();
			}

			Intent intent = new Intent(this, BuddyPickActivity.class);
	        intent.putExtra("max", max);
	        intent.putExtra("code", 3);
	        intent.putExtra("filter_uids", fuids);
	        startActivityForResult(intent, INTENT_ADD);
		}
	}

	private void onVolumnUp() {
		AudioManager amgr = (AudioManager)TopcallApplication.context().getSystemService(Context.AUDIO_SERVICE);
		//最大音量
		int maxMusicVol = amgr.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		//当前音量
		int musicVol = amgr.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		// Raises the call volume one step up to the stream maximum and stores it in settings; with
		// max 7 and current 5 it becomes 6.
		if(musicVol < maxMusicVol) {
			musicVol = musicVol + 1;
			amgr.setStreamVolume(AudioManager.STREAM_VOICE_CALL, musicVol, 0);
			TopcallSettings.getInstance().setCallVolumn(musicVol);
		}
	}
	
	private void onVolumnDown() {
		AudioManager amgr = (AudioManager)TopcallApplication.context().getSystemService(Context.AUDIO_SERVICE);
		int maxMusicVol = amgr.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		int musicVol = amgr.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		// Lowers only while the volume is above half the maximum (integer division), so it never
		// drops below that: with max 7 the floor is 3, so 4 goes to 3 and 3 stays.
		if(musicVol > (maxMusicVol/2)) {
			musicVol = musicVol-1;
			amgr.setStreamVolume(AudioManager.STREAM_VOICE_CALL, musicVol, 0);
			TopcallSettings.getInstance().setCallVolumn(musicVol);
		}
	}

	private void setMicBtnClickable(boolean clickable) {
		if(mBtnMic != null) {
			mBtnMic.setClickable(clickable);
		}
	}

	private void createBtn() {
		// beginY is only computed and logged; with height 1920, button 144 px and gap 72 px it is
		// 960 - 180 = 780.
		int screenHeight = PhoneHelper.getPhoneHeight(TopcallApplication.context());
		int btnHeight = PhoneHelper.dip2px(this, 48);
		int btnGap = PhoneHelper.dip2px(this, 24);
		int beginY = getBtnStartY(screenHeight, btnHeight, btnGap);

		ProtoLog.log("CallActivity.createBtn, screenHeight="+screenHeight
				+", btnHeight="+btnHeight+", btnGap="+btnGap
				+", beginY="+beginY);

		mBtnAdd = (ImageView)findViewById(R.id.img_add);
		mBtnVideo = (ImageView)findViewById(R.id.img_video);
		mBtnSpeaker = (ImageView)findViewById(R.id.img_speaker);
		
		mBtnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBtnAdd();
			}
		});
		
		mBtnVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An active or pending own video is ended by this button: the server is told,
				// local video stops and the UI reverts; any other video status starts video
				// instead.
				switch(CallService.getInstance().getVideoStatus())
				{
					case CallService.STATE_VIDEO_TALKING:
					case CallService.STATE_VIDEO_INVITING:
						switchHelpAndCamera(false);
						LoginService.getInstance().stopVideo(ProtoMyInfo.getInstance().getUid(), mPeerUid);
						CallService.getInstance().stopVideo();
						onVideoStop(true);
						
						break;
						
					default:
						onBtnVideo();
						break;	
				}
			}
		});
		
		mBtnSpeaker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBtnSpeaker();
			}
		});

		// Each run of createBtn marks the right panel as shown, which resetBtnPanel relies on
		// before scheduling the auto-hide.
		setBtnsStatus(false);
	}
	
	private void setBtnsStatus(boolean val) {
		mHide = val;
	}

	private int getBtnStartY(int screenHeight, int btnHeight , int btnGap) {
		// Top of a two-button column centered on the screen: half the height minus half of (two
		// buttons plus one gap).
		return (screenHeight/2-(btnHeight*2+btnGap*1)/2);
	}

	private void initHideHandler() {
		// The auto-hide check runs five seconds after the panel is reset or the screen resumes.
		postTask(new ButtonAnimationTask(), 5*1000);
	}
	
	public class ButtonAnimationTask implements Runnable {
		public ButtonAnimationTask() {			
		}

		@Override
		public void run() {
			// Slides the right panel right by its own width over 200 ms, then marks it GONE and
			// hidden; nothing happens if it is already hidden or auto-hide is off.
			if(!mHide) {
				if(mNeedHideBtn) {
					ProtoLog.log("CallActivity.ButtonAnimationTask, run");
					
					Animation animation = new TranslateAnimation(
				            Animation.RELATIVE_TO_SELF, 0.0f,
				            Animation.RELATIVE_TO_SELF, 1f,
				            Animation.RELATIVE_TO_SELF, 0.0f,
				            Animation.RELATIVE_TO_SELF, 0.0f);
					animation.setDuration(200);
					animation.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {							
							mRlRightButton.setVisibility(View.GONE);
							setBtnsStatus(true);
						}
					});
					mRlRightButton.setAnimation(animation);
				}
			}
		}
	}	

	private void onBtnVoiceMail() {
		boolean isCall = CallService.getInstance().isCalling();
		// Leaving voice mail is possible only while an outgoing call rings or while recording mode
		// is on, only when isPermitVMail allows it, and only once per clicked flag.
		if(!isCall && !VoiceMailService.getInstance().getIsRecording()) {
			return;
		}
		if(!isPermitVMail()) return;
		if(VoiceMailService.getInstance().getBtnVMailClicked()) return;
		
		VoiceMailService.getInstance().setIsRecording(true);
		VoiceMailService.getInstance().setRecordingUid(mPeerUid);
		VoiceMailService.getInstance().setBtnVMailClicked(true);
		VoiceMailService.getInstance().setStatus(VoiceMailService.STATUS_RECORDING);
		VoiceMailService.getInstance().setStamp(System.currentTimeMillis());
		CallService.getInstance().getCallMgr().getHelper().stopNoticeRecordTask();
		// The recording timeout is armed for this peer before the call is left.
		CallService.getInstance().getCallMgr().getHelper().setRecordTimeout(mPeerUid);
		
		stopCall();
		// Recording starts in a posted task, after this click handler returns and after the call
		// has been asked to leave, not inline with it.
		postTask(new Runnable() {
	
			@Override
			public void run() {
				VoiceMailService.getInstance().startRecordVMail(mPeerUid);
			}
			
		});
		
		mCallStatus.setText(this.getResources().getString(R.string.str_vmail_status_in_call));
		mPortrait.setVisibility(View.GONE);
		mRlVMailRecording.setVisibility(View.VISIBLE);
		long interval = 0;
		String txt = TimeHelper.formatMinuteAndSecond(interval);
		mTvRecordingTime.setText(txt);
		startRecordingTask();
		
		resetBtnPanel(true);
		setVMailBtnVisable(false);
		mCollapse.setVisibility(View.GONE);
		updateVoiceMailBtnStatus();
	}

	private void onBtnAskVMail() {
		// Only while an incoming call rings: the invite is declined with RES_VMAIL_REQ as the
		// reason, which asks the caller to leave voice mail, and the screen closes.
		boolean isCall = CallService.getInstance().isCalling();
		if(!isCall && !VoiceMailService.getInstance().getIsRecording()) {
			if(CallService.getInstance().getCallingInfo().isCall3rd()) {
				return;
			}
			
			if(!isPermitVMail()) {
				return;
			}
			CallService.getInstance().leave(true, ProtoRes.RES_VMAIL_REQ);
			finish();
		} 
		updateAskVMailBtnStatus();
	}
	
	public boolean isPermitVMail() {
		int callState = CallService.getInstance().getState();
		CallingInfo info = CallService.getInstance().getCallingInfo();
		// Voice mail is refused for group calls and once a call is connected or leaving.
		if(info.isCall3rd() || callState == CallService.STATE_TALKING || callState == CallService.STATE_LEAVING) {
			return false;
		}
		return true;
	}
	
	private void stopCall() {
		mCallStatus.setText(R.string.str_call_leaving);
		CallService.getInstance().leave(true, 0);
		stopTimeTask();
	}
	
	private void resetBtnPanel(boolean hideBtn) {
		// Rebuilds the buttons, which marks the panel shown, then schedules the auto-hide check.
		mNeedHideBtn = hideBtn;
		createBtn();
		initHideHandler();
	}


	/**
	 * Listens for system-dialog close broadcasts; when the reason is the home key it posts a
	 * notification that leads back to the call.
	 */
	class HomeRecevier extends BroadcastReceiver {
		final String SYSTEM_DIALOG_REASON_KEY = "reason";  
		final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
		final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";  
		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (reason != null) {  
					if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
						CallingInfo call = CallService.getInstance().getCallingInfo();
						String msg = DisplayHelper.preferToRemark(TopcallApplication.context(), call.getPeer1());
						// A connected call gets the in-call notification and a ringing or waiting
						// call gets the waiting one, both labeled with the first peer's remark.
						if(CallService.getInstance().isTalking()) {
							NotifyHelper.getInstance().showCalling(call.getPeer1(), msg);
						} else {
							NotifyHelper.getInstance().showCallWaiting(call.getPeer1(), msg);
						}
						
					} else {
						reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS);
					}  
				}  
			} 
		}
	}

	private class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			
			switch(mtelManager.getPhoneType()) {
				case TelephonyManager.PHONE_TYPE_GSM:
					// getGsmSignalStrength is in ASU, and 2*ASU-113 is dBm; the absolute value
					// feeds changeNetLevel. ASU 20 gives -73 dBm, then 73, which is level 3.
					mNetLevel = changeNetLevel(Math.abs(2 * signalStrength.getGsmSignalStrength() - 113));
					ProtoLog.log("CallActivity.getConnectStatus,SignalStrength=" + mNetLevel);
					break;
					
				case TelephonyManager.PHONE_TYPE_CDMA:
					// CDMA uses the absolute dBm: -95 dBm gives 95, which is level 1.
					mNetLevel = changeNetLevel(Math.abs(signalStrength.getCdmaDbm()));
					ProtoLog.log("CallActivity.getConnectStatus,SignalStrength=" + mNetLevel);
					break;
				
				default:
					break;
			}
			// Unregisters after one reading, so reSendPeerStatus or onResume must register again
			// for a new sample.
			mtelManager.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
		}
	}
	
	public void showNetType(int netType, int signalStrength) {
		// Type 0 means the peer has not reported yet, and the bar is left unchanged.
		if(netType != 0) {
			mImgSignalStrength.setImageLevel(signalStrength);
			mImgSignalStrength.setVisibility(View.VISIBLE);
			switch(netType) {
				case ProtoConst.NetType.NET_WIFI:
					mTvSignalStrength.setText(getString(R.string.str_call_peer_type_wifi));
					mRlSignal.setVisibility(View.VISIBLE);
					break;
					
				case ProtoConst.NetType.NET_2G:
					mTvSignalStrength.setText(getString(R.string.str_call_peer_type_2g));
					mRlSignal.setVisibility(View.VISIBLE);
					break;
					
				case ProtoConst.NetType.NET_3G:
					mTvSignalStrength.setText(getString(R.string.str_call_peer_type_3g));
					mRlSignal.setVisibility(View.VISIBLE);
					break;
					
				case ProtoConst.NetType.NET_4G:
					mTvSignalStrength.setText(getString(R.string.str_call_peer_type_4g));
					mRlSignal.setVisibility(View.VISIBLE);
					break;
					
				default:
					mRlSignal.setVisibility(View.GONE);
					break;
			}
			// This final check sets the bar's visibility, hidden during video and shown otherwise,
			// whatever the switch above set.
			if(CallService.getInstance().isVideo()) {
				mRlSignal.setVisibility(View.GONE);
			} else {
				mRlSignal.setVisibility(View.VISIBLE);
			}
		}
	}
		
	public void onGetNetTypeRes(int netType, int signalStrength) {
		ProtoLog.log("CallAtivity.onGetNetTypeRes,netType="+netType+",signalStrength="+signalStrength);

		// Cached in CallService so onResume can redraw the peer's badge after the screen is
		// recreated.
		CallService.getInstance().setNetType(netType);
		CallService.getInstance().setNetStrength(signalStrength);
		showNetType(netType,signalStrength);

	}
	
	private void initVmHelper() {
		if(mVmHelper != null) {
			mVmHelper = null;
		}
		mVmHelper = new VoiceMailHelper();
		// Five energy icons in order from 0 to 4; switchMicLogo picks among them by amplitude
		// during recording.
		mVmHelper.clearResIds();
		mVmHelper.addResId(R.drawable.vm_record_energy_0);
		mVmHelper.addResId(R.drawable.vm_record_energy_1);
		mVmHelper.addResId(R.drawable.vm_record_energy_2);
		mVmHelper.addResId(R.drawable.vm_record_energy_3);
		mVmHelper.addResId(R.drawable.vm_record_energy_4);
	}
	
	private void hideAskVMailBtn() {
		mTvAskVMail.setVisibility(View.GONE);
		mBtnAskVMail.setVisibility(View.GONE);
	}
	
	private void onSwitchSurface() {
		// The surfaces keep fixed sizes, full-screen remote and corner local; only the order given
		// to switchVideoWnd changes, and the removed surface is recreated and re-added to the
		// layout.
		mIsRemoteMain = !mIsRemoteMain;
		CallService.getInstance().setIsRemoteMain(mIsRemoteMain);
		if(mIsRemoteMain) {
			mRlVideo.removeView(mSurfaceLocal);
			initSurfaceLittle();
			CallService.getInstance().switchVideoWnd(mSurfaceLocal, mSurfaceRemote);
		} else {
			mRlVideo.removeView(mSurfaceRemote);
			initSurfaceBig();
			CallService.getInstance().switchVideoWnd(mSurfaceRemote, mSurfaceLocal);
		}
	}
	
	private void initSurfaceLittle() {
		
		// Corner preview sized from dimension resources, placed bottom-left with margins; on-top Z
		// order and a translucent format let it draw over the full-screen surface, and tapping it
		// swaps the streams.
		int w = (int)getResources().getDimension(R.dimen.width_100dp);
		int h = (int)getResources().getDimension(R.dimen.width_150dp);
		int margin16dp = (int)getResources().getDimension(R.dimen.width_16dp);
		RelativeLayout.LayoutParams lcParams = new RelativeLayout.LayoutParams(w, h);
		lcParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lcParams.leftMargin = margin16dp;
		lcParams.bottomMargin = margin16dp;
		mSurfaceLocal = new SurfaceView(this);
		mSurfaceLocal.setLayoutParams(lcParams);
		mSurfaceLocal.setZOrderOnTop(true);
		mSurfaceLocal.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		
		mSurfaceLocal.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				onSwitchSurface();
			}
		});
		
		mRlVideo.addView(mSurfaceLocal);
	}
	
	private void initSurfaceBig() {
		mSurfaceRemote = new SurfaceView(this);
		mSurfaceRemote.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		mRlVideo.addView(mSurfaceRemote);
	}
	
	private void hideStopBtn(boolean hide) {
		// The panel slid away or back is the one on show: call-in while ringing, call-out
		// otherwise; each moves by its own height over 200 ms, and the top bar always moves with
		// it.
		if(CallService.getInstance().getState() == CallService.STATE_INVITED) {
			if(hide) {
				Animation animation = new TranslateAnimation(
			            Animation.RELATIVE_TO_SELF, 0.0f,
			            Animation.RELATIVE_TO_SELF, 0.0f,
			            Animation.RELATIVE_TO_SELF, 0.0f,
			            Animation.RELATIVE_TO_SELF, 1f);
				animation.setDuration(200);
				mBottomLayoutCallIn.setAnimation(animation);
				mBottomLayoutCallIn.setVisibility(View.GONE);
			} else {
				
				Animation animation = new TranslateAnimation(
			            Animation.RELATIVE_TO_SELF, 0.0f,
			            Animation.RELATIVE_TO_SELF, 0.0f,
			            Animation.RELATIVE_TO_SELF, 1f,
			            Animation.RELATIVE_TO_SELF, 0.0f);
				animation.setDuration(200);
				mBottomLayoutCallIn.setAnimation(animation);
				mBottomLayoutCallIn.setVisibility(View.VISIBLE);
			}
		} else {
			if(hide) {				
				Animation animation = new TranslateAnimation(
			            Animation.RELATIVE_TO_SELF, 0.0f,
			            Animation.RELATIVE_TO_SELF, 0.0f,
			            Animation.RELATIVE_TO_SELF, 0.0f,
			            Animation.RELATIVE_TO_SELF, 1f);
				animation.setDuration(200);
				mBottomLayoutCallOut.setAnimation(animation);
				mBottomLayoutCallOut.setVisibility(View.GONE);
			} else {
				Animation animation = new TranslateAnimation(
			            Animation.RELATIVE_TO_SELF, 0.0f,
			            Animation.RELATIVE_TO_SELF, 0.0f,
			            Animation.RELATIVE_TO_SELF, 1f,
			            Animation.RELATIVE_TO_SELF, 0.0f);
				animation.setDuration(200);
				mBottomLayoutCallOut.setAnimation(animation);
				mBottomLayoutCallOut.setVisibility(View.VISIBLE);
			}
		}
		setTopBtnAnim(hide);
	}
	
	private void onCameraSwitch() {
		// The camera change runs in a posted task rather than inside the click handler.
		postTask(mChangeCameraTask);
	}
	
	Runnable mChangeCameraTask = new Runnable() {
		
		@Override
		public void run() {
			CallService.getInstance().changeCamera();
		}
	};
	
	public void onVideoInvite() {
		// The peer invited this side to video: the invite panel is shown and the video and add
		// buttons stay disabled until it is answered.
		switchUIbetweenCallAndVideo();
		updateStatus();
		showNickAndSignal(false);
		setBtnVideoEnable(false,false);
		setBtnAddEnable(false);
	}
	
	public void onVideoStartRes(boolean accept) {
		// Refused: the voice UI returns, hidden bars slide back, and the refusal text stays for
		// two seconds before mLeaveVideoTask resets the status.
		if(accept == false) {
			showNickAndSignal(true);
			switchHelpAndCamera(false);
			switchUIbetweenCallAndVideo();
			setBtnVideoEnable(true,false);
			setBtnAddEnable(true);
			if(mHideStopBtn) {
				onBtnLayoutAll();
			}
			mHandler.postDelayed(mLeaveVideoTask, 2*1000);
		} else if(accept == true) {
			// Accepted: setting false and then switching makes the remote stream main.
			mIsRemoteMain = false;
			onSwitchSurface();
			switchUIbetweenCallAndVideo();
			setBtnVideoEnable(true,true);
			setBtnAddEnable(false);
			showNickAndSignal(false);
		}
		updateStatus();
	}
	
	public void onVideoStop(boolean isSelfStop) {
		updateStatus();
		// Acts only while video is active or pending; the status set here picks the finish text
		// shown until mLeaveVideoTask resets it two seconds later.
		switch(CallService.getInstance().getVideoStatus())
		{
			case CallService.STATE_VIDEO_TALKING:
			case CallService.STATE_VIDEO_INVITED:
			case CallService.STATE_VIDEO_INVITING:
				
				showNickAndSignal(true);
				if(mHideStopBtn) {
					onBtnLayoutAll();
				}
				switchHelpAndCamera(false);
				setBtnVideoEnable(true,false);
				setBtnAddEnable(true);
				mHandler.postDelayed(mLeaveVideoTask, 2*1000);
				if(isSelfStop) {
					CallService.getInstance().setVideoStatus(CallService.STATE_VIDEO_FINISH);
				} else {
					CallService.getInstance().setVideoStatus(CallService.STATE_VIDEO_FINISHED);
				}
				
				switchUIbetweenCallAndVideo();
				break;
		}
	}
	
	private void onBtnLayoutAll() {
		ProtoLog.log("CallActivity.onBtnAnimation, mHide="+mHide);
		// When the right panel is hidden, the tap brings it back and re-arms the 10-second
		// auto-hide; when it is showing, the pending hide is cancelled.
		if(mHide) {
			addTimer(ID_TIMER_DISMISS_BTN, DURATION_OF_DISMISS_BTN, false);
		} else {
			deleteTimer(ID_TIMER_DISMISS_BTN);
		}
		
		if(mRlVideo.getVisibility() == View.VISIBLE) {
			// During video each tap toggles the bottom and top bars; the right panel only animates
			// when its state differs from the new bar state, keeping all bars in step.
			mHideStopBtn = !mHideStopBtn? true:false;
			hideStopBtn(mHideStopBtn);
			if(mHide != mHideStopBtn) {
				setRightBtnAnim();
			}
		} else {
			setRightBtnAnim();
		}
	}
	
	private void setRightBtnAnim() {
		// Hiding slides the panel right over 200 ms and marks it hidden at the end; showing slides
		// it in and marks it shown. During video the gray overlay fades with it.
		if(!mHide) {
			Animation animation = new TranslateAnimation(
		            Animation.RELATIVE_TO_SELF, 0.0f,
		            Animation.RELATIVE_TO_SELF, 1.0f,
		            Animation.RELATIVE_TO_SELF, 0.0f,
		            Animation.RELATIVE_TO_SELF, 0.0f);
			animation.setDuration(200);
			animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					mRlRightButton.setVisibility(View.GONE);
					mImgGray.setVisibility(View.GONE);
					setBtnsStatus(true);
				}
			});
			mRlRightButton.setAnimation(animation);
			
			if(CallService.getInstance().getVideoStatus() == CallService.STATE_VIDEO_TALKING) {
				mImgGray.setVisibility(View.VISIBLE);
				Animation animation2 = new AlphaAnimation(1, 0);
				animation2.setFillAfter(true);
				animation2.setDuration(200);
				mImgGray.setAnimation(animation2);
			}
		} else {
			Animation animation = new TranslateAnimation(
		            Animation.RELATIVE_TO_SELF, 1f,
		            Animation.RELATIVE_TO_SELF, 0.0f,
		            Animation.RELATIVE_TO_SELF, 0.0f,
		            Animation.RELATIVE_TO_SELF, 0.0f);
			animation.setDuration(200);
			animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {				
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					mRlRightButton.setVisibility(View.VISIBLE);
					setBtnsStatus(false);
					
				}
			});
			mRlRightButton.setAnimation(animation);
			
			if(CallService.getInstance().getVideoStatus() == CallService.STATE_VIDEO_TALKING) {
				mImgGray.setVisibility(View.VISIBLE);
				Animation animation2 = new AlphaAnimation(0, 1);
				animation2.setFillAfter(true);
				animation2.setDuration(200);
				mImgGray.setAnimation(animation2);
			}
			
		}
	}
	
	private void setTopBtnAnim(boolean hide) {
		// The top bar slides up by its own height to hide and drops back down to show, each over
		// 200 ms.
		if(hide) {
			Animation animation = new TranslateAnimation(
		            Animation.RELATIVE_TO_SELF, 0.0f,
		            Animation.RELATIVE_TO_SELF, 0.0f,
		            Animation.RELATIVE_TO_SELF, 0.0f,
		            Animation.RELATIVE_TO_SELF, -1f);
			animation.setDuration(200);
			mRlTopAction.setAnimation(animation);
			mRlTopAction.setVisibility(View.GONE);
			
		} else {
			Animation animation = new TranslateAnimation(
		            Animation.RELATIVE_TO_SELF, 0.0f,
		            Animation.RELATIVE_TO_SELF, 0.0f,
		            Animation.RELATIVE_TO_SELF, -1f,
		            Animation.RELATIVE_TO_SELF, 0.0f);
			animation.setDuration(200);
			mRlTopAction.setAnimation(animation);
			mRlTopAction.setVisibility(View.VISIBLE);
		}
	}
	
	public void onVideoInitError(int reson) {
		// Only the generic error and the camera-open failure show a toast; any other reason just
		// reverts the UI.
		switch(reson) {
			case VideoSDK.IVideoRecordListener.ERROR_RESON_OTHER:
				PopupUI.getInstance().showToast(this, this.getResources().getString(R.string.str_call_video_init_error), Toast.LENGTH_SHORT);
				break;
				
			case VideoSDK.IVideoRecordListener.ERROR_RESON_OPEN_CAMARE_FAILED:
				PopupUI.getInstance().showToast(this, this.getResources().getString(R.string.str_call_open_camera_failed), Toast.LENGTH_SHORT);
				break;
		}
		switchUIbetweenCallAndVideo();
		setBtnVideoEnable(true,false);
		// Reset so the next video start begins with the remote stream as main.
		mIsRemoteMain = true;
	}
	
	private void switchUIbetweenCallAndVideo() {
		int status = CallService.getInstance().getVideoStatus();
		// Picks one of three layouts: the video surfaces for active or ending video, the invite
		// panel while invited, and the voice portraits otherwise.
		switch(status)
		{
			case CallService.STATE_VIDEO_TALKING:
			case CallService.STATE_VIDEO_FINISH:
			case CallService.STATE_VIDEO_INVITING:
			case CallService.STATE_VIDEO_REJECT:
			case CallService.STATE_VIDEO_FINISHED: {
				mRlVideoInvite.setVisibility(View.GONE);
				mRlVideo.setVisibility(View.VISIBLE);
				mPortrait.setVisibility(View.GONE);
				mGVPortraits2.setVisibility(View.GONE);
				mGVPortraits3.setVisibility(View.GONE);
				mRlVMailRecording.setVisibility(View.GONE);
				
				mSurfaceRemote.setVisibility(View.VISIBLE);
				mRlVMailRecording.setVisibility(View.GONE);
				mSurfaceLocal.setVisibility(View.VISIBLE);
				mRlVMailRecording.setVisibility(View.GONE);
				mBottomLayoutCallIn.setVisibility(View.GONE);
				showNickAndSignal(false);				
			}
			break;
			
			case CallService.STATE_VIDEO_INVITED:{
				mRlVideoInvite.setVisibility(View.VISIBLE);
				mRlVideo.setVisibility(View.GONE);
				mPortrait.setVisibility(View.GONE);
				mGVPortraits2.setVisibility(View.GONE);
				mGVPortraits3.setVisibility(View.GONE);
				mRlVMailRecording.setVisibility(View.GONE);
				mRlVMailRecording.setVisibility(View.GONE);
				mBottomLayoutCallIn.setVisibility(View.GONE);
				showNickAndSignal(false);
				
			}
			break;
			
			default:{
				mRlVideo.setVisibility(View.GONE);
				mSurfaceLocal.setVisibility(View.GONE);
				mSurfaceRemote.setVisibility(View.GONE);
				mRlVideoInvite.setVisibility(View.GONE);
				// Back in the voice layout, bars hidden during video are brought back before the
				// portraits are redrawn.
				if(mHideStopBtn) {
					onBtnLayoutAll();
				}
				showNickAndSignal(true);
				switchActivityUI();
			}
			break;
		}
	}
	
	private void onBtnVideoReject() {
		// The status goes back to NONE before the refusal is sent, so the UI update below shows
		// the voice layout.
		CallService.getInstance().setVideoStatus(CallService.STATE_VIDEO_NONE);
		CallService.getInstance().startVideoRes(false);
		switchUIbetweenCallAndVideo();
		setBtnAddEnable(true);
		setBtnVideoEnable(true,false);
	}
	
	private void onBtnVideoAccept() {
		switchHelpAndCamera(true);
		if(mSurfaceRemote.getVisibility() != View.VISIBLE) {
			mSurfaceRemote.setVisibility(View.VISIBLE);
		}
		
		if(mSurfaceLocal.getVisibility() != View.VISIBLE) {
			mSurfaceLocal.setVisibility(View.VISIBLE);
		}
		// The status is set to TALKING before video starts, so the UI update below picks the video
		// layout.
		CallService.getInstance().setVideoStatus(CallService.STATE_VIDEO_TALKING);
		CallService.getInstance().startVideo(mSurfaceRemote, mSurfaceLocal, 0);
		CallService.getInstance().startVideoRes(true);
		switchUIbetweenCallAndVideo();
		setBtnVideoEnable(true,true);
		setBtnAddEnable(false);
		showNickAndSignal(false);
		// Both branches arm the 10-second auto-hide; a hidden right panel is first slid back in.
		if(mHide) {
			setRightBtnAnim();
			addTimer(ID_TIMER_DISMISS_BTN, DURATION_OF_DISMISS_BTN, false);
		} else {
			addTimer(ID_TIMER_DISMISS_BTN, DURATION_OF_DISMISS_BTN, false);
		}
	}
	
	private void setBtnVideoEnable(boolean enabled, boolean videoOn) {
		if(videoOn) {
			mBtnVideo.setImageResource(R.drawable.selector_btn_call_video_on);
		} else {
			mBtnVideo.setImageResource(R.drawable.selector_btn_call_video);
		}
		mBtnVideo.setEnabled(enabled);
	}
	
	private void setBtnAddEnable(boolean enable){
		mBtnAdd.setEnabled(enable);
	}
	
	private void switchHelpAndCamera(boolean isVideo) {
		if(isVideo) {
			mCallHelp.setVisibility(View.GONE);
			mCameraSwitch.setVisibility(View.VISIBLE);
		} else {
			mCallHelp.setVisibility(View.VISIBLE);
			mCameraSwitch.setVisibility(View.GONE);
		}
	}
	
	private void showNickAndSignal(boolean show) {
		if(show) {
			mNick.setVisibility(View.VISIBLE);
			mRlSignal.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mCallStatus.getLayoutParams();
			// With nick and signal shown the status text sits lower at the smaller margin; when
			// they are hidden the larger margin keeps it from moving up into their space.
			params.topMargin = (int) getResources().getDimension(R.dimen.margin_24dp);
			mCallStatus.setLayoutParams(params);
		} else {
			mNick.setVisibility(View.GONE);
			mRlSignal.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mCallStatus.getLayoutParams();
			params.topMargin = (int) getResources().getDimension(R.dimen.margin_54dp);
			mCallStatus.setLayoutParams(params);
		}
	}

	public void notifyNetChange(int netType) {
		// Type 0 is ignored. Any other type triggers a new local report; during video a non-Wi-Fi
		// type offers to end video, and Wi-Fi closes an open prompt.
		if(netType != 0) {
			reSendPeerStatus(netType);		
			
			if(CallService.getInstance().isVideo()) {
				if(netType != ProtoConst.NetType.NET_WIFI) {
					String net = null;
					switch(netType) {
					case ProtoConst.NetType.NET_2G:
						net = this.getString(R.string.str_net_type_2G);
						break;
					case ProtoConst.NetType.NET_3G:
						net = this.getString(R.string.str_net_type_3G);
						break;
					case ProtoConst.NetType.NET_4G:
						net = this.getString(R.string.str_net_type_4G);
						break;
					}
					
					showNetChangedDialog(net);
				} else {
					if(dialog != null) {
						dialog.dismiss();
					}
				}
			}
		} 
	}
	
	private void showNetChangedDialog(String net) {
		// A new dialog replaces the stored one each time, so a later Wi-Fi change can only dismiss
		// the newest.
		dialog = new CallNetChangedDialog(this, this.getWindow().getDecorView());
		dialog.setNetMessage(net);
		dialog.setOnBtnClickListener(new CallNetChangedDialog.OnBtnClickListener() {
			
			@Override
			public void onBtnClick(int btnId) {
				// The finish button ends video the same way the video button does; every button
				// closes the dialog.
				switch(btnId)  {
					case CallNetChangedDialog.ID_FINISH_BTN: {
						// stop the video
						switchHelpAndCamera(false);
						LoginService.getInstance().stopVideo(ProtoMyInfo.getInstance().getUid(), mPeerUid);
						CallService.getInstance().stopVideo();
						onVideoStop(true);
						break;
					}
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	private int changeNetLevel(int signal) {
		// Maps a positive signal magnitude to four levels: 65 gives 4, 75 gives 3, 85 gives 2, and
		// 95 or more gives 1.
		if(signal <= 70) {
			return 4;
		} else if((signal > 70) && (signal <= 80)) {
			return 3;
		} else if((signal > 80) && (signal <= 90)) {
			return 2;
		} else {
			return 1;
		}
	}
	
	private void applyRotation(SurfaceView animView) {  

        // Overlays the animated surface with a black backing view and an image view using the same
        // layout params. The image shows the last frame, rotated for the camera in use, or the
        // call background. It turns 180 degrees over 800 ms and both overlays are removed at the
        // end.
        Bitmap bmp = CallService.getInstance().getbmpRotation();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)animView.getLayoutParams();
        final ImageView imgBack = new ImageView(this);
        imgBack.setLayoutParams(params);
        imgBack.setBackgroundColor(getResources().getColor(R.color.black));
        mRlVideo.addView(imgBack);
        
        mImgTotation = new ImageView(this);
        mImgTotation.setLayoutParams(params);
        mImgTotation.setScaleType(ImageView.ScaleType.FIT_XY);
        if(bmp != null) {
        	Matrix matrix = new Matrix();
			if(CallService.getInstance().isVideoBackCamera()) {
				matrix.postRotate(90);
			} else  {
				matrix.postRotate(-90);
			}
			
			Bitmap bm = Bitmap.createBitmap(bmp, 0, 0,  bmp.getWidth(),
					bmp.getHeight(), matrix, true);
			
			mImgTotation.setImageBitmap(bm);
        } else {
        	mImgTotation.setImageResource(R.drawable.call_page_background);
        }
        
        mRlVideo.addView(mImgTotation);
        
        // 计算中心点  
        final float centerX = (animView.getRight() + animView.getLeft()) / 2;  
        // The sums are divided as integers before becoming floats, so left 0 and right 101 give a
        // center of 50.0.
        final float centerY = (animView.getBottom() + animView.getTop()) / 2;  
        final Rotate3dAnimation rotation = new Rotate3dAnimation(0, 180, centerX, centerY, 100.0f, true);  
  
        rotation.setDuration(DURATION_OF_SWITCH_CAMERA);  
        rotation.setFillAfter(false);  
        rotation.setInterpolator(new AccelerateInterpolator()); 
        rotation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// Arms the half-duration timer whose onTimer case swaps in the rotated frame at
				// the midpoint of the flip.
				addTimer(ID_TIMER_SWITCH_CAMERA_ANIM, DURATION_OF_SWITCH_CAMERA/2, false);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mImgTotation.setVisibility(View.GONE);
				imgBack.setVisibility(View.GONE);
				mRlVideo.removeView(mImgTotation);
				mRlVideo.removeView(imgBack);
			}
		});
        mImgTotation.startAnimation(rotation);  
    } 

}
