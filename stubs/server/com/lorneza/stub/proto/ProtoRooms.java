package com.lorneza.stub.proto;

import static com.lorneza.login.LoginUris.*;

import com.lorneza.stub.proto.ProtoServer.In;
import com.lorneza.stub.proto.ProtoServer.Out;
import com.lorneza.stub.proto.ProtoServer.Session;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The protocol server stand-in's rooms, in memory: calls (call/ packets: PCallReq opens a call
 * and sends PCallStart to both sides, answers and hang-ups go to the other members as PCallEvent,
 * PCallInvite3rd brings in a third with PCallStart3rd), group calls (group/proto PGCall* sent up
 * in PTransUpGrp) and crowds (crowd/proto, users who entered the same code). Calls and group
 * calls name the media relay at 127.0.0.1:mediaPort.
 */
public class ProtoRooms {
    /** Port of the media (MNet) relay the call answers name. */
    public static volatile int mediaPort = 1991;

    static final class Call {
        long cid;
        int sid, caller, seq;
        final Set<Integer> users = new LinkedHashSet<>();
    }

    private static final Map<Long, Call> calls = new LinkedHashMap<>();
    /** gid -> (uid -> 50 in the call, 100 on the mic, 101 off it again), the app's GroupService states */
    private static final Map<Long, Map<Integer, Short>> gcalls = new LinkedHashMap<>();
    private static final Map<Long, Integer> gcallSids = new LinkedHashMap<>();
    /** code -> (uid -> the user's PCrowdUItem as sent) */
    private static final Map<Integer, Map<Integer, byte[]>> crowds = new LinkedHashMap<>();

    static synchronized void up(Session s, In q, byte[] inner) {
        switch (q.uri) {
        case URI_CALL_REQ: {
            Call c = new Call();
            c.cid = ProtoServer.nextId();
            c.sid = (int) (c.cid & 0x7FFFFFFF);
            c.caller = q.i();
            int callee = q.i();
            q.str();
            int[] more = q.ints();
            c.users.add(c.caller);
            c.users.add(callee);
            calls.put(c.cid, c);
            byte[] start = new Out(URI_CALL_START).l(c.cid).i(c.caller).i(callee).i(c.sid)
                    .i(ProtoServer.ipInt(ProtoServer.IP)).s(mediaPort).i(ProtoServer.now()).ints(more).frame();
            s.send(start);
            Session p = ProtoServer.online.get(callee);
            if (p != null)
                p.send(start);
            else
                event(c, callee, new Out(URI_CALL_PCEVUSERSTARTFAIL).i(callee).s(21).frame());
            break;
        }
        case URI_CALL_STARTRES: {
            Call c = calls.get(q.l());
            int uid = q.i();
            short res = q.s();
            if (c == null)
                break;
            if (res == 0)
                event(c, uid, new Out(URI_CALL_PCEVUSERREADY).i(uid).frame());
            else
                leave(c, uid, new Out(URI_CALL_PCEVUSERSTARTFAIL).i(uid).s(res).frame());
            break;
        }
        case URI_CALL_STOP: {
            Call c = calls.get(q.l());
            int uid = q.i();
            if (c != null)
                leave(c, uid, new Out(URI_CALL_PCEVUSERLEAVING).i(uid).frame());
            break;
        }
        case URI_CALL_INVITE3RD: {
            Call c = calls.get(q.l());
            int inviter = q.i(), invitee = q.i();
            Session p = ProtoServer.online.get(invitee);
            if (c == null || p == null || !c.users.add(invitee))
                break;
            p.send(new Out(URI_CALL_START3RD).l(c.cid).i(inviter).i(invitee).i(c.caller).i(c.sid)
                    .i(ProtoServer.ipInt(ProtoServer.IP)).s(mediaPort).i(ProtoServer.now())
                    .ints(c.users.stream().mapToInt(Integer::intValue).toArray()).frame());
            byte[] tri = new Out(URI_CALL_PCEvTripartite).i(inviter).i(invitee).frame();
            for (int u : c.users)
                if (u != inviter && u != invitee)
                    send(c, u, tri);
            break;
        }
        case URI_PCROWD_BY_CODE: {
            int code = q.i(), at = q.b.position();
            int uid = q.i();
            q.b.position(at);
            byte[] item = q.rest();
            Map<Integer, byte[]> crowd = crowds.computeIfAbsent(code, k -> new LinkedHashMap<>());
            Out res = new Out(URI_PCROWD_BY_CODE_RES).s(0).i(code).s(crowd.size() - (crowd.containsKey(uid) ? 1 : 0));
            byte[] push = new Out(URI_PCROWD_PUSH).i(code).raw(item).frame();
            for (Map.Entry<Integer, byte[]> e : crowd.entrySet())
                if (e.getKey() != uid) {
                    res.raw(e.getValue());
                    Session p = ProtoServer.online.get(e.getKey());
                    if (p != null)
                        p.send(push);
                }
            crowd.put(uid, item);
            s.send(res.frame());
            break;
        }
        case URI_PCROWD_LEAVE: {
            Map<Integer, byte[]> crowd = crowds.get(q.i());
            if (crowd != null)
                crowd.remove(q.i());
            break;
        }
        default:
            // call pings and acks, push notifies for phones that are off-line: nothing to do
            break;
        }
    }

