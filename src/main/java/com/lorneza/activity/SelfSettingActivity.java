/*
 * Shows the signed-in user's own settings screen: a pull-to-refresh list fed by
 * SelfSettingAdapter, whose row clicks open per-topic setting screens, plus an action-bar overflow
 * menu for help, feedback, about and logoff. The user's profile record is read from the local
 * buddy table by the current uid in onCreate and again in every onResume, so edits saved by child
 * screens show on return. Public handlers open editors for nickname, passport binding, status and
 * career, or edit sex and age in place, writing them to the table and sending them through
 * LoginService. While in front the activity registers itself with UIService and clears that
 * reference in onDestroy.
 */
package com.lorneza.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qihoo.gamead.QihooAdAgent;
import com.lorneza.adapter.SelfSettingAdapter;
import com.lorneza.app.TopcallApplication;
import com.lorneza.app.TopcallSettings;
import com.lorneza.db.DBService;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.util.PopupUI;
import com.lorneza.widget.TopcallActionBar;
import com.lorneza.widget.TopcallDialog;
import com.lorneza.widget.popupmenu.TopcallContextMenu;
import com.lorneza.widget.popupmenu.TopcallContextMenuItem;
import com.lorneza.widget.pulltorefresh.PullToRefreshBase;
import com.lorneza.widget.pulltorefresh.PullToRefreshListView;
import com.syrotix.R;

import java.util.ArrayList;

public class SelfSettingActivity extends BaseActivity
{
	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult; despite the
	 * RESULT_ prefix they are request codes, not result codes.
	 */
	private static final int RESULT_STATUS_CHANGED = 4;
	private static final int RESULT_INFO_CHANGED = 3;
	/**
	 * Public request code; onActivityResult redraws the list only when a result under this code
	 * comes back RESULT_OK with data.
	 */
	public static final int SELECT_PHOTO = 1;
	public static final int SELECT_TAKE_PHOTO = 5;
	/**
	 * Ids of the four overflow-menu entries added in initActionbar and dispatched in
	 * onActionItemClicked.
	 */
	private static final int MENU_ID_QESTION = 101;
	private static final int MENU_ID_FEEDBACK = 102;
	private static final int MENU_ID_ABOUT = 103;
	private static final int MENU_ID_QUIT = 104;
	/**
	 * Ids for the sex menu; onTxtSex pairs them by index with R.array.sex_list and stores the
	 * picked id directly as the profile's sex value, so their order must match that array's order.
	 */
	private static final int CONTEXT_MENU_ID_SECRECY = 0;

	private static final int CONTEXT_MENU_ID_FEMALE = 1;
	private static final int CONTEXT_MENU_ID_MALE = 2;

	private SelfSettingAdapter mAdapter = null;
	private TopcallActionBar mActionBar = null;
	/**
	 * Own profile record; onCreate falls back to an empty record holding only the uid when the
	 * table has none, while onResume replaces it with whatever the table returns.
	 */
	private ProtoUInfo mInfo = null;

