/*
 * Orders GroupPickBuddyModel pick rows by String.compareTo on their sort keys; a null key throws.
 */
package com.lorneza.model;

import java.util.Comparator;

/**
 * 排序类
 */
class SortByPickNameFirstLetter implements Comparator<GroupPickBuddyModel.PickBuddyListItem>{
	@Override
	public int compare(GroupPickBuddyModel.PickBuddyListItem lhs, GroupPickBuddyModel.PickBuddyListItem rhs) {
		int ret = lhs.mSortKeyString.compareTo(rhs.mSortKeyString);
		return ret;
	}
}
