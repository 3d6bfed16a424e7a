/*
 * Collects a mobile number to bind. The Next action bar item runs gotoNext, which checks the text
 * field, opens VerifyBindActivity with the number and asks LoginService to check the binding with
 * this device's id. The activity registers itself with UIService each time it resumes and clears
 * that reference in onDestroy.
 */
package com.lorneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lorneza.login.LoginService;
import com.lorneza.login.util.CommonUtils;
import com.lorneza.util.PhoneHelper;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BindMobileActivity extends BaseActivity {
	
	/**
	 * Action id for the Next menu item. onActionItemClick compares against it, so it must differ
	 * from TopcallActionBar.HOME.
	 */
	private final int MENU_ID_NEXT = 100;
	
	private TopcallActionBar mActionBar= null;
	private EditText mEtMobile = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_bind_mobile);	
		initActionBar();
		
		mEtMobile = (EditText) findViewById(R.id.edit_mobile);
	}
	
	private void initActionBar()
	{
		mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
		mActionBar.addMenu(getString(R.string.str_next), MENU_ID_NEXT);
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
		switch(action)
		{
			case TopcallActionBar.HOME:
				finish();
				break;
			case MENU_ID_NEXT:
				gotoNext();
				break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registration is repeated on every resume, not done once in onCreate. onDestroy sets the
		// reference back to null.
		UIService.getInstance().setViewId(UIService.UI_VIEW_BIND_MOBILE);
		UIService.getInstance().setBindMobileActivity(this);	
		mActionBar.setTitle(R.string.str_bind_mobile);
	}
	
	@Override
	public void onDestroy()
	{
	    super.onDestroy();
	    UIService.getInstance().setBindMobileActivity(null); 
	}
	
	private void gotoNext()
	{
		String str = mEtMobile.getText().toString();
		// An empty field shows the "input mobile" toast and a nonempty but invalid number shows
		// the "input correct mobile" toast. Neither case leaves the screen.
		if(str != null && !str.isEmpty())
		{
			if(isMobileNO(str))
			{
				// The verify screen is started first and the bind check is sent right after it,
				// with the number also passed as the "mobile" extra.
				Intent intent = new Intent(this, VerifyBindActivity.class);
				intent.putExtra("mobile", str);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);				
				LoginService.getInstance().checkBindMobile(str, PhoneHelper.getDeviceId(this));
			}
			else
			{
				Toast toast = Toast.makeText(this, R.string.str_input_correct_mobile, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		else
		{
			Toast toast = Toast.makeText(this, R.string.str_input_mobile, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	/**
	 * Accepts the number if CommonUtils.isValidMobilePhone does. Otherwise it falls back to a
	 * pattern needing 13, 15 or 18, a third character from the listed class and exactly eight more
	 * digits, so "13812345678" matches as 138 followed by 12345678.
	 */
	private boolean isMobileNO(String mobiles){  
	       boolean isMatch = false;
	       if(CommonUtils.isValidMobilePhone(mobiles))
	       {
	    	   isMatch = true;
	       }
	       else
	       {                 
		       Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");                  
		       Matcher m = p.matcher(mobiles);          
		       isMatch = m.matches();  
	       }
	       return isMatch;  
	} 
	

}
