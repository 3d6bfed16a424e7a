package com.lorneza.call;

import com.lorneza.audio.engine.AudioEngine;
import com.lorneza.login.LoginUris;
import com.lorneza.login.proto.PLoginByPassport;
import com.lorneza.login.proto.PTransP2P;
import com.lorneza.login.proto.PTransUp;
import com.lorneza.login.proto.PTransUpGrp;
import com.lorneza.login.util.MD5;
import com.lorneza.medianet.proto.PMPJoinReq;
import com.lorneza.medianet.proto.PMPStreamData;
import com.lorneza.stub.proto.ProtoRooms;
import com.lorneza.stub.proto.ProtoServer;
import java.io.DataInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The other party of a call in a test: a raw client of the protocol server and the media relay,
 * built from the app's own packet classes. Frames it gets come out of expect(uri), with peer
 * messages (PSendReq) and call events (PCallEvent) opened to the packet they carry.
 */
class Peer implements AutoCloseable {
    final int uid;
    private final Socket link;
    private final DatagramSocket media = new DatagramSocket();
    private final BlockingQueue<byte[]> in = new LinkedBlockingQueue<>(), mediaIn = new LinkedBlockingQueue<>();

    Peer(String passport) throws Exception {
        ProtoServer.addAccount(passport, "secret", passport);
        link = new Socket("127.0.0.1", ProtoServer.LOGIN_PORT);
        PLoginByPassport req = new PLoginByPassport();
        req.passport = passport;
        req.password = MD5.md5("secret");
        link.getOutputStream().write(req.marshall());
        DataInputStream din = new DataInputStream(link.getInputStream());
        Read frame = () -> {
            byte[] f = new byte[din.readInt()];
            ByteBuffer.wrap(f).putInt(f.length);
            din.readFully(f, 4, f.length - 4);
            return f;
        };
        uid = ByteBuffer.wrap(frame.next()).getInt(12);  // header, res, uid
        media.connect(new InetSocketAddress("127.0.0.1", ProtoRooms.mediaPort));
        reader(frame, in);
        reader(() -> {
            DatagramPacket p = new DatagramPacket(new byte[65536], 65536);
            media.receive(p);
            return java.util.Arrays.copyOf(p.getData(), p.getLength());
        }, mediaIn);
    }

    interface Read {
        byte[] next() throws Exception;
    }

