/*
 * Exercises the per-user database service without screens. Before each test the user signs in as
 * 5001: ProtoMyInfo's uid is set, and the DBService and MsgLogService singletons are released so
 * the next getInstance starts over. After each test they are released again and the uid is reset
 * to 0. Writes are posted as tasks to the DB thread and awaited with runOnDb, and reads then go
 * straight to the tables and MsgLogService. Covers buddies, messages and their out-log entry with
 * unread counts, settings kept per user, a version-one file being upgraded, and no service when no
 * user is signed in.
 */
package com.lorneza.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import com.lorneza.app.TopcallSettings;
import com.lorneza.db.task.DBAddBuddyTask;
import com.lorneza.db.task.DBAddSettingTask;
import com.lorneza.db.task.DBClearOutLogUnreadTask;
import com.lorneza.db.task.DBRemoveBuddyTask;
import com.lorneza.db.task.DBRemoveOutLogTask;
import com.lorneza.msg.MsgInfo;
import com.lorneza.msg.MsgLogService;
import com.lorneza.outlog.OutLogInfo;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What a log-in stores, read back through the tasks and queries the screens run. */
@RunWith(RobolectricTestRunner.class)
public class DBServiceTest {
    private static final int ME = 5001;
    private static final int PEER = 5002;

    @Before
    public void signIn() {
        DBService.releaseInstance();
        MsgLogService.releaseInstance();
        ProtoMyInfo.getInstance().setUid(ME);
    }

    @After
    public void signOut() {
        DBService.releaseInstance();
        MsgLogService.releaseInstance();
        ProtoMyInfo.getInstance().setUid(0);
    }

