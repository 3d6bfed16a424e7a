/*
 * Lets the signed-in user set a new password for their own account. onCreate shows the account's
 * passport from the buddy table and attaches two text watchers that enable the confirm menu item
 * only while both password fields hold text. Pressing confirm runs gotoSubmitPsw, which checks
 * that the fields match, validates the password and hands its MD5 digest to LoginService. The
 * activity registers itself with UIService while it is on screen so changePswRes can report the
 * outcome, and onDestroy clears that reference.
 */
package com.lorneza.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorneza.db.DBService;
import com.lorneza.login.LoginService;
import com.lorneza.login.util.MD5;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.util.PopupUI;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

public class ChangePasswordActivity extends BaseActivity {

	/**
	 * Created in initActionBar, which onCreate calls before the text watchers are attached, since
	 * both watchers call enableMenuItem on it.
	 */
	private TopcallActionBar mActionBar = null;
	private TextView mTvPassport = null;
	private EditText mEditPassword = null;
	private EditText mEditPwdAgain = null;
	private static final int MENU_ID_CONFIRM = 1;
	private String mPassport = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_change_password);
		initActionBar();
		mTvPassport = (TextView) findViewById(R.id.tv_reset_password_passport);
		mEditPassword = (EditText) findViewById(R.id.edit_pwd);
		mEditPwdAgain = (EditText) findViewById(R.id.edit_pwd_again);
		// The user's own row in the buddy table, looked up by the current uid, supplies the
		// passport text shown above the fields.
		ProtoUInfo mInfo = DBService.getInstance().getBuddyTable().getBuddy(ProtoMyInfo.getInstance().getUid());
		mPassport = mInfo.passport;
		mTvPassport.setText(getString(R.string.str_passport) + ":" + mPassport);
		mEditPwdAgain.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Both fields are read, not just the one that changed, so the item turns on only
				// when neither is empty; the second watcher below repeats this check for edits to
				// the first field.
				if (!mEditPassword.getText().toString().equals("") && !mEditPwdAgain.getText().toString().equals("")) {
					mActionBar.enableMenuItem(MENU_ID_CONFIRM, true);

				} else {
					mActionBar.enableMenuItem(MENU_ID_CONFIRM, false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mEditPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (!mEditPassword.getText().toString().equals("") && !mEditPwdAgain.getText().toString().equals("")) {
					mActionBar.enableMenuItem(MENU_ID_CONFIRM, true);

				} else {
					mActionBar.enableMenuItem(MENU_ID_CONFIRM, false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void initActionBar() {
		mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
		mActionBar.addMenu(getString(R.string.str_finish), MENU_ID_CONFIRM);
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {

			@Override
			public void onActionClicked(View v, int actionId) {
				onActionItemClick(v, actionId);
			}
		});
		// Starts disabled so confirm cannot be pressed on an empty form; the watchers turn it on
		// once both fields have text.
		mActionBar.enableMenuItem(MENU_ID_CONFIRM, false);
	}

	private void onActionItemClick(View v, int actionId) {
		switch (actionId) {
			case TopcallActionBar.HOME:
				finish();
				break;
			case MENU_ID_CONFIRM:
				gotoSubmitPsw();
				break;
			default:
				break;
		}
	}

	/**
	 * Checks run in order: first field empty, second field empty, then mismatch; each shows its
	 * own toast and stops. Only after all three pass is the password validated and sent.
	 */
	private void gotoSubmitPsw() {

		String password = mEditPassword.getText().toString();
		String pwdAg = mEditPwdAgain.getText().toString();
		if (password == null || password.isEmpty()) {
			PopupUI.getInstance().showToast(this, getString(R.string.str_input_password_hint), 1);
		} else if (pwdAg == null || pwdAg.isEmpty()) {
			PopupUI.getInstance().showToast(this, getString(R.string.str_input_password_again_hint), 1);
		} else if (!password.equals(pwdAg)) {
			PopupUI.getInstance()
					.showToast(this, getString(R.string.str_pwd_not_the_same), 1);
		} else {
			// upload
			String md5  = MD5.md5(password);
			if (isValidPassword(password)) {
				LoginService.getInstance().changePassword(ProtoMyInfo.getInstance().getUid(), md5, "");
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		UIService.getInstance().setViewId(UIService.UI_VIEW_CHANGE_PASSWORD);
		UIService.getInstance().setChangePasswordActivity(this);
		mActionBar.setTitle(R.string.str_change_password);
	}

	/**
	 * Rules apply in order and stop at the first failure with a matching toast: at least 6
	 * characters, no CJK ideographs, then letters and digits only. For example "abc12" fails on
	 * length, and "abc 1234" passes the first two checks but fails on the space.
	 */
	private boolean isValidPassword(String password) {
		if (password.length() < 6) {
			PopupUI.getInstance().showToast(this, getString(R.string.str_password_greater_than_six),
					1);
			return false;
		}
		// Checked before the letter-or-digit loop because Character.isLetterOrDigit treats CJK
		// ideographs as letters, so the loop alone would accept them.
		if (hasChinese(password)) {
			PopupUI.getInstance().showToast(this, getString(R.string.str_password_can_not_contain_chinese),
					1);
			return false;
		}
		for (int i = 0; i < password.length(); i++) {

			char ch = password.charAt(i);
			if (!Character.isLetterOrDigit(ch)) {
				PopupUI.getInstance().showToast(this, getString(R.string.str_password_only_contain_letter_and_num),
						1);
				return false;
			}
		}
		return true;
	}

	private boolean hasChinese(String pw) {
		for (int i = 0; i < pw.length(); i++) {
			int a = pw.charAt(i);
			// 0x4E00 to 0x9FA5 is the basic range of the Unicode CJK Unified Ideographs block; one
			// char in it is enough to return true.
			if (a >= 0x4e00 && a <= 0x9FA5) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UIService.getInstance().setChangePasswordActivity(null);
	}

	/**
	 * Result code 0 shows a fixed toast and closes the screen; any other code shows a different
	 * fixed toast and keeps the form open for another try.
	 */
	public void changePswRes(int mRes) {
		switch (mRes) {
			case 0:
				PopupUI.getInstance().showToast(this, "修改密码成功", 1);
				finish();
				break;

			default:
				PopupUI.getInstance().showToast(this, "修改密码失败", 1);
				break;
		}
	}
}
