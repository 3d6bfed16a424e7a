/*
 * Keeps group request entries for a news list, one per uid and gid pair. Each entry is marked
 * ITEM_OUT when the request's uid is the current user and ITEM_IN otherwise, and its timestamp
 * string is formatted once, when it is added. sort shows incoming entries before outgoing ones,
 * and newer before older within each.
 */
package com.lorneza.model;

import com.lorneza.activity.GroupNewsActivity;
import com.lorneza.protobase.ProtoGrpReqInfo;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.util.TimeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class GroupNewsModel {
	public static final int ITEM_OUT = 1;
	public static final int ITEM_IN = 2;
	
	public class GroupNewsItem {
		public int type;
		public long stamp;
		public ProtoGrpReqInfo grpInfo;
		public String tsStr;
	}
	
	class SortGrpNews implements Comparator<GroupNewsItem> {
		@Override
		public int compare(GroupNewsItem lhs, GroupNewsItem rhs) {
			int ret = 1;
			
			if(lhs.type < rhs.type) {
				ret = 1;
			}
			else if(lhs.type > rhs.type) {
				ret = -1;
			}
			else {
				long diff =  lhs.stamp - rhs.stamp;
				if(diff < 0) {
					ret = 1;
				}
				else if(diff > 0) {
					ret = -1;
				}
				else {
					ret = 0;
				}
			}
			
			return ret;
		}
	}
	
	private GroupNewsActivity mActivity = null;
	private ArrayList<GroupNewsItem> mItems = new ArrayList<GroupNewsItem>();
	
	public GroupNewsModel(GroupNewsActivity activity) {
		this.mActivity = activity;
	}

	public boolean isEmpty() {
		return mItems.isEmpty();
	}

	public int size() {
		return mItems.size();
	}

	public void addGroupNewsItems(ArrayList<ProtoGrpReqInfo> items) {
		if(items == null || items.isEmpty()) {
			return;
		}

		for(int i = 0; i < items.size(); i++) {
			ProtoGrpReqInfo reqInfo = items.get(i);
			addGroupNews(reqInfo);
		}
	}

	/**
	 * A request whose uid and gid match a held item is ignored, so the first copy and its type
	 * stay.
	 */
	public void addGroupNews(ProtoGrpReqInfo reqInfo) {
		if(!isDupItem(reqInfo.uid, reqInfo.gid)) {
			int myUid = ProtoMyInfo.getInstance().getUid();
			GroupNewsItem item = new GroupNewsItem();
			if(reqInfo.uid == myUid) {
				item.type = ITEM_OUT;
			}
			else {
				item.type = ITEM_IN;
			}
			item.stamp = reqInfo.stamp;
			item.grpInfo = reqInfo;
			item.tsStr = TimeHelper.formatDate(item.stamp);

			mItems.add(item);
		}
	}

	public void removeGroupNews(int pos) {
		if(pos < 0 || pos > mItems.size() - 1) {
			return;
		}

		mItems.remove(pos);
	}

	public void clearAll() {
		mItems.clear();
	}

	public void removeGroupNews(int uid, long gid) {
		Iterator<GroupNewsItem> it = mItems.iterator();
		while (it.hasNext()) {
			GroupNewsItem tmp = it.next();
			if(tmp.grpInfo != null) {
				if(tmp.grpInfo.uid == uid && tmp.grpInfo.gid == gid) {
					it.remove();
					break;
				}
			}
		}
	}

	/**
	 * Expects an index from 0 to size()-1, since there is no range check here and ArrayList.get
	 * throws outside that range.
	 */
	public GroupNewsItem getItem(int pos) {
		return mItems.get(pos);
	}
	
	/**
	 * Items without grpInfo never count as a match, and an empty list gives false at once.
	 */
	private boolean isDupItem(int uid, long gid) {
		boolean ret = false;
		
		if(!mItems.isEmpty()) {
			for(int i = 0; i < mItems.size(); i++) {
				GroupNewsItem tmp = mItems.get(i);
				if(tmp.grpInfo != null) {
					if(tmp.grpInfo.uid == uid && tmp.grpInfo.gid == gid) {
						ret = true;
						break;
					}
				}
			}
		}
		else {
			return false;
		}
		
		return ret;
	}
	
	public void sort() {
		Collections.sort(mItems, new SortGrpNews());
	}
}
