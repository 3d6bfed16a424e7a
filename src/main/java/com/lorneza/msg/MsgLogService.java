/*
 * Keeps per-conversation message records in memory: one-to-one messages under a uid and group
 * messages under a gid, each as an inner map from a string key to the record. Request methods
 * (load, add, remove, update read status) only post a task to DBService and do not touch the
 * cache. The on-prefixed methods change the cache directly. Apart from onMsgsLoad and
 * onGrpMsgsLoad, which install a whole map, they act only on conversations already present. A
 * lazily created singleton holds the state, every instance method is synchronized on it, and a
 * separate list keeps at most 50 CacheData entries ordered for eviction by stamp.
 */
package com.lorneza.msg;

import com.lorneza.db.DBService;
import com.lorneza.db.task.DBAddGrpMsgTask;
import com.lorneza.db.task.DBAddMsgTask;
import com.lorneza.db.task.DBLoadGrpMsgsTask;
import com.lorneza.db.task.DBLoadMsgInfoTask;
import com.lorneza.db.task.DBRemoveGrpMsgTask;
import com.lorneza.db.task.DBRemoveMsgTask;
import com.lorneza.db.task.DBRemoveMsgsTask;
import com.lorneza.db.task.DBUpdateMsgReadStatusTask;
import com.lorneza.protobase.ProtoLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/*
 * 作用: 把消息log内容保存到内存中
 * 
 */
public class MsgLogService {

    /**
     * Orders entries ascending by stamp, so after sorting index 0 holds the smallest stamp. The
     * long difference is reduced to its sign rather than cast to int, since a cast can flip or
     * lose it: stamps 5 and 9 give -4, so -1.
     */
    class SortCacheData implements Comparator<CacheData> {

        @Override
        public int compare(CacheData lhs, CacheData rhs) {
            long dis = lhs.stamp - rhs.stamp;
            return dis < 0 ? -1 : (dis > 0 ? 1 : 0);
        }
    }

    /**
     * Entry of the bounded list; type decides whether hasCacheData compares uid or gid.
     */
    class CacheData {
        public int type = 0;
        public int uid = 0;
        public long gid = 0;
        public long stamp = 0;
    }

    /**
     * Size cap for mCacheDatas; once reached, addCacheData evicts one entry before each append.
     */
    private static final int CACHE_NUMBER = 50;
    public static final int CACHE_TYPE_MSG = 11;
    public static final int CACHE_TYPE_GRP_MSG = 12;

    /**
     * volatile so the unsynchronized first check in getInstance sees a fully constructed instance,
     * not just a published reference.
     */
    private static volatile MsgLogService sInstance = null;

    /**
     * Presence of a uid key is what hasLoadMsg treats as "loaded", even when its inner map is
     * empty. Inner HashMaps are not thread-safe and are only touched inside synchronized methods.
     */
    private ConcurrentHashMap<Integer, HashMap<String, MsgInfo>> mMsgInfoMap = new ConcurrentHashMap<Integer, HashMap<String, MsgInfo>>();
    private ConcurrentHashMap<Long, HashMap<String, GrpMsgInfo>> mGrpMsgInfoMap = new ConcurrentHashMap<Long, HashMap<String, GrpMsgInfo>>();

    /**
     * Plain ArrayList, guarded only by the synchronized methods that use it.
     */
    private ArrayList<CacheData> mCacheDatas = new ArrayList<CacheData>();

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the inner check
     * stops two threads that both saw null from each creating one.
     */
    public static MsgLogService getInstance() {
        if (sInstance == null) {
            synchronized (MsgLogService.class) {
                if (sInstance == null) {
                    sInstance = new MsgLogService();
                }
            }
        }
        return sInstance;
    }

    /**
     * Clears the current instance's maps before dropping it, so the next getInstance builds a
     * fresh, empty service.
     */
    public static void releaseInstance() {
        if (sInstance != null) {
            synchronized (MsgLogService.class) {
                if (sInstance != null) {
                    sInstance.release();
                    sInstance = null;
                }
            }
        }
    }

    /**
     * The constructor is public, so instances outside the singleton are possible, each with its
     * own separate maps.
     */
    public MsgLogService() {
        ProtoLog.log("MsgLogService.constrution");
    }

