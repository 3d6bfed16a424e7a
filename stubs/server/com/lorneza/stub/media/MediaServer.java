package com.lorneza.stub.media;

import com.lorneza.medianet.MNetUris;
import com.lorneza.medianet.proto.PMPExistRes;
import com.lorneza.medianet.proto.PMPJoinRes;
import com.lorneza.stub.proto.ProtoRooms;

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
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the media relay (MProxy) of the medianet link, on this machine only: UDP and TCP on
 * 127.0.0.1:ProtoRooms.mediaPort, frames as protobase.ProtoPacket writes them. A session is the sid
 * that the protocol server stand-in gave a call or group call (ProtoRooms.parties); only its parties
 * may join. Answers exist (the session's party count), join, ping and rtt tests, and relays stream
 * data (voice and video) to the other joined members of the sender's session and resend requests to
 * the member asked. State is in memory.
 */
public class MediaServer {
    /** A joined member: where its frames go. */
    private static final class Member {
        final int sid, uid;
        final SocketAddress udp;
        final OutputStream tcp;

        Member(int sid, int uid, SocketAddress udp, OutputStream tcp) {
            this.sid = sid;
            this.uid = uid;
            this.udp = udp;
            this.tcp = tcp;
        }
    }

    /** sid -> (uid -> member) */
    private static final Map<Integer, Map<Integer, Member>> sessions = new HashMap<>();
    /** the link a member sends from -> the member */
    private static final Map<Object, Member> byLink = new HashMap<>();
    private static DatagramSocket sUdp;
    private static ServerSocket sTcp;

    public static synchronized void start() throws IOException {
        if (sUdp != null)
            return;
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        sUdp = new DatagramSocket(new InetSocketAddress(lo, ProtoRooms.mediaPort));
        sTcp = new ServerSocket();
        sTcp.setReuseAddress(true);
        sTcp.bind(new InetSocketAddress(lo, ProtoRooms.mediaPort), 50);
        DatagramSocket udp = sUdp;
        ServerSocket tcp = sTcp;
        thread("MediaServer.udp", () -> {
            byte[] buf = new byte[64 * 1024];
            while (!udp.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    udp.receive(p);
                    byte[] f = new byte[p.getLength()];
                    System.arraycopy(buf, 0, f, 0, f.length);
                    handle(f, p.getSocketAddress(), null);
                } catch (IOException | RuntimeException e) {
                    // closed, or one bad datagram
                }
            }
        });
        thread("MediaServer.accept", () -> {
            while (!tcp.isClosed()) {
                try {
                    Socket s = tcp.accept();
                    thread("MediaServer.link", () -> link(s));
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    private static void link(Socket s) {
        OutputStream out = null;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()))) {
            out = s.getOutputStream();
            while (true) {
                int len = in.readInt();
                if (len < 8 || len > 8 << 20)
                    break;
                byte[] f = new byte[len];
                ByteBuffer.wrap(f).putInt(len);
                in.readFully(f, 4, len - 4);
                try {
                    handle(f, null, out);
                } catch (RuntimeException e) {
                    // one bad frame
                }
            }
        } catch (IOException e) {
            // link closed
        } finally {
            synchronized (MediaServer.class) {
                Member m = out == null ? null : byLink.get(out);
                if (m != null)
                    drop(m);
            }
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    static synchronized void handle(byte[] f, SocketAddress udp, OutputStream tcp) {
        ByteBuffer b = ByteBuffer.wrap(f);
        int uri = b.getInt(4);
        Object key = udp != null ? udp : tcp;
        Member me = byLink.get(key);
        switch (uri) {
        case MNetUris.URI_MPROXY_EXIST_REQ: {
            PMPExistRes res = new PMPExistRes();
            res.sid = b.getInt(8);
            res.seq = b.getInt(12);
            res.users = ProtoRooms.parties(res.sid).size();
            res.res = res.users == 0 ? 1 : 0;
            send(udp, tcp, res.marshall());
            break;
        }
        case MNetUris.URI_MPROXY_JOIN_REQ: {
            PMPJoinRes res = new PMPJoinRes();
            res.sid = b.getInt(8);
            res.uid = b.getInt(12);
            Set<Integer> parties = ProtoRooms.parties(res.sid);
            res.res = parties.contains(res.uid) ? 0 : 1;
            if (res.res == 0) {
                if (me != null)
                    drop(me);
                Member m = new Member(res.sid, res.uid, udp, tcp);
                Member old = sessions.computeIfAbsent(res.sid, k -> new HashMap<>()).put(res.uid, m);
                if (old != null)
                    byLink.remove(old.udp != null ? old.udp : old.tcp);
                byLink.put(key, m);
            }
            send(udp, tcp, res.marshall());
            break;
        }
        case MNetUris.URI_MPROXY_LEAVE_REQ:
            if (me != null)
                drop(me);
            break;
        case MNetUris.URI_MPROXY_PING:
        case MNetUris.URI_MPROXY_RTT_TEST:
            // keep-alive and rtt test: echoed to the sender
            if (me != null || uri == MNetUris.URI_MPROXY_RTT_TEST)
                send(udp, tcp, f);
            break;
        case MNetUris.URI_MPROXY_STREAM_DATA:
        case MNetUris.URI_MPROXY_STREAM_DATA2:
            // sid, from: only a member's frames for its own session are relayed
            if (me != null && me.sid == b.getInt(8) && me.uid == b.getInt(12))
                for (Member m : sessions.get(me.sid).values())
                    if (m != me)
                        send(m.udp, m.tcp, f);
            break;
        case MNetUris.URI_MPROXY_RESEND_REQ:
        case MNetUris.URI_MPROXY_RESEND_REQ2: {
            // from (the sender asked to resend), seq, p2p
            Member to = me == null ? null : sessions.get(me.sid).get(b.getInt(8));
            if (to != null && to != me)
                send(to.udp, to.tcp, f);
            break;
        }
        default:
            break;
        }
    }

    private static void drop(Member m) {
        byLink.remove(m.udp != null ? m.udp : m.tcp);
        Map<Integer, Member> s = sessions.get(m.sid);
        if (s != null && s.get(m.uid) == m) {
            s.remove(m.uid);
            if (s.isEmpty())
                sessions.remove(m.sid);
        }
    }

    private static void send(SocketAddress udp, OutputStream tcp, byte[] f) {
        try {
            if (udp != null) {
                sUdp.send(new DatagramPacket(f, f.length, udp));
            } else {
                tcp.write(f);
                tcp.flush();
            }
        } catch (IOException e) {
            // the member's link is gone; it is dropped when its reader ends
        }
    }

    private static void thread(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }
}
