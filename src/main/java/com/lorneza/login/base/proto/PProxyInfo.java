/*
 * Reads one proxy entry from a buffer: after the base packet fields come name, ip, port, svid,
 * isp, area, load, load_max, key and stamp, in the sender's fixed order.
 */
package com.lorneza.login.base.proto;

import com.lorneza.protobase.ProtoPacket;

import java.nio.ByteBuffer;

public class PProxyInfo extends ProtoPacket {
	
	public String name;
	public String ip;
	public int stamp;
	public short port;
	public short svid;
	public int isp;
	public int area;
	public int load;
	public int load_max;
	public String key = null;
	
	
	@Override
    public void unmarshall(ByteBuffer buff) {
        super.unmarshall(buff);
        this.name = popString16();
        this.ip = popString16();
        this.port = popShort();
        this.svid = popShort();
        this.isp = popInt();
        this.area = popInt();
        this.load = popInt();
        this.load_max = popInt();
        this.key = popString16();
        // stamp is read last although it is declared third, because the wire order, not the
        // declaration order, decides the reads.
        this.stamp = popInt();
    }
	

   

}
