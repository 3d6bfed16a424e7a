/*
 * Drives the second registration step. It shows the mobile number passed in by the previous screen
 * and counts down before a new verification code can be requested. It also listens for an incoming
 * SMS to fill in the code automatically, and submits the code. Submitting calls
 * LoginService.register2, shows a progress dialog and arms a 10 s timer. The outcome arrives in
 * onRegRes, which either reports the failure and re-enables resending, or opens the nickname or
 * main screen. Timers are keyed by id and handled in onTimer. The SMS receiver is registered in
 * onCreate and unregistered from each exit path.
 */
package com.lorneza.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorneza.app.TopcallSettings;
import com.lorneza.db.DBService;
import com.lorneza.login.LoginService;
import com.lorneza.login.util.CommonUtils;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoRes;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.util.PhoneHelper;
import com.lorneza.util.PopupUI;
import com.lorneza.util.SmsMonitor;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

public class RegisterActivity extends BaseActivity {
	private final int MENU_ID_NEXT = 100;
	private EditText mEditCode = null;
	private Button mBtnCode = null;
	private String mMobile = null;
	private TextView mTvMobile = null;
	private ImageView mImgBack = null;
	private SmsMonitor mSmsMonitor = null;
	/**
	 * Number of countdown ticks before resending is allowed; with the 1000 ms timer this is about
	 * 60 seconds.
	 */
	private final int REG_CODE_TIME_OUT = 60;
	private final int TIME_ID_RETRIVE_VERIFY_CODE = 2;
	private final int TIME_ID_TOAST_REG_RESULT = 3;
	/**
	 * Ticks elapsed in the current countdown; only stopRetriveVerifyCodeTimer resets it to 0.
	 */
	private int mTimeCounter = 0;
	private TopcallActionBar mActionBar = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_registry);

		initActionBar();

		Bundle extras = getIntent().getExtras();
		// The activity must be started with extras. The "mobile" key matches the extra put by
		// RegisterEntryActivity.goToRegisterActivity.
		mMobile = extras.getString("mobile");
		mTvMobile = (TextView) findViewById(R.id.tv_mobile);
		mTvMobile.setText(mMobile);

		mEditCode = (EditText) findViewById(R.id.edit_verify_code);
		mEditCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mBtnCode = (Button) findViewById(R.id.btn_retrive_verify_code);
		mBtnCode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBtnCode();
			}
		});

		// A code was just requested on the previous screen, so resending starts disabled and the
		// countdown starts at once.
		mBtnCode.setEnabled(false);
		addTimer(TIME_ID_RETRIVE_VERIFY_CODE, 1000, true);
		mSmsMonitor = new SmsMonitor(this);
		startSmsMonitor();
	}

	private void initActionBar() {
		mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
		mActionBar.addMenu(getString(R.string.str_next), MENU_ID_NEXT);
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
			@Override
			public void onActionClicked(View view, int actionId) {
				onActionItemClick(view, actionId);
			}
		});
	}

	private void onActionItemClick(View view, int actionId) {
		switch (actionId) {
		case TopcallActionBar.HOME: // back action
			// The receiver is also unregistered in onDestroy; stopSmsMonitor absorbs the repeated
			// call.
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
		// Publishes this instance to UIService; onDestroy clears the reference so the finished
		// activity is not kept there.
		UIService.getInstance().setViewId(UIService.UI_VIEW_REGISTER);
		UIService.getInstance().setRegActivity(this);
		mActionBar.setTitle(R.string.str_verify_mobile);
	}

	public void onDestroy() {
		stopSmsMonitor();
		UIService.getInstance().setRegActivity(null);
		super.onDestroy();
	}

	private void onBtnCode() {
		LoginService.getInstance().register1(mMobile,
				PhoneHelper.getDeviceId(this));

		// Resending restarts the countdown. The counter is already 0, because the button is only
		// enabled after stopRetriveVerifyCodeTimer has reset it.
		addTimer(TIME_ID_RETRIVE_VERIFY_CODE, 1000, true);
		mBtnCode.setEnabled(false);
		LoginService.getInstance().sendRegistryStat(mMobile, ProtoConst.RegistryFailType.TYPE_REGET_CODE);
	}

	private void onBtnOK() {
		String code = mEditCode.getText().toString();
		// An empty field does nothing, so pressing next without a code leaves every timer and
		// dialog as it was.
		if (code.length() == 0)
			return;

		// Stops the countdown without resetting the button. It stays disabled with its last label
		// until a failed onRegRes calls stopRetriveVerifyCodeTimer.
		deleteTimer(TIME_ID_RETRIVE_VERIFY_CODE);

		LoginService.getInstance().register2(mMobile, code);
		Resources res = getResources();
		PopupUI.getInstance().showProgressDialog(this, null,
				res.getString(R.string.str_activiting_account), 60000);
		// If no result arrives within 10 s, onTimer shows a network-busy toast once. The progress
		// dialog itself stays up to its own 60000 limit.
		addTimer(TIME_ID_TOAST_REG_RESULT, 10 * 1000, false);
	}

	public void onRegRes(int ret, String mobile, int uid, int exist) {
		ProtoLog.log("RegisterActivity.onRegRes, ret/mobile/uid/exist=" + ret
				+ "/" + mobile + "/" + uid + "/" + exist);

		// Any result ends SMS auto-fill, whether registration succeeded or not.
		stopSmsMonitor();
		if (ret != ProtoRes.RES_SUCCESS) {
			PopupUI.getInstance().stopProgressDialog();
			deleteTimer(TIME_ID_TOAST_REG_RESULT);
			stopRetriveVerifyCodeTimer();

			Toast toast;
			// RES_NET_BROKEN gets its own message; every other failure code is reported as a wrong
			// verification code.
			switch (ret) {
			case ProtoRes.RES_NET_BROKEN:
				toast = Toast.makeText(this, R.string.str_status_net_broken,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			default:
				toast = Toast.makeText(this, R.string.str_verify_code_wrong,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}

			// The failure statistic uses the mobile argument from the result, not mMobile.
			LoginService.getInstance().sendRegistryStat(mobile, ProtoConst.RegistryFailType.TYPE_REG_FAIL);
		} else {
			// With uid 0 nothing navigates; the dialog and timer are cleared and resend re-enabled.
			if (uid != 0) {
				// Makes sure the local buddy table has a record for the registered uid, adding one
				// that holds only the uid if none exists.
				ProtoUInfo info = DBService.getInstance().getBuddyTable()
						.getBuddy(uid);
				if (info == null) {
					ProtoLog.log("RegistryActivity.onRegRes, addBuddy for uid="
							+ uid);
					ProtoUInfo buddy = new ProtoUInfo();
					buddy.uid = uid;
					DBService.getInstance().getBuddyTable().addBuddy(buddy);
				}

				// An exist value of 0 sends the user to the nickname screen with the new-user flag
				// set to 1. Any other value goes straight to the main screen with the flag set to
				// 0.
				if (exist == 0) {
					gotoInitNickActivity();

					TopcallSettings.getInstance().setIsNewUser(1);
				} else {
					TopcallSettings.getInstance().setIsNewUser(0);

					gotoMainActivity();
				}

				LoginService.getInstance().importContacts(0);

			} else {
				ProtoLog.error("RegisterActivity.onRegRes, uid==0");
				PopupUI.getInstance().stopProgressDialog();
				deleteTimer(TIME_ID_TOAST_REG_RESULT);
				stopRetriveVerifyCodeTimer();
			}
		}
	}

	private void gotoInitNickActivity() {
		Intent intent = new Intent(this, InitNickActivity.class);
		// Clearing the task removes the registration screens, so back from the next screen does
		// not return here.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

		// The dialog and the 10 s result timer are cleared so that neither outlives the
		// navigation.
		PopupUI.getInstance().stopProgressDialog();
		deleteTimer(TIME_ID_TOAST_REG_RESULT);
		finish();
	}

	private void gotoMainActivity() {
		// 跳转到主界面
		Intent intent = new Intent(this, MainFrame.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("init", true);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);

		PopupUI.getInstance().stopProgressDialog();
		deleteTimer(TIME_ID_TOAST_REG_RESULT);
		finish();
	}

	/**
	 * Ends a countdown: deletes its timer, restores the plain label, re-enables resending and
	 * resets the counter for the next run.
	 */
	private void stopRetriveVerifyCodeTimer() {
		deleteTimer(TIME_ID_RETRIVE_VERIFY_CODE);

		String text = getResources().getString(R.string.str_retrive_code);
		mBtnCode.setText(text);
		mBtnCode.setEnabled(true);
		mTimeCounter = 0;
	}

	@Override
	public void onTimer(int id) {
		if (id == TIME_ID_RETRIVE_VERIFY_CODE) {
			// On the first tick the counter is 0 and the label ends "(60s)". The counter then
			// rises by one per tick, and the tick that finds it at 60 ends the countdown.
			if (mTimeCounter < REG_CODE_TIME_OUT) {
				String text = getResources().getString(
						R.string.str_retrive_code)
						+ "("
						+ (REG_CODE_TIME_OUT - mTimeCounter)
						+ "s"
						+ ")";
				mBtnCode.setText(text);
				mTimeCounter++;
			} else {
				stopRetriveVerifyCodeTimer();
			}
		} else if (id == TIME_ID_TOAST_REG_RESULT) {
			// Deleted on its first firing so the busy toast appears at most once per submission.
			deleteTimer(TIME_ID_TOAST_REG_RESULT);
			Resources res = getResources();
			PopupUI.getInstance().showToast(this,
					res.getString(R.string.str_network_busy),
					Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onGetCode(String smsText) {
		String code = smsText;
		// Only text that passes CommonUtils.isAbsoluteNumber is treated as the code; it is filled
		// in and submitted as if next had been pressed.
		if (code != null && CommonUtils.isAbsoluteNumber(code)) {
			mEditCode.setText(code);
			onBtnOK();
		}

		// The monitor is stopped even when the text did not qualify, so automatic filling ends
		// after the first onGetCode call.
		stopSmsMonitor();
	}

	private void startSmsMonitor() {
		ProtoLog.log("RegistryActivity.startSmsMonitor.");

		IntentFilter filter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		// Maximum priority orders this receiver ahead of lower-priority receivers of the SMS
		// broadcast.
		filter.setPriority(Integer.MAX_VALUE);

		registerReceiver(mSmsMonitor, filter);
	}

	private void stopSmsMonitor() {
		ProtoLog.log("RegistryActivity.stopSmsMonitor.");

		// unregisterReceiver throws when the receiver is not registered. Several paths call this
		// method, so repeated calls are absorbed here.
		try {
			unregisterReceiver(mSmsMonitor);
		} catch (Exception e) {

		}
	}

	private static final String SMS_ACTION = "android.provider.Telephony.SMS_RECEIVED";
}
