/*
 * Screen for account security settings, with rows for passport, mobile and password. onCreate
 * loads the user's own row from the local buddy table, or builds an empty ProtoUInfo holding only
 * the uid, and asks LoginService for fresh user info. Results come back through the public
 * updateView, onBindMobileRes and onBindPassportRes, which UIService can reach once onResume
 * registers the activity. The bind callbacks update the shared mInfo before passing it to the
 * adapter. A row click is dispatched by item type to passport binding (opened for a result),
 * mobile binding or password change.
 */
package com.lorneza.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lorneza.adapter.SafetySettingAdapter;
import com.lorneza.db.DBService;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoRes;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.widget.TopcallActionBar;
import com.syrotix.R;

/**
 * 账号安全设置界面
 */
public class SafetySettingActivity extends BaseActivity {
	/**
	 * Request code for PassportBindActivity; onActivityResult matches it.
	 */
	private static final int RESULT_BIND_PASSPORT = 1;
	private static final int RESULT_MOBILE_BIND = 3;
	
	private ListView mList = null;
	private SafetySettingAdapter mAdapter = null;
	private TopcallActionBar mActionBar = null;
	private ProtoUInfo mInfo = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_safety_setting);
		
		initActionbar();
		// Reads the theme's actionBarSize attribute; the value is only logged. recycle() must
		// follow so the TypedArray is returned after use.
		TypedArray actionbarSizeTypedArray = obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
		float h = actionbarSizeTypedArray.getDimension(0, 0);
		actionbarSizeTypedArray.recycle();
		
		ProtoLog.log("actionbar height=" + h);
		
		mInfo = DBService.getInstance().getBuddyTable().getBuddy(ProtoMyInfo.getInstance().getUid());
		// The fallback keeps mInfo non-null after onCreate, so the query below always has a uid.
		if(mInfo == null){
			mInfo = new ProtoUInfo();
			mInfo.uid = ProtoMyInfo.getInstance().getUid();
		}
		
		LoginService.getInstance().queryUInfo(mInfo.uid, false, true);
		
		mList = (ListView) findViewById(R.id.lv_content);
		mAdapter = new SafetySettingAdapter(this);
		mList.setAdapter(mAdapter);
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListItemClicked(position);
			}
		});
		
	}

	@Override
	public void onResume() {
		super.onResume();
		UIService.getInstance().setViewId(UIService.UI_VIEW_SAFETY_SETTING);
		UIService.getInstance().setSafetySettingActivity(this);
		mActionBar.setTitle(R.string.str_account_safety);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UIService.getInstance().setSafetySettingActivity(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// If the bind screen returned an intent, the own row is reloaded and the returned
		// "passport" extra is set on mInfo. Either way the adapter is recreated so every row is
		// built again.
		case RESULT_BIND_PASSPORT:
			if (data != null) {
				String pp = data.getStringExtra("passport");
				mInfo = DBService.getInstance().getBuddyTable().getBuddy(ProtoMyInfo.getInstance().getUid());
				if(mInfo == null){
					mInfo = new ProtoUInfo();
					mInfo.uid = ProtoMyInfo.getInstance().getUid();
				}
				mInfo.passport = pp;
			}
			mAdapter = new SafetySettingAdapter(this);
			mList.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	/**
	 * Hands the given info straight to the adapter; mInfo is not changed here.
	 */
	public void updateView(ProtoUInfo uInfo) {
		mAdapter.setMyInfo(uInfo);
		mAdapter.notifyDataSetChanged();
	}
	
	public void onBindMobileRes(int res, int uid, String mobile) {
		// A result of 0 counts as success. On failure mInfo keeps its old mobile, the list is
		// still refreshed and a failure toast is shown.
		if(mInfo != null && res == 0){
			mInfo.mobile = mobile;
			mAdapter.setMyInfo(mInfo);
		}
		mAdapter.notifyDataSetChanged();
		if(res != 0){
			Toast toast = Toast.makeText(this, R.string.str_mb_bind_failed, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	public void onBindPassportRes(int res, int uid, String pp) {
		// On failure, RES_EXISTS shows the passport-exists message and every other code shows the
		// generic bind-failed message.
		if(mInfo != null && res == ProtoRes.RES_SUCCESS){
			mInfo.passport = pp;
			mAdapter.setMyInfo(mInfo);
		}
		mAdapter.notifyDataSetChanged();
		if(res != ProtoRes.RES_SUCCESS){
			switch(res){
			case ProtoRes.RES_EXISTS:
				Toast toast = Toast.makeText(this, R.string.str_pp_exist, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			default:
				Toast toast2 = Toast.makeText(this, R.string.str_pp_bind_failed, Toast.LENGTH_SHORT);
				toast2.setGravity(Gravity.CENTER, 0, 0);
				toast2.show();
				break;
			}

		}		
	}
	
	private void initActionbar() {
		mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
			@Override
			public void onActionClicked(View view, int actionId) {
				onActionItemClicked(view, actionId);
			}
		});
		setActionBar(mActionBar);
	}

	private void onActionItemClicked(View view, int actionId) {
		switch (actionId) {
		case TopcallActionBar.HOME:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Dispatching on the adapter's item type instead of the raw position lets the row order change
	 * without changing this switch.
	 */
	private void onListItemClicked(int position) {
		int type = mAdapter.getItemType(position);
		switch (type) {
		case SafetySettingAdapter.ITEM_PASSPORT:
			onPassportClick();
			break;
		case SafetySettingAdapter.ITEM_MOBILE:
			onMobileClick();
			break;
		case SafetySettingAdapter.ITEM_PASSWORD:
			onSetPasswordClick();
			break;
		default:
			break;
		}
	}
	
	private void onSetPasswordClick() {
		Intent setPswIntent = new Intent(SafetySettingActivity.this, ChangePasswordActivity.class);
		startActivity(setPswIntent);
	}
	
	/**
	 * The bind screen opens only when the stored passport is null or empty. If a passport is
	 * already set, or there is no own buddy row, the click does nothing.
	 */
	private void onPassportClick() {
		int uid = ProtoMyInfo.getInstance().getUid();
		ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(uid);
		if (uinfo != null) {
			if (uinfo.passport == null || uinfo.passport.length() == 0) {
				Intent intent = new Intent(SafetySettingActivity.this, PassportBindActivity.class);
				startActivityForResult(intent, RESULT_BIND_PASSPORT);
			}
		}
	}

	/**
	 * With a stored mobile, the info screen opens with the number as the "mobile" extra; otherwise
	 * the bind entrance opens. Without an own buddy row, the click does nothing.
	 */
	private void onMobileClick() {
		int uid = ProtoMyInfo.getInstance().getUid();
		ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(uid);
		if (uinfo != null) {
			if (uinfo.mobile != null && !uinfo.mobile.isEmpty()) {
				Intent intent = new Intent(SafetySettingActivity.this, MobileBindInfoActivity.class);
				intent.putExtra("mobile", uinfo.mobile);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			} else {
				Intent intent = new Intent(SafetySettingActivity.this, BindMobileEntranceActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		}
	}
}
