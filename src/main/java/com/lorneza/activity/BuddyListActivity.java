/*
 * Shows the user's buddies, and optionally phone contacts that are not buddies, in an indexed list
 * with text filtering, jumps by side letter, navigation on tap and long press, and a share entry
 * that sends an invite through the Weibo share SDK. onCreateView inflates the layout, wires the
 * list listeners, and builds one BuddyListModel that the BuddyListAdapter reads from. It then
 * marks the database buddy list dirty and asks LoginService for adds, invites and recommendations.
 * Reloads go through refreshBuddiesReal, which rebuilds the model from DBService only while the
 * dirty flag is set and clears it at the end. Every public path that changes the model then calls
 * notifyDataSetChanged on the shared adapter.
 */
package com.lorneza.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.lorneza.adapter.BuddyListAdapter;
import com.lorneza.app.TopcallSettings;
import com.lorneza.db.DBService;
import com.lorneza.image.ImageService;
import com.lorneza.login.LoginService;
import com.lorneza.model.BuddyListModel;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoContact;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.util.NetMonitor;
import com.lorneza.util.PhoneHelper;
import com.lorneza.util.PopupUI;
import com.lorneza.widget.indexlistview.IndexListView;
import com.lorneza.widget.popupmenu.TopcallContextMenu;
import com.lorneza.widget.popupmenu.TopcallContextMenuItem;
import com.syrotix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment despite its name. It takes Weibo share results through IWeiboHandler.Response, and
 * its WeiboAuthListener callbacks only log.
 */
public class BuddyListActivity extends BaseFragment implements IWeiboHandler.Response, WeiboAuthListener{
	
	/**
	 * Request codes for startActivityForResult. onActivityResult acts only on INTENT_NFC_CONTACT
	 * and INTENT_BUDDY_INFO; INTENT_SEARCH_BUDDY_INFO has an empty branch.
	 */
	public static final int INTENT_BUDDY_INFO = 1;
	public static final int INTENT_PICK_CONTACT = 2;
	public static final int INTENT_MATCH_CONTACT = 3;
	public static final int INTENT_NFC_CONTACT = 4;
	public static final int INTENT_SEARCH_BUDDY_INFO=5;
	public static final int INTENT_SCAN_RESULT_OK=6;
	
	/**
	 * Created lazily by sendShareMessage or onNewIntent, then kept for the life of the fragment.
	 */
	private IWeiboShareAPI  mWeiboShareAPI = null;

	/**
	 * Menu ids that onShareMenuItemClick switches on; showShareMenu adds only the Weibo item.
	 */
	private final int CONTEXT_MENU_SMS = 1;
	private final int CONTEXT_MENU_WEIBO = 2;

	/**
	 * Reused across menu openings; showShareMenu clears it first so items do not pile up.
	 */
	private List<TopcallContextMenuItem> mShareMenuList = new ArrayList<TopcallContextMenuItem>();
	
	private IndexListView mlistBuddy = null;
	private BuddyListAdapter mAdapter = null;
	private BuddyListModel mBuddyListModel=null;
	private RelativeLayout mRlGuide = null ;
	private ImageView mImgGuideLogo = null ;
	private TextView mTvGuide =null ;

	private View mView=null;

	/**
	 * True while an UpdateBuddiesTask is posted and has not yet run, so repeated refreshBuddies
	 * calls queue at most one task.
	 */
	private boolean mRefreshingBuddyList	= false;

	public BuddyListActivity() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		mView = inflater.inflate(R.layout.view_buddy_list, container, false);
		  
		ProtoLog.log("BuddyListActivity.onCreateView, screensize: " 
		+ getActivity().getResources().getDisplayMetrics().widthPixels + ", "
		+ getActivity().getResources().getDisplayMetrics().heightPixels );
		
		initBuddyListFragment();
		
