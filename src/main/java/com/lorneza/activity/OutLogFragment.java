/*
 * Shows the main log list of recent one-to-one and group conversations, with a status bar for an
 * ongoing call or recording, a guide panel when the list is empty, long-press context menus and a
 * floating action menu. updateView is the refresh point: it rebuilds the OutLogListModel from the
 * database only when the call-log dirty flag is set, then syncs the guide panel, the call status
 * bar and the adapter. Taps open buddy, group or bulletin screens, while long presses record
 * mSelectedItemIndex for the menu handlers that later delete an entry or toggle its stick-top
 * state. A group-call invite is shown as a single timed dialog, and is deferred until the group
 * info arrives when the group is not yet stored locally.
 */
package com.lorneza.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.lorneza.adapter.CallListItemView;
import com.lorneza.adapter.OutLogListAdapter;
import com.lorneza.app.TopcallApplication;
import com.lorneza.app.TopcallSettings;
import com.lorneza.bulletin.BulletinService;
import com.lorneza.call.CallService;
import com.lorneza.checkin.CheckinService;
import com.lorneza.db.DBService;
import com.lorneza.db.task.DBAddCheckinTask;
import com.lorneza.db.task.DBRemoveBulletinTask;
import com.lorneza.db.task.DBRemoveGCallLogTask;
import com.lorneza.db.task.DBRemoveGMemberChangeTask;
import com.lorneza.db.task.DBRemoveGroupOutLogTask;
import com.lorneza.db.task.DBRemoveOutLogTask;
import com.lorneza.group.GroupService;
import com.lorneza.image.ImageService;
import com.lorneza.lbs.LbsService;
import com.lorneza.login.LoginService;
import com.lorneza.model.CallLogInfo;
import com.lorneza.model.OutLogListModel;
import com.lorneza.msg.GrpMsgInfo;
import com.lorneza.msg.MsgInfo;
import com.lorneza.msg.MsgLogService;
import com.lorneza.outlog.OutLogInfo;
import com.lorneza.protobase.ProtoCheckin;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoInviteInfo;
import com.lorneza.protobase.ProtoLbsInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.sound.SoundService;
import com.lorneza.util.DisplayHelper;
import com.lorneza.util.GroupHelper;
import com.lorneza.util.MsgInfoHelper;
import com.lorneza.util.PopupUI;
import com.lorneza.voicemail.VoiceMailService;
import com.lorneza.widget.PopupCheckinView;
import com.lorneza.widget.TopcallDialog;
import com.lorneza.widget.fltbtn.FltMenu;
import com.lorneza.widget.popupmenu.TopcallContextMenu;
import com.lorneza.widget.popupmenu.TopcallContextMenuItem;
import com.lorneza.widget.pulltorefresh.PullToRefreshBase;
import com.lorneza.widget.pulltorefresh.PullToRefreshListView;
import com.syrotix.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class OutLogFragment extends BaseFragment implements View.OnTouchListener, GestureDetector.OnGestureListener {

	/**
	 * Menu item ids passed to TopcallContextMenu and switched on in the click listeners;
	 * stick-top, delete, add and accept share one listener in onListItemLongClick, while the
	 * bulletin delete id is handled by its own listener.
	 */
	private static final int CONTEXT_MENU_STICK_TOP					= 1;
	private static final int CONTEXT_MENU_DELETE 					= 5;
	private static final int CONTEXT_MENU_ADD_BUDDY 				= 10;
	private static final int CONTEXT_MENU_ACCEPT_BUDDY				= 15;
	private static final int CONTEXT_MENU_DELETE_BULLETIN 			= 100;

	/**
	 * Timer ids registered with the base fragment's addTimer/deleteTimer and dispatched back
	 * through onTimer.
	 */
	private static final int TIME_ID_GCALL_INVITE_ALERT = 2;
	private static final int TIME_ID_GUIDE_PAGE_CHANGE = 3;

	/**
	 * Pending group-call invite, saved when the group is not yet in the local table, so
	 * showGoupInviteDialog can replay the invite once that group id is reported; a zero
	 * mGid_reQuery means nothing is pending.
	 */
	private int mCaller;
	private String mGName;
	private long mGid_reQuery;

	private LinearLayout mLayoutStatus = null;
	private TextView mTxtStatus = null;
	private PullToRefreshListView mListChats = null;
	private OutLogListAdapter mAdapter = null;
	private OutLogListModel mModel = null;
	private RelativeLayout mRlIntroGuide = null;

	/**
	 * Reusable item lists for the three long-press menus; each init method clears its list before
	 * refilling it, so repeated long presses never accumulate entries.
	 */
	private List<TopcallContextMenuItem> mContextMenuStrList = new ArrayList<TopcallContextMenuItem>();
	private List<TopcallContextMenuItem> mContextMenuGuestStrList = new ArrayList<TopcallContextMenuItem>();
	private List<TopcallContextMenuItem> mContextMenuGLogList = new ArrayList<TopcallContextMenuItem>();

	/**
	 * Model index of the row last long-pressed or right-flung; the delete and stick-top handlers
	 * read it later, so it must be set before any context menu is shown. -1 means no selection.
	 */
	private int mSelectedItemIndex = -1;
	private GestureDetector mGestureDetector = null;

	/**
	 * The one group-call invite dialog currently shown; while non-null, further invites are
	 * ignored, and only the timeout in onTimer or the negative button clears it.
	 */
	private TopcallDialog mTopcallDialog = null;

	private ImageView mImgGuideLog = null;
	private TextView mTvGuide = null;

	public OutLogFragment() {
		super();
		ProtoLog.log("OutLogFregment.OutLogFregment");
	}

	private Activity mActivity = null;
	private View mView = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		mActivity = getActivity();
		mView = inflater.inflate(R.layout.view_calllist, container, false);
		// The width, height and density values are written to the log only; nothing else reads
		// them.
		ProtoLog.log("screensize: "+getActivity().getResources().getDisplayMetrics().widthPixels+", " + 
						getActivity().getResources().getDisplayMetrics().heightPixels + "," + 
						getActivity().getResources().getDisplayMetrics().densityDpi);
		initOutLogFragment();
		
		// The floating menu is built one second later through the activity's task queue, so this
		// method returns the inflated view without waiting for it.
		InitFltMenuTask flttask = new InitFltMenuTask();
		((BaseActivity)this.getActivity()).postTask(flttask, 1000);
		
		return mView;
	}

	/**
	 * Binds the views from mView, so it must run after the layout is inflated in onCreateView; it
	 * sets up the status bar click, the guide text, the list, its adapter and listeners, and the
	 * gesture detector.
	 */
	public void initOutLogFragment() {

		ProtoLog.log("OutLogFregment.initOutLogFragment.");

		mLayoutStatus = (LinearLayout) mView.findViewById(R.id.layout_clist_status);
		mTxtStatus = (TextView) mView.findViewById(R.id.txt_clist_status);
		mLayoutStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToCallActivity();
			}
		});

		mRlIntroGuide = (RelativeLayout) mView.findViewById(R.id.rl_guide);
		mImgGuideLog = (ImageView) mView.findViewById(R.id.img_logo);
		mTvGuide = (TextView) mView.findViewById(R.id.tv_guide_text);
		
		String guideText = getActivity().getResources().getString(R.string.str_call_list_guide);
		// The guide string is parsed as HTML, and ImageService supplies the getter that loads any
		// embedded images.
		Spanned guideRichText = Html.fromHtml(guideText, ImageService.getInstance().getImageGetter(), null);
		mTvGuide.setText(guideRichText);
		
		mListChats = (PullToRefreshListView) mView.findViewById(R.id.list_clist);
		// Pull is enabled at both ends, but every label and drawable of the loading layouts is
		// nulled, so the pull shows no text or spinner.
		mListChats.setMode(PullToRefreshBase.Mode.BOTH);
		mListChats.getLoadingLayoutProxy(true, true).setPullLabel(null);
		mListChats.getLoadingLayoutProxy(true, true).setRefreshingLabel(null);
		mListChats.getLoadingLayoutProxy(true, true).setReleaseLabel(null);
		mListChats.getLoadingLayoutProxy(true, true).setLoadingDrawable(null);
		
		mModel = new OutLogListModel();
		mAdapter = new OutLogListAdapter(getActivity(), mModel);
		mListChats.setAdapter(mAdapter);
		mListChats.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Each row view carries a CallListItemView holder as its tag, and that holder's
				// call icon carries the row's model item, which is how the listener learns the row
				// type.
				CallListItemView item = (CallListItemView) view.getTag();
				OutLogListModel.OutLogListItem logItem = (OutLogListModel.OutLogListItem) item.ivCall.getTag();
				if (logItem != null) {
					// Group rows read the group id from the nick view's tag, unboxed from a Long,
					// and a zero id is ignored; the bulletin row opens the bulletin screen; every
					// other row needs a positive uid.
					if (logItem.type == OutLogListModel.ITEM_TYPE_GCALL_LOG || logItem.type == OutLogListModel.ITEM_TYPE_GROUP_VMAIL
							|| logItem.type == OutLogListModel.ITEM_TYPE_GROUP_MEBMER || logItem.type == OutLogListModel.ITEM_TYPE_GRP_PIC || logItem.type == OutLogListModel.ITEM_TYPE_GRP_TXT) {
						long gid = (Long) item.tvNick.getTag();
						if (gid != 0) {
							onListItemClick(gid);
						}
					} else if( logItem.type == OutLogListModel.ITEM_TYPE_BULLETIN ) {
						onBulletinListItemClick();
					} else {
						int uid = logItem.uid;
						if (uid > 0) {
							onListItemClick(uid);
						}						
					}
				}
			}
		});
		mListChats.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position runs one ahead of the model index, so one is subtracted before
				// the index is stored for the menu handlers; for example, long-pressing position 3
				// selects model item 2.
				mSelectedItemIndex = position - 1;
				CallListItemView item = (CallListItemView) view.getTag();
				if(item != null) {
					OutLogListModel.OutLogListItem logItem = (OutLogListModel.OutLogListItem) item.ivCall.getTag();
					if(logItem != null) {
						int uid = 0;
						long gid = 0;
						if(logItem.type == OutLogListModel.ITEM_TYPE_GCALL_LOG || logItem.type == OutLogListModel.ITEM_TYPE_GROUP_VMAIL
								|| logItem.type == OutLogListModel.ITEM_TYPE_GROUP_MEBMER || logItem.type == OutLogListModel.ITEM_TYPE_GRP_PIC || logItem.type == OutLogListModel.ITEM_TYPE_GRP_TXT) {
							gid = logItem.gid;
						} else {
							uid = logItem.uid;
						}
						String nick = item.tvNick.getText().toString();
						// A row with neither id only gets a menu when it is the bulletin row;
						// returning true below consumes the long press, so no item click follows
						// it.
						if(uid != 0 || gid != 0) {
							onListItemLongClick(position, uid, gid, nick);
						} else {
							if( uid == 0 && logItem.type == OutLogListModel.ITEM_TYPE_BULLETIN ) {
								onBulletinListLongClick();
							}
						}
					}
				}
				return true;
			}
		});
		// PauseOnScrollListener pauses Universal Image Loader while the list scrolls or flings, so
		// avatars are not decoded mid-scroll.
		mListChats.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true));
		
		mGestureDetector = new GestureDetector(this);
		mGestureDetector.setIsLongpressEnabled(true);
	}

	/**
	 * Builds the buddy menu: a stick-top entry whose label reflects the buddy's current stick-top
	 * state, shown only when the buddy is in the table, then delete. If DBService is gone, the
	 * hosting activity is finished and the list stays empty.
	 */
	private void initBuddyCallLogContextMenu(int uid)
	{
		mContextMenuStrList.clear();
		
		DBService dbsvc = DBService.getInstance();
		if(dbsvc == null) {
			getActivity().finish();
			return;
		}

		ProtoUInfo uInfo = DBService.getInstance().getBuddyTable().getBuddy(uid);
		if(uInfo != null) {
			if(uInfo.isStickTop()) {
				mContextMenuStrList.add(new TopcallContextMenuItem(CONTEXT_MENU_STICK_TOP, getActivity().getResources().getString(R.string.str_cancel_stick_top)));
			} else {
				mContextMenuStrList.add(new TopcallContextMenuItem(CONTEXT_MENU_STICK_TOP, getActivity().getResources().getString(R.string.str_stick_top)));
			}
		}
		mContextMenuStrList.add(new TopcallContextMenuItem(CONTEXT_MENU_DELETE, getActivity().getResources().getString(R.string.str_calllist_delete)));		
	}

	/**
	 * Same structure as the buddy menu, but it reads the stick-top state of the group and fills
	 * mContextMenuGLogList.
	 */
	private void initGCallLogContextMenu(long gid) 
	{
		mContextMenuGLogList.clear();
		
		DBService dbsvc = DBService.getInstance();
		if(dbsvc == null) {
			getActivity().finish();
			return;
		}

		ProtoGInfo gInfo = DBService.getInstance().getGroupTable().getGroup(gid);
		if(gInfo != null) {
			if(gInfo.isStickTop()) {
				mContextMenuGLogList.add(new TopcallContextMenuItem(CONTEXT_MENU_STICK_TOP, getActivity().getResources().getString(R.string.str_cancel_stick_top)));
			} else {
				mContextMenuGLogList.add(new TopcallContextMenuItem(CONTEXT_MENU_STICK_TOP, getActivity().getResources().getString(R.string.str_stick_top)));
			}
		}
		mContextMenuGLogList.add(new TopcallContextMenuItem(CONTEXT_MENU_DELETE, getActivity().getResources().getString(R.string.str_calllist_delete)));		
	}
	
	/**
	 * Menu for a uid that is not a buddy: delete, then accept when the stored invite record has
	 * status 4, otherwise add as buddy.
	 */
	private void initGuestLogContextMenu(int uid)
	{
		mContextMenuGuestStrList.clear();
		mContextMenuGuestStrList.add(new TopcallContextMenuItem(CONTEXT_MENU_DELETE, getActivity().getResources().getString(R.string.str_calllist_delete)));
		
		ProtoInviteInfo inviteInfo = DBService.getInstance().getBuddyNewTable().getBuddyNew(uid);
		if(inviteInfo != null && inviteInfo.status == 4) {
			mContextMenuGuestStrList.add(new TopcallContextMenuItem(CONTEXT_MENU_ACCEPT_BUDDY, getActivity().getResources().getString(R.string.str_accept_invite)));
		} else {
			mContextMenuGuestStrList.add(new TopcallContextMenuItem(CONTEXT_MENU_ADD_BUDDY, getActivity().getResources().getString(R.string.str_add_to_buddy)));
		}
	}
	
	/**
	 * The bulletin reuses the guest item list, with delete as its only entry.
	 */
	private void initBulletinContextMenu() {
		mContextMenuGuestStrList.clear();
		mContextMenuGuestStrList.add(new TopcallContextMenuItem(CONTEXT_MENU_DELETE, getActivity().getResources().getString(R.string.str_calllist_delete)));
	}

	/**
	 * Registers this fragment with MainFrame on every resume, then refreshes, so changes made
	 * while another screen was in front appear now.
	 */
	@Override
	public void onResume() {
		super.onResume();
	
		MainFrame mainFrame = UIService.getInstance().getMainFrame();
		if(mainFrame != null) {
			mainFrame.setCallLogFragment(this);
		}

		updateView();
	}

	/**
	 * Stops the guide timer and the adapter's countdown, and closes an open floating menu, so none
	 * of them keeps running while the fragment is hidden; onStart restarts the countdown.
	 */
	@Override
	public void onPause() {
		super.onPause();
		stopGuidePageTimer();
		mAdapter.stopCountDownTimer();
		
		if(mFltMenu != null)
		{
			mFltMenu.closeAnimation();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		mAdapter.startCountDownTimer();
	}

	@Override
	public void onStop() {
		super.onStop();
		stopGuidePageTimer();
	}

	/**
	 * Removes both timers so neither can fire onTimer after the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		deleteTimer(TIME_ID_GCALL_INVITE_ALERT);
		deleteTimer(TIME_ID_GUIDE_PAGE_CHANGE);
	}

	/**
	 * Returns to the live session in priority order: a joined group call first, then an active
	 * one-to-one or group call according to the call type, then an in-progress voice mail
	 * recording. In every case except the joined group call, the status bar is hidden afterwards.
	 */
	private void goToCallActivity() 
	{
		boolean isGCalling = false;
		if(GroupService.getInstance().getState() == GroupService.STATE_JOINED) {
			isGCalling = true;
		}
	
		boolean isTalking = CallService.getInstance().isTalking();
		if(isGCalling) {
			Intent intent = new Intent(mActivity, GroupChatActivity.class);
			intent.putExtra("action", "return-call");
			intent.putExtra("gid", GroupService.getInstance().getGid());
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		} else {
			if(isTalking) {
				int calltype = CallService.getInstance().getCallType();
				if(calltype == CallService.CALL_TYPE_CALL) {
					Intent intent = new Intent(TopcallApplication.context(), CallActivity.class);
					intent.putExtra("action", "return-call");
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				} else if(calltype == CallService.CALL_TYPE_GCALL) {
					Intent intent = new Intent(mActivity, GroupChatActivity.class);
					intent.putExtra("action", "return-call");
					intent.putExtra("gid", GroupService.getInstance().getGid());
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);					
				}
				mLayoutStatus.setVisibility(View.GONE);
			} else {
				// The flag is true while VoiceMailService reports that it is recording, and in
				// that case CallActivity is reopened with the return-record action.
				boolean vmrecordingIsStop = VoiceMailService.getInstance().getIsRecording();
				if (vmrecordingIsStop) {
					Intent intent = new Intent(
							TopcallApplication.context(), CallActivity.class);
					intent.putExtra("action", "return-record");
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					mLayoutStatus.setVisibility(View.GONE);
				} else {
					mLayoutStatus.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Removes the selected row from storage according to its type, then from the in-memory model
	 * at mSelectedItemIndex. One-to-one types drop the cached messages and the out-log row for the
	 * uid. Group types drop the call log, the cached group messages, the member-change records and
	 * the group out-log for the gid. The bulletin drops all bulletins and the out-log row under
	 * BULLETIN_UID. Database work is posted to DBService as tasks, while the model and adapter
	 * update at once. Any exception is logged, and the row then stays in the model.
	 */
	private void deleteLogListItem(OutLogListModel.OutLogListItem item) 
	{
		if (mSelectedItemIndex >= 0) {
			try {
				if (item.type == OutLogListModel.ITEM_TYPE_CALL_LOG
						|| item.type == OutLogListModel.ITEM_TYPE_VOICE_MAIL
						|| item.type == OutLogListModel.ITEM_TYPE_BUDDY_CARD
						|| item.type == OutLogListModel.ITEM_TYPE_PIC
						|| item.type == OutLogListModel.ITEM_TYPE_TXT
						|| item.type == OutLogListModel.ITEM_TYPE_BUDDY_INVITE) 
				{
					int uid = item.uid;
					MsgLogService.getInstance().removeMsg(uid);
					
					DBRemoveOutLogTask olTask = new DBRemoveOutLogTask(uid);
					DBService.getInstance().post(olTask);
				} else if (item.type == OutLogListModel.ITEM_TYPE_GCALL_LOG
						|| item.type == OutLogListModel.ITEM_TYPE_GROUP_VMAIL
						|| item.type == OutLogListModel.ITEM_TYPE_GROUP_MEBMER
						|| item.type == OutLogListModel.ITEM_TYPE_GRP_PIC
						|| item.type == OutLogListModel.ITEM_TYPE_GRP_TXT) 
				{
					DBRemoveGCallLogTask task = new DBRemoveGCallLogTask(item.gid);
					DBService.getInstance().post(task);

					MsgLogService.getInstance().removeGrpMsg(item.gid);

					DBRemoveGMemberChangeTask task3 = new DBRemoveGMemberChangeTask(item.gid);
					DBService.getInstance().post(task3);
					
					DBRemoveGroupOutLogTask golTask = new DBRemoveGroupOutLogTask(item.gid);
					DBService.getInstance().post(golTask);
				} else if( item.type == OutLogListModel.ITEM_TYPE_BULLETIN ) {
					DBRemoveBulletinTask task = new DBRemoveBulletinTask();
					DBService.getInstance().post(task);

					DBRemoveOutLogTask olTask = new DBRemoveOutLogTask(TopcallApplication.BULLETIN_UID);
					DBService.getInstance().post(olTask);
				}
				
				mModel.deleteChat(mSelectedItemIndex);
				mAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				ProtoLog.error("OutLogFregment.deleteLogListItem, ex="	+ e.getMessage());
			}
		}
	}

	/**
	 * Called after a deletion completes; it refreshes the list and shows the guide panel again
	 * when no rows remain.
	 */
	public void onDeleteUpdate() {
		updateView();

		if (mModel.size() == 0) {
			showIntroGuide();
		}
	}

	public void onListItemClick(int uid) {
		Intent intent = new Intent(mActivity, BuddyLogActivity.class);
		intent.putExtra("uid", uid);
		startActivity(intent);
		mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	private void onBulletinListItemClick() {
		ProtoLog.log("OutLogFregment.onBulletinListItemClick");
		Intent intent = new Intent(mActivity, BulletinActivity.class);
		startActivity(intent);
		mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	/**
	 * Builds a one-item delete menu for the bulletin row on the fly, without using the shared item
	 * lists.
	 */
	private void onBulletinListLongClick() {
		ArrayList<TopcallContextMenuItem> items = new ArrayList<TopcallContextMenuItem>();
		items.add(new TopcallContextMenuItem(CONTEXT_MENU_DELETE_BULLETIN, mActivity.getResources().getString(R.string.str_delete_item)));
		TopcallContextMenu menu = new TopcallContextMenu(mActivity, getView(), items, null);
		menu.setOnMenuItemClickListener(new TopcallContextMenu.onMenuItemClickListener() {
			@Override
			public void OnMenuItemClick(int menuId) {
				switch(menuId) {
				case CONTEXT_MENU_DELETE_BULLETIN:
					onDeleteBulletin();
					break;
				default:
					break;
				}
			}
		});
		menu.show();
	}
		
	public void onListItemClick(long gid) {
		goToGroupLogActivity(gid);
	}

	/**
	 * Chooses the menu by id: a uid found in the buddy table gets the buddy menu, BULLETIN_UID
	 * gets the bulletin menu, any other uid gets the guest menu, and a nonzero gid gets the group
	 * menu. Callers must pass a nonzero uid or gid, because menu is otherwise still null when the
	 * listener is attached. The listener acts on the row saved in mSelectedItemIndex rather than
	 * on the position argument.
	 */
	public void onListItemLongClick(int position, final int uid, final long gid, String nick) {

		TopcallContextMenu menu = null;
		
		if(uid != 0) {
			ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(uid);
			if(uinfo != null) {
				initBuddyCallLogContextMenu(uid);
				menu = new TopcallContextMenu(mActivity, getView(), mContextMenuStrList, nick);
			} else {
				if( uid == TopcallApplication.BULLETIN_UID)	{
					initBulletinContextMenu();
				} else {
					initGuestLogContextMenu(uid);
				}
				menu = new TopcallContextMenu(mActivity, getView(), mContextMenuGuestStrList, nick);
			}
		} else if(gid != 0) {
			initGCallLogContextMenu(gid);
			menu = new TopcallContextMenu(mActivity, getView(), mContextMenuGLogList, nick);
		}
		menu.setOnMenuItemClickListener(new TopcallContextMenu.onMenuItemClickListener() {
			@Override
			public void OnMenuItemClick(int menuId) {
				switch (menuId) {
					case CONTEXT_MENU_STICK_TOP:
						onStickTopMenuClick();
						break;
					case CONTEXT_MENU_DELETE:
						onDeleteMenuClick();
						break;
					case CONTEXT_MENU_ADD_BUDDY:
						onAddBuddyMenuClick(uid, false);
						break;
					case CONTEXT_MENU_ACCEPT_BUDDY:
						onAddBuddyMenuClick(uid, true);
						break;
					default:
						break;
				}
			}
		});
		menu.show();
	}

	/**
	 * Opens the calendar editor only for uids in the buddy table; for anyone else it shows a
	 * centred toast.
	 */
	private void onCalendarMenuClick(int uid) {
		ProtoUInfo uInfo = DBService.getInstance().getBuddyTable()
				.getBuddy(uid);
		if (uInfo == null) {
			Toast toast = Toast.makeText(
					mActivity,
					getActivity().getResources().getString(
							R.string.str_calendar_not), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			Intent intent = new Intent(mActivity, CalendarEditActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("uuid", "");
			startActivity(intent);
			mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	private void onDeleteMenuClick() {
		OutLogListModel.OutLogListItem item = mModel.getListItem(mSelectedItemIndex);
		if (item != null) {
			deleteLogListItem(item);
		}
	}

	/**
	 * Flips the stick-top flag of the buddy or group behind the selected row, writes the record
	 * back and marks the call log dirty. That flag is what makes the updateView call below rebuild
	 * the model, so the row moves to its new place.
	 */
	private void onStickTopMenuClick() {
		OutLogListModel.OutLogListItem item = mModel.getListItem(mSelectedItemIndex);
		if (item != null) {
			if (item.type == OutLogListModel.ITEM_TYPE_CALL_LOG || item.type == OutLogListModel.ITEM_TYPE_PIC
					|| item.type == OutLogListModel.ITEM_TYPE_TXT
					|| item.type == OutLogListModel.ITEM_TYPE_VOICE_MAIL
					|| item.type == OutLogListModel.ITEM_TYPE_BUDDY_CARD
					|| item.type == OutLogListModel.ITEM_TYPE_BUDDY_INVITE) {
				int uid = item.uid;
				ProtoUInfo uInfo = DBService.getInstance().getBuddyTable()
						.getBuddy(uid);
				if (uInfo != null) {
					uInfo.setStickTop(!uInfo.isStickTop());
					DBService.getInstance().getBuddyTable().addBuddy(uInfo);
					DBService.getInstance().setCallLogDirty(true);
				}
			} else if (item.type == OutLogListModel.ITEM_TYPE_GCALL_LOG || item.type == OutLogListModel.ITEM_TYPE_GROUP_VMAIL
					|| item.type == OutLogListModel.ITEM_TYPE_GROUP_MEBMER
					|| item.type == OutLogListModel.ITEM_TYPE_GRP_TXT
					|| item.type == OutLogListModel.ITEM_TYPE_GRP_PIC) {
				long gid = item.gid;
				ProtoGInfo gInfo = DBService.getInstance().getGroupTable()
						.getGroup(gid);
				if (gInfo != null) {
					gInfo.setStickTop(!gInfo.isStickTop());
					DBService.getInstance().getGroupTable().addGroup(gInfo);
					DBService.getInstance().setCallLogDirty(true);
				}
			}
			updateView();
		}
	}

	/**
	 * Sends a buddy request, or accepts one when invited is true. The own nick comes from the
	 * buddy table and the peer nick and source come from the guest table. The source sour defaults
	 * to 6 and is replaced only by a positive guest source; for example, a source of 0 keeps 6 and
	 * a source of 2 sends 2. Only the invite path marks the new-buddy record with status 3 and
	 * shows the sent toast.
	 */
	private void onAddBuddyMenuClick(int uid, boolean invited) {
		String myNick = "";
		String peerNick = "";
	    int sour = 6;
		int muid = ProtoMyInfo.getInstance().getUid();
		// back user name
		ProtoUInfo myUInfo = DBService.getInstance().getBuddyTable().getBuddy(muid);
		if (myUInfo != null && myUInfo.nick != null) {
			myNick = myUInfo.nick;
		}
		ProtoUInfo peerUInfo = DBService.getInstance().getGuestTable().getGuest(uid);
		if (peerUInfo != null && peerUInfo.nick != null) {
			peerNick = peerUInfo.nick;
			if(peerUInfo.source > 0)
				 sour = peerUInfo.source;
		}
		final String nick = myNick;
		final String pNick = peerNick;
		final int sour1 = sour;
		int peer = uid;
		// action
		if(invited) {
			LoginService.getInstance().acceptBuddy(ProtoConst.InviteAction.ACTION_INVITE_ACCEPT, muid, nick, peer, pNick, sour1);	
		} else {
			LoginService.getInstance().inviteBuddy(muid, nick, peer, pNick, sour1, "");	
			DBService.getInstance().getBuddyNewTable().updateNewBuddyStatus(peer, 3);
			PopupUI.getInstance().showToast(mActivity, getActivity().getResources().getString(R.string.str_invite_send), 0);
		}
	}

	/**
	 * A uid of 0 is logged and ignored; any other uid opens the buddy info screen.
	 */
	public void onItemImageClick(int uid) {
		if (uid == 0) {
			ProtoLog.error("OutLogFregment.onItemImageClick, invalid uid "	+ uid);
		} else {
			Intent intent = new Intent(mActivity, BuddyInfoActivity.class);
			intent.putExtra("uid", uid);
			startActivity(intent);
			mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	/**
	 * A group in which the user is no longer a member, or one missing from the table, gets the
	 * kicked-off toast. A public group opens its info screen, with edit enabled only for the
	 * owner, and every other group opens the group settings.
	 */
	public void onItemImageClick(long gid) {
		if (gid != 0) {
			
			if(this.isKickOff(gid)) {
				Toast toast = Toast.makeText(TopcallApplication.context(), 
						R.string.str_group_vm_alert_kick_off, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(gid);
				if(ginfo != null && ginfo.type == ProtoConst.GroupType.GPROP_TYPE_PUBLIC) {
					Intent intent = new Intent(mActivity, PubGroupInfoActivity.class);
					intent.putExtra("gid", gid);
					intent.putExtra("ginfo", ginfo);
					if(GroupHelper.isGroupOwner(gid, ProtoMyInfo.getInstance().getUid())) {
						intent.putExtra("edit", true);
					} 
					
					startActivity(intent);
					mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				} else {
					Intent intent = new Intent(mActivity, GroupSettingActivity.class);
					intent.putExtra("gid", gid);
					startActivity(intent);
					mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			}
		}
	}

	/**
	 * Starts a group call with sendInvite set to true, unless the user has been removed from the
	 * group.
	 */
	public void onGCallBtnClicked(long gid) {
		if (gid != 0) {
			if(this.isKickOff(gid)) {
				Toast toast = Toast.makeText(TopcallApplication.context(), 
						R.string.str_group_vm_alert_kick_off, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				goToGroupChatActivity(gid, true);
			}
		}
	}

	/**
	 * Returns true unless the own uid appears in the group's member list, so a missing group, a
	 * null list or an empty list all count as kicked off.
	 */
	private boolean isKickOff(long gid) {
		ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(gid);
		int myUid = ProtoMyInfo.getInstance().getUid();
		
		boolean ret = true;
		if(ginfo != null && ginfo.ulist != null && ginfo.ulist.length > 0) {
			for(int i = 0; i < ginfo.ulist.length; i++) {
				int uid = ginfo.ulist[i];
				if(uid == myUid) {
					ret = false;
					break;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * When a one-to-one call is talking, MainFrame handles the return. When a group call is
	 * already joined, a dialog offers to return to that current group rather than to gid.
	 * Otherwise GroupChatActivity opens in create-chat mode and an outgoing group-call message is
	 * logged with the server stamp and a random uuid.
	 */
	private void goToGroupChatActivity(long gid, boolean sendInvite) {
		if (CallService.getInstance().isTalking()) {
			MainFrame activity = UIService.getInstance().getMainFrame();
			if(activity != null) {
				activity.checkReturnCall();
			}
		} else {
			boolean isGCalling = false;
			if (GroupService.getInstance().getState() == GroupService.STATE_JOINED) {
				isGCalling = true;
			}

			if (isGCalling) {
				TopcallDialog dialog = new TopcallDialog(	mActivity, mActivity.getWindow().getDecorView(),
						mActivity.getResources().getString(R.string.str_call_calling),
						mActivity.getResources().getString(R.string.str_finish_current_call),
						TopcallDialog.STYLE_GRAY_GREEN);
				dialog.setOnBtnClickListener(new TopcallDialog.OnBtnClickListener() {
					@Override
					public void onBtnClick(int btnId) {
						switch (btnId) {
						case TopcallDialog.ID_POSITIIVE_BTN:
							Intent intent = new Intent(mActivity, GroupChatActivity.class);
							intent.putExtra("action", "return-call");
							intent.putExtra("gid", GroupService.getInstance().getGid());
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
							mActivity.overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out);
							break;
						case TopcallDialog.ID_NEGATIVE_BTN:
							break;
						default:
							break;
						}
					}
				});
				dialog.show(true);
			} else {
				Intent intent = new Intent(mActivity, GroupChatActivity.class);
				intent.putExtra("action", "create-chat");
				intent.putExtra("gid", gid);
				intent.putExtra("sendInvite", sendInvite);
				startActivity(intent);
				mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

				// add msg log
				GrpMsgInfo gmsg = new GrpMsgInfo();
				gmsg.gid = gid;
				gmsg.sender = ProtoMyInfo.getInstance().getUid();
				gmsg.sstamp = LoginService.getInstance().getServerStamp();
				gmsg.uuid = UUID.randomUUID().toString();
				gmsg.type = MsgInfoHelper.MSG_TYPE_GCALL;
				gmsg.dir = GrpMsgInfo.CHAT_DIR_OUT;
				gmsg.size = 1;
				MsgLogService.getInstance().addGrpMsg(gmsg);
			}
		}
	}

	private void goToGroupLogActivity(long gid) {
		Intent intent = new Intent(mActivity, GroupLogActivity.class);
		intent.putExtra("gid", gid);
		startActivity(intent);
		mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public void onBtnCalendar() {
	}

	/**
	 * Rebuilding is gated by the database dirty flag, which is cleared afterwards, so repeated
	 * calls only re-sync the guide, status and adapter. The model is filled only when an out-log
	 * table has rows or the login sequence exceeds 3; otherwise it stays empty and the guide panel
	 * is shown. A null item is appended after any non-empty list.
	 */
	public void updateView() {

		if (DBService.getInstance().isCallLogDirty()) {
			ArrayList<OutLogInfo> ols = DBService.getInstance()
					.getOutLogTable().getAllOutLogInfos();

			ArrayList<OutLogInfo> gols = DBService.getInstance()
					.getGroupOutLogTable().getAllOutLogInfos();

			mModel.clearChats();
			if ((ols != null && ols.size() > 0)
					|| (gols != null && gols.size() > 0)
					|| TopcallSettings.getInstance().getLoginSeq() > 3) {
				mAdapter.stopCountDownTimer();
				mModel.addLogs(ols, true);
				mModel.addLogs(gols, true);
				if (!mModel.isEmpty()) {
					mModel.addNullItem();
				}
			}

			DBService.getInstance().setCallLogDirty(false);
			ProtoLog.log("OutLogFregment.updateView");
		}

		showIntroGuide();
		updateCallStatus();
		updateCallingItemVisiblity();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The adapter is told whether the call status bar is visible, so this must run after
	 * updateCallStatus has set that visibility.
	 */
	private void updateCallingItemVisiblity() {
		mAdapter.setIsCalling(mLayoutStatus.getVisibility() == View.VISIBLE);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * If the group is not stored yet, its info is queried and the invite is saved for
	 * showGoupInviteDialog to replay. A group with silent notify shows nothing. Otherwise the
	 * message is built as caller nick, from-text, quoted group name and start-text, with the nick
	 * taken from buddies first and then guests. The dialog is shown only when no invite dialog is
	 * open, and it closes itself through the TIME_ID_GCALL_INVITE_ALERT timer set with 10000.
	 */
	public void showGCallInviteDialog(long gid, int caller, String gName) {

		ProtoGInfo gInfo = DBService.getInstance().getGroupTable().getGroup(gid);	
		if(gInfo == null) {
			LoginService.getInstance().queryGInfo(gid);
			mGid_reQuery = gid;
			mCaller = caller;
			mGName = gName;
		} else {
			if(gInfo != null && gInfo.isSilentNotify()) {
				return;
			}

			mGid_reQuery = 0;
			final long _gid = gid;
			String title = getActivity().getResources().getString(R.string.str_gcall_invite);
			String msg = "";
			ProtoUInfo uInfo = DBService.getInstance().getBuddyTable().getBuddy(caller);
			if(uInfo == null) {
				uInfo = DBService.getInstance().getGuestTable().getGuest(caller);
			}
			String s = "";
			if(uInfo != null && uInfo.nick != null) {
				s = uInfo.nick;
			}
			msg = s + getActivity().getResources().getString(R.string.str_gcall_from);
			msg += "\"" + gName + "\"";
			msg += getActivity().getResources().getString(R.string.str_start_gcall);
			if(mTopcallDialog == null) {
				TopcallDialog dialog = new TopcallDialog(TopcallApplication.context(), getView(),
													title, 
													msg, 
													TopcallDialog.STYLE_GRAY_GREEN);
				addTimer(TIME_ID_GCALL_INVITE_ALERT, 10000, false);
				dialog.setOnBtnClickListener(new TopcallDialog.OnBtnClickListener() {
				  	@Override
					public void onBtnClick(int btnId) {
						switch (btnId) {
						case TopcallDialog.ID_POSITIIVE_BTN:
							goToGroupChatActivity(_gid, false);
							break;
						case TopcallDialog.ID_NEGATIVE_BTN:
							deleteTimer(TIME_ID_GCALL_INVITE_ALERT);
							mTopcallDialog = null;
							break;
						default:
							break;
						}
					}
				});
				mTopcallDialog = dialog;
				mTopcallDialog.show(true);
			}
		}
	}

	/**
	 * An empty model shows the guide panel with its logo and hides the list, and a non-empty one
	 * does the reverse, with the logo background cleared to resource 0.
	 */
	private void showIntroGuide() {
		if (mModel.size() == 0) {
			mRlIntroGuide.setVisibility(View.VISIBLE);
			mImgGuideLog.setBackgroundResource(R.drawable.guide_logo);
			mListChats.setVisibility(View.GONE);
		} else {
			mRlIntroGuide.setVisibility(View.GONE);
			mImgGuideLog.setBackgroundResource(0);
			mListChats.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The invite-alert timer dismisses and forgets the pending invite dialog; the guide-page timer
	 * id is accepted but does nothing here.
	 */
	@Override
	public void onTimer(int timeId) {
		switch (timeId) {
		case TIME_ID_GCALL_INVITE_ALERT:
			if (mTopcallDialog != null) {
				mTopcallDialog.dismiss();
				mTopcallDialog = null;
			}
			break;
		case TIME_ID_GUIDE_PAGE_CHANGE:
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the status bar while talking, recording or joined to a group call. Its text is set
	 * only for a joined group call or a one-to-one call: a prefix, then ": " and the group name or
	 * a generated name, or the peer's remark or uid. The text is cut to 20 characters, so a
	 * 14-character prefix leaves only 4 characters for the name after ": ".
	 */
	private void updateCallStatus() {

		boolean isTalking = CallService.getInstance().isTalking();
		boolean isRecording = VoiceMailService.getInstance().getIsRecording();

		boolean isGCalling = false;
		if (GroupService.getInstance().getState() == GroupService.STATE_JOINED) {
			isGCalling = true;
		}

		if (!isTalking && !isRecording && !isGCalling) {
			mLayoutStatus.setVisibility(View.GONE);
		} else {
			mLayoutStatus.setVisibility(View.VISIBLE);
		}

		updateCallingItemVisiblity();

		if (isGCalling) {
			long gid = GroupService.getInstance().getGid();

			ProtoGInfo ginfo = DBService.getInstance().getGroupTable()
					.getGroup(gid);
			String prefix = getActivity().getResources().getString(
					R.string.str_return_gcall);
			if(ginfo != null) {
				if (ginfo.name == null || ginfo.name.length() == 0) {
					prefix += ": "
							+ GroupHelper.generateGroupName(ginfo.ulist);
				} else {
					prefix += ": " + ginfo.name;
				}
				if (prefix != null && prefix.length() > 20) {
					prefix = prefix.substring(0, 20);
				}
				mTxtStatus.setText(prefix);
			}
		} else {
			if (isTalking) {
				// peer1 is looked up first among buddies, then among guests; when neither has it,
				// only the prefix is shown.
				int peer = CallService.getInstance().getCallingInfo().getPeer1();
				if (CallService.getInstance().getCallType() == CallService.CALL_TYPE_CALL) {
					// P2P talking
					ProtoUInfo uinfo = DBService.getInstance()
							.getBuddyTable().getBuddy(peer);
					String prefix = getActivity().getResources().getString(
							R.string.str_call_return);
					if (uinfo != null) {
						if (uinfo.nick == null || uinfo.nick.length() == 0) {
							prefix += ": " + Integer.toString(uinfo.uid);
						} else {
							String nick = DisplayHelper
									.preferToRemark(TopcallApplication
											.context(), peer);
							prefix += ": " + nick;
						}

						if (prefix != null && prefix.length() > 20) {
							prefix = prefix.substring(0, 20);
						}
						mTxtStatus.setText(prefix);
					} else {
						uinfo = DBService.getInstance().getGuestTable()
								.getGuest(peer);
						if (uinfo != null) {
							if (uinfo.nick == null || uinfo.nick.length() == 0) {
								prefix += ": " + Integer.toString(uinfo.uid);
							} else {
								String nick = DisplayHelper
										.preferToRemark(
												TopcallApplication.context(),
												peer);
								prefix += ": " + nick;
							}
							if (prefix != null && prefix.length() > 20) {
								prefix = prefix.substring(0, 20);
							}
							mTxtStatus.setText(prefix);
						} else {
							mTxtStatus.setText(prefix);
						}
					}
				}
			}
		}
	}

	// onclick
	// not used yet
	private void onBtnBuddyList() {
		MainFrame activity = UIService.getInstance().getMainFrame();
		if(activity != null) {
			activity.goToBuddyListFragment();
		}
	}

	private void onBtnAddBuddy() {
		Intent intent = new Intent(mActivity, AddBuddyUidActivity.class);
		startActivity(intent);
		mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	private void onBtnGroupCreate() {
		Intent intent = new Intent(mActivity, GroupPickBuddyActivity.class);
		startActivity(intent);
	}

	private PopupCheckinView mCheckinView = null;
	/**
	 * Opens the check-in popup; while it is open, onGetLocation and onGetLbsMapRes forward
	 * location results to it, and onKeyBack closes it.
	 */
	public void onBtnCheckin() {
		mCheckinView = new PopupCheckinView(getActivity(), 
				getActivity().getWindow().getDecorView());
		mCheckinView.show();
	}

	public void onCheckinCancel() {
		if (mCheckinView != null) {
			mCheckinView.dismiss();
			mCheckinView = null;
		}
	}
	/**
	 * Acts only when the popup is open. It reads the current location, scales latitude and
	 * longitude by one million into ints (31.2304 becomes 31230400) and falls back to the server
	 * stamp when the location stamp is 0. The check-in is then sent through LoginService, added to
	 * CheckinService and stored by a posted database task.
	 */
	public void onCheckinOK() {
		if (mCheckinView != null) {
			mCheckinView.dismiss();
			mCheckinView = null;

			ProtoLbsInfo lbs = LbsService.getInstance().getLbsInfo();
			ProtoCheckin checkin = new ProtoCheckin();
			checkin.uid = TopcallSettings.getInstance().getUid();
			checkin.lat = (int) (lbs.lat * 1e6);
			checkin.lot = (int) (lbs.lot * 1e6);
			checkin.address = lbs.address;
			checkin.stamp = lbs.stamp;
			if (checkin.stamp == 0) {
				checkin.stamp = LoginService.getInstance().getServerStamp();
			}
			LoginService.getInstance()
					.checkin(checkin.lat, checkin.lot, checkin.address, checkin.status);

			CheckinService.getInstance().addCheckin(checkin);
			DBAddCheckinTask task = new DBAddCheckinTask();
			task.addCheckin(checkin);
			DBService.getInstance().post(task);
		}
	}

	public void onGetLocation(ProtoLbsInfo lbs) {
		if (mCheckinView != null) {
			mCheckinView.onGetLocation(lbs);
		}
	}

	public void onGetLbsMapRes(String file) {
		if (mCheckinView != null) {
			mCheckinView.onGetLbsMapRes(file);
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * A rightward fling longer than 150 pixels horizontally, with a horizontal velocity above 220,
	 * selects the row under the start point. A leftward fling changes nothing, and returning false
	 * leaves the event unconsumed.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float x, float y) {

		if (e1.getX() - e2.getX() > 150	&& Math.abs(x) > 220) {

		} else if (e2.getX() - e1.getX() > 150 && Math.abs(x) > 220) {
			int pos = getItemAtPosition(e1);
			if (pos != -1) {
				mSelectedItemIndex = pos;
				mAdapter.getItem(pos);
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	/**
	 * Hands each touch to the gesture detector, which calls back onFling and the other gesture
	 * methods.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * Returns true when back only closed the check-in popup, so the caller should not process it
	 * further.
	 */
	public boolean onKeyBack() {
		if (mCheckinView != null) {
			mCheckinView.dismiss();
			mCheckinView = null;
			return true;
		}
	
		return false;
	}

	public void onBuddyAdds(
			ArrayList<Integer> uids) {
		PopupUI.getInstance().stopProgressDialog();
	
	}

	/**
	 * Estimates the row under a touch from the first visible position and the visible height h of
	 * the first child. A touch below h adds (y - h) / child height, truncated to an int; for
	 * example, with first position 0, h = 100, child height 120 and y = 400, the result is 0 +
	 * 2.5, which is 2. A touch within h returns -1 at the top of the list and first position - 1
	 * otherwise.
	 */
	private int getItemAtPosition(MotionEvent ev) {
		if (mModel.size() <= 0) {
			return -1;
		}
		int index_in_adapter;
		float eY = ev.getY();
		Rect r = new Rect();
		index_in_adapter = mListChats.getFirstVisiblePosition();
		mListChats.getChildAt(0).getGlobalVisibleRect(r);
		if (index_in_adapter == 0) {
			if (eY > r.height()) {
				index_in_adapter += (eY - r.height())
						/ (mListChats.getChildAt(0).getHeight());
			} else {
				return -1;
			}
		} else {
			if (eY > r.height()) {
				index_in_adapter += (eY - r.height())
						/ (mListChats.getChildAt(0).getHeight());
			} else {
				index_in_adapter -= 1;
			}
		}
		return index_in_adapter;
	}

	private void stopGuidePageTimer() {
		deleteTimer(TIME_ID_GUIDE_PAGE_CHANGE);
	}

	@SuppressWarnings("unused")
	private void onNetworkSetting() {
		try {
			Intent intent = new Intent(Settings.ACTION_WIFI_IP_SETTINGS);
			startActivity(intent);
		} catch (Exception e) {
			ProtoLog.error("CalllogActivity.onNetworkSetting, exception:"+ e.toString());
		}
	}

	public void updateRemark() {
		mAdapter.notifyDataSetChanged();
	}

	public void closeFltAnimation() {
		if (mFltMenu != null) {
			mFltMenu.closeAnimation();
		}
	}

	private void onDeleteBulletin() {
		BulletinService.getInstance().removeAll();
		updateView();
	}
	
	public void onBulletinCallClick() {
		Intent intent = new Intent(getActivity(), BulletinActivity.class);
		getActivity().startActivity(intent);
		mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

	}
	
	@SuppressWarnings("unused")
	private void alertCalling() {
		Toast toast = Toast.makeText(mActivity, R.string.str_alert_calling, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * Turns each message into a call-log entry with type 1, copying the uid, direction and server
	 * stamp, and appends it to chats.
	 */
	@SuppressWarnings("unused")
	private void vm2callLog(ArrayList<MsgInfo> vms, ArrayList<CallLogInfo> chats) {
		if (vms == null || vms.size() == 0)
			return;
		for (int i = 0; i < vms.size(); i++) {
			MsgInfo info = vms.get(i);
			CallLogInfo cInfo = new CallLogInfo();
			cInfo.uid = info.uid;
			cInfo.dir = info.dir;
			cInfo.type = 1;
			cInfo.stamp = info.sstamp;
			if (chats == null) {
				chats = new ArrayList<CallLogInfo>();
			}
			chats.add(cInfo);
		}
	}

	/**
	 * Replays a deferred invite once the group id it was waiting for matches gid.
	 */
	public void showGoupInviteDialog(long gid) {
		if (mGid_reQuery == gid) {
			showGCallInviteDialog(mGid_reQuery, mCaller, mGName);
		}
	}
	
	public void onReceiveBuddyCardRes() {
		updateView();
	}
	
	/**
	 * Runs the task on the main thread through a handler bound to the main looper.
	 */
	public void postTask(Runnable task) {
		if(mHandler != null) {
			mHandler.post(task);
		}
	}
	private FltMenu mFltMenu = null;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private class InitFltMenuTask implements Runnable {
		public InitFltMenuTask(){}

		@Override
		public void run() {
			initFltMenu();
		}
	}

	/**
	 * Reads the saved menu position, where 0 means unset and falls back to the right side. It
	 * builds five items whose list order gives the indexes handled in didSelectedItem, and a
	 * separate add item that is passed to addAllItems as the menu's own button.
	 */
	private void initFltMenu() {

		int pos = TopcallSettings.getInstance().getFltMenuPos();
		if(pos == 0) {
			pos = FltMenu.FLT_RIGHT;
		}
		
		List<FltMenu.FltMenuItem> resultList = new ArrayList<FltMenu.FltMenuItem>(); 
		
		mFltMenu = (FltMenu) mView.findViewById(R.id.fltmenu);
		mFltMenu.setPosition(pos);
		
		FltMenu.FltMenuItem addItem = new FltMenu.FltMenuItem(getActivity(), null);
		addItem.setBackgroundResource(R.drawable.icon_flt_add);
		
		FltMenu.FltMenuItem item = new FltMenu.FltMenuItem(getActivity(), null);
		item.setBackgroundResource(R.drawable.icon_flt_call);
		resultList.add(item);

		item = new FltMenu.FltMenuItem(getActivity(), null);
		item.setBackgroundResource(R.drawable.icon_flt_create_group);
		resultList.add(item);

		item = new FltMenu.FltMenuItem(getActivity(), null);
		item.setBackgroundResource(R.drawable.icon_flt_scan);
		resultList.add(item);

		item = new FltMenu.FltMenuItem(getActivity(), null);
		item.setBackgroundResource(R.drawable.icon_flt_buddy);
		resultList.add(item);

		item = new FltMenu.FltMenuItem(getActivity(), null);
		item.setBackgroundResource(R.drawable.icon_flt_checkin);
		resultList.add(item);
		
		mFltMenu.addAllItems(resultList, addItem);
		mFltMenu.setListener(new FltMenu.FltMenuListener() {

			@Override
			public void didSelectedItem(FltMenu.FltMenuItem item, int index) {
			// Index 0 picks one buddy to call, index 1 picks up to ten buddies with the voice mail
			// request code, and indexes 2 to 4 ask MainFrame to scan, add a buddy or check in.
			// Results of the picks come back to the activity, not to this fragment.
			switch(index)
			{
			case 0:
				Intent i = new Intent(	getActivity(),
										BuddyPickActivity.class);
				i.putExtra("max", 1);
				getActivity().startActivityForResult(i, MainFrame.INTENT_PICK_BUDDY_CALL);
				break;
			case 1:
				i = new Intent(	getActivity(),
								BuddyPickActivity.class);
				i.putExtra("max", 10);
				getActivity().startActivityForResult(i, MainFrame.INTENT_PICK_BUDDY_VOICEMAIL);
				break;
			case 2:
				MainFrame mf = UIService.getInstance().getMainFrame();
				if (mf != null) {
					mf.onBtnScan();
				}
				break;
			case 3:
				mf = UIService.getInstance().getMainFrame();
				if (mf != null) {
					mf.onBtnAddBuddy();
				}
				break;
			case 4:
				mf = UIService.getInstance().getMainFrame();
				if (mf != null) {
					mf.onBtnCheckin();
				}
				break;
			default:
				break;
			}
			}

			@Override
			public void onChangePosition(int pos) {
				TopcallSettings.getInstance().setFltMenuPos(pos);
				mFltMenu.animate().setDuration(1000).alpha(0).start();
				
				InitFltMenuTask flttask = new InitFltMenuTask();
				((BaseActivity)OutLogFragment.this.getActivity()).postTask(flttask, 1000);
				
				SoundService.getInstance().playFltMenu();
			}
		});
	}
	
	/**
	 * Holds a title, a subtitle and four dot images for a guide page.
	 */
	private class GuideViewHolder {
		TextView title = null;
		TextView subtitle = null;
		ImageView dot0 = null;
		ImageView dot1 = null;
		ImageView dot2 = null;
		ImageView dot3 = null;
	}
}
