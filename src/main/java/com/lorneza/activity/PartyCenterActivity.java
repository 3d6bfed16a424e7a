/*
 * Lists the groups stored in the local group table. Tapping a row opens that group's log, and the
 * action-bar add button opens the create screen. updateView runs on every resume and rebuilds the
 * model from scratch (clear, then add all) before it notifies the adapter. A group created on the
 * create screen therefore shows up on return. UIService holds this activity from resume until
 * destroy.
 */
package com.lorneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorneza.adapter.PartyListAdapter;
import com.lorneza.db.DBService;
import com.lorneza.model.PartyListModel;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

import java.util.ArrayList;

public class PartyCenterActivity extends BaseActivity {
	
	/**
	 * Action id for the add button; onActionListner ignores every other id, HOME included.
	 */
	private static final int MENU_ID_CREATE = 100;
	
	private TopcallActionBar mActionBar = null;
	private ListView mListBbs = null;
	private PartyListModel mModel = null;
	private PartyListAdapter mAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.view_party_center);
        
        mActionBar = (TopcallActionBar)findViewById(R.id.action_bar);
        mActionBar.addMenu(R.drawable.add_buddy_crowd, MENU_ID_CREATE);
        mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
			
			@Override
			public void onActionClicked(View view, int actionId) {
				onActionListner(actionId);
			}
		});
        
        mListBbs = (ListView)findViewById(R.id.lv_bbses);
        mModel = new PartyListModel();
        mAdapter = new PartyListAdapter(this, mModel);
        mListBbs.setAdapter(mAdapter);
        mListBbs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// Row position is passed through; onBbsItemClick maps it to a group via the
				// adapter.
				PartyCenterActivity.this.onBbsItemClick(pos);
			}
		});
    }
    
    @Override
	public void onResume() {
		super.onResume();
		UIService.getInstance().setViewId(UIService.UI_VIEW_PARTY_CENTER);
		UIService.getInstance().setPartyCenterActivity(this);
		// Reloading here rather than only in onCreate keeps the list current after returning from
		// other screens.
		updateView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIService.getInstance().setPartyCenterActivity(null);
	}
	
	private void updateView()
	{
		mActionBar.setTitle(R.string.str_fun_bbs);
		// Clearing first keeps repeated resumes from adding the same groups twice.
		mModel.clearGroups();
		ArrayList<ProtoGInfo> bbses = DBService.getInstance().getGroupTable().getGroups();
		mModel.addGroups(bbses);
		mAdapter.notifyDataSetChanged();
	}
	
	private void onActionListner(int action)
	{
		switch (action) {
		case MENU_ID_CREATE:
			onCreateBbs();
			break;
		}
	}
	
	private void onCreateBbs()
	{
		Intent intent = new Intent(this, BbsCreateActivity.class);
        startActivity(intent);
	}
	
    public void onBbsItemClick(int pos) {
		// A position with no group behind it opens nothing.
		ProtoGInfo ginfo = (ProtoGInfo)mAdapter.getItem(pos);
		if (ginfo != null) {
			Intent intent = new Intent(this, GroupLogActivity.class);
			// GroupLogActivity receives the group id under the key "gid".
			intent.putExtra("gid", ginfo.gid);
			startActivity(intent);
		}
	}
}
