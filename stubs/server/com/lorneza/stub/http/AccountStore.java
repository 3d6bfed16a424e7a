package com.lorneza.stub.http;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in server state, in memory only: the accounts that registration creates (with their
 * buddies, invites and profile), groups, and each user's message and notify box. Shared by the
 * HTTP stand-in (HttpStub) and the protocol server stand-in, so an account registered over HTTP
 * can log in over the protocol link, and messages published there are pulled here. Callers hold
 * the store's lock (synchronized on it) while they read or change it.
 */
public class AccountStore {

    public static class Account {
        public final int uid;
        public String mobile = "", passport = "", password = "", device = "", weibo = "", cookie = "";
        public String nick = "", addr = "", status = "", sign = "", career = "";
        public int gender, age, jifen, imgSeq, vcSeq, verify, offline;
        public double lat, lot;
        public String lbsAddr = "";
        public long lbsTime;
        /** buddy uid -> seconds it was added */
        public final Map<Integer, Long> buddies = new LinkedHashMap<>();
        /** buddy uid -> how it was added (the app's "from"/"fm" source code) */
        public final Map<Integer, Integer> buddyFrom = new ConcurrentHashMap<>();
        /** buddies removed on the other side, until acked */
        public final Set<Integer> buddyDels = new LinkedHashSet<>();
        public final Map<Integer, String> remarks = new ConcurrentHashMap<>();
        public final Set<String> contacts = new LinkedHashSet<>();
        /** groups removed from this user's list, until acked */
        public final Set<Long> groupDels = new LinkedHashSet<>();
        public final Set<Long> favGroups = new LinkedHashSet<>();

        Account(int uid) {
            this.uid = uid;
        }
    }

    public static class Invite {
        public int from, to, source;
        public long ts;
        public String msg = "";
        public boolean isNew = true;
    }

    public static class Group {
        public final long gid;
        public int owner, type, auth, imgSeq;
        public String name = "", tags = "", addr = "", intro = "", bulletin = "", lat = "0", lot = "0";
        /** member uid -> seconds it joined */
        public final Map<Integer, Long> members = new LinkedHashMap<>();

        Group(long gid) {
            this.gid = gid;
        }
    }

    public static class JoinRequest {
        public long gid, ts;
        public int uid;
        public String msg = "", nick = "";
    }

    /** One entry of a message box: a packet (data) or a notify (type), under a two-part id. */
    public static class BoxItem {
        public final long id = IDS.incrementAndGet();
        public final long ts = now();
        public byte[] data;
        public int type;
    }

    private static final AtomicLong IDS = new AtomicLong();
    private static final AccountStore INSTANCE = new AccountStore();

    private final AtomicInteger mNextUid = new AtomicInteger(10001);
    private final AtomicLong mNextGid = new AtomicLong(100001);
    private final Random mRandom = new Random();

    public final Map<Integer, Account> accounts = new ConcurrentHashMap<>();
    /** mobile -> verification code sent by "SMS" and not yet used */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** mobile -> device that asked for the code */
    public final Map<String, String> codeDevices = new ConcurrentHashMap<>();
    public final List<Invite> invites = new ArrayList<>();
    public final Map<Long, Group> groups = new ConcurrentHashMap<>();
    public final List<JoinRequest> joinRequests = new ArrayList<>();
    public final Map<Integer, List<BoxItem>> msgs = new ConcurrentHashMap<>();
    public final Map<Integer, List<BoxItem>> notifys = new ConcurrentHashMap<>();

    public static AccountStore get() {
        return INSTANCE;
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Makes a new verification code for a mobile, as the SMS gateway would send it. */
    public String newCode(String mobile, String device) {
        String code = String.format("%06d", mRandom.nextInt(1000000));
        codes.put(mobile, code);
        codeDevices.put(mobile, device == null ? "" : device);
        System.out.println("HttpStub SMS to " + mobile + ": verification code " + code);
        return code;
    }

    /** Uses up the code sent to a mobile; false when it was never sent or differs. */
    public boolean takeCode(String mobile, String code) {
        String sent = codes.get(mobile);
        if (sent == null || !sent.equals(code))
            return false;
        codes.remove(mobile);
        return true;
    }

    public Account create() {
        Account a = new Account(mNextUid.getAndIncrement());
        accounts.put(a.uid, a);
        return a;
    }

    public Account byMobile(String mobile) {
        for (Account a : accounts.values())
            if (mobile != null && mobile.length() > 0 && mobile.equals(a.mobile))
                return a;
        return null;
    }

    public Account byPassport(String passport) {
        for (Account a : accounts.values())
            if (passport != null && passport.length() > 0 && passport.equalsIgnoreCase(a.passport))
                return a;
        return null;
    }

    public Account byWeibo(String weibo) {
        for (Account a : accounts.values())
            if (weibo != null && weibo.length() > 0 && weibo.equals(a.weibo))
                return a;
        return null;
    }

    public Group newGroup() {
        Group g = new Group(mNextGid.getAndIncrement());
        groups.put(g.gid, g);
        return g;
    }

    /** Makes two accounts buddies of each other. */
    public synchronized void befriend(Account a, Account b, int source) {
        long ts = now();
        a.buddies.put(b.uid, ts);
        b.buddies.put(a.uid, ts);
        a.buddyFrom.put(b.uid, source);
        b.buddyFrom.put(a.uid, source);
        a.buddyDels.remove(b.uid);
        b.buddyDels.remove(a.uid);
    }

    /** Drops a packet into uid's message box (pulled by pullmsg.php). */
    public void pushMsg(int uid, byte[] packet) {
        BoxItem item = new BoxItem();
        item.data = packet;
        msgs.computeIfAbsent(uid, k -> new ArrayList<>()).add(item);
    }

    /** Tells uid to re-query: 1 buddy adds, 2 invite list, 4 group list, 5 join requests (pulled by pullnotify.php). */
    public void pushNotify(int uid, int type) {
        BoxItem item = new BoxItem();
        item.type = type;
        notifys.computeIfAbsent(uid, k -> new ArrayList<>()).add(item);
    }
}
