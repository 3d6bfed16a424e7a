/*
 * Decodes a join reply: gid, res, sid, port and ip, then a count-prefixed list of uid and status
 * pairs collected into uids.
 */
package com.lorneza.group.proto;

import android.annotation.SuppressLint;

import com.lorneza.protobase.ProtoPacket;

import java.util.HashMap;

public class PGCallJoinRes extends ProtoPacket {
	public long gid = 0;
	public int res = 0;
	public int sid = 0;
	public String ip = null;
	public short port = 0;
	
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer, Short> uids = new HashMap<Integer, Short>();
	
	@Override
	public void unmarshall(byte[] buf) 
	{
		super.unmarshall(buf);
		gid = this.popInt64();
		res = this.popInt();
		sid = this.popInt();
		port = this.popShort();
		ip = this.popString16();
		
		short usr_count = this.popShort();
		// A zero or negative count skips the list, leaving uids empty.
		if(usr_count > 0)
		{
			for(int i = 0; i < usr_count; i++)
			{
				int uid = this.popInt();
				short status = this.popShort();
				
				// A zero uid is still popped with its status, keeping later reads aligned, but is
				// not stored; a repeated uid keeps its last status.
				if(uid != 0)
				{
					uids.put(uid, status);
				}
			}
		}
	}
}
