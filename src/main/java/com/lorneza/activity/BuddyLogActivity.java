/*
 * Shows the chat history with one user (the "uid" intent extra) and lets the user send text,
 * hold-to-record voice mails, picked or quick-snapped pictures, buddy and group cards and shakes,
 * and play received voice mails. Messages come from MsgLogService, are loaded into
 * BuddyHistoryLogModel, merged by combine() and drawn by BuddyLogAdapter. Services reach this
 * instance through UIService after onResume registers it, and call addVMailItem, updateVMailItem,
 * onMsgsLoad and similar methods to push changes. Timers from addTimer/onTimer drive the recording
 * clock, the volume warning, the quick-snap countdown and the add-buddy throttle. The bottom bar
 * switches between a collapsed 50dp row and an expanded panel, and the list is translated up or
 * down to match.
 */
package com.lorneza.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.lorneza.adapter.AnimIconViewPagerAdapter;
import com.lorneza.adapter.BuddyLogAdapter;
import com.lorneza.adapter.BuddyLogIconGridAdapter;
import com.lorneza.app.TopcallApplication;
import com.lorneza.app.TopcallSettings;
import com.lorneza.audio.AudioSDK;
import com.lorneza.call.CallService;
import com.lorneza.db.DBService;
import com.lorneza.db.task.DBAddBuddyCardTask;
import com.lorneza.db.task.DBBuddyLogRemoveCalendarTask;
import com.lorneza.db.task.DBClearOutLogUnreadTask;
import com.lorneza.db.task.DBRemoveBuddyNewTask;
import com.lorneza.db.task.DBUpdateBuddyNewTask;
import com.lorneza.db.task.DBUpdateCallLogStatusTask;
import com.lorneza.download.DownloadInfo;
import com.lorneza.download.FileDownloadService;
import com.lorneza.im.IMPictureService;
import com.lorneza.image.ImageService;
import com.lorneza.image.editor.ImageUtils;
import com.lorneza.login.LoginService;
import com.lorneza.model.BuddyHistoryLogItem;
import com.lorneza.model.BuddyHistoryLogModel;
import com.lorneza.model.CalendarItem;
import com.lorneza.msg.MsgInfo;
import com.lorneza.msg.MsgLogService;
import com.lorneza.notify.NotifyHelper;
import com.lorneza.protobase.ProtoBuddyCardInfo;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoInviteInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.util.AnimIconHepler;
import com.lorneza.util.DisplayHelper;
import com.lorneza.util.MsgInfoHelper;
import com.lorneza.util.NetMonitor;
import com.lorneza.util.PhoneHelper;
import com.lorneza.util.PhoneInfo;
import com.lorneza.util.PopupUI;
import com.lorneza.util.PositionMonitor;
import com.lorneza.util.SoftInputHelper;
import com.lorneza.voicemail.VoiceMailService;
import com.lorneza.widget.LinkTextView;
import com.lorneza.widget.PopupQuickSnap;
import com.lorneza.widget.PopupVoiceMail;
import com.lorneza.widget.PopupVolumeNotice;
import com.lorneza.widget.TopcallActionBar;
import com.lorneza.widget.camera.CameraPreview;
import com.lorneza.widget.popupmenu.TopcallContextMenu;
import com.lorneza.widget.popupmenu.TopcallContextMenuItem;
import com.lorneza.widget.pulltorefresh.PullToRefreshBase;
import com.lorneza.widget.pulltorefresh.PullToRefreshListView;
import com.syrotix.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Acts as the proximity listener (speaker or earpiece), the audio playback listener (onStarted,
 * onFinished, onError) and the camera preview listener for its own chat screen.
 */
