package com.lorneza.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lorneza.widget.ClearEditText;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

public class JoinGroupMsgActivity extends BaseActivity {
	private TopcallActionBar mActionBar = null;
	
	private ClearEditText mEditText = null;
	
	private final static int MENU_ID_SEND = 101;
	
	private long mGid = 0;
	private String mGname;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_join_group_msg);
		
		initActionbar();
		
		mEditText = (ClearEditText) findViewById(R.id.txt_send_msg);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		// finish does not stop onCreate, so without extras the focus and keyboard steps below
		// still run.
		if (bundle != null) {
			mGname = bundle.getString("gname");
			mGid = bundle.getLong("gid");
			
			// The prefill is used only for a non-empty group name; otherwise the box starts empty.
			if (mGname != null && mGname.length() > 0) {
				mEditText.setText(getString(R.string.str_i_want_to_join) + " " + mGname);
			}
		} else {
			finish();
		}
		
		// 自动弹出键盘
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		// Focus must be requested before showSoftInput, which needs the focused view.
		mEditText.requestFocus();

		InputMethodManager mInputMethodManager = (InputMethodManager) mEditText.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		mInputMethodManager.showSoftInput(mEditText, 0);
		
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
		switch (actionId) {
		case TopcallActionBar.HOME:
			finish();
			break;
			
		case MENU_ID_SEND:
			// The trimmed text may be empty and is returned anyway.
			String msg = mEditText.getText().toString().trim();
			
			Bundle bundle = new Bundle();
			bundle.putString("msg", msg);

			// The extras go on the launching intent, so whatever the caller sent comes back next
			// to "msg".
			setResult(RESULT_OK, getIntent().putExtras(bundle));
			
			finish();
			break;
		}
	}

}
