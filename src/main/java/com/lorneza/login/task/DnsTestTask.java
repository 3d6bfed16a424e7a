/*
 * Picks a login server in two steps. It first resolves the configured DNS name to one address,
 * then asks that address over UDP for a login server and hands the answer to the manager. run
 * calls pingLbsDns, which stores its result in mLbsIP, and then findFatestLoginServer, which reads
 * it.
 */
package com.lorneza.login.task;

import com.lorneza.login.LoginMgr;
import com.lorneza.login.proto.PLvsReq;
import com.lorneza.login.proto.PLvsRes;
import com.lorneza.login.util.DNSResolver;
import com.lorneza.protobase.ProtoLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class DnsTestTask extends BaseTask {

    private LoginMgr mLoginMgr = null;
    private String mDns = null;
    private short mPort = 0;
    private String mLbsIP = null;

    public DnsTestTask(LoginMgr mgr, String dns, short port){
        super("DnsTestTask");
        mLoginMgr = mgr;
        mDns = dns;
        mPort = port;
    }

    @Override
    public void run() {
        super.run();
        mLbsIP = pingLbsDns();
        findFatestLoginServer();
    }

    private String pingLbsDns() {
        DNSResolver dnsRes = new DNSResolver(mDns);
        Thread t = new Thread(dnsRes);
        t.start();
        try {
            // Waits at most 8 seconds for the resolver thread, then reads its result whether or
            // not resolution finished. An interrupt is only logged.
            t.join(8000);
        } catch (InterruptedException e) {
            ProtoLog.log("DnsTestTask.run, exception=" + e.getMessage());
        }
        InetAddress addrs[] = dnsRes.get();
        String hostAddress = null;
        if (addrs == null || addrs.length == 0) {
            // With no addresses, the topcall.server.ip system property is used, or a fixed default
            // address when it is unset.
            hostAddress = System.getProperty("topcall.server.ip", "203.0.113.168");
        } else {
            // rand is 0 to 99, so with three addresses and rand 47 the index is 47 % 3 = 2.
            int rand = (int)(Math.random()*100);
            int idx = rand % addrs.length;
            if (idx >= addrs.length) {
                idx = 0;
            }
            hostAddress = addrs[idx].getHostAddress();
        }
        return hostAddress;
    }

    private void findFatestLoginServer(){
        ProtoLog.log("findFatestLoginServer, mLbsIP=" + mLbsIP);
        if (mLbsIP == null) {
            return;
        }
        // Makes up to three attempts, each waiting up to 3 seconds for a reply. The first reply
        // with a nonzero ip and port goes to setLoginInfo and ends the loop; a timeout, error or
        // zero reply moves on to the next attempt.
        for (int i=0; i<3; i++) {
            try (DatagramSocket   socket = new DatagramSocket()) {
                socket.setSoTimeout(3000);
                socket.connect(new InetSocketAddress(mLbsIP, mPort));
                PLvsReq  req = new PLvsReq();
                byte[] buf = req.marshall();
                byte[] recvbuf = new byte[1024];
                DatagramPacket spacket = new DatagramPacket(buf, buf.length);
                DatagramPacket rpacket = new DatagramPacket(recvbuf, recvbuf.length);
                socket.send(spacket);
                socket.receive(rpacket);
                PLvsRes  res = new PLvsRes();
                res.unmarshall(recvbuf);
                if (res.ip != 0 && res.port != 0) {
                    String ip = intToIp(res.ip);
                    ProtoLog.log("findFatestLoginServer, ip/port=" + ip + ":" + res.port);
                    mLoginMgr.setLoginInfo(ip, res.port);
                    break;
                }
            } catch (Exception e) {
                ProtoLog.error("findFatestLoginServer, exception=" + e.getMessage());
            }
        }
    }

    public static String intToIp(int ipInt) {
        return (ipInt & 255) + "." + ((ipInt >> 8) & 255) + "." +
                ((ipInt >> 16) & 255) + "." + (ipInt >> 24 & 255);
    }
}