    /** PCallEvent carrying one event frame, to every member of the call but one. */
    private static void event(Call c, int except, byte[] ev) {
        for (int u : c.users)
            if (u != except)
                send(c, u, ev);
    }

    private static void send(Call c, int uid, byte[] ev) {
        Session p = ProtoServer.online.get(uid);
        if (p != null)
            p.send(new Out(URI_CALL_EVENT).l(c.cid).i(++c.seq).bytes(ev).frame());
    }

    private static void leave(Call c, int uid, byte[] ev) {
        if (!c.users.remove(uid))
            return;
        event(c, uid, ev);
        if (c.users.size() < 2)
            calls.remove(c.cid);
    }

    /** Group-call packets sent up in PTransUpGrp. */
    static synchronized void groupCall(Session s, long gid, byte[] inner) {
        In q = new In(inner);
        Map<Integer, Short> users = gcalls.computeIfAbsent(gid, k -> new LinkedHashMap<>());
        int uid = s.uid;
        switch (q.uri) {
        case URI_GCALL_JOIN_REQ:
        case URL_GCALL_START_REQ: {
            users.putIfAbsent(uid, (short) 50);
            int sid = gcallSids.computeIfAbsent(gid, k -> (int) (ProtoServer.nextId() & 0x7FFFFFFF));
            Out res = new Out(URI_GCALL_JOIN_RES).l(gid).i(0).i(sid).s(mediaPort).str(ProtoServer.IP).s(users.size());
            for (Map.Entry<Integer, Short> e : users.entrySet())
                res.i(e.getKey()).s(e.getValue());
            s.send(res.frame());
            delta(gid, users, uid);
            break;
        }
        case URI_GCALL_LEAVE_REQ:
            if (users.remove(uid) != null)
                delta(gid, users, uid);
            break;
        case URI_GCALL_JOINMIC_REQ:
            users.put(uid, (short) 100);
            s.send(new Out(URI_GCALL_JOINMIC_RES).l(gid).i(0).frame());
            delta(gid, users, uid);
            break;
        case URI_GCALL_LEAVEMIC_REQ:
            if (users.containsKey(uid)) {
                users.put(uid, (short) 101);
                delta(gid, users, uid);
            }
            break;
        case URI_GCALL_USER_PING:
        case URI_GCALL_BC:
        case URI_GCALL_BC_RELI:
            toUsers(users.keySet(), uid, inner);
            break;
        case URI_GCALL_BC_ALL:
        case URI_GCALL_BC_ALL_RELI:
            toUsers(ProtoServer.members(gid), uid, inner);
            break;
        case URI_GCALL_INVITE: {
            toUsers(ProtoServer.members(gid), uid, inner);
            q.l();
            q.i();
            q.i();
            q.b.get();
            q.str();
            q.str();
            s.send(new Out(URI_GCALL_INVITE_RES).s(0).l(gid).str(q.str()).frame());
            break;
        }
        case URI_GCALL_DETECT: {
            q.l();
            q.i();
            s.send(new Out(URI_GCALL_DETECT_RES).l(gid).i(ProtoServer.now()).i(users.size()).i(q.i()).frame());
            break;
        }
        default:
            break;
        }
        if (users.isEmpty()) {
            gcalls.remove(gid);
            gcallSids.remove(gid);
        }
    }

    /** A member's new state (1 gone, or as kept in gcalls) to the other members. */
    private static void delta(long gid, Map<Integer, Short> users, int uid) {
        Short st = users.get(uid);
        toUsers(users.keySet(), uid, new Out(URI_GCALL_MEMBER_DELTA).l(gid).s(1).i(uid).s(st == null ? 1 : st).frame());
    }

    private static void toUsers(Iterable<Integer> uids, int except, byte[] frame) {
        for (int u : uids) {
            Session p = u == except ? null : ProtoServer.online.get(u);
            if (p != null)
                p.send(frame);
        }
    }

    /** The parties of the call or group call the media relay knows by this sid (none when it is over). */
    public static synchronized Set<Integer> parties(int sid) {
        for (Call c : calls.values())
            if (c.sid == sid)
                return new LinkedHashSet<>(c.users);
        for (Map.Entry<Long, Integer> e : gcallSids.entrySet())
            if (e.getValue() == sid && gcalls.containsKey(e.getKey()))
                return new LinkedHashSet<>(gcalls.get(e.getKey()).keySet());
        return new LinkedHashSet<>();
    }

    /** A user whose link went away leaves its calls, group calls and crowds. */
    static synchronized void leaveAll(int uid) {
        for (Call c : new ArrayList<>(calls.values()))
            leave(c, uid, new Out(URI_CALL_PCEVUSERLEAVING).i(uid).frame());
        List<Long> empty = new ArrayList<>();
        for (Map.Entry<Long, Map<Integer, Short>> e : gcalls.entrySet())
            if (e.getValue().remove(uid) != null) {
                delta(e.getKey(), e.getValue(), uid);
                if (e.getValue().isEmpty())
                    empty.add(e.getKey());
            }
        for (long gid : empty) {
            gcalls.remove(gid);
            gcallSids.remove(gid);
        }
        for (Map<Integer, byte[]> crowd : crowds.values())
            crowd.remove(uid);
    }
}
