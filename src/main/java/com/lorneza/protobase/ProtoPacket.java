package com.lorneza.protobase;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Base of every P* packet. marshall() gives a whole frame as ProtoLink reads it: a 4-byte total
 * length (header included), a 4-byte uri, then the fields pushed in order, big-endian.
 * unmarshall(byte[]) takes such a frame and skips its 8-byte header; the ByteBuffer overloads read
 * or write a nested item in place in the caller's buffer, with no header.
 * Strings are a 16-bit byte count then UTF-8; byte blocks a 32-bit count then the bytes; int
 * arrays a 16-bit count then the ints. A short buffer throws BufferUnderflowException.
 */
public class ProtoPacket implements IProtoPacket {
	public static final int HEADER_LEN = 8;

	private int mUri = 0;
	private ByteBuffer mBuffer = null;
	// WRITE: own buffer being written (may grow); NESTED: writing into a caller's buffer;
	// READ: a frame being read, or the finished frame after marshall()
	private static final int NONE = 0, WRITE = 1, NESTED = 2, READ = 3;
	private int mMode = NONE;
	private boolean mPooled = false;

	public void setUri(int uri) {
		mUri = uri;
	}

	public int getUri() {
		return mUri;
	}

	/**
	 * The buffer being written or read. While writing, it keeps at least 4 KB free, so a nested
	 * item can marshall into it; after marshall() its array is exactly the frame.
	 */
	public ByteBuffer getBuffer() {
		if (mMode == NONE || mMode == WRITE) {
			ensure(4096);
		}
		return mBuffer;
	}

	@Override
	public byte[] marshall() {
		ensure(0);
		int len = mBuffer.position();
		mBuffer.putInt(0, len);
		mBuffer.putInt(4, mUri);
		byte[] out = new byte[len];
		System.arraycopy(mBuffer.array(), 0, out, 0, len);
		release();
		mBuffer = ByteBuffer.wrap(out);
		mMode = READ;
		return out;
	}

	@Override
	public void marshall(ByteBuffer out) {
		release();
		mBuffer = out;
		mMode = NESTED;
	}

	@Override
	public void unmarshall(byte[] data) {
		release();
		mBuffer = ByteBuffer.wrap(data);
		mMode = READ;
		mUri = mBuffer.getInt(4);
		((Buffer) mBuffer).position(HEADER_LEN);
	}

	@Override
	public void unmarshall(ByteBuffer in) {
		release();
		mBuffer = in;
		mMode = READ;
	}

	@Override
	public void clear() {
		release();
		mUri = 0;
	}

	/**
	 * Hands a pooled write buffer back to ProtoPacketPool and forgets the buffer.
	 */
	public void release() {
		if (mPooled) {
			ProtoPacketPool.getInstance().freePacket(mBuffer.array());
		}
		mBuffer = null;
		mPooled = false;
		mMode = NONE;
	}

	private void ensure(int n) {
		if (mMode == NONE || mMode == READ) {
			// a new frame: a packet marshalled again, or written after being read, starts over
			release();
			mBuffer = ByteBuffer.wrap(ProtoPacketPool.getInstance().getFreePacket());
			((Buffer) mBuffer).position(HEADER_LEN);
			mPooled = true;
			mMode = WRITE;
		}
		if (mMode == WRITE && mBuffer.remaining() < n) {
			ByteBuffer buf = ByteBuffer.allocate(Math.max(mBuffer.capacity() * 2, mBuffer.position() + n));
			buf.put(mBuffer.array(), 0, mBuffer.position());
			boolean pooled = mPooled;
			mPooled = false;
			if (pooled) {
				ProtoPacketPool.getInstance().freePacket(mBuffer.array());
			}
			mBuffer = buf;
		}
	}

	public void pushInt(int v) {
		ensure(4);
		mBuffer.putInt(v);
	}

	public void pushShort(short v) {
		ensure(2);
		mBuffer.putShort(v);
	}

	public void pushInt64(long v) {
		ensure(8);
		mBuffer.putLong(v);
	}

	public void pushBool(boolean v) {
		ensure(1);
		mBuffer.put((byte) (v ? 1 : 0));
	}

	public void pushString16(String s) {
		byte[] b = (s == null ? new byte[0] : s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		ensure(2 + b.length);
		mBuffer.putShort((short) b.length);
		mBuffer.put(b);
	}

	public void pushBytes(byte[] b) {
		pushBytes(b, 0, b == null ? 0 : b.length);
	}

	public void pushBytes(byte[] b, int offset, int len) {
		ensure(4 + len);
		mBuffer.putInt(len);
		if (len > 0) {
			mBuffer.put(b, offset, len);
		}
	}

	public void pushIntArray(int[] a) {
		int len = (a == null ? 0 : a.length);
		ensure(2 + len * 4);
		mBuffer.putShort((short) len);
		for (int i = 0; i < len; i++) {
			mBuffer.putInt(a[i]);
		}
	}

	public int popInt() {
		return mBuffer.getInt();
	}

	public short popShort() {
		return mBuffer.getShort();
	}

	public long popInt64() {
		return mBuffer.getLong();
	}

	public boolean popBool() {
		return mBuffer.get() != 0;
	}

	public String popString16() {
		byte[] b = new byte[mBuffer.getShort() & 0xFFFF];
		mBuffer.get(b);
		return new String(b, java.nio.charset.StandardCharsets.UTF_8);
	}

	public byte[] popBytes() {
		int len = mBuffer.getInt();
		if (len < 0 || len > mBuffer.remaining()) {
			throw new java.nio.BufferUnderflowException();
		}
		byte[] b = new byte[len];
		mBuffer.get(b);
		return b;
	}

	public int[] popIntArray() {
		int[] a = new int[mBuffer.getShort() & 0xFFFF];
		for (int i = 0; i < a.length; i++) {
			a[i] = mBuffer.getInt();
		}
		return a;
	}
}
