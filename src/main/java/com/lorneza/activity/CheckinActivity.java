/*
 * Shows a pull-to-refresh list of check-ins and lets the user post one at the current location.
 * onCreate builds the list around a CheckinModel and starts a location query; location results
 * arrive through onGetLocation and onGetLbsMapRes, which cache the address and forward to the
 * popup if one is open. The menu item opens a PopupCheckinView and starts an 8000 timer; cancel,
 * confirm, the back key or the timer closes the popup, whichever comes first. On confirm the
 * check-in is sent to LoginService, added to CheckinService and saved through a database task,
 * while updateView rebuilds the list from CheckinService each time onResume schedules it.
 */
package com.lorneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.lorneza.adapter.CheckinAdapter;
import com.lorneza.app.TopcallSettings;
import com.lorneza.checkin.CheckinService;
import com.lorneza.db.DBService;
import com.lorneza.db.task.DBAddCheckinTask;
import com.lorneza.lbs.LbsService;
import com.lorneza.login.LoginService;
import com.lorneza.model.CheckinModel;
import com.lorneza.protobase.ProtoCheckin;
import com.lorneza.protobase.ProtoLbsInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.util.PopupUI;
import com.lorneza.widget.PopupCheckinView;
import com.lorneza.widget.TopcallActionBar;
import com.lorneza.widget.pulltorefresh.PullToRefreshBase;
import com.lorneza.widget.pulltorefresh.PullToRefreshListView;
import com.syrotix.R;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class CheckinActivity extends BaseActivity {
	private TopcallActionBar mActionBar = null;
	private CheckinAdapter mAdapter = null;
	private CheckinModel mModel = null;
	private PullToRefreshListView mListCheckins = null;
	private PopupCheckinView mCheckView = null;

	private static final int MENU_ID_CHECKIN = 100;

	/**
	 * Timer id shared by onMenuCheckin, deletTimer and onTimer.
	 */
	private int TIMER_ID_GET_MAP = 10;

	/**
	 * Last address from onGetLocation, kept so a popup opened later starts with it; null until the
	 * first location arrives.
	 */
	private String mAddr = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ProtoLog.log("CheckinActivity.onCreate.");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_checkin);
		mActionBar = (TopcallActionBar) this.findViewById(R.id.action_bar);
		initActionbar();

		mListCheckins = (PullToRefreshListView) this.findViewById(R.id.lv_checkins);
		mListCheckins.setMode(PullToRefreshBase.Mode.BOTH);
		// Setting the pull, refreshing and release labels and the loading drawable to null for
		// both header and footer leaves the loading layouts without text or icon.
		mListCheckins.getLoadingLayoutProxy(true, true).setPullLabel(null);
		mListCheckins.getLoadingLayoutProxy(true, true).setRefreshingLabel(null);
		mListCheckins.getLoadingLayoutProxy(true, true).setReleaseLabel(null);
		mListCheckins.getLoadingLayoutProxy(true, true).setLoadingDrawable(null);
		
		mModel = new CheckinModel();
		mAdapter = new CheckinAdapter(this, mModel);
		mListCheckins.setAdapter(mAdapter);

		LbsService.getInstance().queryLocation();
	}

	@Override
	public void onResume() {
		super.onResume();
		UIService.getInstance().setCheckinActivity(this);
		UIService.getInstance().setViewId(UIService.UI_VIEW_CHECKIN);
		mActionBar.setTitle(R.string.str_fun_checkin);
		RefreshViewTask task = new RefreshViewTask();
		// The list is filled from a posted task rather than directly, and this runs on every
		// resume, so each return to the screen reloads it.
		this.postTask(task, 10);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Resets the stored check-in stamp to 0 whenever the screen leaves the foreground.
		TopcallSettings.getInstance().setCheckinStamp(0);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.deletTimer();
		UIService.getInstance().setCheckinActivity(null);
		// Pairs with queryLocation in onCreate so location queries stop once the screen is
		// destroyed.
		LbsService.getInstance().stopQueryLocation();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// No break is needed: if onKeyBack does not consume the key, control falls through to the
		// default handling below.
		case KeyEvent.KEYCODE_BACK:
			if (this.onKeyBack()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onGetLocation(ProtoLbsInfo lbs) {
		mAddr = lbs.address;
		if (mCheckView != null) {
			mCheckView.onGetLocation(lbs);
		}
	}

	public void onGetLbsMapRes(String file) {
		if (mCheckView != null) {
			mCheckView.onGetLbsMapRes(file);
		}
	}

	public void onCheckinCancel() {
		if (mCheckView != null) {
			mCheckView.dismiss();
			mCheckView = null;
			this.deletTimer();
		}
	}

	public void onCheckinOK() {
		if (mCheckView != null) {
			mCheckView.dismiss();
			mCheckView = null;
			ProtoLbsInfo lbs = LbsService.getInstance().getLbsInfo();
			// A zero latitude or longitude, or a missing address, counts as no fix, and nothing is
			// sent or stored; the popup has already been closed.
			if (lbs.lat == 0 || lbs.lot == 0 || lbs.address == null) {
				return;
			}
			ProtoCheckin checkin = new ProtoCheckin();
			checkin.uid = TopcallSettings.getInstance().getUid();
			// Degrees are scaled to millionths and truncated to int, e.g. 31.2304567 becomes
			// 31230456.
			checkin.lat = (int) (lbs.lat * 1000000);
			checkin.lot = (int) (lbs.lot * 1000000);
			checkin.address = lbs.address;
			checkin.stamp = lbs.stamp;
			// A location without a timestamp takes the server stamp from LoginService instead.
			if (checkin.stamp == 0) {
				checkin.stamp = LoginService.getInstance().getServerStamp();
			}

			// The same check-in goes to three places in turn: LoginService, the in-memory list in
			// CheckinService, and the database through a task posted to DBService.
			LoginService.getInstance().checkin(checkin.lat, checkin.lot, checkin.address, checkin.status);
			CheckinService.getInstance().addCheckin(checkin);
			DBAddCheckinTask task = new DBAddCheckinTask();
			task.addCheckin(checkin);
			DBService.getInstance().post(task);
		}
	}

	public void onBtnCall(int uid) {
	}

	/**
	 * Back closes an open popup and stops its timer instead of leaving the screen; returns false
	 * when no popup is open so the default back handling runs.
	 */
	private boolean onKeyBack() {
		if (mCheckView != null) {
			mCheckView.dismiss();
			mCheckView = null;
			this.deletTimer();
			return true;
		} else {
			return false;
		}
	}

	/************************************************************************/
	/** View **/

	public void updateView() {
		// The model is cleared before adding so reloading does not duplicate entries, then sorted
		// before the adapter is notified.
		mModel.clearCheckins();
		ArrayList<ProtoCheckin> checkins = CheckinService.getInstance().getCheckins();
		mModel.addCheckins(checkins);
		mModel.sort();
		mAdapter.notifyDataSetChanged();
	}

	private void initActionbar() {
		mActionBar = (TopcallActionBar) this.findViewById(R.id.action_bar);
		mActionBar.addMenu(R.drawable.menu_checkin, MENU_ID_CHECKIN);
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
			@Override
			public void onActionClicked(View v, int actionId) {
				onActionItemClicked(v, actionId);
			}
		});
		this.setActionBar(mActionBar);
	}

	private void onActionItemClicked(View v, int actionId) {
		switch (actionId) {
		case TopcallActionBar.HOME:
			this.finish();
			break;
		case MENU_ID_CHECKIN:
			onMenuCheckin();
			break;
		}
	}

	private void onMenuCheckin() {
		mCheckView = new PopupCheckinView(this, this.getWindow().getDecorView());
		mCheckView.show();
		mCheckView.setAddress(mAddr);
		// If no cancel, confirm or back key closes the popup first, onTimer fires after this delay
		// and treats the location lookup as failed.
		this.addTimer(TIMER_ID_GET_MAP, 8000, false);
	}

	public void deletTimer() {
		this.deleteTimer(TIMER_ID_GET_MAP);
	}

	@Override
	public void onTimer(int id) {
		super.onTimer(id);
		PopupUI.getInstance().showToast(
				this,
				this.getString(R.string.str_check_in_location_failed),
				0);
		if (mCheckView != null) {
			mCheckView.dismiss();
			mCheckView = null;
		}
	}

	private class RefreshViewTask implements Runnable {
		@Override
		public void run() {
			updateView();
		}
	}

	/**
	 * Tapping one's own portrait opens SelfInfoActivity; any other uid opens BuddyInfoActivity
	 * with the uid passed as the "uid" extra.
	 */
	public void onPortrsitClick(int uid) {
		if (uid == ProtoMyInfo.getInstance().getUid()) {
			Intent intent = new Intent(this, SelfInfoActivity.class);
			this.startActivity(intent);
			this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			return;
		}
		Intent intent = new Intent(this, BuddyInfoActivity.class);
		intent.putExtra("uid", uid);
		this.startActivity(intent);
		this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

}