    /** Runs a task on the DB thread, as the program posts it, and waits until it is done. */
    private static void runOnDb(Runnable task) throws InterruptedException {
        // The latch task is posted after the real one, so if the DB thread runs posts in order,
        // its countdown means the task has finished; the test fails if that takes over 10 seconds.
        DBService.getInstance().post(task);
        final CountDownLatch done = new CountDownLatch(1);
        DBService.getInstance().post(new Runnable() {
            public void run() { done.countDown(); }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static void receiveText(String uuid, String text, long sstamp, int dir) throws InterruptedException {
        MsgInfo msg = new MsgInfo();
        msg.uid = PEER;
        msg.type = MsgInfo.MSG_TYPE_TEXT;
        msg.dir = dir;
        msg.uuid = uuid;
        msg.file = text;
        msg.sstamp = sstamp;
        MsgLogService.getInstance().addMsg(msg);
        // The empty task waits out anything addMsg queued on the DB thread, so the reads that
        // follow see the message.
        runOnDb(new Runnable() { public void run() {} });
    }

    private static OutLogInfo onlyOutLog() {
        ArrayList<OutLogInfo> logs = DBService.getInstance().getOutLogTable().getAllOutLogInfos();
        // Exactly one entry is required, so any path that makes a second entry for the same peer
        // fails here.
        assertEquals(1, logs.size());
        return logs.get(0);
    }

    @Test
    public void loginBuddiesAndMessagesAreReadBack() throws Exception {
        ProtoUInfo peer = new ProtoUInfo();
        peer.uid = PEER;
        peer.nick = "Ann";
        runOnDb(new DBAddBuddyTask(peer));
        receiveText("u1", "hi", 1000, MsgInfo.CHAT_DIR_IN);

        ProtoUInfo[] buddies = DBService.getInstance().getBuddyTable().getAllBuddies();
        assertEquals(1, buddies.length);
        assertEquals("Ann", buddies[0].nick);

        // a fresh cache loads the message from the table
        MsgLogService.releaseInstance();
        // With the cache released, "u1" can only be found if loadMsgs read it from the table; the
        // empty task waits for that load.
        MsgLogService.getInstance().loadMsgs(PEER);
        runOnDb(new Runnable() { public void run() {} });
        assertEquals("hi", MsgLogService.getInstance().getMsgInfo(PEER, "u1").file);

        OutLogInfo log = onlyOutLog();
        assertEquals(PEER, log.uid);
        assertEquals("hi", log.msg);
        assertEquals(1, log.unreadCnt);
        assertEquals(1, DBService.getInstance().getAllUnHandledCount());
        assertTrue(DBService.getInstance().isCallLogDirty());
    }

    @Test
    public void ownAndOlderMessagesKeepTheUnreadCountRight() throws Exception {
        receiveText("u1", "first", 1000, MsgInfo.CHAT_DIR_IN);
        receiveText("u2", "reply", 2000, MsgInfo.CHAT_DIR_OUT);
        // The outgoing reply at sstamp 2000 becomes the preview but adds no unread, so the count
        // stays at 1 from "first".
        assertEquals("reply", onlyOutLog().msg);
        assertEquals(1, onlyOutLog().unreadCnt);

        // an older incoming message counts as unread but leaves the newer preview
        receiveText("u0", "late", 500, MsgInfo.CHAT_DIR_IN);
        assertEquals("reply", onlyOutLog().msg);
        // 1 from u1 plus 1 from u0 makes 2; the outgoing u2 adds nothing.
        assertEquals(2, DBService.getInstance().getAllUnHandledCount());
    }

    @Test
    public void clearingUnreadAndRemovingTheEntryChangeTheList() throws Exception {
        receiveText("u1", "hi", 1000, MsgInfo.CHAT_DIR_IN);
        runOnDb(new DBClearOutLogUnreadTask(PEER));
        assertEquals(0, onlyOutLog().unreadCnt);
        assertEquals(0, DBService.getInstance().getAllUnHandledCount());

        runOnDb(new DBRemoveOutLogTask(PEER));
        assertEquals(0, DBService.getInstance().getOutLogTable().getAllOutLogInfos().size());
    }

    @Test
    public void removedBuddyIsGoneAndPartialWritesKeepOtherFields() throws Exception {
        ProtoUInfo peer = new ProtoUInfo();
        peer.uid = PEER;
        peer.nick = "Ann";
        peer.remark = "sister";
        peer.address = "Shanghai";
        runOnDb(new DBAddBuddyTask(peer));

        ProtoUInfo rename = new ProtoUInfo();
        rename.uid = PEER;
        rename.nick = "Anna";
        rename.flag = ProtoUInfo.UPDATE_FLAG_NICK;
        // With only UPDATE_FLAG_NICK set, only the nick is written, so the remark "sister" from
        // the first write must remain.
        runOnDb(new DBAddBuddyTask(rename));
        ProtoUInfo stored = DBService.getInstance().getBuddyTable().getBuddy(PEER);
        assertEquals("Anna", stored.nick);
        assertEquals("sister", stored.remark);

        ProtoUInfo older = new ProtoUInfo();
        older.uid = PEER;
        older.age = 30;
        older.flag = ProtoUInfo.UPDATE_FLAG_AGE;
        // An age-only write must likewise leave the address from the first write.
        runOnDb(new DBAddBuddyTask(older));
        stored = DBService.getInstance().getBuddyTable().getBuddy(PEER);
        assertEquals(30, stored.age);
        assertEquals("Shanghai", stored.address);

        runOnDb(new DBRemoveBuddyTask(PEER));
        assertNull(DBService.getInstance().getBuddyTable().getBuddy(PEER));
        assertEquals(0, DBService.getInstance().getBuddyTable().getAllBuddies().length);
    }

    @Test
    public void savedSettingsComeBackOnTheNextOpen() throws Exception {
        runOnDb(new DBAddSettingTask("dbtest_key", "42"));
        // Releasing and reopening shows the value comes back from the file, not from memory.
        DBService.releaseInstance();
        DBService.getInstance();
        assertEquals("42", TopcallSettings.getInstance().getValue("dbtest_key"));

        // the next user to sign in does not see them
        DBService.releaseInstance();
        // Signing in as 5002 opens that user's database, where the 5001 setting must not be found.
        ProtoMyInfo.getInstance().setUid(PEER);
        DBService.getInstance();
        assertNull(TopcallSettings.getInstance().getValue("dbtest_key"));
    }

    @Test
    public void aFileFromVersionOneGetsEveryLaterTable() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The database is named "topcall_" plus the uid, here topcall_5001.db; it is deleted first
        // so a version-one layout can be built by hand.
        app.deleteDatabase("topcall_" + ME + ".db");
        SQLiteDatabase old = app.openOrCreateDatabase("topcall_" + ME + ".db", 0, null);
        for (String table : new String[] {"gdb", "call", "contact", "bulletin"}) {
            old.execSQL("CREATE TABLE " + table + "(id integer)");
        }
        old.execSQL("CREATE TABLE udb(uid integer primary key, nick text, mobile text, passport text, sign text,"
                + " addr text, sex integer, age integer, status text, imgseq integer, source integer, buddystamp integer)");
        old.execSQL("INSERT INTO udb(uid, nick) VALUES(" + PEER + ", 'Ann')");
        // The file is marked as version 1 so the next open has to bring it up to date.
        old.setVersion(1);
        old.close();
        // This is the first open after the file was built, so the settings write only succeeds if
        // the missing tables were added; the old udb row must still read back after reopening.
        runOnDb(new DBAddSettingTask("dbtest_key", "7"));
        DBService.releaseInstance();
        DBService.getInstance();
        assertEquals("7", TopcallSettings.getInstance().getValue("dbtest_key"));
        assertEquals("Ann", DBService.getInstance().getBuddyTable().getBuddy(PEER).nick);
    }

    @Test
    public void noServiceWithoutSignedInUser() {
        // Uid 0 means no one is signed in, and getInstance then gives null.
        ProtoMyInfo.getInstance().setUid(0);
        assertNull(DBService.getInstance());
    }
}
