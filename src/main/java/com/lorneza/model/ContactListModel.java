/*
 * Holds phone contacts as rows with a sort key, plus a filtered subset for search. Adds, deletes
 * and status updates act on the full list and find rows by mobile or uid, while size and the read
 * methods go through contacts(), which returns the filtered list in filter mode. filterContacts
 * rebuilds the subset from the full list, and sort orders whichever list is current by status and
 * then by sort key.
 */
package com.lorneza.model;

import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoContact;
import com.lorneza.util.CharacterParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class ContactListModel {
	private boolean mFilterMode = false;
	
	public void setFilterMode(boolean isFilterMode) {
		mFilterMode = isFilterMode;
	}
	
	public class ContactListItem {
		String       sortKey;
		ProtoContact uInfo;
	}
	
    private ArrayList<ContactListItem> mContacts = new ArrayList<ContactListItem>();	
    private ArrayList<ContactListItem> mFilterContacts = new ArrayList<ContactListItem>();
    
    private ArrayList<ContactListItem> contacts() {
    	return mFilterMode ? mFilterContacts : mContacts;
    }
    
    /**
     * Nothing is added when a row already has this mobile, and every stored row's mobile must be
     * non-null for compareTo. The sort key comes from the nick, and the list is not sorted here.
     */
    public void addBuddy(int uid, String phone, String nick, int status, int permission) {
    	Iterator<ContactListItem> iter = mContacts.iterator();
        while(iter.hasNext()) {
        	ContactListItem item = iter.next();
        	if (item.uInfo == null)
        		continue;
        	if (item.uInfo.mobile.compareTo(phone) == 0)
        		return;
        }
        
    	ContactListItem item = new ContactListItem();
    	ProtoContact info = new ProtoContact(uid, phone, nick, status, permission);
        item.uInfo = info;
        item.sortKey = CharacterParser.getInstance().getSortKey(nick);
        mContacts.add(item);
    }

    /**
     * Removes the first row whose contact has this uid from the full list; the sort that follows
     * applies to the current view, which in filter mode is the filtered list.
     */
    public void deleteBuddy(int uid) {
    	for (int i = 0; i < mContacts.size(); i++) {
    		ContactListItem item = mContacts.get(i);
    		if (item.uInfo == null || item.uInfo.uid != uid)
				continue;
    		mContacts.remove(i);
   			break;
    	} 
    	
        sort();
    }
    
    /**
     * Finds the first row with this mobile, gives it the uid, and sets status 6 if the buddy table
     * holds that uid, or 2 if not; when no row matches, nothing changes.
     */
    public void updateContact(int uid, String mobile) {
    	ContactListItem item = null;
    	boolean found = false;
    	int index = -1;
    	for (int i = 0; i < mContacts.size(); i++) {
    		item = mContacts.get(i);
            if (item.uInfo == null || item.uInfo.mobile.compareTo(mobile) != 0)
                continue;
           	item.uInfo.uid = uid;
           	if(DBService.getInstance().getBuddyTable().getBuddy(uid) != null)
           		item.uInfo.status = 6;
      		else
      			item.uInfo.status = 2;
      		found = true;
      		index = i;
            break;
    	} 
    	
    	if (found && index >=0)
    		mContacts.set(index, item);
    }
    
    public void clearUInfos() {
    	mContacts.clear();
    }
    
    /**
     * Sets the status of the first row with this mobile; when no row matches, nothing changes.
     */
    public void updateContactStatus(String mobile, int status) {
    	int index = -1;
    	ContactListItem item = null;
    	for (int i = 0; i < mContacts.size(); i++) {
    		item = mContacts.get(i);
            if (item.uInfo != null && item.uInfo.mobile.compareTo(mobile) == 0) {
              	item.uInfo.status = status;
              	index = i;
                break;
            }
    	} 

    	if (index >= 0)
    		mContacts.set(index, item);
    }
    
    /**
     * The index refers to the full list, not the current view.
     */
    public void updateContactStatus(int index, int status) {
    	if (index < mContacts.size()) {
    		ContactListItem item = mContacts.get(index);
        	if (item.uInfo != null) {
            	item.uInfo.status = status;
            	mContacts.set(index, item);
        	}
    	}
   
    }
    
    public int size() {
    	return contacts().size();
    }
    
    public ProtoContact getListItem(int position) {
    	return position < contacts().size() ? contacts().get(position).uInfo : null;
    }
    
    public boolean isEmpty() {
    	return contacts().size() == 0;
    }
    
    /**
     * A row matches when its nick contains keyStr or its nick's pinyin contains the key's pinyin,
     * both lowercased, so a match may start anywhere in the name. Rows without a contact are
     * skipped.
     */
    public void filterContacts(String keyStr) {
    	mFilterContacts.clear();
    	String keyPinYin = CharacterParser.getInstance().getSelling(keyStr);
        for (int i = 0; i < mContacts.size(); i++) {
        	ContactListItem item = mContacts.get(i);
            if (item.uInfo != null && (item.uInfo.nick.indexOf(keyStr) != -1 ||
            		CharacterParser.getInstance().getSelling(item.uInfo.nick).toLowerCase().contains(keyPinYin.toLowerCase()))) {
            	mFilterContacts.add(item);
            }
        }
        sort();
    }
    
    public void sort() {
        Collections.sort(contacts(), new SortByStatusAndFirstLetter());
    }
    
    class SortByStatusAndFirstLetter implements Comparator<ContactListItem> {

        /**
         * Lower status values come first, then sort-key order within the same status. A row
         * without a contact compares as greater than the row it is compared with.
         */
        @Override
        public int compare(ContactListItem lhs, ContactListItem rhs) {
            if (lhs.uInfo == null || rhs.uInfo == null)
                return 1;

            if (lhs.uInfo.status == rhs.uInfo.status)
                return lhs.sortKey.compareTo(rhs.sortKey);
            else
                return lhs.uInfo.status - rhs.uInfo.status;
        }
    }
}
