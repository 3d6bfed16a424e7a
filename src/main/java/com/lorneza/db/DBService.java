/*
 * Holds one per-user database and its table objects as a process-wide singleton, created lazily by
 * getInstance and torn down by releaseInstance. Construction opens the helper, builds each table
 * on it, starts the two handler threads and then loads the saved settings into TopcallSettings.
 * Callers fetch tables through the getters and queue database work with post, postDelay or postLp.
 * Two volatile dirty flags, both starting true, can be read and set from any thread.
 */
package com.lorneza.db;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.lorneza.app.TopcallApplication;
import com.lorneza.app.TopcallSettings;
import com.lorneza.protobase.ProtoLbsInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;

/**
 * The signed-in user's database (file topcall_<uid>.db, schema from DBHelper) and the worker
 * threads the db tasks run on: post and postDelay use one thread, postLp a low-priority one.
 * The user is ProtoMyInfo's uid, else the stored account; getInstance returns null while neither
 * is set or before the application exists.
 */
public class DBService {

	/**
	 * Guarded by the class lock, since getInstance, hasInstance and releaseInstance are all static
	 * synchronized.
	 */
	private static DBService sInstance = null;

	private final DBHelper mHelper;
	private final HandlerThread mThread;
	private final HandlerThread mLpThread;
	private final Handler mHandler;
	private final Handler mLpHandler;

	/**
	 * volatile so a value set on one thread is seen by the others without locking; starting true
	 * means the first check after creation reports dirty.
	 */
	private volatile boolean mBuddyListDirty = true;
	private volatile boolean mCallLogDirty = true;

	private final BuddyTable mBuddyTable;
	private final BuddyNewTable mBuddyNewTable;
	private final GuestTable mGuestTable;
	private final ContactTable mContactTable;
	private final GroupTable mGroupTable;
	private final JoinGroupTable mJoinGroupTable;
	private final OutLogTable mOutLogTable;
	private final GroupOutLogTable mGroupOutLogTable;
	private final MsgTable mMsgTable;
	private final GrpMsgTable mGrpMsgTable;
	private final VMailTable mVMailTable;
	private final GVMailTable mGVMailTable;
	private final CallLogTable mCallLogTable;
	private final GCallLogTable mGCallLogTable;
	private final CalendarTable mCalendarTable;
	private final BuddyCardTable mBuddyCardTable;
	private final BulletinTable mBulletinTable;
	private final RingTable mRingTable;
	private final ImageTable mImageTable;
	private final HttpRetryTable mHttpRetryTable;
	private final CheckinTable mCheckinTable;
	private final LbzTable mLbzTable;
	private final SettingTable mSettingTable;

	public static synchronized DBService getInstance() {
		if (sInstance == null) {
			Context context = TopcallApplication.context();
			int uid = ProtoMyInfo.getInstance().getUid();
			if (uid == 0 && context != null) {
				// On a restart the stored account is the user until the log-in sets ProtoMyInfo.
				uid = TopcallSettings.getInstance().getUid();
			}
			// Without a context or with uid still 0 no database can be opened, so null is returned
			// and the next call tries again.
			if (context == null || uid == 0) {
				ProtoLog.error("DBService.getInstance, no user, uid=" + uid);
				return null;
			}
			// The file is bound to this uid; serving another user needs releaseInstance first, or
			// the old user's database stays in use.
			sInstance = new DBService(context, uid);
		}
		return sInstance;
	}

	public static synchronized boolean hasInstance() {
		return sInstance != null;
	}

	/**
	 * Stops both worker threads (tasks still queued are dropped) and closes the database.
	 */
	public static synchronized void releaseInstance() {
		if (sInstance != null) {
			sInstance.mThread.quit();
			sInstance.mLpThread.quit();
			sInstance.mHelper.close();
			sInstance = null;
			// Pairs with loadingSetting in the constructor, which filled TopcallSettings from this
			// user's setting table.
			TopcallSettings.getInstance().clearSetting();
			ProtoLog.log("DBService.releaseInstance.");
		}
	}

