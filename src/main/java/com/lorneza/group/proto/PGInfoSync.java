/*
 * Decodes a group info sync: gid and optUid, count-prefixed adds and dels lists, a count-prefixed
 * map of short keys to strings, then a trailing int ts.
 */
package com.lorneza.group.proto;

import android.annotation.SuppressLint;

import com.lorneza.protobase.ProtoPacket;

import java.util.HashMap;

public class PGInfoSync extends ProtoPacket{
	public long gid = 0;
	public int optUid = 0;
	public int[] adds = null;
	public int[] dels = null;
	
	@SuppressLint("UseSparseArrays")
	public HashMap<Short, String> props = new HashMap<Short, String>();
	
	public int ts = 0;
	
	@Override
	public void unmarshall(byte[] buf) 
	{
		super.unmarshall(buf);
		gid = this.popInt64();
		optUid = this.popInt();
		
		// One counter is shared by all three loops; each loop resets it to 0.
		int i;
		short add_count = this.popShort();
		// adds and dels stay null when their count is zero or less.
		if(add_count > 0)
		{
			adds = new int[add_count];
			for(i = 0; i < add_count; i++)
			{
				adds[i] = this.popInt();
			}
		}

		short del_count = this.popShort();
		if(del_count > 0)
		{
			dels = new int[del_count];
			for(i = 0; i < del_count; i++)
			{
				dels[i] = this.popInt();
			}
		}
		
		short usr_count = this.popShort();
		for(i = 0; i < usr_count; i++)
		{
			short key = this.popShort();
			String value = this.popString16();
			
			// A duplicate key overwrites the earlier string.
			props.put(key, value);
		}
		
		// ts follows the map, so every map entry must be popped before it.
		ts = this.popInt();
	}
}
