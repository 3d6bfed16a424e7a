/*
 * Edits the user's status text, showing a live character count against 60, and saves it from the
 * action bar's save item. The text is seeded from the "status" intent extra in onCreate, then
 * replaced on the first onResume by the status stored in the local buddy table. Saving compares
 * the edited text with the stored status and, only when they differ, sends it through LoginService
 * and posts a DBAddBuddyTask that writes the record back. The screen registers with UIService
 * while in front and clears that reference on destroy.
 */
package com.lorneza.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorneza.db.DBService;
import com.lorneza.db.task.DBAddBuddyTask;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

public class SelfStatusActivity extends BaseActivity
{
	private EditText mEditAct = null;
	private RelativeLayout mRlEditor = null;
	private final int MENU_ID_SAVE = 100;
	private TopcallActionBar mActionBar = null;
	private TextView mTvLimit = null;
	/**
	 * Set once the stored status has been loaded into the editor, so later onResume calls keep
	 * what the user typed.
	 */
	private boolean mStatusFilled = false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_self_status);
		initActionBar();
		mEditAct = (EditText) findViewById(R.id.edit_act);
		mTvLimit = (TextView) findViewById(R.id.tv_word_limit);
		mRlEditor = (RelativeLayout) findViewById(R.id.rl_edit);
		Intent intent = getIntent();
		String status = intent.getStringExtra("status");
		if (status != null)
		{
			mEditAct.setText(status);
			// The counter reads length/60; e.g. a 12-character status shows 12/60.
			mTvLimit.setText(mEditAct.getText().length() + "/60");
		}
		else
		{
			mTvLimit.setText("0/60");
		}

		// All three callbacks rewrite the counter from the editor's current text, so the value
		// left after afterTextChanged reflects the final length.
		mEditAct.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence paramCharSequence, int start, int before, int count)
			{
				mTvLimit.setText(mEditAct.getText().length() + "/60");

			}

			@Override
			public void beforeTextChanged(CharSequence paramCharSequence, int start, int count, int after)
			{
				mTvLimit.setText(mEditAct.getText().length() + "/60");

			}

			@Override
			public void afterTextChanged(Editable paramEditable)
			{
				mTvLimit.setText(mEditAct.getText().length() + "/60");
			}
		});

		// Tapping anywhere in the editor area makes the field focusable, focuses it and opens the
		// soft keyboard.
		mRlEditor.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mEditAct.setFocusable(true);
				mEditAct.setFocusableInTouchMode(true);
				mEditAct.requestFocus();
				final InputMethodManager inputManager = (InputMethodManager) mEditAct.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mEditAct, 0);
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		UIService.getInstance().setViewId(UIService.UI_VIEW_SELF_ACT);
		UIService.getInstance().setSelfActActivity(this);

		mActionBar.setTitle(R.string.str_buddy_sign);

		// update local status
		int uid = ProtoMyInfo.getInstance().getUid();
		ProtoUInfo user = DBService.getInstance().getBuddyTable().getBuddy(uid);
		// The first resume replaces the text with the stored status, overriding the intent extra;
		// later resumes keep unsaved typing. The cursor goes to the end.
		if (!mStatusFilled && user != null && user.status != null)
		{
			mEditAct.setText(user.status);
			mEditAct.setSelection(mEditAct.getText().toString().length());
			mStatusFilled = true;
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		UIService.getInstance().setSelfActActivity(null);

	}

	private void initActionBar()
	{
		mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
		mActionBar.addMenu(getString(R.string.str_save), MENU_ID_SAVE);
		mActionBar.setActionListener(new TopcallActionBar.onActionListener()
		{
			@Override
			public void onActionClicked(View view, int actionId)
			{
				onActionItemClick(view, actionId);
			}
		});

		setActionBar(mActionBar);
	}

	private void onActionItemClick(View view, int actionId)
	{
		switch (actionId)
		{
			case TopcallActionBar.HOME:
				finish();
				break;
			case MENU_ID_SAVE:
				// changeAct runs before finish so the status is sent and the DB write posted
				// before the screen closes; the write itself runs later as the posted task.
				changeAct();
				finish();
				break;
			default:
				break;
		}
	}

	public void changeAct()
	{
		int uid = ProtoMyInfo.getInstance().getUid();
		ProtoUInfo myInfo = DBService.getInstance().getBuddyTable().getBuddy(uid);
		if (myInfo == null)
		{
			ProtoLog.error("SelfStatusActivity.changeAct, myInfo is null.");
		}
		else
		{
			String status = mEditAct.getText().toString();
			// A null stored status counts as empty, so saving an empty editor over a null status
			// sends nothing.
			String oldStatus = (myInfo.status == null) ? "" : myInfo.status;
			if (!status.equals(oldStatus))
			{
				// The server gets the raw text, possibly empty, while the local record stores the
				// default status string instead; e.g. clearing "busy" sends "" but stores
				// str_default_status.
				LoginService.getInstance().changeStatus(status);
				if (status == null || status.isEmpty()) {
					status = getResources().getString(R.string.str_default_status);
				}
				myInfo.status = status;
				// The flag is assigned, not combined, so any earlier flag value on the record is
				// replaced before the task is posted.
				myInfo.flag = ProtoUInfo.UPDATE_FLAG_STATUS;
				DBAddBuddyTask task = new DBAddBuddyTask(myInfo);
				DBService.getInstance().post(task);
			}
		}
	}
}
