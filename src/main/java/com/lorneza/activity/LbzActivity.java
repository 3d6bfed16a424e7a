/*
 * Lists the lbz items stored in DBService's lbz table and asks for a fresh search whenever the
 * screen resumes. onResume reloads the list from the database and then calls
 * LbsService.queryLocation; once a location is delivered to onGetLocation, it starts
 * LoginService.lbzSearch with its latitude and longitude. The activity registers itself with
 * UIService, and updateView is public so the list can be reloaded from the table.
 */
package com.lorneza.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorneza.adapter.LbzListAdapter;
import com.lorneza.db.DBService;
import com.lorneza.lbs.LbsService;
import com.lorneza.login.LoginService;
import com.lorneza.model.LbzListModel;
import com.lorneza.protobase.ProtoLbsInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

public class LbzActivity extends BaseActivity {

	private TopcallActionBar mActionBar = null;

	private LbzListModel mModel = null;
	private LbzListAdapter mAdapter = null;
	private ListView mListLbz = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_lbz);

		mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
		
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {

			@Override
			public void onActionClicked(View v, int actionId) {
				onActionListner(actionId);
			}
			
		});

		mListLbz = (ListView) findViewById(R.id.lv_bbses);
		mModel = new LbzListModel();
		mAdapter = new LbzListAdapter(this, mModel);

		mListLbz.setAdapter(mAdapter);
		mListLbz.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();

		UIService.getInstance().setViewId(UIService.UI_VIEW_LBZ);
		UIService.getInstance().setLbzActivity(this);

		// Stored items are shown before the location query, so the list is filled while the search
		// runs.
		updateView();
		LbsService.getInstance().queryLocation();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIService.getInstance().setLbzActivity(null);
	}

	public void onGetLocation(ProtoLbsInfo lbs) {
		// A null location is ignored, and no search is started.
		if (lbs != null) {
			ProtoLog.log("LbzActivity.onGetLocation");
			
			LoginService.getInstance().lbzSearch(0, lbs.lat, lbs.lot);
		}
	}

	public void updateView() {
		mActionBar.setTitle(com.syrotix.R.string.str_fun_bbs);
		// Clearing first keeps repeated resumes from adding the same rows again.
		mModel.clearItems();
		mModel.addItems(DBService.getInstance().getLbzTable().getLbzItems());
		mAdapter.notifyDataSetChanged();
	}

	private void onActionListner(int actionId) {
		switch(actionId) {
		case TopcallActionBar.HOME:
			finish();
			break;
			
		default:
			break;
		}
	}
}
