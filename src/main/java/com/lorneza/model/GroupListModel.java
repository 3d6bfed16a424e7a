/*
 * Holds the groups the current user belongs to, plus a second list narrowed by name for search. It
 * hands either list to a list view by index, depending on setFilterMode. Groups are ordered by
 * ascending ProtoGInfo.type. Entries of the same type keep the order they were added in, since the
 * comparator returns 0 for them and Collections.sort is stable.
 */
package com.lorneza.model;

import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.util.CharacterParser;
import com.lorneza.util.GroupHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupListModel {

	private class ProtoGInfoExt {
		public ProtoGInfo mGInfo;
		public String mSortKeyString;
	}

	class SortGroup implements Comparator<ProtoGInfoExt> {

		@Override
		public int compare(ProtoGInfoExt lhs, ProtoGInfoExt rhs) {
			int ret = 0;

			if(lhs.mGInfo.type > rhs.mGInfo.type) {
				ret = 1;
			}
			else if(lhs.mGInfo.type < rhs.mGInfo.type) {
				ret = -1;
			}

			return ret;
		}
	}

	private ArrayList<ProtoGInfoExt> mGroups = new ArrayList<ProtoGInfoExt>();
	private ArrayList<ProtoGInfoExt> mFilterGroups = new ArrayList<ProtoGInfoExt>();
	private boolean mIsFilterMode = false;

	public GroupListModel() {

	}

	private ProtoGInfoExt convertToProtoGInfoExt(ProtoGInfo gInfo, String key) {
		ProtoGInfoExt gInfoExt = new ProtoGInfoExt();
		gInfoExt.mGInfo = gInfo;
		gInfoExt.mSortKeyString = key;
		return gInfoExt;
	}

	public void setFilterMode(boolean isEnable) {
		this.mIsFilterMode = isEnable;
	}

	/**
	 * Adds without the isSave and membership checks the addGroups overloads apply, and without
	 * sorting.
	 */
	public void addGroup(ProtoGInfo info) {
		mGroups.add(convertToProtoGInfoExt(info, CharacterParser.getInstance().getSortKey(info.name)));
	}

	/**
	 * Keeps only groups that pass isSave and that GroupHelper.isGroupMember reports the current
	 * user in. Unlike the list overload, it does not sort afterwards.
	 */
	public void addGroups(ProtoGInfo[] items) {
		for(int i = 0; i < items.length; i++) {
			ProtoGInfo info = items[i];
			if(info.isSave() && GroupHelper.isGroupMember(info.ulist, ProtoMyInfo.getInstance().getUid(), info.relation)) {
				mGroups.add(convertToProtoGInfoExt(info, CharacterParser.getInstance().getSortKey(info.name)));
			}
		}
	}

	public void addGroups(List<ProtoGInfo> items) {
		if(items == null || items.size() == 0) {
			return;
		}

		for(int i = 0; i < items.size(); i++) {
			ProtoGInfo info = items.get(i);
			if(info.isSave() && GroupHelper.isGroupMember(info.ulist, ProtoMyInfo.getInstance().getUid(), info.relation)) {
				mGroups.add(convertToProtoGInfoExt(info, CharacterParser.getInstance().getSortKey(info.name)));
			}
		}

		// Resorting here keeps the whole active list ordered by type after a batch add.
		sort();
	}

	public void deleteGroup(int pos) {		
		if(pos >= 0 && pos < mGroups.size()) {
			mGroups.remove(pos);
		}
	}

	public void deleteGroup(long gid) {	
		for(ProtoGInfoExt gInfo: mGroups) {
			if(gInfo.mGInfo.gid == gid) {
				mGroups.remove(gInfo);
				break;
			}
		}
	}

	public void clearGroups() {
		mGroups.clear();
	}

	/**
	 * Scans mGroups whatever the mode. A name matches when it contains keyStr or its getSelling
	 * form starts with it, so an empty keyStr keeps every group.
	 */
	public void filterBuddies(String keyStr) {
		mFilterGroups.clear();
		for(int i = 0; i < mGroups.size(); i++) {
			ProtoGInfoExt gInfo = mGroups.get(i);
			if(gInfo.mGInfo.name.indexOf(keyStr) != -1 || CharacterParser.getInstance().getSelling(gInfo.mGInfo.name).startsWith(keyStr)) {
				mFilterGroups.add(gInfo);
			}
		}
	}

	private ArrayList<ProtoGInfoExt> groups() {
		return mIsFilterMode ? mFilterGroups : mGroups;
	}

	public int size() {
		return groups().size();
	}

	public ProtoGInfo getListItem(int index) {
		return index < groups().size() ? groups().get(index).mGInfo : null;
	}

	public boolean isEmpty() {
		return groups().size() == 0 ? true : false;
	}

	/**
	 * Sorts whichever list groups() returns, so in filter mode mGroups keeps its existing order.
	 */
	public void sort() {
		Collections.sort(groups(), new SortGroup());
	}
}
