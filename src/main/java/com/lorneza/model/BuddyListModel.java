/*
 * Builds and keeps the rows of a sorted buddy list: fixed placeholder rows, one-character category
 * headers, buddy rows backed by ProtoUInfo and contact rows backed by ProtoContact. Each add
 * method gets the record, drops duplicates and derives a sort key through CharacterParser. It then
 * appends the row plus a header for the key's first character, and sorts with
 * SortByNameFirstLetter when asked. Filter mode moves most read accessors, deleteBuddy and sort
 * onto a second list built by filterBuddies, while mBuddies keeps everything. The user's own uid
 * never becomes a buddy row.
 */
package com.lorneza.model;

import com.lorneza.app.TopcallApplication;
import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoContact;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.util.CharacterParser;
import com.lorneza.util.DisplayHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BuddyListModel {
	public static final String NULL_FIRST_ITEM_KEY = "&";
	public static final String NEW_BUDDY_ITEM_KEY = "*";
	public static final String SHARE_ITEM_KEY = "®##";
	public static final String GROUP_ITEM_KEY = "*#";
	public static final String	PUBLIC_GROUP_CATEGORY_KEY = "_";
	public static final String CATEGORY_SHARE_KEY = "®#";
	public static final String	UNKNOW_CATEGORY_KEY = "^";

	public final static int ITEM_TYPE_UNKNOW = 0; 
	public final static int ITEM_TYPE_NEW_BUDDY = 1;
	public final static int ITEM_TYPE_CATEGORY = 2;
	public final static int ITEM_TYPE_BUDDY = 3;
	public final static int ITEM_TYPE_GROUP = 4;
	public final static int ITEM_TYPE_SHARE = 5;	
	public final static int ITEM_TYPE_NULL = 6;	
	public final static int ITEM_TYPE_CANTACT = 7;

	/**
	 * When true, buddies() returns mFilterBuddies, so reads, sorting and deleteBuddy act on the
	 * filtered rows instead of mBuddies.
	 */
	private boolean						mIsFilterMode = false;
	private String						mFilterStr = null;

	/**
	 * One list row. Buddy rows carry mUInfo, contact rows carry mContactInfo, and placeholder and
	 * category rows carry neither; mSortKeyString decides both ordering and category grouping.
	 */
	public class BuddyListItem {
		public ProtoUInfo		mUInfo;
		public ProtoContact		mContactInfo;
		public int				mType;
		public String			mSortKeyString;
	}
	
	/**
	 * Full list; it always holds the placeholder rows seeded by initBuddyListModel, since
	 * deleteBuddy removes only rows with mUInfo.
	 */
	private  List<BuddyListItem>	mBuddies = new ArrayList<BuddyListItem>();
	/**
	 * Rows matching the last filterBuddies key; they are the same BuddyListItem objects that sit
	 * in mBuddies.
	 */
	private  List<BuddyListItem>	mFilterBuddies = new ArrayList<BuddyListItem>();

	String[] categories = { "●", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z" };
	
	public BuddyListModel() {
		initBuddyListModel();
	}
	
	/**
	 * Seeds the four placeholder rows and one header for the share key; that header's key is only
	 * the first character of CATEGORY_SHARE_KEY, because addCategory keeps a single character.
	 */
	private void initBuddyListModel() {

		BuddyListItem nullItem = new BuddyListItem();
		nullItem.mSortKeyString = BuddyListModel.NULL_FIRST_ITEM_KEY;
		nullItem.mUInfo = null;
		nullItem.mContactInfo = null;
		nullItem.mType = BuddyListModel.ITEM_TYPE_NULL;
		addBuddyListItem(nullItem);

		BuddyListItem item = new BuddyListItem();
		item.mSortKeyString = BuddyListModel.NEW_BUDDY_ITEM_KEY;
		item.mUInfo = null;
		item.mContactInfo = null;
		item.mType = BuddyListModel.ITEM_TYPE_NEW_BUDDY;
		addBuddyListItem(item);
		
		BuddyListItem gItem = new BuddyListItem();
		gItem.mSortKeyString = BuddyListModel.GROUP_ITEM_KEY;
		gItem.mUInfo = null;
		gItem.mContactInfo = null;
		gItem.mType = BuddyListModel.ITEM_TYPE_GROUP;
		addBuddyListItem(gItem);

		BuddyListItem sItem = new BuddyListItem();
		sItem.mSortKeyString = BuddyListModel.SHARE_ITEM_KEY;
		sItem.mUInfo = null;
		sItem.mContactInfo = null;
		sItem.mType = BuddyListModel.ITEM_TYPE_SHARE;
		addBuddyListItem(sItem);
		
		addCategory(BuddyListModel.CATEGORY_SHARE_KEY );
	}

	/**
	 * Leaving filter mode forgets the filter string but keeps the contents of mFilterBuddies until
	 * the next filterBuddies or clearUInfos call.
	 */
	public void setFilterMode( boolean isFilter ) {
		mIsFilterMode = isFilter;
		if( !mIsFilterMode ) {
			mFilterStr = null;
		}
	}
	
	public boolean getFilterMode() {
		return mIsFilterMode;
	}

	public String getFilterString() {
		return mFilterStr;
	}
	
	/**
	 * Looks the number up in the contact table and falls back to a bare ProtoContact with only
	 * mobile set. A number already on any contact row is ignored, and the sort key comes from the
	 * contact's nick.
	 */
	public void addContactBuddy(String mobile, boolean needSort) {
		ProtoContact uinfo = DBService.getInstance().getContactTable().getContact(mobile);	
		if (uinfo == null ) {
			uinfo = new ProtoContact();
            uinfo.mobile = mobile;
		}

		for (int i = 0; i < mBuddies.size(); i++) { // 去除重复
			BuddyListItem infoExt = mBuddies.get(i);
			if (infoExt.mContactInfo != null) {
				if (infoExt.mContactInfo.mobile.equals(mobile)) {
					return;
				}
			}
		}
		String key = CharacterParser.getInstance().getSortKey(uinfo.nick);
		BuddyListItem item = convertToProtoitem(uinfo, key);
		addBuddyListItem(item);
		addCategory(item.mSortKeyString);
		if(needSort) {
			sort();
		}
	}
	
	/**
	 * Ignores the user's own uid and any uid already on a buddy row; with no buddy-table record,
	 * the row gets a ProtoUInfo holding only the uid. The sort key is built from the name
	 * DisplayHelper.preferToRemark returns, so that name decides where the row lands.
	 */
	public void addBuddy(int uid, boolean needSort) {
		if (uid == ProtoMyInfo.getInstance().getUid()) {
			return;
		}
		
		ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(uid); 
		
		if (uinfo == null ) {
			uinfo = new ProtoUInfo();
            uinfo.uid = uid;
		}

		for (int i = 0; i < mBuddies.size(); i++) { // 去除重复
			BuddyListItem infoExt = mBuddies.get(i);
			if (infoExt.mUInfo != null) {
				if (infoExt.mUInfo.uid == uid) {
					return;
				}
			}
		}
		String nick = DisplayHelper.preferToRemark(TopcallApplication.context(), uinfo.uid);
        
		String key = CharacterParser.getInstance().getSortKey(nick);
		BuddyListItem item = convertToProtoitem(uinfo, key);
		addBuddyListItem(item);
		addCategory(item.mSortKeyString);
		if(needSort) {
			sort();
		}
	}

	/**
	 * Same steps as the uid overload, but uses the given record as is, without a database lookup.
	 */
	public void addBuddy(ProtoUInfo info, boolean needSort) {
		if (info.uid == ProtoMyInfo.getInstance().getUid()) {
			return;
		}

		for (int i = 0; i < mBuddies.size(); i++) { // 去除重复
			BuddyListItem infoExt = mBuddies.get(i);
			if (infoExt.mUInfo != null) {
				if (infoExt.mUInfo.uid == info.uid) {
					return;
				}
			}
		}
		String nick = DisplayHelper.preferToRemark(TopcallApplication.context(), info.uid);
		String key = CharacterParser.getInstance().getSortKey(nick);
		BuddyListItem item = convertToProtoitem(info, key);
		addBuddyListItem(item);
		addCategory(item.mSortKeyString);
		if(needSort) {
			sort();
		}
	}

	/**
	 * Adds each entry without sorting, then sorts once at the end.
	 */
	public void addBuddies(ArrayList<ProtoUInfo> infos ) {
		ProtoLog.log("BuddyAdapter.addBuddies, size=" + infos.size() );
		for( int i = 0; i < infos.size(); i++ ) {
			addBuddy(infos.get(i), false);
		}
		sort();
	}
	
	/**
	 * Each entry goes through the ProtoContact overload of addBuddy and is deduplicated by mobile,
	 * with one sort at the end.
	 */
	public void addContacts(ArrayList<ProtoContact> infos ) {
		ProtoLog.log("BuddyAdapter.addContacts, size=" + infos.size() );
		for( int i = 0; i < infos.size(); i++ ) {
			addBuddy(infos.get(i), false);
		}
		sort();
	}
	
	/**
	 * Unlike addContactBuddy, this uses the passed record directly and does not look it up in the
	 * contact table.
	 */
	public void addBuddy(ProtoContact info, boolean needSort) {
		for (int i = 0; i < mBuddies.size(); i++) { // 去除重复
			BuddyListItem infoExt = mBuddies.get(i);
			if (infoExt.mContactInfo != null) {
				if (infoExt.mContactInfo.mobile.equals(info.mobile)) {
					return;
				}
			}
		}

		String key = CharacterParser.getInstance().getSortKey(info.nick);
		BuddyListItem item = convertToProtoitem(info, key);
		addBuddyListItem(item);
		addCategory(item.mSortKeyString);

		if(needSort) {
			sort();
		}
	}

	/**
	 * Single insertion point for all rows: a row whose mUInfo has the user's own uid is dropped,
	 * and rows without mUInfo are always added.
	 */
	private void addBuddyListItem(BuddyListItem item) {
		if (item.mUInfo == null	|| item.mUInfo.uid != ProtoMyInfo.getInstance().getUid()) {
			mBuddies.add(item);
		}
	}

	/**
	 * Removes only the first buddy row with this uid from the current view. In filter mode the
	 * same object also leaves mBuddies, so it does not come back after the filter ends; outside
	 * filter mode mFilterBuddies is left as is.
	 */
	public void deleteBuddy(int uid) {
		for (int i = 0; i < buddies().size(); i++) {
			BuddyListItem info = buddies().get(i);
			if (info.mUInfo != null) {
				if (info.mUInfo.uid == uid) {
					buddies().remove(info);
					if( mIsFilterMode ) {
						mBuddies.remove(info);
					}
					break;
				}
			}
		}
		sort();
	}

	/**
	 * Resets to the seeded state. In filter mode mFilterBuddies is kept, so the filtered view
	 * shows the old rows until the next filterBuddies call.
	 */
	public void clearUInfos() {
		mBuddies.clear();
		if( !mIsFilterMode ) {
			mFilterBuddies.clear();			
		}
		initBuddyListModel();
	}

	/**
	 * Only buddy rows with a non-null nick can match, and contact and placeholder rows never do. A
	 * row matches if its nick contains keyStr as typed, or if its lowercased getSelling spelling
	 * starts with the key's spelling. The final sort() orders mFilterBuddies only when filter mode
	 * is already on; otherwise it reorders mBuddies.
	 */
	public void filterBuddies( String keyStr ) {
		mFilterBuddies.clear();
		mFilterStr = keyStr;
		String keyPinYin = CharacterParser.getInstance().getSelling(keyStr).toLowerCase();
		for( int i = 0; i < mBuddies.size(); i++ ) {
			BuddyListItem item = mBuddies.get(i);
			if( item.mUInfo != null ) {
				if( item.mUInfo.nick != null) {
					if( item.mUInfo.nick.indexOf( keyStr ) != -1 ) {
						mFilterBuddies.add( item );
					} else {
						//匹配拼音
						String pinyin = CharacterParser.getInstance().getSelling(item.mUInfo.nick).toLowerCase();
						if( pinyin.startsWith(keyPinYin) ) {
							mFilterBuddies.add( item );
						}
					}
				}
			}
		}
		
		sort();
	}
	
	/**
	 * Maps an index-bar letter to the first row whose sort key equals it: '●' gives 0, '#' looks
	 * for the '^' key, and other characters outside A to Z give -1. With no match it retries the
	 * next character, so 'Y' with no Y or Z rows ends at '[' and returns -1, and '#' with no '^'
	 * row tries '$' and returns -1.
	 */
	public int getPositionForSection(char letter) {
		String key = String.valueOf(letter);
		if (key.compareTo("●") == 0) {
			return 0;
		}
		if (key.compareTo("#") == 0) {
			key = "^";
		} else if (key.compareTo("Z") > 0 || key.compareTo("A") < 0) {
			return -1;
		}

		for (int i = 0; i < buddies().size(); i++) {
			BuddyListItem uinfo = buddies().get(i);
			String sortKey = uinfo.mSortKeyString;
			if (sortKey.compareTo(key) == 0) {
				return i;
			}
		}

		return getPositionForSection((char) (letter + 1));
	}

	public int size() {
		return buddies().size();
	}

	/**
	 * Out-of-range indexes, negative ones included, give ITEM_TYPE_UNKNOW instead of throwing.
	 */
	public int getItemType(int index) {
		if (index >= 0 && index < buddies().size()) {
			BuddyListItem item = buddies().get(index);
			return item.mType;
		} else {
			return ITEM_TYPE_UNKNOW;
		}
	}

	/**
	 * Returns null past the end, and also for placeholder, category and contact rows, which have
	 * no mUInfo.
	 */
	public ProtoUInfo getListBuddyItem(int index) {
		if (index < buddies().size()) {
			BuddyListItem item = buddies().get(index);

			return item.mUInfo;
		}

		return null;
	}
	
	public ProtoContact getListContactItem(int index) {
		if (index < buddies().size()) {
			BuddyListItem item = buddies().get(index);

			return item.mContactInfo;
		}

		return null;
	}

	public String getSortKey(int position) {
		if (position < buddies().size()) {
			BuddyListItem item = buddies().get(position);
			return item.mSortKeyString;
		}

		return "";
	}

	public boolean isEmpty() {
		return buddies().size() == 0;
	}

	/**
	 * For a row without mUInfo, returns false only when some buddy row has exactly the same sort
	 * key; for example, header 'B' is kept when a buddy row's key is 'B'. Rows with mUInfo always
	 * give true.
	 */
	public boolean shouldHideItem(int index) {
		// 当前分类下存在好友时不隐藏
		BuddyListItem item = buddies().get(index);
		if (item.mUInfo == null) {
			for (int i = 0; i < buddies().size(); i++) {
				BuddyListItem ext = buddies().get(i);
				if (ext.mUInfo != null) {
					if (ext.mSortKeyString.compareTo(item.mSortKeyString) == 0) {
						return false;
					}
				}
			}

			return true;
		}

		return true;
	}

	/**
	 * Always false in filter mode and for the last row; otherwise true when the next row in
	 * mBuddies has a different sort key.
	 */
	public boolean isLastItemInCategory(int index) {
		boolean ret = false;
		if( !mIsFilterMode ) {
			if (index < mBuddies.size() - 1) {
				BuddyListItem item = mBuddies.get(index);
				BuddyListItem nextItem = mBuddies.get(index + 1);
				if (item.mSortKeyString.compareTo(nextItem.mSortKeyString) != 0) {
					ret = true;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Adds a header keyed by the first character of sortKey unless a row without mUInfo already
	 * has that exact key. Placeholder and contact rows count too, so a key starting with '&' gets
	 * no header because of the null row. sortKey must be non-empty, since substring(0, 1) throws
	 * on an empty string.
	 */
	private void addCategory(String sortKey) {
		boolean addCategory = true;
		String keyNoSharp = sortKey.substring(0, 1);
		for (int i = 0; i < mBuddies.size(); i++) {
			BuddyListItem infoExt = mBuddies.get(i);
			if (infoExt.mUInfo == null
					&& infoExt.mSortKeyString.compareTo(keyNoSharp) == 0) {
				addCategory = false;
			}
		}
		if (addCategory) {
			BuddyListItem add = new BuddyListItem();
			add.mUInfo = null;
			add.mSortKeyString = keyNoSharp;
			add.mType = BuddyListModel.ITEM_TYPE_CATEGORY;
			addBuddyListItem(add);
		}
	}

	private List<BuddyListItem> buddies() {
		return mIsFilterMode ? mFilterBuddies : mBuddies;
	}
	
	private BuddyListItem convertToProtoitem(ProtoUInfo uInfo, String key) {
		BuddyListItem item = new BuddyListItem();
		item.mUInfo = uInfo;
		item.mContactInfo = null;
		item.mSortKeyString = key;
		item.mType = BuddyListModel.ITEM_TYPE_BUDDY;
		return item;
	}
	
	private BuddyListItem convertToProtoitem(ProtoContact uInfo, String key) {
		BuddyListItem item = new BuddyListItem();
		item.mUInfo = null;
		item.mContactInfo = uInfo;
		item.mSortKeyString = key;
		item.mType = BuddyListModel.ITEM_TYPE_CANTACT;
		return item;
	}
	
	/**
	 * Sorts only the list buddies() returns, so the other list keeps its order.
	 */
	public void sort() {
		Collections.sort(buddies(), new SortByNameFirstLetter());
	}
}
