/*
 * Keeps invite entries unique by uid and ordered newest stamp first. addBuddy replaces an existing
 * entry only when its status differs and appends unknown ones, sorting when asked. The update
 * methods change matching entries in place and do not re-sort.
 */
package com.lorneza.model;

import com.lorneza.protobase.ProtoInviteInfo;
import com.lorneza.protobase.ProtoUInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BuddyNewListModel {
	private ArrayList<ProtoInviteInfo>	mBuddies = new ArrayList<ProtoInviteInfo>();

	/**
	 * When the uid is already present with the same status, the new object is dropped, so its
	 * other fields are not picked up; a replacement keeps the old position.
	 */
	public void addBuddy(ProtoInviteInfo info, boolean needSort) {
		for (int i = 0; i < mBuddies.size(); i++) { // 去除重复
			ProtoInviteInfo oldInfo = mBuddies.get(i);
			if (oldInfo.uid == info.uid) {
				if (oldInfo.status != info.status ) {
					mBuddies.set(i, info);
				}
				return;
			}
		}

		mBuddies.add(info);

		if(needSort) {
			sort();
		}
	}

	public void addBuddies(ArrayList<ProtoInviteInfo> buddies) {
		for (int i = 0; i < buddies.size(); i++) {
			ProtoInviteInfo info = buddies.get(i);
			addBuddy(info, false);
		}
		sort();
	}

	public void updateBuddyStatus(int uid, int status) {
		for (int i = 0; i < mBuddies.size(); i++) {
			ProtoInviteInfo oldInfo = mBuddies.get(i);
			if (oldInfo.uid == uid) {
				oldInfo.status = status;
				mBuddies.set(i, oldInfo);
				break;
			}
		}
	}

	/**
	 * A null record or an empty nick leaves the list unchanged.
	 */
	public void updateBuddyInfo(ProtoUInfo uInfo) {
		if (uInfo == null || uInfo.nick == null || uInfo.nick.length() == 0) {
			return;
		}

		for (int i = 0; i < mBuddies.size(); i++) {
			ProtoInviteInfo oldInfo = mBuddies.get(i);
			if (oldInfo.uid == uInfo.uid) {
				oldInfo.nick = uInfo.nick;
				mBuddies.set(i, oldInfo);
				return;
			}
		}
	}

	public void clear() {
		mBuddies.clear();
	}

	public ProtoInviteInfo getItem(int position) {
		if (position < mBuddies.size()) {
			ProtoInviteInfo item = mBuddies.get(position);
			return item;
		}

		return null;
	}

	public int size() {
		return mBuddies.size();
	}

	public boolean isEmpty() {
		return mBuddies.size() == 0;
	}

	/**
	 * Orders by stamp, descending: stamps 5 and 3 give a diff of 2, so -1 puts the stamp-5 entry
	 * first; equal stamps give 0.
	 */
	class SortNewBuddy implements Comparator<ProtoInviteInfo> {
		@Override
		public int compare(ProtoInviteInfo lhs, ProtoInviteInfo rhs) {
			int ret = 0;

			try {
				long diff = lhs.stamp - rhs.stamp;
				if (diff > 0) {
					ret = -1;
				} else if (diff < 0) {
					ret = 1;
				}
			} catch (Exception e) {
				ret = 0;
			}

			return ret;
		}
	}

	private void sort() {
		Collections.sort(mBuddies, new SortNewBuddy());
	}
}
