/*
 * Entry screen for mobile binding. Its button opens BindMobileActivity with a fade transition and
 * the action bar's home item closes it. Like the bind screen, it registers with UIService on each
 * resume under its own view id and clears the reference in onDestroy.
 */
package com.lorneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

public class BindMobileEntranceActivity extends BaseActivity{
	
	private Button mImgBind = null;
	private TopcallActionBar mActionBar = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_bind_mobile_entrance);
		
		initActionBar();
		
		mImgBind = (Button) findViewById(R.id.img_bind_btn);
		mImgBind.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				onBindBtnClick();
			}
		});
	}

	private void initActionBar()
	{
		mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
		mActionBar.setActionListener(new TopcallActionBar.onActionListener()
		{
			public void onActionClicked(View view, int action)
			{
				onActionItemClick(view, action);
			}
		});
		setActionBar(mActionBar);
	}
	
	private void onActionItemClick(View view, int action)
	{
		// Only HOME is handled. This screen adds no menu items, so any other id is ignored.
		switch(action)
		{
			case TopcallActionBar.HOME:
				finish();
				break;
		}
	}	
	
	private void onBindBtnClick() {
		Intent intent = new Intent(this, BindMobileActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		UIService.getInstance().setViewId(UIService.UI_VIEW_BIND_MOBILE_ENTRANCE);
		UIService.getInstance().setBindMobileEntranceActivity(this);
		// The title is set in onResume and uses the same string as the bind screen.
		mActionBar.setTitle(R.string.str_bind_mobile);
	}	
	
	@Override
	public void onDestroy()
	{
	    super.onDestroy();
	    UIService.getInstance().setBindMobileEntranceActivity(null); 
	}

}
