/*
 * Shows a list screen backed by F2rdAdapter under an action bar with an add button. While resumed
 * the activity registers itself with UIService, which keeps the reference until onDestroy clears
 * it.
 */
package com.lorneza.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lorneza.adapter.F2rdAdapter;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

public class F2rdActivity extends BaseActivity {
	/**
	 * Id given to the add button; the bar passes it back through onActionClicked to
	 * onActionListner.
	 */
	private static final int MENU_ID_SAVE = 100; 
	
	private TopcallActionBar mActionBar = null;
	private ListView mLvF2rd = null;
	
	private F2rdAdapter mAdapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_f2rd);
		
		mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
		mActionBar.addMenu(R.drawable.selector_new_buddy_add_btn, MENU_ID_SAVE);
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
			@Override
			public void onActionClicked(View v, int id) {
				onActionListner(id);
			}
		});
		
		mLvF2rd = (ListView) findViewById(R.id.lv_f2rd);
		mAdapter = new F2rdAdapter(this);
		mLvF2rd.setAdapter(mAdapter);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Registration happens on every resume, so UIService holds this screen while it is shown;
		// onDestroy sets it back to null.
		UIService.getInstance().setViewId(UIService.UI_VIEW_F2RD);
		UIService.getInstance().setF2rdActivity(this);
		// The title is reapplied on every resume.
		updateView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		UIService.getInstance().setF2rdActivity(null);
	}

	private void updateView() {
		mActionBar.setTitle(R.string.str_fun_f2rd);
	}
	
	private void onActionListner(int id) {
		
	}

}
