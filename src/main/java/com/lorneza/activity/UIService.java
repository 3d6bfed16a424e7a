/*
 * Keeps one shared registry that maps integer view ids to the activity objects behind each screen,
 * and tracks which view is current and which came before it. Callers store activities through the
 * set methods. They read them back through the matching get methods, or through getActiveActivity,
 * which picks the field that matches the current id. The current id starts as UI_VIEW_SPLASH, and
 * each setViewId call moves the old value into the previous id. clear drops many of the stored
 * references at once but leaves others, and both view ids, unchanged.
 */
package com.lorneza.activity;

public class UIService
{
	/**
	 * Initial value of the previous id; getActiveActivity has no case for -1, so an id of -1 would
	 * resolve to null.
	 */
	public final static int UI_VIEW_NONE = -1;
	/**
	 * Starting value of the current id, so before any setViewId call getActiveActivity returns
	 * whatever setSplashActivity stored, or null.
	 */
	public final static int UI_VIEW_SPLASH = 0;
	public final static int UI_VIEW_REGISTER = 1;
	/**
	 * The values are not contiguous: 2, 5, 6 and 8 have no constant, and getActiveActivity treats
	 * any such value like the default case and returns null.
	 */
	public final static int UI_VIEW_FUN = 3;
	public final static int UI_VIEW_PRIVACY_SETTING = 4;
	public final static int UI_VIEW_BUDDY_PICK = 7;
	public final static int UI_VIEW_CALL = 9;
	public final static int UI_VIEW_CALLIN = 10;
	public final static int UI_VIEW_BUDDY_INFO = 11;
	public final static int UI_VIEW_NEW_BUDDY = 13;
	public final static int UI_VIEW_BUDDY_ADD_UID = 14;
	public final static int UI_VIEW_BUDDY_ADD_CITY = 15;
	public final static int UI_VIEW_SELF_INFO = 20;
	public final static int UI_VIEW_SELF_NICK = 21;
	public final static int UI_VIEW_SELF_SIGN = 22;
	public final static int UI_VIEW_SELF_ADDR = 23;
	public final static int UI_VIEW_SELF_EDU = 24;
	public final static int UI_VIEW_SELF_ACT = 25;
	/**
	 * This constant and UI_VIEW_SELF_CAREER share the value 26, and a switch can hold only one
	 * case per value; with the current code an id of 26 from either constant resolves to
	 * mSelfCareerActivity.
	 */
	public final static int UI_VIEW_SELF_CALENDAR = 26;
	public final static int UI_VIEW_SELF_CAREER = 26;
	public final static int UI_VIEW_PASSPORT = 27;
	public final static int UI_VIEW_GROUP_CHAT = 30;
	public final static int UI_VIEW_GROUP_SETTING = 31;
	public final static int UI_VIEW_GROUP_NAME = 32;
	public final static int UI_VIEW_GROUP_NEW = 34;
	public final static int UI_VIEW_BUDDY_CALENDAR_LIST = 40;
	public final static int UI_VIEW_CALENDAR_ADD = 41;
	public final static int UI_VIEW_MATCH = 50;
	public final static int UI_VIEW_MAIN_FRAME = 71;
	public final static int UI_VIEW_BUDDY_LIST = 72;
	public final static int UI_VIEW_BUDDY_HISTORY_LOG = 73;
	public final static int UI_VIEW_REG_ENTRY = 74;
	public final static int UI_VIEW_PASSPORT_LOGIN = 75;
	public final static int UI_VIEW_CALENDAR_LIST = 76;
	public final static int UI_VIEW_CALENDAR_EDIT = 77;
	public final static int UI_VIEW_INIT_NICK = 78;
	public final static int UI_VIEW_FEEDBACK = 79;
	public final static int UI_VIEW_SEARCH_RESULT = 80;
	public final static int UI_VIEW_GROUP_PICK_BUDDY = 81;
	public final static int UI_VIEW_GROUP_LIST = 82;
	public final static int UI_VIEW_ABOUT = 83;
	public final static int UI_VIEW_CALL_HELP = 84;
	public final static int UI_VIEW_TARIFF = 85;
	public final static int UI_VIEW_CROWD = 86;
	public final static int UI_VIEW_SCAN = 87;
	public final static int UI_VIEW_MY_INFO = 88;
	public final static int UI_VIEW_SAFETY_SETTING = 89;
	public final static int UI_VIEW_BIND_MOBILE = 90;
	public final static int UI_VIEW_VERIFY_BIND = 91;
	public final static int UI_VIEW_BIND_MOBILE_ENTRANCE = 92;
	public final static int UI_VIEW_MOBILE_BIND_INFO = 93;
	public final static int UI_VIEW_SET_REMARK = 95;
	public final static int UI_VIEW_RING_WEB = 96;
	public final static int UI_VIEW_RING_SETTING = 97;
	public final static int UI_VIEW_CHANGE_PASSWORD = 99;
	public final static int UI_VIEW_BULLETIN = 100;
	public final static int UI_VIEW_VOICE_MAIL = 101;
	public final static int UI_VIEW_BULLETIN_WEB_PAGE = 102;
	public final static int UI_VIEW_COMMON_SETTINGS = 103;
	public final static int UI_VIEW_MY_QRCODE = 104;
	public final static int UI_VIEW_NFC_ADD_BUDDY = 105;
	public final static int UI_VIEW_SELF_SETTING = 106;
	public final static int UI_VIEW_GROUP_LOG = 107;
	public final static int UI_VIEW_TOPCALL_BUDDY_LIST = 108;
	public final static int UI_VIEW_CONTACT_INFO = 109;
	public final static int UI_VIEW_LBS = 110;
	public final static int UI_VIEW_SELF_PORTRAIT_EDITOR = 111;
	
