/*
 * Lists the provinces of one country, chosen by the "pos" extra, and returns the picked address to
 * its caller under result code CHANGE_ADDR_OK. Tapping a row whose icon is hidden returns that
 * title directly as "addr". Otherwise SelfCityActivity opens for that province, and its "city"
 * result is joined to the province before this activity passes it on and closes. changeAddr sends
 * mAddress through LoginService and stores it in the local buddy row.
 */
package com.lorneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.lorneza.adapter.SelfProvinceAdapter;
import com.lorneza.adapter.SelfProvinceAdapter.ViewHolder;
import com.lorneza.db.DBService;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.widget.TopcallActionBar;
import com.lorneza.widget.pulltorefresh.PullToRefreshBase;
import com.lorneza.widget.pulltorefresh.PullToRefreshListView;
import com.syrotix.R;

public class SelfProvinceActivity extends BaseActivity {
	private PullToRefreshListView mList = null;
	private TopcallActionBar mActionBar = null;
	/**
	 * Country index from "pos"; it goes to the adapter and on to SelfCityActivity as "countryPos".
	 */
	int countryPos = 0;
	/**
	 * Holds the stored address after onResume and the tapped row's title after a click;
	 * onActivityResult uses it as the province part.
	 */
	private String mAddress;

	/**
	 * Serves both as the request code for SelfCityActivity and as the result code this activity
	 * returns.
	 */
	static final int CHANGE_ADDR_OK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_self_addr);
		initActionBar();

		countryPos = getIntent().getIntExtra("pos", 0);
		mList = (PullToRefreshListView) findViewById(R.id.list_address);
		mList.setMode(PullToRefreshBase.Mode.BOTH);
		mList.getLoadingLayoutProxy(true, true).setPullLabel(null);
		mList.getLoadingLayoutProxy(true, true).setRefreshingLabel(null);
		mList.getLoadingLayoutProxy(true, true).setReleaseLabel(null);
		mList.getLoadingLayoutProxy(true, true).setLoadingDrawable(null);
		mList.setAdapter(new SelfProvinceAdapter(this, countryPos));

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Each row's ViewHolder is its tag. A row whose imageView is GONE ends the choice
				// here; otherwise that imageView's tag holds the province position passed on.
				mAddress = ((ViewHolder) view.getTag()).tvTitle.getText()
						.toString();
				if (((ViewHolder) view.getTag()).imageView.getVisibility() == View.GONE) {
					Bundle bundle = new Bundle();
					bundle.putString("addr", mAddress);
					setResult(CHANGE_ADDR_OK,
							getIntent().putExtras(bundle));
					finish();
				} else {
					onProvinceSelect((Integer) ((ViewHolder) view.getTag()).imageView
							.getTag());
				}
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
		setActionBar(mActionBar);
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

	/**
	 * Does nothing when the address equals the stored one; otherwise it sends the change and
	 * updates the local row only if one exists.
	 */
	public void changeAddr() {
		int uid = ProtoMyInfo.getInstance().getUid();
		ProtoUInfo ui = DBService.getInstance().getBuddyTable().getBuddy(uid);
		String newAddr = mAddress;
		String oldAddr = ui != null ? ui.address : null;
		if (!newAddr.equals(oldAddr)) {
			LoginService.getInstance().changeAddr(newAddr);
			if (ui != null) {
				ui.address = newAddr;
				DBService.getInstance().getBuddyTable().addBuddy(ui);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case CHANGE_ADDR_OK:
			Bundle bundle = data.getExtras();
			String cityStr = bundle.getString("city");
			bundle.putString("addr", mAddress + ", " + cityStr);
			setResult(CHANGE_ADDR_OK,
					getIntent().putExtras(bundle));
			finish();
		default:
			break;
		}
	}

	private void onProvinceSelect(int positionP) {
		Intent intent = new Intent(this, SelfCityActivity.class);
		intent.putExtra("pos", positionP);
		intent.putExtra("countryPos", countryPos);
		startActivityForResult(intent, CHANGE_ADDR_OK);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Reloads the user's stored address into mAddress each time the activity comes to the front.
	 */
	protected void onResume() {
		super.onResume();
		UIService.getInstance().setViewId(UIService.UI_VIEW_SELF_ADDR);
		UIService.getInstance().setSelfProvinceActivity(this);
		mActionBar.setTitle(R.string.str_view_self_addr);
		ProtoUInfo ui = DBService.getInstance().getBuddyTable()
				.getBuddy(ProtoMyInfo.getInstance().getUid());
		if (ui != null) {
			mAddress = ui.address;
		}
	}

	public void onDestroy() {
		super.onDestroy();
		UIService.getInstance().setSelfProvinceActivity(null);
	}

	/**
	 * The platform home item closes the activity, like the action bar's HOME action.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
