/*
 * Searches buddies and call-log entries by nickname and keeps the matches as a flat list with
 * category header rows. The constructor loads the call list and all buddies from the database
 * once. Each searchBuddies call then clears the results, matches against those cached copies, adds
 * headers and sorts. Sorting by type number puts the call-log header and its rows first, then the
 * buddy header and buddy rows, and within a type orders rows by the first letter of the sort key.
 */
package com.lorneza.model;

import com.lorneza.db.DBService;
import com.lorneza.login.util.UriConvert;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.util.CharacterParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchResultModel {
	/**
	 * Fixed sort keys given to header rows, so header rows never carry a null key into the
	 * comparator.
	 */
	private static final String CATEGORY_BUDDY_SORT_KEY = "~";
	private static final String CATEGORY_CALL_LOG_SORT_KEY = "*";
	public static final int ITEM_TYPE_UNKNOW = 0;
	public static final int ITEM_TYPE_CALL_LOG_CATEGORY = 1;
	public static final int ITEM_TYPE_CALL_LOG = 2;
	public static final int ITEM_TYPE_BUDDY_CATEGORY = 3;
	public static final int ITEM_TYPE_BUDDY = 4;

	private List<ResultListItem> mResults = new ArrayList<ResultListItem>();
	private List<CallLogInfo> mCallLogs = null;
	private ProtoUInfo[] mBuddies = null;

	public class ResultListItem {
		public int mUid = 0;
		public String mNick = null;
		public String mSearchKey = null;
		public String mSortKey = null;
		public int mType = ITEM_TYPE_UNKNOW;
	}

	// 存在比较耗时的操作
	public SearchResultModel() {
		// Loaded once here, so later database changes are not searched until a new model is built.
		mCallLogs = DBService.getInstance().getCallLogTable()
				.getCallList(0);
		mBuddies = DBService.getInstance().getBuddyTable().getAllBuddies();
	}

	/**
	 * Runs the key and each nick through chineseToUtf8String and then checks whether the converted
	 * nick contains the converted key; the signed-in user's own uid is skipped.
	 */
	public void searchBuddies(String key) {
		clearUInfos();
		// 目前不支持多字节字符检索，所以计划把key转化为utf8码存储
		String keyUtf8 = UriConvert.chineseToUtf8String(key);
		// 这里需要用到拼音匹配的实现，不过效率比较低，所以先不实现，目前是从用户表里匹配Uid
		// NickName.
		CharacterParser.getInstance().getSelling(key).toLowerCase();

		for (int i = 0; i < mBuddies.length; i++) {
			ProtoUInfo uInfo = mBuddies[i];

			if (uInfo.uid == ProtoMyInfo.getInstance().getUid()) {
				continue;
			}

			if (uInfo.nick != null) {

				String nick = UriConvert.chineseToUtf8String(uInfo.nick);

				if (nick.contains(keyUtf8)) {
					ResultListItem item = new ResultListItem();

					item.mUid = uInfo.uid;
					item.mSearchKey = key;
					item.mNick = CharacterParser.getInstance().htmlFormatString(
							uInfo.nick, key);
					item.mType = ITEM_TYPE_BUDDY;
					String sortKey = CharacterParser.getInstance().getSortKey(
							uInfo.nick);

					item.mSortKey = sortKey;
					mResults.add(item);
				}
			}

		}

		// At this point the results hold only buddy rows, so the buddy header is added only when
		// at least one buddy matched.
		if (mResults.size() > 0) {
			addCategory(ITEM_TYPE_BUDDY_CATEGORY);
		}

		// 解决同一个好友的记录被显示到一组
		boolean hasCallLogCategory = false;

		for (int i = 0; i < mCallLogs.size(); ++i) {

			CallLogInfo callInfos = mCallLogs.get(i);
			if (callInfos.nick == null) {
				continue;
			}

			// Only an earlier call-log row with the same uid counts, so a buddy row for that uid
			// does not stop the call-log row from being added.
			boolean hasDuplicate = false;

			for (int j = 0; j < mResults.size(); j++) {
				ResultListItem item = mResults.get(j);
				if (item.mUid == callInfos.uid
						&& item.mType == ITEM_TYPE_CALL_LOG) {
					hasDuplicate = true;
					break;
				}
			}

			if (hasDuplicate == true) {
				continue;
			}
			String nick = UriConvert.chineseToUtf8String(callInfos.nick);

			if (nick.contains(keyUtf8)) {
				ResultListItem item = new ResultListItem();

				item.mUid = callInfos.uid;
				item.mSearchKey = key;

				item.mNick = CharacterParser.getInstance().htmlFormatString(
						callInfos.nick, key);

				item.mType = ITEM_TYPE_CALL_LOG;

				String sortKey = CharacterParser.getInstance().getSortKey(
						callInfos.nick);

				item.mSortKey = sortKey;
				mResults.add(item);

				hasCallLogCategory = true;
			}
		}

		if (hasCallLogCategory == true) {
			addCategory(ITEM_TYPE_CALL_LOG_CATEGORY);
		}

		sort();
	}

	public void clearUInfos() {
		mResults.clear();
	}

	public int size() {
		return mResults.size();
	}

	/**
	 * Returns ITEM_TYPE_UNKNOW when pos is at or past the end.
	 */
	public int getItemType(int pos) {
		int itemType = ITEM_TYPE_UNKNOW;
		if (pos < mResults.size()) {
			itemType = mResults.get(pos).mType;
		}
		return itemType;
	}

	public ResultListItem getListItem(int index) {
		ResultListItem listItem = null;
		if (index < mResults.size()) {
			listItem = mResults.get(index);
		}
		return listItem;
	}

	public boolean isEmpty() {
		return mResults.size() == 0;
	}

	/**
	 * Adds a header of this type unless a row with uid 0 and the same type is already present;
	 * header rows have uid 0 and a null nick and search key.
	 */
	private void addCategory(int type) {
		boolean doAdd = true;
		for (int i = 0; i < mResults.size(); i++) {
			ResultListItem item = mResults.get(i);
			if (item.mUid == 0 && item.mType == type) {
				doAdd = false;
			}
		}

		if (doAdd == true) {
			ResultListItem item = new ResultListItem();

			item.mUid = 0;
			item.mSearchKey = null;
			item.mNick = null;
			item.mType = type;
			if (type == ITEM_TYPE_BUDDY) {
				item.mSortKey = CATEGORY_BUDDY_SORT_KEY;
			} else {
				item.mSortKey = CATEGORY_CALL_LOG_SORT_KEY;
			}

			mResults.add(item);
		}
	}

	/**
	 * True when the next row has a different type and this row is not a header; for [call header,
	 * call A, buddy header, buddy B], index 1 is true and the last index is always false.
	 */
	public boolean isLastItemInCategory(int index) {
		boolean ret = false;
		if (index < mResults.size() - 1) {
			ResultListItem item = mResults.get(index);
			ResultListItem itemNext = mResults.get(index + 1);
			if (item.mType != itemNext.mType
					&& item.mType != ITEM_TYPE_BUDDY_CATEGORY
					&& item.mType != ITEM_TYPE_CALL_LOG_CATEGORY) {
				ret = true;
			}
		}
		return ret;
	}

	public void sort() {
		Collections.sort(mResults, new SortByNameFirstLetter());
	}

	/**
	 * Any exception, such as an empty sort key making charAt(0) throw, is swallowed and the pair
	 * compares as 0; otherwise 'B' against 'A' gives 1.
	 */
	class SortByNameFirstLetter implements Comparator<ResultListItem> {
		@Override
		public int compare(ResultListItem lhs, ResultListItem rhs) {
			int ret = 0;
			try {
				if (lhs.mType != rhs.mType) {
					ret = lhs.mType - rhs.mType;
				} else {
					ret = lhs.mSortKey.charAt(0) - rhs.mSortKey.charAt(0);
				}
			} catch (Exception e) {

			}
			return ret;
		}
	}
}
