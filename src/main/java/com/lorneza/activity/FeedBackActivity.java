/*
 * Lets the user type feedback text and submit it through LoginService, with the action bar's send
 * item enabled only while the text box is non-empty. onCreate builds the action bar first, because
 * the text watcher calls enableMenuItem on mActionBar, which initActionbar assigns. Sending passes
 * the own uid, the device model and the text to LoginService.feedback and closes the screen at
 * once. The activity registers itself with UIService on resume and clears that registration on
 * destroy. onBtnBack is a separate public path that empties the box and shows a success dialog
 * whose OK button closes the screen.
 */
package com.lorneza.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.view.View;
import android.view.WindowManager;

import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.widget.ClearEditText;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

public class FeedBackActivity extends BaseActivity {
	
	/**
	 * Id of the send item in the action bar, matched in onActionItemClicked; it must differ from
	 * TopcallActionBar.HOME, since two equal case labels would not compile.
	 */
	private static final int MENU_ID_SEND 	= 100; 
	
	private static final String mobileUrl 	= "http://www.10086.cn/fee/list/fee_list_1000010.html";
	private static final String unicomUrl 	= "http://info.10010.com/database/3gindex/3gfee/A_plan.html";
	private static final String telecomUrl 	= "http://www.189.cn/";
	
	
	private ClearEditText mEditFeedBack = null;
	private TopcallActionBar mActionBar = null;
	
	
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_feedback);

        // Must run before the watcher is added, because afterTextChanged calls enableMenuItem on
        // mActionBar and would fail while that field is still null.
        initActionbar();
        
    	mEditFeedBack = (ClearEditText) findViewById(R.id.edit_feedback);
    	mEditFeedBack.clearFocus();
    	mEditFeedBack.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any single character, even a space, enables sending, because the text is not
				// trimmed; only a fully empty box disables it.
				if (mEditFeedBack.getText().toString().isEmpty()) {
					mActionBar.enableMenuItem(MENU_ID_SEND, false);
				} else {
					mActionBar.enableMenuItem(MENU_ID_SEND, true);
				}
			}
		});
    	
    	// Keeps the soft keyboard hidden when the screen opens, matching the clearFocus call above
    	// so the box does not start in typing mode.
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    
    private void initActionbar() {
    	mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
    	mActionBar.addMenu(getString(R.string.str_send), MENU_ID_SEND); 	
    	// Starts disabled because the box starts empty and the watcher only reacts to later edits.
    	mActionBar.enableMenuItem(MENU_ID_SEND, false);
    	mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
			@Override
			public void onActionClicked(View actionView, int actionId) {
				onActionItemClicked(actionView, actionId);
			}
		});
    }
    
    private void onActionItemClicked(View item, int itemId) {
    	switch (itemId) {
    		// The home action closes the screen without sending anything; any id other than home
    		// or send is ignored.
    		case TopcallActionBar.HOME:
    			finish();
    			break;
    			
    		case MENU_ID_SEND:
    			onBtnSend();
    			break;
    			
    		default:
    			break;
    	}
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        UIService.getInstance().setViewId(UIService.UI_VIEW_FEEDBACK);
        UIService.getInstance().setFeedBackActivity(this);
        mActionBar.setTitle(R.string.str_feedback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the reference set in onResume so UIService does not keep pointing at a destroyed
        // activity.
        UIService.getInstance().setFeedBackActivity(null);
    }

    public void onBtnBack() {
        // Emptying the box triggers the watcher, which disables the send item again before the
        // dialog appears.
        mEditFeedBack.setText("");
        new AlertDialog.Builder(this).setTitle(R.string.str_feedback)
                .setMessage(R.string.str_post_feedback_success)
                .setPositiveButton(getResources().getString(R.string.str_determine),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The screen closes only after the user confirms the dialog, not
                                // when it is shown.
                                finish();
                            }
                        })
                .create().show();
    }

    /**
     * Sends whatever text is present and closes straight away without waiting for any reply; the
     * send item is enabled only for non-empty text, so empty feedback cannot arrive here through
     * the menu.
     */
    private void onBtnSend() {
        int myUid = ProtoMyInfo.getInstance().getUid();
        String model = Build.MODEL;
        String fb_string = mEditFeedBack.getText().toString();
        LoginService.getInstance().feedback(myUid, model, fb_string);
        finish();
    }

    private String getHelpContent() {
        StringBuilder builder = new StringBuilder()
                .append(getResources().getString(R.string.str_q_and_a_1))
                .append("\n")
                .append(getResources().getString(R.string.str_q_and_a_2))
                .append("\n")
                .append(getResources().getString(R.string.str_q_and_a_3))
                .append("\n")
                .append(getResources().getString(R.string.str_q_and_a_4))
                .append(getResources().getString(R.string.str_china_mobile))
                .append(getResources().getString(R.string.str_china_unicom))
                .append(getResources().getString(R.string.str_china_telecom));
          return builder.toString();
      }
    
    private SpannableString getContent() {
         String str_help_content = getHelpContent();
         SpannableString sp = new SpannableString(str_help_content);
         int start = 0;
         int end = 0;
         start = str_help_content.indexOf(getResources().getString(
                 R.string.str_china_mobile));
         end = str_help_content.indexOf(getResources().getString(
                 R.string.str_china_unicom)) - 1;
         URLSpan urlSpan_mobile = new URLSpan(mobileUrl);
         sp.setSpan(urlSpan_mobile, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
         //unicom&telecom
         start = str_help_content.indexOf(getResources().getString(
                 R.string.str_china_unicom));
         end = str_help_content.indexOf(getResources().getString(
                 R.string.str_china_telecom)) - 1;
         URLSpan urlSpan_unicom = new URLSpan(unicomUrl);
         sp.setSpan(urlSpan_unicom, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
         
         start = str_help_content.indexOf(getResources().getString(
                 R.string.str_china_telecom));
         end = str_help_content.length();
         URLSpan urlSpan_telecom = new URLSpan(telecomUrl);
         sp.setSpan(urlSpan_telecom, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
         return sp;
      }
}
