/*
 * Callers on any thread get a link id at once from create and then drive that link by id; each
 * call becomes a NetMsg queued in mMsgs. getMsgs hands the queue over in post order, and select
 * handles socket readiness and then timers. mMsgs and mHPCount are locked because any thread may
 * change them. Links, their out queues and mTimers have no lock, so only the *Direct methods and
 * select may touch them.
 */
package com.lorneza.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Non-blocking TCP/UDP links run by one NetThread. The public calls only queue a NetMsg and wake
 * the selector; NetThread runs them through the *Direct methods, so all socket work and every
 * INetLinkHandler callback (connect, data, disconnect, timers) happen on that thread.
 * Timers repeat every interval until removed.
 */
public class NetMgr {
	private static NetMgr sInstance = null;

	/**
	 * Lazy, synchronized creation; the net thread is started only once, together with the first
	 * instance.
	 */
	public static synchronized NetMgr getInstance() {
		if (sInstance == null) {
			sInstance = new NetMgr();
			sInstance.mThread.startThread();
		}
		return sInstance;
	}

	/**
	 * The channel stays null until connectDirect runs. out holds buffers not yet fully written,
	 * oldest first.
	 */
	private static class Link {
		int linkid;
		boolean tcp;
		INetLinkHandler handler;
		SelectableChannel channel;
		LinkedList<ByteBuffer> out = new LinkedList<ByteBuffer>();
	}

	/**
	 * Used as the timer id to mean every timer of a link in removeTimerDirect.
	 */
	private static final int ALL_TIMERS = -1;

	private Selector mSelector = null;
	private NetThread mThread = null;
	private int mNextId = 0;
	private int mHPCount = 0;
	private final LinkedList<NetMsg> mMsgs = new LinkedList<NetMsg>();
	private final ConcurrentHashMap<Integer, Link> mLinks = new ConcurrentHashMap<Integer, Link>();
	private final List<NetTimer> mTimers = new LinkedList<NetTimer>();
	/**
	 * One 64 KB receive buffer shared by every link; its contents are valid only during onData,
	 * because the next read clears it.
	 */
	private final ByteBuffer mRecv = ByteBuffer.allocate(64 * 1024);

	private NetMgr() {
		try {
			mSelector = Selector.open();
		} catch (IOException e) {
			NetLog.log("NetMgr, Selector.open fail, e=" + e.getMessage());
		}
		mThread = new NetThread(this);
		mThread.setDaemon(true);
	}

	private void post(NetMsg msg) {
		// stamp_new records when the message was queued and stamp_run when getMsgs handed it over,
		// so their gap is the queue delay.
		msg.stamp_new = System.currentTimeMillis();
		synchronized (mMsgs) {
			mMsgs.add(msg);
		}
		// Wakes a blocked select so the message is handled without waiting out the 5 or 50 ms
		// timeout.
		mSelector.wakeup();
	}

	private NetMsg msg(int type, int linkid) {
		NetMsg msg = new NetMsg();
		msg.type = type;
		msg.linkid = linkid;
		return msg;
	}

	public int create(boolean tcp, INetLinkHandler handler) {
		NetMsg msg;
		synchronized (this) {
			// The id is taken under the lock so concurrent creates never share one; ids start at
			// 1. The link exists only once its message runs, but the id is usable at once because
			// later messages queue behind it.
			msg = msg(NetMsg.NET_CREATE, ++mNextId);
		}
		msg.istcp = tcp;
		msg.handler = handler;
		post(msg);
		return msg.linkid;
	}

	public void connect(int linkid, String ip, int port) {
		NetMsg msg = msg(NetMsg.NET_CONNECT, linkid);
		msg.ip = ip;
		msg.port = port;
		post(msg);
	}

	public void send(int linkid, byte[] buf, int offset, int len) {
		NetMsg msg = msg(NetMsg.NET_SEND, linkid);
		// The bytes are copied here, so the caller may reuse buf as soon as send returns.
		msg.buf = new byte[len];
		System.arraycopy(buf, offset, msg.buf, 0, len);
		msg.len = len;
		post(msg);
	}

	public void close(int linkid) {
		post(msg(NetMsg.NET_CLOSE, linkid));
	}

	public void addTimer(int linkid, int id, int interval) {
		NetMsg msg = msg(NetMsg.NET_ADD_TIMER, linkid);
		msg.id = id;
		msg.interval = interval;
		post(msg);
	}

	public void removeTimer(int linkid, int id) {
		NetMsg msg = msg(NetMsg.NET_DEL_TIMER, linkid);
		msg.id = id;
		post(msg);
	}

	public void removeTimer(int linkid) {
		removeTimer(linkid, ALL_TIMERS);
	}

