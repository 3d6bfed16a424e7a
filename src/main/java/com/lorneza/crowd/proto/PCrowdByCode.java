/*
 * Request packet that writes the crowd code and then the nested start member into the same buffer,
 * and reads them back in that order.
 */
package com.lorneza.crowd.proto;

import com.lorneza.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * 接口0x150003
 * @ 拉取人群接口，拉取人群接口，可以根据之前的人群码，也可以根据地点拉取人群
 *
 */
public class PCrowdByCode extends ProtoPacket
{
	/*
	 * 人群码，第一个人群的时候，拉取附近人为0，否则为当前的人群码
	 */
	public int		 			   code;
	/*
	 * 拉取人群起始位置
	 */
	public PCrowdUItem 			   user;
	
	/**
	* 构造方法
	*/
	public PCrowdByCode()
	{
		this.code 	  = 0;
		this.user	  = new PCrowdUItem();
	}
	
	@Override
	public byte[] marshall()
	{
		this.setUri(0x150003);

		// 人群码
		this.pushInt(code);
		// 拉取人群起始位置范围
		ByteBuffer bf = this.getBuffer();
		// The member is written through the packet's own buffer, so its bytes follow the code
		// directly.
		user.marshall(bf);

		return super.marshall();
	}
	
	@Override
	public void unmarshall(byte[] body)
	{
		super.unmarshall(body);
		
		// 人群码
		this.code = popInt();
		// 拉取人群起始位置范围
		ByteBuffer bf = this.getBuffer();
	    user.unmarshall(bf);	
	}
}
