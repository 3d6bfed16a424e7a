/*
 * Screen for editing a group intro text. It pre-fills the field from the "intro" extra, and the
 * action bar's save item returns the trimmed text to the caller as an "intro" result extra. The
 * home item finishes without setting a result. While resumed it registers itself with UIService,
 * and it unregisters in onDestroy.
 */
package com.lorneza.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

public class BbsIntroSetActivity extends BaseActivity {
	
	private EditText mTxtIntro = null;
	
	private TopcallActionBar mActionBar = null;
	private final int MENU_ID_SAVE = 100;
	
	private String mIntro = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_group_intro_set);
		
		initActionbar();
		
		mTxtIntro = (EditText)findViewById(R.id.txt_intro);
		
		mIntro = getIntent().getStringExtra("intro");
		// A missing or empty extra leaves the field blank.
		if(mIntro != null && mIntro.length() > 0){
			mTxtIntro.setText(mIntro);
		}
	}
	
	private void initActionbar(){
		mActionBar = (TopcallActionBar)findViewById(R.id.action_bar);
		mActionBar.addMenu(getString(R.string.str_save)
				, MENU_ID_SAVE);
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
			
			@Override
			public void onActionClicked(View v, int actionId) {
				onActionItemClick(v, actionId);
			}
		});
		
		// Registering the bar with BaseActivity lets remindGCall reach it.
		setActionBar(mActionBar);
	}
	
	private void onActionItemClick(View v, int actionId){
		switch(actionId){
		case TopcallActionBar.HOME:
			finish();
			break;
			
		case MENU_ID_SAVE:
			saveTag();
			break;
			
		default:
			break;
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		
		UIService.getInstance().setViewId(UIService.UI_VIEW_BBS_SET_INTRO);
		UIService.getInstance().setBbsIntroSetActivity(this);
		
		mActionBar.setTitle(R.string.str_bbs_intro);
	}
	
	@Override
	public void onDestroy(){

		super.onDestroy();
		
		UIService.getInstance().setBbsIntroSetActivity(null);
	}
	
	/**
	 * Whitespace-only input counts as empty and shows a toast. Otherwise the extra is put on the
	 * launching intent itself, so that intent's other extras go back to the caller as well.
	 */
	public void saveTag(){
		
		String intro = mTxtIntro.getText().toString().trim();
		if(intro == null || intro.isEmpty()){
			Toast toast = Toast.makeText(this, getResources().getString(R.string.str_alert_null_intro), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else{
			Bundle bundle = new Bundle();
			bundle.putString("intro", intro);
			setResult(Activity.RESULT_OK, getIntent().putExtras(bundle));
			finish();
		}
	}
}
