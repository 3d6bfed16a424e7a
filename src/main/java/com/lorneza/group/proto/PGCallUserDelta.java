/*
 * Decodes a gid and a short-counted list of uid and status pairs into the uids map.
 */
package com.lorneza.group.proto;

import android.annotation.SuppressLint;

import com.lorneza.protobase.ProtoPacket;

import java.util.HashMap;

public class PGCallUserDelta extends ProtoPacket {
	public long gid = 0;
	
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer, Short> uids = new HashMap<Integer, Short>();
	
	@Override
	public void unmarshall(byte[] buf) 
	{
		super.unmarshall(buf);
		gid = this.popInt64();
		short usr_count = this.popShort();
		// No count check is needed: a zero or negative count skips the loop and leaves uids empty.
		for(int i = 0; i < usr_count; i++)
		{
			int uid = this.popInt();
			short status = this.popShort();
			
			// A zero uid is popped but not stored; a duplicate uid overwrites its earlier status.
			if(uid != 0)
			{
				uids.put(uid, status);
			}
		}
	}
}