		return mView;
	}
	// 初始化buddy list
	private void initBuddyListFragment()
	{
		// Each listener below reads the row's type from the BaseViewHolder view tag. It takes the
		// adapter data index from the tag on the holder's image view, not from the list position.
		mlistBuddy = (IndexListView) mView.findViewById(R.id.list_buddy);
		
		// ListItem click
		mlistBuddy.setOnListItemClickListener(new IndexListView.OnIndexListItemClickListener() {
			
			@Override
			public void OnIndexListItemClicked(AdapterView<?> parent, View view, int position,
					long id) {
				int itemType = Integer.valueOf(((BuddyListAdapter.BaseViewHolder) view.getTag()).mType);
		    	if ( itemType == BuddyListModel.ITEM_TYPE_BUDDY){
		    		Integer index = (Integer) ((BuddyListAdapter.ViewHolder)view.getTag()).mImgImage.getTag();
		    		ProtoUInfo info = (ProtoUInfo) mAdapter.getItem(index);
		    		if ( info != null ){
		    			gotoBuddyInfoActivity(info.uid);
		    		}
		    	}else if ( itemType == BuddyListModel.ITEM_TYPE_NEW_BUDDY ){
		    		goToBuddyStatusActivity();
		    	}else if ( itemType == BuddyListModel.ITEM_TYPE_GROUP ){
		    		goToGroupListActivity();
		    	}else if ( itemType == BuddyListModel.ITEM_TYPE_SHARE ){
		    		//share the syrotix app item
		    		showShareMenu();
		    	}else if ( itemType == BuddyListModel.ITEM_TYPE_CANTACT){
		    		Integer index = (Integer) ((BuddyListAdapter.ViewHolder)view.getTag()).mImgImage.getTag();
		    		ProtoContact info = (ProtoContact) mAdapter.getContactItem(index);
		    		// A contact with a non-zero uid is a registered user and opens the buddy info
		    		// screen. A contact with uid 0 opens the contact screen keyed by mobile number
		    		// instead.
		    		if ( info != null && info.uid != 0 ){
		    			gotoBuddyInfoActivity(info.uid);
		    		}else if ( info!= null && info.uid == 0){
		    			onContactBuddyClick( info );
		    		}
		    	}
			}
		});
		
		// Filter buddy list by edittext change 根据input测试决定是否filter buddy list
		mlistBuddy.setOnEditTextChangingListener(new IndexListView.OnEditTextChangedListener() {
			
			@Override
			public void OnEditTextChanged(CharSequence s, int start, int before,
					int count) {
				// The filter text is lower-cased before it is passed to the model. Clearing the
				// field turns filter mode off, which shows the full list again.
				String str = s.toString().toLowerCase();
				
				if ( !str.isEmpty()){
					mBuddyListModel.setFilterMode(true);
					mBuddyListModel.filterBuddies(str);
				}
				else
					mBuddyListModel.setFilterMode(false); 
				
				mAdapter.notifyDataSetChanged();
			}
		});
		
		// jump to the section of the touched side index letter
		mlistBuddy.setOnSideIndexLetterTouchListener(new IndexListView.OnSideIndexLetterTouchListener() {
			
			@Override
			public void OnSideIndexLetterTouched(String letter) {
				// A result of -1 means the letter has no section, so the list does not move.
				// Otherwise the selection lands one row past the returned position; for example, 4
				// selects row 5.
				int position = mBuddyListModel.getPositionForSection(letter.charAt(0));
				
				// set side index position
				if ( position != (-1) ){
					mlistBuddy.setSelection(position+1);
				}
			}
		}); 
		
		//make long click on list item
		mlistBuddy.setOnListItemLongClickListener(new IndexListView.OnIndexListItemLongClickListener() {
			
			@Override
			public void onIndexListItemLongClicked(AdapterView<?> parent, final View view,
					int position, long id) {
				// A long press opens the call log for buddies and registered contacts. An
				// unregistered contact (uid 0) gets the same contact screen as a tap.
				final int itemType = Integer.valueOf(((BuddyListAdapter.BaseViewHolder) view.getTag()).mType);
		    	if ( itemType == BuddyListModel.ITEM_TYPE_BUDDY){
		    		Integer index = (Integer) ((BuddyListAdapter.ViewHolder)view.getTag()).mImgImage.getTag();
		    		ProtoUInfo info = (ProtoUInfo) mAdapter.getItem(index);
		    		if ( info != null ){
		    			gotoBuddyLogActivity(info.uid);
		    			
		    		}
		    	}else if ( itemType == BuddyListModel.ITEM_TYPE_CANTACT){
		    		Integer index = (Integer) ((BuddyListAdapter.ViewHolder)view.getTag()).mImgImage.getTag();
		    		ProtoContact info = (ProtoContact) mAdapter.getContactItem(index);
		    		if ( info!= null ){
		    			if ( info.uid != 0 ){
		    				gotoBuddyLogActivity(info.uid);
		    			}else {
		    				onContactBuddyClick( info );
		    			}
		    			
		    		}
		    	}
			}
		});
		
		mlistBuddy.setOnIndexScrollListener(new IndexListView.OnIndexScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading pauses only while the finger drags the list. It resumes when the
				// list is idle or flinging.
				switch (scrollState) {
				// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					ImageLoader.getInstance().resume();
					break;
				// 当滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					ImageLoader.getInstance().pause();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					ImageLoader.getInstance().resume();
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				//do nothing
				
			}
		});
		
		
		// The listeners above reach the model and adapter only on user events, so creating them
		// here, after the wiring, is enough.
		mBuddyListModel= new BuddyListModel();
		mAdapter = new BuddyListAdapter(getActivity(), mBuddyListModel);
		mlistBuddy.setAdapter(mAdapter);
		
		mRlGuide = (RelativeLayout)mView.findViewById( R.id.rl_guide );
		mImgGuideLogo = (ImageView)mView.findViewById( R.id.img_logo );
		
		mTvGuide = (TextView)mView.findViewById( R.id.tv_guide_text );
		// Joins two string resources around an inline img tag. Html.fromHtml resolves the tag
		// through ImageService's ImageGetter, putting the add-buddy icon inside the guide
		// sentence.
		String guide_text=getActivity( ).getResources().getString(R.string.str_buddy_list_guide);
		guide_text=guide_text+" <img src='guide_add_buddy.png'/> ";
		guide_text=guide_text+getActivity( ).getResources().getString(R.string.str_buddy_list_guide2);
		
		Spanned guideTextSp = Html.fromHtml(guide_text, ImageService.getInstance().getImageGetter(), null);
		mTvGuide.setText(guideTextSp);
		
		
		
		LoginService.getInstance( );
		DBService dbsvc = DBService.getInstance( );
		// Setting the dirty flag makes the refreshBuddiesReal call in onResume actually load from
		// the database instead of returning early.
		if ( dbsvc != null ){
			dbsvc.setBuddyListDirty( true );
		}
		else
			ProtoLog.error( "BuddyListActivity.onCreate, dbsvc==null.");
		
		LoginService.getInstance().queryBuddyAdds();
		LoginService.getInstance().queryBuddyInviteList();
		LoginService.getInstance().queryRecommendList();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		ProtoLog.log("BuddyListActivity.onResume.");
		
		// Hands this fragment to the main frame each time it resumes; nothing is registered when
		// no main frame exists.
		MainFrame mainFrame = UIService.getInstance().getMainFrame();
		if(mainFrame != null){
			mainFrame.setBuddyListFragment(this);
		}
		
		// Loads right away and also posts a refresh 10 ms later. The immediate call clears the
		// dirty flag, so the delayed task only logs and returns, unless something marks the list
		// dirty in between.
		refreshBuddies(10);
		refreshBuddiesReal();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Drops ImageLoader's in-memory bitmaps when the fragment is destroyed.
		ImageLoader.getInstance().clearMemoryCache();
		ProtoLog.log("BuddyListActivity.onDestroy.");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only non-OK results are passed to the superclass; OK results are handled here alone.
		if ( resultCode != Activity.RESULT_OK)
		{
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		
		{	
			if ( requestCode == INTENT_SEARCH_BUDDY_INFO ){
				// result from searching buddies
			}else if ( requestCode == INTENT_NFC_CONTACT){
				Toast toast = Toast.makeText(getActivity(),
            			getActivity().getResources().getString(R.string.str_nfc_addbuddy_success), Toast.LENGTH_LONG);
				 toast.setGravity(Gravity.CENTER, 0, 0);
				 toast.show();
			}else if ( requestCode == INTENT_BUDDY_INFO ){
				// The returned intent must carry extras. A missing "delete" reads as false, so
				// nothing is removed; when true, the buddy with "uid" is dropped from the model
				// without reloading the database.
				Bundle bundle = data.getExtras();
				
				boolean isDelete = bundle.getBoolean("delete");  
				int uid = bundle.getInt("uid"); 
				if ( isDelete ){
					mBuddyListModel.deleteBuddy(uid);
					mAdapter.notifyDataSetChanged();
				}

			}
		}
	}	


	/**
	 * Started with INTENT_SEARCH_BUDDY_INFO, whose result branch in onActivityResult does nothing.
	 */
	public void gotoBuddyInfoActivity(int uid) {
		// 进入BuddyInfoActivity
		Intent intent = new Intent(getActivity(), BuddyInfoActivity.class);
		intent.putExtra("uid", uid);
		startActivityForResult(intent, INTENT_SEARCH_BUDDY_INFO);
		// Every launch in this fragment replaces the default transition with a fade in and fade
		// out.
		getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	

	public void gotoBuddyLogActivity(int uid) {
		Intent intent = new Intent(getActivity(), BuddyLogActivity.class);
		intent.putExtra("uid", uid);
		startActivity(intent);
		getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	private void goToGroupListActivity(){
		Intent intent = new Intent(getActivity(), GroupListActivity.class);
		// REORDER_TO_FRONT brings an existing group list activity forward instead of stacking a
		// second one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	
	
	public void onBtnAdd() {
		Intent intent = new Intent(getActivity(), AddBuddyUidActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	public void goToBuddyStatusActivity(){
		Intent intent = new Intent(getActivity(), BuddyNewActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	public void onBtnCall(int uid) {
		
		// uid 0 is ignored. With no network a short centered toast is shown; otherwise the main
		// frame starts the call, and nothing happens if no main frame exists.
		if ( uid != 0){
			if(NetMonitor.detectNetwork(getActivity()) == ProtoConst.NetType.NET_NONE){
				//当网络不可用时调用弹出toast提示
				Toast toast = Toast.makeText(getActivity(), R.string.str_status_net_broken, Toast.LENGTH_SHORT);
	        	 toast.setGravity(Gravity.CENTER, 0, 0);
	        	 toast.show();
			}
			else{
				MainFrame mainFrame = UIService.getInstance().getMainFrame();
				if(mainFrame != null)
				{
					mainFrame.goToCallActivity(uid);
				}
			}
		}
	}
	
	public void onBtnMatch()
	{
		Intent intent = new Intent( getActivity(), MatchActivity.class );
		startActivityForResult( intent, INTENT_MATCH_CONTACT );
		getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	@SuppressLint("NewApi")
	public void onBtnNfc()
	{
		// Three outcomes: no NFC hardware gives one toast, NFC switched off gives another, and
		// only when it is enabled does the NFC add-buddy screen open for a result.
		if(PhoneHelper.isSupportNFC(getActivity()))
		{
			NfcAdapter nfcDefaultAdapter = NfcAdapter.getDefaultAdapter(getActivity());
			if(nfcDefaultAdapter.isEnabled())
			{   
				Intent intent = new Intent( getActivity(), NfcAddBuddyActivity.class );
				startActivityForResult( intent, INTENT_NFC_CONTACT );
				getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
			else
			{
				Toast toast = Toast.makeText(getActivity(),
            			getActivity().getResources().getString(R.string.str_nfc_no_open), Toast.LENGTH_LONG);
				 toast.setGravity(Gravity.CENTER, 0, 0);
				 toast.show();
			}
		}
		else
		{
			Toast toast = Toast.makeText(getActivity(),
        			getActivity().getResources().getString(R.string.str_nfc_no_available), Toast.LENGTH_LONG);
			 toast.setGravity(Gravity.CENTER, 0, 0);
			 toast.show();
		}
	}
	//delete一个buddy
	public void removeBuddy( int buddy ){
		mBuddyListModel.deleteBuddy(buddy);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The adapter is notified once after all uids are added, not once per buddy.
	 */
	public void addBuddies( ArrayList<Integer> uids ){
		for ( int uid: uids )
		{
			addBuddy( uid );
		}
		mAdapter.notifyDataSetChanged();
	}

	private void addBuddy( int buddy ){
		mBuddyListModel.addBuddy(buddy, true);
	}
	
	/**
	 * The delay is cast to int for postTask. The flag is set after posting, so a second call
	 * before the task runs is ignored.
	 */
	public void refreshBuddies(long delay) {
		if (!mRefreshingBuddyList) {
			UpdateBuddiesTask task = new UpdateBuddiesTask();
			((BaseActivity) getActivity()).postTask(task, (int) delay);
			mRefreshingBuddyList = true;
		}
	}
	
	public class UpdateBuddiesTask implements  Runnable {
		@Override
		public void run() {
			// The flag is cleared before refreshing, so a refresh requested during or after this
			// run can post a new task.
			mRefreshingBuddyList = false;
			refreshBuddiesReal();
		}
	}
	/**
	 * Forces a full reload by setting the dirty flag before calling the gated refresh.
	 */
	public void filterBuddiesClick(){
		DBService.getInstance().setBuddyListDirty( true );
		refreshBuddiesReal();
	}
	private void refreshBuddiesReal()
	{	
		ProtoLog.log("BuddyListActivity.refreshBuddiesReal.");
		
		
		// The dirty flag is the only gate: while it is false, the model and view stay as they are.
		if ( !DBService.getInstance().isBuddyListDirty() )
			return;
		//buddies from buddylist table
		ProtoUInfo[] uinfos = DBService.getInstance().getBuddyTable().getAllBuddies();
		
		// The signed-in user's own row is skipped when the buddy table includes it.
		int myuid = ProtoMyInfo.getInstance().getUid();
		mBuddyListModel.clearUInfos();
		//刷新buddy list fragment的uinfos
		for ( int i = 0; i < uinfos.length; i++) {
			if ( myuid != uinfos[i].uid )
				mBuddyListModel.addBuddy(uinfos[i], true);		
		}
		
		//add phone contacts that are not buddies
		if ( TopcallSettings.getInstance().getShowContacts() == true){
			ArrayList<ProtoContact> contactInfos = DBService.getInstance().getContactTable().getContactsNotBuddy();
			mBuddyListModel.addContacts( contactInfos );
		}

		// Sorting runs after all buddies and contacts are added, before the adapter is told to
		// redraw.
		mBuddyListModel.sort();
		
		mAdapter.notifyDataSetChanged();
		
		//update guide view
		updateGuideView();
		
		// Cleared only after a successful rebuild, so a crash partway through leaves the list
		// marked dirty.
		DBService.getInstance().setBuddyListDirty( false );
	}
	
	private void updateGuideView(){
		//如果只有头部和底部，显示logo界面，否则显示正常listview模式
		if ( mBuddyListModel.size()<= 2){
			mlistBuddy.setSideIndexBarVisible( View.GONE );
			mRlGuide.setBackgroundResource(R.drawable.guide_logo );
			mRlGuide.setVisibility( View.VISIBLE );
		}
		else{
			mlistBuddy.setSideIndexBarVisible( View.VISIBLE );
			mRlGuide.setBackgroundResource(0);
			mRlGuide.setVisibility( View.GONE );
		}
	}
	
	//显示分享菜单
	private void showShareMenu(){
		
		// Rebuilt on every opening with only the Weibo invite item.
		mShareMenuList.clear();
		mShareMenuList.add(new TopcallContextMenuItem(CONTEXT_MENU_WEIBO, getActivity().getResources().getString(R.string.str_weibo_invite)));
		
		// The menu is anchored to this fragment's root view and titled with the recommend string.
		final TopcallContextMenu menu = new TopcallContextMenu(getActivity(), getView(), mShareMenuList, getActivity().getResources().getString(R.string.str_recommand_syrotix) );
		
		menu.setOnMenuItemClickListener(new TopcallContextMenu.onMenuItemClickListener() {
			
			@Override
			public void OnMenuItemClick(int menuId) {
				BuddyListActivity.this.onShareMenuItemClick(menuId);
			}
		});
		menu.show();
	}
	//分享菜单项处理
	private void onShareMenuItemClick(int menuId){
		switch( menuId ){
		case CONTEXT_MENU_SMS:
			sendSMSMessage( "" );
			break;
		case CONTEXT_MENU_WEIBO:
			sendShareMessage();
			break;
		default:
			break;
		}
	}
	
	
	
	private void sendSMSMessage( String mobile ){
		try{
			// An empty mobile gives "smsto:" with no recipient, so the user picks one in the SMS
			// app. Any failure to start it, such as no app handling the intent, is caught and
			// shown as a toast.
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:" + mobile));
			String msg = getActivity().getResources().getString(R.string.str_invite_sms); 
			smsIntent.putExtra("sms_body", msg );
			getActivity().startActivity(smsIntent);
			getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}catch( Exception e ){
			ProtoLog.log("BuddyListActivity.sendSMSMessage, exception:" + e.toString() );
			PopupUI.getInstance().showToast(getActivity(), getResources().getString( R.string.str_send_sms_failed ),Toast.LENGTH_SHORT );
		}
	}
	
	
	
	private TextObject getTextObj() {
         TextObject textObject = new TextObject();
         textObject.text = getSharedText();
         return textObject;
    }

	
	private String getSharedText(){
         // Wraps the app name in # marks and appends the invite text. With an app name "X" and
         // text "Y", the result is "#X#Y".
         String text = "#" + getActivity().getResources().getString(R.string.app_name) +"#" + getActivity().getResources().getString(R.string.str_invite_weibo);
        return text;
    }
	
	public void sendShareMessage(){
		// Registration and the Weibo app checks run only on the call that creates the API object.
		// Later calls go straight to sending, where a failed sendRequest still shows the
		// share-fail toast.
		if ( mWeiboShareAPI== null ){
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getActivity(), "YOUR_WEIBO_APP_KEY");
			if ( !mWeiboShareAPI.registerApp() ){
				ProtoLog.error("BuddyListActivity.sendShareMessage, registerApp failed.");
				PopupUI.getInstance().showToast(getActivity(), getActivity().getResources().getString( R.string.str_share_fail ), Toast.LENGTH_SHORT );
				return;
			}
			
			if ( !mWeiboShareAPI.isWeiboAppInstalled() || !mWeiboShareAPI.isWeiboAppSupportAPI() ){
				ProtoLog.error("BuddyListActivity.sendShareMessage, no weibo API.");
				
				PopupUI.getInstance().showToast(getActivity(), getActivity().getResources().getString( R.string.str_share_fail ), Toast.LENGTH_SHORT );
				return;
			}
		}
		
		
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = getTextObj();
  
        // 发送请求消息到微博，唤起微博分享界面
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // Each share request gets a transaction string from the current time in milliseconds.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        if ( !mWeiboShareAPI.sendRequest(request) ){
        	ProtoLog.error("BuddyListActivity.sendShareMessage, sendRequest failed." );
        	PopupUI.getInstance().showToast(getActivity(), getActivity().getResources().getString( R.string.str_share_fail ), Toast.LENGTH_SHORT );
        }
	}
	
	
	/**
	 * Fragment has no onNewIntent of its own, so this runs only when the hosting code forwards the
	 * intent. It creates and registers the API if needed, then lets the SDK dispatch the returned
	 * share result to onResponse.
	 */
	public void onNewIntent(Intent intent) {
		// 接收微博客户端分享后返回的数据
		if ( mWeiboShareAPI== null ){
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getActivity(), "YOUR_WEIBO_APP_KEY");
			mWeiboShareAPI.registerApp();
		}
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}
	
	@Override
	public void onResponse(BaseResponse baseResp) {
		// The switch has only a default case, so every share result code is ignored.
		switch (baseResp.errCode)
		{
			default:
				break;
		}
	}
	@Override
	public void onCancel() {}
	@Override
	public void onComplete(Bundle bundle) {
		ProtoLog.log("BuddyListActivity.onComplete." );
	}
	@Override
	public void onWeiboException(WeiboException e) {
		ProtoLog.log("BuddyListActivity.onWeiboException, e=" + e.getMessage() );
	}
	public void onImportContactsFinish(List<ProtoContact> mContactUInfoList) {
		
		// Rebuilds from the database tables rather than from the passed list, so imported contacts
		// appear once the contact table holds them.
		DBService.getInstance().setBuddyListDirty( true );
		refreshBuddiesReal( );
	}
	
	private void onContactBuddyClick( ProtoContact info ) {
		if ( info != null ){
			Intent intent = new Intent( getActivity(), ContactInfoActivity.class);
			// ContactInfoActivity receives only the mobile number, since unregistered contacts
			// have no uid.
			intent.putExtra("mobile", info.mobile);
			startActivity(intent);
			getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}
}
