/*
 * Lets the user edit and send a buddy-invite message, then records the invite locally and hands a
 * result back to the caller. The peer, nicknames, source, uid, list position and optional mobile
 * arrive as intent extras in onCreate. Tapping the send action passes them, with the typed text,
 * to LoginService.inviteBuddy. It then stores a ProtoInviteInfo row through DBService and finishes
 * with RESULT_OK.
 */
package com.lorneza.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lorneza.db.DBService;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoInviteInfo;
import com.lorneza.widget.ClearEditText;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

import java.util.Calendar;

public class AddBuddyMsgActivity extends BaseActivity {
	
	private static final int MENU_ID_SEND 	= 101;
	
	private TopcallActionBar mActionBar 	= null; 
	private ClearEditText mEditText 		= null;
	private int peer;
    private String nick;
    private int source;
    private int uid;
    private String pNick;
    private String mobile;
    private int pos;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.view_add_buddy_msg);
		
		initActionbar();
		
		mEditText = (ClearEditText)findViewById(R.id.txt_send_msg);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Missing keys read as 0 for ints and null for strings. Without extras finish() is called,
		// but onCreate still runs to its end, so the focus and keyboard code below still executes.
		if (bundle != null) {
			peer = bundle.getInt("peer");
			pNick = bundle.getString("pNick");
			source = bundle.getInt("source");
			uid = bundle.getInt("uid");
			nick = bundle.getString("nick");
			pos = bundle.getInt("position");
			mobile = bundle.getString("mobile");

			// A null or empty nick leaves the box empty for the user to fill in.
			if (nick != null && nick.length() > 0) {
				mEditText.setText(getString(R.string.str_i_am) + " " + nick);
			}
			
		} else {
			finish();
		}
		
		// focus the msg edittext automatically
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		mEditText.requestFocus();
		InputMethodManager inputManager =(InputMethodManager)mEditText.getContext().
				getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(mEditText, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mActionBar.setTitle(getString(R.string.str_add_buddy_msg_title));
	}
	
	private void initActionbar() {
        mActionBar = (TopcallActionBar)findViewById(R.id.action_bar);
        mActionBar.addMenu(getString(R.string.str_send), MENU_ID_SEND);
        mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
            @Override
            public void onActionClicked(View v, int actionId) {
                onActionItemClick(v, actionId);
            }
        });
	}
	
	protected void onActionItemClick(View v, int actionId) {
        switch(actionId) {
        case TopcallActionBar.HOME:  // back
            finish();
            break;
        case MENU_ID_SEND:
        	String msg = mEditText.getText().toString();
        	LoginService.getInstance().inviteBuddy(
        			uid, nick, peer, pNick, source, msg);
        	
        	// save msg
        	ProtoInviteInfo info = new ProtoInviteInfo();
        	// The stored row is keyed by the peer rather than the sender uid. Its stamp is the
        	// current wall-clock time in milliseconds.
        	info.uid = peer;
        	info.stamp = Calendar.getInstance().getTimeInMillis();
        	info.status = 3;
        	info.isnew = 0;
        	info.nick = pNick;
        	info.source = source;
        	DBService.getInstance().getBuddyNewTable().addBuddyNew(info);
        	
        	// return result to the caller
        	Intent intent = getIntent();  
        	intent.putExtra("pos", pos);
        	if (null != mobile) {
        		intent.putExtra("mobile", mobile);
        	}
        	setResult(RESULT_OK,intent);  
            finish();
            break;
        }
    }
}