	/**
	 * While any high-priority (media) link is open, select wakes every 5 ms instead of 50 ms, so
	 * timers run closer to time.
	 */
	public synchronized void enterHPMode() {
		mHPCount++;
	}

	/**
	 * Never drops below zero, so an extra exit cannot cancel a later enter.
	 */
	public synchronized void exitHPMode() {
		if (mHPCount > 0)
			mHPCount--;
	}

	public void getMsgs(List<NetMsg> msgs) {
		long now = System.currentTimeMillis();
		synchronized (mMsgs) {
			for (NetMsg msg : mMsgs) {
				msg.stamp_run = now;
			}
			// Moves the whole queue out under one lock and keeps post order.
			msgs.addAll(mMsgs);
			mMsgs.clear();
		}
	}

	/**
	 * One pass of the net thread: waits for socket events (or a queued message), handles them,
	 * then fires the timers that are due.
	 */
	public void select() {
		try {
			boolean hp;
			synchronized (this) {
				hp = mHPCount > 0;
			}
			mSelector.select(hp ? 5 : 50);
			Iterator<SelectionKey> it = mSelector.selectedKeys().iterator();
			while (it.hasNext()) {
				SelectionKey key = it.next();
				// The key must leave the selected set, or the next select would report it again.
				it.remove();
				Link link = (Link) key.attachment();
				// Skips keys whose link was closed earlier in this pass, or replaced under the
				// same id.
				if (!key.isValid() || mLinks.get(link.linkid) != link)
					continue;
				// A pending connect is handled alone; read and write start only after
				// finishConnect.
				if (key.isConnectable())
					onConnectable(link, key);
				else {
					if (key.isReadable())
						onReadable(link);
					// isValid is checked again because onReadable may have closed the link.
					if (key.isValid() && key.isWritable())
						flush(link);
				}
			}
		} catch (Exception e) {
			NetLog.log("NetMgr.select, e=" + e);
		}
		// Outside the try, so timers still tick after a select error or when no socket is active.
		runTimers();
	}

	private void runTimers() {
		long now = System.currentTimeMillis();
		List<NetTimer> due = new LinkedList<NetTimer>();
		for (NetTimer t : mTimers) {
			// Example: a timer with interval 1000 added at t=0 fires on a pass at t=1003, and last
			// becomes 1003, so it fires next at 2003 or later. The lag is at most one select
			// timeout.
			if (now - t.last >= t.interval) {
				t.last = now;
				due.add(t);
			}
		}
		// Due timers are collected first so that a handler adding or removing timers cannot change
		// mTimers mid-loop. The contains check skips a timer that an earlier callback in this loop
		// removed.
		for (NetTimer t : due) {
			Link link = mLinks.get(t.linkid);
			if (link != null && mTimers.contains(t))
				link.handler.onTimer(t.linkid, t.id);
		}
	}

	private void onConnectable(Link link, SelectionKey key) {
		try {
			((SocketChannel) link.channel).finishConnect();
			// Switches from connect to read, and adds write only when sendDirect queued data
			// during the connect.
			key.interestOps(SelectionKey.OP_READ | (link.out.isEmpty() ? 0 : SelectionKey.OP_WRITE));
		} catch (IOException e) {
			NetLog.log("NetMgr, connect fail, linkid=" + link.linkid + ", e=" + e.getMessage());
			lost(link);
			return;
		}
		// Outside the try, so an exception thrown by the handler is not taken for a connect
		// failure.
		link.handler.onConnected();
	}

	private void onReadable(Link link) {
		int n;
		try {
			mRecv.clear();
			if (link.tcp)
				n = ((SocketChannel) link.channel).read(mRecv);
			else
				n = ((DatagramChannel) link.channel).read(mRecv);
		} catch (IOException e) {
			// a UDP error (e.g. port unreachable) only drops that datagram
			n = link.tcp ? -1 : 0;
		}
		// A negative count means the TCP peer closed the connection.
		if (n < 0) {
			lost(link);
			return;
		}
		if (n > 0) {
			mRecv.flip();
			// The handler gets mRecv flipped to the received bytes and must use them before it
			// returns, because the buffer is reused.
			link.handler.onData(mRecv);
		}
	}

