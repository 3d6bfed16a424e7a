/*
 * Holds groups as ProtoGInfoExt wrappers that add a membership type, a distance from the last
 * saved search position and a points score, and serves them to a list view by index. Groups enter
 * through addGroup or addGroups, which keep only public or located groups. sort orders them by
 * points and distance, removeOther cuts the list to DISPLAY_ITEM_COUNT, and addBtnMore appends a
 * trailing item that has no group. filterBuddies fills a second list by name, and setFilterMode
 * chooses which list size and the item getters read.
 */
package com.lorneza.model;

import com.lorneza.activity.FunFragment;
import com.lorneza.app.TopcallSettings;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.util.CharacterParser;
import com.lorneza.util.GroupHelper;
import com.lorneza.util.TopcallMath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class FunFragmentListModel {
	
	public static final int DISPLAY_ITEM_COUNT = 4;
	
	public static final int TYPE_GROUP_JOINED = 1;
	public static final int TYPE_GROUP_PUBLIC = 2;
	
	public static final int TYPE_BOTTOM_MORE = 100;
	
	/**
	 * Per-group ranking data: SortGroup compares mPoints and mDistance, and mGInfo is null only
	 * for the item addBtnMore appends.
	 */
	public class ProtoGInfoExt {
		public ProtoGInfo mGInfo;
		public int mType;
		public String mSortKeyString;
		public int mPoints;
		public double mDistance;
	}
	
	class SortGroup implements Comparator<ProtoGInfoExt> {
		@Override
		public int compare(ProtoGInfoExt lhs, ProtoGInfoExt rhs) {
			int ret = 0;
			
			if(lhs.mPoints > rhs.mPoints) {
				ret = -1;
			}
			else if(lhs.mPoints < rhs.mPoints) {
				ret = 1;
			}
			else {
				if(lhs.mDistance > rhs.mDistance) {
					ret = 1;
				}
				else if(lhs.mDistance < rhs.mDistance) {
					ret = -1;
				}
			}

			return ret;
		}
	}

	private FunFragment mActivity = null;
	private ArrayList<ProtoGInfoExt> mGroups = new ArrayList<ProtoGInfoExt>();
	private ArrayList<ProtoGInfoExt> mFilterGroups = new ArrayList<ProtoGInfoExt>();
	private boolean mIsFilterMode = false;
	
	public FunFragmentListModel(FunFragment activity) {
		this.mActivity = activity;
	}
	
	/**
	 * Distance falls back to 3000.0 unless both lat and lot are non-zero. The member count comes
	 * from ulist when it has entries and from memberCnt otherwise, so a group with a five-entry
	 * ulist scores on 5 whatever memberCnt says. Both values are fixed here and are not recomputed
	 * later.
	 */
	private ProtoGInfoExt convertToProtoGInfoExt(ProtoGInfo gInfo, String key) {
		ProtoGInfoExt gInfoExt = new ProtoGInfoExt();
		gInfoExt.mGInfo = gInfo;
		gInfoExt.mSortKeyString = key;
		
		if(GroupHelper.isGroupMember(gInfo.ulist, ProtoMyInfo.getInstance().getUid(), gInfo.relation)) {
			gInfoExt.mType = TYPE_GROUP_JOINED;
		}
		else {
			gInfoExt.mType = TYPE_GROUP_PUBLIC;
		}
		
		if(gInfo.lat != 0 && gInfo.lot != 0) {
			gInfoExt.mDistance = this.getDistance(gInfo.lat, gInfo.lot);
		}
		else {
			gInfoExt.mDistance = 3000.0;
		}
		
		int number = 0;
		if(gInfo.ulist != null && gInfo.ulist.length > 0) {
			number = gInfo.ulist.length;
		}
		else {
			number = gInfo.memberCnt;
		}
		gInfoExt.mPoints = TopcallMath.calcSortPoints(gInfoExt.mDistance, number);
		
		return gInfoExt;
	}
	
	/**
	 * Returns 3000.0 when the saved search latitude and longitude are both zero. Example: a
	 * groupLat of 399042 becomes 39.9042 before it is passed to gps2m.
	 */
	private double getDistance(int groupLat, int groupLot) {
		double ret = 3000.0;
		double curLat = TopcallSettings.getInstance().getLastSeachGroupLat();
		double curLot = TopcallSettings.getInstance().getLastSeachGroupLot();

		if(curLat != 0 || curLot != 0) {
			// group coordinates are stored scaled by 10000
			double gLat = (double) groupLat / 10000;
			double gLot = (double) groupLot / 10000;

			ret = TopcallMath.gps2m(curLat, curLot, gLat, gLot);
		}
		
		return ret;
	}
	
	public void setFilterMode(boolean isEnable) {
		this.mIsFilterMode = isEnable;
	}

	/**
	 * Unlike addGroups, this skips isDupGroup, so adding the same gid twice gives two rows.
	 */
	public void addGroup(ProtoGInfo info) {
		// only add groups of type 1 or groups that have a location
		if(info.type == ProtoConst.GroupType.GPROP_TYPE_PUBLIC || info.lat != 0) {
			mGroups.add(convertToProtoGInfoExt(info, CharacterParser.getInstance().getSortKey(info.name)));	
		}
	}

	/**
	 * Each add is seen by the next isDupGroup scan, so a gid repeated inside the array is kept
	 * only once. The array itself must not be null.
	 */
	public void addGroups(ProtoGInfo[] items) {
		for(int i = 0; i < items.length; i++) {
			ProtoGInfo info = items[i];
			if(info.type == ProtoConst.GroupType.GPROP_TYPE_PUBLIC || info.lat != 0) {
				if(isDupGroup(info.gid) == false) {
					mGroups.add(convertToProtoGInfoExt(info, CharacterParser.getInstance().getSortKey(info.name)));
				}
			}
		}
	}

	public void addGroups(List<ProtoGInfo> items) {
		if(items == null || items.size() == 0) {
			return;
		}

		for(int i = 0; i < items.size(); i++) {
			ProtoGInfo info = items.get(i);
			if(info.type == ProtoConst.GroupType.GPROP_TYPE_PUBLIC || info.lat != 0) {
				if(isDupGroup(info.gid) == false) {
					// skip groups without tags
					if(info.tags == null || info.tags.isEmpty()) continue;
					
					mGroups.add(convertToProtoGInfoExt(info, CharacterParser.getInstance().getSortKey(info.name)));
				}
			}
		}
	}
	
	public void deleteGroup(int pos) {
		if(pos >= 0 && pos < mGroups.size()) {
			mGroups.remove(pos);
		}
	}

	/**
	 * Removes only the first match and then breaks at once, so the loop never steps on after the
	 * list has changed.
	 */
	public void deleteGroup(long gid) {	
		for(ProtoGInfoExt gInfo: mGroups) {
			if(gInfo.mGInfo != null && gInfo.mGInfo.gid == gid) {
				mGroups.remove(gInfo);
				break;
			}
		}
	}

	public void clearGroups() {
		mGroups.clear();
	}

	/**
	 * Keeps only TYPE_GROUP_JOINED entries, so a "more" item is dropped too. The iterator's remove
	 * allows deleting while walking the list.
	 */
	public void clearPublicGroups() {
		Iterator<ProtoGInfoExt> it = mGroups.iterator();
		while (it.hasNext()) {
			ProtoGInfoExt info = it.next();
			if (info.mType != TYPE_GROUP_JOINED) {
				it.remove();
			}
		}
	}

	/**
	 * The new item has null mGInfo, 0 points and the largest double distance, so a later sort puts
	 * it after every other zero-point item. The filter, duplicate and delete-by-gid loops all skip
	 * it.
	 */
	public void addBtnMore() {
		if (mGroups.isEmpty()) {
			return;
		}

		// append a "more" item unless the last one already is one
		int pos = mGroups.size() - 1;
		if (this.mGroups.get(pos).mType != TYPE_BOTTOM_MORE) {	
			ProtoGInfoExt infoExt = new ProtoGInfoExt();
			infoExt.mDistance = Double.MAX_VALUE;
			infoExt.mType = TYPE_BOTTOM_MORE;
			infoExt.mGInfo = null;
			mGroups.add(infoExt);			
		}
	}

	/**
	 * Always scans mGroups, whatever the mode. An empty keyStr matches every named group, because
	 * indexOf("") is 0. The result is not refreshed when mGroups changes later.
	 */
	public void filterBuddies(String keyStr) {
		mFilterGroups.clear();
		for(int i = 0; i < mGroups.size(); i++) {
			ProtoGInfoExt gInfo = mGroups.get(i);
			if(gInfo.mGInfo != null && (gInfo.mGInfo.name.indexOf(keyStr) != -1 || CharacterParser.getInstance().getSelling(gInfo.mGInfo.name).startsWith(keyStr))) {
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
	
	public int getItemType(int index) {
		return index < groups().size() ? groups().get(index).mType : -1; 
	}

	public ProtoGInfo getListItem(int index) {
		return index < groups().size() ? groups().get(index).mGInfo : null;
	}
	
	public ProtoGInfoExt getListItem2(int index) {
		return index < groups().size() ? groups().get(index) : null;
	}

	public boolean isEmpty() {
		return groups().size() == 0 ? true : false;
	}

	public void sort() {
		Collections.sort(mGroups, new SortGroup());
	}
	
	/**
	 * Keeps the first DISPLAY_ITEM_COUNT non-null entries in their current order, so calling it
	 * after sort keeps the four best-ranked. Example: seven entries become entries 0 to 3.
	 */
	public void removeOther() {
		int len = mGroups.size();
		
		if(len > DISPLAY_ITEM_COUNT) {
			int cnt = 0;
			ArrayList<ProtoGInfoExt> displays = new ArrayList<ProtoGInfoExt>();
			for(int i = 0; i < mGroups.size(); ++i) {
				ProtoGInfoExt add = mGroups.get(i);
				if(add != null) {
					displays.add(add);
					cnt++;
				}

				if(cnt >= DISPLAY_ITEM_COUNT) {
					break;
				}
			}
			
			mGroups.clear();
			mGroups.addAll(displays);
		}
	}
	
	private boolean isDupGroup(long gid) {
		boolean ret = false;
		
		for(int i = 0; i < mGroups.size(); i++) {
			ProtoGInfoExt infoExt = mGroups.get(i);
			if(infoExt.mGInfo != null && infoExt.mGInfo.gid == gid) {
				ret = true;
				break;
			}
		}
		
		return ret;
	}
}
