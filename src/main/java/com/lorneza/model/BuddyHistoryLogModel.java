/*
 * Holds one conversation's history in two lists of BuddyHistoryLogItem: mLogList has every loaded
 * entry and mLogsShow has the window given to the list view. Bulk loaders such as addMsgItems,
 * addCalendarItems and addCall append only to mLogList. They insert one ITEM_TYPE_DATE separator
 * per 10-minute slot and sort by createTs. combine then folds runs of missed calls and calls
 * getShowItems, which copies the newest mCurItemsCnt entries plus a trailing blank into mLogsShow.
 * Live additions through the methods ending in 2 write to both lists, reject duplicates already
 * shown, and may merge a missed call into the previous shown call, keeping merged calls in
 * mCombineItems.
 */
package com.lorneza.model;

import android.content.Context;

import com.lorneza.db.DBService;
import com.lorneza.msg.MsgInfo;
import com.lorneza.msg.MsgLogService;
import com.lorneza.protobase.ProtoBuddyCardInfo;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoInviteInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.util.MsgInfoHelper;
import com.lorneza.util.TimeHelper;
import com.syrotix.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

// 聊天记录数据模型
public class BuddyHistoryLogModel {

    /**
     * Orders items by createTs ascending. It returns the sign of the long difference rather than
     * casting it to int, which would cut off large gaps between stamps.
     */
    class SortByTimestamp implements Comparator<BuddyHistoryLogItem> {
        public int compare(BuddyHistoryLogItem o1, BuddyHistoryLogItem o2) {
            long diff = o1.createTs - o2.createTs;
            if (diff > 0) {
                return 1;
            } else if (diff < 0) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Orders MsgInfo ascending by sstamp, using the same sign-of-difference comparison.
     */
    class SortBySStamp implements Comparator<MsgInfo> {
        public int compare(MsgInfo o1, MsgInfo o2) {
            long diff = o1.sstamp - o2.sstamp;
            if (diff > 0) {
                return 1;
            } else if (diff < 0) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Same ordering, keyed on lstamp.
     */
    class SortByLStamp implements Comparator<MsgInfo> {
        public int compare(MsgInfo o1, MsgInfo o2) {
            long diff = o1.lstamp - o2.lstamp;
            if (diff > 0) {
                return 1;
            } else if (diff < 0) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * View-type codes stored in BuddyHistoryLogItem.type and returned by getItemType. A position
     * past the end of the shown list reports 0, which none of these codes use.
     */
    public static final int ITEM_TYPE_CALENDAR = 1;
    public static final int ITEM_TYPE_CALL = 2;
    public static final int ITEM_TYPE_DATE = 3;
    public static final int ITEM_TYPE_VOICE_MAIL = 4;
    public static final int ITEM_TYPE_BLANK_LAST = 5;
    public static final int ITEM_TYPE_BLANK_FIRST = 6;
    public static final int ITEM_TYPE_BUDDY_CARD = 7;
    public static final int ITEM_TYPE_PIC = 8;
    public static final int ITEM_TYPE_IM_TEXT = 9;
    public static final int ITEM_TYPE_BUDDY_INVITE = 10;
    public static final int ITEM_TYPE_NOTIFY = 11;
    public static final int ITEM_TYPE_GROUP_CARD = 12;

    private static final int TIME_OUT = 10 * 60 * 1000;
    /**
     * Bound for both download scans: the first-screen scan stops after looking at this many
     * entries, and the next-file scan stops after collecting this many results.
     */
    private static final int MAX_DOWNLOAD_CNT = 15;

    /**
     * Twice the current time at class load, so an item carrying it sorts after every entry stamped
     * before that moment. It is used for the trailing blank item and by addTwoSeparatorItem.
     */
    public static final long LONG_TIME_SEPARATOR = Calendar.getInstance().getTimeInMillis() * 2;
    public static final int DEFAULT_ITEMS = 15;
    /**
     * Full history, kept in createTs order by sort(); bulk loaders write only here.
     */
    private ArrayList<BuddyHistoryLogItem> mLogList = new ArrayList<BuddyHistoryLogItem>();
    /**
     * Items currently displayed. These are the same object references as in mLogList, so status
     * changes made through this list are seen in both.
     */
    private ArrayList<BuddyHistoryLogItem> mLogsShow = new ArrayList<BuddyHistoryLogItem>();
    /**
     * Number of the newest mLogList entries that getShowItems copies; addShowItems and
     * setShowItems change it.
     */
    private int mCurItemsCnt = DEFAULT_ITEMS;
    private Context mContext = null;
    /**
     * Calls that were folded into an earlier missed call, keyed by that earlier item's uuid.
     */
    private HashMap<String, ArrayList<BuddyHistoryLogItem>> mCombineItems = new HashMap<String, ArrayList<BuddyHistoryLogItem>>();

    /**
     * Reused result containers: each getter clears and refills them, so a reference returned
     * earlier changes on the next call.
     */
    private HashMap<String, Integer> mPictrueDirs = new HashMap<String, Integer>();
    private ArrayList<String> mPictures = new ArrayList<String>();

    public BuddyHistoryLogModel(Context ct) {
        mContext = ct;
    }

    /**
     * Scans the whole shown list and keeps overwriting the result, so it returns the uuid of the
     * last ITEM_TYPE_NOTIFY item, or null when none is shown.
     */
    public String getBuddyInviteUUid() {
        String uuid = null;
        for (int i = 0; i < mLogsShow.size(); i++) {
            if (mLogsShow.get(i).type == ITEM_TYPE_NOTIFY) {
                uuid = mLogsShow.get(i).uuid;
            }
        }
        return uuid;
    }

    public int getItemType(int position) {
        int type = 0;
        if (position < mLogsShow.size()) {
            BuddyHistoryLogItem item = mLogsShow.get(position);
            type = item.type;
        }
        return type;
    }

    /**
     * Returns null instead of throwing for indices outside the shown list.
     */
    public BuddyHistoryLogItem getListItem(int index) {
        return (index >= 0 && index < size()) ? mLogsShow.get(index) : null;
    }

    /**
     * When two picture items share a msgFile, the later one's dir wins because put overwrites the
     * earlier value.
     */
    public HashMap<String, Integer> getPictrueDirs() {
        mPictrueDirs.clear();
        for (int i = 0; i < mLogsShow.size(); i++) {
            BuddyHistoryLogItem item = mLogsShow.get(i);
            if (item.type == ITEM_TYPE_PIC) {
                mPictrueDirs.put(item.msgFile, item.dir);
            }
        }

        return mPictrueDirs;
    }

    /**
     * Collects picture file names in display order, oldest first.
     */
    public ArrayList<String> getPictrues() {
        mPictures.clear();
        for (int i = 0; i < mLogsShow.size(); i++) {
            BuddyHistoryLogItem item = mLogsShow.get(i);
            if (item.type == ITEM_TYPE_PIC) {
                mPictures.add(item.msgFile);
            }
        }

        return mPictures;
    }

    /**
     * Matches voice-mail items only; a picture with the same file name is not found here.
     */
    public BuddyHistoryLogItem getListItemByFile(String file) {
        BuddyHistoryLogItem item = null;
        for (int i = 0; i < mLogsShow.size(); i++) {
            item = mLogsShow.get(i);
            if (item.type == ITEM_TYPE_VOICE_MAIL && item.msgFile.equals(file)) {
                return item;
            }
        }
        return null;
    }

    public BuddyHistoryLogItem updateVMItemSonicTag(int timeMs, String file) {
        BuddyHistoryLogItem item = null;
        for (int i = 0; i < mLogsShow.size(); i++) {
            item = mLogsShow.get(i);
            if (item.type == ITEM_TYPE_VOICE_MAIL && item.msgFile.equals(file)) {
                break;
            }
        }
        return item;
    }

    /**
     * Walks backwards from the newest shown entry, looking only at incoming voice or picture items
     * still in STATUS_DOWNLOAD and marked STATUS_NEW. Each match is looked up in MsgLogService,
     * and entries it has no record for are dropped. The result is ordered newest first.
     */
    public ArrayList<MsgInfo> getFirstScreenUndownloadNewFiles() {
        ArrayList<MsgInfo> ret = new ArrayList<MsgInfo>();
        int cnt = 0;
        for (int i = mLogsShow.size() - 1; i >= 0; i--) {
            BuddyHistoryLogItem tmp = mLogsShow.get(i);
            if (tmp.type == ITEM_TYPE_VOICE_MAIL || tmp.type == ITEM_TYPE_PIC) {
                if (tmp.dir == MsgInfo.CHAT_DIR_IN && tmp.fileStats == ProtoConst.FileStatus.STATUS_DOWNLOAD
                        && tmp.read == MsgInfo.STATUS_NEW) {
                    MsgInfo info = MsgLogService.getInstance().getMsgInfo(tmp.uid,
                            tmp.msgFile);
                    if (info != null) {
                        ret.add(info);
                    }
                }
            }

            // Counted for every visited entry, date and blank rows included, not just for matches,
            // so only the last 15 rows of the list are examined.
            cnt++;
            if (cnt >= MAX_DOWNLOAD_CNT) {
                break;
            }
        }

        return ret;
    }

    /**
     * First finds the voice or picture item whose msgFile equals curFile. If none is shown, the
     * result stays empty.
     */
    public ArrayList<MsgInfo> getNextUndownloadFiles(String curFile) {
        ArrayList<MsgInfo> ret = new ArrayList<MsgInfo>();
        int curPos = -1;
        for (int i = 0; i < mLogsShow.size(); i++) {
            BuddyHistoryLogItem tmp = mLogsShow.get(i);
            if (tmp.type == ITEM_TYPE_VOICE_MAIL || tmp.type == ITEM_TYPE_PIC) {
                if (tmp.msgFile.equals(curFile)) {
                    curPos = i;
                    break;
                }
            }
        }

        if (curPos != -1) {
            int cnt = 0;
            // Walks forward from just after curFile, collecting incoming items still to download
            // that are not yet STATUS_READ, in display order. Unlike the first-screen scan, cnt
            // rises only for collected items, so up to 15 are returned however far apart they are.
            for (int i = curPos + 1; i < mLogsShow.size(); i++) {
                BuddyHistoryLogItem tmp = mLogsShow.get(i);
                if (tmp.type == ITEM_TYPE_VOICE_MAIL || tmp.type == ITEM_TYPE_PIC) {
                    if (tmp.dir == MsgInfo.CHAT_DIR_IN && tmp.fileStats == ProtoConst.FileStatus.STATUS_DOWNLOAD
                            && tmp.read != MsgInfo.STATUS_READ) {
                        MsgInfo info = MsgLogService.getInstance().getMsgInfo(tmp.uid,
                                tmp.msgFile);
                        if (info != null) {
                            ret.add(info);
                            cnt++;
                        }
                    }
                }

                if (cnt >= MAX_DOWNLOAD_CNT) {
                    break;
                }
            }
        }

        return ret;
    }

    public int size() {
        return mLogsShow.size();
    }

    /**
     * Counts every loaded entry, date separators included, not just the shown window.
     */
    public int getAllItemCount() {
        return mLogList.size();
    }

    public boolean isEmpty() {
        return mLogsShow.isEmpty();
    }

    /**
     * Appends a date item stamped with LONG_TIME_SEPARATOR, so after sort() it sits after every
     * real entry.
     */
    private void addTwoSeparatorItem() {
        BuddyHistoryLogItem item = new BuddyHistoryLogItem();
        item.type = ITEM_TYPE_DATE;
        item.createTs = LONG_TIME_SEPARATOR;
        mLogList.add(item);
    }

    private long getBeginStampOf10Min(long stamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(stamp));

        // Truncates to a 10-minute boundary counted from the epoch, not from local midnight. For
        // example, 1,234,567 ms leaves 34,567 and gives 1,200,000; the division by 1000 then
        // changes nothing.
        long left = stamp % (10 * 60 * 1000);
        long beginTs = stamp - left;
        return (beginTs / 1000) * 1000;
    }

    private long getBeginStampOfDay(long stamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(stamp));

        // Subtracts the local-time hour, minute and second, which leaves only the millisecond part
        // of the day; the final division drops it. A stamp at 13:45:30.250 local becomes
        // 00:00:00.250 and then midnight.
        long beginTs = stamp - calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000
                - calendar.get(Calendar.MINUTE) * 60 * 1000 - calendar.get(Calendar.SECOND) * 1000;
        return (beginTs / 1000) * 1000;
    }

    /**
     * Adds a separator for the 10-minute slot of stamp to mLogList unless one with the same slot
     * start already exists. Its createTs is the slot start and its text comes from the exact stamp
     * via TimeHelper. Because it is appended before the entry it belongs to, the stable sort keeps
     * it ahead even of an entry stamped exactly at the slot start.
     */
    private void insertHistoryTimeItem(long stamp) {
        long beginTime = getBeginStampOf10Min(stamp);

        boolean bFound = false;
        for (BuddyHistoryLogItem item : mLogList) {
            if (item.type == ITEM_TYPE_DATE && item.createTs == beginTime) {
                bFound = true;
                break;
            }
        }

        if (!bFound) {
            BuddyHistoryLogItem item = new BuddyHistoryLogItem();
            item.uid = 0;
            item.createTs = beginTime;
            item.content = TimeHelper.getDisplayTime(mContext, stamp);
            item.type = ITEM_TYPE_DATE;

            mLogList.add(item);
        }
    }

    // check if item was existed
    // if so, don't add
    private void insertHistoryTimeItem2(long stamp) {
        // Same as insertHistoryTimeItem, but it also appends a new separator to mLogsShow. The
        // existence check looks only at mLogList, and neither list is sorted here, so callers sort
        // afterwards when isFinal is set.
        long beginTime = getBeginStampOf10Min(stamp);

        boolean bFound = false;
        for (BuddyHistoryLogItem item : mLogList) {
            if (item.type == ITEM_TYPE_DATE && item.createTs == beginTime) {
                bFound = true;
                break;
            }
        }

        if (!bFound) {
            BuddyHistoryLogItem item = new BuddyHistoryLogItem();
            item.uid = 0;
            item.createTs = beginTime;
            item.content = TimeHelper.getDisplayTime(mContext, stamp);
            item.type = ITEM_TYPE_DATE;

            mLogList.add(item);
            mLogsShow.add(item);
        }
    }

    /**
     * Loads one call from a CallLogInfo into mLogList only; entries that are not calls or lack a
     * positive stamp are ignored. uid holds the sender (the peer for incoming calls, the own uid
     * otherwise), while peer is always info.uid. Passing isFinal only on the last item of a batch
     * sorts once.
     */
    public void addChat(CallLogInfo info, boolean isFinal) {
        if (info.type == CallLogInfo.CHAT_TYPE_CALL && info.stamp > 0) {
            insertHistoryTimeItem(info.stamp);
            BuddyHistoryLogItem item = new BuddyHistoryLogItem();
            if (info.dir == CallLogInfo.CHAT_DIR_IN) {
                item.uid = info.uid;
            } else {
                item.uid = ProtoMyInfo.getInstance().getUid();
            }
            item.peer = info.uid;
            item.createTs = info.stamp;
            item.content = assembleContentFromCallLogInfo(info);
            item.type = ITEM_TYPE_CALL;
            item.dir = info.dir;
            item.status = info.status;
            item.count = 1;

            mLogList.add(item);

            if (isFinal) {
                sort();
            }
        }
    }

    /**
     * MsgInfo counterpart of addChat for bulk loading. It never sorts, so addMsgItems sorts after
     * the whole batch. It also copies the uuid, which combining and deletion use as a key.
     */
    public void addCall(MsgInfo info) {
        if (info.type == MsgInfoHelper.MSG_TYPE_CALL && info.sstamp > 0) {
            insertHistoryTimeItem(info.sstamp);
            BuddyHistoryLogItem item = new BuddyHistoryLogItem();
            if (info.dir == MsgInfo.CHAT_DIR_IN) {
                item.uid = info.uid;
            } else {
                item.uid = ProtoMyInfo.getInstance().getUid();
            }
            item.peer = info.uid;
            item.createTs = info.sstamp;
            item.content = assembleCallContentFromMsgInfo(info);
            item.type = ITEM_TYPE_CALL;
            item.dir = info.dir;
            item.status = info.status;
            item.count = 1;
            item.uuid = info.uuid;

            mLogList.add(item);
        }
    }

    /**
     * Live insertion of a call. It builds the item and drops it when an entry with the same uuid
     * is already shown. Otherwise it merges the call into the previous shown call or appends it,
     * with its separator, to both lists.
     */
    public void addCall2(MsgInfo info, boolean isFinal) {
        if (info.type == MsgInfoHelper.MSG_TYPE_CALL && info.sstamp > 0) {
            BuddyHistoryLogItem item = new BuddyHistoryLogItem();
            if (info.dir == MsgInfo.CHAT_DIR_IN) {
                item.uid = info.uid;
            } else {
                item.uid = ProtoMyInfo.getInstance().getUid();
            }
            item.peer = info.uid;
            item.createTs = info.sstamp;
            item.content = assembleCallContentFromMsgInfo(info);
            item.type = ITEM_TYPE_CALL;
            item.dir = info.dir;
            item.status = info.status;
            item.count = 1;
            item.uuid = info.uuid;

            if (isDupItem(item)) {
                ProtoLog.log("BuddyHistoryLogModel.addChat2, dup item, ts=" + item.createTs);
                return;
            }

            // 判断是否需要处理合并
            // 1.与上一条为现在记录
            // 2.状态一致
            // 3.方向一致
            // 4.未接来电
            // 5.时间戳为同一的10分钟
            if (!mLogsShow.isEmpty()) {
                // The trailing blank item added by getShowItems is stepped over, so the comparison
                // uses the real last row.
                BuddyHistoryLogItem last = mLogsShow.get(mLogsShow.size() - 1);
                if (last.type == ITEM_TYPE_BLANK_LAST && mLogsShow.size() > 1) {
                    last = mLogsShow.get(mLogsShow.size() - 2);
                }

                // A merged call is not added to either list. It only raises last.count and is
                // stored under last.uuid in mCombineItems, where getCombineItems finds it.
                // isSameTime compares the 10-minute slots of the two stamps.
                if (last != null && last.type == ITEM_TYPE_CALL && last.status == item.status
                        && last.dir == item.dir && item.status == CallLogInfo.CHAT_STATUS_MISSED
                        && isSameTime(last.createTs, item.createTs)) {
                    last.count++;
                    addCombineItem(last, item);
                } else {
                    insertHistoryTimeItem2(info.sstamp);
                    mLogList.add(item);
                    mLogsShow.add(item);

                    // New rows land after the blank item, so both lists are re-sorted; the blank,
                    // carrying LONG_TIME_SEPARATOR, returns to the end.
                    if (isFinal) {
                        sort();
                        sortShowLog();
                    }
                }
            } else {
                insertHistoryTimeItem2(info.sstamp);
                mLogList.add(item);
                mLogsShow.add(item);

                if (isFinal) {
                    sort();
                    sortShowLog();
                }
            }
        }
    }

    /**
     * CallLogInfo counterpart of addCall2, with the same duplicate check and merge rules. Unlike
     * addCall2, it copies no uuid onto the item.
     */
    public void addChat2(CallLogInfo info, boolean isFinal) {
        if (info.type == CallLogInfo.CHAT_TYPE_CALL && info.stamp > 0) {
            BuddyHistoryLogItem item = new BuddyHistoryLogItem();
            if (info.dir == CallLogInfo.CHAT_DIR_IN) {
                item.uid = info.uid;
            } else {
                item.uid = ProtoMyInfo.getInstance().getUid();
            }
            item.peer = info.uid;
            item.createTs = info.stamp;
            item.content = assembleContentFromCallLogInfo(info);
            item.type = ITEM_TYPE_CALL;
            item.dir = info.dir;
            item.status = info.status;
            item.count = 1;

            if (isDupItem(item)) {
                ProtoLog.log("BuddyHistoryLogModel.addChat2, dup item, ts=" + item.createTs);
                return;
            }

            // 判断是否需要处理合并
            // 1.与上一条为现在记录
            // 2.状态一致
            // 3.方向一致
            // 4.未接来电
            // 5.时间戳为同一的10分钟

            if (!mLogsShow.isEmpty()) {
                BuddyHistoryLogItem last = mLogsShow.get(mLogsShow.size() - 1);
                if (last.type == ITEM_TYPE_BLANK_LAST && mLogsShow.size() > 1) {
                    last = mLogsShow.get(mLogsShow.size() - 2);
                }

                if (last != null && last.type == ITEM_TYPE_CALL && last.status == item.status
                        && last.dir == item.dir && item.status == CallLogInfo.CHAT_STATUS_MISSED
                        && isSameTime(last.createTs, item.createTs)) {
                    last.count++;
                    addCombineItem(last, item);
                } else {
                    insertHistoryTimeItem2(info.stamp);
                    mLogList.add(item);
                    mLogsShow.add(item);

                    if (isFinal) {
                        sort();
                        sortShowLog();
                    }
                }
            } else {
                insertHistoryTimeItem2(info.stamp);
                mLogList.add(item);
                mLogsShow.add(item);

                if (isFinal) {
                    sort();
                    sortShowLog();
                }
            }
        }
    }

    /**
     * Empties both lists but leaves mCombineItems and mCurItemsCnt as they are.
     */
    public void cleanLogs() {
        ProtoLog.log("BuddyHistoryLogModel.cleanLogs.");
        mLogList.clear();
        mLogsShow.clear();
    }

    /**
     * Adds a calendar entry and its separator to mLogList. uid is set only for DIR_IN or DIR_OUT
     * and otherwise keeps its default.
     */
    public void addCalendar(CalendarItem calendar, boolean isFinal) {
        insertHistoryTimeItem(calendar.createdTs);
        BuddyHistoryLogItem item = new BuddyHistoryLogItem();
        if (calendar.dir == CalendarItem.DIR_IN) {
            item.uid = calendar.peer;
        } else if (calendar.dir == CalendarItem.DIR_OUT) {
            item.uid = ProtoMyInfo.getInstance().getUid();
        }
        item.peer = calendar.peer;
        item.createTs = calendar.createdTs;
        item.dir = calendar.dir;
        item.content = assembleContentFromCalendarItem(calendar);
        item.type = ITEM_TYPE_CALENDAR;

        mLogList.add(item);

        if (isFinal) {
            sort();
        }
    }

    /**
     * Adds every entry without sorting, then sorts once at the end.
     */
    public void addCalendarItems(ArrayList<CalendarItem> calendarItems) {
        for (int i = 0; i < calendarItems.size(); i++) {
            addCalendar(calendarItems.get(i), false);
        }

        sort();
    }

    /**
     * HashMap values come in no defined order, so each item is added unsorted and the list is
     * sorted once after the loop. Group cards and every type other than calls and buddy cards go
     * through addVoiceMail, which picks the view type.
     */
    public void addMsgItems(HashMap<String, MsgInfo> items) {
        for (Iterator<MsgInfo> it = items.values().iterator(); it.hasNext();) {
            MsgInfo tmp = it.next();
            switch (tmp.type) {
                case MsgInfoHelper.MSG_TYPE_CALL:
                    addCall(tmp);
                    break;
                case MsgInfoHelper.MSG_TYPE_BUDDY_CARD:
                    addBuddyCard(tmp);
                    break;
                case MsgInfoHelper.MSG_TYPE_GROUP_CARD:
                    addVoiceMail(tmp, false);
                    break;
                default:
                    addVoiceMail(tmp, false);
                    break;
            }

        }

        sort();
    }

    /**
     * Builds a row for a voice mail, picture, text, notify or group-card message and adds it with
     * its separator to mLogList only. content defaults to the duration in seconds. Durations over
     * 60 become minutes and seconds: 135 gives 2 minutes 15 seconds, while exactly 60 stays 60
     * seconds.
     */
    public void addVoiceMail(MsgInfo vm, boolean isFinal) {
        BuddyHistoryLogItem item = new BuddyHistoryLogItem();
        if (vm.dir == MsgInfo.CHAT_DIR_IN) {
            item.uid = vm.uid;
        } else if (vm.dir == MsgInfo.CHAT_DIR_OUT) {
            item.uid = ProtoMyInfo.getInstance().getUid();
        }
        item.peer = vm.uid;
        item.createTs = vm.sstamp;
        item.dir = vm.dir;
        item.content = vm.duration + mContext.getResources().getString(R.string.str_second);
        if (vm.type == MsgInfo.MSG_TYPE_PIC) {
            item.type = ITEM_TYPE_PIC;
        } else if (vm.type == MsgInfo.MSG_TYPE_TEXT) {
            item.type = ITEM_TYPE_IM_TEXT;
        } else if (vm.type == MsgInfoHelper.MSG_TYPE_NOTIFY) {
            item.type = ITEM_TYPE_NOTIFY;
        } else if (vm.type == MsgInfoHelper.MSG_TYPE_GROUP_CARD) {
            item.type = ITEM_TYPE_GROUP_CARD;
            item.gid = vm.otherGid;
            // For group cards, content is the file name followed by the size and the people string
            // in parentheses.
            item.content = vm.file + "(" + vm.size + mContext.getResources().getString(R.string.str_people) + ")";
        } else {
            item.type = ITEM_TYPE_VOICE_MAIL;
        }
        item.msgFile = vm.file;
        item.status = vm.status;
        item.duration = vm.duration;
        item.filesize = vm.size;
        item.fileStats = vm.fileStatus;
        item.read = vm.read;
        item.uuid = vm.uuid;
        item.tx = vm.tx;

        if (vm.duration > 60) {
            int minute = vm.duration / 60;
            int second = vm.duration % 60;
            item.content = minute + mContext.getResources().getString(R.string.str_minute) + second
                    + mContext.getResources().getString(R.string.str_second);
        }

        insertHistoryTimeItem(vm.sstamp);
        mLogList.add(item);

        if (isFinal) {
            sort();
        }
    }

    /**
     * Live counterpart of addVoiceMail: the same field mapping, then the duplicate check against
     * the shown list, then insertion into both lists.
     */
    public void addVoiceMail2(MsgInfo vm, boolean isFinal) {
        BuddyHistoryLogItem item = new BuddyHistoryLogItem();
        if (vm.dir == MsgInfo.CHAT_DIR_IN) {
            item.uid = vm.uid;
        } else if (vm.dir == MsgInfo.CHAT_DIR_OUT) {
            item.uid = ProtoMyInfo.getInstance().getUid();
        }
        item.peer = vm.uid;
        item.createTs = vm.sstamp;
        item.dir = vm.dir;
        item.content = vm.duration + mContext.getResources().getString(R.string.str_second);
        if (vm.type == MsgInfo.MSG_TYPE_PIC) {
            item.type = ITEM_TYPE_PIC;
        } else if (vm.type == MsgInfo.MSG_TYPE_TEXT) {
            item.type = ITEM_TYPE_IM_TEXT;
        } else if (vm.type == MsgInfoHelper.MSG_TYPE_NOTIFY) {
            item.type = ITEM_TYPE_NOTIFY;
        } else if (vm.type == MsgInfoHelper.MSG_TYPE_GROUP_CARD) {
            item.type = ITEM_TYPE_GROUP_CARD;
            item.gid = vm.otherGid;
            item.content = vm.file + "(" + vm.size + mContext.getResources().getString(R.string.str_people) + ")";
        } else {
            item.type = ITEM_TYPE_VOICE_MAIL;
        }
        item.msgFile = vm.file;
        item.status = vm.status;
        item.duration = vm.duration;
        item.filesize = vm.size;
        item.fileStats = vm.fileStatus;
        item.read = vm.read;
        item.uuid = vm.uuid;
        item.tx = vm.tx;

        if (vm.duration > 60) {
            int minute = vm.duration / 60;
            int second = vm.duration % 60;
            item.content = minute + mContext.getResources().getString(R.string.str_minute) + second
                    + mContext.getResources().getString(R.string.str_second);
        }

        // Pictures and voice mails are matched by msgFile, all other types by uuid.
        if (isDupItem(item)) {
            ProtoLog.log("BuddyHistoryLogModel.addVoiceMail2, dup item, file=" + item.msgFile);
            return;
        }
        insertHistoryTimeItem2(vm.sstamp);
        mLogList.add(item);
        mLogsShow.add(item);

        if (isFinal) {
            sort();
            sortShowLog();
        }
    }

    /**
     * Scans the shown list from the newest end and compares against every shown entry, whatever
     * its type. Only mLogsShow is checked, so an entry loaded into mLogList but outside the window
     * does not count as a duplicate.
     */
    private boolean isDupItem(BuddyHistoryLogItem item) {
        for (int i = mLogsShow.size() - 1; i >= 0; i--) {
            BuddyHistoryLogItem tmp = mLogsShow.get(i);
            switch (item.type) {
                case ITEM_TYPE_PIC:
                case ITEM_TYPE_VOICE_MAIL:
                    if (tmp.msgFile.equals(item.msgFile)) {
                        return true;
                    }
                    break;

                default:
                    if (tmp.uuid.equals(item.uuid)) {
                        return true;
                    }
                    break;
            }
        }

        return false;
    }

    /**
     * Adds a buddy card from its protocol record to mLogList. buddycard_uid keeps the uid of the
     * card's subject, separate from sender and peer.
     */
    public void addBuddyCard(ProtoBuddyCardInfo buddyCard, boolean isFinal) {
        BuddyHistoryLogItem item = new BuddyHistoryLogItem();
        if (buddyCard.dir == ProtoBuddyCardInfo.CHAT_DIR_IN) {
            item.uid = buddyCard.peer;
        } else if (buddyCard.dir == ProtoBuddyCardInfo.CHAT_DIR_OUT) {
            item.uid = ProtoMyInfo.getInstance().getUid();
        }
        item.peer = buddyCard.peer;
        item.createTs = buddyCard.sstamp;
        item.dir = buddyCard.dir;
        item.content = buddyCard.nick;
        item.type = ITEM_TYPE_BUDDY_CARD;
        item.status = buddyCard.status;
        item.buddycard_uid = buddyCard.uid;

        insertHistoryTimeItem(buddyCard.sstamp);
        mLogList.add(item);

        if (isFinal) {
            sort();
        }
    }

    /**
     * Bulk-loading variant built from a MsgInfo: the card's nick is read from file and its subject
     * from otherUid. It never sorts.
     */
    public void addBuddyCard(MsgInfo info) {
        BuddyHistoryLogItem item = new BuddyHistoryLogItem();
        if (info.dir == MsgInfo.CHAT_DIR_IN) {
            item.uid = info.uid;
        } else if (info.dir == MsgInfo.CHAT_DIR_OUT) {
            item.uid = ProtoMyInfo.getInstance().getUid();
        }
        item.dir = info.dir;
        item.peer = info.uid;
        item.createTs = info.sstamp;
        item.dir = info.dir;
        item.content = info.file;
        item.type = ITEM_TYPE_BUDDY_CARD;
        item.status = info.status;
        item.buddycard_uid = info.otherUid;
        item.uuid = info.uuid;

        insertHistoryTimeItem(info.sstamp);
        mLogList.add(item);
    }

    /**
     * Ignores invites from uids already in the buddy table and any whose status is not 4.
     * Otherwise it adds the row with its separator and sorts at once.
     */
    public void addBuddyInvite(ProtoInviteInfo invite) {
        if (DBService.getInstance().getBuddyTable().hasBuddy(invite.uid)
                || invite.status != 4) {
            return;
        }

        BuddyHistoryLogItem item = new BuddyHistoryLogItem();
        item.uid = invite.uid;
        item.createTs = invite.stamp;
        item.type = ITEM_TYPE_BUDDY_INVITE;

        insertHistoryTimeItem(invite.stamp);
        mLogList.add(item);
        sort();
    }

    /**
     * Removes the first entry matching both uid and uuid from mLogList, then drops at most one
     * date separator left without entries.
     */
    public void deleteItem(BuddyHistoryLogItem item) {
        BuddyHistoryLogItem tmp = null;
        for (int i = 0; i < mLogList.size(); i++) {
            tmp = mLogList.get(i);
            if (tmp.uid == item.uid && tmp.uuid.equals(item.uuid)) {
                mLogList.remove(i);
                break;
            }
        }

        int size = mLogList.size();
        for (int i = 0; i < size; i++) {
            tmp = mLogList.get(i);
            if (tmp.type == ITEM_TYPE_DATE) {
                // A separator counts as orphaned when the next entry is another separator or when
                // it is the last entry. Only the first such one is removed, then the shown list
                // gets the same treatment.
                if ((i < (size - 1) && mLogList.get(i + 1).type == ITEM_TYPE_DATE) || i == size - 1) {
                    mLogList.remove(i);
                    break;
                }
            }
        }

        deleteShowItem(item);
    }

    public void deleteShowItem(BuddyHistoryLogItem item) {
        BuddyHistoryLogItem tmp = null;
        for (int i = 0; i < mLogsShow.size(); i++) {
            tmp = mLogsShow.get(i);
            if (tmp.uid == item.uid && tmp.uuid.equals(item.uuid)) {
                mLogsShow.remove(i);
                break;
            }
        }

        // The size is reduced by one so the trailing blank item is left out. The entry before the
        // blank counts as last, so a separator sitting directly before the blank is removed.
        int size = mLogsShow.size() - 1;
        for (int i = 0; i < size; i++) {
            tmp = mLogsShow.get(i);
            if (tmp.type == ITEM_TYPE_DATE) {
                if ((i < (size - 1) && mLogsShow.get(i + 1).type == ITEM_TYPE_DATE)
                        || i == size - 1) {
                    mLogsShow.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Counts every mLogList entry whose local calendar day matches that of stamp, date separators
     * included. Both day starts are recomputed on each iteration.
     */
    public int logCountInSameDay(long stamp) {
        int count = 0;
        for (int i = 0; i < mLogList.size(); i++) {
            BuddyHistoryLogItem item = mLogList.get(i);
            if (getBeginStampOfDay(stamp) == getBeginStampOfDay(item.createTs)) {
                count++;
            }
        }

        return count;
    }

    /**
     * Updates the first shown item whose msgFile equals file. Because the object is shared with
     * mLogList, the full history sees the change too.
     */
    public void updateDisplayVMailStatus(String file, int stats, int fileSt, int read) {
        for (int i = 0; i < mLogsShow.size(); i++) {
            BuddyHistoryLogItem item = mLogsShow.get(i);
            if (item.msgFile.equals(file)) {
                item.status = stats;
                item.fileStats = fileSt;
                item.read = read;
                break;
            }
        }
    }

    /**
     * Same update keyed by uuid instead of file name.
     */
    public void updateDisplayTextStatus(String uuid, int stats, int fileSt, int read) {
        for (int i = 0; i < mLogsShow.size(); i++) {
            BuddyHistoryLogItem item = mLogsShow.get(i);
            if (item.uuid.equals(uuid)) {
                item.status = stats;
                item.fileStats = fileSt;
                item.read = read;
                break;
            }
        }
    }

    /**
     * Statuses other than done, missed and reject give an empty string.
     */
    private String assembleCallContentFromMsgInfo(MsgInfo callInfo) {
        String content = "";
        if (callInfo.status == MsgInfoHelper.CHAT_STATUS_DONE) {
            content = content + mContext.getResources().getString(R.string.str_call_duration)
                    + callInfo.getCallTitle(mContext);
        } else if (callInfo.status == MsgInfoHelper.CHAT_STATUS_MISSED) {
            content = content + mContext.getResources().getString(R.string.str_call_missed);
        } else if (callInfo.status == MsgInfoHelper.CHAT_STATUS_REJECT) {
            content = content + mContext.getResources().getString(R.string.str_call_reject);
        }

        return content;
    }

    /**
     * Same assembly for CallLogInfo, with the duration text taken from getTitle.
     */
    private String assembleContentFromCallLogInfo(CallLogInfo callLogInfo) {
        String content = "";
        if (callLogInfo.status == CallLogInfo.CHAT_STATUS_DONE) {
            content = content + mContext.getResources().getString(R.string.str_call_duration)
                    + callLogInfo.getTitle(mContext);
        } else if (callLogInfo.status == CallLogInfo.CHAT_STATUS_MISSED) {
            content = content + mContext.getResources().getString(R.string.str_call_missed);
        } else if (callLogInfo.status == CallLogInfo.CHAT_STATUS_REJECT) {
            content = content + mContext.getResources().getString(R.string.str_call_reject);
        }
        return content;
    }

    /**
     * Produces the message and a space when it is not empty, then the reminder time in brackets as
     * month-day hour:minute, formatted in the default time zone.
     */
    private String assembleContentFromCalendarItem(CalendarItem calendar) {
        String content = "";
        if (!calendar.msg.isEmpty()) {
            content = content + calendar.msg;
            content = content + " ";
        }
        content = content + "[";
        SimpleDateFormat reserveFormat = new SimpleDateFormat("MM-dd HH:mm");
        content = content + reserveFormat.format(new Date(calendar.calendar.getTimeInMillis()));
        content = content + "]";
        return content;
    }

    private String assemleContentFromAudioMessage(MsgInfo info) {
        String content = "voice maill";
        return content;
    }

    /**
     * Folds consecutive missed calls of one direction into the first call of the run when they
     * share its 10-minute slot, then fills the shown list. i counts non-date entries only, so a
     * date separator between two calls does not break adjacency.
     */
    public void combine() {
        int iIdx = -1;// 呼入未接下标
        int oIdx = -1;// 呼出未接下标
        BuddyHistoryLogItem in = null;
        BuddyHistoryLogItem out = null;
        int i = 0;
        for (Iterator<BuddyHistoryLogItem> it = mLogList.iterator(); it.hasNext();) {
            BuddyHistoryLogItem item = it.next();
            // 时间项不计入下标
            if (item.type == ITEM_TYPE_DATE) {
                continue;
            }

            // A missed call in one direction resets tracking of the other. Any other non-date
            // entry advances i without updating either index, so the next missed call is no longer
            // adjacent.
            if (item.type == ITEM_TYPE_CALL && item.status == CallLogInfo.CHAT_STATUS_MISSED) {
                if (item.dir == CallLogInfo.CHAT_DIR_IN) {
                    if (iIdx == -1) {
                        iIdx = i;
                        in = item;
                        oIdx = -1;
                        out = null;
                    } else {
                        // Each merge compares against the head's createTs, not the previous
                        // call's, so a run keeps joining the head only while it stays in the
                        // head's slot.
                        if (i - iIdx == 1) {
                            if (isSameTime(in.createTs, item.createTs)) {
                                addCombineItem(in, item);
                                in.count++;
                                // Removing through the iterator keeps the loop valid. i-- cancels
                                // the i++ below, so the next entry gets the same index and is
                                // again adjacent to the head, letting a whole run collapse into
                                // it.
                                it.remove();
                                i--;
                            } else {
                                in = item;
                                iIdx = i;
                            }
                        } else {
                            in = item;
                            iIdx = i;
                        }
                    }

                } else if (item.dir == CallLogInfo.CHAT_DIR_OUT) {
                    if (oIdx == -1) {
                        oIdx = i;
                        out = item;
                        iIdx = -1;
                        in = null;
                    } else {
                        if (i - oIdx == 1) {
                            if (isSameTime(out.createTs, item.createTs)) {
                                addCombineItem(out, item);
                                out.count++;
                                it.remove();
                                i--;
                            } else {
                                out = item;
                                oIdx = i;
                            }
                        } else {
                            out = item;
                            oIdx = i;
                        }
                    }
                }
            }
            i++;
        }

        getShowItems();
    }

    /**
     * Appends the newest min(mCurItemsCnt, mLogList size) entries in order, then a blank item
     * stamped LONG_TIME_SEPARATOR; mLogsShow is not cleared first. With 40 entries and a window of
     * 15, it copies indices 25 to 39.
     */
    public void getShowItems() {
        int len = 0;
        if (mCurItemsCnt > mLogList.size()) {
            len = mLogList.size();
        } else {
            len = mCurItemsCnt;
        }
        for (int i = mLogList.size() - len; i < mLogList.size(); i++) {
            mLogsShow.add(mLogList.get(i));
        }

        BuddyHistoryLogItem last = new BuddyHistoryLogItem();
        last.createTs = LONG_TIME_SEPARATOR;
        last.type = ITEM_TYPE_BLANK_LAST;
        mLogsShow.add(last);
    }

    public void setShowItems(int val) {
        mCurItemsCnt = val;
    }

    /**
     * Once the window reaches 2147483617, 30 below Integer.MAX_VALUE, it falls back to
     * DEFAULT_ITEMS.
     */
    public void addShowItems(int adds) {
        mCurItemsCnt += adds;
        if (mCurItemsCnt >= 2147483617) {
            mCurItemsCnt = DEFAULT_ITEMS;
        }
    }

    /**
     * Appends item to the list kept under first.uuid, creating the list on first use; a null item
     * is ignored.
     */
    private void addCombineItem(BuddyHistoryLogItem first, BuddyHistoryLogItem item) {
        if (item == null) {
            return;
        }

        String key = first.uuid;
        ArrayList<BuddyHistoryLogItem> list = mCombineItems.get(key);
        if (list == null) {
            list = new ArrayList<BuddyHistoryLogItem>();
            mCombineItems.put(key, list);
        }
        list.add(item);
    }

    /**
     * True when both stamps fall on the same local calendar day.
     */
    private boolean isSameDate(long oldStamp, long newStamp) {
        return (getBeginStampOfDay(oldStamp) == getBeginStampOfDay(newStamp));
    }

    /**
     * True when both stamps fall in the same epoch-aligned 10-minute slot. Two stamps a minute
     * apart on either side of a slot boundary count as different.
     */
    private boolean isSameTime(long oldStamp, long newStamp) {
        return (getBeginStampOf10Min(oldStamp) == getBeginStampOf10Min(newStamp));
    }

    /**
     * Collections.sort is stable, so entries with equal createTs keep their insertion order.
     */
    private void sort() {
        // sort log items
        Collections.sort(mLogList, new SortByTimestamp());
    }

    private void sortShowLog() {
        // sort log items
        Collections.sort(mLogsShow, new SortByTimestamp());
    }

    /**
     * Returns null when item is null or nothing was merged into it.
     */
    public ArrayList<BuddyHistoryLogItem> getCombineItems(BuddyHistoryLogItem item) {
        ArrayList<BuddyHistoryLogItem> list = null;
        if (item != null) {
            String key = item.uuid;
            list = mCombineItems.get(key);

            ProtoLog.log("BuddyHistoryLogModel.getCombineItems, combine key=" + key);
        }
        return list;
    }

    /**
     * True when the shown list is empty or its last entry has the same uuid as item.
     */
    public boolean isLastItem(BuddyHistoryLogItem item) {
        boolean ret = false;
        int len = mLogsShow.size();
        if (len > 0) {
            BuddyHistoryLogItem last = mLogsShow.get(len - 1);
            if (item.uuid.equals(last.uuid)) {
                ret = true;
            }
        } else {
            ret = true;
        }

        return ret;
    }

    public BuddyHistoryLogItem getLastItem() {
        return mLogsShow.isEmpty() ? null : mLogsShow.get(mLogsShow.size() - 1);
    }

    public String getMsg(BuddyHistoryLogItem item) {
        String ret = "";
        return ret;
    }

    /**
     * Forgets the calls merged into item, keyed by its uuid.
     */
    public void removeCombineItems(BuddyHistoryLogItem item) {
        if (item != null) {
            String key = item.uuid;
            mCombineItems.remove(key);
        }
    }

}
