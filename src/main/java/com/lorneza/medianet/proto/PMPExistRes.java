package com.lorneza.medianet.proto;

import com.lorneza.protobase.ProtoPacket;

/**
 * Reply to PMPExistReq (uri 0x200CB): res, then the sid and seq asked about, then the user count.
 */
public class PMPExistRes extends ProtoPacket {
	public int res = 0;
	public int sid = 0;
	public int seq = 0;
	public int users = 0;

	@Override
	public byte[] marshall() {
		setUri(0x000200CB);
		pushInt(res);
		pushInt(sid);
		pushInt(seq);
		pushInt(users);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		res = popInt();
		sid = popInt();
		seq = popInt();
		users = popInt();
	}
}
