package com.lorneza.protobase;

/**
 * A bulletin from the server, and when this client received and read it.
 */
public class ProtoBulletinInfo {
	public int id = 0;
	public int type = 0;
	public String title = null;
	public String descp = null;
	public String content = null;
	public String inner_url = null;
	public int ts = 0; // server stamp
	public long recvStamp = 0;
	public int read = 0;
}