	/**
	 * From here on the values are not declared in numeric order (196, 195, 192, 190, 191, 201, 200
	 * appear in that sequence), so search the whole list for a free value before adding a new id.
	 */
	public final static int UI_VIEW_GAME_CENTER = 150;
	public final static int UI_VIEW_GAME_PLAY = 151;
	public final static int UI_VIEW_CHECKIN = 160;
	public final static int UI_VIEW_BBS_CENTER = 170;
	public final static int UI_VIEW_BBS_CREATE = 171;
	public final static int UI_VIEW_F2RD = 180;
	public final static int UI_VIEW_BBS_SET_TAG = 193;
	public final static int UI_VIEW_BBS_SET_INTRO = 194;
	public final static int UI_VIEW_GROUP_NEWS = 196;
	public final static int UI_VIEW_REMIND = 195;
	public final static int UI_VIEW_PUB_GROUP_INFO = 192;
	public final static int UI_VIEW_PARTY_CENTER = 190;
	public final static int UI_VIEW_PARTY_CREATE = 191;
	public final static int UI_VIEW_LBZ_CREATE = 201;
	public final static int UI_VIEW_LBZ = 200;
	public final static int UI_VIEW_WEB = 210;
	public final static int UI_VIEW_IMAGE_BUCKET = 211;
	public final static int UI_VIEW_CARD_PICK = 212;
	public final static int UI_VIEW_ADD_BUDDY_MAG = 213;
	public final static int UI_VIEW_SHOW_BIG_IMAGE = 214;
	
	/**
	 * Shared instance, null until getInstance runs for the first time.
	 */
	private static UIService s_instance = null;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call; the
	 * implicit constructor leaves every field at the initial value declared below.
	 */
	public static UIService getInstance()
	{
		// Once the instance exists this branch returns at once; the else branch runs only while
		// the field is still null and stores the new object so that later calls take this path.
		if (s_instance != null)
		{
			return s_instance;
		}
		else
		{
			s_instance = new UIService();
		}
		return s_instance;
	}
	
	/**
	 * Current view id; setViewId changes it, and getActiveActivity switches on it to choose which
	 * field to return.
	 */
	private int mViewID = UI_VIEW_SPLASH;
	/**
	 * Previous view id, written either by setViewId (with the old current value) or directly by
	 * setPrevViewID; getPrevViewID is the only reader in this class.
	 */
	private int mPrevViewID = UI_VIEW_NONE;
	/**
	 * Each activity field below starts as null and holds whatever reference its setter was last
	 * given, null included; this class never creates an activity itself.
	 */
	private SplashActivity mSplashActivity = null;
	private RegisterEntryActivity mRegEntryActivity = null;
	private RegisterActivity mRegActivity = null;
	private MainFrame mMainFrame = null;
	private CallActivity mCallActivity = null;
	private BuddyInfoActivity mBuddyInfoActivity = null;
	private BuddyPickActivity mBuddyPickActivity = null;
	private AddBuddyUidActivity mAddBuddyUidActivity = null;
	private BuddyAddCityActivity mBuddyAddCityActivity = null;
	private BuddyNewActivity mNewBuddyActivity = null;
	private SelfInfoActivity mSelfInfoActivity = null;
	private SelfNickActivity mSelfNickActivity = null;
	/**
	 * The country activity is the one returned for UI_VIEW_SELF_ADDR; the province and city
	 * activities on the next two lines have no view id case and are reachable only through their
	 * own getters.
	 */
	private SelfCountryActivity mSelfCountryActivity = null;
	private SelfProvinceActivity mSelfProvinceActivity = null;
	private SelfCityActivity mSelfCityActivity = null;
	private SelfEduActivity mSelfEduActivity = null;
	private SelfStatusActivity mSelfActActivity = null;
	private SelfCareerActivity mSelfCareerActivity = null;
	private PassportBindActivity mPassportActivity = null;
	private GroupChatActivity mGroupChatActiviy = null;
	private GroupSettingActivity mGroupSettingActivity = null;
	private GroupNameActivity mGroupNameActivity = null;
	/**
	 * Holds a BuddyCalendarActivity and answers UI_VIEW_BUDDY_CALENDAR_LIST through
	 * setCalendarListActivity and getCalendarListActivity, while mReserveActivity below holds a
	 * SelfCalendarActivity and answers UI_VIEW_CALENDAR_LIST.
	 */
	private BuddyCalendarActivity mBuddyCalendarListActivity = null;
	private CalendarEditActivity mCalendarEditActivity = null;
	private MatchActivity mMatchActivity = null;
	/**
	 * Accessed as get and setBuddyHistoryLogActivity and returned for UI_VIEW_BUDDY_HISTORY_LOG.
	 */
	private BuddyLogActivity mBuddyCallLogActivity = null;
	private PassportLoginActivity mLoginActivity = null;
	private SelfCalendarActivity mReserveActivity = null;
	private InitNickActivity mInitNickActivity = null;
	/**
	 * UI_VIEW_FEEDBACK has no case in getActiveActivity, so this reference is reachable only
	 * through getFeedBackActivity; clear does not reset it either.
	 */
	private FeedBackActivity mFeedBackActivity = null;
	private SearchResultActivity mSearchResultActivity = null;
	private PrivacySettingActivity mPrivacySettingActivity = null;
	private GroupPickBuddyActivity mPickBuddyActivity = null;
	private GroupListActivity mGroupListActivity = null;
	private AboutActivity mAboutActivity = null;
	private TariffActivity mTariffActivity = null;
	private CrowdActivity mCrowdActivity = null;
	private QRCodeScanActivity mQrCodeScanActivity = null;
	private SafetySettingActivity mSafetySettingActivity = null;
	private BindMobileActivity mBindMobileActivity = null;
	private BindMobileEntranceActivity mBindMobileEntranceActivity = null;
	private VerifyBindActivity mVerifyBindActivity = null;
	/**
	 * Accessed through setMobileBindInfoActivity and getMobileBindInfoActivity and returned for
	 * UI_VIEW_MOBILE_BIND_INFO.
	 */
	private MobileBindInfoActivity mChangeMobileEntranceActivity = null;
	private SetRemarkActivity mSetRemarkActivity = null;
	private RingWebActivity mRingWebActivity = null;
	private RingSettingActivity mRingSettingActivity = null;
	private BulletinActivity mBulletinActivity = null;
	private ChangePasswordActivity mChangePasswordActivity = null;
	private VoiceMailActivity mVoiceMailActivity = null;
	private CommonSettingActivity mCommonSettingActivity = null;
	/**
	 * UI_VIEW_MY_QRCODE has no case, so this reference is reachable only through
	 * getMyQRCodeActivity; clear does reset it.
	 */
	private MyQRCodeActivity mMyQRCodeActivity = null;
	private NfcAddBuddyActivity mNfcAddBuddyActivity = null;
	private SelfSettingActivity mSelfSettingActivity = null;
	private GroupLogActivity mGroupLogActivity = null;
	private TopcallBuddyListActivity mTopcallBuddyListActivity = null;
	private LbsActivity mLbsActivity = null;
	private ContactInfoActivity mContactInfoActivity = null;
	private SelfPortraitEditorActivity mSelfPortraitEditorActivity = null;
	private GameCenterActivity mGameCenterActivity = null;
	private GamePlayActivity mGamePlayActivity = null;
	private CheckinActivity mCheckinActivity = null;
	private BbsCenterActivity mBbsCenterActivity = null;
	private BbsCreateActivity mBbsCreateActivity = null;
	private F2rdActivity mF2rdActivity = null;
	/**
	 * UI_VIEW_PARTY_CENTER has no case, so getActiveActivity never returns this field;
	 * getPartyCenterActivity reads it.
	 */
	private PartyCenterActivity mPartyCenterActivity = null;
	private PartyCreateActivity mPartyCreateActivity = null;
	private PubGroupInfoActivity mPubGroupInfoActivity = null;
	private BbsTagSetActivity mBbsTagSetActivity = null;
	private BbsIntroSetActivity mBbsIntroSetActivity = null;
	private RemindActivity mRemindActivity = null;
	private WebActivity mWebActivity = null;
	private LbzActivity mLbzActivity = null;
	private LbzCreateActivity mLbzCreateActivity = null;
	private ImageBucketActivity mImageBucketActivity = null;
	private CardPickActivity mCardPickActivity = null;
	private GroupNewsActivity mGroupNewsActivity = null;
	private AddBuddyMsgActivity mAddBuddyMsgActivity = null;
	private ShowBigImageActivity mShowBigImageActivity = null;
	