public class BuddyLogActivity extends BaseActivity implements 
				PositionMonitor.IPositionListener, AudioSDK.IPlayFileListener, CameraPreview.OnCameraStatusListener {
	
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * a returned buddy uid, a card pick and a picture pick apart.
	 */
	private static final int INTENT_BUDDY_CARD 				= 1;
	private static final int INTENT_BUDDY_PICK				= 2;
	private static final int PICK_PICTURE_RESULT_OK 		= 10;

	/**
	 * Timer ids for the addTimer/deleteTimer/onTimer mechanism; onTimer switches on these values,
	 * so each running timer must use a distinct id.
	 */
	public static final int TIMER_ID_LONG_CLICK 	= 2;
	public static final int TIMER_ID_POPUP			= 3;
	public static final int TIMER_ID_POPUP_VOLUME_NOTICE = 4;
	public static final int TIMER_ID_POPUP_RPEVIEW		 = 5;
	public static final int TIMER_ID_SEND_ADD_BUDDY_REQ = 6;
	/**
	 * Period of the repeating recording timer; each tick adds this many milliseconds to
	 * mVmRecordDuration, so recorded length is only known to the nearest 500 ms.
	 */
	private static final int TIMER_INTERVAL_POPUP	= 500;
	
	/**
	 * Longest voice mail in seconds; onTimer shows a countdown during the last 10 seconds and
	 * sends automatically once the total passes 300,000 ms.
	 */
	private static final int RECORD_DURATION_THRESHOLD = 300;
	/**
	 * Values of mLogListAnimStatus; logListAnimUp runs only from NONE and logListAnimDown only
	 * from UP, so the list is never translated twice in the same direction.
	 */
	private static final int LOG_LIST_ANIM_NONE = 1;
	private static final int LOG_LIST_ANIM_UP = 3;
	
	/**
	 * Value of the "type" extra given to ImageBucketActivity when picking photos to send.
	 */
	public static final int TYPE_CHOOSE_PHOTO	= 3;

	/**
	 * Ids of the long-click context menu entries, dispatched in onListItemLongClick's menu
	 * listener.
	 */
	public static final int CONTEXT_MENU_ID_DELETE 	= 1;
	public static final int CONTEXT_MENU_ID_COPY 	= 2;
	
	/**
	 * Ids of action bar entries, routed by onActionItemClicked; initActionbar registers the call
	 * entry plus the stick-top and clear entries under the overflow button.
	 */
	private final int MENU_ACTION_CALL		= 100;
	private final int MENU_ACTION_ITEM_CALENDAR = 101;
	private final int MENU_ACTION_ITEM_CLEAR	= 102;
	private final int MENU_ID_GROUP_CREATE	= 103;/// called group chat menu
	private final int MENU_ACTION_LBS		= 104;
	private final int MENU_ACTION_BUDDY_CARD = 105;
	private final int MENU_ACTION_SPLASH_CAMERA		= 107;
	private final int MENU_ACTION_STICKTOP = 109;/// called set top menu
	
	/**
	 * Pull-to-refresh list that shows the combined history; header pull loads older items, footer
	 * pull only completes.
	 */
	private PullToRefreshListView mLogList = null;
	private BuddyLogAdapter mAdapter = null;
	private BuddyHistoryLogModel mModel = null;
	/**
	 * Peer uid read from the intent in onCreate (0 when the extra is absent); every model load,
	 * download and send is keyed by it.
	 */
	private int mUid = -1;
	/**
	 * Distance text built by onBuddyLbsInfoRes and shown as the action bar subtitle.
	 */
	private String mDistanceStr = null;
	
	/**
	 * Entries of the long-click menu; onListItemLongClick clears and refills it for each long
	 * click.
	 */
	private List<TopcallContextMenuItem> mContextMenuStrList = new ArrayList<TopcallContextMenuItem>();
	
	private Handler mHandler = null;
	/**
	 * Proximity monitor; listening starts in onResume and stops in onPause, and its callbacks set
	 * mLockScreen.
	 */
	private PositionMonitor mMonitor = null;
	/**
	 * True while the phone is held to the ear; playFile routes audio to the earpiece instead of
	 * the speaker when set.
	 */
	private boolean mLockScreen = false;
	/**
	 * Set by the onStarted callback and cleared on finish, error, pause or stopVMail; volume keys
	 * and speaker switching act only while it is true.
	 */
	private boolean mPlaying = false;
	
	private TopcallActionBar mActionBar = null;
	/**
	 * Duration, direction and icon remembered by downloadVMail so onDownloadVMailRes can start
	 * playback once the download succeeds.
	 */
	private int mDuration = 0;
	private int mDir = 1;
	private ImageView mIvIcon  = null;
	private RelativeLayout mRlSpeak = null;
	private RelativeLayout mRLAll = null;
	private EditText mEtText = null;
	private RelativeLayout mRlSendTxtBtn = null;
	private RelativeLayout mRlMore = null;
	private RelativeLayout mRlRecordPanel = null;
	private RelativeLayout mRlBottom = null;
	private RelativeLayout mRlFunctions = null;
	private RelativeLayout mRlAnims = null;

	private ViewPager mViewPager = null;
	private ImageView mIvAnimIcon = null;
	private ImageView mIvSwitchPage1 = null;
	private ImageView mIvSwitchPage2 = null;
	private ImageView mIvMore = null;
	private ImageView mBtnCall = null;
	private ImageView mBtnPic = null;
	private ImageView mBtnQuickSnap = null;
	private ImageView mBtnSendCard = null;
	private ImageView mBtnSendShake = null;
	private ProgressBar mPBar = null;
	private View mRootView = null;
	/**
	 * True while the expanded bottom panel is open, showing either the function buttons or the
	 * animated icon pages.
	 */
	private boolean mIsMore = false;
	private AnimIconViewPagerAdapter mViewPagerAdapter = null;
	
	/**
	 * Set during recording while the finger is above the cancel line; ACTION_UP then discards
	 * instead of sending.
	 */
	private boolean mIsCancel = false;
	private PopupVoiceMail mRecordWindow = null;
	/**
	 * Name of the file being recorded and its length in milliseconds counted by timer ticks;
	 * cleanup() resets both.
	 */
	private String mVmFile = null;
	private int mVmRecordDuration = 0;
	private String mResendVM = "";
	/**
	 * File currently or last played; a tap on the same file while playing stops it, a tap on
	 * another file switches.
	 */
	private String mLastPlayVMail = "";
	private int mClickTimes = 0;
	/**
	 * Time of the last accepted playback tap, used to drop taps less than 500 ms apart.
	 */
	private long mClickStamp = 0;
	/**
	 * The voice mail whose download result should start playback; other results are ignored by
	 * onDownloadVMailRes.
	 */
	private String mDownloadVMail = "";
	/**
	 * Record flag and start time read by isRecording; set on touch down over the speak button and
	 * cleared by resetRecordStatus.
	 */
	private boolean mRecordStatus = false;
	private long mRecordStamp = 0;
	/**
	 * Dim-screen wake lock held during playback; it is not reference counted, so one release
	 * undoes any number of acquires.
	 */
	private PowerManager.WakeLock mWk = null;
	/**
	 * Whether new items should scroll the list to its end; the scroll listener clears it while the
	 * user scrolls away from the bottom.
	 */
	private boolean mStickBottom = true;
	/**
	 * Quick-snap flag and start time read by isTakingPicture to block leaving the screen during a
	 * capture.
	 */
	private boolean mIsQuickSnap = false;
	private long mQuickSnapStamp = 0;

	/**
	 * Deep copy of the row the user long-clicked; the context menu's delete and copy act on this
	 * copy after the menu closes.
	 */
	private BuddyHistoryLogItem mLongClickItem = null;
	PopupVolumeNotice mVolumeNotice = null;
	private RelativeLayout mRlCallStatus;
	private TextView mTvCallStatus;

	/**
	 * Back camera opened for a quick snap and the callback that handles the captured JPEG bytes.
	 */
	private Camera mCamera = null;
	private Camera.PictureCallback mCb = null;
	private CameraPreview mCameraPreview = null;
	private String mFolder = null;
	private String mPicName = null;
	private SurfaceView mSurfaceView = null;
	private PopupQuickSnap mPopupQuickSnap = null;
	/**
	 * Time the quick-snap preview popup appeared; the preview timer counts 3 seconds from it and 0
	 * means no popup.
	 */
	private long mPopupStamp = 0;
	private String mShowPicFile = null;
	/**
	 * Current translation state of the list, LOG_LIST_ANIM_NONE or LOG_LIST_ANIM_UP.
	 */
	private int mLogListAnimStatus = LOG_LIST_ANIM_NONE;
	/**
	 * True when a keyboard height was saved earlier, so the window pans and that height is
	 * reserved directly; false means resize mode with a measured height.
	 */
	private boolean mIsAdjustPan = true;
	/**
	 * Height reserved below the 50dp input row when the panel is expanded; raised to at least
	 * 260dp before use.
	 */
	private int mSoftInputHeight = 0;
	/**
	 * Tells StopPlayAnimationTask whether playback ended by user action; when false, the next
	 * unread incoming voice mail is auto-played.
	 */
	private boolean mIsStopManual = false;
	/**
	 * List height while the panel is collapsed; isListShouldAnimup lifts the list only while the
	 * height still equals it.
	 */
	private int mOriginalListHeight = 0;
	/**
	 * add friends
	 */
	private ImageView mIvAddBuddy;
	/**
	 * Views of the add-buddy notice bar, filled by updateAddBuddyStatus.
	 */
	private ImageView mIvIgnoreBuddy;
	private TextView mTvAddBuddy;
	private TextView mTvAddBuddyMsg;
	private RelativeLayout mRlAddBuddy;
	/**
	 * Set after an invite is sent; while true, further taps only restart the 10-minute timer that
	 * clears it.
	 */
	private boolean mHasSendAddBuddyReq = false;
	/**
	 * True when the new-buddy record for this uid has status 4, i.e. the peer invited us; the bar
	 * then offers accept and ignore.
	 */
	private boolean mReciverBuddyInvite = false;
	/**
	 * Shake limits: onMenuShake needs more than 10,000 server-stamp units since the last one and
	 * allows at most 10 per activity instance.
	 */
	private long mLastShack = 0;
	private int mNumShacks = 0;
	private long mLastHi = 0;
	/**
	 * Note attached to a received invite, shown under the notice text when non-empty.
	 */
	private String mInviteMsg = null;
	
	/**
	 * Sets the keyboard mode, wires the list and bottom panel, creates the handler, proximity
	 * monitor and wake lock, reads the invite state and asks MsgLogService to load messages if
	 * none are cached; results then arrive through onMsgsLoad.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A saved keyboard height means the window pans and reuses it; without one, the window
		// resizes and 260dp is used until the layout listener measures the real height.
		if(TopcallSettings.getInstance().getSoftInputHeight() > 0) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			mSoftInputHeight = TopcallSettings.getInstance().getSoftInputHeight();
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			mIsAdjustPan = false;
			mSoftInputHeight = (int) getResources().getDimension(R.dimen.width_260dp);
		}
		
		setContentView(R.layout.view_buddy_history_log);
		mRootView = findViewById(R.id.buddy_log);
		// In resize mode the gap between the bottom of the input bar and the bottom of the root
		// view equals the keyboard height; for example a 1920 px root and a bar ending at 1100 px
		// give 820 px.
		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if(!mIsAdjustPan) {
					int rootViewHeight = mRootView.getRootView().getHeight();
					View rlBottomCtl = findViewById(R.id.rl_bottom_ctl);
					int[] location = new int[2];
					rlBottomCtl.getLocationOnScreen(location);
					int height = location[1] + rlBottomCtl.getMeasuredHeight();
					int deff = rootViewHeight - height;
					// A positive gap is stored in settings, so the next onCreate starts in pan
					// mode with this height; a zero gap (keyboard hidden) is not stored.
					if(deff > 0 || deff > mSoftInputHeight) {
						TopcallSettings.getInstance().setSoftInputHeight(deff);
						mSoftInputHeight = deff;
					}
				}
			}
		});
		
		// Missing extra yields uid 0, which updateAddBuddyStatus reports as an error and
		// onMenuCall refuses to call.
		mUid = getIntent().getIntExtra("uid", 0);
				
		// Folder where createImgFile writes quick-snap pictures.
		mFolder = IMPictureService.getInstance().getSendFolder();
		initActionbar();

		// Initial menu holds only delete; onListItemLongClick rebuilds the list before every
		// display.
		mContextMenuStrList.add(new TopcallContextMenuItem(
				CONTEXT_MENU_ID_DELETE, getResources().getString(R.string.str_delete_item)));
		mRLAll = (RelativeLayout) findViewById(R.id.rl_all);
		mPBar = (ProgressBar) findViewById(R.id.progressBar2);
		mLogList = (PullToRefreshListView) findViewById(R.id.list_logs);
		// BOTH enables header and footer pulls; the footer's labels and drawable are nulled so
		// pulling up shows nothing, while the header uses the top progress drawable.
		mLogList.setMode(PullToRefreshBase.Mode.BOTH);
		mLogList.getLoadingLayoutProxy(false, true).setPullLabel(null);
		mLogList.getLoadingLayoutProxy(false, true).setRefreshingLabel(null);
		mLogList.getLoadingLayoutProxy(false, true).setReleaseLabel(null);
		mLogList.getLoadingLayoutProxy(false, true).setLoadingDrawable(null);
		mLogList.getLoadingLayoutProxy(true, false).setLoadingDrawable(getResources().getDrawable(R.drawable.top_progressbar));
		mModel = new BuddyHistoryLogModel(this);
		mAdapter = new BuddyLogAdapter(this, mModel);
		mLogList.setAdapter(mAdapter);
		// Link text views return false so the long press is not consumed; every other row returns
		// true, including date rows that open no menu.
		mLogList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				boolean bRet = true;
				if(view.getClass() == LinkTextView.class) {
					bRet = false;
				} else {
					// The item is read from a tag set by the adapter: the text view's tag for text
					// messages, otherwise the icon's tag or, failing that, the nickname view's
					// tag.
					BuddyLogAdapter.BaseViewHolder holder = (BuddyLogAdapter.BaseViewHolder) view.getTag();
					// timestamp rows have no context menu
					if(holder.mType != BuddyHistoryLogModel.ITEM_TYPE_DATE) {
						if(holder.mType == BuddyHistoryLogModel.ITEM_TYPE_IM_TEXT) {
							BuddyLogAdapter.IMViewHolder iholder = (BuddyLogAdapter.IMViewHolder) view.getTag();
							if(iholder != null) {
								BuddyHistoryLogItem item = (BuddyHistoryLogItem) iholder.mText.getTag();
								if(item != null) {
									mLongClickItem = item.deepClone();
									onListItemLongClick(item);
								}
							}
						} else {
							BuddyLogAdapter.LogViewHolder lholder = (BuddyLogAdapter.LogViewHolder) view.getTag();
							BuddyHistoryLogItem item = (BuddyHistoryLogItem) lholder.mIvIcon.getTag();
							if(item == null) {
								item = (BuddyHistoryLogItem) lholder.mBCNick.getTag();
							}
							if(item != null) {
								mLongClickItem = item.deepClone();
								onListItemLongClick(item);
							}
						}
					}
				}
				return bRet;
			}
		});
		// Header pull runs GetDataTask to reveal 15 older items; footer pull just ends the refresh
		// on the handler.
		mLogList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (mLogList.isHeaderShown()) {
					new GetDataTask().execute();
				} else if(mLogList.isFooterShown()) {
					postTask(new PullUpToRefresh());
				}
			}
		});	

		// PauseOnScrollListener pauses image loading during touch scrolls and flings; the override
		// also decides mStickBottom and must call super so loading resumes.
		mLogList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true,true){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// At rest, the list sticks to the bottom when the last visible position is
					// between count-1 and count+1; with 20 items, 19 sticks and 15 does not.
					if(view.getLastVisiblePosition() >= mAdapter.getCount()-1
							&& view.getLastVisiblePosition() <=  mAdapter.getCount()+1) {
						mStickBottom = true;
					} else {
						mStickBottom = false;
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mStickBottom = false;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					mStickBottom = false;
					break;
				default:
					mStickBottom = true;
				}
				super.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		
		// Must run before the invite code below, which updates the add-buddy views created here.
		initBottomCtlPanel();
		
		mHandler = new Handler();
		mMonitor = new PositionMonitor(TopcallApplication.context(), this);
		
		// Initial wake lock; onPause releases it and playFile replaces it with a fresh acquired
		// one.
		mWk = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_DIM_WAKE_LOCK, "cn"); 
		mWk.setReferenceCounted(false); 
		
		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		initCallStatusLayout();
		initAddBuddyStatusLayout();
		// Status 4 on the new-buddy record marks an invite received from this peer; the note is
		// kept only when non-empty.
		ProtoInviteInfo invite = DBService.getInstance().getBuddyNewTable().getBuddyNew(mUid);
		if(invite != null&&invite.status == 4)
			mReciverBuddyInvite = true;
		else
			mReciverBuddyInvite = false;
		if(invite!=null&&invite.msg!=null&&invite.msg.length()>0){
			mInviteMsg = invite.msg;
		}
		// Refreshes the notice bar now that the invite state is known; onResume calls it again
		// after the call bar is set.
		updateAddBuddyStatus();

		// cold start: messages still have to be loaded from the DB
		if(!MsgLogService.getInstance().hasLoadMsg(mUid)) {
			MsgLogService.getInstance().loadMsgs(mUid);
		}
	}
	
	/**
	 * The call bar appears while a one-to-one call with this uid is in progress (onResume,
	 * onLeftCall); tapping it returns to the call.
	 */
	private void initCallStatusLayout() {
		mRlCallStatus = (RelativeLayout)findViewById(R.id.rl_call_status);
		mRlCallStatus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onCallStatusClick();
			}
		});
		mTvCallStatus = (TextView)findViewById(R.id.txt_clist_status);
	}

	/**
	 * Binds the add-buddy bar; its buttons send or accept an invite and ignore a received one.
	 */
	private void initAddBuddyStatusLayout() {

		mRlAddBuddy = (RelativeLayout)findViewById(R.id.rl_add_buddy_notice);
		mIvAddBuddy = (ImageView) findViewById(R.id.iv_notify_add_buddy_btn);
		mIvIgnoreBuddy = (ImageView) findViewById(R.id.iv_notify_ignore_btn);
		mTvAddBuddyMsg = (TextView) findViewById(R.id.tv_add_buddy_apply_msg);
		mTvAddBuddy = (TextView) findViewById(R.id.tv_add_buddy);

		mIvAddBuddy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnAddBuddy();
			}
		});

		mIvIgnoreBuddy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnIgnoreBuddy();
			}
		});
	}
	/**
	 * Shows the bar only when the uid is not in the buddy table and the call bar is not visible; a
	 * buddy hides it, and while the call bar shows the bar is left unchanged.
	 */
	public void updateAddBuddyStatus() {

		if(mUid == 0) {
			ProtoLog.error("BuddyLogActivity.updateAddBuddyStatus, uid == 0");
		} else {
			ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(mUid);
			if(uinfo == null) {
				if(mRlCallStatus.getVisibility() != View.VISIBLE) {
					mRlAddBuddy.setVisibility(View.VISIBLE);
					mIvAddBuddy.setImageResource(R.drawable.selector_notify_add_buddy_send);
					// A received invite switches the main button to accept, shows ignore, and
					// shows the invite note with a 50dp bar height when a note exists; otherwise
					// the send variant hides both.
					if(mReciverBuddyInvite) {
						mIvIgnoreBuddy.setVisibility(View.VISIBLE);
						mIvAddBuddy.setImageResource(R.drawable.selector_notify_add_buddy_accept);
						mTvAddBuddy.setText(getString(R.string.str_add_buddy_invite));
						if(mInviteMsg!=null&&mInviteMsg.length()>0){
							mTvAddBuddyMsg.setText(mInviteMsg);
							mTvAddBuddyMsg.setVisibility(View.VISIBLE);
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRlAddBuddy.getLayoutParams();
							params.height = (int) getResources().getDimension(R.dimen.width_50dp);
						}
					} else {
						mIvIgnoreBuddy.setVisibility(View.GONE);
						mTvAddBuddyMsg.setVisibility(View.GONE);
						mTvAddBuddy.setText(getResources().getString(R.string.str_add_buddy_notice));
					}
				}
			} else {
				mRlAddBuddy.setVisibility(View.GONE);
			}
		}
	} 
	
	/**
	 * REORDER_TO_FRONT brings the existing call screen forward with a "return-call" action, then
	 * this screen finishes.
	 */
	protected void onCallStatusClick() {
		Intent intent = new Intent(this, CallActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("uid", mUid);
		intent.putExtra("action", "return-call");
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}

	/**
	 * No network shows a toast; a recent invite restarts the 10-minute throttle timer and warns;
	 * otherwise own nick comes from the buddy table and the peer's nick and source from the guest
	 * table, with source 6 when the guest is unknown.
	 */
	private void onBtnAddBuddy() {
		if(NetMonitor.detectNetwork(this) == ProtoConst.NetType.NET_NONE) {
			PopupUI.getInstance().showToast(this, getString(R.string.str_net_broken), Toast.LENGTH_SHORT);
		} else if(mHasSendAddBuddyReq) {
			addTimer(TIMER_ID_SEND_ADD_BUDDY_REQ, 10*60*1000, false);
			PopupUI.getInstance().showToast(this, getString(R.string.str_send_too_frequent), Toast.LENGTH_SHORT);
		} else {
			int myUid = ProtoMyInfo.getInstance().getUid();
			String myNick = "";
			ProtoUInfo myUInfo = DBService.getInstance().getBuddyTable().getBuddy(myUid);
			if(myUInfo != null && myUInfo.nick != null)
				myNick = myUInfo.nick;

			String peerNick = "";
			int source = 6;
			ProtoUInfo peerUInfo = DBService.getInstance().getGuestTable().getGuest(mUid);
			if(peerUInfo != null && peerUInfo.nick != null) {
				peerNick = peerUInfo.nick;
				source = peerUInfo.source;
			}
			// Accepting answers the peer's invite and sets the new-buddy status to 6; otherwise a
			// new invite is sent, throttled for 10 minutes, and the record set to status 3 through
			// an async DB task.
			if(mReciverBuddyInvite){
				LoginService.getInstance().acceptBuddy(ProtoConst.InviteAction.ACTION_INVITE_ACCEPT,myUid,myNick,mUid,peerNick,source);
				DBService.getInstance().getBuddyNewTable().updateNewBuddyStatus(mUid,6);
			} else {

				LoginService.getInstance().inviteBuddy(myUid, myNick, mUid, peerNick, source,"");
				mHasSendAddBuddyReq = true;
				addTimer(TIMER_ID_SEND_ADD_BUDDY_REQ, 10*60*1000, false);
				DBUpdateBuddyNewTask task = new DBUpdateBuddyNewTask(mUid,3,DBUpdateBuddyNewTask.TYPE_UPDATE_STATUS);
				DBService.getInstance().post(task);
				if(!mReciverBuddyInvite)
					PopupUI.getInstance().showToast(TopcallApplication.context(),getResources().getString(R.string.str_invite_send),Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Acts only when an invite was received: sends the ignore action, then drops the invite notice
	 * and its record via onIgnoreBuddyInvite.
	 */
	private void onBtnIgnoreBuddy(){
		if(NetMonitor.detectNetwork(this) == ProtoConst.NetType.NET_NONE) {
			PopupUI.getInstance().showToast(this, getString(R.string.str_net_broken), Toast.LENGTH_SHORT);
		} else {
			int myUid = ProtoMyInfo.getInstance().getUid();
			String myNick = "";
			ProtoUInfo myUInfo = DBService.getInstance().getBuddyTable().getBuddy(myUid);
			if(myUInfo != null && myUInfo.nick != null)
				myNick = myUInfo.nick;

			String peerNick = "";
			int source = 6;
			ProtoUInfo peerUInfo = DBService.getInstance().getGuestTable().getGuest(mUid);
			if(peerUInfo != null && peerUInfo.nick != null) {
				peerNick = peerUInfo.nick;
				source = peerUInfo.source;
			}
			if(mReciverBuddyInvite){
				LoginService.getInstance().acceptBuddy(ProtoConst.InviteAction.ACTION_INVITE_IGNORE,myUid,myNick,mUid,peerNick,source);
				onIgnoreBuddyInvite();
			}
		}

	}
	
	/**
	 * Adds the call icon and an overflow button whose id Integer.MAX_VALUE matches no case in
	 * onActionItemClicked; the stick-top title reflects the stored state.
	 */
	private void initActionbar() {
		mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
		mActionBar.addMenu(R.drawable.history_log_call, MENU_ACTION_CALL);
		
		View more = mActionBar.addMenu(R.drawable.more, Integer.MAX_VALUE);
		
		ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(mUid);
		mActionBar.addMenuMoreItem(MENU_ACTION_STICKTOP, getResources().getDrawable(R.drawable.icon_menu_top), getResources().getString(R.string.str_stick_top),more);
		if(uinfo != null && uinfo.isStickTop()) {
			mActionBar.updateMenuTitle(MENU_ACTION_STICKTOP, getResources().getString(R.string.str_cancel_stick_top));
		}
		mActionBar.addMenuMoreItem(MENU_ACTION_ITEM_CLEAR, getResources().getDrawable(R.drawable.menu_delete), getResources().getString(R.string.str_clear), more);
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
			@Override
			public void onActionClicked(View view, int actionId) {
				onActionItemClicked(view, actionId);
			}
		});
		setActionBar(mActionBar);
	}
	
	/**
	 * Dispatches action bar taps; HOME first collapses an open panel, then leaves only when no
	 * quick snap is in progress, stopping playback before finishing.
	 */
	private void onActionItemClicked(View view, int actionId) {
		switch(actionId) {
		case MENU_ACTION_CALL:
			onMenuCall();
			break;

		case MENU_ACTION_ITEM_CALENDAR:
			onMenuReserve();
			break;
		case MENU_ACTION_ITEM_CLEAR:
			onMenuClear();
			break;
		case MENU_ID_GROUP_CREATE:
			onMenuAddGroup();
			break;
		case MENU_ACTION_LBS:
			onMenuLbs();
			break;
		case MENU_ACTION_BUDDY_CARD:/// called buddy card menu case;
			onMenuBuddyCard();
			break;
		case MENU_ACTION_SPLASH_CAMERA:
			takePictureNoPreview();
			break;
		case MENU_ACTION_STICKTOP:/// called set top case
			onMenuStickTop();
			break;
		case TopcallActionBar.HOME:
			deleteTimer(TIMER_ID_POPUP);
			if(mIsMore) {
				mIvMore.setVisibility(View.VISIBLE);
				mRlSendTxtBtn.setVisibility(View.GONE);
				onBtnMore();
			}

			if(!isTakingPicture()) {
				mIsStopManual = true;
				stopVMail();
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
			break;
		}
	}

	/**
	 * Registers with UIService so service callbacks reach this instance, restarts the proximity
	 * monitor, refreshes the list after 100 ms and updates the call and add-buddy bars.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
        UIService.getInstance().setBuddyHistoryLogActivity(this);
        UIService.getInstance().setViewId(UIService.UI_VIEW_BUDDY_HISTORY_LOG);
        
        // The collapsed list height is captured only while collapsed; before the first layout pass
        // it may still read 0.
        if(!mIsMore) {
			mOriginalListHeight = mLogList.getHeight();
		}
		mActionBar.setTitle(DisplayHelper.preferToRemark(this, mUid));
		mMonitor.startListen();
		if(mIsMore) {
			mRlMore.setVisibility(View.VISIBLE);
		} else {
			hideBottomPanel();
		}
        
        // The delay lets the layout settle; RefreshListTask reloads from MsgLogService and queues
        // downloads for unread first-screen files.
        RefreshListTask task = new RefreshListTask();
        mHandler.postDelayed(task, 100);

        NotifyHelper.getInstance().clearVoiceMailInvite(mUid);

        // Tells the download service this uid's log is open; onDestroy sends the matching quit
        // call.
        FileDownloadService.getInstance().onBuddyLogChange(mUid, 0, false);
        
		// On Samsung phones the audio mode, call volume and Bluetooth routing are prepared before
		// any playback.
		if(PhoneInfo.getInstance().getBrand() == PhoneHelper.PHONE_SAMSUNG)
        {
        	CallService.getInstance().getCallMgr().getHelper().setMode(AudioManager.MODE_IN_COMMUNICATION);
        	CallService.getInstance().getCallMgr().getHelper().setCallVolume();
        	CallService.getInstance().getCallMgr().getHelper().startBluetooth();
        }
        // Shows the call bar only for a call whose first peer is this uid and which is not a
        // three-way call.
        if((CallService.getInstance().isCalling() || CallService.getInstance().isTalking() )
        		&& !CallService.getInstance().getCallingInfo().isCall3rd()
        		&& CallService.getInstance().getCallingInfo().getPeer1() == mUid) {
        	mRlCallStatus.setVisibility(View.VISIBLE);
        	String nick = DisplayHelper.preferToRemark(TopcallApplication.context(), mUid);
        	if(nick != null) {
        		mTvCallStatus.setText(getString(R.string.str_call_return) + ":" + nick);
        	}
        }

        updateAddBuddyStatus();
	}
	
	/**
	 * Stops proximity listening and playback, restores the audio mode unless a call is active,
	 * marks messages and calls as handled, clears the record flag and drops the wake lock,
	 * ignoring release errors.
	 */
	@Override
	public void onPause() {
		super.onPause();
		mMonitor.stopListen();
		if(mPlaying) {
			CallService.getInstance().stopPlayFile();
			mPlaying = false;
		}
		
		if(!CallService.getInstance().isTalking()) {
			CallService.getInstance().getCallMgr().getHelper().resetMode();
		}
		updateUnhandleStatus();
		
		resetRecordStatus();
		
		if(mWk != null) {
			try {
				mWk.release();
			} catch(Throwable th) {
			}
		}
	}
	
	/**
	 * Unregisters from UIService so callbacks stop reaching this instance, tells the download
	 * service the log closed, and frees image memory.
	 */
	@Override
	public void onDestroy() {
		ProtoLog.log("BuddyLogActivity.onDestroy. uid = "+mUid);
		UIService.getInstance().setBuddyHistoryLogActivity(null);
        FileDownloadService.getInstance().onBuddyLogQuit(mUid, 0, false);
		ImageService.getInstance().releasePixelArray();
		ImageLoader.getInstance().clearMemoryCache();
		super.onDestroy();
	}

	/**
	 * At the ear, audio goes to the earpiece and mRLAll is shown, but only while something is
	 * playing; mLockScreen is set either way for later playback.
	 */
	@Override
	public void onPositionEar() {
		mLockScreen = true;
		if(mPlaying) {
			CallService.getInstance().getCallMgr().getHelper().setSpeakerOn(false);
			mRLAll.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Away from the ear, the speaker is used during playback and mRLAll is always hidden.
	 */
	@Override
	public void onPositionSpeaker() {
		mLockScreen = false;
		if(mPlaying) {
			CallService.getInstance().getCallMgr().getHelper().setSpeakerOn(true);
		}
		mRLAll.setVisibility(View.GONE);
	}
	
	/**
	 * HOME is not handled; BACK first collapses an open panel and is consumed, is also consumed
	 * during a quick snap, and otherwise stops playback and falls through to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = true;
		switch(keyCode) {
		case KeyEvent.KEYCODE_HOME:
			return false;
		case KeyEvent.KEYCODE_BACK:
			deleteTimer(TIMER_ID_POPUP);
			if(mIsMore) {
				mIvMore.setVisibility(View.VISIBLE);
				mRlSendTxtBtn.setVisibility(View.GONE);
				onBtnMore();
				return bRet;
			}
			if(isTakingPicture()) {
				return bRet;
			}
			mIsStopManual = true;
			stopVMail();
			break;
		// Volume keys change the music stream only while playing, then still pass to super.
		case KeyEvent.KEYCODE_VOLUME_UP:
			if(mPlaying) {
				onVolumnUp();
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if(mPlaying) {
				onVolumnDown();
			}
			break;
		}
		bRet = super.onKeyDown(keyCode, event);
		return bRet;
	}
	
	/**
	 * On each finger down, a touch above the text box hides the keyboard and restores the more
	 * button; a touch outside the bottom bar while expanded collapses it. Always returns false
	 * after dispatching to super.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_DOWN) {
			ProtoLog.log("BuddyLogActivity.dispatchTouchEvent, down.");
			View v = getCurrentFocus();
			if(isShouldHideInput(v, ev)) {
				SoftInputHelper.hideSoftInput(TopcallApplication.context(), v);
				mIvMore.setVisibility(View.VISIBLE);
				mRlSendTxtBtn.setVisibility(View.GONE);
			} 
			// Each open sub-panel collapses through the method for the other one: onBtnMore with
			// functions visible, onBtnIcon with icons visible, since each toggles mIsMore off in
			// that case.
			if(isShouldHideBottomPanel(v, ev) && mIsMore) {
				if(mRlFunctions.getVisibility() == View.VISIBLE) {
					onBtnMore();
				} else {
					onBtnIcon();
				}
			}
		}
		super.dispatchTouchEvent(ev);
		return false;
	}
	
	/**
	 * Only the Y coordinate is tested: any touch at or above the top edge of the visible text box
	 * counts, whatever its X.
	 */
	private boolean isShouldHideInput(View  v, MotionEvent event) {
		boolean bRet = false;
		if(mEtText.getVisibility() == View.VISIBLE) {
			int[] location = new int[2];
			mEtText.getLocationInWindow(location);
			int left = location[0];
			int top = location[1];
			
			int evY = (int) event.getY();
			if(evY <= top) {
				bRet = true;
			}
		}
		return bRet;
	}
	
	/**
	 * Hit test against the bottom bar's rectangle, with the right edge taken as the phone width;
	 * true means the touch fell outside the bar.
	 */
	private boolean isShouldHideBottomPanel(View v, MotionEvent event) {
		boolean bRet = false;
		if(mRlBottom.getVisibility() == View.VISIBLE) {
			int[] location = new int[2];
			mRlBottom.getLocationInWindow(location);
			int left = location[0];
			int top = location[1];
			
			int bottom = top + mRlBottom.getHeight();
			int right = left + mRlBottom.getWidth();
			right = PhoneHelper.getPhoneWidth(TopcallApplication.context());
			if(event.getX() >= left &&
			   event.getX() <= right &&
			   event.getY() >= top &&
			   event.getY() <= bottom) {
				bRet = false;
			} else {
				bRet = true;
			}
		}
		return bRet;
	}
	
	/**
	 * Resends only when the local file still exists, marking the stored message as uploading and
	 * sending before updating the displayed row.
	 */
	public void onVMailResend(String file) {
		mResendVM = file;
		
		File f = new File(mResendVM);
		if(f.exists()) {
			MsgInfo info = MsgLogService.getInstance().getMsgInfo(mResendVM);
			info.fileStatus = ProtoConst.FileStatus.STATUS_UPLOAD;
			info.status = ProtoConst.MsgStatus.STATUS_SENDING;
			
			VoiceMailService.getInstance().sendVoiceMail(info);
			mModel.updateDisplayVMailStatus(mResendVM, ProtoConst.MsgStatus.STATUS_SENDING, ProtoConst.FileStatus.STATUS_UPLOAD, MsgInfo.STATUS_READ);
			mAdapter.notifyDataSetChanged();
		}
	}
		
	/**
	 * Ignored while recording and for taps under 500 ms apart; a tap on the file already playing
	 * stops it, any other tap starts it and re-acquires the wake lock.
	 */
	public void playFile(String file, String tx, ImageView iv, ImageView ivRedPoint, int dir, int duration) {
		if(isRecording()) {
			return;
		}

		// Example: taps at 1,000 ms and 1,300 ms; the second is dropped since 300 < 500, and
		// mClickStamp keeps the first time.
		if(mClickStamp != 0 && (Calendar.getInstance().getTimeInMillis() - mClickStamp < 500)) {
			ProtoLog.log("BuddyLogActivity.playFile, click too Frequently");
			return;
		}
		
		mClickStamp = Calendar.getInstance().getTimeInMillis();
		ProtoLog.log("BuddyLogActivity.playFile, file="+file+", clickTimes="+mClickTimes+", dir="+dir+", duration="+duration);
		if(mLastPlayVMail != null && mLastPlayVMail.equals(file) && mClickTimes % 1 == 0   && mPlaying 
				) {
			mIsStopManual = true;
			CallService.getInstance().stopPlayFile();
			initPlayStatus();
			mAdapter.stopPlayAnimation(file);
		} else {
			// Switching to another file while one plays marks the old stop as manual, so its
			// finish callback does not auto-play the next voice mail.
			if(mLastPlayVMail != null && !mLastPlayVMail.isEmpty() && !mLastPlayVMail.equals(file)  && mPlaying) {
				mIsStopManual = true;
			}

			// The proximity state picks the route: earpiece when held to the ear, speaker
			// otherwise; the file path and tx are passed on unchanged.
			if(mLockScreen) {
				CallService.getInstance().getCallMgr().getHelper().setSpeakerOn(false);
				CallService.getInstance().startPlayFile(file, tx, this);
			} else {
				CallService.getInstance().getCallMgr().getHelper().setSpeakerOn(true);
				CallService.getInstance().startPlayFile(file, tx, this);
			}
			mLastPlayVMail = file;
			mClickTimes++;
			mDuration = duration;
			mAdapter.startPlayAnimation();
			checkVolume();
			
			
			// A new wake lock is created and acquired on every start; onFinished, onError and
			// onPause release it.
			if(mWk != null) {
				try {
					mWk.release();
				} catch(Throwable th) {
				}
				try {
					mWk = ((PowerManager) getSystemService(Context.POWER_SERVICE))
			                .newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_DIM_WAKE_LOCK, "cn"); 
					mWk.acquire();
					mWk.setReferenceCounted(false);
				} catch(Throwable th) {
					ProtoLog.error("BuddyLogActivity.playFile, wake lock aquire exception, th="+th.getMessage());
				}
			} else {
				try {
					mWk = ((PowerManager) getSystemService(Context.POWER_SERVICE))
			                .newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_DIM_WAKE_LOCK, "cn"); 
					mWk.acquire();
					mWk.setReferenceCounted(false);
				} catch(Throwable th) {
					ProtoLog.error("BuddyLogActivity.playFile, wake lock aquire exception, th="+th.getMessage());
				}
			}
		}

	}
	
	@Override
	public void onStarted(String filename) {
		ProtoLog.log("BuddyLogActivity.onStarted");
		mPlaying = true;
	}

	@Override
	public void onProgress(int played_bytes) {
		
	}

	/**
	 * Posts the stop task with the manual flag, so a natural end can auto-play the next unread
	 * incoming voice mail, then clears the last-played file.
	 */
	@Override
	public void onFinished(String filename) {
		ProtoLog.log("BuddyLogActivity.onFinished, filename="+filename);
		mPlaying = false;
		if(mWk != null) {
			try {
				mWk.release();
			} catch(Throwable th) {
			}
		}
		StopPlayAnimationTask task = new StopPlayAnimationTask(filename, mIsStopManual);
		postTask(task);
		cleanup();
	}

	/**
	 * Logs the error code, clears playing state and releases the wake lock; the stop task is built
	 * without the manual flag, so it too may advance to the next unread file.
	 */
	@Override
	public void onError(int error) {
		switch(error) {
		case AudioSDK.ERROR_NOTFOUND_FILE:
			ProtoLog.log("BuddyLogActivity.onError, errCode="+error+", ERROR_NOTFOUND_FILE");
			break;
		case AudioSDK.ERROR_INVALID_FILE:
			ProtoLog.log("BuddyLogActivity.onError, errCode="+error+", ERROR_INVALID_FILE");
			break;
		default:
			ProtoLog.log("BuddyLogActivity.onError, errCode="+error);
			break;
		}
		mPlaying = false;
		if(mWk != null) {
			try {
				mWk.release();
			} catch(Throwable th) {
			}
		}
		StopPlayAnimationTask task = new StopPlayAnimationTask(mLastPlayVMail);
		postTask(task);
	}
	
	/**
	 * Rebuilds the model from MsgLogService, reloads invite state, combines and redraws; when
	 * items were added to a non-empty log, two more rows are revealed.
	 */
	public void refreshHistoryList(boolean stickBottom) {
		ProtoLog.log("BuddyLogActivity.refreshHistoryList.");
		if(mUid > 0) {
			mLogList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
			int oldLogsNum = mAdapter.getAllCount();
			mModel.cleanLogs();
			HashMap<String, MsgInfo> ams = MsgLogService.getInstance().getMsgs(mUid);
	        if(ams != null && ams.size() > 0) {
	        	mModel.addMsgItems(ams);
	        }
			ProtoInviteInfo invite = DBService.getInstance().getBuddyNewTable().getBuddyNew(mUid);
			if(invite != null&&invite.status == 4)
				mReciverBuddyInvite = true;
			else
				mReciverBuddyInvite =false;
	       	updateAddBuddyStatus();

	       	
	       	// Growth is measured with getAllCount on the old and rebuilt model; an empty previous
	       	// log (0) never reveals extra rows.
	       	if(mAdapter.getAllCount() > oldLogsNum 
					&& oldLogsNum != 0) {
				mModel.addShowItems(2);
			}
			mModel.combine();
			mAdapter.notifyDataSetChanged();
			
			if(mStickBottom) {
				mLogList.setSelection(mAdapter.getCount() - 1);
			}
			
			// After 500 ms, when the panel is open and the rows would be hidden under it, the list
			// is lifted; the same step follows addVMailItem, addCallItem and onMsgsLoad.
			postTask(new Runnable() {
				@Override
				public void run() {
					if(isListShouldAnimup() && mIsMore) {
						logListAnimUp();
					}
				}
			}, 500);
		}
	}
	
	public void showReservePanel(CalendarItem item) {
	}

	/**
	 * An incoming call aborts a recording in progress: the popup is closed, the file discarded and
	 * the recording timer stopped.
	 */
	public void onCallIn() {
		if(isRecording()) {
			if(mRecordWindow != null) {
				mRecordWindow.dismiss();
				mRecordWindow = null;
			}
			recordCancel();
			cleanup();
			deleteTimer(TIMER_ID_POPUP);
			ProtoLog.log("BuddyLogActivity.onCallIn, stop recording");
		}
	}
	
	/**
	 * Resets per-recording and last-played state; run after each recording ends and after each
	 * playback finishes.
	 */
	private void cleanup() {
		mLastPlayVMail = "";
		mIsCancel = false;
		mVmFile = "";
		mVmRecordDuration = 0;
	}
	
	/**
	 * Runs after GetDataTask revealed older rows; rebuilds the model, then positions the list so
	 * the rows that were on screen stay roughly in view.
	 */
	private void pullToRefresh() {
		mLogList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
		int oldSize = mAdapter.getCount();
		mModel.cleanLogs();
		HashMap<String, MsgInfo> ams = MsgLogService.getInstance().getMsgs(mUid);
        if(ams != null && ams.size() > 0) {
        	 mModel.addMsgItems(ams);
        }
     	ProtoInviteInfo invite = DBService.getInstance().getBuddyNewTable().getBuddyNew(mUid);
		if(invite != null&&invite.status == 4)
			mReciverBuddyInvite = true;
		else
			mReciverBuddyInvite =false;
       	updateAddBuddyStatus();

       	mModel.combine();
		mAdapter.notifyDataSetChanged();
		// Example: 20 rows before, 35 after, visible span 8 gives 35-20-7+2 = 10; any result below
		// 1 becomes 1.
		int posistion = mAdapter.getCount() - oldSize - (getListVisibleItemsCount() - 1) + 2;
		
		ProtoLog.log("BuddyLogActivity.pullToRefresh, getListVisibleItemsCount()="+getListVisibleItemsCount()+", position="+posistion);
		if(posistion < 1) {
			posistion = 1;
		}
		mLogList.setSelection(posistion);
	}
	
	/**
	 * Last minus first visible position, one less than the number of rows on screen.
	 */
	private int getListVisibleItemsCount() {
		int ret = mLogList.getLastVisiblePosition() - mLogList.getFirstVisiblePosition();
		return ret;
	}
	
	/**
	 * Text rows get copy and delete, all other rows only delete; the menu title is the peer's
	 * display name and its actions use mLongClickItem.
	 */
	public void onListItemLongClick(BuddyHistoryLogItem item) {
		String nick = DisplayHelper.preferToRemark(this, item.uid);
		
		if(item.type == BuddyHistoryLogModel.ITEM_TYPE_IM_TEXT) {
			mContextMenuStrList.clear();
			mContextMenuStrList.add(0, new TopcallContextMenuItem(
					CONTEXT_MENU_ID_COPY, getResources().getString(R.string.str_copy)));
			mContextMenuStrList.add(new TopcallContextMenuItem(
				CONTEXT_MENU_ID_DELETE, getResources().getString(R.string.str_delete_item)));
			
			mLongClickItem = item.deepClone();
			
		} else if(item.type == BuddyHistoryLogModel.ITEM_TYPE_PIC) {
			mLongClickItem = item.deepClone();
		}
		
		if(item.type != BuddyHistoryLogModel.ITEM_TYPE_IM_TEXT) {
			mContextMenuStrList.clear();
			mContextMenuStrList.add(new TopcallContextMenuItem(
					CONTEXT_MENU_ID_DELETE, getResources().getString(R.string.str_delete_item)));
		}
		TopcallContextMenu menu = new TopcallContextMenu(this, getWindow().getDecorView(),
				mContextMenuStrList, nick);
		menu.setOnMenuItemClickListener(new TopcallContextMenu.onMenuItemClickListener() {
			@Override
			public void OnMenuItemClick(int menuId) {
				switch(menuId) {
				case CONTEXT_MENU_ID_DELETE:
					onMenuDelete(mLongClickItem);
					break;
				case CONTEXT_MENU_ID_COPY:
					onMenuCopy(mLongClickItem);
					break;
				}
			}
		});
		menu.show();
	}
	
	/**
	 * Ignored while recording; the uid must match this log; during an active call checkReturnCall
	 * handles it, otherwise a new call screen opens.
	 */
	public void onBtnCall(int uid) {
		if(isRecording()) {
			return;
		}

		if(uid != mUid) {
			ProtoLog.error("BuddyLogActivity.onBtnCall, uid != mUid, uid="+uid+", mUid="+mUid);
		} else {
			if(CallService.getInstance().isTalking()) {
				checkReturnCall();
			} else {
				Intent intent = new Intent(this, CallActivity.class);
				intent.putExtra("action", "create-call");
				intent.putExtra("uid", uid);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		}
	}
	
	/**
	 * Refuses uid 0 and the user's own uid, stops playback first, then either returns to the
	 * active call or starts a new one.
	 */
	private void onMenuCall() {
		if(mUid != 0 && mUid != TopcallSettings.getInstance().getUid()) {
			mIsStopManual = true;
			stopVMail();
			if(CallService.getInstance().isTalking()) {
				checkReturnCall();
			} else {
				Intent intent = new Intent(this, CallActivity.class);
				intent.putExtra("action", "create-call");
				intent.putExtra("uid", mUid);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		}
	}
	
	/**
	 * Opens the calendar list when entries exist for this uid, otherwise the editor with an empty
	 * "uuid" for a new entry.
	 */
	private void onMenuReserve() {
		if(mUid > 0) {
			ArrayList<CalendarItem> calendars = DBService.getInstance().getCalendarTable().getCalendars(mUid);
			if(calendars.size() > 0) {
				Intent intent = new Intent(this, BuddyCalendarActivity.class);
				intent.putExtra("uid", mUid);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			} else {
				Intent intent = new Intent(this, CalendarEditActivity.class);
				intent.putExtra("uid", mUid);
				intent.putExtra("uuid", "");
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		}
	}
	
	/**
	 * Clears the displayed rows and removes every stored message for this uid.
	 */
	private void onMenuClear() {
		mModel.cleanLogs();
		MsgLogService.getInstance().removeMsg(mUid);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Toggles the stick-top state of this buddy or guest.
	 */
	private void onMenuStickTop(){
		// The uid is looked up as a buddy first, then as a guest, and the changed record is
		// written back to the same table before the call log is flagged as changed.
		boolean isGuest = false;
		ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(mUid);
		if(uinfo == null) {
			uinfo = DBService.getInstance().getGuestTable().getGuest(mUid);
			isGuest = true;
		}
		if(uinfo != null && !uinfo.isStickTop()) {  /// called set stick top here
			uinfo.setStickTop(true);
			if(isGuest) {
				DBService.getInstance().getGuestTable().addGuest(uinfo);
			} else {
				DBService.getInstance().getBuddyTable().addBuddy(uinfo);
			}
			DBService.getInstance().setCallLogDirty(true);
			mActionBar.updateMenuTitle(MENU_ACTION_STICKTOP, getResources().getString(R.string.str_cancel_stick_top));
		} else if(uinfo != null && uinfo.isStickTop()) {
			uinfo.setStickTop(false);
			if(isGuest) {
				DBService.getInstance().getGuestTable().addGuest(uinfo);
			} else {
				DBService.getInstance().getBuddyTable().addBuddy(uinfo);
			}
			DBService.getInstance().setCallLogDirty(true);
			mActionBar.updateMenuTitle(MENU_ACTION_STICKTOP, getResources().getString(R.string.str_stick_top));
		}
	}
	
	private void onMenuLbs() {
		Intent intent = new Intent(this, LbsActivity.class);
		intent.putExtra("uid", mUid);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	/**
	 * The picker allows one card and filters out the current peer; the choice returns through
	 * onActivityResult with INTENT_BUDDY_PICK.
	 */
	private void onMenuBuddyCard() {
		int[] fuids = { mUid };
		Intent i = new Intent(this, CardPickActivity.class);
		i.putExtra("max", 1);
		i.putExtra("filter_uids", fuids);
		startActivityForResult(i, INTENT_BUDDY_PICK);
	}
	
	/**
	 * Only buddies can be shaken; a shake sends the action, vibrates this phone for 3 seconds and
	 * records a local outgoing text row.
	 */
	private void onMenuShake() {
        ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(mUid);
        if (uinfo == null) {
            alertNotBuddy();
        } else {
            // Example: the last shake at stamp 50,000 blocks another until the stamp passes
            // 60,000; the eleventh attempt is refused regardless of time.
            long now = LoginService.getInstance().getServerStamp();
            if((mLastShack == 0 || now - mLastShack > 10*1000)
                && mNumShacks < 10) {
                mLastShack = now;
                mNumShacks++;
                LoginService.getInstance().sendMagicAction(mUid, ProtoConst.MagicAction.MAGIC_ACTION_SHAKE);
                PhoneHelper.Vibrate(this, 3000);

                int uid = TopcallSettings.getInstance().getUid();
                long stamp = LoginService.getInstance().getServerStamp();
                String msg = getResources().getString(R.string.str_magic_shake);

                // The row is stored as received with its file downloaded, so it is only displayed
                // and logged, not sent as a text message.
                MsgInfo info = new MsgInfo();
                info.uid = mUid;
                info.type = MsgInfo.MSG_TYPE_TEXT;
                info.dir = MsgInfo.CHAT_DIR_OUT;
                info.sstamp = stamp;
                info.lstamp = stamp;
                info.file = msg;
                info.duration = 0;
                info.size = 0;
                info.status = ProtoConst.MsgStatus.STATUS_RECVED;
                info.fileStatus = ProtoConst.FileStatus.STATUS_DOWNLOAD_SUCCESS;
                info.read = MsgInfo.STATUS_UNREAD;
                info.uuid = UUID.randomUUID().toString();
                VoiceMailService.getInstance().addBuddyLogImItem(info);
                MsgLogService.getInstance().addMsg(info);
            }
        }
	}
	
	/**
	 * Only text rows are copied; the message text is used as both the clip label and its content.
	 */
	private void onMenuCopy(BuddyHistoryLogItem item) {
		if(item != null) {
			if(item.type == BuddyHistoryLogModel.ITEM_TYPE_IM_TEXT) {
				ClipboardManager cbm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clipData = ClipData.newPlainText(item.msgFile, item.msgFile);
				cbm.setPrimaryClip(clipData);
			}
		}
	}

	/**
	 * Drops the invite notice message, found by the uuid the model holds, and removes the
	 * new-buddy record through an async DB task.
	 */
	public void onIgnoreBuddyInvite() {
		String uuid = mModel.getBuddyInviteUUid();
		if(uuid != null) {
			MsgLogService.getInstance().removeMsg(mUid, MsgInfoHelper.MSG_TYPE_NOTIFY, uuid);
		}

		DBRemoveBuddyNewTask task = new DBRemoveBuddyNewTask(mUid);
		DBService.getInstance().post(task);
	}
	
	/**
	 * Removes the stored message for the row's type, flags the call log as changed, then removes
	 * the row from the model and redraws.
	 */
	private void onMenuDelete(BuddyHistoryLogItem item) {
		ArrayList<BuddyHistoryLogItem> removeList = mModel.getCombineItems(item);

		// Call rows may stand for several merged calls; every merged uuid is collected so all are
		// removed from the store together.
		if(item.type == BuddyHistoryLogModel.ITEM_TYPE_CALL) {
			HashMap<String, Integer> dels = new HashMap<String, Integer>();
			dels.put(item.uuid, MsgInfoHelper.MSG_TYPE_CALL);
			if(removeList != null && removeList.size() > 0) {
				for(int i = 0; i < removeList.size(); i++) {
					BuddyHistoryLogItem tmp = removeList.get(i);
					dels.put(tmp.uuid, MsgInfoHelper.MSG_TYPE_CALL);
				}
			}
			mModel.removeCombineItems(item);
			MsgLogService.getInstance().removeMsgs(dels);
		} else if(item.type == BuddyHistoryLogModel.ITEM_TYPE_CALENDAR) {
			DBBuddyLogRemoveCalendarTask task = new DBBuddyLogRemoveCalendarTask(item.peer, item.createTs);
			DBService.getInstance().post(task);
		} else if(item.type == BuddyHistoryLogModel.ITEM_TYPE_VOICE_MAIL) {
			// Voice mails and pictures are keyed by file path, the other types by uuid.
			VoiceMailService.getInstance().onVoiceMailRemove(item.msgFile);
			MsgLogService.getInstance().removeMsg(mUid, MsgInfo.MSG_TYPE_VM, item.msgFile);
		} else if(item.type == BuddyHistoryLogModel.ITEM_TYPE_BUDDY_CARD) {
			MsgLogService.getInstance().removeMsg(mUid, MsgInfoHelper.MSG_TYPE_BUDDY_CARD, item.uuid);
		} else if(item.type == BuddyHistoryLogModel.ITEM_TYPE_IM_TEXT) {
			MsgLogService.getInstance().removeMsg(mUid, MsgInfo.MSG_TYPE_TEXT, item.uuid);
		} else if(item.type == BuddyHistoryLogModel.ITEM_TYPE_PIC) {
			MsgLogService.getInstance().removeMsg(mUid, MsgInfo.MSG_TYPE_PIC, item.msgFile);
		} else if(item.type == BuddyHistoryLogModel.ITEM_TYPE_GROUP_CARD) {
			MsgLogService.getInstance().removeMsg(mUid, MsgInfoHelper.MSG_TYPE_GROUP_CARD, item.uuid);
		}
		
		DBService.getInstance().setCallLogDirty(true);
		mModel.deleteItem(item);
		mAdapter.notifyDataSetChanged();
		// Marks any stop caused by the deletion as manual, so the next voice mail is not
		// auto-played.
		mIsStopManual = true;
	}

	/**
	 * Used only for this uid and only when both positions are non-zero; distances under 50 show as
	 * 50 with the inner suffix.
	 */
	public void onBuddyLbsInfoRes(int uid, double lat, double lot, String location, String time) {
		if(uid == mUid) {
			double myLat = ProtoMyInfo.getInstance().getLat();
			double myLot = ProtoMyInfo.getInstance().getLot();
			if(myLat != 0 ||  myLot != 0) {
				if(lat != 0 || lot != 0) {
					double distance = PhoneHelper.getDistance(myLat, myLot, lat, lot);
					// Example: 30 becomes "50" plus the meter and inner strings; 120.7 shows as
					// "120" plus the meter string.
					if(distance < 50) {
						distance = 50;
					}
					if(distance > 0) {
						Resources resources = getResources();
						mDistanceStr = "" + (int) distance + resources.getString(R.string.str_meter);
						if(distance <= 50) {
							mDistanceStr += resources.getString(R.string.str_inner);
						}					
						updateActionbarSubtitle();
					}
				}
			}
		}
	}

	/**
	 * Remembers the target so onDownloadVMailRes can play it, marks it read and downloading, then
	 * queues a real-time download.
	 */
	public void downloadVMail(String file, ImageView iv, int dir, int duration) {
		cleanup();
		boolean downloadNext = false;
		mDownloadVMail = file;
		mIvIcon = iv;
		mDir = dir;
		mDuration = duration;
		
		// Prefetching of later files happens only for an incoming file that was still waiting for
		// download and had not been read.
		MsgInfo info = MsgLogService.getInstance().getMsgInfo(file);
		if(info.dir == MsgInfo.CHAT_DIR_IN 
				&& info.fileStatus == ProtoConst.FileStatus.STATUS_DOWNLOAD
				&& info.read != MsgInfo.STATUS_READ) {
			downloadNext = true;
		}
		
		info.read = MsgInfo.STATUS_READ;
		info.status = ProtoConst.MsgStatus.STATUS_RECVED;
		info.fileStatus = ProtoConst.FileStatus.STATUS_DOWNLOADING;
		mModel.updateDisplayVMailStatus(file, info.status, info.fileStatus, info.read);
		mAdapter.notifyDataSetChanged();
		VoiceMailService.getInstance().onVoiceMailStatusChange(info);
		
		FileDownloadService.getInstance().add(DownloadInfo.DOWNLOAD_TYPE_VM, DownloadInfo.TYPE_REAL_TIME, 
				info.uid, info.vid, info.sstamp, 0, info);
		FileDownloadService.getInstance().start();	
		
		// pre-download the following files
		if(downloadNext) {
			downloadNextUndownloadFiles(file);
		}
	}
	
	/**
	 * Same flow as downloadVMail for a picture, but the status is also saved through
	 * dbAddVoiceMail and no playback follows.
	 */
	public void downloadPic(final String file) {
		boolean downloadNext = false;
		MsgInfo info = MsgLogService.getInstance().getMsgInfo(file);
		if(info.dir == MsgInfo.CHAT_DIR_IN 
				&& info.fileStatus == ProtoConst.FileStatus.STATUS_DOWNLOAD
				&& info.read != MsgInfo.STATUS_READ) {
			downloadNext = true;
		}

		info.read = MsgInfo.STATUS_READ;
		info.status = ProtoConst.MsgStatus.STATUS_RECVED;
		info.fileStatus = ProtoConst.FileStatus.STATUS_DOWNLOADING;
		
		VoiceMailService.getInstance().dbAddVoiceMail(info, 2);
		mModel.updateDisplayVMailStatus(file, info.status, info.fileStatus, info.read);
		mAdapter.notifyDataSetChanged();
		
		info.fileStatus = ProtoConst.FileStatus.STATUS_DOWNLOADING;
		
		FileDownloadService.getInstance().add(DownloadInfo.DOWNLOAD_TYPE_PIC, DownloadInfo.TYPE_REAL_TIME, 
				info.uid, info.vid, info.sstamp, 0, info);
		FileDownloadService.getInstance().start();	
		
		// pre-download the following files
		if(downloadNext) {
			downloadNextUndownloadFiles(file);
		}
	}

	/**
	 * Queues every undownloaded file on the first screen with high priority, as a picture or voice
	 * mail download, then starts the service.
	 */
	private void startDownloadNewFile() {		
		ArrayList<MsgInfo> gvms = mModel.getFirstScreenUndownloadNewFiles();
		if(gvms == null || gvms.size() == 0) {
			return;
		}
		
		int priority = DownloadInfo.TYPE_HIGH_PRIORITY;
		for(int i = 0; i < gvms.size(); i++) {
			MsgInfo info = gvms.get(i);
			int downLoadType = DownloadInfo.DOWNLOAD_TYPE_VM;
			if(info.type == MsgInfo.MSG_TYPE_PIC) {
				downLoadType = DownloadInfo.DOWNLOAD_TYPE_PIC;
				FileDownloadService.getInstance().addInBubble(downLoadType, priority, 
						info.uid, info.vid, info.sstamp, 0, info);
			} else {
				FileDownloadService.getInstance().addInBubble(downLoadType, priority, 
						info.uid, info.vid, info.sstamp, 0, info);
			}
		}
		FileDownloadService.getInstance().start();
	}
	
	/**
	 * Queues files after curFile that are still undownloaded, so the following voice mails or
	 * pictures arrive before the user reaches them.
	 */
	private void downloadNextUndownloadFiles(String curFile) {		
		ArrayList<MsgInfo> vms = mModel.getNextUndownloadFiles(curFile);
		if(vms == null || vms.isEmpty()) {
			return;
		}
		
		int priority = DownloadInfo.TYPE_HIGH_PRIORITY;
		for(int i = 0; i < vms.size(); i++) {
			MsgInfo info = vms.get(i);
			int downLoadType = DownloadInfo.DOWNLOAD_TYPE_VM;
			if(info.type == MsgInfo.MSG_TYPE_PIC) {
				downLoadType = DownloadInfo.DOWNLOAD_TYPE_PIC;
				FileDownloadService.getInstance().addInBubble(downLoadType, priority, 
						info.uid, info.vid, info.sstamp, 0, info);
			} else {
				FileDownloadService.getInstance().addInBubble(downLoadType, priority, 
						info.uid, info.vid, info.sstamp, 0, info);
			}
		}
		FileDownloadService.getInstance().start();
	}
	
	/**
	 * Returns false when the file is not the one awaited, so the caller can route it elsewhere;
	 * success plays it, failure shows a toast.
	 */
	public boolean onDownloadVMailRes(int res, String file) {
		if(!file.equals(mDownloadVMail)) {
			return false;
		}
		
		if(res != ProtoConst.FileStatus.STATUS_DOWNLOAD_SUCCESS) {
			PopupUI.getInstance().showToast(this, getResources().getString(R.string.str_download_fail), 2000);
		} else {
			playFile(file, "", mIvIcon, null, mDir, mDuration);
		}
		return true;
	}

	public void updateView() {
		updateActionbarSubtitle();
        updateAddBuddyStatus();
	}
	
	public void updateViewByDB() {
		
	}
	
	/**
	 * Text and group-card rows are updated by uuid, other rows by file path; messages for other
	 * uids are ignored.
	 */
	public void updateVMailItem(MsgInfo info) {
		if(info.uid == mUid) {
			ProtoLog.log("BuddyLogActivity.updateVMailItem, file="+info.file+", status="+info.status+", fileStatus="+info.fileStatus+", read="+info.read);
			if(info.type == MsgInfo.MSG_TYPE_TEXT || info.type == MsgInfoHelper.MSG_TYPE_GROUP_CARD) {
				mModel.updateDisplayTextStatus(info.uuid, info.status, info.fileStatus, info.read);
			} else {
				mModel.updateDisplayVMailStatus(info.file, info.status, info.fileStatus, info.read);
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Adds any new message row for this uid, not only voice mails; sendText and sendGroupCard use
	 * it to show outgoing items at once.
	 */
	public void addVMailItem(MsgInfo info) {
		if(info.uid == mUid) {
			ProtoLog.log("BuddyLogActivity.addVMailItem, file="+info.file+", status="+info.status+", fileStatus="+info.fileStatus+", read="+info.read);
			mModel.addVoiceMail2(info, true);
			mAdapter.notifyDataSetChanged();

			if(mStickBottom) {
				mLogList.setSelection(mAdapter.getCount() - 1);
			}
			
			postTask(new Runnable() {
				@Override
				public void run() {
					if(isListShouldAnimup() && mIsMore) {
						logListAnimUp();
					}
				}
			}, 500);
		}
	}
	
	public void addCallItem(MsgInfo item) {
		if(item.uid == mUid) {
			ProtoLog.log("BuddyLogActivity.addCallItem, uid="+item.uid+", dir="+item.dir+", status="+item.status);
			mModel.addCall2(item, true);
			mAdapter.notifyDataSetChanged();

			if(mStickBottom) {
				mLogList.setSelection(mAdapter.getCount() - 1);
			}
			
			postTask(new Runnable() {
				@Override
				public void run() {
					if(isListShouldAnimup() && mIsMore) {
						logListAnimUp();
					}
				}
			}, 500);
		}
	}
	
	/**
	 * Receives the result of loadMsgs started in onCreate; ignores other uids and empty maps, then
	 * rebuilds the rows like refreshHistoryList.
	 */
	public void onMsgsLoad(HashMap<String, MsgInfo> msgs, int uid) {
		if(uid == mUid && msgs != null && !msgs.isEmpty()) {
			ProtoLog.log("BuddyLogActivity.onMsgsLoad, uid="+mUid);
			mLogList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
			
			int oldLogsNum = mAdapter.getAllCount();
			mModel.cleanLogs();
	        if(msgs != null && msgs.size() > 0) {
	        	mModel.addMsgItems(msgs);
	        }
	        ProtoInviteInfo invite = DBService.getInstance().getBuddyNewTable().getBuddyNew(mUid);
			if(invite != null&&invite.status == 4)
				mReciverBuddyInvite = true;
			else
				mReciverBuddyInvite =false;
	       	updateAddBuddyStatus();
	       	
	       	if(mAdapter.getAllCount() > oldLogsNum 
						&& oldLogsNum != 0) {
					mModel.addShowItems(2);
			}
			
			mModel.combine();
			mAdapter.notifyDataSetChanged();

			if(mStickBottom) {
				mLogList.setSelection(mAdapter.getCount() - 1);
			}
			
			postTask(new Runnable() {
				@Override
				public void run() {
					if(isListShouldAnimup() && mIsMore) {
						logListAnimUp();
					}
				}
			}, 500);
		}
	}
	
	/**
	 * Handles the three request codes only when the result is OK with data; picks and pictures
	 * collapse an open panel afterwards.
	 */
	@Override
	protected void onActivityResult(int requestCode,
									int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == Activity.RESULT_OK && data != null) {
			if(requestCode == INTENT_BUDDY_CARD) {
				Bundle bundle = data.getExtras();
				if(bundle != null) {
					// Replaces mUid with the uid returned from the buddy info screen, then
					// refreshes the subtitle and notice bar.
					mUid = bundle.getInt("uid");
					updateView();
				}
			} else if(requestCode == INTENT_BUDDY_PICK){
				Bundle bundle = data.getExtras();
				if(bundle != null) {
					@SuppressWarnings("unchecked")
					HashMap<Long, Integer> rlts = (HashMap<Long, Integer>) bundle.getSerializable("map");
					// Each picked id maps to a type: 1 sends a buddy card with the id cast to int,
					// 2 sends a group card; id 0 is skipped.
					for(Iterator<Long> it = rlts.keySet().iterator(); it.hasNext(); ) {
						long id = it.next();
						if(id != 0) {
							int type = rlts.get(id);
							if(type == 1) {
								int uid = 0;
								uid = (int) id;
								sendBuddyCard(uid);
							} else if(type == 2) {
								sendGroupCard(id);
							}
						}
					}
					
					if(mIsMore) {
						onBtnMore();
					}
					return;
				}
			} else if(requestCode == PICK_PICTURE_RESULT_OK && data != null) {
				// Every returned path is compressed and sent as its own picture message.
				Bundle bundle = data.getExtras();
				if(bundle != null) {
					ArrayList<String> paths = bundle.getStringArrayList("path");
					for(int i = 0; i < paths.size(); i++) {
						String picPath = paths.get(i);
						ProtoLog.log("BuddyLogActivity.onActivityResult, picPath="+picPath);
						onLocalPicture(picPath);
					}
					
					if(mIsMore) {
						onBtnMore();
					}
					return;
				}
			}
		}
	}
	
	/**
	 * Sends only for a uid in the buddy table; the card is stored through an async DB task, then
	 * sent with status 1.
	 */
	private void sendBuddyCard(int buddyUid) {
		ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(buddyUid);
		if(uinfo != null) {
			ProtoBuddyCardInfo info = new ProtoBuddyCardInfo();
			info.dir = ProtoBuddyCardInfo.CHAT_DIR_OUT;
			info.lstamp = System.currentTimeMillis();
			info.nick = uinfo.nick != null ? uinfo.nick : "";
			info.status = 1;
			info.peer = mUid;
			info.sstamp = LoginService.getInstance().getServerStamp();
			info.uid = buddyUid;
			info.uuid = UUID.randomUUID().toString();
			
			DBAddBuddyCardTask DBtask = new DBAddBuddyCardTask(info);
			DBService.getInstance().post(DBtask);
			
			int myUid = ProtoMyInfo.getInstance().getUid();
			LoginService.getInstance().sendBuddyCard(myUid, info);
		}
	}
	
	/**
	 * Only public groups can be shared; the member count is the member list length when present,
	 * else memberCnt.
	 */
	private void sendGroupCard(long gid) {
		ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(gid);
		if(ginfo != null && ginfo.type == ProtoConst.GroupType.GPROP_TYPE_PUBLIC) {
			int memberCount = ginfo.ulist != null ? ginfo.ulist.length : ginfo.memberCnt;
			long sstamp = LoginService.getInstance().getServerStamp();
			String uuid = UUID.randomUUID().toString();
		
			MsgInfo msg = new MsgInfo();
			msg.type = MsgInfoHelper.MSG_TYPE_GROUP_CARD;
			msg.dir = MsgInfo.CHAT_DIR_OUT;
			msg.uid = mUid;
			msg.file = ginfo.name;
			msg.uuid = uuid;
			msg.sstamp = sstamp;
			msg.size = memberCount;
			msg.otherGid = gid;
			msg.status = ProtoConst.MsgStatus.STATUS_SENDING;
			MsgLogService.getInstance().addMsgAndSend(msg);
			addVMailItem(msg);
		}
	}
	
	/**
	 * Shrinks a local picture to a JPEG, writes the same bytes to the picture file and the
	 * big-picture file, then sends it by name.
	 */
	private void onLocalPicture(String picPath) {
		Bitmap image = ImageService.getInstance().revitionImageSize(picPath);
		if(image != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Quality 80 first; above 100 KB it is redone at quality 50, and the loop ends when
			// the size fits or the counter passes 30.
			image.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			// Sizes use integer KB: 102,400 to 103,423 bytes count as 100 and are accepted;
			// 150,000 bytes count as 146 and trigger recompression.
			int cnt = 0;
			// recompress while the picture is larger than 100 KB, at most 30 times
			while(baos.toByteArray().length / 1024 > 100) {
				baos.reset();
				image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
				if(++cnt > 30) {
					break;
				}
			}
			// Streams are closed in the try block and again in finally, so a failure mid-write
			// still closes them.
			FileOutputStream fos = null;
			FileOutputStream bigFos = null;
			try {
				String picName = IMPictureService.getInstance().getPictureName(mUid);
				String file = IMPictureService.getInstance().getPicturePath(picName, true);
				fos = new FileOutputStream(file);
				fos.write(baos.toByteArray());
				fos.flush();
				fos.close();
				String bigFile = ImageService.getInstance().getBigPicFilePath(picName);
				bigFos = new FileOutputStream(bigFile);
				bigFos.write(baos.toByteArray());
				bigFos.flush();
				bigFos.close();
				sendPicture(picName);
			} catch(Exception e) {
				ProtoLog.log("BuddyLogActivity.onLocalPicture, exception:"+e.getMessage());
			} finally {
				if(fos != null) {
					try {
						fos.close();
					} catch(IOException e) {
					}
				}
				if(bigFos != null) {
					try {
						bigFos.close();
					} catch(IOException e) {
					}
				}
			}
		}
	}
	
	/**
	 * Binds the press-to-speak button, the text box and send button, the more panel buttons and
	 * the icon pager.
	 */
	private void initBottomCtlPanel() {
		mRlSpeak = (RelativeLayout) findViewById(R.id.rl_press_to_speak);
		// Hold-to-record: down starts recording, move toggles cancel, up sends or discards, cancel
		// discards; returning true keeps the move and up events coming.
		mRlSpeak.setOnTouchListener(new View.OnTouchListener() {
			private float lastX = 0;
			private float lastY = 0;
			private float thisX = 0;
			private float thisY = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Recording is refused during a call and for non-buddies; otherwise playback
					// stops, the recording popup starts and the record flag is set.
					if(CallService.getInstance().isTalking()) {
						Toast toast = Toast.makeText(TopcallApplication.context(), R.string.str_alert_vm_in_call, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						mIsStopManual = true;
						stopVMail();
						ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(mUid);
						if(uinfo == null) {
							alertNotBuddy();
							deleteTimer(TIMER_ID_POPUP);
						} else {
							displayMicIcon();
							
							lastX = event.getX();
							lastY = event.getY();
							
							mRlSpeak.setBackgroundResource(R.drawable.bg_press_to_speak_pressed);
							
							mRecordStatus = true;
							mRecordStamp = System.currentTimeMillis();
							
							ProtoLog.log("BuddyLogActivity, record motion event, down, lastX="+lastX+", lastY="+lastY);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					// Up after sliding above the cancel line discards the file; otherwise the
					// popup closes and the recording is sent.
					if(mIsCancel) {
						ProtoLog.log("BuddyLogActivity, action up, cancel record");
						if(mRecordWindow != null) {
							mRecordWindow.dismiss();
							mRecordWindow = null;
							recordCancel();
						}
					} else {
						if(mRecordWindow != null) {
							mRecordWindow.dismiss();
							sendVocieMail();
							mRecordWindow = null;
						}
					}
					cleanup();
					deleteTimer(TIMER_ID_POPUP);
					mRlSpeak.setBackgroundResource(R.drawable.bg_press_to_speak);
					resetRecordStatus();
					break;
				case MotionEvent.ACTION_MOVE:
					thisX = event.getX();
					thisY = event.getY();
					
					// Only the vertical position decides; sliding back below the line returns the
					// popup to record mode.
					if(isCancel(lastX, lastY, thisX, thisY)) {
						mIsCancel = true;
						displayCancel();
					} else {
						mIsCancel = false;
						displayRecord();
					}
					break;
				// A cancelled gesture always discards the recording and stops the timer.
				case MotionEvent.ACTION_CANCEL:
					if(mRecordWindow != null) {
						mRecordWindow.dismiss();
						mRecordWindow = null;
						recordCancel();
					}
					cleanup();
					deleteTimer(TIMER_ID_POPUP);
					resetRecordStatus();
					ProtoLog.log("BuddyLogActivity, ACTION CANCEL");
					break;
				}
				return true;
			}
		});
		
		mEtText = (EditText) findViewById(R.id.edit_text);
		// Focus shows the keyboard; in resize mode the panel collapses and the list drops back,
		// and ALWAYS_SCROLL keeps the list following the keyboard.
		mEtText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(v.isFocused()) {
					SoftInputHelper.showSoftInput(TopcallApplication.context(), v);
					
					if(!mIsAdjustPan) {
						hideBottomPanel();
						logListAnimDown();
					}
					mLogList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				}
			}
		});
		
		mEtText.addTextChangedListener(mWatcher);
		
		mRlSendTxtBtn = (RelativeLayout) findViewById(R.id.rl_btn_send);
		// Sends the trimmed text or warns about empty input, then clears the box, which also
		// restores the more button through mWatcher.
		mRlSendTxtBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tmpTxt = mEtText.getText().toString();
				String txt = tmpTxt.trim();
				if(txt != null && !txt.isEmpty()) {
					sendText(txt);
				} else{
					alertNullText();
				}
				mEtText.setText("");	
				
				if(mIvMore.getVisibility() == View.VISIBLE) {
					mIvMore.setFocusable(true);
				} else if(mRlSendTxtBtn.getVisibility() == View.VISIBLE) {
					mRlSendTxtBtn.setFocusable(true);
				}
			}
		});
		mRlRecordPanel = (RelativeLayout) findViewById(R.id.rl_record_panel);
		mRlBottom = (RelativeLayout) findViewById(R.id.rl_bottom_ctl);
		mRlMore = (RelativeLayout) findViewById(R.id.rl_more_panel);
		mRlMore.setVisibility(View.GONE);
		mIvMore = (ImageView) findViewById(R.id.btn_more);
		mIvMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBtnMore();
			}
		});
		// Panel buttons run their action and then collapse the panel; picture and card picks
		// collapse in onActivityResult.
		mBtnCall = (ImageView) findViewById(R.id.btn_call);
		mBtnCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMenuCall();
				onBtnMore();
			}
		});
		mBtnPic = (ImageView) findViewById(R.id.btn_send_pic);
		mBtnPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPicturePick();
			}
		});
		mBtnQuickSnap = (ImageView) findViewById(R.id.btn_quick_snap);
		mBtnQuickSnap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A quick snap is refused during a video call.
				if(CallService.getInstance().isVideo()) {
					PopupUI.getInstance().showToast(BuddyLogActivity.this, 
							getString(R.string.str_call_is_video), Toast.LENGTH_SHORT);
				} else {
					takePictureNoPreview();
					onBtnMore();
				}
			}
		});
		mBtnSendCard = (ImageView) findViewById(R.id.btn_send_card);
		mBtnSendCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMenuBuddyCard();
			}
		});
		mBtnSendShake = (ImageView) findViewById(R.id.btn_send_shake);
		mBtnSendShake.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMenuShake();
				onBtnMore();
			}
		});
		
		mRlFunctions = (RelativeLayout) findViewById(R.id.rl_function_panel);
		mRlAnims = (RelativeLayout) findViewById(R.id.rl_anim_icon_panel);
		mIvAnimIcon = (ImageView) findViewById(R.id.btn_anim_icon);
		mIvAnimIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnIcon();
			}
		});
		mIvSwitchPage1 = (ImageView) findViewById(R.id.img_page_1);
		mIvSwitchPage2 = (ImageView) findViewById(R.id.img_page_2);
		initViewPager();
	}
	
	/**
	 * Builds two icon grid pages for the pager; page changes update the two indicator dots.
	 */
	private void initViewPager() {
		View page1 = LayoutInflater.from(this).inflate(R.layout.view_pager_anim_icon, null);
		GridView gv1 = (GridView) page1.findViewById(R.id.gv_anim_icon);
		
		View page2 = LayoutInflater.from(this).inflate(R.layout.view_pager_anim_icon, null);
		GridView gv2 = (GridView) page2.findViewById(R.id.gv_anim_icon);
		
		BuddyLogIconGridAdapter adt1 = new BuddyLogIconGridAdapter(this, AnimIconHepler.getPageOneRes());
		BuddyLogIconGridAdapter adt2 = new BuddyLogIconGridAdapter(this, AnimIconHepler.getPageTwoRes());
		
		if(adt1 != null) {
			gv1.setAdapter(adt1);
		}

		if(adt2 != null) {
			gv2.setAdapter(adt2);
		} 
		
		ArrayList<View> pages = new ArrayList<View>();
		pages.add(page1);
		pages.add(page2);
		
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPagerAdapter = new AnimIconViewPagerAdapter(this);
		mViewPagerAdapter.setPages(pages);
		mViewPager.setAdapter(mViewPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				onIconPageSelected(arg0);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	private void onIconPageSelected(int page) {
		if(page == 0) {
			mIvSwitchPage1.setImageResource(R.drawable.icon_switch_point_focus);
			mIvSwitchPage2.setImageResource(R.drawable.icon_switch_point);
		} else if(page == 1) {
			mIvSwitchPage1.setImageResource(R.drawable.icon_switch_point);
			mIvSwitchPage2.setImageResource(R.drawable.icon_switch_point_focus);
		}
	}
	
	/**
	 * Shows the send button instead of more while the box has text, and resizes the bar to the
	 * line count.
	 */
	private TextWatcher mWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		@Override
		public void afterTextChanged(Editable s) {
			String txt = s.toString();
			if (txt == null || txt.isEmpty()) {
				mIvMore.setVisibility(View.VISIBLE);
				mRlSendTxtBtn.setVisibility(View.GONE);
			} else {
				mIvMore.setVisibility(View.GONE);
				mRlSendTxtBtn.setVisibility(View.VISIBLE);
			}
			int lines = mEtText.getLineCount();
			onEditLines(lines, false);
		}
	};
	
	/**
	 * Resets the bar to its collapsed 50dp and hides the more panel; in pan mode the list is also
	 * moved back down.
	 */
	private void hideBottomPanel() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRlBottom.getLayoutParams();
		params.height = (int) getResources().getDimension(R.dimen.width_50dp);
		mRlMore.setVisibility(View.GONE);
		mRlBottom.setLayoutParams(params);
		if(mIsAdjustPan) {
			logListAnimDown();
		}
	}
	
	/**
	 * If the function buttons are showing, only switches to the icons; otherwise opens or closes
	 * the whole panel.
	 */
	public void onBtnIcon() { // toggles the animated icon panel
		if(mIsMore && mRlFunctions.getVisibility() == View.VISIBLE) {
			mRlFunctions.setVisibility(View.GONE);
			mRlAnims.setVisibility(View.VISIBLE);
			SoftInputHelper.hideSoftInput(this, mEtText);
		} else {
			mIsMore = !mIsMore;
			
			// The reserved height is at least 260dp; e.g. with 260dp = 780 px and a stored 700 px,
			// 780 px is used.
			int normalHeight = (int) getResources().getDimension(R.dimen.width_260dp);
			if(mSoftInputHeight <= normalHeight) {
				mSoftInputHeight = normalHeight;
			}
			if(!mIsMore) {
				logListAnimDown();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRlBottom.getLayoutParams();
				params.height = (int) getResources().getDimension(R.dimen.width_50dp);
				mRlMore.setVisibility(View.GONE);
				mRlBottom.setLayoutParams(params);
				mRlSpeak.setVisibility(View.VISIBLE);
				mEtText.setVisibility(View.GONE);
				mIvMore.setVisibility(View.VISIBLE);
				mRlSendTxtBtn.setVisibility(View.GONE);
				mLogList.setSelection(mAdapter.getCount() - 1);
			} else {
				// Expanding saves the list height, grows the bar to 50dp plus the reserved height,
				// pins the record panel to its top, shows the text box and slides the panel in.
				mOriginalListHeight = mLogList.getHeight();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRlBottom.getLayoutParams();
				params.height = (int) getResources().getDimension(R.dimen.width_50dp) + mSoftInputHeight;
				RelativeLayout.LayoutParams recordParams = (RelativeLayout.LayoutParams) mRlRecordPanel.getLayoutParams();
				recordParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				recordParams.height = (int) getResources().getDimension(R.dimen.width_50dp);
				mRlMore.setVisibility(View.VISIBLE);
				mRlRecordPanel.setLayoutParams(recordParams);
				mRlBottom.setLayoutParams(params);
				mRlSpeak.setVisibility(View.GONE);
				mEtText.setVisibility(View.VISIBLE);
				if(mEtText.getText().toString().length() > 0) {
					mIvMore.setVisibility(View.GONE);
					mRlSendTxtBtn.setVisibility(View.VISIBLE);
					onEditLines(mEtText.getLineCount(), true);
				}
				mEtText.clearFocus();
				mLogList.setSelection(mAdapter.getCount() - 1);
				mRlFunctions.setVisibility(View.GONE);
				mRlAnims.setVisibility(View.VISIBLE);
				animUp();
			}
			SoftInputHelper.hideSoftInput(this, mEtText);
		}
	}
	
	/**
	 * Mirror of onBtnIcon: with icons showing it switches to functions; otherwise it opens or
	 * closes the panel with the functions showing.
	 */
	private void onBtnMore() {
		if(mIsMore && mRlAnims.getVisibility() == View.VISIBLE) {
			mRlFunctions.setVisibility(View.VISIBLE);
			mRlAnims.setVisibility(View.GONE);
			SoftInputHelper.hideSoftInput(this, mEtText);
		} else {
			mIsMore = !mIsMore;
			
			int normalHeight = (int) getResources().getDimension(R.dimen.width_260dp);
			if(mSoftInputHeight <= normalHeight) {
				mSoftInputHeight = normalHeight;
			}
			if(!mIsMore) {
				logListAnimDown();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRlBottom.getLayoutParams();
				params.height = (int) getResources().getDimension(R.dimen.width_50dp);
				mRlMore.setVisibility(View.GONE);
				mRlBottom.setLayoutParams(params);
				mRlSpeak.setVisibility(View.VISIBLE);
				mEtText.setVisibility(View.GONE);
				mIvMore.setVisibility(View.VISIBLE);
				mRlSendTxtBtn.setVisibility(View.GONE);
				mLogList.setSelection(mAdapter.getCount() - 1);
			} else {
				mOriginalListHeight = mLogList.getHeight();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRlBottom.getLayoutParams();
				params.height = (int) getResources().getDimension(R.dimen.width_50dp) + mSoftInputHeight;
				RelativeLayout.LayoutParams recordParams = (RelativeLayout.LayoutParams) mRlRecordPanel.getLayoutParams();
				recordParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				recordParams.height = (int) getResources().getDimension(R.dimen.width_50dp);
				mRlMore.setVisibility(View.VISIBLE);
				mRlRecordPanel.setLayoutParams(recordParams);
				mRlBottom.setLayoutParams(params);
				mRlSpeak.setVisibility(View.GONE);
				mEtText.setVisibility(View.VISIBLE);
				if(mEtText.getText().toString().length() > 0) {
					mIvMore.setVisibility(View.GONE);
					mRlSendTxtBtn.setVisibility(View.VISIBLE);
					onEditLines(mEtText.getLineCount(), true);
				}
				mEtText.clearFocus();
				mLogList.setSelection(mAdapter.getCount() - 1);
				mRlFunctions.setVisibility(View.VISIBLE);
				mRlAnims.setVisibility(View.GONE);
				animUp();
			}
			SoftInputHelper.hideSoftInput(this, mEtText);
		}
	}
	
	/**
	 * Slides the bottom bar up from one bar height below its place over 200 ms, then lifts the
	 * list.
	 */
	private void animUp() {
		Animation animation = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 1.0f,
			Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(200);
		mRlBottom.setAnimation(animation);
		logListAnimUp();
	}
	
	/**
	 * True only while the list keeps its collapsed height, the panel is open and the rows from the
	 * bottom reach the free height, i.e. content would hide under the panel.
	 */
	private boolean isListShouldAnimup() {
		int threshold = getAvaliableListHeight();
		int listHeight = mLogList.getHeight();
		ProtoLog.log("BuddyLogActivity.isListShouldAnimup, listHeight="+listHeight+", mOriginalListHeight="+mOriginalListHeight);
		boolean ret = listHeight == mOriginalListHeight;
		if(ret && mIsMore) {
			int sumHeight = 0;
			// Row 0 is excluded; example: free height 900 and rows of 200 px reach 1,000 at the
			// fifth row, so the list is lifted.
			for(int i = mAdapter.getCount() - 1; i > 0; i--) {
				int height = mAdapter.getItemHeight(i);
				sumHeight += height;
				if(sumHeight >= threshold) {
					return true;
				}
			}
		}
		return false;
	}
	
	/*
	 * Screen height left for the list below the action bar,
	 * above the bottom control panel and the soft input.
	 */
	private int getAvaliableListHeight() {
		int[] location = new int[2];
		mActionBar.getLocationInWindow(location);
		// Example: screen 1920, action bar bottom at 250, reserved 780 and 50dp = 150 leave 1920 -
		// 1180 = 740.
		int threshold = PhoneHelper.getPhoneHeight(TopcallApplication.context()) - (location[1] + mActionBar.getHeight() +
				mSoftInputHeight + (int)getResources().getDimension(R.dimen.width_50dp));
		return threshold;
	}
	
	/**
	 * Moves the list up by the reserved height in 200 ms, once per NONE state; the listener
	 * replaces any earlier one on the list's animator.
	 */
	private void logListAnimUp() {
		ProtoLog.log("BuddyLogActivity.logListAnimUp, mLogListAnimStatus = "+mLogListAnimStatus);
		if(mLogListAnimStatus == LOG_LIST_ANIM_NONE) {
			if(isListShouldAnimup()) {
				// When all rows but the first exceed the free height, the list stacks from the
				// bottom so the newest rows stay above the panel.
				mLogList.animate().setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						int threshold = getAvaliableListHeight();
						int sumHeight = 0;
						for(int i = mAdapter.getCount() - 1; i > 0; i--) {
							int height = mAdapter.getItemHeight(i);
							sumHeight += height;
						}
						if(sumHeight >= threshold
								&& !mLogList.isStackFromBottom()) {
							mLogList.setStackFromBottom(true);
						}
					}
					@Override
					public void onAnimationRepeat(Animator animation) {}
					@Override
					public void onAnimationEnd(Animator animation) {}
					@Override
					public void onAnimationCancel(Animator animation) {
						ProtoLog.log("BuddyLogActivity.onAnimationCancel, stackTop.");
						int threshold = getAvaliableListHeight();
						int sumHeight = 0;
						for(int i = mAdapter.getCount() - 1; i > 0; i--) {
							int height = mAdapter.getItemHeight(i);
							sumHeight += height;
						}
						if(sumHeight >= threshold
								&& !mLogList.isStackFromBottom()) {
							mLogList.setStackFromBottom(true);

						}
					}
				});

				mLogList.animate().translationYBy(-mSoftInputHeight).setDuration(200).start();
				mLogListAnimStatus = LOG_LIST_ANIM_UP;
			}
		}
	}
	
	/**
	 * Moves the list back down in 10 ms, only from the UP state; afterwards stacking returns to
	 * normal and the last row is selected.
	 */
	private void logListAnimDown() {
		ProtoLog.log("BuddyLogActivity.logListAnimDown, mLogListAnimStatus = "+mLogListAnimStatus);

		if(mLogListAnimStatus == LOG_LIST_ANIM_UP) {
			mLogList.animate().setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}
				@Override
				public void onAnimationRepeat(Animator animation) {

				}
				@Override
				public void onAnimationEnd(Animator animation) {
					ProtoLog.log("BuddyLogActivity.onAnimationEnd, stackBottom.");
					if(mLogList.isStackFromBottom()) {
						mLogList.setStackFromBottom(false);
						mLogList.setSelection(mAdapter.getCount() - 1);
					}
				}
				@Override
				public void onAnimationCancel(Animator animation) {
					ProtoLog.log("BuddyLogActivity.onAnimationCancel, stackBottom.");
					if(mLogList.isStackFromBottom()) {
						mLogList.setStackFromBottom(false);
						mLogList.setSelection(mAdapter.getCount() - 1);
					}
				}
			});
			mLogList.animate().translationYBy(mSoftInputHeight).setDuration(10).start();
			mLogListAnimStatus = LOG_LIST_ANIM_NONE;
		}
	}
	
	/**
	 * Opens the photo picker; chosen paths come back through onActivityResult with
	 * PICK_PICTURE_RESULT_OK.
	 */
	private void onPicturePick() {
		Intent intent = new Intent(this, ImageBucketActivity.class);
		intent.putExtra("type", TYPE_CHOOSE_PHOTO);
		startActivityForResult(intent, PICK_PICTURE_RESULT_OK);
	}
	
	/**
	 * Creates the popup once per press; starts recording, the repeating 500 ms timer and the voice
	 * mail log status.
	 */
	private void displayMicIcon() {
		if(mRecordWindow == null) {
			mRecordWindow = new PopupVoiceMail(this, getWindow().getDecorView());
			mRecordWindow.show();
			
			mVmFile = VoiceMailService.getInstance().recordVoiceMail(mUid);
			addTimer(TIMER_ID_POPUP, TIMER_INTERVAL_POPUP, true);
			VoiceMailService.getInstance().setStampInLog(System.currentTimeMillis());
			VoiceMailService.getInstance().setStatusInLog(VoiceMailService.STATUS_RECORDING);
		}
	}
	
	private void displayCancel() {
		if(mRecordWindow != null) {
			mRecordWindow.setSwitch(false);
			mRecordWindow.switchUI(true);
		}
	}
	
	private void displayRecord() {
		if(mRecordWindow != null) {
			mRecordWindow.setSwitch(true);
			mRecordWindow.switchUI(false);
		}
	}
	
	/**
	 * Cancels when the finger is more than a tenth of the screen height above the button's top;
	 * with a 1920 px screen that is 192 px.
	 */
	private boolean isCancel(float lstX, float lstY, float curX, float curY) {
		boolean ret = false;
		int screenH = PhoneHelper.getPhoneHeight(TopcallApplication.context());
		int distance = screenH / 10;
		if(curY < -distance) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Stops recording and decides by length: under 1,000 ms the file is discarded, with a toast
	 * only above 200 ms; a file under 200 bytes is discarded as an error.
	 */
	private void sendVocieMail() {
		if(mVmFile != null && !mVmFile.isEmpty()) {
			VoiceMailService.getInstance().stopRecordVoiceMail();
			VoiceMailService.getInstance().setStampInLog(0);
			VoiceMailService.getInstance().setStatusInLog(VoiceMailService.STATUS_RECORD_END);

			String filepath = VoiceMailService.getInstance().getVoiceMailPath(mVmFile, true);
			File f = new File(filepath);
			if(!f.exists()) {
				ProtoLog.error("BuddyLogActivity.sendVocieMail, local file not exists, file="+filepath);
			} else {
				// Sent duration is whole seconds: 4,500 ms of ticks gives 4.
				int duration = mVmRecordDuration / 1000;
				if(mVmRecordDuration < 1000) {
					if(mVmRecordDuration > 200) {
						Toast toast = Toast.makeText(this, R.string.str_short_duration, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					VoiceMailService.getInstance().removeVoiceMail(mVmFile, true);
				} else if (f.length() < 200) {
                    Toast toast = Toast.makeText(this, R.string.str_record_error, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    VoiceMailService.getInstance().removeVoiceMail(mVmFile, true);
                } else {
					// A valid recording is sent, added to the model as an outgoing uploading row
					// and scrolled into view.
					MsgInfo info = new MsgInfo();
                    info.uid = mUid;
                    info.dir = MsgInfo.CHAT_DIR_OUT;
                    info.sstamp = LoginService.getInstance().getServerStamp();
                    info.lstamp = System.currentTimeMillis();
                    info.file = filepath;
                    info.duration = duration;
                    info.size = (int) f.length();
                    info.status = ProtoConst.MsgStatus.STATUS_SENDING;
                    info.fileStatus = ProtoConst.FileStatus.STATUS_UPLOAD;
                    info.read = MsgInfo.STATUS_READ;
                    info.uuid = UUID.randomUUID().toString();
                    VoiceMailService.getInstance().sendVoiceMail(info);
                    mModel.addVoiceMail2(info, true);
                    mAdapter.notifyDataSetChanged();
                    mLogList.setSelection(mAdapter.getCount() - 1);
				}
			}
		}
	}

	/**
	 * Runs on the handler after playback ends: stops the row animation and, unless the stop was
	 * manual, auto-plays the next row when it is an unread incoming voice mail.
	 */
	private class StopPlayAnimationTask implements Runnable {
		private String mFile = null;
		private boolean mFinish = false;

		public StopPlayAnimationTask(String file) {
			mFile = file;
		}
		
		public StopPlayAnimationTask(String file, boolean finish) {
			mFile = file;
			mFinish = finish;
		}

		@Override
		public void run() {
			mAdapter.stopPlayAnimation(mFile);
			if(!mFinish) {
				// The adapter's position of the played row; -1 or the last row ends the search.
				int pos = mAdapter.getPostion();
				if(pos == -1) {
					ProtoLog.error("BuddyLogActivity.StopPlayAnimationTask, last");
					return;
				}
				
				if(pos >= mModel.size() - 1) {
					return;
				}
				// A new view is built for the next position only to read its holder type; one date
				// row is skipped.
				View v = mAdapter.getView(pos + 1, null, null);
				if(v == null) {
					ProtoLog.error("BuddyLogActivity.StopPlayAnimationTask holder is null");
					return;
				}
				
				BuddyLogAdapter.BaseViewHolder bh = (BuddyLogAdapter.BaseViewHolder) v.getTag();
				// skip a timestamp row
				if(bh.mType == BuddyHistoryLogModel.ITEM_TYPE_DATE) {
					v = mAdapter.getView(pos + 1 + 1, null, null);
					if(v == null) {
						return;
					}
					bh = (BuddyLogAdapter.BaseViewHolder) v.getTag();
				}
				
				// Any type other than a voice mail row stops the auto-play.
				if(bh.mType == BuddyHistoryLogModel.ITEM_TYPE_BLANK_LAST || 
						bh.mType == BuddyHistoryLogModel.ITEM_TYPE_IM_TEXT ||
						bh.mType == BuddyHistoryLogModel.ITEM_TYPE_PIC ||
						bh.mType == BuddyHistoryLogModel.ITEM_TYPE_CALL ||
						bh.mType == BuddyHistoryLogModel.ITEM_TYPE_CALENDAR ||
						bh.mType == BuddyHistoryLogModel.ITEM_TYPE_BUDDY_CARD ||
						bh.mType == BuddyHistoryLogModel.ITEM_TYPE_GROUP_CARD ||
						bh.mType == BuddyHistoryLogModel.ITEM_TYPE_NOTIFY) {
					return;
				}
				// The next voice mail starts only when its file exists locally.
				BuddyLogAdapter.LogViewHolder holder = (BuddyLogAdapter.LogViewHolder) v.getTag();
				BuddyHistoryLogItem item = (BuddyHistoryLogItem) holder.mIvIcon.getTag();
				File f = new File(item.msgFile);
				if(!f.exists()) {
					return;
				}
				// auto-play the next unread received voice mail
				if(item.type == BuddyHistoryLogModel.ITEM_TYPE_VOICE_MAIL &&
						item.dir == MsgInfo.CHAT_DIR_IN && item.read != MsgInfo.STATUS_READ) {
					mAdapter.onListItemClick(holder);
				}
			}
			// Clears the manual flag so the next natural end can auto-advance.
			mIsStopManual = false;
		}
	}
	
	/**
	 * Stops recording, resets the voice mail log status and deletes the partial file.
	 */
	private void recordCancel() {
		VoiceMailService.getInstance().stopRecordVoiceMail();
		VoiceMailService.getInstance().setStampInLog(0);
		VoiceMailService.getInstance().setStatusInLog(VoiceMailService.STATUS_RECORD_END);
		VoiceMailService.getInstance().removeVoiceMail(mVmFile, true);
	}
	
	/**
	 * Seconds left of the 300-second limit: 295 gives 5.
	 */
	private int getCountBacksNum(int sec) {
		int ret = 300 - sec;
		return ret;
	}
	
	/**
	 * Warns when music volume is under a third of its maximum; the notice closes after 2 seconds
	 * via its timer.
	 */
	private void checkVolume() {
		AudioManager amgr = (AudioManager)TopcallApplication.context().
                getSystemService(Context.AUDIO_SERVICE);
		int maxMusicVol = amgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int musicVol = amgr.getStreamVolume(AudioManager.STREAM_MUSIC);

		// Example with maximum 15: volume 4 gives 12 < 15 and warns; volume 5 gives 15 and does
		// not.
		if(musicVol * 3 < maxMusicVol) {
			if(mVolumeNotice != null) {
				mVolumeNotice.dismiss();
				mVolumeNotice = null;
				deleteTimer(TIMER_ID_POPUP_VOLUME_NOTICE);
			}
			mVolumeNotice = new PopupVolumeNotice(this, getWindow().getDecorView());
			mVolumeNotice.show();
			addTimer(TIMER_ID_POPUP_VOLUME_NOTICE, 2000, false);
		}
	}
	
	/**
	 * Raises the music stream one step up to its maximum and saves it as the call volume.
	 */
	private void onVolumnUp() {
		AudioManager amgr = (AudioManager)TopcallApplication.context().
                getSystemService(Context.AUDIO_SERVICE);
		int maxMusicVol = amgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int musicVol = amgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		if(musicVol < maxMusicVol) {
			musicVol++;
			amgr.setStreamVolume(AudioManager.STREAM_MUSIC, musicVol, 0);
			ProtoLog.log("BuddyLogActivity.onVolumnUp, vol="+musicVol);
			TopcallSettings.getInstance().setCallVolumn(musicVol);
		}
	}
	
	/**
	 * Lowers one step but never below half the maximum: with maximum 15 the floor is 7, so 8 drops
	 * to 7 and 7 stays.
	 */
	private void onVolumnDown() {
		AudioManager amgr = (AudioManager)TopcallApplication.context().
                getSystemService(Context.AUDIO_SERVICE);
		int maxMusicVol = amgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int musicVol = amgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		if(musicVol > maxMusicVol / 2) {
			musicVol--;
			amgr.setStreamVolume(AudioManager.STREAM_MUSIC, musicVol, 0);
			ProtoLog.log("BuddyLogActivity.onVolumnDown, vol="+musicVol);
			TopcallSettings.getInstance().setCallVolumn(musicVol);
		}
	}
	
	private void alertNotBuddy() {
		Toast toast = Toast.makeText(this, R.string.str_alert_not_buddy, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private void alertNullText() {
		Toast toast = Toast.makeText(this, R.string.str_alert_im_null, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * Dispatches timer ticks: recording clock, volume notice close, quick-snap countdown and
	 * add-buddy throttle reset.
	 */
	@Override
	public void onTimer(int id) {
		if(id == TIMER_ID_POPUP) {

			mVmRecordDuration += TIMER_INTERVAL_POPUP;
			if(mRecordWindow != null) {
				mRecordWindow.switchMicLogo(CallService.getInstance().getAmplitude());
				
				// The countdown starts above 290,000 ms on whole seconds: 291,000 shows 9, and
				// 290,500 shows nothing.
				if (mVmRecordDuration > (RECORD_DURATION_THRESHOLD * 1000 - 10000)
						&& mVmRecordDuration % 1000 == 0) {
					int sec = mVmRecordDuration / 1000;
					mRecordWindow.countBackwards(getCountBacksNum(sec));
				}
			}
			
			// Past 300,000 ms, first reached at 300,500, the recording is sent and the timer
			// stopped.
			if(mVmRecordDuration > RECORD_DURATION_THRESHOLD * 1000) {
				if(mRecordWindow != null) {
					mRecordWindow.dismiss();
					sendVocieMail();
					mRecordWindow = null;
				}

				cleanup();
				deleteTimer(TIMER_ID_POPUP);
			}

		} else if(id == TIMER_ID_POPUP_VOLUME_NOTICE) {
			if(mVolumeNotice != null) {
				mVolumeNotice.dismiss();
				mVolumeNotice = null;
			}
			deleteTimer(TIMER_ID_POPUP_VOLUME_NOTICE);
		} else if(id == TIMER_ID_POPUP_RPEVIEW) {
			// Counts 3 seconds from the popup: 1 second elapsed shows "2"; at 3 or more the
			// picture is sent and the popup closed.
			long now = System.currentTimeMillis();
			if(mPopupStamp == 0 || now <= mPopupStamp) {
				return;
			}
			
			int interval = (int) ((now - mPopupStamp) / 1000);
			if(interval >= 3) {
				sendPicture(mPicName);
				mPopupQuickSnap.dismiss();
				cleanPopupQuickSnap();
				resetQuickSnapStatus();
			} else {
				if(mPopupQuickSnap != null) {
					int sec = 3 - interval;
					mPopupQuickSnap.setText(sec + "");
				}
			}
		} else if(id == TIMER_ID_SEND_ADD_BUDDY_REQ) {
			// Ten minutes after an invite, the send button works again.
			mHasSendAddBuddyReq = false;
			deleteTimer(TIMER_ID_SEND_ADD_BUDDY_REQ);
		}
	}
	
	/**
	 * Reveals 15 older rows off the UI thread and waits 500 ms so the spinner shows; onPostExecute
	 * ends the refresh and repositions the list.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String str = "Added after refresh...I add";
			mModel.addShowItems(15);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			mLogList.onRefreshComplete();
			pullToRefresh();
			super.onPostExecute(result);
		}
	}

	/**
	 * Pull-up does no loading and only ends the refresh.
	 */
	class PullUpToRefresh implements Runnable {
		@Override
		public void run() {
			mLogList.onRefreshComplete();
		}
	}
	
	/**
	 * Delayed from onResume: reloads the list, then queues first-screen downloads.
	 */
	private class RefreshListTask implements Runnable {
		@Override
		public void run() {
			refreshHistoryList(true);
			startDownloadNewFile();
		}
	}
	
	/**
	 * The subtitle is set only once a distance is known and is never cleared here.
	 */
	private void updateActionbarSubtitle() {
		String subtitle = null;
		if(mDistanceStr != null && !mDistanceStr.isEmpty()) {
			subtitle = mDistanceStr;
		}
		
		if(subtitle != null && !subtitle.isEmpty()) {
			mActionBar.setSubtitle(subtitle);
		}
	}
	
	/**
	 * On pause, marks this uid's messages read and its calls handled, and clears unread outgoing
	 * logs through async DB tasks.
	 */
	private void updateUnhandleStatus() {
		updateVMStatus();
		updateCallListStatus();
		
		DBClearOutLogUnreadTask task = new DBClearOutLogUnreadTask(mUid);
		DBService.getInstance().post(task);
	}

	private void updateVMStatus() {
		MsgLogService.getInstance().updateMsgReadStatus(mUid);
	}
	
	private void updateCallListStatus() {
		DBUpdateCallLogStatusTask task = new DBUpdateCallLogStatusTask(mUid);
		DBService.getInstance().post(task);
	}
	
	/**
	 * Forgets the last-played file so the next tap starts playback.
	 */
	private void initPlayStatus() {
		mLastPlayVMail = "";
		mClickTimes = 0;
	}
	
	/**
	 * Stops only when playing; the last-played file is kept.
	 */
	private void stopVMail() {
		if(mPlaying) {
			CallService.getInstance().stopPlayFile();
			mPlaying = false;
			mClickTimes = 0;
		}
	}
	
	/**
	 * True when the record flag is set and recording started under 5 minutes ago, or no start time
	 * was stored.
	 */
	private boolean isRecording() {
		boolean ret = false;
		long now = System.currentTimeMillis();
		if(!mRecordStatus) {
			ret = false;
		} else {
			if(mRecordStamp == 0 || (now - mRecordStamp) < 5 * 60 * 1000) {
				ret = true;
			}
		}
		return ret;
	}
	
	private void resetRecordStatus() {
		mRecordStatus = false;
		mRecordStamp = 0;
	}

	private void onMenuAddGroup() {
		Intent intent = new Intent(this, GroupPickBuddyActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	/**
	 * Refreshes the subtitle and notice bar when a card reply arrives.
	 */
	public void onReceiveBuddyCardRes() {
		updateView();
	}
	
	/**
	 * Uses INTENT_BUDDY_CARD, so a uid returned from the info screen replaces mUid.
	 */
	public void onBuddyCardClick(int buddycard_uid) {
		Intent intent = new Intent(this, BuddyInfoActivity.class);
		intent.putExtra("uid", buddycard_uid);
		intent.putExtra("from", "buddyCard");
		startActivityForResult(intent, INTENT_BUDDY_CARD);
	}
	
	public void onGroupCardClick(long gid) {
		Intent intent =  new Intent(this, PubGroupInfoActivity.class);
		ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(gid);
		intent.putExtra("gid", gid);
		if(ginfo != null) {
			intent.putExtra("ginfo", ginfo);
		}
		startActivity(intent);
	}
	
	public void updateImage(int uid) {
		mAdapter.notifyDataSetChanged();
	}

	public int getUid() {
		return mUid;
	}
	
	/**
	 * One capture at a time: opens the back camera, previews to the hidden surface, captures after
	 * 500 ms and shows the spinner for at most 10 seconds.
	 */
	public void takePictureNoPreview() {
		if(mPopupQuickSnap != null) {
			ProtoLog.error("BuddyLogActivity.takePictureNoPreview, PopupQuickSnap is not null");
			return;
		}

		// The camera is kept between captures only until onPictureTaken releases it.
		if(mCamera == null) {
			mCamera = openBackCamera();
		}
		
		if(mCamera != null) {
			try {
				try {
					mCamera.setPreviewDisplay(mSurfaceView.getHolder());
				} catch(IOException ex) {
					releaseCamera();
					ProtoLog.log("BuddyLogActivity.takePictureNoPreview, exception = "+ex.toString());
				}
				mIsQuickSnap = true;
				mQuickSnapStamp = System.currentTimeMillis();
				mCamera.startPreview();
				// After capture the camera is released and the image scaled to 400x300, rotated 90
				// degrees and given the effect, saved, then previewed with a 3-second countdown.
				mCb = new Camera.PictureCallback() {
			        @Override
			        public void onPictureTaken(byte[] data, Camera camera) {
			        	releaseCamera();
			        	String picName = IMPictureService.getInstance().getPictureName(mUid);
						Bitmap bitmap = ImageService.getInstance().getImageFromCamera(data, 400);
						int bmpWidth = bitmap.getWidth();
						int bmpHeight = bitmap.getHeight();
						// Example: an 800x600 bitmap gives scale 0.5 on both axes, 400x300, and
						// 300x400 after rotation.
						float sx = ((float)400)/bmpWidth;
						float sy = ((float)300)/bmpHeight;
						
						Matrix m = new Matrix();
						m.postScale(sx, sy);
						m.postRotate(90);
						Bitmap finalBitmap = Bitmap.createBitmap(bitmap,0,0,bmpWidth,bmpHeight,m,true);
						finalBitmap = ImageUtils.getQuickSnapEffect(finalBitmap, BuddyLogActivity.this);
						createImgFile(finalBitmap, picName);
						showProgressBar(false);
						mPicName = picName;
						mPopupQuickSnap = new PopupQuickSnap(BuddyLogActivity.this, getWindow().getDecorView());
						mPopupQuickSnap.setPic(finalBitmap);
						// Cancelling during the countdown deletes the saved file and clears the
						// popup, timer and quick-snap flag.
						mPopupQuickSnap.setOnBtnClickListener(new PopupQuickSnap.OnCancelClickListener() {
							@Override
							public void onCancelClick() {
								removePicture(mPicName);
								if(mPopupQuickSnap != null) {
									mPopupQuickSnap.dismiss();
									cleanPopupQuickSnap();
								}
								resetQuickSnapStatus();
							}
						});
						mPopupQuickSnap.show();
						addTimer(TIMER_ID_POPUP_RPEVIEW, 1000, true);
						mPopupStamp = System.currentTimeMillis();
			        }  
			    };  
			    
			    postTask(new Runnable() {
					@Override
					public void run() {
						mCamera.takePicture(null, null, null, mCb); 
					}
				}, 500);
				
				showProgressBar(true);
				postTask(new Runnable() {
					@Override
					public void run() {
						showProgressBar(false);
					}
				}, 10*1000);
			} catch(Exception  e) {
				showProgressBar(false);
				resetQuickSnapStatus();
				ProtoLog.error("GroupLogActivity.takePictureNoPreview, ex="+e.getMessage());
			}
		} else {
			ProtoLog.log("BuddyLogActivity.takePictureNoPerview, failed to init camera.");
		}
	}
	
	private void releaseCamera() {
		if(mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}
	
	/**
	 * Scans the cameras and opens back-facing ones; returns null when none opens.
	 */
	private Camera openBackCamera() {
		Camera cam = null;

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();

        for ( int camIdx = 0; camIdx < cameraCount; camIdx++ ) {
            Camera.getCameraInfo(camIdx, cameraInfo);

            if ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK ) {
                try {
                    cam = Camera.open( camIdx );
                } catch (RuntimeException e) {
                	ProtoLog.error("BuddyLogActivity.openBackCamera, exception = "+e.toString());
                }
            }
        }
        return cam;
	}

	/**
	 * Camera preview path: scales the capture to 400x300, rotates 90 degrees about its centre,
	 * saves it, then hides the preview and sends after 2 seconds.
	 */
	@Override
	public void onCameraStopped(byte[] data) {
		ProtoLog.log("BuddyLogActivity.onCameraStopped");
		mPicName = IMPictureService.getInstance().getPictureName(mUid);
		Bitmap newBm = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), 400, 300, false);
		
		Matrix m = new Matrix();
		m.setRotate(90, (float)newBm.getWidth()/2, (float)newBm.getHeight()/2);

		Bitmap finalBitmap = Bitmap.createBitmap(newBm, 0, 0, newBm.getWidth(), newBm.getHeight(), m, true);
		
		createImgFile(finalBitmap, mPicName);
		postTask(new Runnable() {
			@Override
			public void run() {
				mCameraPreview.setVisibility(View.GONE);
				sendPicture(mPicName);	
			}
		}, 2000);
	}

	/**
	 * Writes the bitmap as JPEG quality 70 into mFolder, creating the folder if needed.
	 */
	public void createImgFile(Bitmap bitmap, String filename) {
		String filePath = mFolder + filename;
		OutputStream outputStream = null;
        ProtoLog.log("BuddyLogActivity.insertImage, filename="+filePath);

        try
        {
            File dir = new File(mFolder);
            if (!dir.exists())
                dir.mkdirs();
            File file = new File(mFolder, filename);
            // Only a newly created file is written; an existing file of that name is left
            // untouched.
            if (file.createNewFile()) {
                outputStream = new FileOutputStream(file);
                if (bitmap != null)
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Throwable e) {
                }
            }
        }
    }
	
	@Override
	public void onAutoFocus(boolean success) {
	}
	
	/**
	 * Sends only when the picture file exists: adds an outgoing uploading row, scrolls to it, then
	 * hands the message to the picture service.
	 */
	private void sendPicture(String picName) {
		if(picName != null && !picName.isEmpty()) {
			String filepath = IMPictureService.getInstance().getPicturePath(picName, true);
			File f = new File(filepath);
			if(!f.exists()) {
				ProtoLog.error("BuddyLogActivity.sendPicture, local file not exists, file="+filepath);
			} else {
				MsgInfo info = new MsgInfo();
				info.type = MsgInfo.MSG_TYPE_PIC;
				info.uid = mUid;
				info.dir = MsgInfo.CHAT_DIR_OUT;
				info.sstamp = LoginService.getInstance().getServerStamp();
				info.lstamp = System.currentTimeMillis(); 
				info.file = filepath;
				info.duration = 0;
				info.size = (int) f.length();
				info.status = ProtoConst.MsgStatus.STATUS_SENDING;
				info.fileStatus = ProtoConst.FileStatus.STATUS_UPLOAD;
				info.read = MsgInfo.STATUS_READ;
				info.uuid = UUID.randomUUID().toString();

				mModel.addVoiceMail2(info, true);
				mAdapter.notifyDataSetChanged();
				mLogList.setSelection(mAdapter.getCount() - 1);

				IMPictureService.getInstance().sendIMPicture(info);
			}
		}
	}

	 /**
	  * The row is shown before sending; text has no file, so its file status starts as uploaded.
	  */
	 public void sendText(String txt){

		 if(txt != null && !txt.isEmpty()) {
			 MsgInfo info = new MsgInfo();
	            info.type = MsgInfo.MSG_TYPE_TEXT;
	            info.uid = mUid;
	            info.dir = MsgInfo.CHAT_DIR_OUT;
	            info.sstamp = LoginService.getInstance().getServerStamp();
	            info.lstamp = System.currentTimeMillis(); 
	            info.file = txt;
	            info.duration = 0;
	            info.size = 0;
	            info.status = ProtoConst.MsgStatus.STATUS_SENDING;
	            info.fileStatus = ProtoConst.FileStatus.STATUS_UPLOAD_SUCCESS;
	            info.read = MsgInfo.STATUS_READ;
	            info.uuid = UUID.randomUUID().toString();
                
                addVMailItem(info);
                MsgLogService.getInstance().addMsgAndSend(info);
			}
	 }
	 
	 /**
	  * Deletes the quick-snap file; a missing file is only logged.
	  */
	 private void removePicture(String picName) {
		 if(picName != null && !picName.isEmpty()) {
			 String filepath = IMPictureService.getInstance().getPicturePath(picName, true);
			 try {
				 File f = new File(filepath);
				 if(!f.exists()) {
					 ProtoLog.error("BuddyLogActivity.removePicture, local file not exists, file="+filepath);
				 } else {
					 f.delete();
				 }
			 } catch(Exception ex) {
				 ProtoLog.error("BuddyLogActivity.removePicture, ex="+ex.getMessage());
			 }
		 }
	 }
	
	/**
	 * Status bar height comes from the top of the visible frame; every picture's name and
	 * direction is passed so the viewer can page through them.
	 */
	public void showBigImage(String picFile, int uid, float touchX, float touchY, boolean isLeft) {
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		Intent intent = new Intent(this, ShowBigImageActivity.class);
		Bundle extras = new Bundle();
		extras.putInt("statusBarHeight", statusBarHeight);
		extras.putString("currentFile", picFile);
		extras.putString("from", "buddyLog");
		extras.putSerializable("imgDir", mModel.getPictrueDirs());
		extras.putStringArrayList("fileName", mModel.getPictrues());
		intent.putExtras(extras);
		startActivity(intent);
	}

	/**
	 * When the store has no record, the message is rebuilt from the row's fields before resending.
	 */
	public void resendGroupCard(String uuid, String name, int receiver, int members, long gid, long sstamp) {
		MsgInfo info = MsgLogService.getInstance().getMsgInfo(uuid);
		if(info == null) {
			info = new MsgInfo();
			info.type = MsgInfoHelper.MSG_TYPE_GROUP_CARD;
			info.dir = MsgInfo.CHAT_DIR_OUT;
			info.uuid = uuid;
			info.uid = receiver;
			info.file = name;
			info.size = members;
			info.otherGid = gid;
			info.sstamp = sstamp;
		} 
		info.status = ProtoConst.MsgStatus.STATUS_SENDING;
		updateVMailItem(info);	
		MsgLogService.getInstance().addMsgAndSend(info);
	}
	
	/**
	 * Without a stored record the text is sent again as a new message with a new uuid.
	 */
	public void resendText(String uuid, String text) {
		MsgInfo info = MsgLogService.getInstance().getMsgInfo(uuid);
		if(info == null) {
			ProtoLog.error("BuddyLogActivity.resendText, info == null");
			sendText(text);
		} else {
			info.status = ProtoConst.MsgStatus.STATUS_SENDING;
			updateVMailItem(info);
			LoginService.getInstance().sendMsgText(info);
		}
	}
	
	/**
	 * Without a stored record, the file name after the last "/" is sent as new: "/a/b/c.jpg" gives
	 * "c.jpg".
	 */
	public void resendPicture(String picPath) {
		MsgInfo info = MsgLogService.getInstance().getMsgInfo(picPath);
		
        if(info == null) {
        	ProtoLog.error("BuddyLogActivity.resendPicture, info == null");
            String picName = picPath.substring(picPath.lastIndexOf("/") + 1);
            sendPicture(picName);
        } else {
            info.status = ProtoConst.MsgStatus.STATUS_SENDING;
            info.fileStatus = ProtoConst.FileStatus.STATUS_UPLOAD;
            updateVMailItem(info);   
            LoginService.getInstance().sendMsgPicture(info);
		}
	}
	/**
	 * Clears the popup reference and start time and stops the preview timer; the caller dismisses
	 * the popup.
	 */
	private void cleanPopupQuickSnap() {
		mPopupQuickSnap = null;
		mPopupStamp = 0;
		deleteTimer(TIMER_ID_POPUP_RPEVIEW);
	}
	
	/**
	 * Grows the bar 15dp per extra line, capped at 3 lines; e.g. 5 lines count as 3, adding 30dp
	 * to the bar and record panel.
	 */
	private void onEditLines(int lines, boolean btnMore) {
		int add15dp = (int) getResources().getDimension(R.dimen.margin_15dp);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRlBottom.getLayoutParams();
		RelativeLayout.LayoutParams recordParams = (RelativeLayout.LayoutParams) mRlRecordPanel.getLayoutParams();
		RelativeLayout.LayoutParams logListParams = (RelativeLayout.LayoutParams) mLogList.getLayoutParams();
		// In pan mode the reserved height is always added; in resize mode only when the panel is
		// open.
		if(lines <= 1) {
			if(mIsAdjustPan) {
				params.height = (int) getResources().getDimension(R.dimen.width_50dp) + mSoftInputHeight;
			} else {
				params.height = (int) getResources().getDimension(R.dimen.width_50dp);
				if(btnMore) {
					params.height += mSoftInputHeight;
				}
			}
			recordParams.height = (int) getResources().getDimension(R.dimen.width_50dp);
			logListParams.bottomMargin = (int) getResources().getDimension(R.dimen.width_50dp);
		} else {
			if(lines >= 3) {
				lines = 3;
			}
			if(mIsAdjustPan) {
				params.height = (int) getResources().getDimension(R.dimen.width_50dp) + mSoftInputHeight + (lines - 1) * add15dp;
			} else {
				params.height = (int) getResources().getDimension(R.dimen.width_50dp) + (lines - 1) * add15dp;
				if(btnMore) {
					params.height += mSoftInputHeight;
				}
			}
			recordParams.height = (int) getResources().getDimension(R.dimen.width_50dp) + (lines - 1) * add15dp;
			logListParams.bottomMargin = (int) getResources().getDimension(R.dimen.width_50dp) + (lines - 1) * add15dp;
		}
		mRlBottom.setLayoutParams(params);
		mRlRecordPanel.setLayoutParams(recordParams);
	}

	private void showProgressBar(boolean show) {
		if(mPBar != null) {
			if(show) {
				if(mPBar.getVisibility() != View.VISIBLE) {
					mPBar.setVisibility(View.VISIBLE);
					ProtoLog.log("BuddyLogActivity.showProgressBar");
				}
			} else {
				if(mPBar.getVisibility() != View.GONE) {
					mPBar.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * A capture counts as in progress for 15 seconds after it starts, or when no start time was
	 * stored.
	 */
	private boolean isTakingPicture() {
		boolean ret = false;
		long now = System.currentTimeMillis();
		if(!mIsQuickSnap) {
			ret = false;
		} else {
			if(mQuickSnapStamp == 0 || (now - mQuickSnapStamp) <= 15 * 1000) {
				ret = true;
			}
		}
		return ret;
	}
	
	private void resetQuickSnapStatus() {
		mIsQuickSnap = false;
		mQuickSnapStamp = 0;
	}

    /**
     * Called when a call changes; shows the return bar for a one-to-one call with this uid,
     * otherwise hides it.
     */
    public void onLeftCall() {
	   
	   if((CallService.getInstance().isCalling() || CallService.getInstance().isTalking() )
       		&& !CallService.getInstance().getCallingInfo().isCall3rd()
       		&& CallService.getInstance().getCallingInfo().getPeer1() == mUid) {
       	mRlCallStatus.setVisibility(View.VISIBLE);
       	String nick = DisplayHelper.preferToRemark(TopcallApplication.context(), mUid);
       	if(nick != null) {
       		mTvCallStatus.setText(getString(R.string.str_call_return) + ":" + nick);
       	}
       } else {
    	   mRlCallStatus.setVisibility(View.GONE);
       }
    }

	/**
	 * Re-addresses the card to this peer, stores it through an async DB task and sends it again.
	 */
	public void onBuddyCardResend(ProtoBuddyCardInfo info){
		info.peer = mUid;

		DBAddBuddyCardTask task = new DBAddBuddyCardTask(info);
		DBService.getInstance().post(task);
		LoginService.getInstance().sendBuddyCard(ProtoMyInfo.getInstance().getUid(),info);
		mAdapter.notifyDataSetChanged();
	}
	
	public void onSendBuddyCardRes(short res, ProtoBuddyCardInfo info) {

	}

	/**
	 * After 500 ms, passes the list's bottom coordinate to setSelection to jump toward the end.
	 */
	public void setListViewToBottom(){
		postTask(new Runnable() {
			@Override
			public void run() {
				mLogList.setSelection(mLogList.getBottom());
			}
		}, 500);
	}

	/**
	 * Called when an invite from this peer arrives, switching the notice bar to accept and ignore.
	 */
	public void reciverBuddyInvite(){
		mReciverBuddyInvite = true;
		updateAddBuddyStatus();
	}
}
