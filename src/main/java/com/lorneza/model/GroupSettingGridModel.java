/*
 * Builds the member grid of a group's settings screen: member cells plus an add cell and a delete
 * cell, chosen from the group table record when the model is constructed or cleared. addItem
 * inserts each member once and re-sorts, so the owner comes first, then the current user, then
 * other members, then the add and delete cells.
 */
package com.lorneza.model;

import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.util.GroupHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class GroupSettingGridModel {
	public static final int ITEM_TYPE_BUDDY = 1;
	public static final int ITEM_TYPE_BUDDY_ADD = 2;
	public static final int ITEM_TYPE_BUDDY_DELETE = 3;
	private List<GroupSettingGridItem> mGridItems = 
			new ArrayList<GroupSettingGridItem>();
	private long mGid = 0;
	
	public class GroupSettingGridItem {
		public int    uid = 0;
		public String nick = null; 
		public int    type = 0;// 1:buddy, 2:+, 3:-
		public int    isOwner = 0; // 0:common, 1:myself, 2:owner
	}
	
	public GroupSettingGridModel(long gid) {
		mGid = gid;
		initGroupSettingGridModel();
	}
	
	private void initGroupSettingGridModel() {
		GroupSettingGridItem addItem = new GroupSettingGridItem();
		ProtoGInfo gInfo = DBService.getInstance().getGroupTable().getGroup(mGid);
		if (gInfo != null) {
			// The add cell appears for any non-public group, or for a public group whose owner is
			// the current user; a missing group record gives no control cells.
			if (gInfo.type != ProtoConst.GroupType.GPROP_TYPE_PUBLIC || 
			   (gInfo.type == ProtoConst.GroupType.GPROP_TYPE_PUBLIC && gInfo.owner == ProtoMyInfo.getInstance().getUid())) {
				addItem.type = ITEM_TYPE_BUDDY_ADD;
				mGridItems.add(addItem);
			}
			if (gInfo.owner == ProtoMyInfo.getInstance().getUid()) {
				GroupSettingGridItem delItem = new GroupSettingGridItem();
				delItem.type = ITEM_TYPE_BUDDY_DELETE;
				mGridItems.add(delItem);
			} else if (gInfo.owner == 0 && gInfo.type != ProtoConst.GroupType.GPROP_TYPE_PUBLIC) {
				// without an owner, anyone may remove members
				GroupSettingGridItem delItem = new GroupSettingGridItem();
				delItem.type = ITEM_TYPE_BUDDY_DELETE;
				mGridItems.add(delItem);
			}
		}
	}
	
	public long getGid() {
		return mGid;
	}
	
	public void addItem(int uid, String nick) {
		for (int i = 0; i < mGridItems.size(); i++) {
			GroupSettingGridItem item = mGridItems.get(i);
			// Control cells keep uid 0, so a uid of 0 is ignored whenever one of them exists.
			if (item.uid == uid) return;
		}
		GroupSettingGridItem newItem = new GroupSettingGridItem();
		newItem.uid = uid;
		newItem.nick = nick;
		newItem.type = ITEM_TYPE_BUDDY;
		newItem.isOwner = 0;
		// Owner status is checked first, so the current user gets 2 when they own the group.
		if (GroupHelper.isGroupOwner(mGid, newItem.uid)) newItem.isOwner = 2;
		else if (newItem.uid == ProtoMyInfo.getInstance().getUid()) newItem.isOwner = 1;
		
		mGridItems.add(newItem);
		sort();
	}
	
	public void removeItem(int uid) {
		for (int i = 0; i < mGridItems.size(); i++) {
			GroupSettingGridItem item = mGridItems.get(i);
			if (item.uid == uid) {
				mGridItems.remove(i);
				break;
			}
		}
	}
	
	/**
	 * Values are always 0; the keys act as a set of uids and include 0 when a control cell is
	 * present.
	 */
	public HashMap<Integer, Integer> getAllUids() {
		HashMap<Integer, Integer> ret = new HashMap<Integer, Integer>();
		for (int i = 0; i < mGridItems.size(); i++) {
			GroupSettingGridItem tmp = mGridItems.get(i);
			ret.put(tmp.uid, 0);
		}
		return ret;
	}
	
	public void clearItems() {
		mGridItems.clear();
		// The control cells are rebuilt from a fresh read of the group record.
		initGroupSettingGridModel();
	}
	
	public GroupSettingGridItem getItem(int position) {
		return (position < mGridItems.size()) ?
			mGridItems.get(position): null;
	}
	
	public int size() {
		return mGridItems.size();
	}
	
	public boolean isEmpty() {
		return size() == 0;
	}
	
	public class SortByGridItemType implements Comparator<GroupSettingGridItem> {
		@Override
		public int compare(GroupSettingGridItem lhs, GroupSettingGridItem rhs) {
			// sort order: owner, myself, others
			int rh = lhs.isOwner - rhs.isOwner;
			// Higher isOwner sorts first, then lower type; e.g. owner (2,1), self (1,1), member
			// (0,1), add (0,2), delete (0,3).
			if (rh < 0) return 1;
			else if (rh > 0) return -1;
			// sort order: buddy, +, -
			return lhs.type - rhs.type;
		}
	}
	
	public void sort() {
		Collections.sort(mGridItems, new SortByGridItemType());
	}
}
