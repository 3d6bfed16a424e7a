/*
 * Shows the education profile screen with the platform action bar's title and up button, registers
 * itself with UIService while resumed, and clears that reference when destroyed.
 */
package com.lorneza.activity;

import android.app.ActionBar;
import android.os.Bundle;

import com.syrotix.R;

public class SelfEduActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_self_edu);
		
		ActionBar ab = getActionBar();
		ab.setDisplayShowTitleEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		UIService.getInstance().setViewId(UIService.UI_VIEW_SELF_EDU);
		UIService.getInstance().setSelfEduActivity(this);
		getActionBar().setTitle(R.string.str_view_edu);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		UIService.getInstance().setSelfEduActivity(null);
	}
}
