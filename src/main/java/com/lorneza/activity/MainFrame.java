/*
 * The main tabbed screen. An action bar holds a speech button and an overflow menu. Below it, a
 * ViewPager shows three pages (message log, buddy list, fun), and a tab bar stays in step with
 * them. Tab clicks go through onTabSelected and switchToViewPage, and swipes go through
 * onViewPageSelected; both paths end in updateTabState, which owns mCurrentTabIndex.
 * initViewPagers fills mPagerList with FragmentInfo entries, and each createFragment stores the
 * fragment it builds into this frame's fields. The public callbacks forward to those fragments and
 * do nothing while a page's fragment is still null. Results from the scan, self-setting and
 * buddy-pick screens come back through onActivityResult.
 */
package com.lorneza.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorneza.adapter.MainPagerAdapter;
import com.lorneza.app.TopcallApplication;
import com.lorneza.app.TopcallSettings;
import com.lorneza.call.CallService;
import com.lorneza.db.DBService;
import com.lorneza.db.task.DBAddCalendarTask;
import com.lorneza.db.task.DBClearNewBuddyFlagTask;
import com.lorneza.group.GroupService;
import com.lorneza.login.LoginService;
import com.lorneza.model.CalendarItem;
import com.lorneza.notify.NotifyHelper;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLbsInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.ui.task.UICheckUpdateTask;
import com.lorneza.util.ContactsHelper;
import com.lorneza.util.DisplayHelper;
import com.lorneza.util.PhoneHelper;
import com.lorneza.util.PopupUI;
import com.lorneza.widget.PopupSpeechView;
import com.lorneza.widget.TopcallActionBar;
import com.lorneza.widget.TopcallDialog;
import com.lorneza.widget.TopcallTabBar;
import com.syrotix.R;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class MainFrame extends BaseActivity 
{
	/**
	 * Menu ids given to the action bar and matched in onActionItemClicked. The overflow button
	 * uses Integer.MAX_VALUE instead, so it cannot collide with these.
	 */
	private static final int MENU_HOME_SELF = 100;
	private static final int MENU_HOME_ADD_BUDDY = 101;
	private static final int MENU_HOME_SCAN = 102;
	private static final int MENU_HOME_CALENDAR = 103;
	private static final int MENU_SPEECH = 104;
	private static final int MENU_HOME_GROUP = 107;
	private static final int MENU_HOME_SETTING = 108;
	
	/**
	 * Request codes matched in onActivityResult. Only RESULT_OK results that carry a non-null
	 * extras bundle reach the switch there.
	 */
	public static final int INTENT_SCAN_RESULT_OK = 1;
	public static final int INTENT_SELF_SETTING = 2;
	public static final int INTENT_PICK_BUDDY_CALL = 100;
	public static final int INTENT_PICK_BUDDY_VOICEMAIL = 101;
	public static final int INTENT_PICK_BUDDY_CALENDAR = 102;
	
	/**
	 * Timer id passed to addTimer in onCreate and checked in onTimer.
	 */
	private static final int TIME_ID_CHECK_NICK = 1;
	
	/**
	 * Tab ids double as ViewPager page indexes and as indexes into mPagerList. This holds because
	 * initViewPagers adds the pages in this order and switchToViewPage passes the id straight to
	 * setCurrentItem.
	 */
	public static final int TAB_ITEM_HOME = 0;
	public static final int TAB_ITEM_BUDDY = 1;
	public static final int TAB_ITEM_FUN = 2;
	
	private TopcallActionBar mActionBar = null;
	
	private ViewPager mViewPager = null;
	private MainPagerAdapter mPagerAdapter = null;
	/**
	 * Page descriptors shared with MainPagerAdapter by reference. The list is filled after the
	 * adapter is built, so initViewPagers calls notifyDataSetChanged.
	 */
	private ArrayList<FragmentInfo> mPagerList = new ArrayList<FragmentInfo>();
	
	/**
	 * These stay null until FragmentInfo.createFragment or a setter assigns them, which is why
	 * every forwarding method checks for null first.
	 */
	private OutLogFragment mCallLogFragment = null;
	private BuddyListActivity mBuddyListFragment = null;
	private FunFragment mFunFragment = null;
	private TopcallTabBar mTabBar = null;
	
	/**
	 * Written by both switchToViewPage and updateTabState. onTabSelected and onKeyBack read it to
	 * know which page is showing.
	 */
	private int mCurrentTabIndex = 0;
	
	private Handler mHandler = null;
	/**
	 * Taken from the launching intent's "init" extra, defaulting to false. Only when it is true
	 * does onCreate call loginAndQueryData.
	 */
	private boolean mInitFirstTime = true;
	private PopupSpeechView mPopupSpeech = null;
	
	/**
	 * Double-back exit state. The first qualifying back press records the time and shows a toast.
	 * A second press within 5000 ms lets the key through.
	 */
	private boolean mDoubleBack = false;
	private long mDoubleBackStamp = 0;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_mainframe);
        
        initActionbar();
        
        mHandler = new Handler();
        PhoneHelper.printOutPx2dip(this);        
        mInitFirstTime = getIntent().getBooleanExtra("init", false);
        ProtoLog.log("MainFrame.onCreate, mInitFirstTime=" + mInitFirstTime);
        
        View view = getWindow().getDecorView();
        Bitmap dr = Bitmap.createBitmap(200, 200, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(dr);
        view.draw(canvas);
        
        mViewPager = (ViewPager)findViewById(R.id.viewpager);
        // The adapter receives mPagerList while it is still empty; initViewPagers fills it and
        // notifies the adapter afterwards.
        mPagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager(), mPagerList);
        mViewPager.setAdapter( mPagerAdapter );
        // Swipes update the tab and action bars through updateTabState, the same path a tab tap
        // ends in.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageSelected(int index) 
			{
				MainFrame.this.onViewPageSelected(index);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
        });
        
        // mTabBar must be set before initTabBar runs. initTabBar also calls
        // setActionBar(mActionBar), so initActionbar has to run before it, as it does above.
        mTabBar = (TopcallTabBar)findViewById(R.id.tab_bar);
        initTabBar();
        
        initViewPagers();
        
        LoginService.getInstance();        
        DBService dbsvc = DBService.getInstance();
        // Without a database service the frame finishes at once and skips contact import, the
        // update check and the nick prompt.
        if(dbsvc == null)
        {
        	ProtoLog.error("MainFrame.onCreate, dbsvc==null.");
        	finish();
        }
        else
        {
        	DBService.getInstance().setCallLogDirty(true);
        	LoginService.getInstance().importContacts(60000);
        	ContactsHelper.getInstance().startObserveContact();
        	// The progress dialog only applies to a fresh launch that has no buddies stored yet.
        	if(mInitFirstTime)
        	{
        		loginAndQueryData();
        	}
        	checkUpdate();
        	// The splash screen is closed once the main frame is built, unless it is already
        	// finishing.
        	if (UIService.getInstance().getSplashActivity() != null) 
        	{
    			SplashActivity activity = UIService.getInstance().getSplashActivity();
    			if (!activity.isFinishing()) 
    			{
    				UIService.getInstance().getSplashActivity().finish();
    			}
    		}
        	
        	// The nick prompt is armed only while the setting is on. popupNickSettingDialog turns
        	// the setting off once it actually shows the dialog.
        	if(TopcallSettings.getInstance().getPromptNickSetting())
        	{
        		addTimer(TIME_ID_CHECK_NICK, 15000, false);
        	}
        	
        }
    }

	/**
	 * Shows a progress dialog only when the buddy table is empty; it starts no login itself,
	 * because login is requested in onResume.
	 */
	private void loginAndQueryData() 
	{
		ProtoUInfo[] uInfos = DBService.getInstance().getBuddyTable().getAllBuddies();
		if(uInfos.length == 0)
		{
			PopupUI.getInstance().showProgressDialog(this, getResources().getString(R.string.str_prompt),
				getResources().getString(R.string.str_init_data), 10000);
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		ProtoLog.log("MainFrame.onResume.");
		
		// Registering on every resume makes UIService hand callbacks to the instance in front.
		// onDestroy clears this only if the reference still points here.
		UIService.getInstance().setViewId(UIService.UI_VIEW_MAIN_FRAME);
		UIService.getInstance().setMainFrame(this);
		
		mActionBar.setTitle(R.string.str_topcall);
		
		// Login is requested only when no login is in progress, none has succeeded, and the
		// session was not kicked off. A kicked-off session is therefore not re-logged here.
		if(!LoginService.getInstance().isLogining() && !LoginService.getInstance().isLogined() && !LoginService.getInstance().isKickoff())
		{
			ProtoLog.log("MainFrame.onresume, call login.");
			LoginService.getInstance().login();
		}
		
		// Badges are recounted on resume because counts may have changed while paused. Pending
		// notifications are cleared now that the main screen is visible.
		TopcallSettings.getInstance().setIsFirstPush(true);
		refreshTabUnhandledNumber(TAB_ITEM_FUN);
		refreshTabUnhandledNumber(TAB_ITEM_HOME);
		NotifyHelper.getInstance().clear();
		
		updateSelfMenuIcon();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		ProtoLog.log("OutLogFragment.onStop");
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// The UI service reference is cleared so nothing calls back into a destroyed frame, unless
		// another frame below has already resumed and set its own. Both the memory and the disk
		// image caches are emptied.
		if(UIService.getInstance().getMainFrame() == this)
		{
			UIService.getInstance().setMainFrame(null);
		}
		
		ImageLoader.getInstance().clearDiskCache();
		ImageLoader.getInstance().clearMemoryCache();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		switch (keyCode)
		{
			// There is no break after this case: when onKeyBack returns false, control falls into
			// default, and super handles the back key.
			case KeyEvent.KEYCODE_BACK:
				if(onKeyBack())
				{
					return true;
				}
			default:
				return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed results are handed to the superclass and ignored here.
		if (resultCode != Activity.RESULT_OK)     
        {   
            super.onActivityResult(requestCode, resultCode, data);   
            return;   
        }
		
        if ( data != null)
        {			
        	Bundle bundle = data.getExtras();
        	if (bundle!=null)
        	{
				switch (requestCode) 
				{
				case INTENT_SCAN_RESULT_OK:
				{
					if (resultCode == Activity.RESULT_OK&& data!=null) 
					{
						String result = bundle.getString("result");
						int buid = bundle.getInt("uid");
						// A uid of 0 means the scan found no user, so the returned "result" text
						// is shown as a toast. Any other uid opens that buddy's info page, tagged
						// as coming from "scan".
						if (buid == 0) 
						{
							Toast.makeText(this, result, Toast.LENGTH_LONG).show();
						} else 
						{
							Intent intent = new Intent(this,
									BuddyInfoActivity.class);
							intent.putExtra("uid", buid);
							intent.putExtra("from", "scan");
							startActivity(intent);
							overridePendingTransition(android.R.anim.fade_in,
									android.R.anim.fade_out);
						}
					}
					break;
				}
				case INTENT_PICK_BUDDY_CALL:
				{
					// Only the first picked uid is called; any further picks are ignored.
					int[] uids = bundle.getIntArray("uids");
					if(uids != null && uids.length != 0)
					{
						int uid = uids[0];
						goToCallActivity(uid);
					}
					break;
				}
				case INTENT_PICK_BUDDY_VOICEMAIL:
				{
					int[] uids = bundle.getIntArray("uids");
					if(uids != null && uids.length != 0)
					{
						// Several picks create a private group made of the picked uids plus the
						// user's own uid. For example, picks [7, 9] with own uid 5 send [7, 9, 5].
						// onGroupCreateRes is the frame's handler for a group creation result.
						if(uids.length != 1)
						{
							int myuid = ProtoMyInfo.getInstance().getUid();
							int[] uidlist = new int[uids.length + 1];
							for(int i = 0; i < uids.length; i++)
							{
								uidlist[i] = uids[i];
							}
							uidlist[uids.length] = myuid;
							
							LoginService.getInstance().createGroup(ProtoConst.GroupType.GPROP_TYPE_PRIVATE, "", uidlist, false, 0, 0, null, null, null);
							overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						}
						else
						{
							// A single pick opens the one-to-one log with that buddy instead of
							// creating a group.
							int peer = uids[0];
							Intent intent = new Intent(this, BuddyLogActivity.class);
							intent.putExtra("uid", peer);
							startActivity(intent);
							overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						}
					}
					break;
				}
				case INTENT_PICK_BUDDY_CALENDAR:
				{				
					int[] uids = bundle.getIntArray("uids");
					if(uids != null && uids.length == 0)
					{
					}
					break;
				}
				case INTENT_SELF_SETTING:
				{
					// The self-setting screen may have changed the portrait, so the overflow menu
					// icon is reloaded.
					updateSelfMenuIcon();
					break;
				}
				}
        	}
        }
        
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		// New intents are forwarded only to the buddy list page, and only once its fragment
		// exists.
		if(mBuddyListFragment != null)
		{
			mBuddyListFragment.onNewIntent( intent );
		}
	}
	
	private void initTabBar()
  	{
  	    // Items are added in tab-id order. The buddy tab's title reflects the ShowContacts
  	    // setting, which onTabSelected toggles.
  	    mTabBar.setTabItemCount(3);  
  	    
  	    
  	    mTabBar.addTabItem(TAB_ITEM_HOME, getResources().getString(R.string.str_msg));
  	    if(TopcallSettings.getInstance().getShowContacts())
  	    {
  	    	mTabBar.addTabItem(TAB_ITEM_BUDDY, getResources().getString(R.string.str_tab_all_buddy));
  	    }
  	    else
  	    {
  	    	mTabBar.addTabItem(TAB_ITEM_BUDDY, getResources().getString(R.string.str_tab_syrotix_buddy));	
  	    }
  	    mTabBar.addTabItem(TAB_ITEM_FUN, getResources().getString(R.string.str_view_fun));  	    
  	    mTabBar.setOnTabItemClickListener
  	    (
  	        	new TopcallTabBar.onTabItemClickListener() 
  	    		{
					@Override
					public void onTabItemSelected(int id, View v) 
					{
						MainFrame.this.onTabSelected(id);
					}
  	    		}
  	    );
  	    mTabBar.setCurrentTab(TAB_ITEM_HOME);	
  	    
  	    refreshTabUnhandledNumber( TAB_ITEM_HOME );
  	    refreshTabUnhandledNumber( TAB_ITEM_FUN );
  	    
  	    setActionBar(mActionBar);
  	}
  	
  	private void onTabSelected(int id)
  	{
  		// Tapping the buddy tab while it is already current toggles between showing all contacts
  		// and only app buddies. The choice is saved in settings, the tab is retitled, and the page
  		// is asked to refilter.
  		if(mCurrentTabIndex == TAB_ITEM_BUDDY && id == TAB_ITEM_BUDDY)
  		{
  			BuddyListActivity act = getBuddyListFragment();
  			if(act != null)
  			{
  				if(TopcallSettings.getInstance().getShowContacts())
  	  			{
  	  				TopcallSettings.getInstance().setShowContacts(false);
  	  				mTabBar.setTabTitle(TAB_ITEM_BUDDY, getResources().getString(R.string.str_tab_syrotix_buddy));
  	  			}
  	  			else
  	  			{
  	  				TopcallSettings.getInstance().setShowContacts(true);
  	  				mTabBar.setTabTitle(TAB_ITEM_BUDDY, getResources().getString(R.string.str_tab_all_buddy));
  	  			}
  	  			act.filterBuddiesClick();
  			}
  		}
  		
  		switchToViewPage(id);
  		updateTabState(id);
  	}
	
	private void initViewPagers()
	{
		// Clearing first keeps a repeated call from duplicating pages. The add order must match
		// the tab ids, because ids are used as page indexes.
		mPagerList.clear();
		FragmentInfo home_fragment = new FragmentInfo(TAB_ITEM_HOME, OutLogFragment.class);
		mPagerList.add( home_fragment );
		
		FragmentInfo multiple_fragment = new FragmentInfo(TAB_ITEM_BUDDY, BuddyListActivity.class);
		mPagerList.add( multiple_fragment );
		
		FragmentInfo fun_fragment = new FragmentInfo(TAB_ITEM_FUN, FunFragment.class);
		mPagerList.add( fun_fragment );

		mViewPager.setCurrentItem(TAB_ITEM_HOME);
		mPagerAdapter.notifyDataSetChanged();
	}
	
	private void initActionbar()
	{
		mActionBar = (TopcallActionBar)findViewById(R.id.action_bar);
		mActionBar.setDisplayShowHomeEnable(false);
		
		mActionBar.addMenu(R.drawable.speech_btn, MENU_SPEECH);
		// The overflow button; every menu item added below is attached to it through moreview. The
		// self item shows the user's own portrait, which updateSelfMenuIcon refreshes later.
		View moreview = mActionBar.addMenu(R.drawable.selector_actionbar_menu, Integer.MAX_VALUE);
		
		mActionBar.addMenuMoreItem(MENU_HOME_SELF, DisplayHelper.getPortraitDrawable(this, ProtoMyInfo.getInstance().getUid()),
				getResources().getString(R.string.str_myself), moreview);
		mActionBar.addMenuMoreItem(MENU_HOME_ADD_BUDDY, getResources().getDrawable(R.drawable.menu_add_buddy),
				getResources().getString(R.string.str_view_addbuddy_index), moreview);
		mActionBar.addMenuMoreItem(MENU_HOME_GROUP, getResources().getDrawable(R.drawable.menu_icon_create_group),
                getResources().getString(R.string.str_group_chat), moreview);
		mActionBar.addMenuMoreItem(MENU_HOME_SCAN, getResources().getDrawable(R.drawable.menu_scan),
                getResources().getString(R.string.str_scan), moreview);
		mActionBar.addMenuMoreItem(MENU_HOME_SETTING, getResources().getDrawable(R.drawable.self_setting_saft),
                getResources().getString(R.string.str_view_settings), moreview);
		mActionBar.setUnderLineDismiss();
		
		mActionBar.setActionListener(
				new TopcallActionBar.onActionListener() 
				{	
					@Override
					public void onActionClicked(View v, int id) 
					{
						onActionItemClicked( v, id );
					}
				}
		);
	}
	
	private void onActionItemClicked( View v, int id )
	{
		switch(id)
		{
			case MENU_HOME_ADD_BUDDY:
				onBtnAddBuddy();
				break;
				
			case MENU_HOME_SCAN:
				onBtnScan();
				break;
				
			case MENU_HOME_CALENDAR:
				gotoSelfCalendarActivity();
				break;
				
			case MENU_HOME_SELF:
				onBtnSelfSetting();
				break;

			case MENU_HOME_SETTING:
				onBtnSetting();
				break;
				
			case MENU_SPEECH:
				onBtnSpeech();
				break;
				
			case MENU_HOME_GROUP:
			{
				gotoGroupPick();
				break;
			}
		}
	}
	
	private void switchToViewPage(int id)
	{
		
		// Going from home (page 0) to fun (page 2), the pager is first set to the buddy page (1)
		// and then to the target.
		if(mCurrentTabIndex == TAB_ITEM_HOME 
		&& id == TAB_ITEM_FUN)
		{
			mViewPager.setCurrentItem( TAB_ITEM_BUDDY );
			mViewPager.invalidate();
		}

		mViewPager.setCurrentItem( id );
		mViewPager.invalidate();
        
        // When this is reached through goToBuddyListFragment, the tab bar updates only through the
        // page-change listener, which fires when the pager's current page actually changes.
        mCurrentTabIndex = id;
	}
	
	private void gotoSelfCalendarActivity()
	{
		Intent intent = new Intent(this, SelfCalendarActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	private void gotoGroupPick()
	{
		Intent intent = new Intent(this, GroupPickBuddyActivity.class);
		startActivity(intent);
		overridePendingTransition(
				android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	public void onBtnScan()
	{
		Intent intent = new Intent(this, QRCodeScanActivity.class);
		startActivityForResult(intent, INTENT_SCAN_RESULT_OK);
	}
	
	private void onBtnSpeech()
	{
		// A fresh popup is built on each press. onSpeechRes, onBeginOfSpeech and the back key act
		// on the most recent one.
		if(mPopupSpeech != null)
		{
			mPopupSpeech = null;
		}
		mPopupSpeech = new PopupSpeechView(this, getWindow().getDecorView());
		mPopupSpeech.show();
	}
	
	private void onBtnSelfSetting()
	{
		Intent intent = new Intent(this, SelfSettingActivity.class);
		startActivityForResult(intent, INTENT_SELF_SETTING);
		overridePendingTransition(
				android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	public void onBtnAddBuddy()
    {
		Intent intent = new Intent(this, AddBuddyUidActivity.class);
    	startActivity(intent);
    	overridePendingTransition(
				android.R.anim.fade_in, android.R.anim.fade_out);
    }
	
	/**
	 * Check-in and location events are relayed to the message log page; nothing happens if that
	 * page has not been created.
	 */
	public void onBtnCheckin()
	{
		if(mCallLogFragment != null)
		{
			mCallLogFragment.onBtnCheckin();
		}
	}
	
	public void onCheckinCancel()
	{
		if(mCallLogFragment != null)
		{
			mCallLogFragment.onCheckinCancel();
		}
	}
	
	public void onCheckinOK()
	{
		if(mCallLogFragment != null)
		{
			mCallLogFragment.onCheckinOK();
		}
	}
	
	public void onGetLocation(ProtoLbsInfo info)
	{
		if(mCallLogFragment != null)
		{
			mCallLogFragment.onGetLocation(info);
		}
		
		// The last known position is stored as floats for later group searches. A null info is
		// still forwarded but nothing is saved.
		if(info != null)
		{
			TopcallSettings.getInstance().setLastSeachGroupLat((float)info.lat);
			TopcallSettings.getInstance().setLastSeachGroupLot((float)info.lot);
		}
	}
	
	public void onGetLbsMapRes(String requestid)
	{
		if(mCallLogFragment != null)
		{
			mCallLogFragment.onGetLbsMapRes(requestid);
		}
	}
	
	public void onBtnSetting()
	{
		Intent intent = new Intent(this, CommonSettingActivity.class);
		startActivity(intent);
		overridePendingTransition(
				android.R.anim.fade_in, android.R.anim.fade_out);
	}
	private void onViewPageSelected(int index)
	{
		updateTabState(index);
	}
	
	/**
	 * Shared end point of tab taps and swipes. A tap calls this directly, and the page change it
	 * causes can call it again, so the database tasks below may be posted twice for one tap.
	 */
	private void updateTabState(int index)
	{
		mCurrentTabIndex = index;
		mActionBar.setCurrentTabIndex(mCurrentTabIndex);
  		// Opening the fun page clears the new-buddy flag, marks the latest calendar item old by
  		// re-saving it through a database task, and refreshes the page's red number.
  		if(mCurrentTabIndex == TAB_ITEM_FUN)
  		{
  			DBClearNewBuddyFlagTask task = new DBClearNewBuddyFlagTask();
  			DBService.getInstance().post(task);
  			
  			CalendarItem calendarItem = DBService.getInstance().getCalendarTable().getLatestCalendars( 0 );
  			if(calendarItem != null)
  			{
  				calendarItem.status = CalendarItem.STATUS_OLD;
  				DBAddCalendarTask dbTask = new DBAddCalendarTask( calendarItem );
  				DBService.getInstance().post( dbTask );
  			}
  			
  			if(mFunFragment != null)
  			{
  				mFunFragment.showRedNum();
  			}
  		}		
  		else if(mCurrentTabIndex == TAB_ITEM_HOME)
  		{
  			// Returning to the home page closes the message log's floating animation, if that page
  			// exists.
  			if(mCallLogFragment != null)
  			{
  				mCallLogFragment.closeFltAnimation();
  			}
  		}
  		mTabBar.setCurrentTab(mCurrentTabIndex);
	}
	
	public OutLogFragment getCallLogFragment()
	{
		return mCallLogFragment;
	}
	
	public BuddyListActivity getBuddyListFragment()
	{
		return mBuddyListFragment;
	}
	
	public FunFragment getFunFragment()
	{
		return mFunFragment;
	}
	
	public void setCallLogFragment(OutLogFragment log)
	{
		mCallLogFragment = log;
	}
	
	public void setBuddyListFragment(BuddyListActivity buddylist)
	{
		mBuddyListFragment = buddylist;
	}
	
	public void setFunFragment(FunFragment fun)
	{
		mFunFragment = fun;
	}
	
	public void addBuddies(final ArrayList<Integer> uids)
	{
		// Buddies are added only while UIService holds a main frame and the buddy page exists;
		// otherwise the uids are dropped.
		if(UIService.getInstance().getMainFrame() != null && mBuddyListFragment != null)
		{
			mBuddyListFragment.addBuddies( uids );
		}
	}
	
	private void popupNickSettingDialog()
	{
		int myuid = ProtoMyInfo.getInstance().getUid();
		// If the own uid is 0 or the own record is missing, no dialog appears and the prompt
		// setting stays on. onCreate then schedules the check again on the next launch.
		if(myuid != 0)
		{
			ProtoUInfo info = DBService.getInstance().getBuddyTable().getBuddy(myuid);
			if(info != null && !DisplayHelper.isNickInitiated(info))
			{
				TopcallDialog dialog = new TopcallDialog(this, getWindow().getDecorView(), "", getResources().getString(R.string.str_user_no_nick), TopcallDialog.STYLE_GRAY_GREEN);
				dialog.setOnBtnClickListener(new TopcallDialog.OnBtnClickListener(){
					@Override
					public void onBtnClick(int id) 
					{
						switch(id)
						{
							case TopcallDialog.ID_POSITIIVE_BTN:
							{
								goToSelfNickActivity();
								break;
							}
						}
					}
				});
				dialog.show(true);
				TopcallSettings.getInstance().setPromptNickSetting(false);
			}
		}		
	}
	
	@Override
	public void onTimer(int id)
	{
		super.onTimer(id);
		if(id == TIME_ID_CHECK_NICK)
		{
			popupNickSettingDialog();
		}
	}
	
	private void showBindMobileActivity()
	{
		Intent intent = new Intent(this, BindMobileEntranceActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	private void goToSelfNickActivity()
	{
		Intent intent = new Intent(this, SelfNickActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.anim_pullup, android.R.anim.fade_out);
	}
	
	public void goToBuddyListFragment()
	{
		switchToViewPage( TAB_ITEM_BUDDY );
	}
	
	public void goToBuddyInfoActivity( int uid )
	{
		Intent intent = new Intent(this, BuddyInfoActivity.class);
		intent.putExtra("uid", uid);
		startActivity(intent);			
	}
	
	public void goToCallActivity( int uid )
	{
		// Calling yourself does nothing. Otherwise there are three cases in order. A joined group
		// call brings up a dialog that can return to that group chat. An active call brings its
		// existing screen forward according to its type. With neither, a new call to the uid
		// starts.
		if(uid != TopcallSettings.getInstance().getUid())
		{
			boolean isTalking = CallService.getInstance().isTalking();
			boolean isGCalling = false;
			if(GroupService.getInstance().getState() == GroupService.STATE_JOINED)
			{
				isGCalling = true;
			}

			if(isGCalling)
			{
				TopcallDialog dialog = new TopcallDialog(this, getWindow().getDecorView(), getResources().getString(R.string.str_call_calling), getResources().getString(R.string.str_finish_current_call), TopcallDialog.STYLE_GRAY_GREEN);
				dialog.setOnBtnClickListener(new TopcallDialog.OnBtnClickListener(){

					@Override
					public void onBtnClick(int id) 
					{
						switch(id)
						{
							case TopcallDialog.ID_POSITIIVE_BTN:
							{
								Intent intent = new Intent(MainFrame.this, GroupChatActivity.class);
								intent.putExtra("action", "return-call");
								intent.putExtra("gid", GroupService.getInstance().getGid());
								// REORDER_TO_FRONT brings an existing group chat screen forward
								// instead of stacking a new one.
								intent.setFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
								startActivity(intent);
								overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
								break;
							}
						}
					}
					
				});
				dialog.show(true);
			}
			else if(isTalking)
			{
				int calltype = CallService.getInstance().getCallType();
				if(calltype == CallService.CALL_TYPE_CALL)
				{
					// The intent is built from the application context and flagged
					// REORDER_TO_FRONT to resume the running call screen.
					Intent intent = new Intent(TopcallApplication.context(), CallActivity.class);
					intent.putExtra("action", "return-call");
					intent.setFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
				else if(calltype == CallService.CALL_TYPE_GCALL)
				{
					Intent intent = new Intent(this, GroupChatActivity.class);
					intent.putExtra("action", "return-call");
					intent.putExtra("gid", GroupService.getInstance().getGid());
					intent.setFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
				overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
			}
			else
			{
				Intent intent = new Intent(this, CallActivity.class);
				intent.putExtra("action", "create-call");
				intent.putExtra("uid", uid);
				startActivity(intent);
				overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
			}
		}
	}
	
	public void checkRemindIconStatus()
	{
		refreshTabUnhandledNumber( TAB_ITEM_FUN );
	}
	
	public void refreshTabUnhandledNumber(int id)
	{
		// Badges are not touched while the app is in the background; onResume recounts both tabs
		// when the frame returns.
		if(PhoneHelper.isBackground( TopcallApplication.context() ))
		{
			ProtoLog.log("MainFrame.refreshTabUnhandledNumber, app in backgroup");
			return;
		}
		// Without a signed-in user there is no database to count from, and onCreate finishes.
		if(DBService.getInstance() == null)
		{
			return;
		}
		// The home tab shows the database's unhandled count as a number, or clears its badge when
		// the count is 0 or less.
		if(id == TAB_ITEM_HOME)
		{
			int num = DBService.getInstance().getAllUnHandledCount();
			if(num > 0)
			{
				mTabBar.setRedPoint(id, num, true, false);
			}			
			else
			{
				mTabBar.setRedPoint(id, num, false, false);
			}
		}
		else if(id == TAB_ITEM_FUN)
		{
			// The fun tab shows a dot with no number when a check-in stamp is set or any joined
			// group has unread items. For example, stamp 0 with 3 unread shows the dot; stamp 0
			// with 0 unread clears it. The fun page refreshes its notice in both cases.
			boolean hasCheckin = false;
			if(TopcallSettings.getInstance().getCheckinStamp() > 0)
			{
				hasCheckin = true;
			}
			
			int grpNews = DBService.getInstance().getJoinGroupTable().getUnread();
			if(!hasCheckin && grpNews <= 0)
			{
				mTabBar.setRedPoint(id, 0, false, false);
				if(mFunFragment != null)
    			{
    				mFunFragment.updateNotify();
    			}
			}
			else
			{
				mTabBar.setRedPoint(id, 0, false, true);
				if(mFunFragment != null)
    			{
    				mFunFragment.updateNotify();
    			}
			}
		}
	}
	
	/**
	 * Same home-tab badge logic as refreshTabUnhandledNumber, but the caller supplies the count,
	 * so the database is not queried.
	 */
	public void refreshHomeTabUnhandledNumber(int num)
	{
		if(PhoneHelper.isBackground( TopcallApplication.context()))
		{
			ProtoLog.log("MainFrame.refreshHomeTabUnhandledNumber, app in backgroup");
			return;
		}
		
		if(num > 0)
		{
			mTabBar.setRedPoint(TAB_ITEM_HOME, num, true, false);
		}			
		else
		{
			mTabBar.setRedPoint(TAB_ITEM_HOME, num, false, false);
		}
	}
	
	public void updateSelfMenuIcon()
	{
		mActionBar.updateIcon(MENU_HOME_SELF, DisplayHelper.getPortraitDrawable(this, ProtoMyInfo.getInstance().getUid()));
	}
	
	public void onGroupCreateRes(int result, long gid)
	{
		PopupUI.getInstance().stopProgressDialog();
		if(result == 0 && gid != 0)
		{
			Intent intent = new Intent(this, GroupLogActivity.class);
			intent.putExtra("gid", gid);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
		else
		{
			Toast toast = Toast.makeText(this, getResources().getString(R.string.str_create_group_failed), 
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	public void onSpeechRes(int uid, int type)
	{
		if(mPopupSpeech != null && mPopupSpeech.isShown())
		{
			mPopupSpeech.setUid(uid, type);
		}
	}
	
	/**
	 * Returns true to consume the key. An open speech popup is dismissed first. On the home tab,
	 * the message log page may handle the key itself. Otherwise the double-back rule applies, and
	 * a gap over 5000 ms restarts the window.
	 */
	private boolean onKeyBack()
	{
		boolean ret = true;
		
		if(mPopupSpeech != null && mPopupSpeech.isShown())
		{
			mPopupSpeech.dismiss();
		}
		else
		{
			switch(mCurrentTabIndex)
			{
				case TAB_ITEM_HOME:
				{
					if(mCallLogFragment != null)
					{
						if(mCallLogFragment.onKeyBack())
						{
							return ret;
						}
					}
					break;
				}
			}
			
			long now = System.currentTimeMillis();
			if(mDoubleBack
			&& now - mDoubleBackStamp <= 5000)
			{
				ret = false;
			}
			else
			{
				mDoubleBack = true;
				mDoubleBackStamp = now;
				Toast.makeText(this, R.string.str_doubleback, Toast.LENGTH_SHORT).show();
			}
		}
		return ret;
	}
	
	
	private void checkUpdate()
	{
		long now = System.currentTimeMillis();
		long update_stamp = TopcallSettings.getInstance().getUpdateStamp();
		// Three days is 259,200,000 ms, which fits in an int, so the product does not overflow.
		long interval = 3 * 24 * 3600 * 1000;
		// Either way an update check is posted 30000 ms later. Its flag is true, and the stored
		// stamp renewed, only when three days have passed since the last stamp.
		if(now - update_stamp >= interval)
		{
			UICheckUpdateTask task = new UICheckUpdateTask(true);
			mHandler.postDelayed(task, 30000);
			TopcallSettings.getInstance().setUpdateStamp(now);
		}
		else
		{
			UICheckUpdateTask task = new UICheckUpdateTask(false);
			mHandler.postDelayed(task, 30000);
		}
	}
	
	public void onBeginOfSpeech(boolean timeout)
	{
		if(mPopupSpeech != null)
		{
			mPopupSpeech.onBeginOfSpeech(timeout);
		}
	}
	
	/**
	 * A non-static inner class, so createFragment can write the frame's fragment fields directly.
	 */
	public class FragmentInfo
	{
		public int id = 0;
		public Fragment fragment = null;
		public Class clazz = null;
		
		public FragmentInfo(int id, Class clazz)
		{
			this.id = id;
			this.clazz = clazz;
		}
		
		// Creates the page fragment lazily and registers it with the frame by tab id
		public Fragment createFragment()
		{
			if(fragment == null)
			{
				try
				{
					// The page class needs a public no-argument constructor. If construction
					// fails, the error is logged and null is returned; fragment stays null, so the
					// next call tries again.
					Constructor constructor = clazz.getConstructor();
					fragment = (Fragment)constructor.newInstance();
					// The casts rely on each id being paired with its matching class, as
					// initViewPagers does.
					if(id == TAB_ITEM_BUDDY)
					{
						MainFrame.this.mBuddyListFragment = (BuddyListActivity)fragment;
					}
					else if(id == TAB_ITEM_HOME)
					{
						MainFrame.this.mCallLogFragment = (OutLogFragment)fragment;
					}
					else if(id == TAB_ITEM_FUN)
					{
						MainFrame.this.mFunFragment = (FunFragment)fragment;
					}
				}
				catch(Exception e)
				{
					ProtoLog.error("FragmentInfo.createFragment, exception:" + e.toString());
				}
			}
			return fragment;
		}
	}
}
