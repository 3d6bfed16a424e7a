/*
 * Call start packet with one layout for both directions: cid, caller, callee, sid, ip, port,
 * stamp, then the callee list. Decoding an encoded packet therefore restores every field.
 */
package com.lorneza.call;

import com.lorneza.protobase.ProtoPacket;

public class PCallStart extends ProtoPacket {
	public long cid = 0; // 通话id,该id 为通话唯一 id
	public int caller = 0; // 请求呼叫的 UID
	public int callee = 0; // 被叫 UID
	public int sid = 0; // 通话房间
	public int ip = 0; // 通话 IP(int 型)
	public short port = 0; // 通话端口
	public int stamp = 0; // 本次通话的接听时限
	public int[] callees = null; // 该字段可以不存在，多用于构建三方通话
	
	public byte[] marshall() {
		setUri(1310722);
		pushInt64(cid);
		pushInt(caller);
		pushInt(callee);
		pushInt(sid);
		pushInt(ip);
		// The port travels as a signed short, so a port above 32767 reads back negative; for
		// example, 40000 becomes -25536.
		pushShort(port);
		pushInt(stamp);
		pushIntArray(callees);
		return super.marshall();
	}

	public void unmarshall(byte[] body) {
		super.unmarshall(body);

		cid = popInt64();
		caller = popInt();
		callee = popInt();
		sid = popInt();
		ip = popInt();
		port = popShort();
		stamp = popInt();
		callees = popIntArray();
	}
}
