/*
 * Response packet carrying a result code, the crowd code and a count-prefixed list of members,
 * each encoded as a PCrowdUItem in the shared buffer.
 */
package com.lorneza.crowd.proto;

import com.lorneza.protobase.ProtoPacket;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 接口0x150004
 */
public class PCrowdByCodeRes extends ProtoPacket
{
	/*
	 * 结果码
	 */
	public short 			    resCode;
	/*
	 * 人群码
	 */
	public int		 			code;
	/*
	 * 人群成员
	 */
	public ArrayList<PCrowdUItem> items;
	
	/**
	* 构造方法
	*/
	public PCrowdByCodeRes()
	{
		this.resCode = 0;
		this.code 	  = 0;
		this.items	  = new ArrayList<PCrowdUItem>();
	}
	
	@Override
	public byte[] marshall()
	{
		this.setUri(0x150004);
		
		// 结果码
		this.pushShort(resCode);

		// 人群码
		this.pushInt(code);
		// 人群成员
		short len = (short) this.items.size();
		// The member count is sent as a short before the members, so the reader knows how many
		// items to decode.
		this.pushShort(len);
		for(int i = 0; i < len; ++i)
		{
			PCrowdUItem item = items.get(i);
			ByteBuffer bf = this.getBuffer();
			item.marshall(bf);
		}		
		return super.marshall();
	}
	
	@Override
	public void unmarshall(byte[] body)
	{
		super.unmarshall(body);
		
		// 结果码
		this.resCode = popShort();

		// 人群码
		this.code = popInt();
		// 人群成员
		short len = this.popShort();
		for(int i = 0; i < len; ++i)
		{
			PCrowdUItem item = new PCrowdUItem();
			ByteBuffer bf = this.getBuffer();
			item.unmarshall(bf);
			// Decoded members are appended, so a fresh instance ends up holding exactly the
			// members that were sent.
			this.items.add(item);
		}
	}
}
