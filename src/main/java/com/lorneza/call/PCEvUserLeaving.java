package com.lorneza.call;

import com.lorneza.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * Call event 1310745: the leaving uid. Both overloads read the same single int.
 */
public class PCEvUserLeaving extends ProtoPacket {
	public int uid = 0;

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		uid = popInt();
	}

	@Override
	public void unmarshall(ByteBuffer buf) {
		super.unmarshall(buf);
		uid = popInt();
	}
}
