/*
 * Lists every stored buddy in an alphabetic index list with a search filter, keeps the buddies the
 * user ticks, and on confirm either extends an existing group or starts a chat or group. onCreate
 * reads the intent extras before refreshBuddies, because that step uses the existing member uids
 * to disable their rows. onBuddyClick keeps mSelected and the model's selection in step, and
 * onMenuConfirm turns mSelected into a uid array. The activity registers itself with UIService in
 * onResume and clears that in onDestroy; onGroupCreateRes is public so the create result can be
 * handed back to it.
 */
package com.lorneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lorneza.adapter.GroupPickBuddyAdapter;
import com.lorneza.db.DBService;
import com.lorneza.db.task.DBAddGroupTask;
import com.lorneza.login.LoginService;
import com.lorneza.model.GroupPickBuddyModel;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.util.GroupHelper;
import com.lorneza.util.PopupUI;
import com.lorneza.widget.ClearEditText;
import com.lorneza.widget.TopcallActionBar;
import com.lorneza.widget.indexlistview.IndexListView;
import com.syrotix.R;

import java.util.ArrayList;

/**
 * Picks buddies into a group. Opened with type "add_buddy" it adds them to group "gid", whose
 * members ("uids") show as fixed; otherwise it starts a new chat: one buddy opens the chat with
 * that buddy, two or more create a group with oneself in it, and the group's log opens once the
 * server confirms it.
 */
public class GroupPickBuddyActivity extends BaseActivity {
	private static final int MENU_ID_CONFIRM = 100;
	/**
	 * 15 * 1000 = 15000, the timeout value given to the progress dialog shown while a group is
	 * being created.
	 */
	private static final int CREATE_TIMEOUT = 15 * 1000;

