/*
 * Finds a media proxy address for a caller and logs into it. run takes the lookup IP from the
 * ProtoDns cache, else resolves it through pingMLT, else uses ProtoDns' fallback address. It then
 * makes up to five UDP queries to that IP on port 1991. A reply with res 0 stores the proxy
 * address and logs in if status is still CREATING. Cancellation, a nonzero res or five failed
 * attempts end with an onCreateSession error code.
 */
package com.lorneza.medianet.task;

import com.lorneza.medianet.MNetMgr;
import com.lorneza.medianet.MNetStatus;
import com.lorneza.medianet.proto.PLTQueryReq;
import com.lorneza.medianet.proto.PLTQueryRes;
import com.lorneza.medianet.utils.DNSResolver;
import com.lorneza.protobase.ProtoDns;
import com.lorneza.protobase.ProtoLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class MLTTask extends MNetTask  {
	private MNetMgr mMgr = null;
	
	public MLTTask(MNetMgr mgr){
		super("MLTTask");
		mMgr = mgr;
	}
	
	public void run(){
		super.run();
		
		String lt_ip = ProtoDns.getMltIP();
		if(lt_ip == null || lt_ip.length() == 0){
			ProtoLog.log("MLTTask.run, lt_ip==null.");
			lt_ip = pingMLT();
		}
		
		if(lt_ip == null || lt_ip.length() == 0){
			ProtoLog.error("MLTTask.run, lt_ip==null after ping.");
			lt_ip = ProtoDns.getFallbackMltIP();
		}else{
			ProtoLog.log("MLTTask.run, ping mlt.service.example=" + lt_ip);
		}
				
		// Each attempt opens a new socket. An exception, such as the 5000 ms receive timeout, is
		// logged and the loop tries again, so five timeouts take about 25 s before code 100.
		for(int i = 0; i<5; i++){
			// Checked before every attempt, so a cancel takes effect between tries and reports 102
			// instead of 100.
			if(mMgr.getStatus().getStatus() == MNetStatus.eStatus.CANCELING){
				ProtoLog.log("MLTTask.run, status=CANCELING, i=" + i);
				mMgr.getListener().onCreateSession(102, null, (short) 0, 0);
				return;
			}
			@SuppressWarnings("resource")
			DatagramSocket socket = null;
			try {
				socket = new DatagramSocket();
				socket.setSoTimeout(5000);
				socket.connect(new InetSocketAddress(lt_ip, 1991));
				
				PLTQueryReq req = new PLTQueryReq();
				byte []buf = req.marshall();
				
				byte []rbuf = new byte[1024];
				DatagramPacket spacket = new DatagramPacket(buf, buf.length);
				DatagramPacket rpacket = new DatagramPacket(rbuf, rbuf.length);
				socket.send(spacket);
				socket.receive(rpacket);
				socket.close();
				
				PLTQueryRes res = new PLTQueryRes();
				// All 1024 bytes of rbuf are decoded, whatever length rpacket actually received.
				res.unmarshall(rbuf);
				
				ProtoLog.log("MLTTask.run, ip/port=" + res.ip + ":" + res.port);
				
				if(res.res == 0){
					mMgr.getMediaInfo().setMPAddress(res.ip, res.port);
					
					if(mMgr.getStatus().getStatus() == MNetStatus.eStatus.CREATING){
						mMgr.loginMProxy(res.ip, res.port);
					}else{
						ProtoLog.log("MLTTask.run, not in CREATING status, maybe user called leave.");
					}
					
					return;
				}
				
				// a rejecting answer ends the retries
				break;
			} catch (Exception e) {
				ProtoLog.error("MLTTask.run, exception=" + e.getMessage());
			} finally {
				if(socket != null){
					socket.close();
				}
			}
		}
		
		mMgr.getListener().onCreateSession(100, null, (short) 0, 0);
		// Re-resolves the lookup host and updates ProtoDns, so the next MLTTask starts with a
		// fresh cached IP or with none.
		pingMLT(); //for next retry...
	}
		
	/**
	 * Resolves the lookup DNS name on its own thread and waits at most 4000 ms. A non-null result
	 * is stored in the media info and ProtoDns and returned. A null result clears the cached IP
	 * and returns null.
	 */
	private String pingMLT(){
		String ip_str = null;
		DNSResolver dns_res = new DNSResolver(mMgr.getMediaInfo().getLTDns());
		Thread dns_thread = new Thread(dns_res);		
		dns_thread.start();
		
		try {
			dns_thread.join(4000);
		} catch (InterruptedException e) {
			ProtoLog.log("MLTTask.pingMLT, exception=" + e.getMessage());
		}
		InetAddress inet_addr = dns_res.get();
		if(inet_addr != null){
			String lt_ip = inet_addr.getHostAddress();
			mMgr.getMediaInfo().setLTAddress(lt_ip);
			ProtoDns.setMltIP(lt_ip);
			ip_str = inet_addr.getHostAddress();
		}else{
			ProtoDns.setMltIP(null);
		}
			
		return ip_str;
	}
}
