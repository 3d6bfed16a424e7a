/*
 * Lists pending group join requests and lets the user accept or ignore each one, or open the
 * group's or requester's profile. onResume reloads requests from the join-group table into a
 * GroupNewsModel shared with the adapter. UIService then delivers results to onQueryReqIn,
 * onJoinGroupResSendRes, removeGrpJoinItem and downloadImgRes. Accept and ignore send a response
 * through LoginService and show a progress dialog, which onJoinGroupResSendRes stops before
 * removing the request on success. Every onPause posts a task to DBService that marks the join
 * info read.
 */
package com.lorneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lorneza.adapter.GroupNewsAdapter;
import com.lorneza.db.DBService;
import com.lorneza.db.task.DBSetGroupJoinInfoReadTask;
import com.lorneza.login.LoginService;
import com.lorneza.model.GroupNewsModel;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoGrpReqInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.util.PopupUI;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

import java.util.ArrayList;

public class GroupNewsActivity extends BaseActivity {
	private TopcallActionBar mActionBar = null;
	private GroupNewsModel mModel = null;
	private GroupNewsAdapter mAdapter = null;
	private ListView mListNews = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The soft keyboard stays hidden whenever this screen opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.view_group_news);

		mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
			public void onActionClicked(View view, int action) {
				onActionListner(action);
			}
		});
		setActionBar(mActionBar);

		mListNews = (ListView) findViewById(R.id.lv_grp_news);

		// The adapter renders this same model, so each change below is followed by
		// notifyDataSetChanged.
		mModel = new GroupNewsModel(GroupNewsActivity.this);
		mAdapter = new GroupNewsAdapter(GroupNewsActivity.this, mModel);
		mListNews.setAdapter(mAdapter);

		mListNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onBbsItemClick(position);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		UIService.getInstance().setViewId(UIService.UI_VIEW_GROUP_NEWS);
		UIService.getInstance().setGroupNewsActivity(this);
		mActionBar.setTitle(R.string.str_group_news);

		addDBDatas();
	}

	@Override
	public void onPause() {
		super.onPause();
		// A new task is posted on every pause, so leaving the screen in any way marks the join
		// requests read.
		DBSetGroupJoinInfoReadTask task = new DBSetGroupJoinInfoReadTask();
		DBService.getInstance().post(task);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIService.getInstance().setGroupNewsActivity(null);
	}

	private void addDBDatas() {
		ArrayList<ProtoGrpReqInfo> reqs = DBService.getInstance().getJoinGroupTable().getGroupJoinInfos();
		// The model is replaced only when the table returns rows; a null or empty result keeps
		// whatever the model already held.
		if (reqs != null && !reqs.isEmpty()) {
			mModel.clearAll();
			mModel.addGroupNewsItems(reqs);
			// Sorted after each bulk add so the list order does not depend on load order.
			mModel.sort();
		}
		mAdapter.notifyDataSetChanged();
	}

	private void onActionListner(int action) {
		switch (action) {
		case TopcallActionBar.HOME:
			this.finish();
			break;
		}
	}

	public void onBbsItemClick(int pos) {

	}

	public void onQueryReqIn(ArrayList<ProtoGrpReqInfo> ins) {
		// Appends to the existing items without clearing, unlike addDBDatas.
		if (ins != null && !ins.isEmpty()) {
			mModel.addGroupNewsItems(ins);
			mModel.sort();
		}
		mAdapter.notifyDataSetChanged();
	}

	public void onIgnoreClick(ProtoGrpReqInfo info) {
		ProtoLog.log("GroupNewsActivity.onIgnoreClick, uid=" + info.uid + ", gid=" + info.gid);
		// The second argument is 0 for ignore here and 1 for accept in onAcceptClick; uid and gid
		// identify the request.
		LoginService.getInstance().sendJoinGroupRes(info.uid, 0, info.gid);
		// 10 * 1000 gives a 10000 ms duration for the dialog, which onJoinGroupResSendRes stops
		// when the reply arrives.
		PopupUI.getInstance().showProgressDialog(this, "", getResources().getString(R.string.str_wait_please), 10 * 1000);
	}

	public void onAcceptClick(ProtoGrpReqInfo info) {
		ProtoLog.log("GroupNewsActivity.onAcceptClick, uid=" + info.uid + ", gid=" + info.gid);
		LoginService.getInstance().sendJoinGroupRes(info.uid, 1, info.gid);
		PopupUI.getInstance().showProgressDialog(this, "", getResources().getString(R.string.str_wait_please), 10 * 1000);
	}

	public void onJoinGroupResSendRes(int res, int uid, long gid) {
		PopupUI.getInstance().stopProgressDialog();
		// A res of 0 removes the row matching both uid and gid; any other value keeps the row and
		// shows a centred failure toast.
		if (res == 0) {
			mModel.removeGroupNews(uid, gid);
			mAdapter.notifyDataSetChanged();
		} else {
			Toast toast = Toast.makeText(this, R.string.str_operation_fail, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	public void removeGrpJoinItem(int uid, long gid) {
		// Removes the request without touching the progress dialog, unlike onJoinGroupResSendRes.
		mModel.removeGroupNews(uid, gid);
		mAdapter.notifyDataSetChanged();
	}

	public void onGrpPortraitClick(long gid) {
		ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(gid);
		// When the group is not stored locally, a query is started but the screen still opens at
		// once, with a null "ginfo" extra beside the gid.
		if (ginfo == null) {
			LoginService.getInstance().queryGInfo(gid);
		}
		
		Intent intent = new Intent(this, PubGroupInfoActivity.class);
		intent.putExtra("gid", gid);
		intent.putExtra("ginfo", ginfo);
		startActivity(intent);
	    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	public void onPortraitClick(int uid) {
		Intent intent = new Intent(this, BuddyInfoActivity.class);
		intent.putExtra("uid", uid);
		// "from" is passed as the string "group" here, not as an int.
		intent.putExtra("from", "group");
		startActivity(intent);
	    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	private boolean hasJoinGroup(ProtoGInfo gInfo) {
		boolean ret = false;
		// A null group or an empty or missing member list counts as not joined; otherwise the
		// current user's uid must appear in ulist.
		if(gInfo == null || gInfo.ulist == null || gInfo.ulist.length == 0) {
			return false;
		}
		int myUid = ProtoMyInfo.getInstance().getUid();
		for(int i=0; i<gInfo.ulist.length; i++) {
			if(myUid == gInfo.ulist[i]) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	public void downloadImgRes() {
		// Only re-renders the rows; the model is left unchanged.
		mAdapter.notifyDataSetChanged();
	}
}
