/*
 * Shows the user's groups from the local group table in a pull-to-refresh list, and swaps in a
 * guide panel when there are none. onCreate wires the list, a GroupListModel shared with its
 * adapter, and the guide text, then asks LoginService for the group list. onResume registers with
 * UIService and reloads the rows from DBService through updateGroups. removeGroup and updateGroups
 * both mutate the model, notify the adapter and re-run updateGuideLayout. Tapping a row opens
 * GroupLogActivity for that group, and the action bar's create menu opens GroupPickBuddyActivity.
 */
package com.lorneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorneza.adapter.GroupItemView;
import com.lorneza.adapter.GroupListAdapter;
import com.lorneza.db.DBService;
import com.lorneza.image.ImageService;
import com.lorneza.login.LoginService;
import com.lorneza.model.GroupListModel;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.widget.TopcallActionBar;
import com.lorneza.widget.pulltorefresh.PullToRefreshBase;
import com.lorneza.widget.pulltorefresh.PullToRefreshListView;
import com.syrotix.R;

import java.util.ArrayList;

public class GroupListActivity extends BaseActivity {
	/**
	 * Menu id registered in initActionBar and matched in onActionItemClick, so it must not equal
	 * TopcallActionBar.HOME, which is handled in the same switch.
	 */
	private final int MENU_ID_GROUP_CREATE = 100;
	private GroupListAdapter mAdapter = null;
	private GroupListModel mModel = null;
	private PullToRefreshListView mListChats = null;
	private RelativeLayout mRlGuide = null;
	private TextView mTvGuide = null;
	private TopcallActionBar mActionBar = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_group_list);

		initActionBar();

		mListChats = (PullToRefreshListView) findViewById(R.id.list_gorup);
		// BOTH allows pulling from both ends, and the proxy calls below pass (true, true) so
		// header and footer alike lose their labels and loading drawable.
		mListChats.setMode(PullToRefreshBase.Mode.BOTH);
		mListChats.getLoadingLayoutProxy(true, true).setPullLabel(null);
		mListChats.getLoadingLayoutProxy(true, true).setRefreshingLabel(null);
		mListChats.getLoadingLayoutProxy(true, true).setReleaseLabel(null);
		mListChats.getLoadingLayoutProxy(true, true).setLoadingDrawable(null);
		
		mListChats.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
				// The row's tag holds its GroupItemView, and the group id is read from the
				// portrait image's tag, which must hold a Long; a row without a holder ignores the
				// click.
				GroupItemView chatView = (GroupItemView) view.getTag();
				if (chatView != null) {
					long gid = (Long) chatView.mImgPortrait.getTag();
					onClickGroup(gid);
				}
			}
		});
		// The adapter reads this same model, so every later change to it must be followed by
		// notifyDataSetChanged.
		mModel = new GroupListModel();
		mAdapter = new GroupListAdapter(GroupListActivity.this, mModel);
		mListChats.setAdapter(mAdapter);

		mRlGuide = (RelativeLayout) findViewById(R.id.rl_guide);
		mTvGuide = (TextView) findViewById(R.id.tv_guide_text);
		String guideText = getResources().getString(R.string.str_group_list_guide);
		// The inline img tag is resolved by ImageService's ImageGetter during Html.fromHtml,
		// placing the icon between the two guide strings.
		guideText += " <img src='guide_group_add.png'/> ";
		guideText += getResources().getString(R.string.str_group_list_guide2);
		CharSequence guideRichText = Html.fromHtml(guideText, ImageService.getInstance().getImageGetter(), null);
		mTvGuide.setText(guideRichText);
		// Starts hidden; updateGuideLayout, reached from onResume, decides whether the guide or
		// the list shows.
		mRlGuide.setVisibility(View.GONE);
		// The reply is not read here; rows come from the database in updateGroups.
		LoginService.getInstance().queryGList(false);
	}

	private void initActionBar() {
		mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
		mActionBar.addMenu(R.drawable.menu_icon_create_group, MENU_ID_GROUP_CREATE);
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
			public void onActionClicked(View view, int action) {
				onActionItemClick(view, action);
			}
		});
	}

	private void onActionItemClick(View view, int action) {
		switch (action) {
		case TopcallActionBar.HOME: {
			finish();
			break;
		}
		case MENU_ID_GROUP_CREATE: {
			onMenuAddGroup();
			break;
		}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets UIService reach this instance for removeGroup and updateGroups; onDestroy clears it
		// again.
		UIService.getInstance().setGroupListActivity(this);
		UIService.getInstance().setViewId(UIService.UI_VIEW_GROUP_LIST);
        mActionBar.setTitle(getResources().getString(R.string.str_my_groups));

		// Reloads on every resume, so groups changed on other screens show on return.
		updateGroups();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UIService.getInstance().setGroupListActivity(null);
	}

	public void onClickGroup(long gid) {
		// A gid of 0 opens nothing.
		if (gid != 0) {
			Intent intent = new Intent(this, GroupLogActivity.class);
			intent.putExtra("gid", gid);
			startActivity(intent);
		    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	public void removeGroup(long gid) {
		// Only the in-memory model and the view change here; if the last group goes, the guide
		// replaces the list.
		mModel.deleteGroup(gid);
		mAdapter.notifyDataSetChanged();
		updateGuideLayout();
	}

	public void updateGroups() {
		// Cleared first, so each reload is a full replacement from the group table rather than an
		// append.
		mModel.clearGroups();
		ArrayList<ProtoGInfo> gInfos = DBService.getInstance().getGroupTable().getGroups();
		mModel.addGroups(gInfos);
		mAdapter.notifyDataSetChanged();
		
		updateGuideLayout();
	}
	
	private void updateGuideLayout() {
		// For example, with zero groups the guide shows and the list is gone; with one or more,
		// the reverse.
		if (mModel.size() == 0) {
			mRlGuide.setVisibility(View.VISIBLE);
			mListChats.setVisibility(View.GONE);
		} else {
			mRlGuide.setVisibility(View.GONE);
			mListChats.setVisibility(View.VISIBLE);
		}
	}

	private void onMenuAddGroup() {
		Intent intent = new Intent(this, GroupPickBuddyActivity.class);
		startActivity(intent);
	    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
