/*
 * City picker for the user's address. The caller passes countryPos and pos, and SelfCityAdapter
 * lists the entries for that pair. Tapping a row stores the row title in mAddress and returns it
 * to the caller as the "city" extra with result CHANGE_ADDR_OK. onResume registers the activity
 * with UIService and preloads mAddress from the own buddy row, which changeAddr later compares
 * against.
 */
package com.lorneza.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.lorneza.adapter.SelfCityAdapter;
import com.lorneza.db.DBService;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.widget.TopcallActionBar;
import com.lorneza.widget.pulltorefresh.PullToRefreshBase;
import com.lorneza.widget.pulltorefresh.PullToRefreshListView;
import com.syrotix.R;

public class SelfCityActivity extends BaseActivity {
	/**
	 * Result code passed to setResult when a city is chosen; the caller checks for it.
	 */
	static final int CHANGE_ADDR_OK = 1;
	private String mAddress;
	int countryPos;
	int provincePos;

	private PullToRefreshListView mList = null;
	private TopcallActionBar mActionBar = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_self_addr);
		initActionBar();
		// Both positions default to 0 when the extras are missing, so the adapter gets the first
		// country and province.
		countryPos = getIntent().getIntExtra("countryPos", 0);
		provincePos = getIntent().getIntExtra("pos", 0);
		mList = (PullToRefreshListView) findViewById(R.id.list_address);
		// Pulling works from both ends. The pull, refreshing and release labels and the loading
		// drawable are set to null for both ends (true, true).
		mList.setMode(PullToRefreshBase.Mode.BOTH);
		mList.getLoadingLayoutProxy(true, true).setPullLabel(null);
		mList.getLoadingLayoutProxy(true, true).setRefreshingLabel(null);
		mList.getLoadingLayoutProxy(true, true).setReleaseLabel(null);
		mList.getLoadingLayoutProxy(true, true).setLoadingDrawable(null);
		mList.setAdapter(new SelfCityAdapter(this, countryPos, provincePos));
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int pos, long id) {
				// The tapped row's title text becomes the address. The Integer tag on the row's
				// imageView is passed along as the position.
				mAddress = ((SelfCityAdapter.ViewHolder) view.getTag()).tvTitle.getText().toString();	
				onCitySelect((Integer)((SelfCityAdapter.ViewHolder) view.getTag()).imageView.getTag());			
			}
		});
	}
	
	private void initActionBar() {
		mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
			@Override
			public void onActionClicked(View view, int actionId) {
				onActionItemClick(view, actionId);
			}
		});
	}
	
	private void onActionItemClick(View view, int actionId) {
		switch (actionId) {
		case TopcallActionBar.HOME:
			finish();
			break;
		
		default:
			break;	
		}
	}
	
	private void onCitySelect(int pos) {
		Bundle bundle = new Bundle();
		bundle.putString("city", mAddress);
		// The bundle is merged into the launching intent, which goes back as the result data, so
		// the caller also gets its own countryPos and pos extras back.
		setResult(CHANGE_ADDR_OK, getIntent().putExtras(bundle));
		finish();
	}

	@Override
	protected void onResume(){
		super.onResume();
		UIService.getInstance().setViewId(UIService.UI_VIEW_SELF_ADDR);
		UIService.getInstance().setSelfCityActivity(this);
		mActionBar.setTitle(R.string.str_view_self_addr);
		
		ProtoUInfo uInfo = DBService.getInstance().getBuddyTable().getBuddy(ProtoMyInfo.getInstance()
				.getUid());
		// Without an own row, mAddress keeps its earlier value: null on a fresh start, or the last
		// tapped city.
		if (null != uInfo) {
			mAddress = uInfo.address;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UIService.getInstance().setSelfCityActivity(null);
	}

	/**
	 * The platform's home id closes the screen, like the custom bar's HOME action; other items go
	 * to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			finish();
			break;
			
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Requires a non-null mAddress. Only when the address differs is it sent through LoginService
	 * and, if the own buddy row exists, set on the row and written back to the buddy table.
	 */
	public void changeAddr() {
		int uid = ProtoMyInfo.getInstance().getUid();
		ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(uid);
		String addr = mAddress;
		String old = uinfo != null ? uinfo.address : null;
		if (!addr.equals(old)) {
			LoginService.getInstance().changeAddr(addr);
			if (uinfo != null) {
				uinfo.address = addr;
				DBService.getInstance().getBuddyTable().addBuddy(uinfo);
			}
		}
	}
}
