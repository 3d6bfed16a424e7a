/*
 * Checks whether a session exists on a host by sending a marshalled PMPExistReq over UDP and
 * waiting for a PMPExistRes. run() makes up to three send-and-receive attempts and checks the
 * reply header before decoding it. Every outcome goes to reportResult, which wraps it in a
 * TestSessResultTask for the ProtoHPWorker singleton. Failures carry code 1, and a decoded reply
 * carries its own res and users.
 */
package com.lorneza.medianet.task;

import com.lorneza.medianet.MNetMgr;
import com.lorneza.medianet.proto.PMPExistReq;
import com.lorneza.medianet.proto.PMPExistRes;
import com.lorneza.protobase.ProtoHPWorker;
import com.lorneza.protobase.ProtoLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

public class TestSessTask extends MNetTask
{
	private MNetMgr mMgr = null;
	private long mStamp = 0;
	private int mPeer = 0;
	private String mStrIP = null;
	private short mPort = 0;
	private int mSid = 0;
	private int mType = 0;
	
	public TestSessTask(MNetMgr mgr, long stamp, int peer, String ip, short port, int sid, int type)
	{
		super("TestSessTask");
		mMgr = mgr;
		mStamp = stamp;
		mPeer = peer;
		mStrIP = ip;
		mPort = port;
		mSid = sid;
		mType = type;
	}
	
	@Override
	public void run()
	{
		super.run();
		
		ProtoLog.log("TestSessTask.run, ip=" + mStrIP + ", sid=" + mSid);
		
		PMPExistReq req = new PMPExistReq();
		req.sid = mSid;
		req.seq = 0;
		// The request is marshalled once before the loop, so every attempt resends the same bytes
		// with seq 0.
		byte[] buf = req.marshall();
		
		DatagramSocket socket = null;
		// Each attempt opens a fresh socket. A 5 s receive timeout moves on to the next attempt,
		// while any other exception reports a failure and ends the task.
		for (int i = 0; i < 3; i++) {
			try
			{
				socket = new DatagramSocket();
				InetAddress addr = InetAddress.getByName(mStrIP);
				// The port is stored as a signed short, and masking restores the unsigned value: a
				// stored -15536 becomes 50000.
				DatagramPacket pkg = new DatagramPacket(buf, buf.length, addr, mPort & 0xFFFF);
				socket.setSoTimeout(5000);
				socket.send(pkg);
				
				byte[] resbuf = new byte[1024];
				DatagramPacket pkgres = new DatagramPacket(resbuf, resbuf.length);
				socket.receive(pkgres);
				
				// Limiting the buffer to the received length keeps the getInt calls below within
				// the bytes that arrived; both reads are big-endian, the ByteBuffer default.
				ByteBuffer bf = ByteBuffer.wrap(resbuf);
				bf.limit(pkgres.getLength());
				// Fewer than 8 bytes cannot hold the two int header fields, so code 1 is reported
				// for this attempt and the loop continues.
				if (pkgres.getLength() < 8) 
				{
					ProtoLog.error("TestSessTask.run, invalid response.");
					reportResult(1, mSid, mType, 0);
					socket.close();
				}
				else
				{
					int len = bf.getInt();
					int uri = bf.getInt();
					if (len < 20) 
					{
						ProtoLog.error("TestSessTask.run, invalid response, len=" + len);
						reportResult(1, mSid, mType, 0);
						socket.close();
					}
					else
					{
						// Only a reply whose uri equals 131275 with a length field of at least 20
						// is unmarshalled, and it ends the task.
						if (uri == 131275)
						{
							PMPExistRes res = new PMPExistRes();
							res.unmarshall(resbuf);
							
							ProtoLog.log("TestSessTask.run, res=" + res.res + ", sid=" + res.sid + ", seq=" + res.seq);
							reportResult(res.res, mSid, mType, res.users);
							socket.close();
							
							return;
						}
						else
						{
							ProtoLog.error("TestSessTask.run, invalid response, uri=" + uri);
							reportResult(1, mSid, mType, 0);
							socket.close();
						}
					}
				}
			}
			catch(SocketTimeoutException e)
			{
				ProtoLog.log("TestSessTask.run, timeout.");
				socket.close();
			}
			catch(Exception e)
			{
				ProtoLog.error("TestSessTask.run, exception=" + e.getMessage());
				if (socket != null)
					socket.close();
				reportResult(1, mSid, mType, 0);
				
				return;
			}
		}
		
		reportResult(1, mSid, mType, 0);
	}
	
	/**
	 * Builds a TestSessResultTask from res and users plus the stored stamp, peer, address, sid and
	 * type, and posts it to the ProtoHPWorker singleton.
	 */
	private void reportResult(int res, int sid, int type, int users)
	{
		TestSessResultTask task = new TestSessResultTask(mMgr, res, mStamp, mPeer, mStrIP, mPort, mSid, mType, users);
		ProtoHPWorker.getInstance().post(task);
	}
}
