/*
 * Holds a list of groups, each with a sort key from its name, and a filtered copy picked by name.
 * Non-public groups whose lat is 0 are dropped on add. size and getListItem read the filtered list
 * in filter mode. Adds, deletes and filterBuddies work on the full list, so the filtered one
 * changes only when filterBuddies runs.
 */
package com.lorneza.model;

import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.util.CharacterParser;

import java.util.ArrayList;
import java.util.List;

public class LbzCatModel {
	private ArrayList<ProtoGInfoExt> mGroups = new ArrayList<ProtoGInfoExt>();
	private ArrayList<ProtoGInfoExt> mFilterGroups = new ArrayList<ProtoGInfoExt>();
	private boolean mIsFilterMode = false;
	
	private class ProtoGInfoExt {
		public ProtoGInfo  mGInfo;
		public String      mSortKeyString;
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
	 * A single add does not check for duplicate gids; the addGroups overloads do.
	 */
	public void addGroup(ProtoGInfo info) {
		if (info.type == ProtoConst.GroupType.GPROP_TYPE_PUBLIC) {
			// type 1 is always kept
		} else {
			if (info.lat == 0) return;
		}
		mGroups.add(convertToProtoGInfoExt(info, CharacterParser.getInstance().getSortKey(info.name)));
	}
	
	public void addGroups(ProtoGInfo[] items) {
		for (int i = 0; i < items.length; i++) {
			ProtoGInfo info = items[i];
			if (info.type == ProtoConst.GroupType.GPROP_TYPE_PUBLIC) {
				// type 1 is always kept
			} else {
				if (info.lat == 0) continue;
			}
			if (!isDupGroup(info.gid))
				mGroups.add(convertToProtoGInfoExt(info, CharacterParser.getInstance().getSortKey(info.name)));
		}
	}
	
	public void addGroups(List<ProtoGInfo> items) {
		// A null or empty list is a no-op.
		if (items == null || items.size() == 0) return;
		for (int i = 0; i < items.size(); i++) {
			ProtoGInfo info = items.get(i);
			if (info.type == ProtoConst.GroupType.GPROP_TYPE_PUBLIC) {
				// type 1 is always kept
			} else {
				if (info.lat == 0) continue;
			}
			if (!isDupGroup(info.gid))
				mGroups.add(convertToProtoGInfoExt(info, CharacterParser.getInstance().getSortKey(info.name)));
		}
	}
	
	/**
	 * Both deletes touch only mGroups; an out-of-range position is ignored.
	 */
	public void deleteGroup(int pos) {
		if (pos >= 0 && pos < mGroups.size()) {
			mGroups.remove(pos);
		}
	}
	
	public void deleteGroup(long gid) {
		for (ProtoGInfoExt g : mGroups) {
			if (g.mGInfo.gid == gid) {
				// The break right after removing inside the for-each keeps the iterator from
				// advancing after the change, which would throw ConcurrentModificationException.
				mGroups.remove(g);
				break;
			}
		}
	}
	
	public void clearGroups() {
		mGroups.clear();
	}
	
	public void filterBuddies(String keyStr) {
		mFilterGroups.clear();
		for (int i = 0; i < mGroups.size(); i++) {
			ProtoGInfoExt g = mGroups.get(i);
			// A group matches when its name contains keyStr, or when the getSelling form of its
			// name starts with keyStr; unlike the buddy filter, neither side is lower-cased. Group
			// names must be non-null.
			if (g.mGInfo.name.indexOf(keyStr) != -1) {
				mFilterGroups.add(g);
			} else {
				String groupNickPinyin = 
					CharacterParser.getInstance().getSelling(g.mGInfo.name);
				if (groupNickPinyin.startsWith(keyStr)) {
					mFilterGroups.add(g);
				}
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
		return (index < groups().size()) ? 
				groups().get(index).mGInfo : null;
	}
	
	public boolean isEmpty() {
		return groups().size() == 0;
	}
	
	/**
	 * Linear scan by gid over the full list.
	 */
	private boolean isDupGroup(long gid) {
		boolean ret = false;
		for (int i = 0; i < mGroups.size(); i++) {
			ProtoGInfoExt infoExt = mGroups.get(i);
			if (infoExt.mGInfo.gid == gid) {
				ret = true;
				break;
			}
		}
		return ret;// return false in default;
	}
	
}
