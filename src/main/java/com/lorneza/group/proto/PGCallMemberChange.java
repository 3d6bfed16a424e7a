/*
 * Decodes a gid followed by two count-prefixed int lists, adds then dels, each count read as a
 * short.
 */
package com.lorneza.group.proto;

import com.lorneza.protobase.ProtoPacket;

public class PGCallMemberChange extends ProtoPacket{
	public long gid = 0;
	public int[] adds = null;
	public int[] dels = null;

	@Override
	public void unmarshall(byte[] buf) 
	{
		super.unmarshall(buf);
		gid = this.popInt64();
		
		short add_count = this.popShort();
		// When a count is zero or negative the array stays null rather than empty, so readers must
		// check for null.
		if(add_count > 0)
		{
			adds = new int[add_count];
			for(int i = 0; i < add_count; i++)
			{
				adds[i] = this.popInt();
			}
		}

		// The del count is read only after every add entry has been popped.
		short del_count = this.popShort();
		if(del_count > 0)
		{
			dels = new int[del_count];
			for(int i = 0; i < del_count; i++)
			{
				dels[i] = this.popInt();
			}
		}
	}
}