    public synchronized void release() {
        mMsgInfoMap.clear();
        mGrpMsgInfoMap.clear();
        mCacheDatas.clear();
        ProtoLog.log("MsgLogService.release.");
    }

    public synchronized boolean hasLoadMsg(int uid) {
        return mMsgInfoMap.containsKey(uid);
    }

    public synchronized boolean hasLoadGrpMsg(long gid) {
        return mGrpMsgInfoMap.containsKey(gid);
    }

    /**
     * A null result is stored as an empty map. The uid then counts as loaded, and later onMsgAdd
     * calls have somewhere to store records.
     */
    public synchronized void onMsgsLoad(HashMap<String, MsgInfo> msgs, int uid) {
        mMsgInfoMap.put(uid, msgs != null ? msgs : new HashMap<String, MsgInfo>());
        ProtoLog.log("MsgLogService.onMsgsLoad, uid=" + uid);
    }

    /**
     * Only posts the load task; hasLoadMsg stays false until onMsgsLoad installs the result.
     */
    public synchronized void loadMsgs(int uid) {
        DBLoadMsgInfoTask task = new DBLoadMsgInfoTask(uid);
        DBService.getInstance().post(task);
    }

    /**
     * Returns a copy of the cached map, so a caller can walk it while the DB thread adds or removes
     * messages.
     */
    public synchronized HashMap<String, MsgInfo> getMsgs(int uid) {
        // The copy is shallow: keys and MsgInfo objects are shared, so onMsgReadStatusUpdate
        // changes are visible through it. Null means not loaded; an empty map means loaded with no
        // messages.
        return mMsgInfoMap.containsKey(uid) ? new HashMap<String, MsgInfo>(mMsgInfoMap.get(uid)) : null;
    }

    /**
     * Null both when the uid is not loaded and when the key is absent; hasMsg tells the two apart
     * only together with hasLoadMsg.
     */
    public synchronized MsgInfo getMsgInfo(int uid, String key) {
        MsgInfo msg = null;
        if (mMsgInfoMap.containsKey(uid)) {
            HashMap<String, MsgInfo> msgs = mMsgInfoMap.get(uid);
            if (msgs != null && msgs.containsKey(key)) {
                msg = msgs.get(key);
            }
        }
        return msg;
    }

    /**
     * Searches every loaded conversation and returns the first hit; ConcurrentHashMap iteration
     * order is unspecified, so a key present under two uids may come from either.
     */
    public synchronized MsgInfo getMsgInfo(String key) {
        MsgInfo msg = null;
        if (mMsgInfoMap != null && !mMsgInfoMap.isEmpty()) {
            Iterator<HashMap<String, MsgInfo>> iter = mMsgInfoMap.values().iterator();
            while (iter.hasNext()) {
                HashMap<String, MsgInfo> msgs = iter.next();
                if (msgs == null) continue;
                if (msgs.containsKey(key)) {
                    msg = msgs.get(key);
                    break;
                }
            }
        }
        return msg;
    }

    public synchronized void addMsg(MsgInfo msg) {
        // Null messages and uid 0 are dropped before any task is created.
        if (msg == null || msg.uid == 0) return;
        DBAddMsgTask task = new DBAddMsgTask(msg);
        DBService.getInstance().post(task);
    }

    public synchronized void addMsgAndSend(MsgInfo msg) {
        if (msg == null || msg.uid == 0) return;
        DBAddMsgTask task = new DBAddMsgTask(msg);
        // Differs from addMsg only by setting the send flag on the task.
        task.setSendMsg(true);
        DBService.getInstance().post(task);
    }

    /**
     * Returns true when the key was already present and has now been replaced, false when it is
     * new. It also returns false when the uid is not loaded, and then nothing is cached. For
     * example, adding a picture with file "a.jpg" twice returns false, then true.
     */
    public synchronized boolean onMsgAdd(MsgInfo msg) {
        boolean ret = false;
        if (mMsgInfoMap.containsKey(msg.uid)) {
            HashMap<String, MsgInfo> msgs = mMsgInfoMap.get(msg.uid);
            // types 0 and 1 are keyed by file, all others by uuid
            if (msg.type == MsgInfo.MSG_TYPE_VM || msg.type == MsgInfo.MSG_TYPE_PIC) {
                if (msgs.containsKey(msg.file)) {
                    ret = true;
                }
                // put runs whether or not the key existed, so a repeat add overwrites the earlier
                // record.
                msgs.put(msg.file, msg);
            } else {
                if (msgs.containsKey(msg.uuid)) {
                    ret = true;
                }
                msgs.put(msg.uuid, msg);
            }
        }
        return ret;
    }

