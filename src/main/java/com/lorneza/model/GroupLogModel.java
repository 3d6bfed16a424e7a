/*
 * Builds the row list behind a group chat timeline: group calls, member changes, voice, picture,
 * text and notify messages, plus date rows that head each 10-minute bucket. mLogList holds the
 * full history in ascending createTs order, and mLogsShow holds the rows on screen. In bulk
 * loading, the add methods that take needSort=false fill only mLogList. Then sort(), then
 * combineGCall(), which merges adjacent calls and copies the newest rows into mLogsShow through
 * getShowItems(). The methods ending in 2 handle live arrivals: they write to both lists and skip
 * items already shown. mCombineItems keeps the calls folded into a row, keyed by that row's uuid.
 */
package com.lorneza.model;

import android.content.Context;

import com.lorneza.group.GroupMemberChangeInfo;
import com.lorneza.msg.GrpMsgInfo;
import com.lorneza.msg.MsgLogService;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.util.DisplayHelper;
import com.lorneza.util.MsgInfoHelper;
import com.lorneza.util.TimeHelper;
import com.syrotix.R;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class GroupLogModel {
	/**
	 * Twice the clock time at class load, so rows carrying it sort after any message timestamp
	 * near the present and stay at the end of either list.
	 */
	public static final long LONG_TIME_SEPARATOR = Calendar.getInstance().getTimeInMillis() * 2;
	/**
	 * Default number of history rows copied into mLogsShow. It is also the cap on how many rows or
	 * files the download scans look at or return.
	 */
	public static final int DEFAULT_ITEMS = 15;
	private ArrayList<GroupLogItem> mLogList = new ArrayList<GroupLogItem>();
	private ArrayList<GroupLogItem> mLogsShow = new ArrayList<GroupLogItem>();
	/**
	 * Size of the tail window that getShowItems copies from mLogList. It starts at DEFAULT_ITEMS
	 * and grows through addShowItems or setShowItems.
	 */
	private int mCurItemsCnt = DEFAULT_ITEMS;
	/**
	 * Reused by getPictrueDirs; every call clears and refills this same map, so a map a caller got
	 * earlier changes under it.
	 */
	private HashMap<String, Integer> mPictrueDirs = new HashMap<String, Integer>();
	private ArrayList<String> mPictrues = new ArrayList<String>();
	private Context mContext = null;
	// key: uuid of first item, value: combine items
	private HashMap<String, ArrayList<GroupLogItem>> mCombineItems = new HashMap<String, ArrayList<GroupLogItem>>();

	public static final int ITEM_TYPE_BLANK_LAST = 5;
	public static final int ITEM_TYPE_DATE = 3;
	public static final int ITEM_TYPE_GCALL = 2;
	public static final int ITEM_TYPE_VOICE_MAIL = 4;
	public static final int ITEM_TYPE_BLANK_FIRST = 6;
	public static final int ITEM_TYPE_MEMBER_CHANGE = 7;
	public static final int ITEM_TYPE_PIC = 8;
	public static final int ITEM_TYPE_TEXT = 9;
	public static final int ITEM_TYPE_NOTIFY = 10;
	public static final int MAX_DOWNLOAD_CNT = DEFAULT_ITEMS;

	public GroupLogModel(Context context) {
		mContext = context;
	}

	/**
	 * 获取大图的缓存key
	 */
	public HashMap<String, Integer> getPictrueDirs() {
		// Maps each shown picture's file key to its direction (in or out), so a viewer can tell
		// received pictures from sent ones.
		mPictrueDirs.clear();
		for (int i = 0; i < mLogsShow.size(); i++) {
			GroupLogItem item = mLogsShow.get(i);
			if (item.type == ITEM_TYPE_PIC) {
				mPictrueDirs.put(item.msgFile, item.dir);
			}
		}
		return mPictrueDirs;
	}

	/**
	 * 获取已经保存的大图的缓存key
	 */
	public ArrayList<String> getPictrues() {
		// Keeps the on-screen order, oldest first, since the scan runs forward through mLogsShow.
		mPictrues.clear();
		for (int i = 0; i < mLogsShow.size(); i++) {
			GroupLogItem item = mLogsShow.get(i);
			if (item.type == ITEM_TYPE_PIC) {
				mPictrues.add(item.msgFile);
			}
		}
		return mPictrues;
	}

	/**
	 * 获取当前屏上图片和语音的未下载的item
	 */
	public ArrayList<GrpMsgInfo> getFirstScreenUndownloadNewFiles() {
		ArrayList<GrpMsgInfo> ret = new ArrayList<GrpMsgInfo>();
		GroupLogItem tmp = null;
		int cnt = 0;
		// Walks back from the newest row down to index 0. It looks at no more than DEFAULT_ITEMS
		// rows, counting matches and non-matches alike.
		for (int i = mLogsShow.size() - 1; i >= 0; i--) {
			tmp = mLogsShow.get(i);
			if (tmp.type == ITEM_TYPE_VOICE_MAIL
					|| tmp.type == ITEM_TYPE_PIC) {
				// Only incoming files still in download status and still marked new are queued;
				// already-read or outgoing files are skipped.
				if (tmp.dir == GrpMsgInfo.CHAT_DIR_IN && tmp.fileStats == ProtoConst.FileStatus.STATUS_DOWNLOAD && tmp.read == GrpMsgInfo.STATUS_NEW) {
					GrpMsgInfo info = MsgLogService.getInstance()
							.getGrpMsgInfo(tmp.msgFile);
					if (info != null) {
						ret.add(info);
					}
				}
			}
			cnt++;
			if (cnt >= DEFAULT_ITEMS) {
				break;
			}
		}

		return ret;
	}

	public ArrayList<GrpMsgInfo> getNextUndownloadFiles(String curFile) {
		ArrayList<GrpMsgInfo> ret = new ArrayList<GrpMsgInfo>();
		// Stays -1 when curFile is not a shown voice or picture row, and then the method returns
		// an empty list.
		int curPos = -1;

		GroupLogItem tmp = null;
		for (int i = 0; i < mLogsShow.size(); i++) {
			tmp = mLogsShow.get(i);
			if (tmp.type == ITEM_TYPE_VOICE_MAIL || tmp.type == ITEM_TYPE_PIC) {
				if (tmp.msgFile.equals(curFile)) {
					curPos = i;
					break;
				}
			}
		}

		if (curPos != -1) {
			int cnt = 0;
			// Scans only rows after the current file, so a caller can prefetch the ones that
			// follow it in time order.
			for (int i = curPos + 1; i < mLogsShow.size(); i++) {
				tmp = mLogsShow.get(i);
				if (tmp.type == ITEM_TYPE_VOICE_MAIL || tmp.type == ITEM_TYPE_PIC) {
					// Unlike the first-screen scan, this accepts any read state except read, and
					// it counts only files it actually returns, not every row it passes.
					if (tmp.dir == GrpMsgInfo.CHAT_DIR_IN && tmp.fileStats == ProtoConst.FileStatus.STATUS_DOWNLOAD
							&& tmp.read != GrpMsgInfo.STATUS_READ) {
						GrpMsgInfo info = MsgLogService.getInstance()
								.getGrpMsgInfo(tmp.msgFile);
						if (info != null) {
							ret.add(info);
							cnt++;
						}
					}
				}
				if (cnt >= DEFAULT_ITEMS) {
					break;
				}
			}
		}

		return ret;
	}

	/**
	 * Returns 0 for a position at or past the end; 0 matches none of the ITEM_TYPE constants.
	 */
	public int getItemType(int position) {
		int ret = 0;
		if (position < mLogsShow.size()) {
			GroupLogItem item = mLogsShow.get(position);
			ret = item.type;
		}
		return ret;
	}

	public GroupLogItem getListItem(int index) {
		// Bounds are checked against mLogsShow, so indexes here are screen positions, not mLogList
		// positions.
		if (index < 0 || index >= size()) {
			return null;
		}

		return mLogsShow.get(index);
	}

	/**
	 * Matches voice mail rows only; a picture with the same file key is not returned.
	 */
	public GroupLogItem getListItemByFile(String file) {
		GroupLogItem ret = null;
		GroupLogItem tmp = null;
		for (int i = 0; i < mLogsShow.size(); i++) {
			tmp = mLogsShow.get(i);
			if (tmp.type == ITEM_TYPE_VOICE_MAIL && tmp.msgFile.equals(file)) {
				ret = tmp;
				break;
			}
		}
		return ret;
	}

	public GroupLogItem getNextUnplayVoiceMail(String curVm) {
		GroupLogItem ret = null;
		int idx = -1;
		GroupLogItem tmp = null;

		for (int i = 0; i < mLogsShow.size(); i++) {
			tmp = mLogsShow.get(i);
			if (tmp.type == ITEM_TYPE_VOICE_MAIL && tmp.msgFile.equals(curVm)) {
				idx = i;
				break;
			}
		}

		// Only the row right after the current one is considered. If a date row, a picture or an
		// outgoing voice mail sits between them, the result is null.
		if (idx != -1 && idx < mLogsShow.size() - 1) {
			tmp = mLogsShow.get(idx + 1);
			if (tmp.type == ITEM_TYPE_VOICE_MAIL && tmp.dir == GrpMsgInfo.CHAT_DIR_IN
					&& tmp.read != GrpMsgInfo.STATUS_READ) {
				ret = tmp;
			}
		}

		return ret;
	}

	// 查找列表中指定文件的语音item，未找到时返回最后遍历到的item
	public GroupLogItem updateVMItemSonicTag(int tag, String file) {
		GroupLogItem tmp = null;
		for (int i = 0; i < mLogsShow.size(); i++) {
			tmp = mLogsShow.get(i);
			if (tmp.type == ITEM_TYPE_VOICE_MAIL && tmp.msgFile.equals(file)) {
				break;
			}
		}

		return tmp;
	}

	public int size() {
		return mLogsShow.size();
	}

	public int getAllItemCount() {
		return mLogList.size();
	}

	public boolean isEmpty() {
		return mLogsShow.isEmpty();
	}

	private void addTwoSeparatorItem() {
		GroupLogItem item = new GroupLogItem();
		item.type = ITEM_TYPE_DATE;
		item.createTs = LONG_TIME_SEPARATOR;
		mLogList.add(item);
	}

	/**
	 * Rounds down to a multiple of ten minutes counted from the epoch, not from local midnight.
	 */
	private long getBeginStampOf10Min(long stamp) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(stamp));

		// Example: for stamp 1,234,567 ms the remainder is 34,567, so the bucket starts at
		// 1,200,000.
		long leftTs = stamp % (10 * 60 * 1000);
		long beginTs = stamp - leftTs;

		return beginTs / 1000 * 1000;
	}
	
	private long getBeginStampOf1Min(long stamp) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(stamp));

		long leftTs = stamp % (60 * 1000);
		long beginTs = stamp - leftTs;

		return beginTs / 1000 * 1000;
	}

	/**
	 * Gives local midnight in the default time zone by subtracting the Calendar's hour, minute and
	 * second fields.
	 */
	private long getBeginStampOfDay(long stamp) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(stamp));

		long beginTs = stamp - calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60
				* 1000 - calendar.get(Calendar.MINUTE) * 60 * 1000
				- calendar.get(Calendar.SECOND) * 1000;

		// Drops the leftover milliseconds. Example: 14:25:37.450 minus 14h25m37s leaves
		// 00:00:00.450, which becomes 00:00:00.000.
		return beginTs / 1000 * 1000;
	}

	/**
	 * Adds at most one date row per 10-minute bucket to mLogList. The row's createTs is the bucket
	 * start, but its text is formatted from the stamp of the first item that made it.
	 */
	private void insertHistoryTimeItem(long stamp) {
		long beginTs = getBeginStampOf10Min(stamp);
		boolean found = false;

		// Callers add the date row before the message row, and the bucket start is never later
		// than the message time. So after a stable sort, the date row stays ahead of the messages
		// in its bucket.
		for (GroupLogItem item : mLogList) {
			if (item.type == ITEM_TYPE_DATE && item.createTs == beginTs) {
				found = true;
				break;
			}
		}

		if (!found) {
			GroupLogItem item = new GroupLogItem();
			item.sender = 0;
			item.createTs = beginTs;
			item.content = TimeHelper.getDisplayTime(mContext, stamp);
			item.type = ITEM_TYPE_DATE;
			mLogList.add(item);
		}
	}

	/**
	 * Same as insertHistoryTimeItem, but a new date row is also appended to mLogsShow for live
	 * display.
	 */
	private void insertHistoryTimeItem2(long stamp) {
		long beginTs = getBeginStampOf10Min(stamp);
		boolean found = false;

		for (GroupLogItem item : mLogList) {
			if (item.type == ITEM_TYPE_DATE && item.createTs == beginTs) {
				found = true;
				break;
			}
		}

		if (!found) {
			GroupLogItem item = new GroupLogItem();
			item.sender = 0;
			item.createTs = beginTs;
			item.content = TimeHelper.getDisplayTime(mContext, stamp);
			item.type = ITEM_TYPE_DATE;
			mLogList.add(item);
			mLogsShow.add(item);
		}
	}

	/**
	 * Folds member changes with the same timestamp and status into one row by appending the new
	 * member's name to its text. Otherwise it adds a new row after its date row.
	 */
	private void combineMemberChangeItem(GroupMemberChangeInfo info) {
		GroupLogItem last = null;
		boolean found = false;
		for (GroupLogItem item : mLogList) {
			if (item.type == ITEM_TYPE_MEMBER_CHANGE
					&& item.createTs == info.sstamp
					&& info.status == item.status) {
				// Rows about the current user are never extended; the search moves on to another
				// matching row.
				if (item.uid == ProtoMyInfo.getInstance().getUid()) {
					continue;
				} else {
					found = true;
				}

				last = item;
				// The existing row keeps its uid and gains ", name" in its content, so one row can
				// list several members.
				item.content = assembleContentFromGroupMemberChangeInfo(item,
						info.uid);
				break;
			}
		}

		if (!found) {
			last = new GroupLogItem();
			last.uid = info.uid;
			last.createTs = info.sstamp;
			last.type = ITEM_TYPE_MEMBER_CHANGE;
			last.status = info.status;
			last.content = assembleContentFromGroupMemberChangeInfo(null,
					info.uid);

			insertHistoryTimeItem(last.createTs);
			mLogList.add(last);
		}
	}

	/**
	 * Same merging as the GroupMemberChangeInfo overload, but the affected member comes from
	 * otherUid of a message record.
	 */
	private void combineMemberChangeItem(GrpMsgInfo info) {
		GroupLogItem last = null;
		boolean found = false;
		for (GroupLogItem item : mLogList) {
			if (item.type == ITEM_TYPE_MEMBER_CHANGE
					&& item.createTs == info.sstamp && info.status == item.status) {
				if (item.uid == ProtoMyInfo.getInstance().getUid()) {
					continue;
				} else {
					found = true;
				}

				last = item;
				item.content = assembleContentFromGroupMemberChangeInfo(item,
						info.otherUid);
				break;
			}
		}

		if (!found) {
			last = new GroupLogItem();
			last.uid = info.otherUid;
			last.createTs = info.sstamp;
			last.type = ITEM_TYPE_MEMBER_CHANGE;
			last.status = info.status;
			last.content = assembleContentFromGroupMemberChangeInfo(null,
					info.otherUid);

			insertHistoryTimeItem(last.createTs);
			mLogList.add(last);
		}
	}

	/**
	 * Live variant: it writes new rows to both lists and ignores a change already recorded for the
	 * same member.
	 */
	private void combineMemberChangeItem2(GroupMemberChangeInfo info) {
		GroupLogItem last = null;
		boolean found = false;
		for (GroupLogItem item : mLogList) {
			if (item.type == ITEM_TYPE_MEMBER_CHANGE
					&& item.createTs == info.sstamp
					&& info.status == item.status) {
				// The same member, timestamp and status are already in the list, so nothing is
				// added.
				if (item.uid == info.uid) {
					return;
				} else if (item.uid == ProtoMyInfo.getInstance().getUid()) {
					continue;
				} else {
					found = true;
				}

				last = item;
				item.content = assembleContentFromGroupMemberChangeInfo(item,
						info.uid);
				break;
			}
		}

		if (!found) {
			last = new GroupLogItem();
			last.uid = info.uid;
			last.createTs = info.sstamp;
			last.type = ITEM_TYPE_MEMBER_CHANGE;
			last.status = info.status;
			last.content = assembleContentFromGroupMemberChangeInfo(null,
					info.uid);

			insertHistoryTimeItem2(last.createTs);
			mLogList.add(last);
			mLogsShow.add(last);
		}
	}

	/**
	 * mCombineItems and mCurItemsCnt are left as they are.
	 */
	public void cleanLogs() {
		ProtoLog.log("GroupLogModel.cleanLogs.");
		mLogList.clear();
		mLogsShow.clear();
	}

	public void addGCallLog(GrpMsgInfo info, boolean needSort) {
		GroupLogItem item = new GroupLogItem();
		// A message without a group or a sender makes no row.
		if (info.gid == 0 || info.sender == 0) {
			return;
		}

		item.uid = info.sender;
		item.gid = info.gid;
		item.sender = info.sender;
		item.createTs = info.sstamp;
		// Direction comes from comparing the sender with the current user, not from the message
		// record.
		if (item.uid == ProtoMyInfo.getInstance().getUid()) {
			item.dir = GrpMsgInfo.CHAT_DIR_OUT;
		} else {
			item.dir = GrpMsgInfo.CHAT_DIR_IN;
		}

		item.content = mContext.getResources().getString(R.string.str_group_invite);
		item.type = ITEM_TYPE_GCALL;
		item.uuid = info.uuid;

		insertHistoryTimeItem(item.createTs);
		mLogList.add(item);

		if (needSort) {
			sort();
		}
	}

	/**
	 * Live path for a group call: it drops duplicates, may fold the call into the last shown call
	 * row, and otherwise appends it with its date row to both lists.
	 */
	public void addGCallLog2(GrpMsgInfo info, boolean needSort) {
		GroupLogItem item = new GroupLogItem();
		if (info.gid == 0 || info.sender == 0) {
			return;
		}

		item.uid = info.sender;
		item.gid = info.gid;
		item.sender = info.sender;
		item.createTs = info.sstamp;
		if (item.uid == ProtoMyInfo.getInstance().getUid()) {
			item.dir = GrpMsgInfo.CHAT_DIR_OUT;
		} else {
			item.dir = GrpMsgInfo.CHAT_DIR_IN;
		}

		item.content = mContext.getResources().getString(R.string.str_group_invite);
		item.type = ITEM_TYPE_GCALL;
		item.uuid = info.uuid;

		// For a call row, isDupItem compares uuids against mLogsShow.
		if (isDupItem(item)) {
			ProtoLog.log("GroupLogModel.addMsgGCall, dup item, ts=" + item.createTs);
			return;
		}

		GroupLogItem last = null;
		if (!mLogsShow.isEmpty()) {
			last = mLogsShow.get(mLogsShow.size() - 1);
			// Skips the trailing blank row that getShowItems appends, so the comparison is made
			// against the newest real row.
			if (last.type == ITEM_TYPE_BLANK_LAST && mLogsShow.size() > 1) {
				last = mLogsShow.get(mLogsShow.size() - 2);
			}

			// Folds only when the last row is a call from the same user in the same direction
			// within the same 10-minute bucket.
			if (last == null || last.type != ITEM_TYPE_GCALL || last.uid != item.uid
					|| last.dir != item.dir || !isSameTime(last.createTs, item.createTs)) {
				// not combine
			} else {
				// The folded call goes only into mCombineItems under the last row's uuid; neither
				// list gets a new row.
				last.count++;
				addCombineItem(last, item);
				return;
			}
		}

		insertHistoryTimeItem2(info.sstamp);
		mLogList.add(item);
		mLogsShow.add(item);

		// Both lists are re-sorted, because the new rows went to the end whatever their
		// timestamps.
		if (needSort) {
			sort();
			sortShowLog();
		}
	}

	public void addGMemberChange(GrpMsgInfo info, boolean needSort) {
		GroupLogItem item = new GroupLogItem();
		if (info.gid == 0 || info.otherUid == 0) {
			return;
		}

		// A member change about the current user gets its own row and is never merged.
		if (info.otherUid == ProtoMyInfo.getInstance().getUid()
				&& info.status == 2) {
			// self item
			item.uid = info.otherUid;
			item.createTs = info.sstamp;
			item.type = ITEM_TYPE_MEMBER_CHANGE;
			item.status = info.status;

			// fileStatus picks the text here: the str_group_member_del string for 1, the
			// str_group_kick string for anything else.
			if (info.fileStatus == 1) {
				item.content = mContext.getResources().getString(R.string.str_group_member_del);
			} else {
				item.content = mContext.getResources().getString(R.string.str_group_kick);
			}

			insertHistoryTimeItem(item.createTs);
			mLogList.add(item);
		} else {
			// 有合并情况
			combineMemberChangeItem(info);

			if (needSort) {
				sort();
			}
		}

	}

	/**
	 * Adds rows one by one without sorting, then sorts both lists once at the end.
	 */
	public void addGMemberChangeItems2(ArrayList<GroupMemberChangeInfo> infos) {
		for (int i = 0; i < infos.size(); ++i) {
			GroupMemberChangeInfo info = infos.get(i);
			addGMemberChange2(info, false);
		}

		sort();
		sortShowLog();
	}

	public void addGMemberChange2(GroupMemberChangeInfo info, boolean needSort) {
		GroupLogItem item = new GroupLogItem();
		if (info.gid == 0 || info.uid == 0) {
			return;
		}

		// Self-removal rows go straight to both lists; quitType chooses between the leave text and
		// the kick text.
		if (info.uid == ProtoMyInfo.getInstance().getUid() && info.status == GroupMemberChangeInfo.STATUS_DEL) {
			// self item
			item.uid = info.uid;
			item.createTs = info.sstamp;
			item.type = ITEM_TYPE_MEMBER_CHANGE;
			item.status = info.status;

			if (info.quitType == GroupMemberChangeInfo.QUIT_SELF) {
				item.content = mContext.getResources().getString(R.string.str_group_member_del);
			} else {
				item.content = mContext.getResources().getString(R.string.str_group_kick);
			}

			insertHistoryTimeItem2(item.createTs);
			mLogList.add(item);
			mLogsShow.add(item);
		} else {
			// other's item
			combineMemberChangeItem2(info);

			if (needSort) {
				sort();
			}
		}
	}

	/**
	 * Batch adds into mLogList only and sorts once; a caller still needs getShowItems or
	 * combineGCall to fill mLogsShow.
	 */
	public void addGVoiceMailItems(ArrayList<GrpMsgInfo> items) {
		for (int i = 0; i < items.size(); ++i) {
			GrpMsgInfo item = items.get(i);
			addGVoiceMail(item, false);
		}

		sort();
	}

	public void addMsgItems(HashMap<String, GrpMsgInfo> items) {
		Iterator<GrpMsgInfo> iter = items.values().iterator();
		GrpMsgInfo tmp = null;
		while (iter.hasNext()) {
			tmp = iter.next();
			// 6: 群呼叫, 7: 成员变更, 其余按语音/图片/文本处理
			if (tmp.type == MsgInfoHelper.MSG_TYPE_GCALL) {
				addGCallLog(tmp, false);
			} else if (tmp.type == MsgInfoHelper.MSG_TYPE_GMEMBER) {
				addGMemberChange(tmp, false);
			} else {
				addGVoiceMail(tmp, false);
			}
		}

		// HashMap iteration order is unspecified, so the single sort at the end is what puts
		// mLogList in time order.
		sort();
	}

	/**
	 * Turns one message record into a row in mLogList, with a date row for its bucket. Pictures,
	 * text and notify messages get their own types, and every other type becomes voice mail.
	 */
	public void addGVoiceMail(GrpMsgInfo vm, boolean needSort) {
		GroupLogItem item = new GroupLogItem();
		// Outgoing rows carry the current user's uid, and incoming ones carry the sender's.
		if (vm.dir == GrpMsgInfo.CHAT_DIR_IN) {
			item.uid = vm.sender;
		} else {
			item.uid = ProtoMyInfo.getInstance().getUid();
		}

		item.gid = vm.gid;
		item.sender = vm.sender;
		item.createTs = vm.sstamp;
		item.dir = vm.dir;
		// The default text is the duration in seconds; it is rebuilt below when the duration is
		// over a minute.
		item.content = vm.duration + mContext.getResources().getString(R.string.str_second);
		if (vm.type == GrpMsgInfo.MSG_TYPE_PIC) {
			item.type = ITEM_TYPE_PIC;
		} else if (vm.type == GrpMsgInfo.MSG_TYPE_TEXT) {
			item.type = ITEM_TYPE_TEXT;
		} else if (vm.type == MsgInfoHelper.MSG_TYPE_NOTIFY) {
			item.type = ITEM_TYPE_NOTIFY;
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

		// Example: 75 becomes "1" minute "15" second; exactly 60 stays in the seconds-only form.
		if (vm.duration > 60) {
			int minute = vm.duration / 60;
			int second = vm.duration % 60;
			item.content = minute
					+ mContext.getResources().getString(R.string.str_minute)
					+ second + mContext.getResources().getString(R.string.str_second);
		}

		// The date row goes in before the item row, which keeps it first among rows with the same
		// createTs after a stable sort.
		insertHistoryTimeItem(vm.sstamp);
		mLogList.add(item);

		if (needSort) {
			sort();
		}
	}
	
	/**
	 * Live variant of addGVoiceMail: it builds the same row, returns when mLogsShow already holds
	 * it, and otherwise appends it to both lists.
	 */
	public void addGVoiceMail2(GrpMsgInfo vm, boolean needSort) {
		GroupLogItem item = new GroupLogItem();
		if (vm.dir == GrpMsgInfo.CHAT_DIR_IN) {
			item.uid = vm.sender;
		} else {
			item.uid = ProtoMyInfo.getInstance().getUid();
		}
		
		item.gid = vm.gid;
		item.sender = vm.sender;
		item.createTs = vm.sstamp;
		item.dir = vm.dir;
		item.content = vm.duration + mContext.getResources().getString(R.string.str_second);
		if (vm.type == GrpMsgInfo.MSG_TYPE_PIC) {
			item.type = ITEM_TYPE_PIC;
		} else if (vm.type == GrpMsgInfo.MSG_TYPE_TEXT) {
			item.type = ITEM_TYPE_TEXT;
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
		
		if (vm.duration > 60) {
			int minute = vm.duration / 60;
			int second = vm.duration % 60;
			item.content = minute
					+ mContext.getResources().getString(R.string.str_minute)
					+ second + mContext.getResources().getString(R.string.str_second);
		}
		
		if (isDupItem(item)) {
			ProtoLog.log("GroupLogModel.addGVoiceMail2, dup item, file=" + item.msgFile);
			return;
		}
		
		insertHistoryTimeItem2(vm.sstamp);
		mLogList.add(item);
		mLogsShow.add(item);
		
		if (needSort) {
			sort();
			sortShowLog();
		}
	}
	
	/**
	 * Scans mLogsShow from newest to oldest. Voice and picture rows match on file key; every other
	 * type matches on uuid.
	 */
	private boolean isDupItem(GroupLogItem item) {
		boolean ret = false;
		GroupLogItem tmp = null;
		for (int i = mLogsShow.size() - 1; i >= 0; --i) {
			tmp = mLogsShow.get(i);
			switch (item.type) {
			case ITEM_TYPE_VOICE_MAIL:
			case ITEM_TYPE_PIC:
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
		
		return ret;
	}

	// 增加一条消息到Item中，已存在的消息只更新状态
	public void addLogItem(GroupLogItem item) {
		if (mLogList.size() == 0) {
			mLogList.add(item);
			return;
		}

		int pos = -1;
		GroupLogItem tmp;

		// Walks back from the newest row looking for an existing copy of the item, or the last row
		// whose time is not later than the item's.
		for (int i = mLogList.size() - 1; i >= 0; i--) {
			tmp = mLogList.get(i);
			// A match updates status, file status and read state in place. Rows are matched on
			// sender, type, file key and direction.
			if (item.sender == tmp.sender && item.type == tmp.type
					&& item.msgFile.equals(tmp.msgFile)
					&& item.dir == tmp.dir) {
				tmp.status = item.status;
				tmp.fileStats = item.fileStats;
				tmp.read = item.read;
				return;
			}

			// The walk stops here. Copies older than the insertion point are never checked for a
			// match.
			if (item.createTs >= tmp.createTs) {
				pos = i;
				break;
			}
		}

		// Example: times 10, 20, 30 and a new 25 stop at 20, giving 10, 20, 25, 30. A time older
		// than every row goes to the front.
		if (pos == -1) {
			mLogList.add(0, item);
		} else {
			mLogList.add(pos + 1, item);
		}
	}

	/**
	 * Removes the newest row matching uid and uuid from each list, at most one per list.
	 */
	public void delLogItem(GroupLogItem item) {
		GroupLogItem logItem;
		for (int i = mLogList.size() - 1; i >= 0; i--) {
			logItem = mLogList.get(i);
			if (logItem.uid == item.uid && logItem.uuid.equals(item.uuid)) {
				mLogList.remove(i);
				break;
			}
		}
		
		for (int i = mLogsShow.size() - 1; i >= 0; --i) {
			logItem = mLogsShow.get(i);
			if (logItem.uid == item.uid && logItem.uuid.equals(item.uuid)) {
				mLogsShow.remove(i);
				break;
			}
		}
	}

	public boolean hasGVoiceMailItem(GrpMsgInfo gvm) {
		if (mLogList.size() == 0) {
			return true;
		}

		boolean ret = false;
		GroupLogItem tmp;

		for (int i = mLogList.size() - 1; i >= 0; i--) {
			tmp = mLogList.get(i);
			if (tmp.sender == gvm.sender && tmp.msgFile.equals(gvm.file)) {
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Matches on sender and uuid. After removing the row from mLogList it may drop a date row,
	 * then does the same work on mLogsShow.
	 */
	public void deleteItem(GroupLogItem item) {
		if (item != null) {
			// remove log
			int len = 0;
			for (int i = 0; i < mLogList.size(); i++) {
				GroupLogItem logItem = mLogList.get(i);
				if (logItem.sender == item.sender
						&& logItem.uuid.equals(item.uuid)) {
					mLogList.remove(i);
					break;
				}
			}

			len = mLogList.size();
			for (int i = 0; i < len; i++) {
				GroupLogItem logItem = mLogList.get(i);
				if (logItem.type == ITEM_TYPE_DATE) {
					// Removes at most one date row: the first one followed directly by another
					// date row or standing last, which is a date with no messages under it.
					if ((i < (len - 1) && mLogList.get(i + 1).type == ITEM_TYPE_DATE)
							|| i == (len - 1)) {
						mLogList.remove(i);
						break;
					}
				}
			}
			
			deleteShowItem(item);
		}
	}
	
	/**
	 * Removes the first shown row with the same sender and uuid, then drops the first date row
	 * followed directly by another date row.
	 */
	public void deleteShowItem(GroupLogItem item) {
		// remove log
		int len = 0;
		for (int i = 0; i < mLogsShow.size(); i++) {
			GroupLogItem logItem = mLogsShow.get(i);
			if (logItem.sender == item.sender && logItem.uuid.equals(item.uuid)) {
				mLogsShow.remove(i);
				break;
			}
		}

		len = mLogsShow.size() - 1;
		for (int i = 0; i < len; i++) {
			GroupLogItem logItem = mLogsShow.get(i);
			if (logItem.type == ITEM_TYPE_DATE) {
				if ((i < (len - 1) && mLogsShow.get(i + 1).type == ITEM_TYPE_DATE)
						|| i == (len - 1)) {
					mLogsShow.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * Counts every row in mLogList, date rows included, whose local day matches the stamp's.
	 */
	public int logCountInSameDay(long stamp) {
		int count = 0;

		GroupLogItem logItem;
		for (int i = 0; i < mLogList.size(); i++) {
			logItem = mLogList.get(i);
			if (getBeginStampOfDay(stamp) == getBeginStampOfDay(logItem.createTs)) {
				count++;
			}
		}

		return count;
	}

	// 更新某条消息的状态
	public void updateDisplayVMailStatus(String file, int status, int fileStatus, int read) {
		for (int i = 0; i < mLogsShow.size(); i++) {
			GroupLogItem item = mLogsShow.get(i);

			if (item.msgFile.equals(file)) {
				item.status = status;
				item.fileStats = fileStatus;
				item.read = read;
				break;
			}
		}
	}
	
	public void updateDisplayTextStatus(String uuid, int status, int fileStatus, int read) {
		for (int i = 0; i < mLogsShow.size(); i++) {
			GroupLogItem item = mLogsShow.get(i);

			if (item.uuid.equals(uuid)) {
				item.status = status;
				item.fileStats = fileStatus;
				item.read = read;
				break;
			}
		}
	}

	/**
	 * With no row given it returns the member's display name; otherwise it returns the row's text
	 * with ", name" added.
	 */
	private String assembleContentFromGroupMemberChangeInfo(GroupLogItem item,
			int uid) {
		String content = "";
		String nickName = DisplayHelper.preferToRemark(mContext, uid);

		if (item == null) {
			content = nickName;
		} else {
			content = item.content + ", " + nickName;
		}

		return content;
	}

	private String assembleContentFromGCallLogInfo(GCallLogInfo info) {
		String content = mContext.getResources().getString(R.string.str_group_invite);
		return content;
	}

	/**
	 * Appends the newest min(mCurItemsCnt, mLogList size) rows to mLogsShow without clearing it,
	 * then adds a blank row at the end.
	 */
	public void getShowItems() {
		int len = 0;
		if (mCurItemsCnt > mLogList.size()) {
			len = mLogList.size();
		} else {
			len = mCurItemsCnt;
		}

		// Example: with 40 rows and a window of 15, rows 25 to 39 are copied in ascending order.
		for (int i = mLogList.size() - len; i < mLogList.size(); i++) {
			mLogsShow.add(mLogList.get(i));
		}

		GroupLogItem last = new GroupLogItem();
		// The separator time keeps this blank row last when sortShowLog runs.
		last.createTs = LONG_TIME_SEPARATOR;
		last.type = ITEM_TYPE_BLANK_LAST;
		mLogsShow.add(last);
	}

	public void setShowItems(int val) {
		mCurItemsCnt = val;
	}

	public void addShowItems(int adds) {
		mCurItemsCnt += adds;
		// Resets the window before growth could overflow int; the margin leaves room for later
		// additions of about DEFAULT_ITEMS.
		if (mCurItemsCnt >= Integer.MAX_VALUE - DEFAULT_ITEMS * 2) {
			mCurItemsCnt = DEFAULT_ITEMS;
		}
	}

	/**
	 * Appends item to the list stored under first's uuid, creating that list on first use.
	 */
	private void addCombineItem(GroupLogItem first, GroupLogItem item) {
		if (item == null) {
			return;
		}

		String key = first.uuid;
		ArrayList<GroupLogItem> list = mCombineItems.get(key);
		if (list == null) {
			list = new ArrayList<GroupLogItem>();
			mCombineItems.put(key, list);
		}
		
		list.add(item);
	}

	private boolean isSameDate(long oldStamp, long newStamp) {
		if (getBeginStampOfDay(oldStamp) == getBeginStampOfDay(newStamp)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True when both stamps fall in the same epoch-aligned 10-minute bucket; calls are folded by
	 * this rule.
	 */
	private boolean isSameTime(long oldStamp, long newStamp) {
		if (getBeginStampOf10Min(oldStamp) == getBeginStampOf10Min(newStamp)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Stable sort of mLogList by createTs, so rows with the same time keep their insertion order.
	 */
	public void sort() {
		Collections.sort(mLogList, new SortByTimestamp());
	}

	/**
	 * Needs mLogList already sorted. It folds runs of adjacent call rows with the same direction
	 * into the first row of the run, then fills mLogsShow.
	 */
	public void combineGCall() {
		GroupLogItem item;
		GroupLogItem in = null;
		GroupLogItem out = null;
		int iIdx = -1;
		int oIdx = -1;

		int i = 0;
		Iterator<GroupLogItem> iter = mLogList.iterator();
		while (iter.hasNext()) {
			item = iter.next();
			// Other rows still advance the index, so a date or message row between two calls
			// breaks their adjacency.
			if (item.type != ITEM_TYPE_GCALL) {
				i++;
				continue;
			}

			if (item.dir == GrpMsgInfo.CHAT_DIR_IN) {
				if (iIdx == -1) {
					iIdx = i;
					in = item;
					out = null;
					oIdx = -1;
				} else {
					// Incoming calls fold only when they are next to each other and come from the
					// same user. iIdx stays on the run's first row, so a long run keeps folding
					// into it.
					if ((i - iIdx) == 1 && item.uid == in.uid) {
						addCombineItem(in, item);
						in.count += 1;
						iter.remove();
						// Makes up for the removal, so i keeps matching positions in the shrunken
						// list after the increment below.
						i--;
					} else {
						in = item;
						iIdx = i;
					}
				}
			} else if (item.dir == GrpMsgInfo.CHAT_DIR_OUT) {
				if (oIdx == -1) {
					oIdx = i;
					out = item;
					in = null;
					iIdx = -1;
				} else {
					// Outgoing calls fold on adjacency alone; the user is not compared.
					if ((i - oIdx) == 1) {
						addCombineItem(out, item);
						out.count += 1;
						iter.remove();
						i--;
					} else {
						out = item;
						oIdx = i;
					}
				}
			}

			i++;
		}

		// mLogsShow is built only after merging, so folded calls never appear as separate rows.
		getShowItems();
	}
	
	private void sortShowLog() {
		Collections.sort(mLogsShow, new SortByTimestamp());
	}

	/**
	 * Returns null when the row absorbed no calls, and the stored list itself otherwise.
	 */
	public ArrayList<GroupLogItem> getCombineItems(GroupLogItem item) {
		if (item == null) {
			return null;
		}

		ArrayList<GroupLogItem> ret = null;
		String key = item.uuid;
		ret = mCombineItems.get(key);

		ProtoLog.log("GroupLogModel.getCombineItems, combine key=" + key);
		return ret;
	}

	public void removeCombineItems(GroupLogItem item) {
		if (item == null) {
			return;
		}

		String key = item.uuid;
		mCombineItems.remove(key);
	}

	class SortBySStamp implements Comparator<GrpMsgInfo> {
		public int compare(GrpMsgInfo lhs, GrpMsgInfo rhs) {
			// Gives the sign of the long difference rather than casting it to int, which could
			// flip the order for gaps larger than int allows.
			long sub = lhs.sstamp - rhs.sstamp;
			return sub > 0 ? 1 : (sub < 0 ? -1 : 0);
		}
	}

	class SortByLStamp implements Comparator<GrpMsgInfo> {
		public int compare(GrpMsgInfo lhs, GrpMsgInfo rhs) {
			long sub = lhs.lstamp - rhs.lstamp;
			return sub > 0 ? 1 : (sub < 0 ? -1 : 0);
		}
	}

	/**
	 * Ascending by createTs; rows with the separator time sort after message rows.
	 */
	class SortByTimestamp implements Comparator<GroupLogItem> {
		public int compare(GroupLogItem lhs, GroupLogItem rhs) {
			long sub = lhs.createTs - rhs.createTs;
			return sub > 0 ? 1 : (sub < 0 ? -1 : 0);
		}
	}
}