	private void flush(Link link) {
		try {
			while (!link.out.isEmpty()) {
				ByteBuffer b = link.out.getFirst();
				if (link.tcp)
					((SocketChannel) link.channel).write(b);
				else
					((DatagramChannel) link.channel).write(b);
				// A partial write leaves the rest at the head of out for the next OP_WRITE.
				if (b.hasRemaining())
					break;
				link.out.removeFirst();
			}
			SelectionKey key = link.channel.keyFor(mSelector);
			// Interest is left alone while a connect is pending, so OP_CONNECT stays until
			// onConnectable.
			if (key != null && key.isValid() && (key.interestOps() & SelectionKey.OP_CONNECT) == 0)
				key.interestOps(SelectionKey.OP_READ | (link.out.isEmpty() ? 0 : SelectionKey.OP_WRITE));
		} catch (IOException e) {
			NetLog.log("NetMgr, send fail, linkid=" + link.linkid + ", e=" + e.getMessage());
			// A TCP send error drops the link; for UDP only the queued datagrams are discarded and
			// the link stays open.
			if (link.tcp)
				lost(link);
			else
				link.out.clear();
		}
	}

	// the peer went away or the connect failed: drop the link and tell its handler
	private void lost(Link link) {
		// Closes first, so the link is already gone from mLinks and has no timers when
		// onDisconnected runs.
		closeDirect(link.linkid);
		link.handler.onDisconnected();
	}

	public void createDirect(int linkid, boolean istcp, INetLinkHandler handler) {
		Link link = new Link();
		link.linkid = linkid;
		link.tcp = istcp;
		link.handler = handler;
		// No channel yet: sendDirect drops data for this id until connectDirect opens one.
		mLinks.put(linkid, link);
	}

	public void connectDirect(int linkid, String ip, int port) {
		Link link = mLinks.get(linkid);
		if (link == null)
			return;
		try {
			InetSocketAddress addr = new InetSocketAddress(ip, port);
			if (link.tcp) {
				SocketChannel ch = SocketChannel.open();
				link.channel = ch;
				ch.configureBlocking(false);
				ch.socket().setTcpNoDelay(true);
				// A non-blocking connect may complete at once; then the channel registers for read
				// and onConnected is called right away.
				boolean done = ch.connect(addr);
				ch.register(mSelector, done ? SelectionKey.OP_READ : SelectionKey.OP_CONNECT, link);
				if (done)
					link.handler.onConnected();
			} else {
				DatagramChannel ch = DatagramChannel.open();
				link.channel = ch;
				ch.configureBlocking(false);
				// A connected datagram channel can use read and write and exchanges packets only
				// with this address. There is no handshake, so the link counts as connected at
				// once.
				ch.connect(addr);
				ch.register(mSelector, SelectionKey.OP_READ, link);
				link.handler.onConnected();
			}
		} catch (Exception e) {
			NetLog.log("NetMgr.connectDirect, linkid=" + linkid + ", ip=" + ip + ":" + port + ", e=" + e);
			// Any exception here, checked or not, closes the link and reports onDisconnected.
			lost(link);
		}
	}

	public void sendDirect(int linkid, byte[] buf, int offset, int len) {
		Link link = mLinks.get(linkid);
		if (link == null || link.channel == null)
			return;
		// wrap does not copy, so the bytes must stay unchanged until written; send already passes
		// a private copy.
		link.out.add(ByteBuffer.wrap(buf, offset, len));
		SelectionKey key = link.channel.keyFor(mSelector);
		// During a connect the data waits in out; onConnectable then turns on OP_WRITE for it.
		if (key != null && (key.interestOps() & SelectionKey.OP_CONNECT) == 0)
			flush(link);
	}

	public void closeDirect(int linkid) {
		// Timers are removed first, so a closed id fires no more callbacks.
		removeTimerDirect(linkid, ALL_TIMERS);
		Link link = mLinks.remove(linkid);
		if (link != null && link.channel != null) {
			try {
				link.channel.close();
			} catch (IOException e) {
				NetLog.log("NetMgr.closeDirect, e=" + e.getMessage());
			}
		}
	}

	public void addTimerDirect(int linkid, int id, int interval) {
		// Adding an existing (linkid, id) pair replaces that timer and restarts its interval.
		removeTimerDirect(linkid, id);
		NetTimer t = new NetTimer();
		t.linkid = linkid;
		t.id = id;
		t.interval = interval;
		// The first fire comes one interval after the timer is added, not right away.
		t.last = System.currentTimeMillis();
		mTimers.add(t);
	}

	public void removeTimerDirect(int linkid, int id) {
		Iterator<NetTimer> it = mTimers.iterator();
		while (it.hasNext()) {
			NetTimer t = it.next();
			if (t.linkid == linkid && (id == ALL_TIMERS || t.id == id))
				it.remove();
		}
	}

	public void releaseDirect() {
		// Removing entries while iterating a ConcurrentHashMap key set is allowed. Links closed
		// here get no onDisconnected.
		for (Integer linkid : mLinks.keySet()) {
			closeDirect(linkid);
		}
		// Also drops timers whose ids had no link.
		mTimers.clear();
	}
}
