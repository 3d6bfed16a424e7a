/*
 * Shows the mobile number bound to the current account, taken from the "mobile" intent extra, and
 * lets the user rebind it through BindMobileActivity or unbind it from the action-bar overflow
 * menu. Unbinding is refused unless the user's own buddy record, read once in onCreate, has a
 * non-empty passport; otherwise LoginService is asked to unbind, and the answer comes back through
 * onUnbindRes. UIService can deliver that answer only while the activity is registered, from
 * onResume until onDestroy. On success the stored record's mobile is cleared through a database
 * task. Success, the back key and the home action all return to SafetySettingActivity with
 * CLEAR_TOP.
 */
package com.lorneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorneza.db.DBService;
import com.lorneza.db.task.DBAddBuddyTask;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.util.DisplayHelper;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

public class MobileBindInfoActivity extends BaseActivity {

    private final int MENU_ITEM_UNBIND      = 1;    // 解绑
    
    private Button         mImgChange       = null;
   
    private TopcallActionBar  mActionBar        = null;
    private TextView       mTvMobile        = null;
    private String         mMobile          = null;
    private ProtoUInfo     mInfo            = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_change_mobile_entrance);
        
        initActionBar();
        
        mImgChange = (Button)findViewById(R.id.img_change_mobile_btn);

        mImgChange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBindBtnClick();
            }

        });

        mTvMobile = (TextView)findViewById(R.id.tv_mobile);
        
        // The layout's label text is kept as a prefix, and the number is appended after a space.
        String text = mTvMobile.getText().toString();
        
        Bundle bundle = this.getIntent().getExtras();
        // Assumes the starting intent carries extras; a null bundle throws here.
        mMobile = bundle.getString("mobile");

        mTvMobile.setText(text + " " + mMobile);
        
        // Read only once, so a passport added while this screen is open is not seen by
        // onMenuUnbind.
        mInfo = DBService.getInstance().getBuddyTable().getBuddy(ProtoMyInfo.getInstance().getUid());
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// The call to super still runs afterwards, so the default back handling also applies
        	// to this activity.
        	gotoSafetySettingActivity();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void initActionBar() {
        mActionBar = (TopcallActionBar)findViewById(R.id.action_bar);
        
        View more = mActionBar.addMenu(R.drawable.selector_actionbar_menu, Integer.MAX_VALUE);
        mActionBar.addMenuMoreItem(MENU_ITEM_UNBIND, DisplayHelper.getPortraitDrawable(this, ProtoMyInfo.getInstance().getUid()),
                this.getResources().getString(R.string.str_unbind), more);
        
        mActionBar.setActionListener(new TopcallActionBar.onActionListener() {

            @Override
            public void onActionClicked(View view, int actionId) {
                onActionItemClick(view, actionId);
            }
            
        });
        
        setActionBar(mActionBar);
    }
    
    private void onActionItemClick(View view, int actionId) {
        switch (actionId) {
        case TopcallActionBar.HOME:
            gotoSafetySettingActivity();
            break;
        case MENU_ITEM_UNBIND:
            onMenuUnbind();
            break;
        default:
            break;
        }
    }
    
    private void onMenuUnbind() {
        // An account without a passport is refused locally with a toast, and no request is sent to
        // the server.
        if (mInfo == null
                || mInfo.passport == null
                || mInfo.passport.isEmpty()) {
            Toast toast = Toast.makeText(MobileBindInfoActivity.this, R.string.str_cannot_unbind_without_pp, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            LoginService.getInstance().unbindMobile(ProtoMyInfo.getInstance().getUid());
        }
    }

    private void onBindBtnClick() {

        Intent intent = new Intent(this, BindMobileActivity.class);
        startActivity(intent);
        
    	// Replaces the default transition with the platform fade-in and fade-out animations.
    	overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        UIService.getInstance().setViewId(UIService.UI_VIEW_MOBILE_BIND_INFO);
        UIService.getInstance().setMobileBindInfoActivity(this);
        
        mActionBar.setTitle(R.string.str_change_mobile);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        UIService.getInstance().setMobileBindInfoActivity(null);
    }
    
    /**
     * res 0 means success. On failure, or when the user's buddy record is missing, the activity
     * stays open; only success with a record found clears the stored mobile and returns to the
     * settings screen.
     */
    public void onUnbindRes(int res, int uid) {
        if (res == 0) {
            Toast toast = Toast.makeText(MobileBindInfoActivity.this, R.string.str_unbind_success, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            
            ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(uid);
            if (uinfo == null) {
                ProtoLog.error("MobileBindInfoActivity.onUnbindRes, uinfo==null.");
            } else {
                // The mobile is set to "", not null, and UPDATE_FLAG_MOBILE is set on the record
                // before it is posted to the database queue.
                uinfo.mobile = "";
                uinfo.flag   = ProtoUInfo.UPDATE_FLAG_MOBILE;
                DBAddBuddyTask task = new DBAddBuddyTask();
                task.addBuddy(uinfo);
                DBService.getInstance().post(task);
                
                gotoSafetySettingActivity();
            }
        } else {
            Toast toast = Toast.makeText(MobileBindInfoActivity.this, R.string.str_unbind_fail, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
    
    private void gotoSafetySettingActivity() {
    	Intent mIntent = new Intent(this, SafetySettingActivity.class);
		// CLEAR_TOP removes any activities above an existing SafetySettingActivity in the task,
		// and finish closes this one as well.
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(mIntent);
    	this.finish();
    }

}
