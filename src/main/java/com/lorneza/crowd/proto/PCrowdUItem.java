/*
 * One crowd member as a uid plus a map of numbered string properties, written into a parent
 * packet's buffer rather than as a packet of its own.
 */
package com.lorneza.crowd.proto;

import com.lorneza.protobase.ProtoPacket;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 人群成员信息
 */
public class PCrowdUItem extends ProtoPacket
{
	// 属性的定义
	public static final short ITEM_NICK = 0x01;
	public static final short ITEM_LOT = 0x02;
	public static final short ITEM_LAT = 0x03;
	public static final short ITEM_ADDR = 0x04;			
	
	/*
	 * 用户uid
	 */
	public int 				uid;
	/*
	 * 属性id map
	 */
	public HashMap<Short, String> props;
	
	/**
	* 构造方法
	*/
	public PCrowdUItem()
	{
		this.uid   = 0;
		this.props = new HashMap<Short, String>();
	}

	@Override
	public void marshall(ByteBuffer bf)
	{
		super.marshall(bf);
		
		this.pushInt(uid);
		
		Set<Short> set = props.keySet();
		int len = set.size();
		// Property pairs follow the count in HashMap order, which is not fixed, so readers must
		// not depend on the order of pairs.
		this.pushShort((short) len);
		Iterator<?> it = set.iterator();
		while (it.hasNext())
		{
			short key = (Short)it.next();
			String val = props.get(key);
			this.pushShort(key);
			this.pushString16(val);
		}		
	}
	
	@Override
	public void unmarshall(ByteBuffer bf)
	{
		super.unmarshall(bf);
		
		this.uid = popInt();
		
		short len = this.popShort();
		for (int i = 0; i < len; i++)
		{
			short key = this.popShort();
			String val = this.popString16();
			
			// A repeated key keeps the last value read.
			this.props.put(key, val);
		}
	}
}
