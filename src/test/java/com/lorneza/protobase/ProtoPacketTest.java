/*
 * Runs the login stack against a server socket owned by the test. A LoginSDK built with a proxy
 * listener records every callback in a queue, and its LoginLink connects to that socket. The test
 * then plays the server by reading frames and writing marshalled replies. One test covers a split
 * write, two frames merged in one write, and a request the client must answer. The other hands
 * LoginProtoHandler a truncated packet directly and checks that it raises no callback while the
 * intact packet does.
 */
package com.lorneza.protobase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.lorneza.crowd.proto.PCrowdByCodeRes;
import com.lorneza.crowd.proto.PCrowdUItem;
import com.lorneza.login.LoginMgr;
import com.lorneza.login.LoginMyInfo;
import com.lorneza.login.LoginSDK;
import com.lorneza.login.proto.PDetectReq;
import com.lorneza.login.proto.PKickoff;
import com.lorneza.login.proto.PLoginByUidRes;
import com.lorneza.login.proto.PSendReq;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Packets travel as the program sends them: LoginLink over a real TCP socket (NetMgr, ProtoLink
 * framing), LoginProtoHandler decoding, LoginMgr reporting to the SDK listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProtoPacketTest {
	/**
	 * Each entry is {method name, argument array}, added by the proxy on whatever thread calls the
	 * listener and taken by the test thread.
	 */
	private final BlockingQueue<Object[]> mCalls = new LinkedBlockingQueue<Object[]>();

	private LoginMgr newMgr() {
		// The dynamic proxy handles every ILoginListener method the same way: it records the call
		// and returns null.
		LoginSDK.ILoginListener l = (LoginSDK.ILoginListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { LoginSDK.ILoginListener.class },
				(p, m, a) -> {
					mCalls.add(new Object[] { m.getName(), a });
					return null;
				});
		return new LoginSDK(RuntimeEnvironment.getApplication(), l).getLoginMgr();
	}

	/**
	 * Waits up to 10 seconds for each entry and throws away calls with other names. It returns the
	 * matching call's arguments, or fails once the queue stays empty that long.
	 */
	private Object[] next(String name) throws Exception {
		while (true) {
			Object[] c = mCalls.poll(10, TimeUnit.SECONDS);
			if (c == null)
				throw new AssertionError("no " + name);
			if (c[0].equals(name))
				return (Object[]) c[1];
		}
	}

	/**
	 * The first int is the whole frame length, including itself, so length minus 4 bytes follow;
	 * writing it back makes b the full frame. Frames with other uris are skipped, and the returned
	 * buffer sits at offset 8, just after the uri.
	 */
	private static ByteBuffer readFrame(DataInputStream in, int uri) throws Exception {
		while (true) {
			int len = in.readInt();
			byte[] b = new byte[len];
			ByteBuffer.wrap(b).putInt(len);
			in.readFully(b, 4, len - 4);
			ByteBuffer bf = ByteBuffer.wrap(b);
			bf.position(4);
			if (bf.getInt() == uri)
				return bf;
		}
	}

	@Test
	public void loginDetectAndCrowdOverTcp() throws Exception {
		ServerSocket server = new ServerSocket(0);
		// The uid is set before the manager is built, so the log-in sent on connect carries 7001.
		LoginMyInfo.getInstance().setUid(7001);
		LoginMgr mgr = newMgr();
		// The listening socket already exists, so the connection waits in its backlog until accept
		// takes it.
		mgr.getLoginLink().connect("127.0.0.1", server.getLocalPort());
		Socket s = server.accept();
		DataInputStream in = new DataInputStream(s.getInputStream());
		OutputStream out = s.getOutputStream();

		// the client logs in by uid
		assertEquals(7001, readFrame(in, 655458).getInt());
		PLoginByUidRes res = new PLoginByUidRes();
		res.resCode = 0;
		res.uid = 7001;
		res.cookie = "ck";
		byte[] f = res.marshall();
		// The first 5 bytes are the length and one byte of the uri. Only after 100 ms does the
		// rest arrive, so the reader must hold a partial header.
		out.write(f, 0, 5); // split mid-header: ProtoLink must wait for the rest
		out.flush();
		Thread.sleep(100);
		out.write(f, 5, f.length - 5);
		Object[] a = next("onLoginRes");
		// The reassembled reply reached the listener: result code 0 first, then uid 7001.
		assertEquals(0, a[0]);
		assertEquals(7001, a[1]);
		assertNull(a[2]);

		// a detect request wrapped in PSendReq is answered with PDetectRes (64-bit stamp echoed)
		PDetectReq det = new PDetectReq();
		det.uid = 7001;
		// The value needs more than 32 bits, so the echo shows that the whole long survives, not
		// just its low int.
		det.stamp = 0x123456789AL;
		PSendReq env = new PSendReq(1, 7001, 3, det.marshall());
		// the crowd answer follows in the same write: two frames in one read
		PCrowdByCodeRes crowd = new PCrowdByCodeRes();
		crowd.code = 42;
		for (int i = 0; i < 2; i++) {
			PCrowdUItem item = new PCrowdUItem();
			item.uid = 100 + i;
			// Property keys 1 and 4 end up as nick and address on the decoded users, as the checks
			// below show.
			item.props.put((short) 1, "用户" + i);
			item.props.put((short) 4, "addr" + i);
			crowd.items.add(item);
		}
		// Both marshalled frames are copied into one array and written in one call, so the client
		// must split them by their length fields.
		byte[] e = env.marshall(), c = crowd.marshall();
		byte[] both = new byte[e.length + c.length];
		System.arraycopy(e, 0, both, 0, e.length);
		System.arraycopy(c, 0, both, e.length, c.length);
		out.write(both);
		out.flush();

		// Waits for uri 655370, the reply to the detect request; its body starts with the uid,
		// followed by the stamp as a long.
		ByteBuffer detRes = readFrame(in, 655370);
		assertEquals(7001, detRes.getInt());
		assertEquals(0x123456789AL, detRes.getLong());

		// next skips any earlier calls. For onStartCrowdRes, a[1] is the crowd code and a[2] the
		// list of users, in item order.
		a = next("onStartCrowdRes");
		assertEquals(42, a[1]);
		@SuppressWarnings("unchecked")
		ArrayList<ProtoUInfo> users = (ArrayList<ProtoUInfo>) a[2];
		assertEquals(2, users.size());
		assertEquals(101, users.get(1).uid);
		assertEquals("用户1", users.get(1).nick);
		assertEquals("addr1", users.get(1).address);

		// The client link is closed first, then the accepted socket and the listener.
		mgr.getLoginLink().close();
		s.close();
		server.close();
	}

	@Test
	public void truncatedPacketIsDroppedNextOneHandled() throws Exception {
		// No link is connected here; packets go straight into the proto handler under uri 655368.
		LoginMgr mgr = newMgr();
		PKickoff kick = new PKickoff();
		kick.uid = 5;
		kick.reason = 2;
		byte[] f = kick.marshall();
		// cut keeps all but the last 2 bytes of the marshalled frame, so its body cannot be fully
		// read.
		byte[] cut = new byte[f.length - 2];
		System.arraycopy(f, 0, cut, 0, cut.length);

		mgr.getProtoHandler().onProto(0, 655368, cut);
		// The queue is scanned without taking entries, so any onKickoff already recorded fails the
		// test.
		for (Object[] c : mCalls)
			assertNotEquals("onKickoff", c[0]);
		// The intact frame is still decoded after the failed one: uid 5 and reason 2 arrive as the
		// first two arguments.
		mgr.getProtoHandler().onProto(0, 655368, f);
		Object[] a = next("onKickoff");
		assertEquals(5, a[0]);
		assertEquals(2, a[1]);
	}
}
