/*
 * Runs the code-verification step of binding a phone number to the signed-in account. It shows the
 * number from the "mobile" extra, counts down before a new code may be requested, and listens for
 * incoming SMS so a received code can be filled in and submitted. Submitting calls
 * LoginService.bindMobile, shows a progress dialog and arms a 10 s timer that shows a network-busy
 * hint. Results arrive through the public onVerifyCodeRes, onBindRes and onBindCheckRes methods,
 * while UIService holds this screen from onResume until onDestroy. Timers are added and removed by
 * integer id and come back through onTimer.
 */
package com.lorneza.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorneza.db.DBService;
import com.lorneza.db.task.DBAddBuddyTask;
import com.lorneza.login.LoginService;
import com.lorneza.login.util.CommonUtils;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoRes;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.util.PhoneHelper;
import com.lorneza.util.PopupUI;
import com.lorneza.util.SmsMonitor;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

public class VerifyBindActivity extends BaseActivity {
	/**
	 * System broadcast action for an incoming SMS; it is the only action in the filter mSmsMonitor
	 * is registered with.
	 */
	private static final String SMS_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	
	private final int MENU_ID_NEXT = 100;
	private EditText mEditCode = null;
	private Button mBtnCode = null;
	private String mMobile = null;
	private TextView mTvMobile = null;
	
	private SmsMonitor mSmsMonitor = null;
	
	/**
	 * Length of the resend countdown in ticks of the 1000 ms timer. From a counter of 0 the label
	 * shows 60s down to 1s over 60 ticks, and the 61st tick re-enables the button.
	 */
	private final int REG_CODE_TIME_OUT = 60;
	
	/**
	 * The two timer ids must differ, because onTimer and deleteTimer choose the timer only by id.
	 */
	private final int TIME_ID_RETRIVE_VERIFY_CODE = 2;
	private final int TIME_ID_TOAST_REG_RESULT = 3;
	
	/**
	 * Ticks shown in the current countdown. Only stopRetriveVerifyCodeTimer resets it, and that is
	 * also the only place the button is enabled, so each countdown started from a click begins at
	 * 60s.
	 */
	private int mTimeCounter = 0;
	
	private TopcallActionBar mActionBar = null;
	
	public VerifyBindActivity(){
		super();
	}
	
	/*
	 * ***********************************
	 * HANDLER METHODS IN BASE ACTITITY
	 * ***********************************
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_registry);
		
		initActionBar();
		
		// The caller must pass a "mobile" string extra; if the intent has no extras at all,
		// getExtras() returns null and this line throws.
		mMobile = getIntent().getExtras().getString("mobile");
        mTvMobile = (TextView)findViewById(R.id.tv_mobile);
        mTvMobile.setText(mMobile);
		
		mEditCode = (EditText)findViewById(R.id.edit_verify_code);
		mEditCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
		
		mBtnCode = (Button)findViewById(R.id.btn_retrive_verify_code);
		mBtnCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnCode();
            }
        });
		// The resend button starts disabled with the countdown already running, so a code can be
		// re-requested only once stopRetriveVerifyCodeTimer runs.
		mBtnCode.setEnabled(false);
		addTimer(TIME_ID_RETRIVE_VERIFY_CODE, 1000, true);
		
		mSmsMonitor = new SmsMonitor(this);
		// The receiver stays registered until one of the stopSmsMonitor calls: Home, a bind
		// result, a code received, or onDestroy.
		startSmsMonitor();
	}
	
	private void initActionBar(){
        mActionBar = (TopcallActionBar)findViewById(R.id.action_bar);
        mActionBar.addMenu(getString(R.string.str_next), MENU_ID_NEXT);

        mActionBar.setActionListener(new TopcallActionBar.onActionListener(){

            @Override
            public void onActionClicked(View view, int actionId) {
                 onActionItemClick(view, actionId);
            }});
    }
	
	private void onActionItemClick(View view, int actionId){
        switch(actionId){
        case TopcallActionBar.HOME:
            // 返回按钮
            stopSmsMonitor();
            finish();
            break;
        case MENU_ID_NEXT:
            onBtnOK();
            break;
        default:
            break;
        }
    }
	
	@Override
	public void onResume() {

        super.onResume();

        // 设置Activity id
        UIService.getInstance().setViewId(UIService.UI_VIEW_VERIFY_BIND);

        // 设置当前Activity
        UIService.getInstance().setVerifyBindActivity(this);
        
        mActionBar.setTitle(R.string.str_verify_mobile);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        
        stopSmsMonitor();
        UIService.getInstance().setVerifyBindActivity(null);
    }
    
    /**
     * Requests a fresh code for the same number and restarts the countdown with the button locked
     * again.
     */
    private void onBtnCode() {
    	// 调用LoginService.register1重新获取验证码
    	LoginService.getInstance().register1(mMobile, PhoneHelper.getDeviceId(this));
    	
    	addTimer(TIME_ID_RETRIVE_VERIFY_CODE, 1000, true);
    	mBtnCode.setEnabled(false);
	}
	