	private TopcallActionBar mActionBar = null;
	private IndexListView mListView = null;
	private ClearEditText mEditText = null;
	private GroupPickBuddyModel mModel = null;
	private GroupPickBuddyAdapter mAdapter = null;
	/**
	 * Picked uids in click order; confirm reads only this list, so it must mirror the model's
	 * selected rows.
	 */
	private ArrayList<Integer> mSelected = new ArrayList<Integer>();
	private boolean mAddToGroup = false;
	private long mGid = 0;
	/**
	 * Uids already in the group, from the "uids" extra; null when absent, and then the size check
	 * counts oneself as the one existing member.
	 */
	private int[] mMembers = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_group_pick_buddy);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Any other type, including a missing one, means new-chat mode, and mGid then stays 0.
			mAddToGroup = "add_buddy".equals(extras.getString("type"));
			mGid = extras.getLong("gid", 0);
			mMembers = extras.getIntArray("uids");
		}

		mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
		mActionBar.addMenu(getString(R.string.str_confirm), MENU_ID_CONFIRM);
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
			@Override
			public void onActionClicked(View view, int actionId) {
				if (actionId == TopcallActionBar.HOME) {
					finish();
				} else if (actionId == MENU_ID_CONFIRM) {
					onMenuConfirm();
				}
			}
		});
		setActionBar(mActionBar);

		mModel = new GroupPickBuddyModel();
		mAdapter = new GroupPickBuddyAdapter(this, mModel);
		mListView = (IndexListView) findViewById(R.id.list_buddy);
		mListView.setAdapter(mAdapter);
		mListView.setOnSideIndexLetterTouchListener(new IndexListView.OnSideIndexLetterTouchListener() {
			@Override
			public void OnSideIndexLetterTouched(String letter) {
				// A result of -1 means no buddy is filed under that letter, so the list stays
				// where it is.
				int position = mModel.getPositionForSection(letter.charAt(0));
				if (position != -1) {
					mListView.setSelection(position);
				}
			}
		});
		mListView.setOnListItemClickListener(new IndexListView.OnIndexListItemClickListener() {
			@Override
			public void OnIndexListItemClicked(AdapterView<?> parent, View view, int position, long id) {
				// Only rows tagged with the adapter's ViewHolder are treated as buddies; clicks on
				// any other row are ignored.
				Object tag = view.getTag();
				if (tag instanceof GroupPickBuddyAdapter.ViewHolder) {
					onBuddyClick((GroupPickBuddyAdapter.ViewHolder) tag);
				}
			}
		});

		mEditText = (ClearEditText) findViewById(R.id.edit_add);
		mEditText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				String text = s.toString().trim();
				// Whitespace-only text counts as empty, which leaves filter mode, shows the full
				// list and brings back the side index bar.
				mModel.setFilterMode(!text.isEmpty());
				if (!text.isEmpty()) {
					mModel.filterBuddies(text);
				}
				mListView.setSideIndexBarVisible(text.isEmpty() ? View.VISIBLE : View.GONE);
				mAdapter.notifyDataSetChanged();
			}
		});
		refreshBuddies();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UIService.getInstance().setViewId(UIService.UI_VIEW_GROUP_PICK_BUDDY);
		UIService.getInstance().setGroupPickBuddyActivity(this);
		mActionBar.setTitle(R.string.str_select_buddy);
	}

	@Override
	protected void onDestroy() {
		UIService.getInstance().setGroupPickBuddyActivity(null);
		super.onDestroy();
	}

	private void refreshBuddies() {
		ProtoUInfo[] uinfos = DBService.getInstance().getBuddyTable().getAllBuddies();
		// The model is rebuilt from the buddy table rather than added to.
		mModel.clearUInfos();
		for (int i = 0; i < uinfos.length; i++) {
			mModel.addBuddy(uinfos[i], false);
		}
		if (mMembers != null) {
			for (int uid : mMembers) {
				// Runs after all buddies are added, since it sets the status of items already in
				// the model.
				mModel.setItemStatus(uid, GroupPickBuddyModel.STATUS_DISABLED);
			}
		}
		mModel.sort();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Members already in the group stay as they are. Picking stops at the group size limit,
	 * counting those members.
	 */
	private void onBuddyClick(GroupPickBuddyAdapter.ViewHolder holder) {
		// The adapter must store the row position as an Integer tag on the image view, or this
		// cast fails.
		int pos = (Integer) holder.mImgImage.getTag();
		GroupPickBuddyModel.PickBuddyListItem item = mModel.getListItem(pos);
		if (item == null || item.mUInfo == null || item.mStatus == GroupPickBuddyModel.STATUS_DISABLED) {
			return;
		}
		Integer uid = item.mUInfo.uid;
		if (mModel.isSelected(pos)) {
			// uid is a boxed Integer, so this calls remove(Object) and drops that uid, not the
			// entry at index uid.
			mSelected.remove(uid);
		} else {
			// Current picks plus existing members, or 1 for oneself. Example: with 3 members and 2
			// picks, count is 5; a new pick is refused once count reaches the limit, so the total
			// never goes past it.
			int count = mSelected.size() + (mMembers == null ? 1 : mMembers.length);
			if (count >= GroupHelper.PUBLIC_GROUP_MEMBERS_NUM) {
				PopupUI.getInstance().showToast(this, getString(R.string.str_group_member_max), Toast.LENGTH_SHORT);
				return;
			}
			mSelected.add(uid);
		}
		// Runs only after mSelected has changed; the early returns above leave both the list and
		// the model untouched.
		mModel.selecteItem(pos);
		mAdapter.notifyDataSetChanged();
	}

	private void onMenuConfirm() {
		if (mSelected.isEmpty()) {
			PopupUI.getInstance().showToast(this, getString(R.string.str_one_buddy_at_least), Toast.LENGTH_SHORT);
			return;
		}
		int[] uids = new int[mSelected.size()];
		for (int i = 0; i < uids.length; i++) {
			uids[i] = mSelected.get(i);
		}
		if (mAddToGroup) {
			ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(mGid);
			if (ginfo != null) {
				// A null member list counts as empty, and the new uids go after the old ones, e.g.
				// {1, 2} plus {7} gives {1, 2, 7}.
				int[] ulist = ginfo.ulist == null ? new int[0] : ginfo.ulist;
				int[] all = new int[ulist.length + uids.length];
				System.arraycopy(ulist, 0, all, 0, ulist.length);
				System.arraycopy(uids, 0, all, ulist.length, uids.length);
				ginfo.ulist = all;
				new DBAddGroupTask(ginfo).run(); // stored before the settings screen below reads it on resume
			}
			// Sent whether or not the group was found locally, and it carries only the newly added
			// uids.
			LoginService.getInstance().updateGInfo(mGid, null, uids, null);
			finish();
		} else if (uids.length == 1) {
			Intent intent = new Intent(this, BuddyLogActivity.class);
			intent.putExtra("uid", uids[0]);
			startActivity(intent);
			finish();
		} else {
			// Own uid goes last, e.g. picks {5, 9} give {5, 9, own uid}. The screen stays open
			// behind the progress dialog until onGroupCreateRes runs.
			int[] members = new int[uids.length + 1];
			System.arraycopy(uids, 0, members, 0, uids.length);
			members[uids.length] = ProtoMyInfo.getInstance().getUid();
			PopupUI.getInstance().showProgressDialog(this, "", getString(R.string.str_group_creating), CREATE_TIMEOUT);
			LoginService.getInstance().createGroup(ProtoConst.GroupType.GPROP_TYPE_PRIVATE, "", members, false, 0, 0, null, null, null);
		}
	}

	/**
	 * A create succeeds only with result 0 and a non-zero gid.
	 */
	public void onGroupCreateRes(int res, long gid) {
		ProtoLog.log("GroupPickBuddyActivity.onGroupCreateRes, res=" + res + ", gid=" + gid);
		PopupUI.getInstance().stopProgressDialog();
		if (res == 0 && gid != 0) {
			Intent intent = new Intent(this, GroupLogActivity.class);
			intent.putExtra("gid", gid);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			finish();
		} else {
			PopupUI.getInstance().showToast(this, getString(R.string.str_create_group_failed), Toast.LENGTH_SHORT);
		}
	}
}
