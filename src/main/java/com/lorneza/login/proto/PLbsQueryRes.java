/*
 * Decodes a lookup reply made of isp and area followed by a 16-bit count of PProxyInfo entries.
 */
package com.lorneza.login.proto;

import com.lorneza.login.base.proto.PProxyInfo;
import com.lorneza.protobase.ProtoPacket;

public class PLbsQueryRes extends ProtoPacket {
	public int isp = 0;
	public int area = 0;
	public PProxyInfo[] logins = null;
	
	@Override
	public void unmarshall(byte[] buf) {
		super.unmarshall(buf);
		
		isp = popInt();
		area = popInt();
		short num = popShort();
        // A count of zero leaves logins null rather than an empty array, so callers must check for
        // null.
        if(num != 0)
        {
            logins = new PProxyInfo[num];
            for(short i = 0 ; i < num ; i++)
            {
                logins[i] = new PProxyInfo();
                // Each entry is decoded from this packet's own buffer, so the entries are read
                // back to back after the count.
                logins[i].unmarshall(this.getBuffer());
                
            }
        }
        

	}
}
