package com.lorneza.protobase;

/**
 * Link callbacks: connection state changes, incoming packets by type, and timer ticks.
 */
public interface IProtoLinkHandler {
	/**
	 * 连接事件回调
	 */
	public void onConnected();

	/**
	 * 连接断开事件回调
	 */
	public void onDisconnected();

	/**
	 * 收到数据包通知
	 * 
	 * @param type
	 *            数据包类型
	 * @param data
	 *            数据包
	 */
	public void onData(int type, byte[] data);

	/**
	 * 定时器通知
	 * 
	 * @param type
	 *            定时器类型
	 * @param tick
	 *            定时器间隔
	 */
	public void onTimer(int type, int tick);
}
