/*
 * Shows and edits the settings of one group, whose id arrives in the "gid" intent extra. onCreate
 * wires the views and click handlers, and onResume refreshes everything from the group table
 * through updateView. The toggles for sticking to top, silent notify, saving to contacts and join
 * verification each read the stored group, flip one value, redraw their switch and store or send
 * the change. While visible, the activity registers itself with UIService; onDestroy clears that
 * reference. Quitting the group asks for confirmation, then removes the local association, leaves
 * on the server and returns a "quit" flag to the caller.
 */
package com.lorneza.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorneza.adapter.GroupSettingGridAdapter;
import com.lorneza.app.TopcallApplication;
import com.lorneza.db.DBService;
import com.lorneza.db.task.DBAddGroupTask;
import com.lorneza.db.task.DBRemoveGroupTask;
import com.lorneza.group.GroupService;
import com.lorneza.login.LoginService;
import com.lorneza.model.GroupSettingGridModel;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.util.GroupHelper;
import com.lorneza.util.NetMonitor;
import com.lorneza.util.PopupUI;
import com.lorneza.widget.TopcallActionBar;
import com.lorneza.widget.TopcallDialog;
import com.lorneza.widget.TopcallGridView;
import com.lorneza.widget.pulltorefresh.PullToRefreshBase;
import com.lorneza.widget.pulltorefresh.PullToRefreshScrollView;
import com.syrotix.R;

import java.util.HashMap;
import java.util.Iterator;

public class GroupSettingActivity extends BaseActivity {
	private RelativeLayout mRlNick = null;
	private TextView mTvGroupName = null;
	/**
	 * Group id from the intent; 0 when the extra is missing, in which case no edit menu is added
	 * and updateView returns without touching the views.
	 */
	private long mGid = 0L;

	private TopcallGridView mGridView = null;
	private GroupSettingGridAdapter mGridAdapter = null;
	private GroupSettingGridModel mGridModel = null;

	private RelativeLayout mRlGrid = null;
	private Button mImgQuit = null;
	private RelativeLayout mRlTop = null;
	private ImageView mImgTopSwitcher = null;
	private RelativeLayout mRlSilentNotify = null;
	private ImageView mImgNotifySwitcher = null;
	private RelativeLayout mRlSaveGroup = null;
	private ImageView mImgSaveGroupSwitcher = null;
	private RelativeLayout mRlAuth = null;
	private ImageView mImgAuthSwitcher = null;

	private TopcallActionBar mActionBar = null;
	private RelativeLayout mRlTag = null;
	private RelativeLayout mRlAddr = null;
	private RelativeLayout mRlIntro = null;
	private TextView mTvTag = null;
	private TextView mTvAddr = null;
	private TextView mTvIntro = null;
	private TextView mTvMemLimit = null;
	private PullToRefreshScrollView mScrollView = null;

