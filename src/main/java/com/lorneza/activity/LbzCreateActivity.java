/*
 * Screen for creating an lbz; on each resume it sets the title, registers with UIService and asks
 * LbsService for the location, which onGetLocation only logs. The home action finishes it, and
 * other actions are ignored.
 */
package com.lorneza.activity;

import android.os.Bundle;
import android.view.View;

import com.lorneza.lbs.LbsService;
import com.lorneza.protobase.ProtoLbsInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

public class LbzCreateActivity extends BaseActivity {

	private TopcallActionBar mActionBar = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_lbz_new);

		mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
		
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {

			@Override
			public void onActionClicked(View v, int actionId) {
				onActionListner(actionId);
			}
			
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		UIService.getInstance().setViewId(UIService.UI_VIEW_LBZ_CREATE);
		UIService.getInstance().setLbzCreateActivity(this);

		updateView();
		LbsService.getInstance().queryLocation();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the reference stops UIService from calling back into a destroyed screen.
		UIService.getInstance().setLbzCreateActivity(null);
	}

	public void onGetLocation(ProtoLbsInfo lbs) {
		if (lbs != null) {
			ProtoLog.log("BbsCenterActivity.onGetLocation");
		}
	}

	private void updateView() {
		mActionBar.setTitle(com.syrotix.R.string.str_lbz);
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