	public void setViewId(int viewId)
	{
		// The old current id must be saved before it is overwritten. Example: starting from
		// splash, setViewId(71) leaves previous 0 and current 71. A second setViewId(71) then
		// makes both 71, so repeating an id loses the earlier previous value.
		mPrevViewID = mViewID;
		mViewID = viewId;
	}
	
	/**
	 * Returns the id last passed to setViewId, or UI_VIEW_SPLASH (0) if setViewId has not been
	 * called.
	 */
	public int getViewId()
	{
		return mViewID;
	}
	
	/**
	 * Overwrites only the previous id and leaves the current one alone; the next setViewId call
	 * replaces this value with the id that is then current.
	 */
	public void setPrevViewID(int viewID) 
	{
		mPrevViewID = viewID;
	}
	
	/**
	 * Returns -1 (UI_VIEW_NONE) until setViewId or setPrevViewID has stored something else.
	 */
	public int getPrevViewID()
	{
		return mPrevViewID;
	}
	
	// Returns the activity registered for the current view id, or null if none is mapped.
	public BaseActivity getActiveActivity()
	{
		// Starts as null, so an id with an empty case or no case returns null.
		BaseActivity activity = null;
		
		// Ids with no case here fall to default and return null. These are UI_VIEW_NONE,
		// UI_VIEW_CALLIN, UI_VIEW_SELF_SIGN, UI_VIEW_GROUP_NEW, UI_VIEW_CALENDAR_ADD,
		// UI_VIEW_FEEDBACK, UI_VIEW_MY_QRCODE, UI_VIEW_PARTY_CENTER and any
		// unlisted value. Adding a case needs a value no other case already uses, or the switch
		// will not compile.
		switch(mViewID)
		{
			// Each case only reads a field. The result is therefore null whenever the matching
			// setter was never called, was given null, or clear has reset that field.
			case UI_VIEW_SPLASH:
				activity = mSplashActivity;
				break;
				
			case UI_VIEW_REGISTER:
				activity = mRegActivity;
				break;
				
			case UI_VIEW_MAIN_FRAME:
				activity = mMainFrame;
				break;
			case UI_VIEW_CALL:
				activity = mCallActivity;
				break;
			case UI_VIEW_BUDDY_INFO:
				activity = mBuddyInfoActivity;
				break;
			case UI_VIEW_BUDDY_PICK:
				activity = mBuddyPickActivity;
				break;
			case UI_VIEW_BUDDY_ADD_UID:
				activity = mAddBuddyUidActivity;
				break;
			case UI_VIEW_BUDDY_ADD_CITY:
				activity = mBuddyAddCityActivity;
				break;
			case UI_VIEW_NEW_BUDDY:
				activity = mNewBuddyActivity;
				break;
			case UI_VIEW_SELF_INFO:
				activity = mSelfInfoActivity;
				break;
			case UI_VIEW_SELF_NICK:
				activity = mSelfNickActivity;
				break;
			
			// Only the country activity answers for the address view; the province and city
			// activities are never returned here.
			case UI_VIEW_SELF_ADDR:
				activity = mSelfCountryActivity;
				break;
			case UI_VIEW_SELF_EDU:
				activity = mSelfEduActivity;
				break;
			case UI_VIEW_SELF_ACT:
				activity = mSelfActActivity;
				break;
			// Because UI_VIEW_SELF_CALENDAR also equals 26, this case answers for that constant as
			// well.
			case UI_VIEW_SELF_CAREER:
				activity = mSelfCareerActivity;
				break;
			case UI_VIEW_PASSPORT:
				activity = mPassportActivity;
				break;
			case UI_VIEW_GROUP_CHAT:
				activity = mGroupChatActiviy;
				break;
			case UI_VIEW_GROUP_SETTING:
				activity = mGroupSettingActivity;
				break;
			case UI_VIEW_GROUP_NAME:
				activity = mGroupNameActivity;
				break;
			case UI_VIEW_BUDDY_CALENDAR_LIST:
				activity = mBuddyCalendarListActivity;
				break;
			case UI_VIEW_MATCH:
				activity = mMatchActivity;
				break;
			case UI_VIEW_BUDDY_HISTORY_LOG:
				activity = mBuddyCallLogActivity;
				break;
			case UI_VIEW_PASSPORT_LOGIN:
				activity = mLoginActivity;
				break;
			// This id maps to mReserveActivity, the SelfCalendarActivity, not to the buddy
			// calendar field used by the UI_VIEW_BUDDY_CALENDAR_LIST case above.
			case UI_VIEW_CALENDAR_LIST:
				activity = mReserveActivity;
				break;
			case UI_VIEW_CALENDAR_EDIT:
				activity = mCalendarEditActivity;
				break;
			case UI_VIEW_INIT_NICK:
				activity = mInitNickActivity;
				break;
			case UI_VIEW_REG_ENTRY:
				activity = mRegEntryActivity;
				break;
			case UI_VIEW_SEARCH_RESULT:
				activity = mSearchResultActivity;
				break;
			case UI_VIEW_GROUP_PICK_BUDDY:
				activity = mPickBuddyActivity;
				break;
			// This id has a case but no field, so it returns null; the same holds for
			// UI_VIEW_CALL_HELP, UI_VIEW_MY_INFO and UI_VIEW_BULLETIN_WEB_PAGE below.
			case UI_VIEW_FUN:
				break;
			case UI_VIEW_GROUP_LIST:
				activity = mGroupListActivity;
				break;
			case UI_VIEW_ABOUT:
				activity = mAboutActivity;
				break;
			case UI_VIEW_CALL_HELP:
				break;
			case UI_VIEW_TARIFF:
				activity = mTariffActivity;
				break;
			case UI_VIEW_CROWD:
				activity = mCrowdActivity;
				break;
			case UI_VIEW_SCAN:
				activity = mQrCodeScanActivity;
				break;
			case UI_VIEW_MY_INFO:
				break;
			case UI_VIEW_SAFETY_SETTING:
				activity = mSafetySettingActivity;
				break;
			case UI_VIEW_BIND_MOBILE:
				activity = mBindMobileActivity;
				break;
			case UI_VIEW_VERIFY_BIND:
				activity = mVerifyBindActivity;
				break;
			case UI_VIEW_BIND_MOBILE_ENTRANCE:
				activity = mBindMobileEntranceActivity;
				break;
			case UI_VIEW_PRIVACY_SETTING:
				activity = mPrivacySettingActivity;
				break;
			case UI_VIEW_MOBILE_BIND_INFO:
				activity = mChangeMobileEntranceActivity;
				break;
			case UI_VIEW_SET_REMARK:
				activity = mSetRemarkActivity;
				break;	
			case UI_VIEW_RING_WEB:
				activity = mRingWebActivity;
				break;	
			case UI_VIEW_RING_SETTING:
				activity = mRingSettingActivity;
				break;
			case UI_VIEW_BULLETIN:
				activity = mBulletinActivity;
				break;
			case UI_VIEW_CHANGE_PASSWORD:
				activity = mChangePasswordActivity;
				break;
			case UI_VIEW_VOICE_MAIL:
				activity = mVoiceMailActivity;
				break;
			case UI_VIEW_BULLETIN_WEB_PAGE:
				break;
			case UI_VIEW_COMMON_SETTINGS:
				activity = mCommonSettingActivity;
				break;
			case UI_VIEW_NFC_ADD_BUDDY:
				activity = mNfcAddBuddyActivity;
				break;
			case UI_VIEW_SELF_SETTING:
				activity = mSelfSettingActivity;
				break;
			case UI_VIEW_GROUP_LOG:
				activity = mGroupLogActivity;
				break;
			case UI_VIEW_TOPCALL_BUDDY_LIST:
				activity = mTopcallBuddyListActivity;
				break;
			case UI_VIEW_LBS:
				activity = mLbsActivity;
				break;
			case UI_VIEW_CONTACT_INFO:
				activity = mContactInfoActivity;
				break;	
			case UI_VIEW_SELF_PORTRAIT_EDITOR:
				activity = mSelfPortraitEditorActivity;
				break;	
			case UI_VIEW_GAME_CENTER:
				activity = mGameCenterActivity;
				break;	
			case UI_VIEW_GAME_PLAY:
				activity = mGamePlayActivity;
				break;	
			case UI_VIEW_CHECKIN:
				activity = mCheckinActivity;
				break;	
			case UI_VIEW_BBS_CENTER:
				activity = mBbsCenterActivity;
				break;
			case UI_VIEW_BBS_CREATE:
				activity = mBbsCreateActivity;
				break;
			case UI_VIEW_F2RD:
				activity = mF2rdActivity;
				break;
			case UI_VIEW_PUB_GROUP_INFO:
				activity = mPubGroupInfoActivity;
				break;	
			case UI_VIEW_BBS_SET_TAG:
				activity = mBbsTagSetActivity;
				break;	
			case UI_VIEW_BBS_SET_INTRO:
				activity = mBbsIntroSetActivity;
				break;
			case UI_VIEW_REMIND:
				activity = mRemindActivity;
				break;
			case UI_VIEW_GROUP_NEWS:
				activity = mGroupNewsActivity;
				break;	
			case UI_VIEW_LBZ:
				activity = mLbzActivity;
				break;	
			case UI_VIEW_LBZ_CREATE:
				activity = mLbzCreateActivity;
				break;	
			case UI_VIEW_PARTY_CREATE:
				activity = mPartyCreateActivity;
				break;
			case UI_VIEW_WEB:
				activity = mWebActivity;
				break;	
			case UI_VIEW_IMAGE_BUCKET:
				activity = mImageBucketActivity;
				break;	
			case UI_VIEW_CARD_PICK:
				activity = mCardPickActivity;
				break;	
			case UI_VIEW_ADD_BUDDY_MAG:
				activity = mAddBuddyMsgActivity;
				break;	
			case UI_VIEW_SHOW_BIG_IMAGE:
				activity = mShowBigImageActivity;
				break;
			// Reached by the ids listed in the comment above the switch and by any other integer,
			// leaving the initial null in place.
			default:
				break;
		}
		// Callers have to handle null, since unregistered fields, cleared fields, empty cases and
		// unknown ids all produce it.
		return activity;
	}
	
