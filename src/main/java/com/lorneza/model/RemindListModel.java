/*
 * Builds the reminder list of calendar entries and incoming buddy requests, with each section led
 * by a header row. addBuddy and addCalendar update or append rows and add headers, and removeItem
 * with checkCategory drops any header whose section has emptied. sort orders rows by type number,
 * which places each header just above its rows: calendar header 1, calendars 2, buddy header 3,
 * invites 4, recommendations 5. Header rows are found by the fixed uids 1 and 2, and display
 * strings come from the Resources of the Context passed in.
 */
package com.lorneza.model;

import android.content.Context;
import android.content.res.Resources;

import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoInviteInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.util.DisplayHelper;
import com.syrotix.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RemindListModel {
	/**
	 * These type numbers also act as the sort order, so changing a value moves that row kind
	 * within the list.
	 */
	public static final int ITEM_TYPE_CATEGORY_CALENDAR = 1;
	public static final int ITEM_TYPE_CATEGORY_BUDDY = 3;
	public static final int ITEM_TYPE_CALENDAR = 2;
	public static final int ITEM_TYPE_BUDDY_INVITE_IN = 4;
	public static final int ITEM_TYPE_BUDDY_RECOMMAND = 5;

	/**
	 * removeItem finds header rows by these uids, which share the uid field with real rows.
	 */
	private static final int CALENDAR_CATEGORY_UID = 1;
	private static final int BUDDT_CATEGORY_UID = 2;

	private List<RemindListItem> mItems = new ArrayList<RemindListModel.RemindListItem>();
	private Context mContext = null;
	private Resources mResources = null;

	public class RemindListItem {
		public int uid = 0;
		public int type = 0;
		public String nick = null;
		public String subtitle = null;
		public long stamp = 0;
	}

	public RemindListModel(Context context) {
		mContext = context;
		mResources = context.getResources();
	}

	/**
	 * Updates an existing row for the same uid in place and returns; otherwise appends a new row.
	 * Status 1 gives a recommendation and 4 an incoming invite; any other status leaves the type
	 * unchanged (0 for a new row, which sorts ahead of every header) and the subtitle null.
	 */
	public void addBuddy(ProtoInviteInfo info) {
		for (int i = 0; i < mItems.size(); i++) {
			RemindListItem item = mItems.get(i);
			if (item.uid == info.uid) {
				String subtitleString = null;

				if (info.status == 1) {
					item.type = ITEM_TYPE_BUDDY_RECOMMAND;
					subtitleString = mResources
							.getString(R.string.str_add_by_contact);
				} else if (info.status == 4) {
					item.type = ITEM_TYPE_BUDDY_INVITE_IN;
					subtitleString = mResources
							.getString(R.string.str_buddy_invite);
				}

				item.nick = DisplayHelper.preferToRemark(mContext, item.uid);
				item.subtitle = subtitleString;
				item.stamp = info.stamp;

				mItems.set(i, item);
				return;
			}
		}

		RemindListItem item = new RemindListItem();
		item.uid = info.uid;

		String subtitleString = null;

		if (info.status == 1) {
			item.type = ITEM_TYPE_BUDDY_RECOMMAND;
			subtitleString = mResources.getString(R.string.str_add_by_contact);
		} else if (info.status == 4) {
			item.type = ITEM_TYPE_BUDDY_INVITE_IN;
			subtitleString = mResources.getString(R.string.str_buddy_invite);
		}

		item.nick = DisplayHelper.preferToRemark(mContext, info.uid);
		item.subtitle = subtitleString;
		item.stamp = info.stamp;

		mItems.add(item);

		// The buddy header is added only when the list holds no buddy header yet.
		boolean hasBuddyCategory = false;
		for (RemindListItem existing : mItems) {
			if (existing.type == ITEM_TYPE_CATEGORY_BUDDY) {
				hasBuddyCategory = true;
			}
		}
		if (!hasBuddyCategory) {
			addCategoryBuddy();
		}
	}

	/**
	 * A header row has uid 2 and stamp 0 and no subtitle; only its type and nick are used.
	 */
	private void addCategoryBuddy() {
		RemindListItem item = new RemindListItem();

		item.uid = BUDDT_CATEGORY_UID;
		item.nick = mResources.getString(R.string.str_view_addbuddy_index);
		item.type = ITEM_TYPE_CATEGORY_BUDDY;

		mItems.add(item);
	}

	/**
	 * Reuses the first calendar-type row, whatever its uid, and overwrites it with this calendar;
	 * only when no such row exists does it append a new row followed by a calendar header.
	 */
	public void addCalendar(CalendarItem calendar) {
		for (int i = 0; i < mItems.size(); i++) {
			RemindListItem item = mItems.get(i);

			if (item.type != ITEM_TYPE_CALENDAR) {
				continue;
			}

			ProtoUInfo uInfo = DBService.getInstance().getBuddyTable()
					.getBuddy(calendar.peer);
			// The nick changes only when the buddy table has a nick for the peer; otherwise the
			// row keeps its previous nick.
			if (uInfo != null && uInfo.nick != null) {
				item.nick = DisplayHelper.preferToRemark(mContext,
						calendar.peer);
			}
			item.uid = calendar.peer;
			item.type = ITEM_TYPE_CALENDAR;
			item.subtitle = calendar.msg;
			item.stamp = calendar.calendar.getTimeInMillis();

			mItems.set(i, item);
			return;
		}

		RemindListItem item = new RemindListItem();
		item.uid = calendar.peer;

		ProtoUInfo uInfo = DBService.getInstance().getBuddyTable()
				.getBuddy(calendar.peer);
		// A new row whose peer has no known nick keeps nick null.
		if (uInfo != null && uInfo.nick != null) {
			item.nick = uInfo.nick;
		}

		item.type = ITEM_TYPE_CALENDAR;
		item.subtitle = calendar.msg;
		item.stamp = calendar.calendar.getTimeInMillis();

		mItems.add(item);

		addCategoryCalendar();
	}

	private void addCategoryCalendar() {
		RemindListItem item = new RemindListItem();

		item.uid = CALENDAR_CATEGORY_UID;
		item.nick = mResources.getString(R.string.str_calendar);
		item.type = ITEM_TYPE_CATEGORY_CALENDAR;

		mItems.add(item);
	}

	public int size() {
		return mItems.size();
	}

	public void clear(){
		mItems.clear();
	}
	
	public RemindListItem getItem(int position) {
		RemindListItem item = null;

		if (position >= 0 && position < mItems.size()) {
			item = mItems.get(position);
		}

		return item;
	}

	/**
	 * Returns -1 for a position outside the list.
	 */
	public int getItemType(int position) {
		RemindListItem item = getItem(position);
		return item != null ? item.type : -1;
	}

	/**
	 * The public removal also runs checkCategory, so a section that has just emptied loses its
	 * header.
	 */
	public void removeItem(int uid) {
		removeItem(uid, true);

	}

	/**
	 * Removes only the first row with a matching uid; checkCategory passes false so the header
	 * removals it triggers do not call it again.
	 */
	private void removeItem(int uid, boolean check) {
		for (int i = 0; i < mItems.size(); i++) {
			if (mItems.get(i).uid == uid) {
				mItems.remove(i);
				break;
			}
		}

		if (check == true) {
			checkCategory();
		}
	}

	/**
	 * Drops the calendar header when no calendar row remains, and the buddy header when no invite
	 * or recommendation row remains; e.g. after the last invite goes, the row with uid 2 is
	 * removed.
	 */
	public void checkCategory() {
		boolean isCalendarExist = false;
		boolean isBuddyExist = false;

		for (RemindListItem item : mItems) {
			if (item.type == ITEM_TYPE_CALENDAR) {
				isCalendarExist = true;
			} else if (item.type == ITEM_TYPE_BUDDY_INVITE_IN
					|| item.type == ITEM_TYPE_BUDDY_RECOMMAND) {
				isBuddyExist = true;
			}
		}

		if (isCalendarExist == false) {
			removeItem(CALENDAR_CATEGORY_UID, false);
		}

		if (isBuddyExist == false) {
			removeItem(BUDDT_CATEGORY_UID, false);
		}
	}

	public void sort() {
		Collections.sort(mItems, new SortRemindList());
	}

	/**
	 * Puts the lower type first and, within a type, the higher stamp first, so the newest
	 * reminders lead each section; types 4 and 2 give 2, placing the calendar row before the
	 * invite.
	 */
	class SortRemindList implements Comparator<RemindListItem> {
		@Override
		public int compare(RemindListItem lhs, RemindListItem rhs) {
			int ret = 0;
			try {
				if (lhs.type != rhs.type) {
					ret = lhs.type - rhs.type;
				} else {
					long deltaTs = lhs.stamp - rhs.stamp;
					if (deltaTs > 0) {
						ret = -1;
					} else if (deltaTs < 0) {
						ret = 1;
					}
				}
			} catch (Exception e) {

			}

			return ret;
		}
	}
}
