/*
 * Holds the rows of the message list. addLog turns each OutLogInfo into an OutLogListItem, maps
 * its personal or group subtype to an ITEM_TYPE value, and reads the buddy or group table for a
 * missing name and for the stick-top flag. Items live in mLogs, but while filter mode is on,
 * callLogs() returns mFilterLogs instead, so size, getListItem, isEmpty, deleteChat and sort all
 * act on whichever list it picks. Sorting puts stick-top items first and newer timestamps next, so
 * positions are only meaningful after sort has run.
 */
package com.lorneza.model;

import android.util.SparseArray;

import com.lorneza.db.DBService;
import com.lorneza.outlog.OutLogInfo;
import com.lorneza.protobase.ProtoBulletinInfo;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoUInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class OutLogListModel {
	public static final int ITEM_TYPE_UNKNOW      = 0;
	public static final int ITEM_TYPE_CALL_LOG    = 1; // audios
	public static final int ITEM_TYPE_CALENDAR    = 2;
	public static final int ITEM_TYPE_GCALL_LOG   = 3;
	public static final int ITEM_TYPE_BULLETIN    = 4;
	public static final int ITEM_TYPE_NULL        = 5; // placeholder item, latestTs = Long.MAX_VALUE
	public static final int ITEM_TYPE_VOICE_MAIL  = 6; // voice mail
	public static final int ITEM_TYPE_BUDDY_CARD  = 7; // buddy card
	public static final int ITEM_TYPE_GROUP_VMAIL = 8; // group voice mail
	public static final int ITEM_TYPE_GROUP_MEBMER= 9; // group member change
	public static final int ITEM_TYPE_BUDDY_INVITE= 10; // request add as friend
	public static final int ITEM_TYPE_PIC		  = 11; // pic msg
	public static final int ITEM_TYPE_TXT		  = 12; // txt
	public static final int ITEM_TYPE_GRP_PIC     = 13; // group pic msg
	public static final int ITEM_TYPE_GRP_TXT     = 14; // group txt msg
	
	/**
	 * Chooses which list callLogs() returns; switching it neither copies nor rebuilds either list.
	 */
	private boolean mIsFilterMode = false;
	
	/**
	 * Lead time for calendar reminders in milliseconds: 30 * 60 * 1000 = 1,800,000.
	 */
	public static final int CALENDAR_REMIND_TIMEOUT = 30 * 60 * 1000; // 30 minute
	
	private ArrayList<OutLogListItem> mLogs       = new ArrayList<OutLogListModel.OutLogListItem>();
	private ArrayList<OutLogListItem> mFilterLogs = new ArrayList<OutLogListModel.OutLogListItem>();
	
	public void setFilterMode(boolean isFilter) {
		mIsFilterMode = isFilter;
	}
	
	/**
	 * Inserts at index 0 without sorting; because latestTs is Long.MAX_VALUE, a later sort keeps
	 * it ahead of every item that is not stick-top.
	 */
	public void addNullItem() {
		OutLogListItem item = new OutLogListItem();
		item.type = ITEM_TYPE_NULL;
		item.latestTs = Long.MAX_VALUE;
		
		mLogs.add(0, item);
	}
	
	/**
	 * Adds each log with needSort false and sorts once at the end, so n logs cost one sort instead
	 * of n.
	 */
	public void addLogs(ArrayList<OutLogInfo> logs, boolean filterRepeat) {
		for(int i = 0; i < logs.size(); i++) {
			addLog(logs.get(i), filterRepeat, false);
		}
		
		sort();
	}
	
	/**
	 * Drops a personal info whose uid is 0, a group info whose gid is 0, and any other info type,
	 * all without a log entry; only a null info is logged.
	 */
	public void addLog(OutLogInfo info, boolean filterRepeat, boolean needSort) {
		if (info == null) {
			ProtoLog.error("OutLogListModel.addLog, OutlogInfo is null");
			return;
		}
		
		OutLogListItem item = new OutLogListItem();
		// Kept as the type when no subtype case below matches.
		int type = ITEM_TYPE_CALL_LOG;
		boolean isStickTop = false;
		
		if (info.type == OutLogInfo.ITEM_TYPE_PERSONAL) {
			// 安全判断
			if (info.uid == 0) {
				return;
			}
			
			ProtoUInfo uInfo = DBService.getInstance().getBuddyTable().getBuddy(info.uid);
			// 记录里面没有好友名，且uInfo不为null并且uInfo.nick不为null
			if ((info.name == null || info.name.isEmpty()) && (null != uInfo && null != uInfo.nick)) {
				info.name = uInfo.nick;
			}
			
			switch (info.subtype) {
			case OutLogInfo.SUB_TYPE_CALL: type = ITEM_TYPE_CALL_LOG; break;
			case OutLogInfo.SUB_TYPE_CALENDAR: type = ITEM_TYPE_CALENDAR; break;
			case OutLogInfo.SUB_TYPE_BUDDY_CARD: type = ITEM_TYPE_BUDDY_CARD; break;
			case OutLogInfo.SUB_TYPE_VM: type = ITEM_TYPE_VOICE_MAIL; break;
			case OutLogInfo.SUB_TYPE_PIC: type = ITEM_TYPE_PIC; break;
			case OutLogInfo.SUB_TYPE_TXT: type = ITEM_TYPE_TXT; break;
			case OutLogInfo.SUB_TYPE_INVITE: type = ITEM_TYPE_BUDDY_INVITE; break;
			case OutLogInfo.SUB_TYPE_BULLETIN: type = ITEM_TYPE_BULLETIN; break;
			default: break;
			}
			
			// 消息界面要显示更新一下和好友关系
			if (null != uInfo && uInfo.isStickTop()) {
				isStickTop = true;
			}
			
		} else if (info.type == OutLogInfo.ITEM_TYPE_GROUP) {
			// 群语音 群语音邀请 群文本 群图片 群成员角色切换
			
			// 安全判断
			if (info.gid == 0) {
				return;
			}
			
			switch (info.subtype) {
			case OutLogInfo.SUB_TYPE_CALL: type = ITEM_TYPE_GCALL_LOG; break;
			case OutLogInfo.SUB_TYPE_VM: type = ITEM_TYPE_GROUP_VMAIL; break;
			case OutLogInfo.SUB_TYPE_MEMBER: type = ITEM_TYPE_GROUP_MEBMER; break;
			case OutLogInfo.SUB_TYPE_PIC: type = ITEM_TYPE_GRP_PIC; break;
			case OutLogInfo.SUB_TYPE_TXT: type = ITEM_TYPE_GRP_TXT; break;
			
			default: break;
			}
			
			// For group rows, the stick-top flag comes from the group table instead of the buddy
			// table.
			ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(info.gid);
			if (ginfo != null && ginfo.isStickTop()) {
				isStickTop = true;
			}
		} else {
			return;
		}

		item.uid = info.uid;
		item.gid = info.gid;
		item.type = type;
		item.dir = info.dir;
		item.callStatus = info.callStatus;
		item.latestTs = info.stamp;
		item.unreadCnt = info.unreadCnt;
		item.msg = info.msg;
		item.name = info.name;
		item.stickTop = isStickTop;

		// Appended at the end; when needSort is false, the order stays wrong until sort() is
		// called.
		mLogs.add(item);
		
		if (needSort) {
			sort();
		}
	}
	
	/**
	 * All bulletins collapse into one row with uid 0, timestamped with the latest receive time
	 * from the bulletin table rather than with anything in the passed array.
	 */
	public void addBulletins(SparseArray<ProtoBulletinInfo> bulletins) {
		if (bulletins == null || bulletins.size() <= 0) {
			return;
		}
		
		OutLogListItem item = new OutLogListItem();
		item.uid = 0;
		item.type = ITEM_TYPE_BULLETIN;
		item.latestTs = DBService.getInstance().getBulletinTable().getLatestBulletinRecvTS();
		
		ProtoLog.log("OutLogListModel.addBulletins, recvStamp=" + item.latestTs);
		
		mLogs.add(item);
		
		sort();
	}

	/**
	 * pos indexes the list currently shown, so in filter mode it points into mFilterLogs; that
	 * same item object is then removed from mLogs and, in filter mode, also from mFilterLogs.
	 */
	public void deleteChat(int pos) {
		if (pos < 0 || pos >= callLogs().size()) {
			return;
		}

		OutLogListItem item = callLogs().get(pos);
		mLogs.remove(item);

		if (mIsFilterMode == true) {
			mFilterLogs.remove(item);
		}
		sort();
	}

	public void deleteChatByUid(int uId) {
		int len = mLogs.size();
		// Removing at i shifts the rest left, so i and len step back to recheck the same index;
		// for uids [5, 5, 7] and uId 5, both 5s are removed and 7 stays.
		for (int i = 0;i < len; i++) {
			if (mLogs.get(i).uid == uId) {
				mLogs.remove(i);
				len--;
				i--;
			}
		}
		sort();
	}

	/**
	 * Empties only mLogs; mFilterLogs keeps its items.
	 */
	public void clearChats() {
		mLogs.clear();
	}

	public void filtercallLogs(String keyStr) {
		mFilterLogs.clear();
		
		sort();
	}

	public int size() {
		return callLogs().size();
	}
	
	public OutLogListItem getListItem(int index) {
		OutLogListItem listItem = null;
		if (index < callLogs().size()) {
			listItem = callLogs().get(index);
		}
		return listItem;
	}
	
	/**
	 * Collects the uid of each item whose latest calendar entry is less than 30 minutes away, e.g.
	 * 20 minutes ahead gives 1,200,000 < 1,800,000; an entry already past gives a negative
	 * difference and is included too.
	 */
	public ArrayList<Integer> getCountDownUidList() {
		ArrayList<Integer> timeoutLogs = new ArrayList<Integer>();
		
		// 消息列表日程要提醒红色显示
		for(int i = 0; i < mLogs.size(); i++) {
			OutLogListItem item = mLogs.get(i);
			
			// 点对点日程消息提醒
			CalendarItem calendarItem = DBService.getInstance().getCalendarTable().getLatestCalendars(item.uid);
			if (calendarItem != null){
				if ( calendarItem.calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis() < CALENDAR_REMIND_TIMEOUT) {
					timeoutLogs.add(item.uid);
				}
			}
		}
		return timeoutLogs;
	}

    public boolean isEmpty() {
        return callLogs().size() == 0;
    }
    
    private ArrayList<OutLogListItem> callLogs() {
    	return mIsFilterMode ? mFilterLogs : mLogs;
    }

    /**
     * Sorts only the active list, so the other list keeps its own order.
     */
    public void sort() {
        Collections.sort(callLogs(), new SortCallLogByTimestamp());
    }

    /**
     * Orders stick-top items before the rest, then within each side by latestTs descending; items
     * with equal flags and timestamps compare as 0.
     */
    public class SortCallLogByTimestamp implements Comparator<OutLogListItem> {
        @Override
        public int compare(OutLogListItem lhs, OutLogListItem rhs) {
            int ret = 0;
        	
        	if ((lhs.stickTop && !rhs.stickTop)) {
        		 // lhs在前rhs在后
        		ret = -1;
        	} else if ((!lhs.stickTop && rhs.stickTop)) {
        		ret = 1;
        	} else {
        		// Uses only the sign of the difference: latestTs 2000 against 1000 gives -1, so
        		// the newer item goes first.
        		long deltaTs = lhs.latestTs - rhs.latestTs;
                if (deltaTs > 0) {
                    ret = -1;
                } else if (deltaTs < 0) {
                    ret = 1;
                }
        	}
            
            return ret;
        }
    }
	
	/**
	 * One row of the message list; type holds one of the ITEM_TYPE constants above, and a row uses
	 * uid for a buddy or gid for a group depending on the log it came from.
	 */
	public class OutLogListItem {
		public int uid      = 0;
		public long gid     = 0;
		public long latestTs = 0;
		public int type     = ITEM_TYPE_UNKNOW;
		public int dir      = 0;
		public int unreadCnt = 0;
		public int callStatus = 0;
		public String msg  = "";
		public String name = "";
		public boolean stickTop = false;
		public boolean silentNotify = false; // 是否屏蔽提示声音
		
		public OutLogListItem(){
			
		}
	}
}
