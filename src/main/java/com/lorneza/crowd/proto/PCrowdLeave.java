/*
 * Member-leave packet holding a crowd code and a uid, written and read as two ints in that order
 * after its uri is set.
 */
package com.lorneza.crowd.proto;

import com.lorneza.protobase.ProtoPacket;

//人群成员退出
public class PCrowdLeave extends ProtoPacket {

	public int mCode;
	public int mUid;

	public PCrowdLeave(int code, int uid) {
		mCode = code;
		mUid = uid;
	}

	@Override
	public byte[] marshall() {
		setUri(0x150006);
		pushInt(mCode);
		pushInt(mUid);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		mCode = popInt();
		mUid = popInt();
	}
}
