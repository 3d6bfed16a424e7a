/*
 * Holds the rows of a pick list of buddies and groups, with one-letter category header rows mixed
 * in, plus a filtered subset for search. Each add path skips the current user's uid and
 * duplicates, calls addCategory to add a header for the first character of the item's sort key,
 * appends the row, and sorts when asked; batch adds sort once at the end. The filter mode flag
 * picks which list the read and status methods see through cardInfos(), while adds always go to
 * the full list. Both lists share row objects, so a status set through the filtered view also
 * shows in the full list.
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

public class CardPickModel {
    /**
     * When true, position-based reads and status changes act on mFilterCardInfos; turning it off
     * through setFilterMode also clears mFilterStr.
     */
    private boolean mIsFilterMode = false;
    private String  mFilterStr = null;
    private List<CardInfoListItem> mCardInfos = new ArrayList<CardInfoListItem>();
    /**
     * Holds references to rows of mCardInfos chosen by filterBuddies, sorted with the same
     * comparator as the full list.
     */
    private List<CardInfoListItem> mFilterCardInfos = new ArrayList<CardInfoListItem>();

    public final static int STATUS_NOT_SELECTED = 0;
    public final static int STATUS_SELECTED = 1;
    public final static int STATUS_DISABLED = 2;

    public final static int ITEM_TYPE_UNKNOW = 0;
    public final static int ITEM_TYPE_CATEGORY = 2;
    public final static int ITEM_TYPE_BUDDY = 3;
    public final static int ITEM_TYPE_GROUP = 4;

    public void setFilterMode(boolean isFilter) {
        mIsFilterMode = isFilter;
        if (isFilter == false)
            mFilterStr = null;
    }

    public boolean getFilterMode() {
        return mIsFilterMode;
    }

    public String getFilterString() {
        return mFilterStr;
    }

    /**
     * Adds a buddy row by uid and nick; an existing buddy row whose mUid equals uid stops the add,
     * so a repeat call does nothing. Rows made by addBuddy keep mUid at 0, so they do not block
     * this path.
     */
    public void addCard(int uid, String nick, boolean needSort) {
        if (uid == ProtoMyInfo.getInstance().getUid())
            return;

        for (int i = 0; i < mCardInfos.size(); ++i) {
            CardInfoListItem infoExt = mCardInfos.get(i);
            if (infoExt.mType == ITEM_TYPE_BUDDY && infoExt.mUid == uid)
                return;
        }

        // The header is keyed by this key's first character: if the key were "ZHANG", the header
        // would be "Z", which sorts before "ZHANG" because a prefix compares less.
        String sortkey = CharacterParser.getInstance().getSortKey(nick);
        CardInfoListItem item = new CardInfoListItem();
        item.mType = ITEM_TYPE_BUDDY;
        item.mUid = uid;
        item.name = nick;
        item.mSortKeyString = sortkey;
        addCategory(item.mSortKeyString);
        addBuddyListItem(item);
        if (needSort)
            sort();
    }

    public void addGroupCard(long gid, String nick, boolean needSort) {
        for (int i = 0; i < mCardInfos.size(); ++i) {
            CardInfoListItem infoExt = mCardInfos.get(i);
            if (infoExt.mType == ITEM_TYPE_GROUP && infoExt.mGid == gid)
                return;
        }

        // Every group shares this key, so all groups sit under one "_" header; "_" compares after
        // the uppercase letters A to Z, so the group block sorts after letter-keyed rows.
        String sortkey = "_#";
        CardInfoListItem item = new CardInfoListItem();
        item.mType = ITEM_TYPE_GROUP;
        item.mGid = gid;
        item.name = nick;
        item.mSortKeyString = sortkey;
        addBuddyListItem(item);
        addCategory(item.mSortKeyString);
        if (needSort)
            sort();
    }

    /**
     * Duplicates are checked by the incoming item's type: buddies by mUid and groups by mGid,
     * while other types are never treated as duplicates. The item is stored as given, so its
     * mSortKeyString must be non-empty for addCategory.
     */
    public void addCard(CardInfoListItem item, boolean needSort) {
        if (item.mUid == ProtoMyInfo.getInstance().getUid())
            return;

        for (int i = 0; i < mCardInfos.size(); ++i) {
            CardInfoListItem infoExt = mCardInfos.get(i);
            if (item.mType == ITEM_TYPE_BUDDY) {
                if (infoExt.mType == item.mType &&
                        infoExt.mUid == item.mUid)
                    return;
            } else if (item.mType == ITEM_TYPE_GROUP) {
                if (infoExt.mType == item.mType &&
                        infoExt.mGid == item.mGid)
                    return;
            }
        }
        addCategory(item.mSortKeyString);
        addBuddyListItem(item);
        if (needSort)
            sort();
    }

    /**
     * Adds each item without sorting, then sorts both lists once.
     */
    public void addCards(ArrayList<CardInfoListItem> infos) {
        ProtoLog.log("BuddyAdapter.addBuddies, size=" + infos.size());
        for(int i = 0; i < infos.size(); ++i) {
            CardInfoListItem item = infos.get(i);
            addCard(item, false);
        }
        sort();
    }

    /**
     * Duplicates are found by mUInfo.uid rather than mUid, so this check only sees rows built from
     * a ProtoUInfo.
     */
    public void addBuddy(ProtoUInfo info, boolean needSort) {
        if (info.uid == ProtoMyInfo.getInstance().getUid())
            return;

        for (int i = 0; i < mCardInfos.size(); ++i) {
            CardInfoListItem infoExt = mCardInfos.get(i);
            if (infoExt.mUInfo != null && infoExt.mUInfo.uid == info.uid)
                return;
        }

        // A null nick becomes empty, and an empty nick is replaced by the nick stored in the
        // contact table for the same mobile, when there is one.
        String nick = info.nick == null ? "" : info.nick;
        if (nick.isEmpty() && info.mobile != null) {
            ProtoContact contact = DBService.getInstance().getContactTable().getContact(info.mobile);
            if (contact != null && contact.nick != null) {
                nick = contact.nick;
            }
        }
        String sortkey = CharacterParser.getInstance().getSortKey(nick);
        CardInfoListItem item = convertToProtoitem(info, sortkey);
        item.name = nick;
        addCategory(item.mSortKeyString);
        addBuddyListItem(item);
        if (needSort)
            sort();
    }

    public void addBuddies(ArrayList<ProtoUInfo> infos) {
        ProtoLog.log("BuddyAdapter.addBuddies, size=" + infos.size());
        for(int i = 0; i < infos.size(); ++i) {
            ProtoUInfo info = infos.get(i);
            addBuddy(info, false);
        }
        sort();
    }

    private void addBuddyListItem(CardInfoListItem item) {
        mCardInfos.add(item);
    }

    /**
     * Matches only rows that carry a ProtoUInfo, looks only in the current view, and updates the
     * first match.
     */
    public void setItemStatus(int uid, int status) {
        for (int i = 0 ; i < cardInfos().size(); ++i) {
            CardInfoListItem item = cardInfos().get(i);
            if (item.mUInfo != null && item.mUInfo.uid == uid) {
                item.mStatus = status;
                cardInfos().set(i, item);
                break;
            }
        }
    }

    /**
     * Updates the first row in the current view whose mUid (for a buddy input) or mGid (for a
     * group input) equals the input's; the row's own type is not compared.
     */
    public void setItemStatus(CardInfoListItem inItem, int status) {
        for (int i = 0 ; i < cardInfos().size(); ++i) {
            CardInfoListItem item = cardInfos().get(i);
            if (inItem.mType == ITEM_TYPE_BUDDY) {
                if (item.mUid == inItem.mUid) {
                    item.mStatus = status;
                    cardInfos().set(i, item);
                    return;
                }
            } else if (inItem.mType == ITEM_TYPE_GROUP) {
                if (item.mGid == inItem.mGid) {
                    item.mStatus = status;
                    cardInfos().set(i, item);
                    return;
                }
            }
        }
    }

    /**
     * Toggles the row: a not-selected row becomes selected, and any other status, disabled
     * included, becomes not selected. Positions at or past the end are ignored.
     */
    public void selecteItem(int position) {
        if (position < cardInfos().size()) {
            CardInfoListItem item = cardInfos().get(position);
            item.mStatus = item.mStatus == STATUS_NOT_SELECTED ? STATUS_SELECTED : STATUS_NOT_SELECTED;
            cardInfos().set(position, item);
        }
    }

    public boolean isSelected(int position) {
        boolean ret = false;
        if (position < cardInfos().size()) {
            CardInfoListItem item = cardInfos().get(position);
            ret = item.mStatus == STATUS_SELECTED;
        }

        return ret;
    }

    /**
     * Removes the first row whose ProtoUInfo has this uid from the current view and, in filter
     * mode, from the full list too, then sorts both lists; the row's category header stays.
     */
    public void deleteBuddy(int uid) {
        for (int i = 0; i < cardInfos().size(); i++) {
            CardInfoListItem info = cardInfos().get(i);
            if (info.mUInfo == null || info.mUInfo.uid != uid)
                continue;
            cardInfos().remove(info);
            if (mIsFilterMode) {
                mCardInfos.remove(info);
            }
            break;
        }

        sort();
    }

    /**
     * In filter mode the filtered list is kept, so the visible rows remain until the filter is run
     * again or the mode changes.
     */
    public void clearUInfos() {
        mCardInfos.clear();
        if (mIsFilterMode == false)
            mFilterCardInfos.clear();
    }

    /**
     * A row matches if its name contains keyStr or if its name's pinyin starts with the lowercased
     * pinyin of keyStr. Rows without a name, such as category headers, never match.
     */
    public void filterBuddies(String keyStr) {
        mFilterCardInfos.clear();
        mFilterStr = keyStr;
        // The key's pinyin is worked out and lowercased once, before the loop compares it with
        // each row's name.
        String keyPinYin = CharacterParser.getInstance().getSelling(keyStr).toLowerCase();
        for (int i = 0; i < mCardInfos.size(); i++) {
            CardInfoListItem item = mCardInfos.get(i);
            if (item.name != null) {
                if (item.name.indexOf(keyStr) != -1 ||
                        CharacterParser.getInstance().getSelling(item.name).toLowerCase().startsWith(keyPinYin)) {
                    mFilterCardInfos.add(item);
                }
            }
        }
        sort();
    }

    String categories [] =
            {"●", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
                    "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * Maps an index-bar character to the position of its category header in the current view, or
     * to -1. "●" always maps to 0, "#" looks for a "^" header, and other characters outside A to Z
     * give -1. A letter with no header tries the next letter: with no "Y" or "Z" header, 'Y' goes
     * on to 'Z' and then to '[', which is above "Z" and gives -1.
     */
    public int getPositionForSection(char section) {
        String charStr = String.valueOf(section);
        if (charStr.compareTo("●") == 0)
            return 0;
        else if (charStr.compareTo("#") == 0)
            charStr = "^";
        else if (charStr.compareTo("Z") > 0 || charStr.compareTo("A") < 0)
            return -1;

        for (int i = 0; i < cardInfos().size(); i++) {
            String s = cardInfos().get(i).mSortKeyString;
            // Only a key equal to the single character matches, which in practice is a header
            // row's key.
            if (s.compareTo(charStr) == 0)
                return i;
        }
        // no item for this section, try the next letter
        return getPositionForSection((char)(section + 1));
    }

    public int size() {
        return cardInfos().size();
    }

    public int getItemType(int position) {
        return position < cardInfos().size() ? cardInfos().get(position).mType : ITEM_TYPE_UNKNOW;
    }

    public CardInfoListItem getListItem(int position) {
        return position < cardInfos().size() ? cardInfos().get(position) : null;
    }

    public String getSortKey(int position) {
        return position < cardInfos().size() ? cardInfos().get(position).mSortKeyString : "";
    }

    public boolean isEmpty() {
        return cardInfos().size() == 0;
    }

    /**
     * Returns false only for a row without a ProtoUInfo, such as a header, when some row with a
     * ProtoUInfo has a sort key equal to that row's key; every other row, buddies included, gives
     * true.
     */
    public boolean shouldHideItem(int position) {
        boolean ret = true;
        CardInfoListItem item = cardInfos().get(position);
        if (item.mUInfo == null) {
            for (int i = 0; i < cardInfos().size(); ++i) {
                CardInfoListItem extItem = cardInfos().get(i);
                if (extItem.mUInfo != null && extItem.mSortKeyString.compareTo(item.mSortKeyString) == 0)
                    return false;
            }
        }

        return ret;
    }

    /**
     * Always false in filter mode and for the last row; otherwise true when the next row of the
     * full list has a different sort key.
     */
    public boolean isLastItemInCategory(int position) {
        boolean ret = false;
        if (mIsFilterMode == false) {
            if (position < mCardInfos.size() - 1) {
                CardInfoListItem item = mCardInfos.get(position);
                CardInfoListItem nextItem = mCardInfos.get(position + 1);

                if (item.mSortKeyString.compareTo(nextItem.mSortKeyString) != 0) {
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * Adds a header keyed by the first character of sortkey, unless a category header already
     * has that key. sortkey must be non-empty, or substring throws.
     */
    private void addCategory(String sortkey) {
        boolean addCategory = true;
        String key = sortkey.substring(0, 1);
        for (int i = 0; i < mCardInfos.size() ; i++) {
            CardInfoListItem infoExt = mCardInfos.get(i);
            if (infoExt.mType == ITEM_TYPE_CATEGORY &&
                    infoExt.mSortKeyString.compareTo(key) == 0) {
                addCategory = false;
            }
        }

        if (addCategory) {
            CardInfoListItem add = new CardInfoListItem();
            add.mUInfo = null;
            add.mSortKeyString = key;
            add.mType = ITEM_TYPE_CATEGORY;
            addBuddyListItem(add);
        }
    }

    /**
     * Orders by sort key alone; Collections.sort is stable, so rows with equal keys keep the order
     * they were added in.
     */
    class SortByPickNameFirstLetter implements Comparator<CardInfoListItem> {
        @Override
        public int compare(CardInfoListItem lhs, CardInfoListItem rhs) {
            int ret = lhs.mSortKeyString.compareTo(rhs.mSortKeyString);
            return ret;
        }
    }

    private List<CardInfoListItem> cardInfos() {
        return mIsFilterMode ? mFilterCardInfos : mCardInfos;
    }

    private CardInfoListItem convertToProtoitem(ProtoUInfo uInfo, String sortkey) {
        CardInfoListItem item = new CardInfoListItem();
        item.mUInfo = uInfo;
        item.mSortKeyString = sortkey;
        item.mType = ITEM_TYPE_BUDDY;
        return item;
    }

    /**
     * Sorts both lists whichever view is active, so each one keeps headers before their rows.
     */
    public void sort() {
        Collections.sort(mCardInfos, new SortByPickNameFirstLetter());
        Collections.sort(mFilterCardInfos, new SortByPickNameFirstLetter());
    }

    /**
     * One row of the list, told apart by mType: a category header, a buddy (identified by mUid or
     * by mUInfo) or a group (identified by mGid).
     */
    public class CardInfoListItem {
        public String mSortKeyString; // sort key, its first letter is the category key
        public ProtoUInfo mUInfo = null; // extra info
        public String name = null;
        public int mUid = 0;
        public int mType = ITEM_TYPE_UNKNOW;
        public int mStatus = STATUS_NOT_SELECTED;

        public long       mGid = 0;
    }
}