    public synchronized boolean hasMsg(String key, int uid) {
        boolean ret = false;
        if (mMsgInfoMap.containsKey(uid)) {
            HashMap<String, MsgInfo> msgs = mMsgInfoMap.get(uid);
            if (msgs != null && msgs.containsKey(key)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Removes by key from one conversation; an unloaded uid is a no-op.
     */
    public synchronized void onMsgRemove(int uid, int msgtype, String key) {
        if (mMsgInfoMap.containsKey(uid)) {
            HashMap<String, MsgInfo> msgs = mMsgInfoMap.get(uid);
            if (msgs != null) {
                msgs.remove(key);
            }
        }
    }

    /**
     * Unlike getMsgInfo(String), this does not stop at the first match; the key is removed from
     * every conversation holding it.
     */
    public synchronized void onMsgRemove(String key) {
        if (mMsgInfoMap != null && !mMsgInfoMap.isEmpty()) {
            Iterator<HashMap<String, MsgInfo>> iter = mMsgInfoMap.values().iterator();
            while (iter.hasNext()) {
                HashMap<String, MsgInfo> msgs = iter.next();
                if (msgs == null) continue;
                if (msgs.containsKey(key)) {
                    msgs.remove(key);
                }
            }
        }
    }

    /**
     * Clearing also empties the inner map for anyone holding that same instance, such as the map
     * handed to onMsgsLoad, but not copies from getMsgs. Removing the uid makes hasLoadMsg false,
     * so a new loadMsgs is needed before adds are cached again.
     */
    public synchronized void onMsgRemove(int uid) {
        if (mMsgInfoMap.containsKey(uid)) {
            HashMap<String, MsgInfo> msgs = mMsgInfoMap.get(uid);
            if (msgs != null) {
                msgs.clear();
            }
            mMsgInfoMap.remove(uid);
        }
    }

    /**
     * Only NEW records move to UNREAD; records in any other read state are left as they are.
     */
    public synchronized void onMsgReadStatusUpdate(int uid) {
        if (mMsgInfoMap.containsKey(uid)) {
            HashMap<String, MsgInfo> msgs = mMsgInfoMap.get(uid);
            if (msgs != null && !msgs.isEmpty()) {
                Iterator<MsgInfo> iter = msgs.values().iterator();
                while (iter.hasNext()) {
                    MsgInfo msg = iter.next();
                    if (msg == null) continue;
                    if (msg.read == MsgInfo.STATUS_NEW) {
                        msg.read = MsgInfo.STATUS_UNREAD;
                    }
                }
            }
        }
    }

    /**
     * Unlike the other request methods, this one checks that DBService.getInstance() is non-null
     * before posting.
     */
    public synchronized void updateMsgReadStatus(int uid) {
        DBUpdateMsgReadStatusTask task = new DBUpdateMsgReadStatusTask(uid);
        if (DBService.getInstance() != null) {
            DBService.getInstance().post(task);
        }
    }

    public synchronized void removeMsg(int uid, int msgType, String key) {
        // TYPE_REMOVE_ONE carries the key of the single record to delete.
        DBRemoveMsgTask task = new DBRemoveMsgTask(uid, msgType, DBRemoveMsgTask.TYPE_REMOVE_ONE, key);
        DBService.getInstance().post(task);
    }

    public synchronized void removeMsg(int uid) {
        if (uid == 0) return;
        // TYPE_REMOVE_UID deletes the whole conversation, so msgType 0 and a null key are passed
        // as fillers.
        DBRemoveMsgTask task = new DBRemoveMsgTask(uid, 0, DBRemoveMsgTask.TYPE_REMOVE_UID, null);
        DBService.getInstance().post(task);
    }

    public synchronized void removeMsgs(HashMap<String, Integer> dels) {
        DBRemoveMsgsTask task = new DBRemoveMsgsTask(dels);
        DBService.getInstance().post(task);
    }

    /**
     * A copy, as getMsgs returns.
     */
    public synchronized HashMap<String, GrpMsgInfo> getGrpMsgs(long gid) {
        // Null when the gid is not loaded; values are shared with the cache.
        return mGrpMsgInfoMap.containsKey(gid) ? new HashMap<String, GrpMsgInfo>(mGrpMsgInfoMap.get(gid)) : null;
    }

    public synchronized GrpMsgInfo getGrpMsgInfo(long gid, String key) {
        GrpMsgInfo msg = null;
        if (mGrpMsgInfoMap.containsKey(gid)) {
            HashMap<String, GrpMsgInfo> msgs = mGrpMsgInfoMap.get(gid);
            if (msgs != null && msgs.containsKey(key)) {
                msg = msgs.get(key);
            }
        }
        return msg;
    }

    /**
     * First match across all groups, in unspecified order, as with getMsgInfo(String).
     */
    public synchronized GrpMsgInfo getGrpMsgInfo(String key) {
        GrpMsgInfo msg = null;
        if (mGrpMsgInfoMap != null && !mGrpMsgInfoMap.isEmpty()) {
            Iterator<HashMap<String, GrpMsgInfo>> iter = mGrpMsgInfoMap.values().iterator();
            while (iter.hasNext()) {
                HashMap<String, GrpMsgInfo> msgs = iter.next();
                if (msgs == null) continue;
                if (msgs.containsKey(key)) {
                    msg = msgs.get(key);
                    break;
                }
            }
        }
        return msg;
    }

    public synchronized boolean hasGrpMsg(String key, long gid) {
        boolean ret = false;
        if (mGrpMsgInfoMap.containsKey(gid)) {
            HashMap<String, GrpMsgInfo> msgs = mGrpMsgInfoMap.get(gid);
            if (msgs != null && msgs.containsKey(key)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * msgs must be non-null, because ConcurrentHashMap rejects null values; onMsgsLoad substitutes
     * an empty map instead.
     */
    public synchronized void onGrpMsgsLoad(HashMap<String, GrpMsgInfo> msgs, long gid) {
        mGrpMsgInfoMap.put(gid, msgs);
        ProtoLog.log("MsgLogService.onGrpMsgsLoad, gid=" + gid);
    }

    /**
     * Same replace-and-report rule as onMsgAdd. The message is not cached when its gid is not
     * loaded.
     */
    public synchronized boolean onGrpMsgAdd(GrpMsgInfo msg) {
        boolean ret = false;
        if (mGrpMsgInfoMap.containsKey(msg.gid)) {
            HashMap<String, GrpMsgInfo> msgs = mGrpMsgInfoMap.get(msg.gid);
            // types 0 and 1 are keyed by file, all others by uuid
            if (msg.type == GrpMsgInfo.MSG_TYPE_VM || msg.type == GrpMsgInfo.MSG_TYPE_PIC) {
                if (msgs.containsKey(msg.file)) {
                    ret = true;
                }
                msgs.put(msg.file, msg);
            } else {
                if (msgs.containsKey(msg.uuid)) {
                    ret = true;
                }
                msgs.put(msg.uuid, msg);
            }
        }
        return ret;
    }

    public synchronized void onGrpMsgRemove(long gid, int msgtype, String key) {
        if (mGrpMsgInfoMap.containsKey(gid)) {
            HashMap<String, GrpMsgInfo> msgs = mGrpMsgInfoMap.get(gid);
            if (msgs != null) {
                msgs.remove(key);
            }
        }
    }

    /**
     * Removes the key from every loaded group, not just the first one found.
     */
    public synchronized void onGrpMsgRemove(String key) {
        if (mGrpMsgInfoMap != null && !mGrpMsgInfoMap.isEmpty()) {
            Iterator<HashMap<String, GrpMsgInfo>> iter = mGrpMsgInfoMap.values().iterator();
            while (iter.hasNext()) {
                HashMap<String, GrpMsgInfo> msgs = iter.next();
                if (msgs == null) continue;
                if (msgs.containsKey(key)) {
                    msgs.remove(key);
                }
            }
        }
    }

    /**
     * After this, hasLoadGrpMsg is false until the group is loaded again.
     */
    public synchronized void onGrpMsgRemove(long gid) {
        if (mGrpMsgInfoMap.containsKey(gid)) {
            HashMap<String, GrpMsgInfo> msgs = mGrpMsgInfoMap.get(gid);
            if (msgs != null) {
                msgs.clear();
            }
            mGrpMsgInfoMap.remove(gid);
        }
    }

    /**
     * Only NEW moves to UNREAD, as in onMsgReadStatusUpdate.
     */
    public synchronized void onGrpMsgReadStatusUpdate(long gid) {
        if (mGrpMsgInfoMap.containsKey(gid)) {
            HashMap<String, GrpMsgInfo> msgs = mGrpMsgInfoMap.get(gid);
            if (msgs != null && !msgs.isEmpty()) {
                Iterator<GrpMsgInfo> iter = msgs.values().iterator();
                while (iter.hasNext()) {
                    GrpMsgInfo msg = iter.next();
                    if (msg == null) continue;
                    if (msg.read == GrpMsgInfo.STATUS_NEW) {
                        msg.read = GrpMsgInfo.STATUS_UNREAD;
                    }
                }
            }
        }
    }

    public synchronized void loadGrpMsgs(long gid) {
        DBLoadGrpMsgsTask task = new DBLoadGrpMsgsTask(gid);
        DBService.getInstance().post(task);
    }

    public synchronized void addGrpMsg(GrpMsgInfo gmsg) {
        // gid 0 and null messages are ignored before posting.
        if (gmsg == null || gmsg.gid == 0) return;
        DBAddGrpMsgTask task = new DBAddGrpMsgTask(gmsg);
        DBService.getInstance().post(task);
    }

    public synchronized void addGrpMsgAndSend(GrpMsgInfo gmsg) {
        if (gmsg == null || gmsg.gid == 0) return;
        DBAddGrpMsgTask task = new DBAddGrpMsgTask(gmsg);
        task.setSendMsg(true);
        DBService.getInstance().post(task);
    }

    public synchronized void removeGrpMsg(String key, int msgType, long gid) {
        // Rejects gid 0 and a null or empty key before posting, so only a usable key reaches
        // TYPE_REMOVE_ONE.
        if (gid == 0 || key == null || key.isEmpty()) return;
        DBRemoveGrpMsgTask task = new DBRemoveGrpMsgTask(gid, msgType, DBRemoveGrpMsgTask.TYPE_REMOVE_ONE, key);
        DBService.getInstance().post(task);
    }

    public synchronized void removeGrpMsg(long gid) {
        if (gid == 0) return;
        DBRemoveGrpMsgTask task = new DBRemoveGrpMsgTask(gid, 0, DBRemoveGrpMsgTask.TYPE_REMOVE_GID, null);
        DBService.getInstance().post(task);
    }

    /**
     * Below the cap the entry is simply appended. At the cap the list is sorted by stamp, the
     * smallest stamp is dropped and the new entry appended, so the size stays at 50. For example,
     * with stamps 100..149 stored, adding stamp 7 removes 100. The unsorted 7 sits at the end but
     * is evicted first on the next full add, after re-sorting.
     */
    public synchronized void addCacheData(CacheData cd) {
        if (mCacheDatas.size() >= CACHE_NUMBER) {//if large than max number
            Collections.sort(mCacheDatas, new SortCacheData());//sort
            mCacheDatas.remove(0);
            mCacheDatas.add(cd);
        } else {
            mCacheDatas.add(cd);
        }
    }

    /**
     * Returns the argument itself, not the stored match, when any stored entry shares its uid
     * (CACHE_TYPE_MSG) or gid (CACHE_TYPE_GRP_MSG). The stored entry's own type is not compared.
     * Returns null when nothing matches or cd.type is neither constant.
     */
    public synchronized CacheData hasCacheData(CacheData cd) {
        CacheData ret = null;
        if (mCacheDatas.isEmpty()) return ret;
        Iterator<CacheData> iter = mCacheDatas.iterator();
        while (iter.hasNext()) {
            CacheData tmp = iter.next();
            if (tmp == null) continue;
            if (cd.type == CACHE_TYPE_MSG && cd.uid == tmp.uid) {//if uid is same
                ret = cd;
                break;
            } else if (cd.type == CACHE_TYPE_GRP_MSG && cd.gid == tmp.gid) {//if gid is same
                ret = cd;
                break;
            }
        }
        return ret;
    }
}