	/**
	 * clear does not reset the splash field, so after clear getActiveActivity still returns it for
	 * UI_VIEW_SPLASH until this setter is called again.
	 */
	public void setSplashActivity(SplashActivity activity)
	{
		mSplashActivity = activity;
	}
	
	public SplashActivity getSplashActivity()
	{
		return mSplashActivity;
	}
	
	/**
	 * Storing a reference here makes it the result of getActiveActivity whenever the current id is
	 * UI_VIEW_REGISTER; the other setters work the same way for their own ids, where a case
	 * exists.
	 */
	public void setRegActivity(RegisterActivity activity)
	{
		mRegActivity = activity;
	}
	public RegisterActivity getRegActivity()
	{
		return mRegActivity;
	}
	
	public void setRegEntryActivity(RegisterEntryActivity activity)
	{
		mRegEntryActivity = activity;
	}
	
	public RegisterEntryActivity getRegEntryActivity()
	{
		return mRegEntryActivity;
	}
		
	/**
	 * clear keeps the call activity, and it also keeps the buddy pick, add-by-uid, add-by-city and
	 * new buddy activities set below.
	 */
	public void setCallActivity(CallActivity activity)
	{
		mCallActivity = activity;
	}
	
	public CallActivity getCallActivity()
	{
		return mCallActivity;
	}
	