    private static void reader(Read r, BlockingQueue<byte[]> q) {
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    q.add(r.next());
                }
            } catch (Exception e) {
                // closed
            }
        });
        t.setDaemon(true);
        t.start();
    }

    static int uri(byte[] f) {
        return ByteBuffer.wrap(f).getInt(4);
    }

    /** The next frame of this uri (other frames are skipped), as its packet, within 15 s. */
    byte[] expect(int uri) throws Exception {
        return expect(in, uri, 15000);
    }

    byte[] expectMedia(int uri) throws Exception {
        return expect(mediaIn, uri, 15000);
    }

    /** The next frame (media frame) of this uri that comes within this time, or null. */
    byte[] poll(int uri, long millis) throws Exception {
        return poll(in, uri, millis);
    }

    byte[] pollMedia(int uri, long millis) throws Exception {
        return poll(mediaIn, uri, millis);
    }

    private static byte[] poll(BlockingQueue<byte[]> q, int uri, long millis) throws Exception {
        try {
            return expect(q, uri, millis);
        } catch (AssertionError e) {
            return null;
        }
    }

    private static byte[] expect(BlockingQueue<byte[]> q, int uri, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            byte[] f = q.poll(100, TimeUnit.MILLISECONDS);
            // a peer message (header, uid, peer, seq, length) or call event (header, cid, seq, length)
            if (f != null && (uri(f) == LoginUris.URI_SEND_REQ || uri(f) == LoginUris.URI_CALL_EVENT)) {
                f = java.util.Arrays.copyOfRange(f, 24, f.length);
            }
            if (f != null && uri(f) == uri) {
                return f;
            }
        }
        throw new AssertionError("no frame of uri " + uri);
    }

    void send(byte[] frame) throws Exception {
        link.getOutputStream().write(frame);
    }

    /** A call packet sent up through PTransUp, as the app's LoginMgr sends it. */
    void up(byte[] inner) throws Exception {
        PTransUp req = new PTransUp();
        req.svid = 22;
        req.uid = uid;
        req.buf = inner;
        send(req.marshall());
    }

    /** A group-call packet, sent up as the app's LoginMgr.sendGCall does. */
    void upGroup(long gid, byte[] inner) throws Exception {
        PTransUpGrp req = new PTransUpGrp();
        req.uid = uid;
        req.gid = gid;
        req.buf = inner;
        send(req.marshall());
    }

    /** A packet for another user, sent through the server as the app's LoginMgr.sendPeer does. */
    void toUser(int to, byte[] inner) throws Exception {
        PTransP2P req = new PTransP2P();
        req.from = uid;
        req.to = to;
        req.buf = inner;
        send(req.marshall());
    }

    void sendMedia(byte[] frame) throws Exception {
        media.send(new DatagramPacket(frame, frame.length));
    }

    /** Joins the media session and waits for the relay's answer. */
    void joinMedia(int sid) throws Exception {
        PMPJoinReq join = new PMPJoinReq();
        join.sid = sid;
        join.uid = uid;
        sendMedia(join.marshall());
        expectMedia(0x20006);
    }

    /** Voice frames of this level, as the app's engine codes them, sent to the session (seq from 1). */
    void talk(int sid, int frames, int level) throws Exception {
        AudioEngine codec = new AudioEngine(2);
        for (int seq = 1; seq <= frames; seq++) {
            PMPStreamData data = new PMPStreamData();
            data.sid = sid;
            data.from = uid;
            data.seq = seq;
            data.payload = new byte[1024];
            data.len = codec.encode(tone(level), 640, data.payload, data.payload.length);
            sendMedia(data.marshall());
        }
        codec.close();
    }

    /** The loudest sample of the next voice frames the relay brings, until one is over the level. */
    int heard(int level) throws Exception {
        AudioEngine codec = new AudioEngine(2);
        int peak = 0;
        for (int k = 0; k < 100 && peak <= level; k++) {
            PMPStreamData data = new PMPStreamData();
            data.unmarshall(expectMedia(0x20064));
            byte[] pcm = new byte[640];
            peak = peak(pcm, codec.decode(data.payload, data.len, pcm, pcm.length));
        }
        codec.close();
        return peak;
    }

    /** One 40 ms frame of 8 kHz 16-bit PCM, a tone of this level. */
    static byte[] tone(int level) {
        byte[] b = new byte[640];
        for (int i = 0; i < 320; i++) {
            short v = (short) (level * Math.sin(i / 4.0));
            b[2 * i] = (byte) v;
            b[2 * i + 1] = (byte) (v >> 8);
        }
        return b;
    }

    static int peak(byte[] b, int len) {
        int peak = 0;
        for (int i = 0; i + 1 < len; i += 2) {
            peak = Math.max(peak, Math.abs((short) ((b[i] & 0xff) | (b[i + 1] << 8))));
        }
        return peak;
    }

    /** The device's part: the microphone hears a tone in real time; returns the loudest sample played. */
    static AtomicInteger device() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 16); // 8 kHz of 16-bit samples: 16 bytes a millisecond
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                byte[] t = tone(8000);
                for (int i = 0; i < size; i++) {
                    b[off + i] = t[i % t.length];
                }
                return size;
            }
        });
        AtomicInteger played = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.accumulateAndGet(peak(data, data.length), Math::max));
        return played;
    }

    @Override
    public void close() throws Exception {
        link.close();
        media.close();
    }
}
