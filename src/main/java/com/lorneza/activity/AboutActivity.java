/*
 * Shows the running app version and lets the user start an update by tapping the update row. While
 * the screen is shown it registers itself with the UIService singleton. Each call to updateView
 * reads the current UpdateService status, so the view shows whatever status the posted check task
 * has recorded by then. onCreate wires the views and schedules the check, onResume sets the
 * current view id and refreshes, and onDestroy unregisters.
 */
package com.lorneza.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorneza.ui.task.UICheckUpdateTask;
import com.lorneza.update.UpdateService;
import com.lorneza.util.PhoneHelper;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

public class AboutActivity extends BaseActivity {

	private TextView mTvVersion 				= null;
	private TextView mTvLatestVer	 			= null;
	private RelativeLayout mRlUpdate 			= null;
	private TopcallActionBar mActionBar 		= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_about);
	
		initActionBar();
		
		mTvVersion = (TextView)findViewById(R.id.tv_version);
		mTvLatestVer = (TextView)findViewById(R.id.tv_latest_version);
		mRlUpdate = (RelativeLayout)findViewById(R.id.rl_update);
		
		mRlUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onVersionUpdateClick();
			}
		});
		
		// The update check is not run during onCreate; postTask schedules it with a delay argument
		// of 1000.
		UICheckUpdateTask task = new UICheckUpdateTask(false);
		postTask(task, 1000);
	}
	
	private void initActionBar() {
		mActionBar = (TopcallActionBar)findViewById(R.id.action_bar);
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
			@Override
			public void onActionClicked(View v, int actionId) {
				// 0 is the home (back) action
				if (actionId == TopcallActionBar.HOME) {
					finish();
				}
			}			
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		UIService.getInstance().setViewId(UIService.UI_VIEW_ABOUT);
		UIService.getInstance().setAboutActivity(this);
		mActionBar.setTitle(getResources().getString(R.string.str_about));
		
		updateView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Clearing the reference pairs with setAboutActivity(this) in onResume, so UIService does
		// not keep pointing at a destroyed activity.
		UIService.getInstance().setAboutActivity(null);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch(item.getItemId()) {
		case android.R.id.home:
			ret = true;
			finish();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		
		return ret;
	}
	
	private void onVersionUpdateClick() {
		// Both UPDATE_HAS and UPDATE_FORCE allow an update from this row; with any other status
		// the tap does nothing.
		if (UpdateService.getInstance().getUpdateStatus() == UpdateService.UPDATE_HAS ||
				UpdateService.getInstance().getUpdateStatus() == UpdateService.UPDATE_FORCE) {
			UpdateService.getInstance().update(this);		
		}
		
	}
	
	public void updateView() {
		Resources res = getResources();
		String str = res.getString(R.string.str_version);
		str += PhoneHelper.getAppVersionName();
		mTvVersion.setText(str);
		
		// Only UPDATE_HAS swaps the label for the new-version image and blanks its text.
		// UPDATE_FORCE leaves the label unchanged, even though a tap still starts an update.
		if (UpdateService.getInstance().getUpdateStatus() == UpdateService.UPDATE_HAS) {
			mTvLatestVer.setBackgroundResource(R.drawable.about_new);
			mTvLatestVer.setText(null);
		}
	}
	
}
