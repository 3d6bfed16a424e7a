/*
 * Shows the buddies that match a query handed over by the system search. SearchResultModel holds
 * the matches and SearchResultAdapter renders them. updateSearchResult refills the model, then
 * shows either the list or the rl_window layout and notifies the adapter. Tapping a result with a
 * nonzero uid either opens a new call or, while a call is active, goes to checkReturnCall.
 */
package com.lorneza.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.lorneza.adapter.SearchResultAdapter;
import com.lorneza.call.CallService;
import com.lorneza.model.SearchResultModel;
import com.syrotix.R;

public class SearchResultActivity extends BaseActivity {
	private SearchView mSearchView = null;
	private ListView mListView = null;
	private RelativeLayout mRelativeLayout = null;
	private SearchResultAdapter mAdapter = null;
	private SearchResultModel mModel = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_search_result);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.rl_window);
		mListView = (ListView) findViewById(R.id.list_result);
		
		mModel = new SearchResultModel();
		mAdapter = new SearchResultAdapter(this, mModel);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListItemClick(position);
			}
		});
		// The query the system's search hands over (ACTION_SEARCH) is looked up at once.
		if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
			updateSearchResult(getIntent().getStringExtra(SearchManager.QUERY));
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		UIService.getInstance().setViewId(UIService.UI_VIEW_SEARCH_RESULT);
		UIService.getInstance().setSearchResultActivity(this);
		getActionBar().setTitle(getResources().getString(R.string.str_global_search));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		UIService.getInstance().setSearchResultActivity(null);
	}
	
	private void updateSearchResult(String key) {
		// An empty query clears earlier results instead of searching, so the screen falls back to
		// the empty layout.
		if (key.isEmpty()) {
			mModel.clearUInfos();
		}
		else {
			mModel.searchBuddies(key);
		}
		
		// When there are no matches, the list is hidden and the rl_window layout takes its place;
		// otherwise the reverse.
		if (mModel.isEmpty()) {
			mListView.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			mRelativeLayout.setVisibility(View.VISIBLE);
		}
		else {
			mListView.setVisibility(View.VISIBLE);
			mRelativeLayout.setVisibility(View.GONE);
		}
		
		// Notified in both branches so the list always matches the model's current contents.
		mAdapter.notifyDataSetChanged();
	}
	
	private void onListItemClick(int position) {
		SearchResultModel.ResultListItem item = mAdapter.getItem(position);
		// A null item or a uid of 0 means there is no user to call, so the tap is ignored.
		if (item != null && item.mUid != 0) {
			this.goToCallActivity(item.mUid);
		}
	}
	
	//检查合法性并跳转
	private void goToCallActivity(int uid) {
		//如果当前有通话，提示返回
		if(CallService.getInstance().isTalking()){
			checkReturnCall();
		}
		else{	
			//跳转到CallActivity
			Intent intent = new Intent(this, CallActivity.class);
			// CallActivity reads the "action" extra ("create-call") and the callee's "uid" to
			// start an outgoing call.
			intent.putExtra("action", "create-call");
			intent.putExtra("uid", uid);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}
}
