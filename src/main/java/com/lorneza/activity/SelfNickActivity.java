/*
 * Edits the user's own nickname. onResume fills the text field once from the own buddy record,
 * skipping a nick equal to the str_new_user string. The Save item in the custom action bar calls
 * changeNick, which validates the trimmed text, sends a changed nick through LoginService, stores
 * it in the buddy table and closes the screen.
 */
package com.lorneza.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lorneza.db.DBService;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

public class SelfNickActivity extends BaseActivity{
	
	private EditText mTxtNick = null;
	/**
	 * Set after the first fill so later resumes don't overwrite what the user has typed.
	 */
	private boolean mNickFilled = false;
	private TopcallActionBar mActionBar = null;
	/**
	 * Id of the Save item added to the action bar; onActionItemClick routes it to changeNick.
	 */
	private final int MENU_ID_SAVE = 100;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_self_nick);
		
		initActionbar();
		
		mTxtNick = (EditText) findViewById(R.id.txt_self_nick);
	}
	
	private void initActionbar() {
		mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
		mActionBar.addMenu(getString(R.string.str_save), MENU_ID_SAVE);
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {

			@Override
			public void onActionClicked(View view, int actionId) {
				onActionItemClick(view, actionId);
			}
		});
		setActionBar(mActionBar);
	}
	
	private void onActionItemClick(View view, int actionId) {
		switch(actionId) {
		case TopcallActionBar.HOME:
			finish();
			break;
		case MENU_ID_SAVE:
			changeNick();
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		UIService.getInstance().setViewId(UIService.UI_VIEW_SELF_NICK);
		UIService.getInstance().setSelfNickActivity(this);
		
		mActionBar.setTitle(R.string.str_view_self_nick);
		int uid = ProtoMyInfo.getInstance().getUid();  
        ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(uid);
        // The field is filled only once, and only with a real nick that is not the new-user
        // default.
        if( !mNickFilled && uinfo != null && uinfo.nick != null && uinfo.nick.compareTo(getResources().getString(R.string.str_new_user)) != 0 ) {
			String nick = uinfo.nick;
			if( nick != null ) {
				this.mTxtNick.setText(nick);
				mNickFilled = true;
			}
        }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		UIService.getInstance().setSelfNickActivity(null);
	}
	
	public void changeNick() {  
        int uid = ProtoMyInfo.getInstance().getUid();  
        ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(uid);  
          
        // Trimmed first, so " a " counts as one character and is rejected below.
        String nick = mTxtNick.getText().toString().trim();  
        // Requires the own buddy record to exist here, since uinfo is read and written without a
        // check.
        String old = uinfo.nick;  
        
        // Fewer than two characters shows a centred toast and keeps the screen open.
        if( nick.length() < 2 ) {
        	Toast toast;
			toast = Toast.makeText(this, getResources().getString(R.string.str_nick_can_not_empty), Toast.LENGTH_SHORT);
      	    toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
        } else if( nick.equals(old) == false) {
            LoginService.getInstance().changeNick(nick);  
            uinfo.nick = nick;  
            DBService.getInstance().getBuddyTable().addBuddy(uinfo);  
              
            // Closing only after a real change returns the user to the previous screen with the
            // new nick already stored locally.
            finish();  
        }  
    }  
}
