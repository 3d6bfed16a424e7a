/*
 * Group voice-chat screen. It works out which group to show from the launching intent and the
 * current group call, joins that group's call unless it is returning to an existing chat, and
 * shows the members in a grid backed by GroupChatGridModel. The SlideBar drives startTalk and
 * stopTalk, which ask LoginService for the mic or release it and copy the mic flag into
 * CallService and GroupService. Server callbacks for join results, member changes, media binding
 * and network state come in through public methods and mostly end in updateView. updateView merges
 * refreshes into one delayed UpdateViewTask, which rebuilds the title, headcount and grid from the
 * group table.
 */
package com.lorneza.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorneza.adapter.GroupChatGridAdapter;
import com.lorneza.call.CallService;
import com.lorneza.db.DBService;
import com.lorneza.db.task.DBGCallIvtCntClearTask;
import com.lorneza.group.GroupService;
import com.lorneza.login.LoginService;
import com.lorneza.model.GroupChatGridModel;
import com.lorneza.notify.NotifyHelper;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.util.BlueToothHelper;
import com.lorneza.util.GroupHelper;
import com.lorneza.util.PopupUI;
import com.lorneza.util.PositionMonitor;
import com.lorneza.util.PositionMonitor.IPositionListener;
import com.lorneza.widget.SlideBar;
import com.lorneza.widget.SlideBar.OnSlideBarListener;
import com.syrotix.R;

import java.util.Calendar;
import java.util.HashMap;

public class GroupChatActivity extends BaseActivity implements IPositionListener
{

	/**
	 * Menu ids handled by onMenuItemSelected: the broadcast item sends an invite, the setting item
	 * opens GroupSettingActivity for a result.
	 */
	private final int MENU_ITEM_BROADCAST_ID = Menu.FIRST;

	private final int MENU_ITEM_SETTING_ID = Menu.FIRST + 1;

	/**
	 * Request code for GroupSettingActivity; onActivityResult finishes this screen when that
	 * activity returns RESULT_OK with a true "quit" extra.
	 */
	private final int INTENT_GROUP_SETTING_ACTIVITY = 1;

	private Resources mResources = null;

	/**
	 * Group currently shown; 0 means none, and callbacks that carry any other gid are ignored.
	 */
	private long mGid = 0;

	/**
	 * The "action" extra; "return-chat" (case-insensitive) skips the join and takes GroupService's
	 * current gid instead.
	 */
	private String mAction = null;

	private GridView mGvMembers = null;

	private TextView mTvTitle = null;

	private TextView mTvGroupStatus = null;

	private ImageView mIvQuit = null;

	private ImageView mIvSetting = null;

	private ImageView mIvCall = null;

	private RelativeLayout mRlContentLayout = null;

	private RelativeLayout mRlSpeaker = null;

	private ImageView mIvCollapse = null;

	private GroupChatGridAdapter mAdapter = null;

	private GroupChatGridModel mModel = null;

	private PositionMonitor mMonitor = null;

	private SlideBar mSlideBar = null;

	private ImageView mIvSpeaker = null;

	private TextView mTvHeadcount = null;

	private Handler mHandler = null;

	/**
	 * True while an UpdateViewTask queued by updateView() is pending; the task clears it after
	 * running, so a burst of update requests leads to one rebuild.
	 */
	private boolean mRefreshView = false;
	private boolean mShouldStartGCall = false;
	/**
	 * Set when a join reports a non-zero channel id or media is bound for this group; from then on
	 * the call button shows the broadcast icon.
	 */
	private boolean mGCallStarted = false;

