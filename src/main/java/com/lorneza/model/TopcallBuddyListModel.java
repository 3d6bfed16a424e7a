/*
 * Keeps a flat list of contact rows plus fixed rows (a null placeholder, a new-buddy entry, a
 * group entry, a share entry) and one category header per leading key character, each tagged with
 * a type and a sort key. Adding a buddy derives a sort key from the display name (remark
 * preferred), adds a header for its first character if none exists, then appends the row and
 * optionally sorts. Filter mode routes every position-based query to a second list that
 * filterBuddies rebuilds. Call sort after unsorted adds, since the neighbour and first-match
 * lookups only find category boundaries in an ordered list.
 */
package com.lorneza.model;

import com.lorneza.app.TopcallApplication;
import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.util.CharacterParser;
import com.lorneza.util.DisplayHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TopcallBuddyListModel{
	/**
	 * One list row; mUInfo is null for every fixed row and header, and mType holds one of the
	 * ITEM_TYPE_ values.
	 */
	public class BuddyListItem{
		public ProtoUInfo mUInfo;
		public String mSortKeyString;       // sortKey, which maybe divergent to name or nick
		public int mType;
	}
	
	public static final int ITEM_TYPE_UNKNOW = 0;
	public static final int ITEM_TYPE_NEW_BUDDY = 1;
	public static final int ITEM_TYPE_CATEGORY = 2;
	public static final int ITEM_TYPE_BUDDY = 3;
	public static final int ITEM_TYPE_GROUP = 4;
	public static final int ITEM_TYPE_SHARE = 5;
	public static final int ITEM_TYPE_NULL = 6;
	
	/**
	 * Keys of the fixed rows, ordered against buddy keys by sort() and matched exactly by
	 * shouldHideItem and getPositionForSection.
	 */
	public static final String NULL_FIRST_ITEM_KEY = "&";
	public static final String NEW_BUDDY_ITEM_KEY = "*";
	public static final String GROUP_ITEM_KEY = "*#";
	public static final String CATEGORY_SHARE_KEY = "®#";
	public static final String SHARE_ITEM_KEY = "®##";
	public static final String UNKNOW_CATEGORY_KEY = "^"; // hash category
	
	private boolean mIsFilterMode = false;
	private String mFilterStr = null;
	
	String[] categories = {"●","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z",};
	
	/**
	 * Full list, fixed rows included.
	 */
	private List<BuddyListItem> mBuddies = new ArrayList<BuddyListItem>();
	/**
	 * Filter result; filterBuddies only adds rows with a profile, so no fixed rows or headers land
	 * here.
	 */
	private List<BuddyListItem> mFilterBuddies = new ArrayList<BuddyListItem>();
	
	public TopcallBuddyListModel(){
		initBuddyListModel();
	}
	
	/**
	 * Runs from the constructor and again after clearUInfos; every row here has a null mUInfo, so
	 * addBuddyListItem always accepts it.
	 */
	private void initBuddyListModel(){
		BuddyListItem nullItem = new BuddyListItem();
		nullItem.mSortKeyString = NULL_FIRST_ITEM_KEY;
		nullItem.mUInfo = null;
		nullItem.mType = ITEM_TYPE_NULL;
		addBuddyListItem(nullItem);
		
		// "New Buddy" entry (sort key "*")
		BuddyListItem item = new BuddyListItem();
		item.mSortKeyString = NEW_BUDDY_ITEM_KEY;
		item.mUInfo = null;
		item.mType = ITEM_TYPE_NEW_BUDDY;
		addBuddyListItem(item);
		
		BuddyListItem gItem = new BuddyListItem();
		gItem.mSortKeyString = GROUP_ITEM_KEY;
		gItem.mUInfo = null;
		gItem.mType = ITEM_TYPE_GROUP;
		addBuddyListItem(gItem);
		
		BuddyListItem sItem = new BuddyListItem();
		sItem.mSortKeyString = SHARE_ITEM_KEY;
		sItem.mUInfo = null;
		sItem.mType = ITEM_TYPE_SHARE;
		addBuddyListItem(sItem);
		
		
        // ® 
		addCategory(CATEGORY_SHARE_KEY);
	}
	
	/**
	 * Leaving filter mode clears the filter string but keeps the old filter rows until the next
	 * filterBuddies.
	 */
	public void setFilterMode(boolean isFilter){
		mIsFilterMode = isFilter;
		if(!isFilter)
			mFilterStr = null;
	}
	public boolean getFilterMode(){
		return mIsFilterMode;
	}
	public String getFilterString(){ return mFilterStr; }
	
	/**
	 * Loads the profile from the buddy table, falling back to a bare ProtoUInfo with only the uid
	 * set; the own uid and uids already listed are skipped by a linear scan.
	 */
	public void addBuddy(int uid, boolean needSort){
		if(uid != ProtoMyInfo.getInstance().getUid()){
			DBService dbService = DBService.getInstance();
			ProtoUInfo uinfo = dbService.getBuddyTable().getBuddy(uid);
			if(uinfo == null){
				uinfo = new ProtoUInfo();
				uinfo.uid = uid;
			}
			for(int i = 0; i < mBuddies.size(); ++i){
				BuddyListItem infoExt = mBuddies.get(i);
				if(infoExt.mUInfo != null){
					ProtoUInfo buddy = infoExt.mUInfo;
					if(buddy.uid == uid)
						return;
				}
			}
			
			String nick = DisplayHelper.preferToRemark(TopcallApplication.context(), uinfo.uid);
			String key = CharacterParser.getInstance().getSortKey(nick);
			BuddyListItem item = convertToProtoitem(uinfo, key);
			// The header takes just the key's first character, e.g. a key starting with "L" gets
			// one header "L" however many buddies share it.
			addCategory(item.mSortKeyString);          
			addBuddyListItem(item);
			if(needSort)
				sort();
		}
	}
	
	/**
	 * Same flow as the uid overload but stores the given object without a table lookup.
	 */
	public void addBuddy(ProtoUInfo info, boolean needSort){
		if(info.uid != ProtoMyInfo.getInstance().getUid()){
			for(int i = 0; i < mBuddies.size(); ++i){
				BuddyListItem infoExt = mBuddies.get(i);
				if(infoExt.mUInfo != null){
					ProtoUInfo buddy = infoExt.mUInfo;
					if(buddy.uid == info.uid)
						return;
				}
			}
			
			String nick = DisplayHelper.preferToRemark(TopcallApplication.context(), info.uid);
			String key = CharacterParser.getInstance().getSortKey(nick);
			BuddyListItem item = convertToProtoitem(info, key);
			addCategory(item.mSortKeyString);          
			addBuddyListItem(item);
			if(needSort)
				sort();		
		}
	}
	
	/**
	 * Adds with needSort false and sorts once, so n adds cost one sort instead of n.
	 */
	public void addBuddies(ArrayList<ProtoUInfo> infos){
		ProtoLog.log("BuddyAdapter.addBuddies, size=" + infos.size());
		for(int i = 0; i < infos.size(); ++i){
			addBuddy(infos.get(i), false);
		}
		sort();	
	}
	
	/**
	 * Rejects only a row whose profile is the own account; rows without a profile pass.
	 */
	private void addBuddyListItem(BuddyListItem item){
		if(item.mUInfo == null || item.mUInfo.uid != ProtoMyInfo.getInstance().getUid())
			mBuddies.add(item);
	}
	
	/**
	 * Removes only the first row with this uid from the active list, and in filter mode from the
	 * full list too; its category header is not removed.
	 */
	public void deleteBuddy(int uid){
		for(int i = 0; i < buddies().size(); ++i){
			BuddyListItem info = buddies().get(i);
			if(info.mUInfo != null && info.mUInfo.uid == uid){
				buddies().remove(info);
				if(mIsFilterMode)
					mBuddies.remove(info);
				break;
			}
		}
		sort();
	}
	
	public void clearUInfos(){
		mBuddies.clear();
		if(!mIsFilterMode)
			mFilterBuddies.clear();
		initBuddyListModel();
	}
	
	/**
	 * Does not switch filter mode on; a buddy matches when its nick contains keyStr
	 * (case-sensitive) or the lowercase getSelling form of its nick starts with that of keyStr.
	 * Rows with a null nick never match, and the remark used for sort keys is not searched.
	 */
	public void filterBuddies(String keyStr){
		mFilterBuddies.clear();
		mFilterStr = keyStr;
		String keyPinYin = CharacterParser.getInstance().getSelling(keyStr).toLowerCase();
		for(int i = 0; i < mBuddies.size(); ++i){
			BuddyListItem item = mBuddies.get(i);
			if(item.mUInfo != null){
				if(item.mUInfo.nick != null){
					if(item.mUInfo.nick.indexOf(keyStr) != -1 
						|| CharacterParser.getInstance().getSelling(item.mUInfo.nick).toLowerCase().startsWith(keyPinYin)){
						mFilterBuddies.add(item);
					}
				}
			}
		}
		sort();
	}
	
	/**
	 * Returns the list position of the given section letter; "●" maps to the top,
	 * "#" to the unknown category, and a missing letter falls through to the next one.
	 */
	public int getPositionForSection(char section) {
		// Stays -1 for any character outside A–Z except "●" and "#".
		int position = -1;
		String sortKey = String.valueOf(section);
		if(sortKey.compareTo("●") == 0)
			return 0;
		if(sortKey.compareTo("#") == 0)
			sortKey = UNKNOW_CATEGORY_KEY;
		else if(sortKey.compareTo("Z") > 0 || sortKey.compareTo("A") < 0)
			return position;
		for(int i = 0; i < buddies().size(); i++){
			String cateKey = buddies().get(i).mSortKeyString;
			if(cateKey.compareTo(sortKey) == 0){
				position = i;
				break;
			}
		}
		
		// if no match, search next upper key
		if(position == -1)
			position = getPositionForSection((char) ((int)section + 1));
		return position;
	}
	
	public int size(){
		return buddies().size();
	}
	
	public int getItemType(int position){
		// Out-of-range positions report ITEM_TYPE_UNKNOW instead of throwing.
		return position >= 0 && position < buddies().size() ? buddies().get(position).mType : ITEM_TYPE_UNKNOW;
	}
	
	public ProtoUInfo getListBuddyItem(int position){
		// Only the upper bound is checked, so position must not be negative.
		return (position < buddies().size() ? buddies().get(position).mUInfo : null);
	}
	
	public String getSortKey(int position){
		return position < buddies().size() ? buddies().get(position).mSortKeyString : "";
	}
	
	public boolean isEmpty(){
		return buddies().size() == 0;
	}
	
	/**
	 * Every buddy row returns true; a fixed row or header returns false only when some buddy row
	 * in the active list has exactly the same sort key. position must be in range.
	 */
	public boolean shouldHideItem(int position){
		boolean ret = true;
		BuddyListItem item = buddies().get(position);
		if(item.mUInfo == null){
			for(int i = 0; i < buddies().size(); ++i){
				BuddyListItem si = buddies().get(i);
				if(si.mUInfo != null){
					if(si.mSortKeyString.compareTo(item.mSortKeyString) == 0){
						ret = false;
						break;
					}
				}
			}
		}
		return ret;
	}
	
	public boolean isLastItemInCategory(int position){
		boolean ret = false;
		// Reads mBuddies directly, so it returns false throughout filter mode; the last position
		// also returns false since it has no next row.
		if(!mIsFilterMode && position < mBuddies.size() - 1){
			BuddyListItem item = mBuddies.get(position);
			BuddyListItem nextItem = mBuddies.get(position + 1);
			if(item.mSortKeyString.compareTo(nextItem.mSortKeyString) != 0)
				ret = true;
		}
		return ret;
	}
	
	/**
	 * Adds a category item for the first letter of the given key, unless one exists.
	 */
	private void addCategory(String nameKey){
		// nameKey must be non-empty or substring throws.
		String keyNoSharp = nameKey.substring(0, 1);
		boolean addCategory = true;
		for(int i = 0; i < mBuddies.size(); ++i){
			BuddyListItem infoExt = mBuddies.get(i);
			// Only rows without a profile count as existing headers, so a buddy row whose key
			// equals the character does not block a header.
			if(infoExt.mUInfo == null && infoExt.mSortKeyString.compareTo(keyNoSharp) == 0){
				addCategory = false;
				break;
			}
		}
		if(addCategory){
			BuddyListItem add = new BuddyListItem();
			add.mUInfo = null;
			add.mSortKeyString = keyNoSharp;
			add.mType = ITEM_TYPE_CATEGORY;
			addBuddyListItem(add);
		}
	}
	
	/**
	 * All position-based queries go through here, so filter mode changes what every position
	 * means.
	 */
	private List<BuddyListItem> buddies(){
		return mIsFilterMode ? mFilterBuddies : mBuddies;
	}
	
	private BuddyListItem convertToProtoitem(ProtoUInfo uInfo, String key){
		BuddyListItem item = new BuddyListItem();
		item.mUInfo = uInfo;
		item.mSortKeyString = key;
		item.mType = ITEM_TYPE_BUDDY;
		return item;
	}
	
	public void sort(){
		// Orders both the full list and the filter result.
		Collections.sort(mBuddies, new SortByNameFirstLetter2());
		// Both lists are sorted so switching modes never shows unsorted rows.
		Collections.sort(mFilterBuddies, new SortByNameFirstLetter2());
	}
	
}
