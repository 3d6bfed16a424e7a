package com.lorneza.im;

import static org.junit.Assert.assertEquals;

import com.lorneza.login.LoginUris;
import com.lorneza.login.proto.PLoginByPassport;
import com.lorneza.login.proto.PMsgItem;
import com.lorneza.login.proto.PPublishMsg2;
import com.lorneza.login.proto.PPushMsg;
import com.lorneza.login.proto.PTransUp;
import com.lorneza.login.util.MD5;
import com.lorneza.stub.proto.ProtoServer;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Base64;
import java.util.Deque;

/** The other client: a raw link to the protocol server that sends and reads the app's own packets. */
public class Peer implements AutoCloseable {
    public final int uid;
    private final Socket sock;
    private final DataInputStream in;
    private final Deque<byte[]> unpacked = new ArrayDeque<>();
    private int seq;

    public Peer(String passport, String password) throws IOException {
        sock = new Socket("127.0.0.1", ProtoServer.LOGIN_PORT);
        sock.setSoTimeout(15000);
        in = new DataInputStream(sock.getInputStream());
        PLoginByPassport req = new PLoginByPassport();
        req.passport = passport;
        req.password = MD5.md5(password);
        sock.getOutputStream().write(req.marshall());
        ByteBuffer res = ByteBuffer.wrap(next(LoginUris.URI_LOGIN_BY_PASSPORT_RES));
        assertEquals(0, res.getInt(8));
        uid = res.getInt(12);
    }

    /** Sends a packet as it is (already marshalled). */
    public void send(byte[] frame) throws IOException {
        sock.getOutputStream().write(frame);
    }

    /** Sends a packet up through the server, as LoginMgr.sendTransUp does. */
    public void up(byte[] inner) throws IOException {
        PTransUp up = new PTransUp();
        up.svid = 22;
        up.uid = uid;
        up.buf = inner;
        send(up.marshall());
    }

    /** Publishes a packet to a user's message box, as LoginMgr.sendMsgbox does. */
    public void box(int to, int type, byte[] inner) throws IOException {
        PPublishMsg2 p = new PPublishMsg2();
        p.sender = uid;
        p.receiver = to;
        p.type = type;
        p.seq = ++seq;
        p.data = Base64.getMimeEncoder().encode(inner);
        send(p.marshall());
    }

    /** The next frame of this uri, from the link or from inside a message-box push. */
    public byte[] next(int uri) throws IOException {
        while (true) {
            byte[] f = unpacked.isEmpty() ? read() : unpacked.poll();
            int got = ByteBuffer.wrap(f).getInt(4);
            if (got == uri) {
                return f;
            }
            if (got == LoginUris.URI_MSG_PUSH) {
                PPushMsg push = new PPushMsg();
                push.unmarshall(f);
                for (PMsgItem m : push.msgs) {
                    unpacked.add(Base64.getMimeDecoder().decode(m.data));
                }
            }
        }
    }

    private byte[] read() throws IOException {
        int len = in.readInt();
        byte[] f = new byte[len];
        ByteBuffer.wrap(f).putInt(len);
        in.readFully(f, 4, len - 4);
        return f;
    }

    @Override
    public void close() throws IOException {
        sock.close();
    }
}
