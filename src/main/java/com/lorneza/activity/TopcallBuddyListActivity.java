/*
 * Shows the user's buddies in an indexed list with a search box and a side letter bar, and routes
 * row taps to buddy info, new buddies, groups or a share menu. onCreate builds the list, model and
 * adapter and marks the database buddy list dirty. onResume registers the activity with UIService
 * and posts UpdateBuddiesTask, which reloads buddies from DBService only while that flag is set.
 * addBuddies and removeBuddy change the same TopcallBuddyListModel and notify the adapter. Invites
 * go out by an SMS intent or through the Weibo share SDK, whose replies return through
 * onNewIntent.
 */
package com.lorneza.activity;

import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.lorneza.adapter.TopcallBuddyListAdapter;
import com.lorneza.db.DBService;
import com.lorneza.image.ImageService;
import com.lorneza.login.LoginService;
import com.lorneza.model.TopcallBuddyListModel;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.util.NetMonitor;
import com.lorneza.util.PhoneHelper;
import com.lorneza.util.PopupUI;
import com.lorneza.widget.TopcallActionBar;
import com.lorneza.widget.indexlistview.IndexListView;
import com.lorneza.widget.popupmenu.TopcallContextMenu;
import com.lorneza.widget.popupmenu.TopcallContextMenuItem;
import com.syrotix.R;

import java.util.ArrayList;
import java.util.List;

