/*
 * Takes a passport and password, checks that both are filled in, shows a progress dialog and asks
 * LoginService to log in. onLoginRes takes the result: it closes the dialog, then either opens
 * MainFrame in a fresh task or shows a failure toast. onResume registers the activity with
 * UIService and onDestroy clears that registration.
 */
package com.lorneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorneza.app.TopcallSettings;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.util.PopupUI;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

/**
 * Sign-in with passport and password. The last passport used is filled in; a login result of 0
 * opens MainFrame, any other result is reported and the form stays.
 */
public class PassportLoginActivity extends BaseActivity {
	/**
	 * Thirty seconds in milliseconds, passed to the progress dialog in onBtnLogin as its time
	 * limit.
	 */
	private static final int LOGIN_TIMEOUT = 30 * 1000;

	private TopcallActionBar mActionBar = null;
	private EditText mEditPassport = null;
	private EditText mEditPassword = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_passport_login);

		mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
			@Override
			public void onActionClicked(View v, int actionId) {
				// Only the back action (0) is on this bar.
				if (actionId == TopcallActionBar.HOME) {
					finish();
				}
			}
		});
		setActionBar(mActionBar);

		mEditPassport = (EditText) findViewById(R.id.edit_login_passport);
		mEditPassword = (EditText) findViewById(R.id.edit_login_password);
		// Fills in the last passport from settings; a null value leaves the field empty.
		String passport = TopcallSettings.getInstance().getPassport();
		if (passport != null) {
			mEditPassport.setText(passport);
		}
		Button btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnLogin();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks this screen as the current view and registers it with UIService; onDestroy clears
		// the registration so the service does not keep a destroyed activity.
		UIService.getInstance().setViewId(UIService.UI_VIEW_PASSPORT_LOGIN);
		UIService.getInstance().setPassportLoginActivity(this);
		mActionBar.setTitle(R.string.str_passport_login);
	}

	@Override
	protected void onDestroy() {
		UIService.getInstance().setPassportLoginActivity(null);
		super.onDestroy();
	}

	private void onBtnLogin() {
		// The passport is trimmed but the password is kept as typed, so spaces in it count. An
		// empty field stops here with a hint toast and sends no login request.
		String passport = mEditPassport.getText().toString().trim();
		String password = mEditPassword.getText().toString();
		if (passport.isEmpty()) {
			PopupUI.getInstance().showToast(this, getString(R.string.str_input_passport_hint), Toast.LENGTH_SHORT);
			return;
		}
		if (password.isEmpty()) {
			PopupUI.getInstance().showToast(this, getString(R.string.str_input_password_hint), Toast.LENGTH_SHORT);
			return;
		}
		ProtoLog.log("PassportLoginActivity.onBtnLogin, passport=" + passport);
		// The dialog stays up until onLoginRes stops it, whatever the result.
		PopupUI.getInstance().showProgressDialog(this, "", getString(R.string.str_logining), LOGIN_TIMEOUT);
		LoginService.getInstance().login(passport, password);
	}

	@Override
	public void onLoginRes(int res) {
		ProtoLog.log("PassportLoginActivity.onLoginRes, res=" + res);
		PopupUI.getInstance().stopProgressDialog();
		if (res == 0) {
			Intent intent = new Intent(this, MainFrame.class);
			// CLEAR_TASK with NEW_TASK drops every activity of the task, this one included, so
			// MainFrame becomes the root and Back cannot return to the login form.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("init", false);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			finish();
		} else {
			PopupUI.getInstance().showToast(this, getString(R.string.str_passport_login_failed), Toast.LENGTH_SHORT);
		}
	}
}
