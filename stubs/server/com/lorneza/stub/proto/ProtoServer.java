package com.lorneza.stub.proto;

import static com.lorneza.login.LoginUris.*;

import com.lorneza.login.LoginConst;
import com.lorneza.login.util.MD5;
import com.lorneza.protobase.ProtoDns;
import com.lorneza.stub.http.AccountStore;
import com.lorneza.stub.http.AccountStore.Account;
import com.lorneza.stub.http.AccountStore.BoxItem;
import com.lorneza.stub.http.AccountStore.Group;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the app's protocol servers, on this machine only: the LVS balancer (UDP,
 * 127.0.0.1:LVS_PORT, answers PLvsReq with this server's login address) and the login link (TCP,
 * 127.0.0.1:LOGIN_PORT, frames as protobase.ProtoPacket writes them). Accounts are those of the
 * shared AccountStore: seeded with addAccount or registered through the HTTP stand-in; a login
 * checks the password digest the client sends. Serves ping, server time, kick-off of an account's
 * earlier link, peer messages (PSendReq / PTransP2P, forwarded as PSendReq), the message box
 * (PPublishMsg2 stored in AccountStore and pushed as PPushMsg; buddy, invite and group notifies
 * pushed as PPushNotify), IM and group texts, group voice mails and pictures, group changes and
 * join permits (groupSync, joinPermitted, called by the HTTP stand-in); calls, group calls
 * and crowds are in ProtoRooms. All state is in memory, computed from what the clients send.
 */
public class ProtoServer {
    public static final int LVS_PORT = LoginConst.LVS_PORT;
    public static final int LOGIN_PORT = LoginConst.LOGIN_PORT;
    static final String IP = "127.0.0.1";