	public void setBuddyInfoActivity(BuddyInfoActivity activity)
	{
		mBuddyInfoActivity = activity;
	}
	
	public BuddyInfoActivity getBuddyInfoActivity()
	{
		return mBuddyInfoActivity;
	}
	
	public void setBuddyPickActivity(BuddyPickActivity activity)
	{
		mBuddyPickActivity = activity;
	}
	
	public BuddyPickActivity getBuddyPickActivity()
	{
		return mBuddyPickActivity;
	}
	
	public void setAddBuddyUidActivity(AddBuddyUidActivity activity)
	{
		mAddBuddyUidActivity = activity;
	}
	
	public AddBuddyUidActivity getAddBuddyUidActivity()
	{
		return mAddBuddyUidActivity;
	}
	
	public void setBuddyAddCityActivity(BuddyAddCityActivity activity)
	{
		mBuddyAddCityActivity = activity;
	}
	
	public BuddyAddCityActivity getBuddyAddCityActivity()
	{
		return mBuddyAddCityActivity;
	}
	
	public void setFeedBackActivity(FeedBackActivity activity)
	{
		mFeedBackActivity = activity;
	}
	
	public FeedBackActivity getFeedBackActivity()
	{
		return mFeedBackActivity;
	}
	
	public void setNewBuddyActivity(BuddyNewActivity activity)
	{
		mNewBuddyActivity = activity;
	}
	
	public BuddyNewActivity getNewBuddyActivity()
	{
		return mNewBuddyActivity;
	}
	
	public void setSelfInfoActivity(SelfInfoActivity activity)
	{
		mSelfInfoActivity = activity;
	}
	
	public SelfInfoActivity getSelfInfoActivity()
	{
		return mSelfInfoActivity;
	}
	
	public void setSelfNickActivity(SelfNickActivity activity)
	{
		mSelfNickActivity = activity;
	}
	
	public SelfNickActivity getSelfNickActivity()
	{
		return mSelfNickActivity;
	}
	
	/**
	 * Country, province and city are stored separately, and clear resets none of the three.
	 */
	public void setSelfCountryActivity(SelfCountryActivity activity)
	{
		mSelfCountryActivity = activity;
	}
	
	public void setSelfProvinceActivity(SelfProvinceActivity activity)
	{
		mSelfProvinceActivity = activity;
	}
	
	public void setSelfCityActivity(SelfCityActivity activity)
	{
		mSelfCityActivity = activity;
	}
	
	public SelfCountryActivity getSelfCountryActivity()
	{
		return mSelfCountryActivity;
	}
	
	public SelfProvinceActivity getSelfProvinceActivity()
	{
		return mSelfProvinceActivity;
	}
	
	public SelfCityActivity getSelfCityActivity()
	{
		return mSelfCityActivity;
	}
	
	public void setSelfEduActivity(SelfEduActivity activity)
	{
		mSelfEduActivity = activity;
	}
	
	public SelfEduActivity getSelfEduActivity()
	{
		return mSelfEduActivity;
	}
	
	/**
	 * The field mSelfActActivity holds a SelfStatusActivity, and getActiveActivity returns it for
	 * UI_VIEW_SELF_ACT.
	 */
	public void setSelfActActivity(SelfStatusActivity activity)
	{
		mSelfActActivity = activity;
	}
	
	public SelfStatusActivity getSelfActActivity()
	{
		return mSelfActActivity;
	}
	
	public void setSelfCareerActivity(SelfCareerActivity activity)
	{
		mSelfCareerActivity = activity;
	}
	
	public SelfCareerActivity getSelfCareerActivity()
	{
		return mSelfCareerActivity;
	}
	
