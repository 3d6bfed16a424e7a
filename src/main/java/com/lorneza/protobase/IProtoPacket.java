/*
 * Packets serialize to a fresh byte array or into a caller's ByteBuffer, and fill their fields
 * back from either form.
 */
package com.lorneza.protobase;

import java.nio.ByteBuffer;

public interface IProtoPacket {
	/**
	 * 报文封包，返回封包完成后的二进制数组
	 */
	public byte[] marshall();
	public void marshall(ByteBuffer out);

	/**
	 * 报文解包，把二进制数组解包填充报文成员
	 */
	public  void unmarshall(byte[] data);
	public  void unmarshall(ByteBuffer in);

	/**
	 * 报文清除，把报文中的成员清空，恢复成员为初始值
	 */
	public void clear();
}
