/*
 * Orders TopcallBuddyListModel rows by String.compareTo on their sort keys; a null key throws.
 */
package com.lorneza.model;

import java.util.Comparator;

class SortByNameFirstLetter2 implements Comparator<TopcallBuddyListModel.BuddyListItem> {
    @Override
    public int compare(TopcallBuddyListModel.BuddyListItem lhs, TopcallBuddyListModel.BuddyListItem rhs) {
    	return lhs.mSortKeyString.compareTo(rhs.mSortKeyString);
    }
}