	public void setPassportActivity(PassportBindActivity activity)
	{
		mPassportActivity = activity;
	}
	
	public PassportBindActivity getPassportActivity()
	{
		return mPassportActivity;
	}
	
	public void setGroupChatActivity(GroupChatActivity activity)
	{
		mGroupChatActiviy = activity;
	}
	
	public GroupChatActivity getGroupChatActivity()
	{
		return mGroupChatActiviy;
	}
	
	public void setGroupSettingActivity(GroupSettingActivity activity)
	{
		mGroupSettingActivity = activity;
	}
	
	public GroupSettingActivity getGroupSettingActivity()
	{
		return mGroupSettingActivity;
	}
	
	public void setGroupNameActivity(GroupNameActivity activity)
	{
		mGroupNameActivity = activity;
	}
	
	public GroupNameActivity getGroupNameActivity()
	{
		return mGroupNameActivity;
	}
	
	public void setCalendarListActivity(BuddyCalendarActivity activity)
	{
		mBuddyCalendarListActivity = activity;
	}
	
	public BuddyCalendarActivity getCalendarListActivity()
	{
		return mBuddyCalendarListActivity;
	}
	
	public void setCalendarEditActivity(CalendarEditActivity activity)
	{
		mCalendarEditActivity = activity;
	}
	
	public CalendarEditActivity getCalendarEditActivity()
	{
		return mCalendarEditActivity;
	}
	
	public void setMatchActivity(MatchActivity activity)
	{
		mMatchActivity = activity;
	}
	
	public MatchActivity getMatchActivity()
	{
		return mMatchActivity;
	}
	
	/**
	 * MainFrame is returned for UI_VIEW_MAIN_FRAME, and clear resets it.
	 */
	public void setMainFrame(MainFrame activity)
	{
		mMainFrame = activity;
	}
	
	public MainFrame getMainFrame()
	{
		return mMainFrame;
	}
	
	public void setBuddyHistoryLogActivity(BuddyLogActivity activity)
	{
		mBuddyCallLogActivity = activity;
	}
	
	public BuddyLogActivity getBuddyHistoryLogActivity()
	{
		return mBuddyCallLogActivity;
	}
	
	public void setPassportLoginActivity(PassportLoginActivity activity)
	{
		mLoginActivity = activity;
	}
	
	public PassportLoginActivity getPassportLoginActivity()
	{
		return mLoginActivity;
	}
	
	public void setSelfReserveActivity(SelfCalendarActivity activity)
	{
		mReserveActivity = activity;
	}
	
	public SelfCalendarActivity getSelfReserveActivity()
	{
		return mReserveActivity;
	}
	
	public void setInitNickActivity(InitNickActivity activity)
	{
		mInitNickActivity = activity;
	}
	
	public InitNickActivity getInitNickActivity()
	{
		return mInitNickActivity;
	}
	
	public void setSearchResultActivity(SearchResultActivity activity)
	{
		mSearchResultActivity = activity;
	}
	
	public SearchResultActivity getSearchResultActivity()
	{
		return mSearchResultActivity;
	}
	
	public void setPrivacySettingActivity(PrivacySettingActivity activity)
	{
		mPrivacySettingActivity = activity;
	}
	
	public PrivacySettingActivity getPrivacySettingActivity()
	{
		return mPrivacySettingActivity;
	}
	
	public void setGroupPickBuddyActivity(GroupPickBuddyActivity activity)
	{
		mPickBuddyActivity = activity;
	}
	
	public GroupPickBuddyActivity getGroupPickBuddyActivity()
	{
		return mPickBuddyActivity;
	}
	
	public void setGroupListActivity(GroupListActivity activity)
	{
		mGroupListActivity = activity;
	}
	
	public GroupListActivity getGroupListActivity()
	{
		return mGroupListActivity;
	}
	
	public void setAboutActivity(AboutActivity actvity)
	{
		mAboutActivity = actvity;
	}
	
	public AboutActivity getAboutActivity()
	{
		return mAboutActivity;
	}
	
	public void setTariffActivity(TariffActivity activity)
	{
		mTariffActivity = activity;
	}
	
	public TariffActivity getTariffActivity()
	{
		return mTariffActivity;
	}
	
	public void setCrowdActivity(CrowdActivity activity)
	{
		mCrowdActivity = activity;
	}
	
	public CrowdActivity getCrowdActivity()
	{
		return mCrowdActivity;
	}
	
	public void setScanActivity(QRCodeScanActivity activity)
	{
		mQrCodeScanActivity = activity;
	}
	
	public QRCodeScanActivity getScanActivity()
	{
		return mQrCodeScanActivity;
	}
	
	public void setSafetySettingActivity(SafetySettingActivity activity)
	{
		mSafetySettingActivity = activity;
	}
	
	public SafetySettingActivity getSafetySettingActivity()
	{
		return mSafetySettingActivity;
	}
	
	public void setBindMobileActivity(BindMobileActivity activity)
	{
		mBindMobileActivity = activity;
	}
	
	public BindMobileActivity getBindMobileActivity()
	{
		return mBindMobileActivity;
	}
	
	public void setBindMobileEntranceActivity(BindMobileEntranceActivity activity)
	{
		mBindMobileEntranceActivity = activity;
	}
	
	public BindMobileEntranceActivity getBindMobileEntranceActivity()
	{
		return mBindMobileEntranceActivity;
	}
	
	public void setVerifyBindActivity(VerifyBindActivity activity)
	{
		mVerifyBindActivity = activity;
	}
	
	public VerifyBindActivity getVerifyBindActivity()
	{
		return mVerifyBindActivity;
	}
	
	public void setMobileBindInfoActivity(MobileBindInfoActivity activity)
	{
		mChangeMobileEntranceActivity = activity;
	}
	
	public MobileBindInfoActivity getMobileBindInfoActivity()
	{
		return mChangeMobileEntranceActivity;
	}
	
