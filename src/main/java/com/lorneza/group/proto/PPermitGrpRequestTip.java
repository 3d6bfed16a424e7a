/*
 * Encodes and decodes an int64 gid followed by the ints optUid, reqUid and stamp; marshall and
 * unmarshall use the same order.
 */
package com.lorneza.group.proto;

import com.lorneza.protobase.ProtoPacket;

public class PPermitGrpRequestTip extends ProtoPacket {
	public long gid = 0;
	public int optUid = 0;
	public int reqUid = 0;
	public int stamp = 0;
	

	/**
	 * Leaves every field at zero; set them before calling marshall.
	 */
	public PPermitGrpRequestTip(){
		
	}
	
	@Override
	public byte[] marshall() 
	{
		setUri(32833558);
		pushInt64(gid);
		pushInt(optUid);
		pushInt(reqUid);
		pushInt(stamp);
		
		return super.marshall();
	}
	
	@Override
	public void unmarshall(byte[] buf) 
	{
		super.unmarshall(buf);
		
		gid = this.popInt64();
		optUid = this.popInt();
		reqUid = this.popInt();
		stamp = this.popInt();
	}
}
