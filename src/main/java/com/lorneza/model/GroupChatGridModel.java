/*
 * Keeps the members of one group, whose gid is fixed at construction, as uid and nick grid items
 * with at most one item per uid. sortItems orders them by the user state GroupService reports for
 * each uid at sort time. GROUP_UST_ON_MIC users go first and GROUP_UST_OUT_GRP or
 * GROUP_UST_LEAVE_GROUP users go last. The rest sit between them and keep their previous relative
 * order, because Collections.sort is stable.
 */
package com.lorneza.model;

import com.lorneza.group.GroupService;
import com.lorneza.protobase.ProtoUInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupChatGridModel {
	private List<GroupSettingGridItem> mGridItems = new ArrayList<GroupSettingGridItem>();
	private long mGid = 0;
	
	public class SortByGridItemType implements Comparator<GroupSettingGridItem> {
		@Override
		public int compare(GroupSettingGridItem lhs, GroupSettingGridItem rhs) {
			// Example: an lhs in GROUP_UST_LEAVE_GROUP against an rhs in any other non-mic state
			// gets 0 from the first check and then 1 from the second, so lhs goes after rhs.
			int ret = 0;
			
			short lhsState = GroupService.getInstance().getUserState(lhs.uid);
			short rhsState = GroupService.getInstance().getUserState(rhs.uid);
			// users in state 100 come first
			if(rhsState == GroupService.GROUP_UST_ON_MIC) {
				if(lhsState != GroupService.GROUP_UST_ON_MIC) {
					ret = 1;
				}
			}
			else {
				if(lhsState == GroupService.GROUP_UST_ON_MIC) {
					ret = -1;
				}
			}
			
			// users in state 1 or 2 go after the others
			if(ret == 0) {
				if(rhsState == GroupService.GROUP_UST_OUT_GRP
						|| rhsState == GroupService.GROUP_UST_LEAVE_GROUP) {
					if(lhsState != GroupService.GROUP_UST_OUT_GRP
							&& lhsState != GroupService.GROUP_UST_LEAVE_GROUP) {
						ret = -1;
					}
				}
				else if(lhsState == GroupService.GROUP_UST_OUT_GRP
						|| lhsState == GroupService.GROUP_UST_LEAVE_GROUP) {
					ret = 1;
				}
			}
			
			return ret;
		}
	}
	
	public class GroupSettingGridItem {
		public int uid = 0;
		public String nick = null;
	}

	public GroupChatGridModel(long gid) {
		this.mGid = gid;
	}
	
	public long getGid() {
		return this.mGid;
	}

	/**
	 * If the uid is already present nothing changes, so the first nick stored for that uid is
	 * kept.
	 */
	public void addItem(ProtoUInfo uInfo) {
		for(int i = 0; i < mGridItems.size(); i++) {
			GroupSettingGridItem item = mGridItems.get(i);
			if(item.uid == uInfo.uid) {
				return;
			}
		}
		
		GroupSettingGridItem newItem = new GroupSettingGridItem();
		newItem.uid = uInfo.uid;
		newItem.nick = uInfo.nick;

		mGridItems.add(newItem);
	}

	/**
	 * Removes only the first item with this uid; addItem keeps uids unique, so there is no other.
	 */
	public void removeItem(int uid) {
		for(int i = 0; i < mGridItems.size(); i++) {
			GroupSettingGridItem item = mGridItems.get(i);
			if(item.uid == uid) {
				mGridItems.remove(i);
				break;
			}
		}
	}
	
	public void clearItems() {
		mGridItems.clear();
	}
	
	public void sortItems() {
		sort();
	}
	
	public GroupSettingGridItem getItem(int position) {
		return position < mGridItems.size() ? mGridItems.get(position) : null;
	}
	
	public int size() {
		return mGridItems.size();
	}
	
	public boolean isEmpty() {
		return size() == 0 ? true : false;
	}
	
	private void sort() {
		Collections.sort(mGridItems, new SortByGridItemType());
	}

}