    static final AccountStore S = AccountStore.get();
    /** uid -> its logged-in link */
    static final Map<Integer, Session> online = new ConcurrentHashMap<>();
    /** uid -> the push alias its device reported (PRepoPushToken of type 10) */
    static final Map<Integer, String> pushAliases = new ConcurrentHashMap<>();
    private static final Set<Session> links = ConcurrentHashMap.newKeySet();
    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis());
    private static DatagramSocket sLvs;
    private static ServerSocket sLogin;

    /** Starts both servers once and points the app's ProtoDns at them. */
    public static synchronized void start() throws IOException {
        if (sLogin != null)
            return;
        InetAddress lo = InetAddress.getByName(IP);
        sLvs = new DatagramSocket(new InetSocketAddress(lo, LVS_PORT));
        sLogin = new ServerSocket();
        sLogin.setReuseAddress(true);
        sLogin.bind(new InetSocketAddress(lo, LOGIN_PORT), 50);
        ProtoDns.setLvsIP(IP);
        ProtoDns.setMltIP(IP);
        ProtoDns.setMsgboxIP(IP);
        com.lorneza.stub.media.MediaServer.start();
        com.lorneza.stub.push.PushServer.start();
        DatagramSocket lvs = sLvs;
        ServerSocket login = sLogin;
        thread("ProtoServer.lvs", () -> lvs(lvs));
        thread("ProtoServer.accept", () -> accept(login));
        thread("ProtoServer.box", () -> {
            while (!login.isClosed()) {
                for (Session s : online.values())
                    flush(s);
                sleep(200);
            }
        });
    }

    public static synchronized void stop() {
        if (sLogin == null)
            return;
        sLvs.close();
        try {
            sLogin.close();
        } catch (IOException e) {
            // already closed
        }
        for (Session s : links)
            s.close();
        online.clear();
        sLogin = null;
    }

    /** Adds an account that logs in by passport and password (kept as the client's MD5 digest). */
    public static Account addAccount(String passport, String password, String nick) {
        synchronized (S) {
            Account a = S.create();
            a.passport = passport;
            a.password = MD5.md5(password);
            a.nick = nick;
            return a;
        }
    }

    /** Runs the servers with accounts given as passport:password[:nick] until the process ends. */
    public static void main(String[] args) throws Exception {
        start();
        for (String arg : args) {
            String[] p = arg.split(":", 3);
            Account a = addAccount(p[0], p[1], p.length > 2 ? p[2] : p[0]);
            System.out.println("ProtoServer account " + a.passport + " uid=" + a.uid);
        }
        System.out.println("ProtoServer LVS udp " + IP + ":" + LVS_PORT + ", login tcp " + IP + ":" + LOGIN_PORT);
        Thread.currentThread().join();
    }

    private static void lvs(DatagramSocket sock) {
        byte[] buf = new byte[1024];
        while (!sock.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                sock.receive(p);
                if (p.getLength() >= 8 && ByteBuffer.wrap(buf).getInt(4) == URI_LVS_REQ) {
                    byte[] res = new Out(URI_LVS_RES).i(ipInt(IP)).s(LOGIN_PORT).frame();
                    sock.send(new DatagramPacket(res, res.length, p.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed, or one bad datagram
            }
        }
    }

    private static void accept(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                Session s = new Session(server.accept());
                links.add(s);
                thread("ProtoServer.link", s::run);
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** An address as the client's intToIp reads it: first octet in the low byte. */
    static int ipInt(String ip) {
        String[] o = ip.split("\\.");
        int v = 0;
        for (int k = 3; k >= 0; k--)
            v = v << 8 | Integer.parseInt(o[k]);
        return v;
    }

    static long nextId() {
        return IDS.incrementAndGet();
    }

    static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** One client link. */
    static final class Session {
        final Socket sock;
        volatile int uid;
        volatile boolean kicked;
        long msgMark, notifyMark;
        final Set<Long> pushed = new HashSet<>();
        private final OutputStream out;

        Session(Socket sock) throws IOException {
            this.sock = sock;
            sock.setTcpNoDelay(true);
            out = sock.getOutputStream();
        }

        synchronized void send(byte[] frame) {
            try {
                out.write(frame);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                sock.close();
            } catch (IOException e) {
                // already closed
            }
        }

        void run() {
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream()))) {
                while (true) {
                    int len = in.readInt();
                    if (len < 8 || len > 8 << 20)
                        break;
                    byte[] f = new byte[len];
                    ByteBuffer.wrap(f).putInt(len);
                    in.readFully(f, 4, len - 4);
                    try {
                        handle(this, f);
                    } catch (RuntimeException e) {
                        System.out.println("ProtoServer: bad frame uri=" + ByteBuffer.wrap(f).getInt(4) + ": " + e);
                    }
                }
            } catch (IOException e) {
                // link closed
            } finally {
                if (uid != 0 && online.remove(uid, this))
                    ProtoRooms.leaveAll(uid);
                links.remove(this);
                close();
            }
        }
    }

    static void handle(Session s, byte[] f) {
        In r = new In(f);
        switch (r.uri) {
        case URI_LOGIN_BY_PASSPORT: {
            String passport = r.str(), password = r.str();
            Account a;
            synchronized (S) {
                a = S.byPassport(passport);
            }
            login(s, a, password, URI_LOGIN_BY_PASSPORT_RES);
            return;
        }
        case URI_LOGIN_BY_UID: {
            Account a = S.accounts.get(r.i());
            login(s, a, r.str(), URI_LOGIN_BY_UID_RES);
            return;
        }
        case URI_LOGIN_REQ: {
            Account a = S.accounts.get(r.i());
            login(s, a, r.str(), URI_LOGIN_RES);
            return;
        }
        default:
            break;
        }
        if (s.uid == 0 || s.kicked)
            return;
        switch (r.uri) {
        case URI_PING:
            s.send(new Out(URI_PING).i(s.uid).l(System.currentTimeMillis()).frame());
            break;
        case URI_LOGOUT:
            if (online.remove(s.uid, s))
                ProtoRooms.leaveAll(s.uid);
            s.uid = 0;
            break;
        case URI_LOGIN_QRYSRVTIMESTAMP:
            s.send(new Out(URI_LOGIN_QRYSRVTIMESTAMPRES).i(r.i()).i(now()).frame());
            break;
        case URI_SEND_REQ: {
            r.i();
            int peer = r.i();
            r.i();
            byte[] inner = r.bytes();
            Session p = online.get(peer);
            if (p != null)
                p.send(f);
            else
                store(peer, inner, 0);
            break;
        }
        case URI_UNI_TRANSP2P: {
            r.i();
            int to = r.i();
            Session p = online.get(to);
            if (p != null)
                p.send(new Out(URI_SEND_REQ).i(s.uid).i(to).i(0).bytes(r.bytes()).frame());
            break;
        }
        case URI_MSGBOX_PUBLISH_MSG2: {
            int sender = r.i(), receiver = r.i(), type = r.i(), seq = r.i();
            store(receiver, Base64.getMimeDecoder().decode(r.bytes()), type);
            s.send(new Out(URI_MSGBOX_PUBLISH_MSG2_ACK).i(sender).i(receiver).i(seq).frame());
            break;
        }
        case URI_UNI_TRANSUP: {
            r.s();
            r.i();
            up(s, r.bytes());
            break;
        }
        case URI_UNI_TRANSUPGRP: {
            r.i();
            long gid = r.l();
            ProtoRooms.groupCall(s, gid, r.bytes());
            break;
        }
        case URI_REPORT_PUSH_TOKEN: {
            r.i();
            String token = r.str();
            if (r.s() == 10)
                pushAliases.put(s.uid, token);
            break;
        }
        default:
            // detect answers, platform-dest acks: nothing to do
            break;
        }
    }

    private static void login(Session s, Account a, String password, int resUri) {
        int res = a == null ? 1 : password.equals(a.password) ? 0 : 2;
        String cookie = "";
        if (res == 0) {
            cookie = Long.toHexString(nextId() * 0x9E3779B97F4A7C15L);
            synchronized (S) {
                a.cookie = cookie;
                s.msgMark = last(S.msgs.get(a.uid));
                s.notifyMark = last(S.notifys.get(a.uid));
            }
            s.uid = a.uid;
            Session old = online.put(a.uid, s);
            if (old != null && old != s) {
                old.kicked = true;
                old.send(new Out(URI_KICK).i(a.uid).i(1).frame());
                try {
                    old.sock.shutdownOutput();
                } catch (IOException e) {
                    // gone already
                }
            }
        }
        Out o = new Out(resUri).i(res).i(res == 0 ? a.uid : 0);
        if (resUri == URI_LOGIN_RES)
            o.str(a == null ? "" : a.passport).str(cookie);
        else
            o.i(0).str(cookie).str("");
        s.send(o.frame());
    }

    private static long last(List<BoxItem> items) {
        return items == null || items.isEmpty() ? 0 : items.get(items.size() - 1).id;
    }

    /** Messages sent up through PTransUp: texts and group messages here, the rest in ProtoRooms. */
    private static void up(Session s, byte[] inner) {
        In q = new In(inner);
        switch (q.uri) {
        case URI_IM_SendText: {
            q.i();
            int receiver = q.i(), at = q.b.position();
            q.l();
            q.i();
            q.i();
            String uuid = q.str();
            long vid = nextId();
            boolean known = S.accounts.containsKey(receiver);
            if (known)
                deliver(receiver, withVid(inner, at, vid));
            if (known && !online.containsKey(receiver)) // away: its device hears of it through push
                com.lorneza.stub.push.PushServer.push(pushAliases.get(receiver), q.str(), q.str());
            s.send(new Out(URI_IM_SendTextAck).s(known ? 0 : 1).i(receiver).l(vid).str(uuid).frame());
            break;
        }
        case URI_GRP_IM_TEXT: {
            long gid = q.l();
            q.i();
            q.i();
            q.i();
            int at = q.b.position();
            q.l();
            String uuid = q.str();
            long vid = nextId();
            boolean ok = toGroup(s.uid, gid, withVid(inner, at, vid));
            s.send(new Out(URI_GRP_IM_TEXT_ACK).l(gid).s(ok ? 0 : 1).l(vid).str(uuid).frame());
            break;
        }
        case URI_GROUP_VMAIL: {
            long gid = q.l(), vid = q.l();
            boolean ok = toGroup(s.uid, gid, inner);
            s.send(new Out(URI_GROUP_VMAIL_ACK).l(gid).l(vid).s(ok ? 0 : 1).frame());
            break;
        }
        case URI_GRP_IM_MSG: {
            long gid = q.l(), vid = q.l();
            short type = q.s();
            boolean ok = toGroup(s.uid, gid, inner);
            s.send(new Out(URI_GRP_IM_MSG_ACK).l(gid).l(vid).s(ok ? 0 : 1).s(type).frame());
            break;
        }
        default:
            ProtoRooms.up(s, q, inner);
            break;
        }
    }

    private static byte[] withVid(byte[] frame, int at, long vid) {
        byte[] copy = frame.clone();
        ByteBuffer.wrap(copy).putLong(at, vid);
        return copy;
    }

    /** The members of a group, or none when it does not exist. */
    static List<Integer> members(long gid) {
        synchronized (S) {
            Group g = S.groups.get(gid);
            return g == null ? Collections.<Integer>emptyList() : new ArrayList<>(g.members.keySet());
        }
    }

    /**
     * Tells a group's other members, and those just removed, of a change by optUid (PGInfoSync):
     * members in or out, a new name. Through their message boxes, so a caller may hold the store's lock.
     */
    public static void groupSync(long gid, int optUid, int[] adds, int[] dels, String name) {
        Out o = new Out(URI_GINFO_SYNC).l(gid).i(optUid).ints(adds).ints(dels);
        byte[] f = (name == null ? o.s(0) : o.s(1).s(4).str(name)).i(now()).frame();
        synchronized (S) {
            Set<Integer> to = new HashSet<>(members(gid));
            for (int uid : dels)
                to.add(uid);
            to.remove(optUid);
            for (int uid : to)
                S.pushMsg(uid, f);
        }
    }

    /** Tells uid that the owner let it in (PPermitGrpRequestTip), and the other members that it joined. */
    public static void joinPermitted(long gid, int owner, int uid) {
        synchronized (S) {
            S.pushMsg(uid, new Out(URI_GRP_JOIN_PERMIT).l(gid).i(owner).i(uid).i(now()).frame());
        }
        groupSync(gid, owner, new int[] { uid }, new int[0], null);
    }

    private static boolean toGroup(int sender, long gid, byte[] frame) {
        List<Integer> m = members(gid);
        if (!m.contains(sender))
            return false;
        for (int uid : m)
            if (uid != sender)
                deliver(uid, frame);
        return true;
    }

    /** Sends a frame to a user now, or keeps it in the user's message box until the next pull. */
    static void deliver(int uid, byte[] frame) {
        Session p = online.get(uid);
        if (p != null)
            p.send(frame);
        else
            store(uid, frame, 0);
    }

    static void store(int uid, byte[] packet, int type) {
        synchronized (S) {
            S.pushMsg(uid, packet);
            List<BoxItem> box = S.msgs.get(uid);
            box.get(box.size() - 1).type = type;
        }
        Session p = online.get(uid);
        if (p != null)
            flush(p);
    }

    /** Pushes the box items and notifies a link has not seen (those from before its login are pulled). */
    static void flush(Session s) {
        synchronized (s) {
            if (s.uid == 0 || s.kicked)
                return;
            List<BoxItem> msgs = new ArrayList<>(), notifys = new ArrayList<>();
            synchronized (S) {
                pick(S.msgs.get(s.uid), s.msgMark, s.pushed, msgs);
                pick(S.notifys.get(s.uid), s.notifyMark, s.pushed, notifys);
            }
            if (!msgs.isEmpty()) {
                Out o = new Out(URI_MSG_PUSH).i(s.uid).s(msgs.size());
                for (BoxItem b : msgs)
                    o.l(b.id).i(b.type).i((int) b.ts).bytes(Base64.getEncoder().encode(b.data));
                s.send(o.frame());
            }
            if (!notifys.isEmpty()) {
                Out o = new Out(URI_NOTIFY_PUSH).i(s.uid).s(notifys.size());
                for (BoxItem b : notifys)
                    o.l(b.id).i(b.type).i((int) b.ts).s(0);
                s.send(o.frame());
            }
        }
    }

    private static void pick(List<BoxItem> box, long mark, Set<Long> pushed, List<BoxItem> out) {
        if (box != null)
            for (BoxItem b : box)
                if (b.id > mark && pushed.add(b.id))
                    out.add(b);
    }

    private static void thread(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Reads a frame's fields in the layout of ProtoPacket (big-endian, after the 8-byte header). */
    static final class In {
        final ByteBuffer b;
        final int uri;

        In(byte[] frame) {
            b = ByteBuffer.wrap(frame);
            b.getInt();
            uri = b.getInt();
        }

        int i() {
            return b.getInt();
        }

        short s() {
            return b.getShort();
        }

        long l() {
            return b.getLong();
        }

        String str() {
            byte[] x = new byte[b.getShort() & 0xFFFF];
            b.get(x);
            return new String(x, java.nio.charset.StandardCharsets.UTF_8);
        }

        byte[] bytes() {
            byte[] x = new byte[b.getInt()];
            b.get(x);
            return x;
        }

        int[] ints() {
            int[] x = new int[b.getShort() & 0xFFFF];
            for (int k = 0; k < x.length; k++)
                x[k] = b.getInt();
            return x;
        }

        byte[] rest() {
            byte[] x = new byte[b.remaining()];
            b.get(x);
            return x;
        }
    }

    /** Writes a frame: total length and uri, then the fields in ProtoPacket's encoding. */
    static final class Out {
        private ByteBuffer b = ByteBuffer.allocate(256);

        Out(int uri) {
            b.putInt(0).putInt(uri);
        }

        private ByteBuffer room(int n) {
            if (b.remaining() < n) {
                ByteBuffer bigger = ByteBuffer.allocate(Math.max(b.capacity() * 2, b.position() + n));
                b.flip();
                b = bigger.put(b);
            }
            return b;
        }

        Out i(int v) {
            room(4).putInt(v);
            return this;
        }

        Out s(int v) {
            room(2).putShort((short) v);
            return this;
        }

        Out l(long v) {
            room(8).putLong(v);
            return this;
        }

        Out str(String v) {
            byte[] x = (v == null ? "" : v).getBytes(java.nio.charset.StandardCharsets.UTF_8);
            room(2 + x.length).putShort((short) x.length).put(x);
            return this;
        }

        Out bytes(byte[] v) {
            return i(v.length).raw(v);
        }

        Out raw(byte[] v) {
            room(v.length).put(v);
            return this;
        }

        Out ints(int[] v) {
            s(v.length);
            for (int x : v)
                i(x);
            return this;
        }

        byte[] frame() {
            byte[] f = new byte[b.position()];
            System.arraycopy(b.array(), 0, f, 0, f.length);
            ByteBuffer.wrap(f).putInt(0, f.length);
            return f;
        }
    }
}
