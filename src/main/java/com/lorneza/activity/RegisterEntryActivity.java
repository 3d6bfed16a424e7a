/*
 * Collects the mobile number for registration and requests a verification code for it. Next checks
 * connectivity and the number, and refuses to resend for the same number within a minute. It then
 * shows a progress dialog and calls LoginService.register1 with the device id. The reply comes
 * back through onVerifyCodeRes, which opens RegisterActivity with the requested number. Leaving
 * through the action-bar back item or the hardware back key records a back-to-splash statistic
 * when the typed number is valid.
 */
package com.lorneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorneza.app.TopcallApplication;
import com.lorneza.login.LoginService;
import com.lorneza.login.util.CommonUtils;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoRes;
import com.lorneza.util.NetMonitor;
import com.lorneza.util.PhoneHelper;
import com.lorneza.util.PopupUI;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

import java.util.Calendar;

public class RegisterEntryActivity extends BaseActivity {
	private final int MENU_ID_NEXT = 100;
	private EditText mEditCountry = null;
	private EditText mEditMobile = null;
	private TextView mTvLicense = null;
	/**
	 * Last number a code was requested for. Together with mStamp, the request time in
	 * milliseconds, it throttles resends.
	 */
	private String mMobile = null;
	private long mStamp = 0;
	private TopcallActionBar mActionBar = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_reg_mobile_input);

		initActionBar();

		mEditCountry = (EditText) findViewById(R.id.edit_country);
		mEditMobile = (EditText) findViewById(R.id.edit_mobile);
		mEditMobile.requestFocus();
		mEditMobile.addTextChangedListener(new TextWatcher() {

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
				String text = mEditMobile.getText().toString();
				// Re-evaluated on every edit, with true whenever the field holds any text.
				updateNextTextView(!text.isEmpty());
			}
		});

		mTvLicense = (TextView) findViewById(R.id.tv_license);
		mTvLicense.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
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
			String mobile = mEditMobile.getText().toString();
			// The statistic is sent only for a valid number, but the screen closes either way.
			if (CommonUtils.isValidMobilePhone(mobile)) {
				LoginService.getInstance().sendRegistryStat(mobile, ProtoConst.RegistryFailType.TYPE_BACK_TO_SPLASH);
			}
			finish();
			break;
		case MENU_ID_NEXT:
			onNextClick();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		UIService.getInstance().setViewId(UIService.UI_VIEW_REG_ENTRY);
		// Publishes this instance to UIService; onDestroy clears it again.
		UIService.getInstance().setRegEntryActivity(this);
		mActionBar.setTitle(R.string.str_registry);
		// The country field is reset on every resume, overwriting anything typed there.
		mEditCountry.setText(R.string.str_china_code);
		String mobile = mEditMobile.getText().toString();
		updateNextTextView(!mobile.isEmpty());
	}

	public void onDestroy() {
		UIService.getInstance().setRegEntryActivity(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String mobile = mEditMobile.getText().toString();
			if (CommonUtils.isValidMobilePhone(mobile)) {
				LoginService.getInstance().sendRegistryStat(mobile, ProtoConst.RegistryFailType.TYPE_BACK_TO_SPLASH);
			}
		}

		// Falls through to the default handling, so back still closes the screen after the
		// statistic is sent.
		return super.onKeyDown(keyCode, event);
	}

	private void updateNextTextView(boolean enable) {
	}

	private void onNextClick() {
		// With no network nothing is requested and mStamp is left unchanged.
		if (NetMonitor.detectNetwork(TopcallApplication.context()) == ProtoConst.NetType.NET_NONE) {
			PopupUI.getInstance().showToast(this,
					getResources().getString(R.string.str_net_broken),
					Toast.LENGTH_SHORT);
		} else {
			String mobile = mEditMobile.getText().toString();
			if (CommonUtils.isValidMobilePhone(mobile)) {
				boolean valid = true;

				// A request for a number at time t blocks another request for the same number
				// until t + 60000 ms. A different number is sent at once and replaces mMobile.
				if (mMobile != null && mMobile.equals(mobile)) // same mobile
				{
					long now = Calendar.getInstance().getTimeInMillis();
					if (now - mStamp < 60 * 1000) // in one minute
					{
						valid = false;

						String str = getResources().getString(
								R.string.str_register_too_soon);
						PopupUI.getInstance().showToast(this, str,
								Toast.LENGTH_SHORT);
						ProtoLog.log("RegisterEntryActivity.onNextClick, resend too soon.");
					}
				}

				if (valid) {
					// mMobile is recorded before the request so onVerifyCodeRes can pass it on to
					// the code screen.
					mMobile = mobile;

					PopupUI.getInstance()
							.showProgressDialog(
									this,
									null,
									getResources().getString(
											R.string.str_requesting_verify_code),
									10000);
					LoginService.getInstance().register1(mobile,
							PhoneHelper.getDeviceId(this));
					// The stamp is taken only when a request is actually sent, so a refused retry
					// does not extend the wait.
					mStamp = Calendar.getInstance().getTimeInMillis();
				}
			} else {
				// Invalid numbers get a centered prompt and no request is sent.
				Toast toast = Toast.makeText(this,
						R.string.str_input_correct_mobile, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	public void onVerifyCodeRes(int res, String mobile, String code) {
		// Every result closes the progress dialog opened in onNextClick.
		PopupUI.getInstance().stopProgressDialog();

		Toast toast;
		switch (res) {
		case ProtoRes.RES_SUCCESS:
			// Passes mMobile, the last number requested, rather than the mobile argument.
			goToRegisterActivity(mMobile);
			break;
		// Result 4 shows a prompt but still moves on to the code screen.
		case 4:
			toast = Toast.makeText(this,
					R.string.str_reg_input_correct_mobile, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

			goToRegisterActivity(mMobile);
			break;
		// On a broken network or any other failure the user stays here and can press next again,
		// subject to the one-minute limit.
		case ProtoRes.RES_NET_BROKEN:
			toast = Toast.makeText(this, R.string.str_status_net_broken,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			break;
		default:
			toast = Toast.makeText(this,
					R.string.str_verify_code_req_failed, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			break;
		}
	}

	private void goToRegisterActivity(String mobile) {
		Intent intent = new Intent(this, RegisterActivity.class);
		// RegisterActivity reads this "mobile" extra in onCreate and requires it.
		intent.putExtra("mobile", mobile);
		startActivity(intent);
	}

	private void goToPassportLoginActivity() {
		Intent intent = new Intent(this, PassportLoginActivity.class);
		startActivity(intent);
	}

	private void goToMainActivity() {
		// 跳转到主界面
		PopupUI.getInstance().stopProgressDialog();

		Intent intent = new Intent(this, MainFrame.class);
		// Clearing the task leaves the main screen as the only one, started with "init" set to
		// true.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("init", true);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);

		finish();
	}
}
