/*
 * Keeps a list of the user's buddies for a pick screen, with a one-letter category row added for
 * each first character of the buddies' sort keys. addBuddy builds each row from a uid (looked up
 * in the local buddy table) or from a given info, with the nick or a contact nick as the sort
 * source. filterBuddies fills a second list of matching rows, and the filter-mode flag decides
 * which of the two lists the position-based getters, selection methods and sort() act on. Both
 * lists hold the same row objects, so a status set through one shows in the other.
 */
package com.lorneza.model;

import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoContact;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.util.CharacterParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BuddyPickModel {
    /**
     * When true, every position-based method reads mFilterBuddies instead of mBuddies (see
     * buddies()).
     */
    private boolean mIsFilterMode = false;
    private String mFilterStr = null;
    /**
     * Full list: buddy rows plus category rows; a category row has null mUInfo and a one-character
     * key, so after sorting it sits before buddies whose keys start with that character ("A" sorts
     * before "AMY").
     */
    private List<PickBuddyListItem> mBuddies = new ArrayList<>();
    /**
     * Holds only buddy rows that matched the last filterBuddies call; it never holds category
     * rows.
     */
    private List<PickBuddyListItem> mFilterBuddies = new ArrayList<>();

    public static final int ITEM_TYPE_UNKNOW = 0;
    public static final int ITEM_TYPE_CATEGORY = 2;
    public static final int ITEM_TYPE_BUDDY = 3;
    public static final int STATUS_NOT_SELECTED = 0;
    public static final int STATUS_SELECTED = 1;
    public static final int STATUS_DISABLED = 2;


    String[] categories = {"●", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

    public BuddyPickModel() {

    }

    /**
     * Leaving filter mode drops the stored filter string but keeps mFilterBuddies until the next
     * filterBuddies or clearUInfos call.
     */
    public void setFilterMode(boolean isFilter) {
        mIsFilterMode = isFilter;
        if(!isFilter) {
            mFilterStr = null;
        }
    }

    public boolean getFilterMode() {
        return mIsFilterMode;
    }

    public String getFilterString() {
        return  mFilterStr;
    }

    /**
     * Own uid and uids already in the full list are ignored; a uid missing from the buddy table
     * gets a bare info carrying only the uid. With needSort false the caller must call sort()
     * afterwards.
     */
    public void addBuddy(int uid, boolean needSort) {
        if(uid == ProtoMyInfo.getInstance().getUid()) {
            return;
        }
        ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(uid);
        if (uinfo == null) {
            uinfo = new ProtoUInfo();
            uinfo.uid = uid;
        }
        for (int i = 0; i < mBuddies.size(); i++) {
            PickBuddyListItem infoExt = mBuddies.get(i);
            if (infoExt.mUInfo != null && infoExt.mUInfo.uid == uid) {
                return;
            }
        }
        // Sort key source: the nick, or if empty the nick of the contact with the same mobile
        // number, else the empty string.
        String s = uinfo.nick == null ? "" : uinfo.nick;
        if (s.isEmpty() && uinfo.mobile != null) {
            ProtoContact contact = DBService.getInstance().getContactTable().getContact(uinfo.mobile);
            if (contact != null) {
                if (contact.nick != null) {
                    s = contact.nick;
                }
            }
        }
        String key = CharacterParser.getInstance().getSortKey(s);
        PickBuddyListItem item = convertToProtoitem(uinfo, key);
        // addCategory takes the key's first character, so the key must be non-empty.
        addBuddyListItem(item);
        addCategory(item.mSortKeyString);
        if(needSort) {
            sort();
        }
    }

    /**
     * Same path as addBuddy(int, boolean) but uses the given info as is, with no buddy table
     * lookup.
     */
    public void addBuddy(ProtoUInfo info, boolean needSort) {
        if(info.uid == ProtoMyInfo.getInstance().getUid()) {
            return;
        }
        for(int i=0; i<mBuddies.size(); i++) {
            PickBuddyListItem infoExt = mBuddies.get(i);
            if(infoExt.mUInfo != null && infoExt.mUInfo.uid == info.uid) {
                return;
            }
        }
        String s = info.nick == null ? "" : info.nick;
        if (s.isEmpty() && info.mobile != null) {
            ProtoContact contact = DBService.getInstance().getContactTable().getContact(info.mobile);
            if (contact != null) {
                if (contact.nick != null) {
                    s = contact.nick;
                }
            }
        }
        String key = CharacterParser.getInstance().getSortKey(s);
        PickBuddyListItem item = convertToProtoitem(info, key);
        addBuddyListItem(item);
        addCategory(item.mSortKeyString);
        if(needSort) {
            sort();
        }
    }

    /**
     * Adds every info without sorting, then sorts once.
     */
    public void addBuddies(ArrayList<ProtoUInfo> infos) {
        ProtoLog.log("BuddyAdapter.addBuddies, size="+infos.size());
        for(int i=0; i<infos.size(); i++) {
            addBuddy(infos.get(i), false);
        }
        sort();
    }

    private void addBuddyListItem(PickBuddyListItem item) {
        if(item.mUInfo != null && item.mUInfo.uid == ProtoMyInfo.getInstance().getUid()) {
            return;
        }
        mBuddies.add(item);
    }

    /**
     * Sets the status on the first row with this uid in the visible list; the other list shares
     * that row object and sees the change.
     */
    public void setItemStatus(int uid, int status) {
        for(int i=0; i<buddies().size(); i++) {
            PickBuddyListItem item = buddies().get(i);
            if(item.mUInfo != null && item.mUInfo.uid == uid) {
                item.mStatus = status;
                buddies().set(i, item);
                break;
            }
        }
    }

    /**
     * Toggles: not-selected becomes selected, any other status, disabled included, becomes
     * not-selected; positions at or above size are ignored.
     */
    public void selecteItem(int position) {
        if(position < buddies().size()) {
            PickBuddyListItem item = buddies().get(position);
            item.mStatus = item.mStatus == STATUS_NOT_SELECTED ? STATUS_SELECTED : STATUS_NOT_SELECTED;
            buddies().set(position, item);
        }
    }

    public boolean isSelected(int position) {
        if(position < buddies().size()) {
            PickBuddyListItem item = buddies().get(position);
            return item.mStatus == STATUS_SELECTED;
        }
        return false;
    }

    /**
     * Removes the first row with this uid from the visible list, and in filter mode from the full
     * list as well; its category row stays. The visible list is re-sorted afterwards.
     */
    public void deleteBuddy(int uid) {
        for(int i=0; i<buddies().size(); i++) {
            PickBuddyListItem info = buddies().get(i);
            if (info.mUInfo != null && info.mUInfo.uid == uid) {
                buddies().remove(info);
                if(mIsFilterMode) {
                    mBuddies.remove(info);
                }
                break;
            }
        }
        sort();
    }

    /**
     * In filter mode the filtered rows are kept, so what is shown does not change.
     */
    public void clearUInfos() {
        mBuddies.clear();
        if(!mIsFilterMode) {
            mFilterBuddies.clear();
        }
    }

    /**
     * Rebuilds mFilterBuddies from buddy rows whose nick contains keyStr or whose lowercased
     * getSelling form starts with that of keyStr; rows without a nick never match. It does not
     * change filter mode, so setFilterMode(true) must come first for the final sort to act on the
     * filtered rows.
     */
    public void filterBuddies(String keyStr) {
        mFilterBuddies.clear();
        mFilterStr = keyStr;
        String keyPinYin = CharacterParser.getInstance().getSelling(keyStr).toLowerCase();
        for(int i=0; i<mBuddies.size(); i++) {
            PickBuddyListItem item = mBuddies.get(i);
            if(item.mUInfo != null && item.mUInfo.nick != null) {
                if(item.mUInfo.nick.indexOf(keyStr) != -1
                        || CharacterParser.getInstance().getSelling(item.mUInfo.nick).toLowerCase().startsWith(keyPinYin)) {
                    mFilterBuddies.add(item);
                }
            }
        }
        sort();
    }

    /**
     * Returns the first row whose key equals the section, which is its category row when one
     * exists; otherwise it tries the next character, so 'C' with no C rows gives the D position.
     * Returns 0 in filter mode and for the bullet, and -1 once the character leaves A–Z, so 'Z'
     * with no Z rows gives -1 via '['.
     */
    public int getPositionForSection(char section) {
        if(mIsFilterMode) {
            return 0;
        }
        int ret = -1;
        String key = String.valueOf(section);
        if(key.compareTo("●") == 0) {
            return 0;
        }
        // '#' is looked up as the key "^"; if absent, the next character '$' lies outside A–Z and
        // gives -1.
        if(key.compareTo("#") == 0) {
            key = "^";
        } else if(key.compareTo("Z") > 0 || key.compareTo("A") < 0) {
            return ret;
        }
        for(int i=0; i<buddies().size(); i++)
        {
            String sortKey = buddies().get(i).mSortKeyString;
            if (sortKey.compareTo(key) == 0) {
                return i;
            }
        }
        return getPositionForSection((char)(section + 1));
    }

    public int size() {
        return buddies().size();
    }

    public int getItemType(int position) {
        return position < buddies().size() ? buddies().get(position).mType : ITEM_TYPE_UNKNOW;
    }

    public PickBuddyListItem getListItem(int position) {
        return position < buddies().size() ? buddies().get(position) : null;
    }

    public String getSortKey(int position) {
        return position < buddies().size() ? buddies().get(position).mSortKeyString : "";
    }

    public boolean isEmpty() {
        return buddies().size() == 0;
    }

    /**
     * Returns false only for a category row when some buddy row's full key equals that category's
     * one-character key; every buddy row gets true. Positions outside the visible list throw.
     */
    public boolean shouldHideItem(int position) {
        boolean ret = true;
        PickBuddyListItem item = buddies().get(position);
        if(item.mUInfo == null) {
            for (int i = 0; i < buddies().size(); i++) {
                PickBuddyListItem ext = buddies().get(i);
                if (ext.mUInfo == null) {
                    continue;
                }
                if (ext.mSortKeyString.compareTo(item.mSortKeyString) == 0) {
                    ret = false;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Compares the full keys of this row and the next in the full list: with keys AMY, AMY, B,
     * position 0 gives false and position 1 gives true. Always false in filter mode and for the
     * last row.
     */
    public boolean isLastItemInCategory(int position) {
        boolean ret = false;
        if(!mIsFilterMode && position < mBuddies.size()-1) {
            PickBuddyListItem item = mBuddies.get(position);
            PickBuddyListItem nextItem = mBuddies.get(position+1);
            if(item.mSortKeyString.compareTo(nextItem.mSortKeyString) != 0) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Adds a category row for the key's first character unless a row with null mUInfo already has
     * that key.
     */
    private void addCategory(String sortKey) {
        boolean addCategory = true;
        String keyNoSharp = sortKey.substring(0, 1);
        for(int i=0; i<mBuddies.size(); i++) {
            PickBuddyListItem infoExt = mBuddies.get(i);
            if(infoExt.mUInfo == null) {
                if(infoExt.mSortKeyString.compareTo(keyNoSharp) == 0) {
                    addCategory = false;
                }
            }
        }
        if (addCategory) {
            PickBuddyListItem add = new PickBuddyListItem();
            add.mUInfo = null;
            add.mSortKeyString = keyNoSharp;
            add.mType = ITEM_TYPE_CATEGORY;
            addBuddyListItem(add);
        }
    }

    private List<PickBuddyListItem> buddies() {
        return mIsFilterMode ? mFilterBuddies : mBuddies;
    }

    private PickBuddyListItem convertToProtoitem(ProtoUInfo uInfo, String key) {
        PickBuddyListItem item = new PickBuddyListItem();
        item.mUInfo = uInfo;
        item.mSortKeyString = key;
        item.mType = ITEM_TYPE_BUDDY;
        return item;
    }

    /**
     * Sorts only the visible list; in filter mode the full list is left as it is.
     */
    public void sort() {
        Collections.sort(buddies(), new SortByPickNameFirstLetter());
    }

    /**
     * One row: null mUInfo marks a category row, and mStatus holds one of the STATUS_ constants.
     */
    public class PickBuddyListItem {
        public ProtoUInfo mUInfo = null;
        public int mType = ITEM_TYPE_UNKNOW;
        public int mStatus = STATUS_NOT_SELECTED;
        public String mSortKeyString;
    }

    /**
     * Plain string order of keys; Collections.sort is stable, so rows with equal keys keep their
     * relative order.
     */
    class SortByPickNameFirstLetter implements Comparator<PickBuddyListItem> {

        @Override
        public int compare(PickBuddyListItem lhs, PickBuddyListItem rhs) {
            int ret = lhs.mSortKeyString.compareTo(rhs.mSortKeyString);
            return ret;
        }
    }
}
