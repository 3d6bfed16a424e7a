/*
 * Presents the general settings menu as a list and routes each row tap to another screen.
 * CommonSettingAdapter maps a row position to an item type; onListItemClicked switches on that
 * type, and each navigation helper starts its activity with a fade transition. The quit row
 * instead asks for confirmation in a TopcallDialog before starting ExitActivity. The activity
 * registers itself with UIService and refreshes the list in onResume, and unregisters in
 * onDestroy.
 */
package com.lorneza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorneza.adapter.CommonSettingAdapter;
import com.lorneza.widget.TopcallActionBar;
import com.lorneza.widget.TopcallDialog;
import com.syrotix.R;

public class CommonSettingActivity extends BaseActivity {
	private TopcallActionBar mActionBar = null;
	private CommonSettingAdapter mAdapter = null;
	private ListView mList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_common_setting);
		mActionBar = (TopcallActionBar) this.findViewById(R.id.action_bar);
		// Only the HOME action is handled, by finishing; this screen adds no menu items of its
		// own.
		mActionBar.setActionListener(new TopcallActionBar.onActionListener() {
			@Override
			public void onActionClicked(View v, int actionId) {
				onActionItemClicked(v, actionId);
			}
		});

		mList = (ListView) this.findViewById(R.id.list_info);
		mAdapter = new CommonSettingAdapter(this);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onListItemClicked(position);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration is repeated on every resume, and updateView redraws the list each time the
		// screen returns to the front.
		UIService.getInstance().setViewId(UIService.UI_VIEW_COMMON_SETTINGS);
		UIService.getInstance().setCommonSettingActivity(this);
		mActionBar.setTitle(R.string.str_view_settings);
		updateView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UIService.getInstance().setCommonSettingActivity(null);
	}

	/************************************************************************/
	/** View **/
	public void updateView() {
		// notifyDataSetChanged makes the list query the adapter again for its rows.
		mAdapter.notifyDataSetChanged();
	}

	private void onListItemClicked(int position) {
		// Rows are dispatched by the adapter's item type rather than by raw position; a type with
		// no matching case does nothing.
		int type = mAdapter.getItemType(position);
		switch (type) {
		case CommonSettingAdapter.ITEM_SAFETY:
			gotoSafetyActivity();
			break;
		case CommonSettingAdapter.ITEM_PRIVACY:
			gotoPrivacyActivity();
			break;
		case CommonSettingAdapter.ITEM_RING:
			gotoRingActivity();
			break;
		case CommonSettingAdapter.ITEM_FEEDBACK:
			gotoFeedBackActivity();
			break;
		case CommonSettingAdapter.ITEM_QUESTION:
			gotoQuestionActivity();
			break;
		case CommonSettingAdapter.ITEM_ABOUT:
			gotoAboutActivity();
			break;
		case CommonSettingAdapter.ITEM_QUIT:
			doQuit(true);
			break;
		}
	}

	private void gotoSafetyActivity() {
		Intent intent = new Intent(this, SafetySettingActivity.class);
		this.startActivity(intent);
		this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	private void gotoPrivacyActivity() {
		Intent intent = new Intent(this, PrivacySettingActivity.class);
		this.startActivity(intent);
		this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	private void gotoRingActivity() {
		Intent intent = new Intent(this, RingSettingActivity.class);
		this.startActivity(intent);
		this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	private void gotoFeedBackActivity() {
		Intent intent = new Intent(this, FeedBackActivity.class);
		this.startActivity(intent);
		this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	private void gotoQuestionActivity() {
		// The question row opens TariffActivity.
		Intent intent = new Intent(this, TariffActivity.class);
		this.startActivity(intent);
		this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	private void gotoAboutActivity() {
		Intent intent = new Intent(this, AboutActivity.class);
		this.startActivity(intent);
		this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Only the positive button acts; any other button id is ignored by this listener.
	 */
	private void doQuit(boolean isNew) {
		TopcallDialog dialog = new TopcallDialog(this,
				this.getWindow().getDecorView(),
				this.getString(R.string.str_logoff),
				getResources().getString(R.string.str_logoff_confirm),
				TopcallDialog.STYLE_GREEN_RED);
		dialog.setOnBtnClickListener(new TopcallDialog.OnBtnClickListener() {
			@Override
			public void onBtnClick(int btnId) {
				switch (btnId) {
				case TopcallDialog.ID_POSITIIVE_BTN:
					Intent intent = new Intent(CommonSettingActivity.this,
							ExitActivity.class);
					// FLAG_ACTIVITY_NEW_TASK starts ExitActivity in a new task, after which this
					// settings screen finishes.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					CommonSettingActivity.this.startActivity(intent);
					CommonSettingActivity.this.overridePendingTransition(
							android.R.anim.fade_in, android.R.anim.fade_out);
					CommonSettingActivity.this.finish();
					break;
				}
			}
		});
		dialog.show(true);
	}

	/************************************************************************/
	/** ActionBar **/
	private void onActionItemClicked(View v, int actionId) {
		switch (actionId) {
		case TopcallActionBar.HOME:
			this.finish();
			break;
		}
	}
}
