/*
 * Orders BuddyListModel rows by String.compareTo on their sort keys; a null key throws.
 */
package com.lorneza.model;

import java.util.Comparator;

class SortByNameFirstLetter implements Comparator<BuddyListModel.BuddyListItem> {
    @Override
    public int compare(BuddyListModel.BuddyListItem lhs, BuddyListModel.BuddyListItem rhs) {
    	return lhs.mSortKeyString.compareTo(rhs.mSortKeyString);
    }
}
