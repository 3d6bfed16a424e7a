/*
 * Edits a group's name in one of two modes, chosen by the "from" extra. When it is non-zero, Save
 * hands the trimmed name back to the caller as the activity result; when it is zero, Save changes
 * the stored group and sends the new name through LoginService. The field starts with the "name"
 * extra, and on the first resume where the gid is found in the group table the stored name
 * replaces it. Names shorter than two characters after trimming are refused with a toast in both
 * modes.
 */
package com.lorneza.activity;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.lorneza.db.DBService;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.util.PopupUI;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

public class GroupNameActivity extends BaseActivity {
	/**
	 * Action-bar menu id for Save, routed to onBtnSave by onActionItemClick.
	 */
	private final int MENU_ID_SAVE = 100;
	private EditText mTxtNick = null;
	private long mGid = 0;
	private int mFrom = 0;
	private String mName = null;
	private TopcallActionBar mActionBar = null;
	/**
	 * Set once the stored name has been shown, so later resumes keep the user's edits.
	 */
	private boolean mStoredNameLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_group_name);

		initActionbar();
		
		mTxtNick = (EditText) findViewById(R.id.txt_gsname_nick);
        mTxtNick.requestFocus();

		mGid = this.getIntent().getLongExtra("gid", 0);
		mName = this.getIntent().getStringExtra("name");
		if(mName!= null && mName.length()>0) {
			mTxtNick.setText(mName);
		}
		// Missing extra gives 0, which selects the update-the-group path in onBtnSave.
		mFrom = this.getIntent().getIntExtra("from", 0);
	}
	
	private void initActionbar() {
		mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
		mActionBar.addMenu(this.getString(R.string.str_save), MENU_ID_SAVE);
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
			public void onActionClicked(View view, int action) {
				onActionItemClick(view, action);
			}
		});
	}

	private void onActionItemClick(View view, int action) {
		switch(action) {
		case TopcallActionBar.HOME: {
			finish();
			break;
		}
		case MENU_ID_SAVE: {
			onBtnSave();
			break;
		}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		UIService.getInstance().setViewId(UIService.UI_VIEW_GROUP_NAME);
		UIService.getInstance().setGroupNameActivity(this);
        mActionBar.setTitle(R.string.str_group_name);

		// This runs after onCreate, so a stored group name overrides any "name" extra on the first
		// resume where the group is found.
		ProtoGInfo info = DBService.getInstance().getGroupTable().getGroup(mGid);
		if(info != null && !mStoredNameLoaded) {
			mStoredNameLoaded = true;
			mTxtNick.setText(info.name);
			Editable etext = mTxtNick.getText();
			// setSelection right after selectAll collapses the selection to a cursor at the end; a
			// stored name "Team" leaves the cursor at index 4.
			mTxtNick.selectAll();
			mTxtNick.setSelection(etext.length());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIService.getInstance().setGroupNameActivity(null);
	}

	public void onBtnSave() {
		if(mFrom != 0) {
			String newname = mTxtNick.getText().toString().trim();
			// Length is checked after trimming, so " a " becomes "a", length 1, and shows the
			// too-short toast.
			if(newname == null || newname.length()<2) {
				PopupUI.getInstance().showToast(this, getResources().getString(R.string.str_group_name_too_short), 0);
			} else {
			    Bundle bundle = new Bundle();
			    bundle.putString("name", newname);
			    // The name is added to the launching intent, which is returned as the result data
			    // under "name".
			    setResult(RESULT_OK, getIntent().putExtras(bundle));
			    finish();
			}
		} else {
			ProtoGInfo info = DBService.getInstance().getGroupTable().getGroup(mGid);
			// With no stored group, the error is only logged and the screen stays open.
			if (info == null) {
				ProtoLog.error("GroupNameActivity.changeNick, info==null for gid=" + mGid);
			} else {
				String old = info.name;
				String newname = mTxtNick.getText().toString().trim();
				// Both sides are compared after trimming the new text, so "Team " against a stored
				// "Team" finishes without a request.
				if (newname.equals(old)) {
					// Unchanged: nothing to send.
					finish();
				} else if (newname.length() >= 2) {
					// Sets the name on the object returned by the group table before sending the
					// update; the last two arguments are passed as null.
					info.name = newname;
					LoginService.getInstance().updateGInfo(mGid, newname, null, null);
					finish();
				} else {
					PopupUI.getInstance().showToast(this, getResources().getString(R.string.str_group_name_too_short), 0);
				}
			}
		}
	}
}