	public void setSetRemarmActivity(SetRemarkActivity activity)
	{
		mSetRemarkActivity = activity;
	}
	
	public SetRemarkActivity getSetRemarkActivity()
	{
		return mSetRemarkActivity;
	}
	
	public void setRingWebActivity(RingWebActivity activity)
	{
		mRingWebActivity = activity;
	}
	
	public RingWebActivity getRingWebActivity()
	{
		return mRingWebActivity;
	}
	
	public RingSettingActivity getRingSettingActivity() {
		return mRingSettingActivity;
	}

	/**
	 * The parameter has the same name as the field, so the this. prefix is what makes the
	 * assignment reach the field; without it the parameter would be assigned to itself and the
	 * field would stay unchanged. The same holds in setChangePasswordActivity,
	 * setSelfSettingActivity, setSelfPortraitEditorActivity, setImageBucketActivity and
	 * setShowBigImageActivity.
	 */
	public void setRingSettingActivity(RingSettingActivity mRingSettingActivity) {
		this.mRingSettingActivity = mRingSettingActivity;
	}
	
	public BulletinActivity getBulletinActivity()
	{
		return mBulletinActivity;
	}

	public void setBulletinActivity(BulletinActivity activity)
	{
		mBulletinActivity = activity;
	}
	
	public ChangePasswordActivity getChangePasswordActivity() {
		return mChangePasswordActivity;
	}

	public void setChangePasswordActivity(ChangePasswordActivity mChangePasswordActivity) {
		this.mChangePasswordActivity = mChangePasswordActivity;
	}

	public VoiceMailActivity getVoiceMailActivity()
	{
		return mVoiceMailActivity;
	}

	public void setVoiceMailActivity(VoiceMailActivity activity)
	{
		mVoiceMailActivity = activity;
	}
	
	public void setCommonSettingActivity(CommonSettingActivity activity)
	{
		mCommonSettingActivity = activity;
	}
	
	public CommonSettingActivity getCommonSettingActivity()
	{
		return mCommonSettingActivity;
	}
	
	public void setMyQRCodeActivity(MyQRCodeActivity activity)
	{
		mMyQRCodeActivity = activity;
	}
	
	public MyQRCodeActivity getMyQRCodeActivity()
	{
		return mMyQRCodeActivity;
	}
	
	public void setNfcAddBuddyActivity(NfcAddBuddyActivity activity)
	{
		mNfcAddBuddyActivity = activity;
	}
	
	public NfcAddBuddyActivity getNfcAddBuddyActivity()
	{
		return mNfcAddBuddyActivity;
	}

	public SelfSettingActivity getSelfSettingActivity() {
		return mSelfSettingActivity;
	}

	public void setSelfSettingActivity(SelfSettingActivity mSelfSettingActivity) {
		this.mSelfSettingActivity = mSelfSettingActivity;
	}

	public GroupLogActivity getGroupLogActivity() {
		return mGroupLogActivity;
	}

	/**
	 * No getter reads this field back; the stored activity comes back through getActiveActivity
	 * when the current id is UI_VIEW_TOPCALL_BUDDY_LIST.
	 */
	public void setTopcallBuddyListActivity(TopcallBuddyListActivity activity) {
		mTopcallBuddyListActivity = activity;
	}

	public void setGroupLogActivity(GroupLogActivity activity) {
		mGroupLogActivity = activity;
	}

	public LbsActivity getLbsActivity() {
		return mLbsActivity;
	}

	public void setLbsActivity(LbsActivity activity) {
		mLbsActivity = activity;
	}

	public ContactInfoActivity getContactInfoActivity() {
		return mContactInfoActivity;
	}

	public void setContactInfoActivity(ContactInfoActivity activity) {
		mContactInfoActivity = activity;
	}

	public SelfPortraitEditorActivity getSelfPortraitEditorActivity() {
		return mSelfPortraitEditorActivity;
	}

	public void setSelfPortraitEditorActivity(
			SelfPortraitEditorActivity mSelfPortraitEditorActivity) {
		this.mSelfPortraitEditorActivity = mSelfPortraitEditorActivity;
	}

	public GameCenterActivity getGameCenterActivity() {
		return mGameCenterActivity;
	}
	
	/**
	 * clear keeps the game center and game play references, so they stay available until they are
	 * replaced here or in setGamePlayActivity.
	 */
	public void setGameCenterActivity(GameCenterActivity activity) {
		mGameCenterActivity = activity;
		
	}
	
	public GamePlayActivity getGamePlayActivity() {
		return mGamePlayActivity;
	}
	
	public void setGamePlayActivity(GamePlayActivity activity) {
		mGamePlayActivity = activity;
		
	}
	
	public CheckinActivity getCheckinActivity() {
		return mCheckinActivity;
	}
	
	public void setCheckinActivity(CheckinActivity activity) {
		mCheckinActivity = activity;
		
	}
	
	public BbsCenterActivity getBbsCenterActivity() {
		return mBbsCenterActivity;
	}
	
	public void setBbsCenterActivity(BbsCenterActivity activity) {
		mBbsCenterActivity = activity;
		
	}
	
	public BbsCreateActivity getBbsCreateActivity() {
		return mBbsCreateActivity;
	}
	
	public void setBbsCreateActivity(BbsCreateActivity activity) {
		mBbsCreateActivity = activity;
		
	}

	public F2rdActivity getF2rdActivity() {
		return mF2rdActivity;
	}

	public void setF2rdActivity(F2rdActivity activity) {
		mF2rdActivity = activity;
	}

	public PartyCenterActivity getPartyCenterActivity() {
		return mPartyCenterActivity;
	}

	/**
	 * The stored value is never returned by getActiveActivity, and clear leaves it set;
	 * getPartyCenterActivity is the only way to read it.
	 */
	public void setPartyCenterActivity(PartyCenterActivity activity) {
		mPartyCenterActivity = activity;
	}
	
