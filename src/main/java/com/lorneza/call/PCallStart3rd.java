/*
 * Three-party start packet laid out like PCallStart, except that inviter and invitee come right
 * after cid, caller follows them, and there is no callee field. It ends with the participant list.
 * marshall and unmarshall use one order, so a round trip keeps every field.
 */
package com.lorneza.call;

import com.lorneza.protobase.ProtoPacket;

public class PCallStart3rd extends ProtoPacket {
	public long cid = 0; // 通话id,该id为通话唯一 id
	public int inviter = 0; // 本次三方通话邀请人UID
	public int invitee = 0; // 本次三方通话被邀请人UID
	public int caller = 0; // 本次三方通话主持人(即主叫人)UID
	public int sid = 0; // 通话房间
	public int ip = 0; // 通话IP(int型)
	public short port = 0; // 通话端口
	public int stamp = 0; // 本次通话的时长
	public int[] uids = null;// 所有的与会人员id

	public byte[] marshall() {
		setUri(1310732);

		pushInt64(cid);
		pushInt(inviter);
		pushInt(invitee);
		pushInt(caller);
		pushInt(sid);
		pushInt(ip);
		pushShort(port);
		pushInt(stamp);

		pushIntArray(uids);

		return super.marshall();
	}

	public void unmarshall(byte[] body) {
		super.unmarshall(body);

		cid = popInt64();
		inviter = popInt();
		invitee = popInt();
		caller = popInt();
		sid = popInt();
		ip = popInt();
		port = popShort();
		stamp = popInt();
		uids = popIntArray();
	}
}