	private DBService(Context context, int uid) {
		ProtoLog.log("DBService.DBService, uid=" + uid);
		// One file per uid: uid 1234 opens topcall_1234.db.
		mHelper = new DBHelper(context, "topcall_" + uid + ".db");
		mBuddyTable = new BuddyTable(mHelper);
		mBuddyNewTable = new BuddyNewTable(mHelper);
		mGuestTable = new GuestTable(mHelper);
		mContactTable = new ContactTable(mHelper);
		mGroupTable = new GroupTable(mHelper);
		mJoinGroupTable = new JoinGroupTable(mHelper);
		// The two out-log tables receive this service as well as the helper.
		mOutLogTable = new OutLogTable(mHelper, this);
		mGroupOutLogTable = new GroupOutLogTable(mHelper, this);
		mMsgTable = new MsgTable(mHelper);
		mGrpMsgTable = new GrpMsgTable(mHelper);
		mVMailTable = new VMailTable(mHelper);
		mGVMailTable = new GVMailTable(mHelper);
		mCallLogTable = new CallLogTable(mHelper);
		mGCallLogTable = new GCallLogTable(mHelper);
		mCalendarTable = new CalendarTable(mHelper);
		mBuddyCardTable = new BuddyCardTable(mHelper);
		mBulletinTable = new BulletinTable(mHelper);
		mRingTable = new RingTable(mHelper);
		mImageTable = new ImageTable(mHelper);
		mHttpRetryTable = new HttpRetryTable(mHelper);
		mCheckinTable = new CheckinTable(mHelper);
		mLbzTable = new LbzTable(mHelper);
		mSettingTable = new SettingTable(mHelper);

		mThread = new HandlerThread("DBService");
		// The thread must be started before getLooper, which waits until the looper exists.
		mThread.start();
		mHandler = new Handler(mThread.getLooper());
		// THREAD_PRIORITY_BACKGROUND runs postLp work below normal priority, on its own queue
		// apart from post.
		mLpThread = new HandlerThread("DBServiceLp", android.os.Process.THREAD_PRIORITY_BACKGROUND);
		mLpThread.start();
		mLpHandler = new Handler(mLpThread.getLooper());

		// The settings the user saved through DBAddSettingTask come back into TopcallSettings.
		TopcallSettings.getInstance().loadingSetting(mSettingTable.getValues());
	}

	public void post(Runnable task) {
		// Tasks run one at a time, in posting order, on the single DBService thread.
		mHandler.post(task);
	}

	public void postDelay(Runnable task, int millsec) {
		// The delay is in milliseconds; the task runs on the same thread as post, so it never
		// overlaps post tasks.
		mHandler.postDelayed(task, millsec);
	}

	public void postLp(Runnable task) {
		mLpHandler.post(task);
	}

	public boolean isBuddyListDirty() {
		return mBuddyListDirty;
	}

	public void setBuddyListDirty(boolean dirty) {
		mBuddyListDirty = dirty;
	}

	public boolean isCallLogDirty() {
		return mCallLogDirty;
	}

	public void setCallLogDirty(boolean dirty) {
		mCallLogDirty = dirty;
	}

	/**
	 * Unread items over the conversation list, single users and groups.
	 */
	public int getAllUnHandledCount() {
		return mOutLogTable.getAllUnread() + mGroupOutLogTable.getAllUnread();
	}

	public void addLbsLog(ProtoLbsInfo lbs) {
		ContentValues cv = new ContentValues();
		cv.put("uuid", lbs.uuid);
		cv.put("peer", lbs.peer);
		cv.put("lat", lbs.lat);
		cv.put("lot", lbs.lot);
		cv.put("address", lbs.address);
		cv.put("stamp", lbs.stamp);
		// Writes straight to the lbs table through the helper, adding a new row on every call.
		mHelper.getWritableDatabase().insert(DBSQLs.TABLE_LBS, null, cv);
	}

	public void removeGMemberChangeInfo(long gid) {
		// gid is bound as its decimal string, the same way DBTable binds its values.
		mHelper.getWritableDatabase().delete(DBSQLs.TABLE_GROUP_INFO_CHANGE, "gid=?",
				new String[] { String.valueOf(gid) });
	}

	public BuddyTable getBuddyTable() {
		return mBuddyTable;
	}

	public BuddyNewTable getBuddyNewTable() {
		return mBuddyNewTable;
	}

	public GuestTable getGuestTable() {
		return mGuestTable;
	}

	public ContactTable getContactTable() {
		return mContactTable;
	}

	public GroupTable getGroupTable() {
		return mGroupTable;
	}

	public JoinGroupTable getJoinGroupTable() {
		return mJoinGroupTable;
	}

	public OutLogTable getOutLogTable() {
		return mOutLogTable;
	}

	public GroupOutLogTable getGroupOutLogTable() {
		return mGroupOutLogTable;
	}

	public MsgTable getMsgTable() {
		return mMsgTable;
	}

	public GrpMsgTable getGrpMsgTable() {
		return mGrpMsgTable;
	}

	public VMailTable getVMailTable() {
		return mVMailTable;
	}

	public GVMailTable getGVMailTable() {
		return mGVMailTable;
	}

	public CallLogTable getCallLogTable() {
		return mCallLogTable;
	}

	public GCallLogTable getGCallLogTable() {
		return mGCallLogTable;
	}

	public CalendarTable getCalendarTable() {
		return mCalendarTable;
	}

	public BuddyCardTable getBuddyCardTable() {
		return mBuddyCardTable;
	}

	public BulletinTable getBulletinTable() {
		return mBulletinTable;
	}

	public RingTable getRingTable() {
		return mRingTable;
	}

	public ImageTable getImageTable() {
		return mImageTable;
	}

	public HttpRetryTable getHttpRetryTable() {
		return mHttpRetryTable;
	}

	public CheckinTable getCheckinTable() {
		return mCheckinTable;
	}

	public LbzTable getLbzTable() {
		return mLbzTable;
	}

	public SettingTable getSettingTable() {
		return mSettingTable;
	}
}
