/*
 * Lets the signed-in user bind a passport name and password to their account. onCreate shows their
 * portrait and nick from the buddy table, using a blank record with only the uid when none exists,
 * and asks LoginService to query their user info. Saving runs bindPassport's checks in a fixed
 * order and stops with a centered toast at the first failure. Only then is the MD5 of the password
 * sent. The reply arrives through onBindPassportRes, which returns the passport to the caller on
 * success or shows why the bind failed.
 */
package com.lorneza.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorneza.db.DBService;
import com.lorneza.image.ImageService;
import com.lorneza.login.LoginService;
import com.lorneza.login.util.MD5;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoRes;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

public class PassportBindActivity extends BaseActivity{
	
	private EditText mEditPassport = null;
	private EditText mEditPassword = null;
	private EditText mEditPwdAgain = null;
	private TopcallActionBar mActionBar = null;
	private ImageView mImgProtrait = null;
	private TextView mTvNick = null;
	private  ProtoUInfo mInfo = null;
	
	private final int MENU_ID_SAVE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pp);
        
        initActionBar();
        
        mInfo = DBService.getInstance().getBuddyTable().getBuddy(ProtoMyInfo.getInstance().getUid());
        if(null == mInfo)
		{
			mInfo = new ProtoUInfo();	
			mInfo.uid = ProtoMyInfo.getInstance().getUid();
		}
        
        // Asks LoginService to query this user's info by uid.
        LoginService.getInstance().queryUInfo(mInfo.uid, false, true);
        
        mEditPassport = (EditText)findViewById(R.id.edit_pp);
        mEditPassword = (EditText)findViewById(R.id.edit_pwd);
        mEditPwdAgain = (EditText)findViewById(R.id.edit_pwd_again);
        
        mImgProtrait = (ImageView) findViewById(R.id.img_protrait);
		Bitmap bmp = ImageService.getInstance().getSmallCicleImage(mInfo.uid,true);
		if (bmp != null) {
			mImgProtrait.setImageBitmap(bmp); 
		} else {
			mImgProtrait.setImageDrawable(getResources().getDrawable(
					R.drawable.portrait_default));
		}
		mTvNick = (TextView) findViewById(R.id.tv_nick);
		String nick = mInfo.nick;
		// A missing nick is shown as blank.
		if(null == nick || nick.isEmpty())
			nick = "";
		mTvNick.setText(nick);
    }
    
    private void initActionBar()
    {
    	mActionBar = (TopcallActionBar)findViewById(R.id.action_bar);
    	mActionBar.addMenu(getString(R.string.str_save), MENU_ID_SAVE);
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
			
			@Override
			public void onActionClicked(View view, int actionId) {
				PassportBindActivity.this.onActionItemClick(view, actionId);
			}
		});
    }
    
    private void onActionItemClick(View view, int actionId)
    {
    	switch(actionId)
    	{
    		case TopcallActionBar.HOME:
    			finish();
    			break;
    		case MENU_ID_SAVE:
    			
    			bindPassport();
    			break;
    		default:
    			break;
    	}
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        UIService.getInstance().setViewId(UIService.UI_VIEW_PASSPORT);
        UIService.getInstance().setPassportActivity(this);
        mActionBar.setTitle(R.string.str_passport);
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		UIService.getInstance().setPassportActivity(null);
	}
    
    /**
     * The order of checks decides which message the user sees: each empty field first, then
     * passport format, then matching entries, then password format.
     */
    public void bindPassport() {
		String passport = mEditPassport.getText().toString();
		String password = mEditPassword.getText().toString();
		String pwdAg = mEditPwdAgain.getText().toString();
		if (null == passport || passport.isEmpty()) {
			Toast toast = Toast.makeText(this, R.string.str_input_passport_hint,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		
		if (null == password || password.isEmpty()) {
			Toast toast = Toast.makeText(this, R.string.str_input_password_hint,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		
		if (null == pwdAg || pwdAg.isEmpty()) {
			Toast toast = Toast.makeText(this, R.string.str_input_password_again_hint,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		
		if (!isValidPassport(passport)) {
			Toast toast = Toast.makeText(this, R.string.str_pp_invalid_format,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		if (!password.equals(pwdAg)) {
			Toast toast = Toast.makeText(this,
					R.string.str_pwd_not_the_same, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		// Only the MD5 digest is passed on, never the raw password.
		String md5 = MD5.md5(password);
		if (!isValidPassword(password)) {
			Toast toast = Toast.makeText(this,
					R.string.str_pwd_invalid_format, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}

		LoginService.getInstance().bindPassport(passport,md5);
	}
    
    public void onBindPassportRes(int res, int uid, String pp) {
		// On success the launching intent is reused to carry the bound passport back with
		// RESULT_OK.
		if (ProtoRes.RES_SUCCESS == res) {
			Intent intent = getIntent();
			intent.putExtra("passport", pp);
			setResult(RESULT_OK, intent);
			finish();
		}else{
			switch(res){
			// An existing passport gets its own message; every other failure code shares a generic
			// bind-failed toast.
			case ProtoRes.RES_EXISTS:
				Toast toast = Toast.makeText(this,
						R.string.str_pp_exist, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
		    default:
		    	Toast toast2 = Toast.makeText(this,
						R.string.str_pp_bind_failed, Toast.LENGTH_SHORT);
				toast2.setGravity(Gravity.CENTER, 0, 0);
				toast2.show();
				break;
			}
		}
	}
    
    private boolean isValidPassport(String passport) {
		// Needs 6 to 20 chars, no char in the range checked by hasChinese, and a letter first, so
		// "ab_123" passes while "1abcde" and "abc" fail.
		if (passport.length() < 6 || passport.length() > 20
				|| hasChinese(passport) || !Character.isLetter(passport.charAt(0))) 
			return false;
		char[] pp = passport.toCharArray();
		for (int i = 0; i < pp.length; i++) {
			char ch = pp[i];
			// After the first char, only letters, digits and underscore are allowed.
			if (!Character.isLetterOrDigit(ch) && '_' != ch) 
				return false;
		}
		return true;
	}

	private boolean isValidPassword(String psw) {
		// Passwords need at least 6 chars and have no upper limit. Unlike passports they may not
		// contain an underscore, because only letters and digits pass.
		if (psw.length() < 6 || hasChinese(psw))
			return false;
			
		char[] pp = psw.toCharArray();
		for (int i = 0; i < pp.length; i++) {
			char ch = pp[i];
			if (!Character.isLetterOrDigit(ch))
				return false;
		}
		return true;
	}
	
	private boolean hasChinese(String str){
		for (int i = 0; i < str.length(); i++) {
	        // Checks each UTF-16 char on its own and reports true for any char from U+4E00 through
	        // U+9FA5.
	        int code = (int) str.charAt(i);
	        if (code >= 0x4e00 && code <= 0x9fa5) {
	            return true;
	        }
	    }
		return false;
	}
}