	/**
	 * An empty code is ignored with no feedback; no request is sent and no timer changes.
	 * Otherwise the countdown stops, the bind request goes out with the current uid, and the 60000
	 * ms dialog and the 10000 ms hint timer start.
	 */
	private void onBtnOK() {
        String code = mEditCode.getText().toString();
        if (code.length() == 0) {
            return;
        }
        
        // 停止重新获取验证码定时器
        deleteTimer(TIME_ID_RETRIVE_VERIFY_CODE);
        
        // 调用LoginService.bindMobile进行绑定
        LoginService.getInstance().bindMobile(ProtoMyInfo.getInstance().getUid(), mMobile, code);
        
        // 显示进度对话框
        PopupUI.getInstance().showProgressDialog(this, null, 
		                                         this.getResources().getString(R.string.str_activiting_account), 60000); 

        // 启动10s定时器，超时提示网络不太好
        addTimer(TIME_ID_TOAST_REG_RESULT, 10000, false);
	}
	
	/**
	 * Only shows a hint: success needs no action because the countdown is already running, and any
	 * code other than success, exists or net broken is reported as a wrong number format.
	 */
	public void onVerifyCodeRes(int res, String mobile, String code) {
		ProtoLog.log("VerifyBindActivity.onVerifyCodeRes, res=" + res);
		
		if (res == ProtoRes.RES_SUCCESS) {
			// do nothing
		} else if (res == ProtoRes.RES_EXISTS) {
			// 该手机号已经绑定一个普信号，提示用户
			Toast toast = Toast.makeText(this, R.string.str_bind_by_other,
			                             Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (res == ProtoRes.RES_NET_BROKEN) {
			// 网络不通，提示用户
			Toast toast = Toast.makeText(this, R.string.str_status_net_broken,
			                             Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			// 手机号格式错误，再次提示用户
			Toast toast = Toast.makeText(this, R.string.str_reg_input_correct_mobile,
			                             Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * The SMS receiver is stopped for every result. On failure the dialog and 10 s hint are
	 * cleared and the countdown ends with resend enabled, then a toast is chosen by result code;
	 * the screen stays open in every failure case.
	 */
	public void onBindRes(int ret, String mobile, int uid) {
		ProtoLog.log("VerifyBindActivity.onBindRes, ret/mobile/uid=" +
			         ret + "/" + mobile + "/" + uid);
		
		// 停止短信监听器
		stopSmsMonitor();
		
		if (ret != ProtoRes.RES_SUCCESS){
			PopupUI.getInstance().stopProgressDialog();
			
			// 删除toast阻塞提示
			deleteTimer(TIME_ID_TOAST_REG_RESULT);
			// stop check sms code timer
			stopRetriveVerifyCodeTimer();

			if (ret == ProtoRes.RES_EXISTS) {
				// 该手机号已经绑定一个普信号，提示用户更换手机号
				Toast toast = Toast.makeText(this, R.string.str_bind_by_other,
				                             Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				// Undoes the enable that stopRetriveVerifyCodeTimer just did, so no new code can
				// be requested for a number already bound elsewhere.
				mBtnCode.setEnabled(false);
			} else if (ret == ProtoRes.RES_DUPLICATION) {
				// 该手机号已经绑定一个普信号，提示用户更换手机号
				Toast toast = Toast.makeText(this, R.string.str_bind_by_other,
				                             Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if (ret == ProtoRes.RES_NET_BROKEN) {
				// 网络不通，提示用户
				Toast toast = Toast.makeText(this, R.string.str_status_net_broken,
				                             Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
			    Toast toast = Toast.makeText(this, R.string.str_verify_code_wrong,
				                             Toast.LENGTH_SHORT);
		        toast.setGravity(Gravity.CENTER, 0, 0);
		        toast.show();
			}
			
			return;
		}
		
		// Success also needs a nonzero uid and a local buddy row. If either is missing, the dialog
		// and the 10 s hint are cleared, resend is re-enabled and the screen stays open.
		PopupUI.getInstance().stopProgressDialog();
		deleteTimer(TIME_ID_TOAST_REG_RESULT);
		stopRetriveVerifyCodeTimer();
		if (uid != 0) {
			// 绑定成功, 更改本地数据库
			ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(uid);
			if (uinfo == null) {
				ProtoLog.error("MobileBindInfoActivity.onUnbindRes, uinfo==null.");
				return;
			}
			
			// The local buddy row for uid gets the new number and the mobile-update flag before it
			// is posted to DBService as a DBAddBuddyTask; navigation happens right after posting.
			uinfo.mobile = mobile;
			uinfo.flag = ProtoUInfo.UPDATE_FLAG_MOBILE;
		
			DBAddBuddyTask task = new DBAddBuddyTask();
			task.addBuddy(uinfo);
			DBService.getInstance().post(task);
			
			gotoMobileBindInfoActivity(mobile);
		} else {
			ProtoLog.error("VerifyBindActivity.onBindRes, uid==0");
		}
	}
	
	/**
	 * Success changes nothing. RES_EXISTS and RES_NET_BROKEN show a toast and close the screen,
	 * RES_FAIL shows a toast and keeps it open with resend disabled, and any other failure code
	 * only clears the dialog and timers.
	 */
	public void onBindCheckRes(int res, String mb) {
		ProtoLog.log("VerifyBindActivity.onBindCheckRes, ret/mobile=" + res + "/" + mb);
		
		if (res != ProtoRes.RES_SUCCESS) {
			PopupUI.getInstance().stopProgressDialog();
			
			// 删除toast阻塞提示
			deleteTimer(TIME_ID_TOAST_REG_RESULT);
			// stop check sms code timer
			stopRetriveVerifyCodeTimer();
			
			if (res == ProtoRes.RES_EXISTS) {
				// 该手机号已经绑定一个普信号，提示用户更换手机号
				Toast toast = Toast.makeText(this, R.string.str_bind_by_other,
				                             Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				mBtnCode.setEnabled(false);
				
				stopSmsMonitor();
				finish();
			} else if (res == ProtoRes.RES_NET_BROKEN) {
				// 网络不通，提示用户
				Toast toast = Toast.makeText(this, R.string.str_status_net_broken,
				                             Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				
				stopSmsMonitor();
				finish();
			} else if (res == ProtoRes.RES_FAIL) {
				Toast toast = Toast.makeText(this, R.string.str_get_sms_code_fail,
				                             Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				mBtnCode.setEnabled(false);
			} else {
				// do nothing
			}
			
			return;
		}
	}
	
	private void gotoMobileBindInfoActivity(String mobile) {
		Intent intent = new Intent(this, MobileBindInfoActivity.class);
		// With FLAG_ACTIVITY_CLEAR_TOP, an instance of MobileBindInfoActivity already in the task
		// is brought forward and the activities above it are removed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("mobile", mobile);
		startActivity(intent);
		
		PopupUI.getInstance().stopProgressDialog();
		deleteTimer(TIME_ID_TOAST_REG_RESULT);
		finish();
	}
	
	private void gotoSafetySettingActivity() {
		Intent intent = new Intent(this, SafetySettingActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		
		PopupUI.getInstance().stopProgressDialog();
		deleteTimer(TIME_ID_TOAST_REG_RESULT);
		finish();
	}
	
	/**
	 * Ends the countdown: removes the timer, restores the plain label, enables the button and
	 * resets the counter to 0.
	 */
	private void stopRetriveVerifyCodeTimer() {
		deleteTimer(TIME_ID_RETRIVE_VERIFY_CODE);
		
		String text = this.getResources().getString(R.string.str_retrive_code);
		mBtnCode.setText(text);
		mBtnCode.setEnabled(true);
		mTimeCounter = 0;
	}
	
	/*
	 * ***********************************
	 * TIMER 
	 * ***********************************
	 */
	@Override
	public void onTimer(int id) {
		if (id == TIME_ID_RETRIVE_VERIFY_CODE) {
			if (mTimeCounter < REG_CODE_TIME_OUT) {
            	// For example, with mTimeCounter at 15 the label reads the retrieve-code text
            	// followed by "(45s)".
            	String text = this.getResources().getString(R.string.str_retrive_code) + "("
            				  + (REG_CODE_TIME_OUT - mTimeCounter) + "s)";
            	mBtnCode.setText(text);
            	++mTimeCounter;
            } else {
            	stopRetriveVerifyCodeTimer();
            }
		} else if (id == TIME_ID_TOAST_REG_RESULT) {
			// Removed before the toast so the busy hint shows only once per submission.
			deleteTimer(TIME_ID_TOAST_REG_RESULT);
			PopupUI.getInstance().showToast(this,
                                            this.getResources().getString(R.string.str_network_busy), Toast.LENGTH_SHORT);
		}
	}
	
	@Override
	public void onGetCode(String code) {
		// Only an all-digit code is filled in and submitted; the receiver is stopped either way,
		// so only the first code delivered here is handled.
		if ((code != null) && (CommonUtils.isAbsoluteNumber(code))) {
			mEditCode.setText(code);
			onBtnOK();
		}
		stopSmsMonitor();
	}
	
	private void startSmsMonitor() {
		ProtoLog.log("RegistryActivity.startSmsMonitor.");
		IntentFilter filter = new IntentFilter(SMS_ACTION);
		// Integer.MAX_VALUE is the highest filter priority, placing this receiver as early as
		// possible among receivers of the ordered SMS broadcast.
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(mSmsMonitor, filter);
		
	}

	private void stopSmsMonitor() {
		ProtoLog.log("RegistryActivity.stopSmsMonitor.");
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; ignoring it lets this method run more than once, as Home, onBindRes,
		// onGetCode and onDestroy can each call it.
		try {
			unregisterReceiver(mSmsMonitor);
		} catch (Exception e) {
			
		}
	}

}
