/*
 * Server push naming a crowd code and the member who joined that crowd. marshall and unmarshall
 * both put the code first, followed by the member's bytes in the same buffer.
 */
package com.lorneza.crowd.proto;

import com.lorneza.protobase.ProtoPacket;

import java.nio.ByteBuffer;

/**
 * 接口0x150005
 * @ 当线上有新用户加入当前用户所在的人群时，异步推送
 *
 */
public class PCrowdPush extends ProtoPacket
{
	// 人群码
	public int		 code;
	//人群成员
	public PCrowdUItem user;
	
	/**
	* 构造方法
	*/
	public PCrowdPush()
	{
		this.code   = 0;
		this.user	 = new PCrowdUItem();
	}
	
	@Override
	public byte[] marshall()
	{
		//接口推送编号
		this.setUri(0x150005);

		//人群码
		this.pushInt(code);
		
		// 人群成员
		ByteBuffer bf = this.getBuffer();
		// Writes into the packet's own buffer rather than a separate one.
		user.marshall(bf);

		return super.marshall();
	}
	
	@Override
	public void unmarshall(byte[] body)
	{
		super.unmarshall(body);
		
		//人群码
		this.code = popInt();

		//人群成员
		ByteBuffer bf = this.getBuffer();
		user.unmarshall(bf);
	}
}
