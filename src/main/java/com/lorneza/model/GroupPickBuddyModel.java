/*
 * Keeps the rows of a pick-buddies list: buddy rows, each with a ProtoUInfo, a sort key and a
 * status, plus one category row per first character of those keys. Adds always go into mBuddies.
 * Reads, selection, deletion and sorting go through buddies(), which yields mFilterBuddies in
 * filter mode. filterBuddies must run again for that list to see later adds.
 */
package com.lorneza.model;

import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoContact;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.util.CharacterParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupPickBuddyModel {
	public static final int ITEM_TYPE_UNKNOW = 0;
	public static final int ITEM_TYPE_BUDDY = 3;
	public static final int ITEM_TYPE_CATEGORY = 2;
	public static final int STATUS_NOT_SELECTED = 0;
	public static final int STATUS_SELECTED = 1;
	public static final int STATUS_DISABLED = 2;
	private boolean mIsFilterMode = false;
	private String  mFilterStr    = null;
	private List<PickBuddyListItem> mBuddies = 
			new ArrayList<PickBuddyListItem>();
	private List<PickBuddyListItem> mFilterBuddies = 
			new ArrayList<PickBuddyListItem>();
	String[] categories = 
		{"●","A","B","C","D","E","F","G","H","I","J","K",
		 "L","M","N","O","P","Q","R","S","T","U","V","W",
		 "X","Y","Z"};
	
	public class PickBuddyListItem {
		public ProtoUInfo mUInfo = null;
		public String    mSortKeyString;
		public int       mStatus = STATUS_NOT_SELECTED;
		public int       mType = ITEM_TYPE_UNKNOW;
	}
	
	public void setFilterMode(boolean isFilter) {
		mIsFilterMode = isFilter;
		// Leaving filter mode drops the filter text, but mFilterBuddies keeps its rows until the
		// next clearUInfos or filterBuddies.
		if (!isFilter) {
			mFilterStr = null;
		}
	}
	
	public boolean getFilterMode() {
		return mIsFilterMode;
	}
	
	public String getFilterString() {
		return mFilterStr;
	}
	
	public void addBuddy(int uid, boolean needSort) {
		if (uid == ProtoMyInfo.getInstance().getUid()) {
			return;
		}
		// A uid missing from the buddy table still gets a row, built from a new ProtoUInfo that
		// carries only that uid.
		ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(uid);
		if (uinfo == null) {
			uinfo = new ProtoUInfo();
			uinfo.uid = uid;
		}
		// check if this buddy exist
		for (int i = 0; i < mBuddies.size(); i++) {
			PickBuddyListItem infoExt = mBuddies.get(i);
			if (infoExt.mUInfo != null && infoExt.mUInfo.uid == uid) {
				return;
			}
		}
		
		// The key comes from the nick; a null or empty nick falls back to the contact-table nick
		// found by mobile number, and otherwise stays empty.
		String s = uinfo.nick;
		if (s == null) s = "";
		if (s.isEmpty() && uinfo.mobile != null) {
			ProtoContact contact = DBService.getInstance().getContactTable().getContact(uinfo.mobile);
			if (contact != null) {
				 if (contact.nick != null) s = contact.nick;
			}
		}
	
		String key = CharacterParser.getInstance().getSortKey(s);
		PickBuddyListItem item = convertToProtoitem(uinfo, key);
		addBuddyListItem(item);
		addCategory(item.mSortKeyString);
		if (needSort) {
			sort();
		}
	}
	
	public void addBuddy(ProtoUInfo info, boolean needSort) {
		if (info.uid == ProtoMyInfo.getInstance().getUid()) {
			return;
		}
		// check if this buddy exist
		for (int i = 0; i < mBuddies.size(); i++) {
			PickBuddyListItem infoExt = mBuddies.get(i);
			if (infoExt.mUInfo != null && infoExt.mUInfo.uid == info.uid) {
				return;
			}
		}

		String s = info.nick;
		if (s == null) s = "";
		if (s.isEmpty() && info.mobile != null) {
			ProtoContact contact = DBService.getInstance().getContactTable().getContact(info.mobile);
			if (contact != null) {
				 if (contact.nick != null) s = contact.nick;
			}
		}
		String key = CharacterParser.getInstance().getSortKey(s);
		PickBuddyListItem item = convertToProtoitem(info, key);
		addBuddyListItem(item);
		addCategory(item.mSortKeyString);
		if (needSort) {
			sort();
		}
	}
	
	public void addBuddies(ArrayList<ProtoUInfo> infos) {
		ProtoLog.log("BuddyAdapter.addBuddies, size="+infos.size());
		for (int i = 0; i < infos.size(); i++)
			addBuddy(infos.get(i), false);
		sort();
	}
	
	private void addBuddyListItem(PickBuddyListItem item) {
		if (item.mUInfo == null) mBuddies.add(item);
		else if (item.mUInfo.uid != ProtoMyInfo.getInstance().getUid())
			mBuddies.add(item);
	}
	
	public void setItemStatus(int uid, int status) {
		for (int i = 0; i < buddies().size(); i++) {
			PickBuddyListItem item = buddies().get(i);
			if (item.mUInfo != null && item.mUInfo.uid == uid) {
				item.mStatus = status;
				buddies().set(i, item);
				break;
			}
		}
	}
	
	/**
	 * A not-selected row becomes selected and any other status becomes not selected. The filtered
	 * list shares item objects with mBuddies, so the change survives leaving filter mode.
	 */
	public void selecteItem(int position) {
		if (position < buddies().size()) {
			PickBuddyListItem item = buddies().get(position);
			item.mStatus = (item.mStatus == STATUS_NOT_SELECTED) ? 
					STATUS_SELECTED: STATUS_NOT_SELECTED;
			buddies().set(position, item);
		}
	}
	
	public boolean isSelected(int position) {
		boolean ret = false;
		if (position < buddies().size()) {
			PickBuddyListItem item = buddies().get(position);
			ret = (item.mStatus == STATUS_SELECTED) ?
					true: false;
		}
		return ret;
	}
	
	/**
	 * In filter mode the row is also removed from mBuddies; the category row for its key is never
	 * removed here.
	 */
	public void deleteBuddy(int uid) {
		for (int i = 0; i < buddies().size(); i++) {
			PickBuddyListItem info = buddies().get(i);
			if (info.mUInfo != null && info.mUInfo.uid == uid) {
				buddies().remove(info);
				if (mIsFilterMode) mBuddies.remove(info);
				break;
			}
		}
		sort();
	}
	
	public void clearUInfos() {
		mBuddies.clear();
		// In filter mode the filtered rows are kept, so the visible list is unchanged until
		// filterBuddies runs again.
		if (!mIsFilterMode) mFilterBuddies.clear();
	}
	
	public void filterBuddies(String keyStr) {
		mFilterBuddies.clear();
		mFilterStr = keyStr;
		String keyPinYin = CharacterParser.getInstance().getSelling(keyStr).toLowerCase();
		for (int i = 0; i < mBuddies.size(); i++) {
			PickBuddyListItem item = mBuddies.get(i);
			if (item.mUInfo != null && item.mUInfo.nick != null) {
				// A buddy matches when its nick contains keyStr, or when the lower-cased
				// getSelling form of its nick starts with that of keyStr. Only the uinfo nick is
				// tested, not the contact nick a sort key may come from, and category rows never
				// match.
				if (item.mUInfo.nick.indexOf(keyStr) != -1) {
					mFilterBuddies.add(item);
				} else {
					String buddyNickPinyin = 
						CharacterParser.getInstance().getSelling(
							item.mUInfo.nick).toLowerCase();
					if (buddyNickPinyin.startsWith(keyPinYin)) {
						mFilterBuddies.add(item);
					}
				}
			}
		}
		// This sorts mFilterBuddies only while filter mode is on; otherwise it sorts mBuddies.
		sort();
	}
	
	/**
	 * Returns the first row in the active list whose whole sort key equals the section, or -1. '●'
	 * gives 0, '#' looks for "^", and characters outside A to Z give -1. A letter with no row
	 * retries the next character: 'Y' with no Y or Z rows tries 'Z', then '[', which is above 'Z'
	 * and yields -1.
	 */
	public int getPositionForSection(char section) {
		String key = String.valueOf(section);
		int ret = -1;
		if (key.compareTo("●") == 0) {
			ret = 0;
		} else {
			if (key.compareTo("#") == 0) key = "^";
			else {
				if (key.compareTo("Z") > 0 || key.compareTo("A") < 0) {
					return ret;
				}
			}
			for (int i = 0; i < buddies().size(); i++) {
				String sortKey = buddies().get(i).mSortKeyString;
				if (sortKey.compareTo(key) == 0) {
					ret = i;
					break;
				}
			}
			if (ret == -1) {
				ret = getPositionForSection((char) (section + 1));
			}
		}
		return ret;
	}
	
	public int size() {
		return buddies().size();
	}
	
	public int getItemType(int index) {
		return (index < buddies().size()) ? 
				buddies().get(index).mType : ITEM_TYPE_UNKNOW;
	}
	
	public PickBuddyListItem getListItem(int index) {
		return (index < buddies().size()) ? 
				buddies().get(index) : null;
	}
	
	public String getSortKey(int position) {
		return position < buddies().size() ?
				buddies().get(position).mSortKeyString : "";
	}
	
	public boolean isEmpty() {
		return buddies().size() == 0;
	}
	
	/**
	 * For a category row, returns false only when a buddy row in the active list has exactly the
	 * category's key, so a category with no matching buddies is hidden.
	 */
	public boolean shouldHideItem(int index) {
		boolean ret = true;
		PickBuddyListItem item =  buddies().get(index);
		if (item.mUInfo == null) {
			for (int i = 0; i < buddies().size(); i++) {
				PickBuddyListItem ext = buddies().get(i);
				if (ext.mUInfo != null) {
					if (ext.mSortKeyString.compareTo(item.mSortKeyString) == 0) {
						ret = false;
						break;
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * True only outside filter mode, when the next row of mBuddies has a different sort key; the
	 * last row gives false.
	 */
	public boolean isLastItemInCategory(int index) {
		boolean ret = false;
		if (!mIsFilterMode && index < mBuddies.size()-1) {
			PickBuddyListItem item = mBuddies.get(index);
			PickBuddyListItem nextItem = mBuddies.get(index+1);
			if (item.mSortKeyString.compareTo(nextItem.mSortKeyString) != 0) {
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * The key must be non-empty, since substring throws on an empty string; the category row goes
	 * into mBuddies even in filter mode.
	 */
	private void addCategory(String sortKey) {
		boolean addCategory = true;
		String keyNoSharp = sortKey.substring(0, 1);
		
		for (int i = 0; i < mBuddies.size(); i++) {
			PickBuddyListItem infoExt = mBuddies.get(i);
			if (infoExt.mUInfo == null) {
				if (infoExt.mSortKeyString.compareTo(keyNoSharp) == 0) {
					addCategory = false;
				}
			}
		}
		if (addCategory) {
			PickBuddyListItem add = new PickBuddyListItem();
			add.mUInfo = null;
			add.mSortKeyString = keyNoSharp;
			add.mType = ITEM_TYPE_CATEGORY;
			addBuddyListItem(add);
		}
	}
	
	private List<PickBuddyListItem> buddies() {
		return mIsFilterMode ? mFilterBuddies : mBuddies;
	}
	
	private PickBuddyListItem convertToProtoitem(ProtoUInfo uInfo, String key) {
		PickBuddyListItem item = new PickBuddyListItem();
		item.mUInfo = uInfo;
		item.mSortKeyString = key;
		item.mType = ITEM_TYPE_BUDDY;
		return item;
	}
	
	public void sort() {
		Collections.sort(buddies(), new SortByPickNameFirstLetter());
	}
}
