/*
 * Encodes and decodes an invite carrying group id and name, uid and nick, a flag, a timestamp and
 * a uuid. Wire order is gid, uid, stamp, flag, nick, gname, uuid.
 */
package com.lorneza.group.proto;

import com.lorneza.protobase.ProtoPacket;

public class PGCallInviteReq extends ProtoPacket{
	public long gid = 0;
	public String gname = null;

	public int uid = 0;
	public String nick = null;

	public boolean is_comb = false;
	public long sstamp = 0;
	public String uuid = null;

	public PGCallInviteReq() {

	}

	/**
	 * startGCall is stored in is_comb and ts in sstamp.
	 */
	public PGCallInviteReq(long groupId, String gname, int uid, String nickname, boolean startGCall, long ts,
			String uuid) {
		this.gid = groupId;
		this.uid = uid;
		this.sstamp = ts;
		this.is_comb = startGCall;
		this.nick = nickname;
		this.gname = gname;
		this.uuid = uuid;
	}

	/**
	 * 解码
	 */
	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);

		gid = this.popInt64();
		uid = this.popInt();

		// The wire holds whole seconds in an int; multiplying by 1000L in long arithmetic gives
		// milliseconds, so 1700 becomes 1700000.
		sstamp = this.popInt() * 1000L;
		is_comb = this.popBool();

		nick = this.popString16();
		gname = this.popString16();
		uuid = this.popString16();
	}

	/**
	 * 编码
	 */
	@Override
	public byte[] marshall() {
		setUri(917525);

		pushInt64(gid);
		pushInt(uid);

		// Milliseconds are cut down to seconds, dropping the remainder: 1700999 is sent as 1700
		// and decodes as 1700000.
		int temp = (int) (sstamp / 1000L);
		pushInt(temp);

		pushBool(is_comb);

		pushString16(nick);
		pushString16(gname);

		pushString16(uuid);

		return super.marshall();
	}
}