	public PartyCreateActivity getPartyCreateActivity() {
		return mPartyCreateActivity;
	}

	/**
	 * Party create is returned for UI_VIEW_PARTY_CREATE and, like party center, is kept by clear.
	 */
	public void setPartyCreateActivity(PartyCreateActivity activity) {
		mPartyCreateActivity = activity;
	}
	
	public PubGroupInfoActivity getPubGroupInfoActivity() {
		return mPubGroupInfoActivity;
	}

	public void setPubGroupInfoActivity(PubGroupInfoActivity activity) {
		mPubGroupInfoActivity = activity;
	}
	
	public BbsTagSetActivity getBbsTagSetActivity() {
		return mBbsTagSetActivity;
	}

	public void setBbsTagSetActivity(BbsTagSetActivity activity) {
		mBbsTagSetActivity = activity;
	}
	
	public BbsIntroSetActivity getBbsIntroSetActivity() {
		return mBbsIntroSetActivity;
	}
	
	public void setBbsIntroSetActivity(BbsIntroSetActivity activity) {
		mBbsIntroSetActivity = activity;
	}

	public RemindActivity getRemindActivity() {
		return mRemindActivity;
	}
	
	public void setRemindActivity(RemindActivity activity) {
		mRemindActivity = activity;
	}
	
	public WebActivity getWebActivity() {
		return mWebActivity;
	}
	
	/**
	 * The web activity is returned for UI_VIEW_WEB and is kept by clear; the LbzCreateActivity
	 * stored below is kept as well.
	 */
	public void setWebActivity(WebActivity activity) {
		mWebActivity = activity;
	}
	
	public LbzActivity getLbzActivity() {
		return mLbzActivity;
	}
	
	public void setLbzActivity(LbzActivity activity) {
		mLbzActivity = activity;
	}
	
	public LbzCreateActivity getLbzCreateActivity() {
		return mLbzCreateActivity;
	}
	
	public void setLbzCreateActivity(LbzCreateActivity activity) {
		mLbzCreateActivity = activity;
	}
	
	public ImageBucketActivity getImageBucketActivity() {
		return mImageBucketActivity;
	}
	
	public void setImageBucketActivity(ImageBucketActivity mImageBucketActivity) {
		this.mImageBucketActivity = mImageBucketActivity;
	}

	public CardPickActivity getCardPickActivity() {
		return mCardPickActivity;
	}

	public void setCardPickActivity(CardPickActivity activity) {
		mCardPickActivity = activity;
	}

	public GroupNewsActivity getGroupNewsActivity() {
		return mGroupNewsActivity;
	}

	public void setGroupNewsActivity(GroupNewsActivity activity) {
		mGroupNewsActivity = activity;
	}
	
	public AddBuddyMsgActivity getAddBuddyMsgActivity() {
		return mAddBuddyMsgActivity;
	}

	public void setAddBuddyMsgActivity(AddBuddyMsgActivity activity) {
		mAddBuddyMsgActivity = activity;
	}
	
	public ShowBigImageActivity getShowBigImageActivity() {
		return mShowBigImageActivity;
	}

	public void setShowBigImageActivity(ShowBigImageActivity mShowBigImageActivity) {
		this.mShowBigImageActivity = mShowBigImageActivity;
	}
	
	/**
	 * Nulls most of the stored activity references in one call. The fields for splash, call, buddy
	 * pick, add buddy uid, buddy add city, new buddy, self country, province, city, edu, act,
	 * career, passport, group setting, group name, match, feedback, game center, game play, party
	 * center, party create, web and lbz create keep their references. mViewID and mPrevViewID are
	 * left as they were, so right after this getActiveActivity returns null for a current id whose
	 * field was reset.
	 */
	public void clear()
	{
		// Each assignment stands alone and none reads another field, so their order does not
		// matter.
		mBuddyInfoActivity = null;
		mSelfInfoActivity = null;
		mSelfNickActivity = null;
		mGroupChatActiviy = null;	
		mBuddyCalendarListActivity = null;
		mCalendarEditActivity = null;
		mMainFrame = null;
		
		mBuddyCallLogActivity = null;
		mRegEntryActivity = null;
		mRegActivity = null;
		mLoginActivity = null;
		mReserveActivity = null;
		mInitNickActivity = null;
		mSearchResultActivity = null;
		mPrivacySettingActivity = null;
		mPickBuddyActivity = null;
		mGroupListActivity = null;
		
		mAboutActivity = null;
		
		mTariffActivity = null;
		
		mCrowdActivity = null;
		
		mQrCodeScanActivity = null;
		
		mSafetySettingActivity = null;
		mBindMobileActivity = null;
		mBindMobileEntranceActivity = null;
		mVerifyBindActivity = null;
		mChangeMobileEntranceActivity = null;
		mSetRemarkActivity = null;
		
		mRingWebActivity = null;
		mRingSettingActivity = null;
		mBulletinActivity = null;
		mChangePasswordActivity = null;
		mVoiceMailActivity = null;
		mCommonSettingActivity = null;
		mMyQRCodeActivity = null;
		mNfcAddBuddyActivity = null;
		
		mSelfSettingActivity = null;
		mGroupLogActivity = null;
		mTopcallBuddyListActivity = null;
		mLbsActivity = null;
		mContactInfoActivity = null;
		mSelfPortraitEditorActivity = null;
		
		mCheckinActivity = null;
		mBbsCenterActivity = null;
		mBbsCreateActivity = null;
		mF2rdActivity = null;	
		mPubGroupInfoActivity = null;
		mBbsTagSetActivity = null;
		mBbsIntroSetActivity = null;
		mRemindActivity = null;
		mLbzActivity = null;
		mImageBucketActivity = null;
		mCardPickActivity = null;
		mGroupNewsActivity = null;
		mAddBuddyMsgActivity = null;
		// Any new activity field has to be listed here to be reset; a field missing from this list
		// keeps its reference after clear.
		mShowBigImageActivity = null;
	}
}
