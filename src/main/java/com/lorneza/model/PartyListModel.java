/*
 * Keeps the group list shown on a screen. Three add methods apply the same admission rule and
 * store each group together with a sort key from CharacterParser. filterBuddies builds
 * mFilterGroups from a keyword, and while filter mode is on, size, getListItem and isEmpty read
 * that list instead of mGroups.
 */
package com.lorneza.model;

import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.util.CharacterParser;

import java.util.ArrayList;
import java.util.List;

public class PartyListModel {

	private ArrayList<ProtoGInfoExt> mGroups = new ArrayList<PartyListModel.ProtoGInfoExt>();

	private ArrayList<ProtoGInfoExt> mFilterGroups = new ArrayList<PartyListModel.ProtoGInfoExt>();
	private boolean mIsFilterMode = false;
	
	/**
	 * Pairs a group with the sort key computed from its name when it was added.
	 */
	private class ProtoGInfoExt {
		public ProtoGInfo mGInfo;
		public String mSortKeyString;
	}
	
	private ProtoGInfoExt convertToProtoGInfoExt(ProtoGInfo gInfo, String key) {
		ProtoGInfoExt gInfoExt = new ProtoGInfoExt();
		gInfoExt.mGInfo = gInfo;
		gInfoExt.mSortKeyString = key;
		return gInfoExt;
		
	}

	public void setFilterMode(boolean isEnable) {
		mIsFilterMode = isEnable;
	}

	/**
	 * Skips a group only when it is not public and its lat is 0, so every public group is kept;
	 * gInfo must not be null because its fields are read directly.
	 */
	public void addGroup(ProtoGInfo gInfo) {
		if (gInfo.type != ProtoConst.GroupType.GPROP_TYPE_PUBLIC && gInfo.lat == 0) {
			return;
		}
		mGroups.add(convertToProtoGInfoExt(gInfo, CharacterParser.getInstance().getSortKey(gInfo.name)));
	}
	
	public void addGroups(ProtoGInfo[] gInfos) {
		for(int i = 0; i < gInfos.length; i++) {
			ProtoGInfo group = gInfos[i];
			if (group.type != ProtoConst.GroupType.GPROP_TYPE_PUBLIC && group.lat == 0) {
				continue;
			}
			
			mGroups.add(convertToProtoGInfoExt(group, CharacterParser.getInstance().getSortKey(group.name)));
		}
	}
	
	public void addGroups(List<ProtoGInfo> gInfos) {
		if (null == gInfos || gInfos.size() == 0){
			return;
		}
		
		for(int i = 0; i < gInfos.size(); i++) {
			ProtoGInfo group = gInfos.get(i);
			if (group.type != ProtoConst.GroupType.GPROP_TYPE_PUBLIC && group.lat == 0) {
				continue;
			}
			
			mGroups.add(convertToProtoGInfoExt(group, CharacterParser.getInstance().getSortKey(group.name)));
		}
	}

	/**
	 * pos indexes mGroups directly, whichever list filter mode is showing.
	 */
	public void deleteGroup(int pos) {
		if (pos < 0 || pos >= mGroups.size()) {
			return;
		}

		mGroups.remove(pos);
	}

	/**
	 * Removes only the first group with this gid; the break is needed because removing inside a
	 * for-each over mGroups would make the next iteration throw ConcurrentModificationException.
	 */
	public void deleteGroup(long gId) {
		for (ProtoGInfoExt gInfo : mGroups) {
			if (gInfo.mGInfo.gid == gId) {
				mGroups.remove(gInfo);
				break;
			}
		}
	}

	public void clearGroups() {
		mGroups.clear();
	}

	/**
	 * A group matches when its name contains keyStr or its getSelling form starts with keyStr; the
	 * result is a snapshot, so later adds or deletes on mGroups reach mFilterGroups only when this
	 * runs again.
	 */
	public void filterBuddies(String keyStr) {
		mFilterGroups.clear();

		for (int i = 0; i < mGroups.size(); i++) {
			ProtoGInfoExt gInfo = mGroups.get(i);
			if (gInfo.mGInfo.name.indexOf(keyStr) != -1
					|| CharacterParser.getInstance().getSelling(gInfo.mGInfo.name)
							.startsWith(keyStr)) {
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

	/**
	 * Returns null when index is at or past the end of the active list.
	 */
	public ProtoGInfo getListItem(int index) {
		ProtoGInfo gInfo = null;

		if (index < groups().size()) {
			gInfo = groups().get(index).mGInfo;
		}

		return gInfo;
	}

	public boolean isEmpty() {
		return groups().size() == 0;
	}

}