	Bitmap bp = null;
	private PullToRefreshListView mList;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_self_setting);
		initActionbar();

		// Reads the theme's action-bar height in pixels, used only for the log line; recycle
		// returns the TypedArray to the framework and must come after the read.
		TypedArray attrs = obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
		float actionbarHeight = attrs.getDimension(0, 0);
		attrs.recycle();
		ProtoLog.log("actionbar height=" + actionbarHeight);

		mInfo = DBService.getInstance().getBuddyTable().getBuddy(ProtoMyInfo.getInstance().getUid());
		if (mInfo == null)
		{
			mInfo = new ProtoUInfo();
			mInfo.uid = ProtoMyInfo.getInstance().getUid();
		}

		// Requests the profile from the server only when ProtoMyInfo reports it has not been
		// queried yet.
		if (ProtoMyInfo.getInstance().getQueryUinfo() == false)
		{
			LoginService.getInstance().queryUInfo(mInfo.uid, false, false);
		}

		// listview
		mList = (PullToRefreshListView) findViewById(R.id.list_self_setting);
		// Both pull directions are enabled, but no label text or loading drawable is supplied for
		// either end.
		mList.setMode(PullToRefreshBase.Mode.BOTH);
		mList.getLoadingLayoutProxy(true, true).setPullLabel(null);
		mList.getLoadingLayoutProxy(true, true).setRefreshingLabel(null);
		mList.getLoadingLayoutProxy(true, true).setReleaseLabel(null);
		mList.getLoadingLayoutProxy(true, true).setLoadingDrawable(null);

		mAdapter = new SelfSettingAdapter(this);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
			{
				// Relies on each row view's tag being a SelfInfoItem; another tag type throws
				// ClassCastException, and a null tag makes onListItemClicked fail on item.type.
				Object obj = view.getTag();
				onListItemClicked((SelfSettingAdapter.SelfInfoItem) obj);
			}
		});

		// Qihoo ad SDK setup
		{
			// The ad agent is set up here with push disabled so that onAppExchangeClick can later
			// call loadAd.
			QihooAdAgent.init(this);
			QihooAdAgent.disablePush(this);
		}
	}

	private void initActionbar()
	{
		mActionBar = (TopcallActionBar) findViewById(R.id.action_bar);
		// The overflow button gets id Integer.MAX_VALUE, which matches no case in
		// onActionItemClicked; the four entries below are attached to this view.
		View moreView = mActionBar.addMenu(R.drawable.more, Integer.MAX_VALUE);
		mActionBar.addMenuMoreItem(MENU_ID_QESTION, getResources().getDrawable(R.drawable.menu_set_question), getResources().getString(R.string.str_question_answer), moreView);
		mActionBar.addMenuMoreItem(MENU_ID_FEEDBACK, getResources().getDrawable(R.drawable.menu_set_feedback), getResources().getString(R.string.str_feedback), moreView);
		mActionBar.addMenuMoreItem(MENU_ID_ABOUT, getResources().getDrawable(R.drawable.menu_set_about), getResources().getString(R.string.str_about), moreView);
		mActionBar.addMenuMoreItem(MENU_ID_QUIT, getResources().getDrawable(R.drawable.menu_set_logout), getResources().getString(R.string.str_logout), moreView);
		mActionBar.setActionListener(new TopcallActionBar.onActionListener()
		{
			@Override
			public void onActionClicked(View view, int actionId)
			{
				onActionItemClicked(view, actionId);
			}
		});

		setActionBar(mActionBar);
	}

	private void onActionItemClicked(View view, int id)
	{
		switch (id)
		{
			// Home returns RESULT_OK with the launching intent plus an empty extras bundle, so a
			// caller using startActivityForResult sees success.
			case TopcallActionBar.HOME:
				Intent intent = getIntent();
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case MENU_ID_FEEDBACK:
				onFeedBackClick();
				break;
			case MENU_ID_QESTION:
				onQuestionClick();
				break;
			case MENU_ID_ABOUT:
				onAboutClick();
				break;
			case MENU_ID_QUIT:
				doQuit(true);
				break;

			default:
				break;
		}
	}

	/**
	 * Asks for confirmation before logging off; on the positive button the current uid is read and
	 * saved as the last uid before LoginService.logoff is called, and the negative button does
	 * nothing. The logoff parameter is not read.
	 */
	private void doQuit(boolean logoff)
	{
		final TopcallDialog confirmDialog = new TopcallDialog(SelfSettingActivity.this, getWindow().getDecorView(), getResources().getString(R.string.str_logoff), getResources()
			.getString(R.string.str_logoff_confirm), TopcallDialog.STYLE_GREEN_RED);
		confirmDialog.setOnBtnClickListener(new TopcallDialog.OnBtnClickListener()
		{
			@Override
			public void onBtnClick(int position)
			{
				switch (position)
				{
					case TopcallDialog.ID_POSITIIVE_BTN:
						//quit
						int myUid = ProtoMyInfo.getInstance().getUid();
						TopcallSettings.getInstance().setLastUid(myUid);
						ProtoLog.log("SelfSettingActivity.quit, lastUid=" + myUid);
						LoginService.getInstance().logoff();
						break;
					case TopcallDialog.ID_NEGATIVE_BTN:break;
					default:
						break;
				}
			}
		});
		confirmDialog.show(true);
	}

	/**
	 * Starts ExitActivity with FLAG_ACTIVITY_NEW_TASK and then finishes this screen.
	 */
	public void onLogoff(){
	    ProtoLog.log("SelfSettingActivity.onLogoff.");
	    Intent intent = new Intent(this, ExitActivity.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);
	    finish();
	}

	/**
	 * This and the other navigation helpers start their screen without a request code and fade
	 * between screens, so nothing returns to onActivityResult.
	 */
	private void onAboutClick()
	{
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	private void onQuestionClick()
	{
		Intent intent = new Intent(this, TariffActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	private void onFeedBackClick()
	{
		Intent intent = new Intent(this, FeedBackActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Routes a row click: the info header opens SelfInfoActivity, while a normal row keeps its
	 * setting index as an Integer tag on its title view and that index picks the target screen;
	 * other types and unknown indices do nothing.
	 */
	private void onListItemClicked(SelfSettingAdapter.SelfInfoItem item)
	{
		switch (item.type)
		{
			case SelfSettingAdapter.ITEM_TYPE_INFO:
				onInfoClick();
				break;
			case SelfSettingAdapter.ITEM_TYPE_NORMAL:
				// Unboxing throws if the title view has no Integer tag.
				int position = (Integer) item.title.getTag();
				switch (position)
				{
					case SelfSettingAdapter.ITEM_ENDECONDE:onEndecodeClick();break;
					case SelfSettingAdapter.ITEM_RING:onRingClick();break;
					case SelfSettingAdapter.ITEM_SAFE:onSafeClick();break;
					case SelfSettingAdapter.ITEM_PRIVACY:onPrivacyClick();break;
					case SelfSettingAdapter.ITEM_STATUS:onStatusClick();break;
					case SelfSettingAdapter.ITEM_AUDIO:onAudioClick();break;
					case SelfSettingAdapter.ITEM_APPEXCHANGE:onAppExchangeClick();break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	private void onPrivacyClick()
	{
		Intent intent = new Intent(this, PrivacySettingActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Shows the Qihoo ad offer list; any exception from the SDK is logged and swallowed so the
	 * settings screen stays open.
	 */
	private void onAppExchangeClick()
	{
		try
		{
			QihooAdAgent.loadAd(SelfSettingActivity.this);
		}
		catch(Exception e)
		{
			ProtoLog.error("SelfSettingActivity.onAppExchangeClick, ex = " + e.toString());
		}
	}

	private void onStatusClick()
	{
		Intent intent = new Intent(this, SelfStatusActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}


	private void onSafeClick()
	{
		Intent intent = new Intent(this, SafetySettingActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	private void onRingClick()
	{
		Intent intent = new Intent(this, RingSettingActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	private void onEndecodeClick()
	{
		Intent intent = new Intent(this, MyQRCodeActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}


	private void onAudioClick()
	{
		Intent intent = new Intent(this, AudioSettingActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	private void onInfoClick()
	{
		Intent intent = new Intent(this, SelfInfoActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Registers as the current view with UIService each time the screen comes to the front,
		// then reloads the profile so changes saved by child screens appear in the list.
		UIService.getInstance().setViewId(UIService.UI_VIEW_SELF_SETTING);
		UIService.getInstance().setSelfSettingActivity(this);

		mActionBar.setTitle(R.string.str_self_setting);

		mInfo = DBService.getInstance().getBuddyTable().getBuddy(ProtoMyInfo.getInstance().getUid());

		mAdapter.setMyInfo(mInfo);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Clears the UIService reference so callbacks no longer reach a destroyed screen.
		UIService.getInstance().setSelfSettingActivity(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A photo pick redraws only on RESULT_OK with data, an info change redraws whatever the
		// result code, including cancel, and a status change redraws whenever data is returned.
		// Android runs onResume after this method, which reloads the profile and redraws again.
		switch (requestCode)
		{
			case SELECT_PHOTO:
				if (resultCode == RESULT_OK)
				{
					if (data != null)
					{
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			case RESULT_INFO_CHANGED:
				mAdapter.notifyDataSetChanged();
				break;
			case RESULT_STATUS_CHANGED:
				if (data != null)
				{
					mAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
		}
	}


	/**
	 * Confirming starts ExitActivity in a new task; unlike doQuit it neither saves the last uid
	 * nor calls LoginService.logoff, and this screen is not finished.
	 */
	public void onBtnLogout(){
		// 显示一个询问对话框
		TopcallDialog confirmDialog = new TopcallDialog(this, getWindow().getDecorView(), "", getResources().getString(R.string.str_logoff_confirm), TopcallDialog.STYLE_GREEN_RED);
		confirmDialog.setOnBtnClickListener(new TopcallDialog.OnBtnClickListener()
		{
			@Override
			public void onBtnClick(int position)
			{
				switch (position)
				{
					// 确定
					case TopcallDialog.ID_POSITIIVE_BTN:
						Intent intent = new Intent(SelfSettingActivity.this, ExitActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						break;
						// 取消则返回
					case TopcallDialog.ID_NEGATIVE_BTN:
						break;
					default:
						break;
				}
			}
		});
		confirmDialog.show(true);
	}

	/**
	 * Opens the nickname editor with a pull-up animation; its result returns under
	 * RESULT_INFO_CHANGED.
	 */
	public void onBtnNick(){
		Intent intent = new Intent(SelfSettingActivity.this, SelfNickActivity.class);
		startActivityForResult(intent, RESULT_INFO_CHANGED);
		overridePendingTransition(R.anim.anim_pullup, android.R.anim.fade_out);
	}

	/**
	 * Opens passport binding only when the stored profile has no passport, null or empty; if no
	 * profile is stored or a passport is already bound, nothing happens.
	 */
	public void onBtnPassport()
	{
		int uid = ProtoMyInfo.getInstance().getUid();
		ProtoUInfo uInfo = DBService.getInstance().getBuddyTable().getBuddy(uid);

		if (uInfo != null)
		{
			// 未绑定账号
			if (uInfo.passport == null || uInfo.passport.length() == 0)
			{
				Intent intent = new Intent(SelfSettingActivity.this, PassportBindActivity.class);
				startActivityForResult(intent, RESULT_INFO_CHANGED);
			}
		}
	}

	/**
	 * Passes the stored status as the "status" extra when there is one; SelfStatusActivity
	 * replaces its text with the table's status again on its first resume.
	 */
	public void onTxtStatus()
	{
		ProtoUInfo uInfo = DBService.getInstance().getBuddyTable().getBuddy(ProtoMyInfo.getInstance().getUid());

		Intent intent = new Intent(SelfSettingActivity.this, SelfStatusActivity.class);
		if (uInfo != null && uInfo.status != null)
		{
			intent.putExtra("status", uInfo.status);
		}

		startActivityForResult(intent, RESULT_STATUS_CHANGED);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Builds a menu from the sex_list strings, pairing string i with id[i]; the array must have at
	 * most three entries or id[i] goes out of bounds.
	 */
	public void onTxtSex()
	{
		String[] sexArray = getResources().getStringArray(R.array.sex_list);
		int[] id = { CONTEXT_MENU_ID_SECRECY, CONTEXT_MENU_ID_FEMALE, CONTEXT_MENU_ID_MALE };

		ArrayList<TopcallContextMenuItem> menuItems = new ArrayList<TopcallContextMenuItem>();
		for (int i = 0; i < sexArray.length; i++)
		{
			menuItems.add(new TopcallContextMenuItem(id[i], sexArray[i]));
		}

		TopcallContextMenu menu = new TopcallContextMenu(
			TopcallApplication.context(),
			getWindow().getDecorView(),
			menuItems,
			getString(R.string.str_sex));
		menu.setOnMenuItemClickListener(new TopcallContextMenu.onMenuItemClickListener()
		{
			@Override
			public void OnMenuItemClick(int id)
			{
				// Re-reads the profile when an item is picked, then saves the new sex locally and
				// sends it to the server; if no profile is stored only the list is redrawn.
				int uid = ProtoMyInfo.getInstance().getUid();
				ProtoUInfo uInfo = DBService.getInstance().getBuddyTable().getBuddy(uid);
				if (uInfo != null)
				{
					uInfo.sex = id;
					DBService.getInstance().getBuddyTable().addBuddy(uInfo);
					LoginService.getInstance().changeSex(uInfo.sex);
				}
				mAdapter.notifyDataSetChanged();
			}
		});
		menu.show();
	}

	/**
	 * Shows a number-picker dialog for ages 1 to 120 and does nothing when no profile is stored.
	 */
	public void onTxtAge()
	{
		final int uid = ProtoMyInfo.getInstance().getUid();
		final ProtoUInfo uInfo = DBService.getInstance().getBuddyTable().getBuddy(uid);
		if (uInfo != null)
		{
			RelativeLayout linearLayout = new RelativeLayout(this);
			final NumberPicker aNumberPicker = new NumberPicker(this);
			aNumberPicker.setMaxValue(120);
			aNumberPicker.setMinValue(1);
			// A stored age of 0 or less starts the picker at 21; e.g. a stored age of 35 starts it
			// at 35.
			if (uInfo.age <= 0)
			{
				aNumberPicker.setValue(21);
			}
			else
			{
				aNumberPicker.setValue(uInfo.age);
			}

			// The 50x50 params apply to the container, and the picker inside is centred
			// horizontally at its own size.
			RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(50, 50);
			RelativeLayout.LayoutParams aNumberPickerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			aNumberPickerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			linearLayout.setLayoutParams(relativeParams);
			linearLayout.addView(aNumberPicker, aNumberPickerParams);

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			alertDialogBuilder.setTitle(R.string.str_age);
			alertDialogBuilder.setView(linearLayout);
			// OK stores the picker value in the captured profile, sends it through LoginService,
			// writes it to the table and redraws; Cancel closes without changes.
			alertDialogBuilder.setCancelable(false).setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					uInfo.age = aNumberPicker.getValue();
					LoginService.getInstance().changeAge(uInfo.age);
					DBService.getInstance().getBuddyTable().addBuddy(uInfo);
					mAdapter.notifyDataSetChanged();

				}
			}).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.cancel();
				}
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			// setCancelable(false) blocks the back key, but this call still lets a touch outside
			// the dialog dismiss it without saving.
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.show();
		}
	}

	public void onTxtCareer()
	{
		Intent intent = new Intent(SelfSettingActivity.this, SelfCareerActivity.class);
		startActivityForResult(intent, RESULT_INFO_CHANGED);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Called from outside the activity; it only redraws the list from the adapter's current data.
	 */
	public void onPhotoWallQueryRes()
	{
		mAdapter.notifyDataSetChanged();
	}

	public void onPhotoWallSetRes()
	{
		// Shows the photo-wall failure message as a short toast every time it is called.
		PopupUI.getInstance().showToast(SelfSettingActivity.this, getString(R.string.str_update_album_change_failed), Toast.LENGTH_SHORT);
	}

	/**
	 * The filename is not used; any finished download just redraws the list.
	 */
	public void downloadImgRes(String filename)
	{
		onPhotoWallQueryRes();
	}

	public void updateView()
	{
		mAdapter.notifyDataSetChanged();
	}
}