public class TopcallBuddyListActivity extends BaseActivity implements
		IWeiboHandler.Response, WeiboAuthListener {
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; only
	 * INTENT_NFC_CONTACT and INTENT_BUDDY_INFO lead to any action there.
	 */
	public static final int INTENT_BUDDY_INFO = 1;
	public static final int INTENT_PICK_CONTACT = 2;
	public static final int INTENT_MATCH_CONTACT = 3;
	public static final int INTENT_NFC_CONTACT = 4;
	public static final int INTENT_SEARCH_BUDDY_INFO = 5;
	public static final int INTENT_SCAN_RESULT_OK = 6;
	
	private TopcallActionBar mActionBar = null;
	
	/**
	 * Ids of the two share menu entries; they are given to TopcallContextMenuItem and dispatched
	 * in onShareMenuItemClick.
	 */
	private final int CONTEXT_MENU_SMS = 1;
	private final int CONTEXT_MENU_WEIBO = 2;

	IndexListView mlistBuddy = null;

	TopcallBuddyListAdapter mAdapter = null;
	TopcallBuddyListModel mBuddyListModel = null;
	private RelativeLayout mRlGuide = null;
	private ImageView mImgGuideLogo = null;
	private TextView mTvGuide = null;

	/**
	 * Created on demand by whichever of onNewIntent or sendShareMessage runs first, and kept after
	 * that.
	 */
	private IWeiboShareAPI mWeiboShareAPI = null;

	/**
	 * Posted by refreshBuddies so that the reload in refreshBuddiesReal runs through postTask
	 * instead of inline in onResume; it holds the activity it refreshes.
	 */
	public class UpdateBuddiesTask implements Runnable {
		final TopcallBuddyListActivity activity;

		public UpdateBuddiesTask(TopcallBuddyListActivity activity) {
			this.activity = activity;
		}

		public void run() {
			activity.refreshBuddiesReal();
		}
	}

	/**
	 * Each element must be an Integer uid, because it is unboxed by a cast. The adapter is
	 * notified once after the whole batch, not once per buddy.
	 */
	public void addBuddies(ArrayList buddies) {
		int id = 0;
		for (Object object : buddies) {
			id = (Integer) object;
			addBuddy(id);
		}
		mAdapter.notifyDataSetChanged();
	}

	private void addBuddy(int id) {
		mBuddyListModel.addBuddy(id, true);
	}

	public void goToBuddyStatusActivity() {
		Intent intent = new Intent(this, BuddyNewActivity.class);

		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public void gotoBuddyInfoActivity(int uid) {
		Intent intent = new Intent(this, BuddyInfoActivity.class);
		intent.putExtra("uid", uid);
		// The INTENT_SEARCH_BUDDY_INFO request code sends this result to the empty branch of
		// onActivityResult.
		startActivityForResult(intent, INTENT_SEARCH_BUDDY_INFO);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results go to the base class. The INTENT_BUDDY_INFO branch below reads extras
		// from data without a null check, so that result must carry an Intent with extras.
		if (resultCode != RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		if (requestCode == INTENT_SEARCH_BUDDY_INFO) {
			// 查看好友信息返回，无需处理。
		} else if (requestCode == INTENT_NFC_CONTACT) {
			Toast toast = Toast.makeText(this, getResources().getString(R.string.str_nfc_addbuddy_success), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} 
		else if (requestCode == INTENT_BUDDY_INFO) {
			// A missing "delete" key reads as false, so the list changes only when the caller sets
			// it to true together with the uid to remove.
			Bundle extras = data.getExtras();

			// 删除好友后,返回
			boolean delete = extras.getBoolean("delete");
			int uid = extras.getInt("uid");
			if (delete == true) {
				mBuddyListModel.deleteBuddy(uid);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	public void onBtnCall(int accountID) {
		// An account id of 0 returns at once, before any network check.
		if (accountID == 0)
			return;

		// With no network, a centered toast is shown and no call starts. Otherwise the call goes
		// through MainFrame, and nothing happens if UIService has no MainFrame.
		int netType = NetMonitor.detectNetwork(this);
		if (netType == ProtoConst.NetType.NET_NONE) {
			Toast toast = Toast.makeText(this, R.string.str_status_net_broken, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

			return;
		}

		MainFrame mainFrame = UIService.getInstance().getMainFrame();
		if (mainFrame != null) {
			mainFrame.goToCallActivity(accountID);
		}
	}

	public void onBtnNfc() {
		// There are three outcomes. Without NFC support one toast is shown; with NFC turned off a
		// different toast is shown; only an enabled adapter opens NfcAddBuddyActivity, for a
		// result under INTENT_NFC_CONTACT.
		if (PhoneHelper.isSupportNFC(this)) {
			if (NfcAdapter.getDefaultAdapter(this).isEnabled()) {
				Intent intent = new Intent(this, NfcAddBuddyActivity.class);
				startActivityForResult(intent, INTENT_NFC_CONTACT);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			} else {
				Toast toast = Toast.makeText(this, getResources().getString(R.string.str_nfc_no_open), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} else {
			Toast toast = Toast.makeText(this, getResources().getString(R.string.str_nfc_no_available), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_topcall_buddy_list);

		initBuddyList();
	}

	public void onDestroy() {
		super.onDestroy();
		// Clears the reference that onResume registered in UIService, so UIService no longer holds
		// this destroyed activity.
		UIService.getInstance().setTopcallBuddyListActivity(null);
		ProtoLog.log("BuddyListActivity.onDestroy.");
	}

	public void onNewIntent(Intent intent) {
		// The Weibo client sends its share result back as a new Intent. The API object is created
		// and registered here if sendShareMessage has not already done so, and then
		// handleWeiboResponse calls back onResponse on this activity.
		if (mWeiboShareAPI == null) {
			// 创建微博 SDK 接口实例
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
			// 将应用注册到微博客户端
			mWeiboShareAPI.registerApp();
		}

		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	public void onResponse(BaseResponse baseResp) {
		// Every error code takes the default branch, so responses are received but change nothing.
		switch (baseResp.errCode) {
		default:
			break;
		}
	}

	 public void onResume()
	 {
	 super.onResume();
	
	 ProtoLog.log("BuddyListActivity.onResume.");
	 // Registering on each resume records this screen as the current view and gives UIService a
	 // reference that onDestroy clears again.
	 UIService.getInstance().setViewId(UIService.UI_VIEW_TOPCALL_BUDDY_LIST);
	 UIService.getInstance().setTopcallBuddyListActivity(this);
	
	// mActionBar is set by initActionbar at the end of onCreate, so it is non-null by the first
	// resume.
	mActionBar.setTitle(R.string.str_buddy_list_title);
	 
	 // The reload is only posted here; refreshBuddiesReal does nothing unless the dirty flag is
	 // set.
	 refreshBuddies();
	 }

	public void onWeiboException(WeiboException exception) {
		ProtoLog.log("BuddyListActivity.onWeiboException, e=" + exception.getMessage());
	}

	public void refreshBuddies() {
		postTask(new UpdateBuddiesTask(this));
	}

	final void refreshBuddiesReal() {
		// The list is rebuilt only when the buddy list is dirty, and it ends by clearing the flag, so
		// later resumes skip the rebuild until the flag is set again.
		if (DBService.getInstance().isBuddyListDirty() == true) {
			// The model is rebuilt from every stored buddy, leaving out any row whose uid equals
			// the current user's uid. For example, stored uids 7 and 12 with own uid 12 leave only
			// 7.
			ProtoUInfo[] buddies = DBService.getInstance().getBuddyTable().getAllBuddies();
			int myUid = ProtoMyInfo.getInstance().getUid();

			mBuddyListModel.clearUInfos();
			for (int i = 0; i < buddies.length; i++) {
				if (myUid != buddies[i].uid) {
					mBuddyListModel.addBuddy(buddies[i], true);
				}
			}
			// Sorting runs once after all inserts and before the adapter is notified.
			mBuddyListModel.sort();

			mAdapter.notifyDataSetChanged();

			// updateGuideView reads the model size, so it must run after the rebuild.
			updateGuideView();

			DBService.getInstance().setBuddyListDirty(false);
		}
	}

	public void removeBuddy(int uid) {
		mBuddyListModel.deleteBuddy(uid);
		mAdapter.notifyDataSetChanged();
	}

	private void initBuddyList() {
		mlistBuddy = (IndexListView) findViewById(R.id.list_alluser);
		mlistBuddy.setOnListItemClickListener(new IndexListView.OnIndexListItemClickListener() {

			public void OnIndexListItemClicked(AdapterView parent, View view, int position, long id) {
				// The row's view type picks the action. A buddy row opens that buddy's info, and
				// the other handled types open the new-buddy screen, the group list or the share
				// menu.
				int viewType = mAdapter.getItemViewType(position);

				if (viewType == TopcallBuddyListModel.ITEM_TYPE_BUDDY)
				{
					TopcallBuddyListAdapter.ViewHolder holder = (TopcallBuddyListAdapter.ViewHolder) view.getTag();
					// The item index comes from an Integer tag that the adapter set on the row's
					// image view, not from the click position, and that index is what getItem
					// receives.
					int idx = (Integer) holder.mImgImage.getTag();

					ProtoUInfo buddy = (ProtoUInfo) mAdapter.getItem(idx);

					if (buddy != null) {
						gotoBuddyInfoActivity(buddy.uid);
					}
				} 
				else if (viewType == TopcallBuddyListModel.ITEM_TYPE_NEW_BUDDY)
				{
					goToBuddyStatusActivity();
				}
				else if (viewType == TopcallBuddyListModel.ITEM_TYPE_GROUP)
				{
					goToGroupListActivity();
				}
				else if (viewType == TopcallBuddyListModel.ITEM_TYPE_SHARE)
				{
					showShareMenu();
				}
			}

		});
		mlistBuddy.setOnEditTextChangingListener(new IndexListView.OnEditTextChangedListener()  {
			public void OnEditTextChanged( CharSequence s, int start, int before, int count) {
				// The query is lowercased before it reaches the model. An empty box takes only the
				// setFilterMode(false) branch.
				String str = s.toString().toLowerCase();
				if (!str.isEmpty()) {
					mBuddyListModel.setFilterMode(true);
					mBuddyListModel.filterBuddies(str);
				} else {
					mBuddyListModel.setFilterMode(false);
				}

				mAdapter.notifyDataSetChanged();
			}
		});
		mlistBuddy.setOnSideIndexLetterTouchListener(new IndexListView.OnSideIndexLetterTouchListener() {
			public void OnSideIndexLetterTouched(String s) {
				// Only the first character of the touched label is used. A result of -1 leaves the
				// list scrolled where it is.
				int position = mBuddyListModel.getPositionForSection(s.charAt(0));
				if (position != -1) {
					mlistBuddy.setSelection(position);
				}
			}
		});
		mlistBuddy.setOnListItemLongClickListener(new IndexListView.OnIndexListItemLongClickListener() {

			public void onIndexListItemLongClicked(AdapterView parent, View rootView,
					int position, long id) {
				// A long press on a buddy row starts a call directly through MainFrame, without
				// going through onBtnCall. Other row types do nothing.
				int viewType = mAdapter.getItemViewType(position);
				
				if (viewType == TopcallBuddyListModel.ITEM_TYPE_BUDDY)
				{
					TopcallBuddyListAdapter.ViewHolder holder = (TopcallBuddyListAdapter.ViewHolder)rootView.getTag();
					int idx = (Integer)holder.mImgImage.getTag();
					
					ProtoUInfo buddy = (ProtoUInfo)mAdapter.getItem(idx);
					
					if (buddy != null) {
						MainFrame mainframe = UIService.getInstance().getMainFrame();
						if (mainframe != null) {
							mainframe.goToCallActivity(buddy.uid);
						}
					}
				}
			}
		
		});

		// The listeners above reach the model and adapter through these fields, so the fields only
		// need to be set before the first user event.
		mBuddyListModel = new TopcallBuddyListModel();
		mAdapter = new TopcallBuddyListAdapter(this, mBuddyListModel);
		mlistBuddy.setAdapter(mAdapter);

		mRlGuide = (RelativeLayout) findViewById(R.id.rl_guide);
		mImgGuideLogo = (ImageView) findViewById(R.id.img_logo);
		mTvGuide = (TextView) findViewById(R.id.tv_guide);

		String strGuide = getResources().getString(R.string.str_buddy_list_guide);

		// The ImageGetter from ImageService has to resolve this exact file name, or no image is drawn
		// inline.
		strGuide += " <img src='guide_add_buddy.png'/> ";
		strGuide += getResources().getString(R.string.str_buddy_list_guide2);

		// Html.fromHtml asks the given ImageGetter for the img source and draws the image inline
		// between the two guide strings. No TagHandler is passed.
		Spanned span = Html.fromHtml(strGuide, ImageService.getInstance().getImageGetter(), null);
		
		mTvGuide.setText(span);

		LoginService.getInstance();
		DBService dbsvc = DBService.getInstance();
		if (dbsvc != null) {
			// refreshBuddiesReal checks isBuddyListDirty() and finishes by clearing it. This runs in
			// onCreate, before the first onResume.
			dbsvc.setBuddyListDirty(true);
		} else {
			ProtoLog.error("BuddyListActivity.onCreate, dbsvc==null.");
		}
		
		initActionbar();
	}
	
	private void initActionbar(){
		mActionBar = (TopcallActionBar)findViewById(R.id.actionbar);
		mActionBar.setActionListener(new TopcallActionBar.onActionListener(){
			
			@Override
			public void onActionClicked(View view, int actionId) {
				onActionItemClicked(view, actionId);
			}
			
		}) ;
	}
	
	final void onActionItemClicked(View view, int actionId) {
		// Only the HOME action is handled, and it closes this screen.
		switch(actionId)
		{
		case TopcallActionBar.HOME:
			finish();
			break;
		}
	}
	
	private void updateGuideView() {
		// With two or fewer model entries, the guide is shown with its background and the side
		// letter bar is hidden. With three or more, the guide is hidden and the bar is shown.
		if (mBuddyListModel.size() <= 2) {
			mlistBuddy.setSideIndexBarVisible(View.GONE);
			mRlGuide.setBackgroundResource(R.drawable.group_setting_owner);
			mRlGuide.setVisibility(View.VISIBLE);
		} else {
			mlistBuddy.setSideIndexBarVisible(View.VISIBLE);
			// Resource id 0 removes the background that the other branch set.
			mRlGuide.setBackgroundResource(0);
			mRlGuide.setVisibility(View.GONE);
		}
	}

	private void onBtnAdd() {
		Intent intent = new Intent(this, AddBuddyUidActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	private void onBtnMatch() {
		Intent intent = new Intent(this, MatchActivity.class);
		// The result returns under INTENT_MATCH_CONTACT, which has no branch in onActivityResult.
		startActivityForResult(intent, INTENT_MATCH_CONTACT);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * 分享菜单项点击处理。
	 */
	final void onShareMenuItemClick(int id) {
		// An id that matches neither menu constant does nothing.
		switch(id)
		{
		case CONTEXT_MENU_SMS:
			sendSMSMessage();
			break;
		case CONTEXT_MENU_WEIBO:
			sendShareMessage();
			break;
		}
	}
	
	private void sendSMSMessage() {
		try {
			// The smsto: URI has no recipient, so the messaging app opens with only the invite
			// text from sms_body. Any exception, such as no app handling ACTION_SENDTO, is logged
			// and reported in a toast.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			intent.putExtra("sms_body", getResources().getString(R.string.str_invite_sms));

			startActivity(intent);
		} catch (Exception e) {
			ProtoLog.log("BuddyListActivity.sendSMSMessage, exception:" + e.toString());

			PopupUI.getInstance().showToast(this, getResources().getString(R.string.str_unbind_fail), Toast.LENGTH_SHORT);
		}
	}
	
	private String getSharedText() {
		// Builds "#" + app name + "#" + invite text; for app name A and invite text B the result
		// is "#A#B".
		String strText = "#" + getResources().getString(R.string.app_name);
		strText += "#" + getResources().getString(R.string.str_invite_weibo);
		return strText;
	}
	
	final void goToGroupListActivity() {
		Intent intent = new Intent(this, GroupListActivity.class);
		// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing GroupListActivity in the task to the
		// front instead of creating another one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	private List mShareMenuList = new ArrayList();

	/**
	 * 显示分享菜单。
	 */
	final void showShareMenu() {
		// The field is reused on every call, so clearing it first keeps each menu at two entries
		// instead of adding another pair each time.
		mShareMenuList.clear();
		mShareMenuList.add(new TopcallContextMenuItem(CONTEXT_MENU_SMS, getResources().getString(R.string.str_save_completed)));
		mShareMenuList.add(new TopcallContextMenuItem(CONTEXT_MENU_WEIBO, getResources().getString(R.string.str_sms_invite)));
		TopcallContextMenu menu = new TopcallContextMenu(this, this.getCurrentFocus(), mShareMenuList, getResources().getString(R.string.str_recommand_syrotix));
		menu.setOnMenuItemClickListener(new TopcallContextMenu.onMenuItemClickListener() {

			public void OnMenuItemClick(int id) {
				onShareMenuItemClick(id);
			}

		});
		menu.show();
	}
	
	@Override
	public void onCancel() {
		
	}

	@Override
	public void onComplete(Bundle values) {
		ProtoLog.log("BuddyListActivity.onComplete.");
	}

	public void sendShareMessage() {
		// 创建微博 SDK 接口实例
		if (mWeiboShareAPI == null) {
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
			if (!mWeiboShareAPI.registerApp()) {
				ProtoLog.error("BuddyListActivity.sendShareMessage, registerApp failed.");
				PopupUI.getInstance().showToast(this, getResources().getString(R.string.str_share_fail), Toast.LENGTH_SHORT);
				return;
			}

			// 未安装微博客户端或客户端不支持 API 时提示失败
			if (!mWeiboShareAPI.isWeiboAppInstalled() || !mWeiboShareAPI.isWeiboAppSupportAPI()) {
				ProtoLog.error("BuddyListActivity.sendShareMessage, no weibo API.");
				PopupUI.getInstance().showToast(this, getResources().getString(R.string.str_share_fail), Toast.LENGTH_SHORT);
				return;
			}
		}

		// 发送文字分享请求
		WeiboMultiMessage message = new WeiboMultiMessage();
		message.textObject = getTextObj();

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = message;
		// A false return from sendRequest gives the user the same failure toast as the setup
		// failures above.
		if (!mWeiboShareAPI.sendRequest(request)) {
			ProtoLog.error("BuddyListActivity.sendShareMessage, sendRequest failed.");
			PopupUI.getInstance().showToast(this, getResources().getString(R.string.str_share_fail), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 微博中要分享的文本。
	 */
	private TextObject getTextObj() {
		// The hashtag text from getSharedText is the only content of the share message.
		TextObject textObject = new TextObject();
		textObject.text = getSharedText();
		return textObject;
	}
}
