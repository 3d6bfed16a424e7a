/*
 * Callbacks a link owner implements to receive connection, disconnection, timer and incoming data
 * events.
 */
package com.lorneza.net;

import java.nio.ByteBuffer;

public interface INetLinkHandler {
	void onConnected();
	void onDisconnected();
	void onTimer(int id, int interval); 
	void onData(ByteBuffer data);
}