	/**
	 * Action id for the edit menu entry; onActionItemClick matches it against the id passed to
	 * addMenu.
	 */
	private static final int MENU_ITEM_EDIT = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_group_setting);
		mGid = getIntent().getLongExtra("gid", 0L);

		initActionBar();
		mScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_scroll_group_setting);
		mScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		// Clearing the pull, refreshing and release labels and the loading drawable at both ends
		// leaves the pull gesture without visible text or spinner.
		mScrollView.getLoadingLayoutProxy(true, true).setPullLabel(null);
		mScrollView.getLoadingLayoutProxy(true, true).setRefreshingLabel(null);
		mScrollView.getLoadingLayoutProxy(true, true).setReleaseLabel(null);
		mScrollView.getLoadingLayoutProxy(true, true).setLoadingDrawable(null);

		mRlGrid = (RelativeLayout) findViewById(R.id.rl_grid_view);
		mGridModel = new GroupSettingGridModel(mGid);
		mGridAdapter = new GroupSettingGridAdapter(this, mGridModel);
		mGridView = (TopcallGridView) findViewById(R.id.gv_portrait);
		mGridView.setAdapter(mGridAdapter);
		
		// Tapping the area around the member grid leaves delete mode; onBackPressed does the same.
		mRlGrid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mGridAdapter.isDeleteMode())
				{
					mGridAdapter.setDeleteMode(false);
					mGridAdapter.notifyDataSetChanged();
				}
			}
		});
		
		ProtoGInfo gInfo = DBService.getInstance().getGroupTable()
				.getGroup(mGid);
		// A cached group with no member list gets a fresh server query so the grid can be filled
		// later. A group missing from the table is not queried here.
		if (gInfo != null && gInfo.ulist == null)
		{
			LoginService.getInstance().queryGInfo(mGid);
		}
		
		mTvGroupName = (TextView) findViewById(R.id.tv_name_value);
		mRlNick = (RelativeLayout) findViewById(R.id.rl_group_name);
		mRlNick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				gotoGroupNameActivity();
			}
		});

		mImgQuit = (Button) findViewById(R.id.img_quit);
		mImgQuit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onQuitBtnClick();
			}
		});		

		mRlTop = (RelativeLayout) findViewById(R.id.rl_top);
		mRlTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTopClick();
			}
		});
		mImgTopSwitcher = (ImageView) findViewById(R.id.img_top);

		mImgNotifySwitcher = (ImageView) findViewById(R.id.img_gmsg_notify);
		mRlSilentNotify = (RelativeLayout) findViewById(R.id.rl_silent_notify);
		mRlSilentNotify.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				onSilentNotifyClick();
			}

		});

		mImgSaveGroupSwitcher = (ImageView) findViewById(R.id.img_save_to_contact);
		mRlSaveGroup = (RelativeLayout) findViewById(R.id.rl_save_to_contact);
		mRlSaveGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onSaveGroupClick();
			}

		});

		mImgAuthSwitcher = (ImageView) findViewById(R.id.img_auth);
		mRlAuth = (RelativeLayout) findViewById(R.id.rl_auth);
		mRlAuth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAuthClick();
			}
		});

		mTvMemLimit = (TextView) findViewById(R.id.tv_count_value);
	}	

	/**
	 * The edit menu is decided once, at creation. It appears only when the gid is nonzero, the
	 * stored group is public and the current user owns it. Example: a public group owned by
	 * someone else gets no edit entry.
	 */
	private void initActionBar() {
		mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
		if (mGid != 0) {
			ProtoGInfo ginfo = DBService.getInstance().getGroupTable()
					.getGroup(mGid);
			if (ginfo != null && ginfo.type == ProtoConst.GroupType.GPROP_TYPE_PUBLIC
					&& GroupHelper.isGroupOwner(mGid, ProtoMyInfo
							.getInstance().getUid())) {
				mActionBar
						.addMenu(
								getResources().getString(R.string.str_edit_ginfo),
								MENU_ITEM_EDIT);
			}
		}

		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
			@Override
			public void onActionClicked(View view, int actionId) {
				onActionItemClick(view, actionId);
			}
		});
	}

	private void onActionItemClick(View view, int actionId) {
		switch (actionId) {
		case TopcallActionBar.HOME: // up button
			finish();
			break;
		// Opens the editor for the existing group; gotoEditGroup passes isNew=false so the editor
		// edits rather than creates.
		case MENU_ITEM_EDIT:
			gotoEditGroup();
		default:
			break;
		}
	}


	private void gotoEditGroup() {
		Intent intent = new Intent(this, BbsCreateActivity.class);
		intent.putExtra("gid", mGid);
		intent.putExtra("isNew", false);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	@Override
	public void onResume() {
		super.onResume();
		String title = getResources().getString(R.string.str_group_setting);
		// Builds a title such as "<setting>(3<people>)" from the current member count for the
		// group; updateTitle repeats this for a given gid.
		title += "("
				+ GroupService.getInstance().getUserCount(mGid)
				+ getResources().getString(R.string.str_group_people) + ")";
		mActionBar.setTitle(title);
		// Registers this instance and the current view id with UIService on every resume;
		// onDestroy sets the reference back to null.
		UIService.getInstance().setViewId(UIService.UI_VIEW_GROUP_SETTING);
		UIService.getInstance().setGroupSettingActivity(this);
		updateView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UIService.getInstance().setGroupSettingActivity(null);
	}

	/**
	 * Results for other groups are logged and ignored. A res of 0 refreshes the title and all
	 * views; any other value only shows a failure toast.
	 */
	public void updateSetting(long gid, int res) {
		if (gid != mGid) {
			ProtoLog.log("GroupSettingActivity.updateSetting, gid != mGid");
			return;
		}

		if (res == 0) {
			updateTitle(gid);
			updateView();
		}
		else
		{
			PopupUI.getInstance().showToast(
					this,
					getResources().getString(
							R.string.str_ginfo_update_failed), Toast.LENGTH_SHORT);
		}
	}

	public void updateTitle(long gid) {
		String title = getResources().getString(R.string.str_group_setting);
		title += "("
				+ GroupService.getInstance().getUserCount(gid)
				+ getResources().getString(R.string.str_group_people) + ")";
		mActionBar.setTitle(title);
	}

	public void onAuthSetRes(int res, final int auth, long gid) {
	}

	/**
	 * Syncs the member grid with the stored member list, then sets the name, the visibility of the
	 * auth and save rows, the four switches and the member-limit text.
	 */
	private void updateView() {
		if (mGid == 0)
			return;

		ProtoGInfo gInfo = DBService.getInstance().getGroupTable()
				.getGroup(mGid);
		// Snapshot of the uids already in the grid, taken before this pass adds any. Entries still
		// in the group are set to 1 below so the later loop can find the stale ones.
		HashMap<Integer, Integer> existsUids = mGridModel.getAllUids();
		if (gInfo != null) {
			if (gInfo.ulist != null) {
				for (int i = 0; i < gInfo.ulist.length; i++) {
					// Each member is looked up first among buddies, then among guests, for a
					// nickname.
					ProtoUInfo uInfo = DBService.getInstance().getBuddyTable()
							.getBuddy(gInfo.ulist[i]);
					if (uInfo == null) {
						uInfo = DBService.getInstance().getGuestTable()
								.getGuest(gInfo.ulist[i]);
					}
					if (uInfo != null) {
						mGridModel.addItem(uInfo.uid, uInfo.nick);
						if (existsUids.containsKey(uInfo.uid))
							existsUids.put(uInfo.uid, 1);
					} else {
						// An unknown member is shown with a placeholder name, and a guest query is
						// sent so the name can be filled in on a later refresh.
						mGridModel.addItem(gInfo.ulist[i], getResources()
								.getString(R.string.str_unknow));
						if (existsUids.containsKey(gInfo.ulist[i]))
							existsUids.put(gInfo.ulist[i], 1);
						LoginService.getInstance().queryGuest(gInfo.ulist[i],
								false);
					}
				}
				
				
				// drop members no longer in the group
				Iterator iter = existsUids.keySet().iterator();
				while (iter.hasNext())
				{
					int key = (Integer)iter.next();
					int val = existsUids.get(key);
					// Any uid left at 0 is removed, except uid 0, which is never removed here.
					// Example: the grid holds 5 and 7 and the member list is [5, 9]. Then 5 is
					// marked, 9 is added, and 7 is removed.
					if (val == 0 && key != 0)
					{
						mGridModel.removeItem(key);
					}
				}
				
				mGridAdapter.notifyDataSetChanged();

				// The group name is set only inside this branch, so it stays unchanged while the
				// member list is null. An empty or null name shows the "not filled" text.
				String s = gInfo.name != null && gInfo.name.length() > 0 ? gInfo.name : getResources().getString(R.string.str_not_filled);
				mTvGroupName.setText(s);
			}
			// The verification row is shown only to the owner of a public group, matching the rule
			// for the edit menu.
			if (gInfo.type == ProtoConst.GroupType.GPROP_TYPE_PUBLIC
					&& GroupHelper.isGroupOwner(mGid, ProtoMyInfo
							.getInstance().getUid())) {
				mRlAuth.setVisibility(View.VISIBLE);
			} else {
				mRlAuth.setVisibility(View.GONE);
			}
			updateTopSwitcher(gInfo.isStickTop());
			updateNotifySwitcher(gInfo.isSilentNotify());
			updateSaveGroupSwitcher(gInfo.isSave());
			updateAuthSwitcher(gInfo.auth);

			// Public groups hide the save-to-contacts row and use the public member-limit text.
			if (gInfo.type == ProtoConst.GroupType.GPROP_TYPE_PUBLIC) {
				mRlSaveGroup.setVisibility(View.GONE);
				mTvMemLimit.setText(getResources().getString(R.string.str_public_group_count_limit_ten));
			} else {
				mRlSaveGroup.setVisibility(View.VISIBLE);
				mTvMemLimit.setText(getResources().getString(R.string.str_group_count_limit_ten));
			}
		}
	}

	/**
	 * Flips the stick-to-top flag on the stored group and saves it through a posted DB task.
	 * Unlike the other toggles, it does not redraw its switch image here.
	 */
	private void onTopClick() {
		ProtoGInfo ginfo = DBService.getInstance().getGroupTable()
				.getGroup(mGid);
		if (ginfo != null) {
			ginfo.setStickTop(!ginfo.isStickTop());
			DBAddGroupTask task = new DBAddGroupTask(ginfo);
			DBService.getInstance().post(task);
		}
	}

	private void onSilentNotifyClick() {
		ProtoGInfo gInfo = DBService.getInstance().getGroupTable()
				.getGroup(mGid);
		if (gInfo != null) {
			// Redraws the switch before the change is stored. The write is the table's addGroup
			// called directly, not a posted task.
			boolean notify = gInfo.isSilentNotify() ? false : true;
			this.updateNotifySwitcher(notify);
			gInfo.setSlientNotify(notify);
			DBService.getInstance().getGroupTable().addGroup(gInfo);
		}
	}

	private void onSaveGroupClick() {
		ProtoGInfo gInfo = DBService.getInstance().getGroupTable()
				.getGroup(mGid);
		if (gInfo != null) {
			// Only the switch image and the request to LoginService change here; the saved flag on
			// the local group object is left as it was.
			boolean saved = gInfo.isSave() ? false : true;
			this.updateSaveGroupSwitcher(saved);
			LoginService.getInstance().saveGroup(mGid, saved);
		}
	}

	private void onAuthClick() {
		// Without a network or a logged-in session, a centred toast appears and nothing is toggled
		// or sent.
		if (NetMonitor.detectNetwork(TopcallApplication.context()) == ProtoConst.NetType.NET_NONE
				|| !(LoginService.getInstance().isLogined())) {
			Toast toast = Toast.makeText(GroupSettingActivity.this,
					R.string.str_net_broken, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}

		ProtoGInfo gInfo = DBService.getInstance().getGroupTable()
				.getGroup(mGid);
		if (gInfo != null) {
			// Any value other than GAUTH_VERIFY becomes GAUTH_VERIFY, and GAUTH_VERIFY becomes
			// GAUTH_FREE. The switch shows the new value before the server replies.
			int auth = gInfo.auth == ProtoConst.GInfoAuthType.GAUTH_VERIFY ? ProtoConst.GInfoAuthType.GAUTH_FREE : ProtoConst.GInfoAuthType.GAUTH_VERIFY;
			this.updateAuthSwitcher(auth);
			LoginService.getInstance().setGroupAuth(mGid, auth);
		}

	}

	private void updateTopSwitcher(boolean top) {
		int resId = top ? R.drawable.selector_setting_switcher_on
				: R.drawable.selector_setting_switcher_off;
		mImgTopSwitcher.setImageDrawable(getResources().getDrawable(resId));
	}

	private void updateNotifySwitcher(boolean silent) {
		int resId = silent ? R.drawable.selector_setting_switcher_on
				: R.drawable.selector_setting_switcher_off;
		mImgNotifySwitcher.setImageDrawable(getResources().getDrawable(resId));
	}

	private void updateSaveGroupSwitcher(boolean save) {
		int resId = save ? R.drawable.selector_setting_switcher_on
				: R.drawable.selector_setting_switcher_off;
		mImgSaveGroupSwitcher
				.setImageDrawable(getResources().getDrawable(resId));
	}

	private void updateAuthSwitcher(int auth) {
		// Shows "on" only for GAUTH_VERIFY; every other auth value draws the "off" image.
		int resId = auth == ProtoConst.GInfoAuthType.GAUTH_VERIFY ? R.drawable.selector_setting_switcher_on
				: R.drawable.selector_setting_switcher_off;
		mImgAuthSwitcher.setImageDrawable(getResources().getDrawable(resId));
	}

	private void updateGroupTag(ProtoGInfo ginfo) {
		if (ginfo.tags != null && !ginfo.tags.isEmpty()) {
			mRlTag.setVisibility(View.VISIBLE);
			mTvTag.setText(ginfo.tags);
		} else {
			mRlTag.setVisibility(View.GONE);
		}
	}

	private void updateGroupAddr(ProtoGInfo ginfo) {
		if (ginfo.addr != null && !ginfo.addr.isEmpty()) {
			mRlAddr.setVisibility(View.VISIBLE);
			mTvAddr.setText(ginfo.addr);
		} else {
			mRlAddr.setVisibility(View.GONE);
		}
	}

	private void updateGroupIntro(ProtoGInfo ginfo) {
		if (ginfo.intro != null && !ginfo.intro.isEmpty()) {
			mRlIntro.setVisibility(View.VISIBLE);
			mTvIntro.setText(ginfo.intro);
		} else {
			mRlIntro.setVisibility(View.GONE);
		}
	}

	private void onQuitBtnClick() {
		TopcallDialog dialog = new TopcallDialog(TopcallApplication.context(),
				getWindow().getDecorView(), "",
				getString(R.string.str_quit_group_confirm),
				TopcallDialog.STYLE_GREEN_RED);
		TopcallDialog.OnBtnClickListener listener = new TopcallDialog.OnBtnClickListener() {
			public void onBtnClick(int btnId) {
				switch (btnId) {
				case TopcallDialog.ID_POSITIIVE_BTN:
					// With no network, the quit fails with a toast and none of the removal steps
					// run.
					if (NetMonitor.detectNetwork(TopcallApplication.context()) == ProtoConst.NetType.NET_NONE) {
						PopupUI.getInstance().showToast(
								TopcallApplication.context(),
								getString(R.string.str_quit_group_fail), 2000);
						return;
					}
					// The local group association is removed through a posted task. The server
					// leave request and the group-call leave notice with result 0 follow.
					DBRemoveGroupTask task = new DBRemoveGroupTask(mGid, DBRemoveGroupTask.TYPE_REMOVE_ASSOCIATION);
					DBService.getInstance().post(task);
					LoginService.getInstance().leaveGroup(mGid);
					GroupService.getInstance().onGCallLeaveRes(0, mGid);

					Bundle bundle = new Bundle();
					bundle.putBoolean("quit", true);
					// Returns RESULT_OK with "quit"=true added to the launching intent, so the
					// caller can tell the group was left. Other dialog buttons fall outside the
					// switch and do nothing.
					setResult(RESULT_OK, getIntent().putExtras(bundle));
					GroupSettingActivity.this.finish();
					break;
				}
			}
		};
		dialog.setOnBtnClickListener(listener);
		dialog.show(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		// The platform home item closes the screen. Every other item is passed to the base class.
		case android.R.id.home:
			finish();
			handled = true;
			break;
		}

		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	@SuppressLint("NewApi")
	public void onBackPressed() {
		// Back first leaves delete mode in the member grid; only a second press, outside delete
		// mode, closes the activity.
		if (mGridAdapter.isDeleteMode())
		{
			mGridAdapter.setDeleteMode(false);
			mGridAdapter.notifyDataSetChanged();
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	private void gotoGroupNameActivity()
	{
		ProtoGInfo ginfo = DBService.getInstance().getGroupTable()
				.getGroup(mGid);
		// The owner may always rename, and any member may rename a non-public group. Otherwise the
		// click does nothing; for example, a non-owner of a public group cannot rename it.
		if (GroupHelper.isGroupOwner(mGid, ProtoMyInfo.getInstance().getUid())
				|| (ginfo != null && ginfo.type != ProtoConst.GroupType.GPROP_TYPE_PUBLIC)) {
			Intent intent = new Intent(this, GroupNameActivity.class);
			intent.putExtra("gid", mGid);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	}
}