	/**
	 * Time of the last invite that was actually sent, in ms; 0 lets the first invite through at
	 * once.
	 */
	private long mLastInviteTs = 0;
	private boolean mSpeakerStatus = false;
	/**
	 * Time of the last speaker toggle, in ms; 0 means there has been none yet.
	 */
	private long mLastChangeSpeaker = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Lets the call screen appear over the lock screen, dismiss the keyguard, wake the display
		// and keep it on while open.
		Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.view_group_chat);
		
		mResources = getResources();

		mRlContentLayout = (RelativeLayout) findViewById(R.id.rl_content);

		mTvTitle = (TextView) findViewById(R.id.tv_title);

		mTvGroupStatus = (TextView) findViewById(R.id.tv_gchat_status);

		mIvQuit = (ImageView) findViewById(R.id.img_quit);

		mIvQuit.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBtnQuitClick();
			}
		});

		mIvCall = (ImageView) findViewById(R.id.img_call);

		mIvCall.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBroadcastBtnClick();
			}
		});

		mIvCollapse = (ImageView) findViewById(R.id.img_collapse);

		mIvCollapse.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onCollapseBtnClick();
			}
		});

		mSlideBar = (SlideBar) findViewById(R.id.slideBar);
		mSlideBar.setParentActivity(this);
		// inJustDecodeBounds reads only the drawable's size without allocating pixels, so the
		// slide bar gets exactly the mic background's width and height and is centred
		// horizontally.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(),
				R.drawable.group_chat_mic_bg_horizon, options);
		int slidebarWidth = options.outWidth;
		int slidebarHeight = options.outHeight;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(slidebarWidth,
				slidebarHeight);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mSlideBar.setLayoutParams(params);
		mSlideBar.setSliderBarListener(new OnSlideBarListener()
		{

			// Pressing starts talking and releasing stops it; a left-to-right slide starts talking
			// and a right-to-left slide stops it.
			@Override
			public void OnTouchEvent(boolean isActionDown)
			{
				if (isActionDown)
				{
					startTalk();
				} else
				{
					stopTalk();
				}
			}

			@Override
			public void OnSlided(boolean isLeftToRight)
			{
				if (isLeftToRight)
				{
					startTalk();
				} else
				{
					stopTalk();
				}
			}
		});

		mIvSpeaker = (ImageView) findViewById(R.id.img_speaker);

		mRlSpeaker = (RelativeLayout) findViewById(R.id.rl_speaker);

		mRlSpeaker.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onBtnSpeaker();
			}
		});

		mTvHeadcount = (TextView) findViewById(R.id.tv_count);

		// While a call is talking, an intent gid that differs from GroupService's gid is replaced
		// by it; for example, an intent for group 7 while talking in group 5 shows group 5.
		long gid = getIntent().getLongExtra("gid", 0);
		if (CallService.getInstance().isTalking()
				&& gid != GroupService.getInstance().getGid())
		{
			ProtoLog.log("GroupChatActivity.onCreate, gid is incorrect. gid = " + gid
					+ ", currentChatGid = "
					+ GroupService.getInstance().getGid());
			gid = GroupService.getInstance().getGid();
		}
		mGid = gid;

		mAction = getIntent().getStringExtra("action");
		ProtoLog.log("GroupChatActivity.onCreate, gid/action=" + mGid + "/" + mAction);

		mShouldStartGCall = getIntent().getBooleanExtra("sendInvite", false);

		// On a fresh open with a non-zero gid, the screen joins the call, records the gid in
		// GroupService, queries group info and clears the invite notification. With gid 0 nothing
		// is joined, and later refreshes stop at updateViewReal's guard.
		if (mAction == null || !mAction.equalsIgnoreCase("return-chat"))
		{
			if (mGid != 0)
			{
				updateGroupStatusText(mResources
						.getString(R.string.str_joing_group));
				LoginService.getInstance().joinGCall(mGid);
				GroupService.getInstance().setGid(mGid);
				LoginService.getInstance().queryGInfo(mGid);
				NotifyHelper.getInstance().clearGCallInvite();
			}
		} else
		{
			mGid = GroupService.getInstance().getGid();
		}

		// create model
		mModel = new GroupChatGridModel(mGid);

		mAdapter = new GroupChatGridAdapter(this, mModel);
		mGvMembers = (GridView) findViewById(R.id.gv_member);
		mGvMembers.setAdapter(mAdapter);

		mMonitor = new PositionMonitor(this, this);

		mHandler = new Handler();
		
		mSpeakerStatus = GroupService.getInstance().isSpeakerOn();

	}

	@Override
	public void onResume()
	{
		super.onResume();

		UIService.getInstance().setViewId(UIService.UI_VIEW_GROUP_CHAT);
		UIService.getInstance().setGroupChatActivity(this);

		mMonitor.startListen();

		// First refresh after 500 ms; mRefreshView is not set here, so an updateView call in that
		// window can queue a second task.
		UpdateViewTask task = new UpdateViewTask();
		mHandler.postDelayed(task, 500);

		// Restores the speaker icon without status text, and switches the slide bar to mic mode if
		// GroupService still has the mic on.
		updateSpeakerIconState(GroupService.getInstance().isSpeakerOn(), false);
		if (GroupService.getInstance().isMicOn())
		{
			mSlideBar.setMicphoneMode(true);
		}

		ProtoLog.log("mSlideBar.getX()=" + mSlideBar.getX() + "  mSlideBar.getY()="
				+ mSlideBar.getY());
	}

	@Override
	public void onPause()
	{
		super.onPause();

		mMonitor.stopListen();

		// Posts a DBGCallIvtCntClearTask for mGid to DBService every time the screen pauses.
		final DBGCallIvtCntClearTask task = new DBGCallIvtCntClearTask(mGid);
		DBService.getInstance().post(task);
	}

	@Override
	public void onBackPressed()
	{
		// Uses GroupService's gid, not mGid. Back leaves the call only when a group is active and
		// nobody is talking; otherwise the press does nothing, because super is never called.
		final long gid = GroupService.getInstance().getGid();
		if (gid != 0)
		{
			if (!CallService.getInstance().isTalking())
			{
				LoginService.getInstance().leaveGCall(gid);
				GroupService.getInstance().onGCallLeaveRes(0, gid);

				finish();
			}
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		ProtoLog.log("GroupChatActivity.onDestroy.");

		UIService.getInstance().setGroupChatActivity(null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK results are looked at, and only then is super called.
		if (resultCode == Activity.RESULT_OK)
		{
			if (requestCode == INTENT_GROUP_SETTING_ACTIVITY)
			{
				boolean quit = data.getBooleanExtra("quit", false);
				if (quit)
				{
					finish();
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// //////// PositionMonitor callbacks //////
	@Override
	public void onPositionEar()
	{
		// Content is hidden while the monitor reports the ear position and shown again at the
		// speaker position; the monitor listens only between onResume and onPause.
		mRlContentLayout.setVisibility(RelativeLayout.INVISIBLE);
	}

	@Override
	public void onPositionSpeaker()
	{
		mRlContentLayout.setVisibility(RelativeLayout.VISIBLE);
	}

	// /////////// PositionMonitor end //////////////

	public void updateView(long gid, HashMap<Integer, Short> uids)
	{
		// Member change codes: 50 shows a "joined" status and 2 a "left" status; any other value
		// shows no status text.
		final short UDEL_ADD = 50;
		final short UDEL_REMOVE = 2;

		if (gid == mGid)
		{
			// The slide bar is disabled while GroupService reports that the group's mic count is
			// at its maximum.
			if (GroupService.getInstance().isMaxMicCount(gid))
			{
				mSlideBar.setIsEnable(false);
			} else
			{
				mSlideBar.setIsEnable(true);
			}

			int uid = 0;
			// Announces only the first member who is not the current user; HashMap order is
			// unspecified, so with several changes the one announced is arbitrary.
			if (uids != null && uids.size() > 0)
			{
				// pick the first member other than myself
				for (int tmp : uids.keySet())
				{
					if (tmp != ProtoMyInfo.getInstance().getUid())
					{
						uid = tmp;
						break;
					}
				}

				if (uid != 0)
				{
					short value = uids.get(uid);
					ProtoUInfo uInfo = DBService.getInstance().getBuddyTable()
							.getBuddy(uid);
					if (uInfo == null)
					{
						uInfo = DBService.getInstance().getGuestTable()
								.getGuest(uid);
					}

					// The nick is looked up in the buddy table, then the guest table; if it is
					// missing or empty, no status is shown.
					if (uInfo != null && uInfo.nick != null
							&& uInfo.nick.length() > 0)
					{
						String status = uInfo.nick;
						if (value == UDEL_ADD)
						{
							status += mResources.getString(R.string.str_join_group);
							updateGroupStatusText(status);
						} else if (value == UDEL_REMOVE)
						{
							status += mResources.getString(R.string.str_leave_group);
							updateGroupStatusText(status);
						}
					}
				}

			}

			// The grid is refreshed for a matching gid whether or not any uids were passed.
			updateView();
		}
	}

	public void updateView()
	{
		// Merges requests: for example, three calls within 100 ms post one task, and the second
		// and third only log.
		if (!mRefreshView)
		{
			UpdateViewTask task = new UpdateViewTask();
			mHandler.postDelayed(task, 100);

			mRefreshView = true;
		} else
		{
			ProtoLog.log("GroupChatActivity.updateView, already refreshing.");
		}
	}

	public void onGCallUserDelta(long gid)
	{
		if (gid == mGid)
		{
			updateView();
		}
	}

	public void onGCallJoinRes(int res, long gid, HashMap<Integer, Short> mlist,
			int channelId)
	{
		// On success, a non-zero channelId marks the call as started. The member list is ignored,
		// and updateView gets null, so only the slide bar and grid refresh. On failure, a
		// RejoinTask runs after 8 s.
		if (res == 0 && gid != 0)
		{
			updateGroupStatusText(mResources
					.getString(R.string.str_join_gcall_succeed));
			if (channelId != 0)
			{
				mGCallStarted = true;
			}

			updateView(gid, null);
		} else
		{
			updateGroupStatusText(mResources
					.getString(R.string.str_join_gcall_failed));
			Toast toast = Toast.makeText(this, getResources().getString(
					R.string.str_join_gcall_failed), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

			RejoinTask task = new RejoinTask();
			mHandler.postDelayed(task, 8000);
		}
	}

	
	public void onGCallJoinMicRes(int res, long gid)
	{
		// Result of the mic request made in startTalk; on failure the slide bar is reset with
		// setUpReset(true) after a toast.
		if (res == 0 && gid!=0 )
		{
			mSlideBar.setUpReset(false);
		} else
		{
			Toast toast = Toast.makeText(this, getResources().getString(
					R.string.str_join_gcall_failed), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			mSlideBar.setUpReset(true);
		}
	}
	
	public void onGCallKickoff(long gid)
	{
		updateView();
	}

	private void onCollapseBtnClick()
	{
		// Brings GroupLogActivity to the front for this group and finishes this screen without
		// leaving the call.
		Intent intent = new Intent(this, GroupLogActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("gid", mGid);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		finish();
	}

	private void onBtnQuitClick()
	{
		// MainFrame is brought forward only when the previous view was the splash screen. In every
		// case the call is left and a leave result of 0 is applied locally before finishing.
		int prev = UIService.getInstance().getPrevViewID();
		switch (prev)
		{
		case UIService.UI_VIEW_SPLASH:
			Intent intent = new Intent(this, MainFrame.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;

		default:
			break;
		}

		LoginService.getInstance().leaveGCall(mGid);
		GroupService.getInstance().onGCallLeaveRes(0, mGid);

		finish();
	}

	private void onSettingBtnClick()
	{

		Intent intent = new Intent(this, GroupSettingActivity.class);
		intent.putExtra("gid", mGid);
		startActivityForResult(intent, INTENT_GROUP_SETTING_ACTIVITY);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	/**
	 * Asks the server for the mic and marks the mic on in both services right away; the server's
	 * answer arrives later in onGCallJoinMicRes. notifyDataSetChanged redraws the grid.
	 */
	public void startTalk()
	{
		LoginService.getInstance().joinMic(mGid);
		CallService.getInstance().setMicOn(true);
		GroupService.getInstance().setMicOn(true);

		mAdapter.notifyDataSetChanged();
	}

	public void stopTalk()
	{
		// Releases the mic and clears the flag in both services, mirroring startTalk.
		LoginService.getInstance().leaveMic(mGid);
		CallService.getInstance().setMicOn(false);
		GroupService.getInstance().setMicOn(false);

		mAdapter.notifyDataSetChanged();
	}

	private void onMenuItemSelected(int id)
	{
		switch (id)
		{
		case MENU_ITEM_BROADCAST_ID:
			onBroadcastBtnClick();
			break;

		case MENU_ITEM_SETTING_ID:
			onSettingBtnClick();
			break;

		default:
			break;
		}
	}

	private void onBroadcastBtnClick()
	{
		// set invite
		sendGCallInvite(false);
		updateBroadcastBtnClick();
	}

	private void sendGCallInvite(boolean startGCall)
	{
		// Ten-second throttle: for example, last = 100000 and now = 105000 gives 5000 < 10000, so
		// only a "too busy" toast appears.
		final long now = Calendar.getInstance().getTimeInMillis();
		if (now - mLastInviteTs < 10000)
		{
			final String tips = getResources()
					.getString(R.string.str_send_ginvite_too_busy);
			PopupUI.getInstance().showToast(GroupChatActivity.this, tips,
					Toast.LENGTH_SHORT);
		} else
		{
			String myNick = "";
			ProtoUInfo myInfo = DBService.getInstance().getBuddyTable()
					.getBuddy(ProtoMyInfo.getInstance().getUid());

			ProtoGInfo gInfo = DBService.getInstance().getGroupTable()
					.getGroup(mGid);
			if (gInfo != null)
			{
				// The timestamp advances only when group info exists, so a missing group does not
				// start the cooldown.
				mLastInviteTs = now;

				if (myInfo != null && myInfo.nick != null)
				{
					myNick = myInfo.nick;
				}

				String gNick = "";
				if (gInfo.name != null)
				{
					gNick = gInfo.name;
				} else
				{
					// Unnamed groups get a name generated from the member list.
					gNick = GroupHelper.generateGroupName(gInfo.ulist);
				}

				LoginService.getInstance().inviteGCall(mGid, gNick,
						ProtoMyInfo.getInstance().getUid(), myNick, startGCall);

				updateGroupStatusText(getResources().getString(
						R.string.str_broadcast_send));
			}
		}
	}

	public void onBtnSpeaker()
	{
		// While a Bluetooth headset is connected, the speaker cannot be toggled and a toast
		// explains why.
		if (BlueToothHelper.getInstance().isBluetoothOn()
				&& BlueToothHelper.getInstance().isBlueToothHeadsetConnected())
		{
			final String tips = getResources().getString(
					R.string.str_bluetooth_no_speaker);
			PopupUI.getInstance().showToast(this, tips, Toast.LENGTH_SHORT);
		} else
		{
			long now = System.currentTimeMillis();
			ProtoLog.log("GroupChatActivity.onBtnSpeaker, now-last="
					+ (now - mLastChangeSpeaker));
			// ignore switches that come too quickly after the last one
			if (mLastChangeSpeaker != 0
					&& (now - mLastChangeSpeaker) < 1000)
			{
				ProtoLog.log("ignore");
			} else
			{
				boolean speaker = GroupService.getInstance().isSpeakerOn();
				if (speaker == true)
				{
					speaker = false;
				} else
				{
					speaker = true;
				}

				// The flipped state goes to the call helper first, then GroupService and the icon,
				// and only then is the timestamp stored.
				CallService.getInstance().getCallMgr().getHelper()
						.setSpeakerOn(speaker);
				GroupService.getInstance().setSpeakerOn(speaker);

				updateSpeakerIconState(speaker, true);

				mLastChangeSpeaker = now;
			}
		}
	}

	
	public void onCallInvited(String nick)
	{
		String tips = this.getResources().getString(R.string.str_callin_ing)
				+ ": " + nick;
		final Toast toast = Toast.makeText(this, tips, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 150);
		toast.show();
	}

	
	public void onStartTalk(int res, int sid)
	{
		// Only a non-zero result is reported, both as status text and as a toast.
		if (res != 0)
		{
			updateGroupStatusText(mResources
					.getString(R.string.str_join_gcall_failed));
			String msg = getResources().getString(
					R.string.str_join_gcall_failed);
			final Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 150);
			toast.show();
		}
	}

	/**
	 * notify decides whether the status line also announces the change; refresh paths pass false,
	 * the user toggle passes true.
	 */
	private void updateSpeakerIconState(boolean isOn, boolean notify)
	{
		ProtoLog.log("GroupChatActivity.updateSpeakerIconState, speaker=" + isOn);
		if (isOn)
		{
			mIvSpeaker
					.setImageResource(R.drawable.selector_group_chat_speaker_btn);
			if (notify)
			{
				updateGroupStatusText(mResources
						.getString(R.string.str_speaker_on));
			}
		} else
		{
			mIvSpeaker
					.setImageResource(R.drawable.selector_group_chat_speaker_off);
			if (notify)
			{
				updateGroupStatusText(mResources
						.getString(R.string.str_speaker_off));
			}
		}
	}

	private void updateGroupStatusText(String status)
	{
		mTvGroupStatus.setText(status);
	}

	private void updateViewReal(long gid)
	{
		// Refreshes only for the shown group; a 0 mGid or another gid is logged and ignored.
		if (mGid == 0 || gid != mGid)
		{
			ProtoLog.error("GroupChatActivity.updateView, mGid!=gid, mGid/gid=" + mGid + "/"
					+ gid);
			return;
		}

		ProtoGInfo gInfo = DBService.getInstance().getGroupTable()
				.getGroup(mGid);

		if (gInfo != null)
		{
			// A group with no member list returns before anything changes, including the speaker
			// icon.
			if (gInfo.ulist == null)
			{
				return;
			}

			String title = "";
			if (gInfo.name != null && gInfo.name.length() != 0)
			{
				title = gInfo.name;
			} else
			{
				title = GroupHelper.generateGroupName(gInfo.ulist);
			}

			mTvTitle.setText(title);

			int[] uids = gInfo.ulist;

			int online = GroupService.getInstance().getOnlineUserCount(mGid);
			// Headcount format " :online/total"; for example, 3 online out of 5 members gives "
			// :3/5".
			String headCount = " :" + online + "/" + uids.length;
			mTvHeadcount.setText(headCount);

			updateBroadcastBtnClick();

			// build head portraits
			mModel.clearItems();

			for (int i = 0; i < uids.length; i++)
			{
				int uid = uids[i];
				ProtoUInfo uInfo = DBService.getInstance().getBuddyTable()
						.getBuddy(uid);
				if (uInfo == null)
				{
					uInfo = DBService.getInstance().getGuestTable().getGuest(uid);
				}
				if (uInfo != null)
				{
					mModel.addItem(uInfo);
				}
			}
			mModel.sortItems();

			mAdapter.notifyDataSetChanged();
		}

		// Runs even when the group is not in the table.
		updateSpeakerIconState(GroupService.getInstance().isSpeakerOn(), false);

	}

	private void updateBroadcastBtnClick()
	{
		// Only switches to the broadcast icon once the call has started; nothing here switches it
		// back.
		if (mGCallStarted)
		{
			mIvCall.setImageDrawable(getResources().getDrawable(
					R.drawable.selector_group_chat_broadcast_icon));
		}
	}

	public void updateNetState(int state)
	{
		// With no network, every member is marked out of the group locally and the grid is
		// refreshed. If the group or its member list is missing, only the status text changes. Any
		// other state shows "connected".
		if (state == ProtoConst.NetType.NET_NONE)
		{
			updateGroupStatusText(getResources().getString(
					R.string.str_status_net_broken));

			ProtoGInfo gInfo = DBService.getInstance().getGroupTable()
					.getGroup(mGid);
			if (gInfo != null && gInfo.ulist != null)
			{

				for (int uid : gInfo.ulist)
				{
					GroupService.getInstance().updateUser(uid,
							GroupService.GROUP_UST_OUT_GRP);
				}
			} else
			{
				return;
			}

			updateView();

		} else
		{
			updateGroupStatusText(getResources().getString(
					R.string.str_status_connected));
		}
	}

	public void onGCallBindMedia(long cid)
	{
		// Media bound for this group marks the call as started, which the next refresh shows on
		// the call button.
		if (cid == mGid)
		{
			mGCallStarted = true;
			updateView();
		} else
		{
			ProtoLog.error("GroupChatActivity.onGCallBindMedia, invalid gid:" + cid
					+ ", mGid:" + mGid);
		}
	}

	/**
	 * Runs on the main thread through the Handler created in onCreate; it clears mRefreshView
	 * after the rebuild so the next updateView can queue again.
	 */
	private class UpdateViewTask implements Runnable
	{

		@Override
		public void run()
		{
			updateViewReal(mGid);

			mRefreshView = false;
		}

	}

	public class RejoinTask implements Runnable
	{

		@Override
		public void run()
		{
			// Retries only while GroupService still has a group and reports STATE_FAILED. It
			// rejoins mGid and does not reschedule itself; a new RejoinTask is queued only when
			// another join fails.
			long gid = GroupService.getInstance().getGid();
			int state = GroupService.getInstance().getState();
			if (gid != 0 && state == GroupService.STATE_FAILED)
			{
				LoginService.getInstance().joinGCall(mGid);
			}

		}

	}

}
