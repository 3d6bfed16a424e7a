/*
 * Decodes a gid then two short-counted int lists, adds and dels, in that order.
 */
package com.lorneza.group.proto;

import com.lorneza.protobase.ProtoPacket;

public class PGMemberSync extends ProtoPacket{
	public long gid = 0;
	public int[] adds = null;
	public int[] dels = null;
	
	@Override
	public void unmarshall(byte[] buf) 
	{
		super.unmarshall(buf);
		gid = this.popInt64();
		
		int i;
		short add_count = this.popShort();
		// A count of zero or less leaves the array null, not empty.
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
	}
}
