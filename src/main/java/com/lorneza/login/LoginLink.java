/*
 * Owns the ProtoLink socket to the login server on behalf of LoginMgr: it connects, sends login
 * and ping packets, and schedules reconnects with a growing delay. The link callbacks onConnected,
 * onDisconnected and onData are wrapped in tasks and posted to ProtoHPWorker, so LoginMgr handles
 * them on that worker. Once connected, ConnectedTask arms TIMER_PING. startLogin sends a login and
 * arms TIMER_LOGIN, whose ticks resend it up to three times before the link is closed and reported
 * lost. mRetry is shared by reconnects and login retries and selects the reconnect delay.
 */
package com.lorneza.login;

import com.lorneza.login.proto.PLoginByPassport;
import com.lorneza.login.proto.PLoginByUid;
import com.lorneza.login.proto.PPing;
import com.lorneza.login.task.BaseTask;
import com.lorneza.login.task.ProtoTask;
import com.lorneza.login.util.NetMonitor;
import com.lorneza.protobase.IProtoLinkHandler;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoHPWorker;
import com.lorneza.protobase.ProtoLink;
import com.lorneza.protobase.ProtoLog;

import java.util.Calendar;

public class LoginLink implements IProtoLinkHandler
{	
	/**
	 * Timer ids passed to ProtoLink.addTimer and handed back as id in onTimer.
	 */
	public static final int TIMER_PING = 0;
	public static final int TIMER_LOGIN = 1;
	
	/**
	 * Two minutes: the ping timer interval, and also the reconnect delay once the retry table is
	 * exhausted.
	 */
	public static final int INTERVAL_PING = 2 * 60 * 1000;
	
	private LoginMgr mLoginMgr = null;
	private ProtoLink mLink = null;
	
	/**
	 * Last target given to connect or reconnect.
	 */
	private String mIP = null;
	private int mPort = 0;
	private boolean mLogining = false;
	/**
	 * Counts reconnect attempts plus failed login ticks, and getDelay uses it as an index;
	 * immediate reconnects and stopLogin reset it.
	 */
	private int mRetry = 0;
	/**
	 * Resends within the current login attempt; startLogin resets it.
	 */
	private int mLoginRetry = 0;
	
	public class ConnectedTask extends BaseTask 
	{
		private LoginMgr mMgr = null;
		
		public ConnectedTask(LoginMgr mgr)
		{
			super("LoginLink.ConnectedTask");
			mMgr = mgr;
		}
		
		/**
		 * Notifies LoginMgr before arming the ping timer, so an exception from onConnected is
		 * logged and leaves the timer unarmed.
		 */
		public void run()
		{
			ProtoLog.log("LoginLink.ConnectedTask.run.");
			
			try
			{
				mMgr.onConnected();
				mLink.addTimer(TIMER_PING, INTERVAL_PING);
			}
			catch (Exception e)
			{
				ProtoLog.error("LoginLink.ConnectedTask.run, e=" + e.getMessage());
			}
		}
	}
	
	public class DisconnectedTask extends BaseTask 
	{
		private LoginMgr mMgr = null;
		
		public DisconnectedTask(LoginMgr mgr)
		{
			super("LoginLink.DisconnectedTask");
			mMgr = mgr;
		}
		
		/**
		 * Stops pings before telling LoginMgr that the link is gone.
		 */
		public void run()
		{
			ProtoLog.log("LoginLink.DisconnectedTask.run.");
			
			try
			{
				mLink.removeTimer(TIMER_PING);
				mMgr.onDisconnected();
			}
			catch (Exception e)
			{
				ProtoLog.error("LoginLink.DisconnectedTask.run, e=" + e.getMessage());
			}
		}
	}
	
	public LoginLink(LoginMgr mgr)
	{
		mLoginMgr = mgr;
		mLink = null;
	}
	
	private ReconnectTask mReconTask = null;
	/**
	 * True while a ReconnectTask is queued, which stops reconnect from queueing a second one.
	 */
	private boolean mReconnTaskPosted = false;
	public class ReconnectTask extends BaseTask 
	{
		private LoginMgr mLoginMgr = null;
		
		public ReconnectTask(LoginMgr mgr)
		{
			super("LoginLink.ReconnectTask");
			
			mLoginMgr = mgr;
		}
		
		/**
		 * Clears the posted flag first, so a reconnect call made during or after this run can
		 * queue again. It returns without rescheduling when already connected, kicked off or
		 * without network. Otherwise it closes the old link before opening a new one to the
		 * LoginInfo target.
		 */
		public void run()
		{
			ProtoLog.log("LoginLink.ReconnectTask.run");
			
			try
			{
				mReconnTaskPosted = false;
				
				if (mLoginMgr.getLoginLink().isConnected())
				{
					ProtoLog.log("LoginLink.ReconnectTask.run, already connected.");
					return;
				}
				
				if (mLoginMgr.getStatus() == LoginSDK.STATUS_KICKOFF)
				{
					ProtoLog.log("LoginLink.ReconnectTask.run, status==STATUS_KICKOFF, do nothing.");
					return;
				}
				
				int nettype = NetMonitor.detectNetwork(mLoginMgr.getSDK().getContext());
				ProtoLog.log("LoginLink.ReconnectTask.run, ip=" + mIP + ", nettype=" + nettype);
				
				if (nettype != ProtoConst.NetType.NET_NONE)
				{
					ProtoLog.log("LoginLink.ReconnectTask.run, really connect.");
					
					mLoginMgr.getLoginLink().close();
					mLoginMgr.getLoginLink().connect(mLoginMgr.getLoginInfo().ip, mLoginMgr.getLoginInfo().port);
					mLoginMgr.getStat().onStartLogin();
				}
				else
				{
					ProtoLog.log("LoginLink.ReconnectTask.run, net=NONE, do nothing");
					return;
				}
			}
			catch (Exception e)
			{
				ProtoLog.error("LoginLink.ReconnectTask.run, e=" + e.getMessage());
			}
		}
	}
	
	/**
	 * mRetry++ runs inside the log call, so the log shows the old count; going from 4 to 5 then
	 * triggers testLbs, as does each later multiple of five. The count rises even when a task is
	 * already queued. With immediate, mRetry drops to 0 and the delay is 100 ms.
	 */
	public void reconnect(boolean immediate)
	{
		ProtoLog.log("LoginLink.reconnect, retry=" + mRetry++);
		
		if (mRetry % 5 == 0 && mRetry > 0)
		{
			ProtoLog.log("LoginLink.reconnect, testLbs for retry=" + mRetry);
			mLoginMgr.testLbs();
		}
		
		if (mReconnTaskPosted)
		{
			ProtoLog.error("LoginLink.reconnect, mReconnTaskPosted==true, do nothing.");
			return;
		}
		
		if (immediate)
		{
			mRetry = 0;
		}
		
		mIP = mLoginMgr.getLoginInfo().ip;
		mPort = mLoginMgr.getLoginInfo().port;
		
		int delay = getDelay();
		ProtoLog.log("LoginLink.reconnect, ip/port/delay=" + mIP + "/" + mPort + "/" + delay);
		
		if (mReconTask == null)
		{
			mReconTask = new ReconnectTask(mLoginMgr);
		}
		
		ProtoHPWorker.getInstance().post(mReconTask, delay);
		mReconnTaskPosted = true;
	}
	
	/**
	 * When the current link is connected to the same target, it only reruns onConnected, which
	 * posts another ConnectedTask. Otherwise a new ProtoLink replaces mLink; ReconnectTask calls
	 * close before calling this.
	 */
	public void connect(String ip, int port)
	{
		ProtoLog.log("LoginLink.connect, ip/port=" + ip + ":" + port);
		
		if (mLink != null && mLink.isConnected() && mIP == ip && mPort == port)
		{
			ProtoLog.log("MSessLink.connect, already connected.");
			onConnected();
			return;
		}
		
		mIP = ip;
		mPort = port;
		
		mLink = new ProtoLink(true, this, false);
		mLink.connect(ip, port);
	}
	
	/**
	 * Returns false when no link is connected. Otherwise it sends the first login at once and arms
	 * TIMER_LOGIN with 5000, and onTimer handles the resends.
	 */
	public boolean startLogin()
	{
		ProtoLog.log("LoginLink.startLogin");
		
		if (mLink == null || !mLink.isConnected())
		{
			ProtoLog.error("LoginLink.startLogin, mLink==null.");
			return false;
		}
		
		login();
		
		mLoginRetry = 0;
		mLink.addTimer(TIMER_LOGIN, 5000);
		mLogining = true;
		
		return true;
	}
	
	/**
	 * Resetting mRetry makes the next reconnect start from the shortest delay.
	 */
	public void stopLogin()
	{
		if (mLink != null)
		{
			mLink.removeTimer(TIMER_LOGIN);
		}
		
		mLogining = false;
		mRetry = 0;
	}
	
	/**
	 * A uid of 0 means none is known yet, so the passport login is used; an empty passport or
	 * device is logged, but the packet is still sent.
	 */
	private void login()
	{
		ProtoLog.log("LoginLink.login.");
		
		if (mLink == null || !mLink.isConnected())
		{
			ProtoLog.error("LoginLink.login, not connected.");
		}
		else
		{
			int uid = LoginMyInfo.getInstance().getUid();
			
			if (uid == 0)
			{
				PLoginByPassport req = new PLoginByPassport();
				req.passport = LoginMyInfo.getInstance().getPassport();
				req.password = LoginMyInfo.getInstance().getPassword();
				req.device = LoginMyInfo.getInstance().getDeviceModel();
				req.device_id = LoginMyInfo.getInstance().getDevice();
				req.version = LoginMyInfo.getInstance().getAppVersion();
				req.os = LoginMyInfo.getInstance().getOS();
				
				if (req.passport == null || req.passport.length() == 0
						|| req.device == null || req.device.length() == 0)
				{
					ProtoLog.error("LoginLink.login, passport or device==null");
				}
				
				send(req.marshall());
			}
			else
			{
				PLoginByUid req = new PLoginByUid();
				req.uid = uid;
				req.password = LoginMyInfo.getInstance().getPassword();
				req.device = LoginMyInfo.getInstance().getDeviceModel();
				req.device_id = LoginMyInfo.getInstance().getDevice();
				req.version = LoginMyInfo.getInstance().getAppVersion();
				req.os = LoginMyInfo.getInstance().getOS();
				
				send(req.marshall());
			}
		}
	}
	
	/**
	 * Removes both timers and drops mLink, so later sends return false until connect runs again.
	 */
	public void close()
	{
		ProtoLog.log("LoginLink.close.");
		
		if (mLink != null)
		{
			mLink.close();
			mLink.removeTimer(TIMER_PING);
			mLink.removeTimer(TIMER_LOGIN);
			mLink = null;
		}
	}
	
	public boolean send(byte[] data)
	{
		return send(data, 0, data.length);
	}
	
	/**
	 * Returns false when mLink is null or not connected; true means the data was handed to
	 * ProtoLink.
	 */
	public boolean send(byte[] buf, int offset, int count)
	{
		boolean ret = false;
		
		if (mLink == null)
		{
			ProtoLog.error("LoginLink.send, mLink==null, len=" + count);
		}
		else
		{
			if (mLink.isConnected())
			{
				mLink.send(buf, offset, count);
				ret = true;
			}
		}
		
		return ret;
	}
	
	public boolean isConnected()
	{
		return (mLink == null ? false : mLink.isConnected());
	}
	
	public void onConnected() 
	{
		ProtoLog.log("LoginLink.onConnected.");
		
		ConnectedTask task = new ConnectedTask(mLoginMgr);
		ProtoHPWorker.getInstance().post(task);
	}
	
	public void onDisconnected() 
	{
		ProtoLog.log("LoginLink.onDisconnected.");
		
		DisconnectedTask task = new DisconnectedTask(mLoginMgr);
		ProtoHPWorker.getInstance().post(task);
	}
	
	public void onTimer(int linkid, int id) 
	{
		if (id == TIMER_PING)
		{
			int uid = LoginMyInfo.getInstance().getUid();
			
			// Pings only once a uid is known.
			if (uid == 0)
			{
				return;
			}
			
			long now = System.currentTimeMillis();
			// A stamp of 0 means no server ping has been recorded yet, so it never counts as a
			// timeout.
			long timer = mLoginMgr.getLastPingStamp();
			
			// no ping from the server for 5 minutes: treat the link as lost
			if (now - mLoginMgr.getLastPingStamp() >= 5 * 60 * 1000 && timer != 0)
			{
				ProtoLog.log("LoginLink.onTimer, on Ping from server, reconnect.");
				onDisconnected();
			}
			else
			{
				PPing ping = new PPing();
				ping.uid = uid;
				ping.stamp = 0;
				send(ping.marshall());
				ProtoLog.log("LoginLink.onTimer, ping!!!!");
			}
		}
		else if (id == TIMER_LOGIN)
		{
			// While a login is in progress, each tick adds to both mRetry and mLoginRetry. Ticks 1
			// to 3 resend the login, and tick 4 closes the link and reports a disconnection.
			if (mLogining)
			{
				mRetry++;
				mLoginRetry++;
				
				if (mLoginRetry <= 3)
				{
					login();
				}
				else
				{
					if (mLink != null)
					{
						mLink.removeTimer(TIMER_PING);
						mLink.removeTimer(TIMER_LOGIN);
						mLink.close();
					}
					
					onDisconnected();
				}
			}
		}
	}
	
	/**
	 * Stamps each packet with its arrival time before queueing it for LoginMgr on ProtoHPWorker.
	 */
	public void onData(int uri, byte[] data) 
	{
		
		ProtoTask task = new ProtoTask(mLoginMgr, 
				Calendar.getInstance().getTimeInMillis(), uri, data);
		ProtoHPWorker.getInstance().post(task);
	}
	
	/**
	 * Wait before the next reconnect: mRetry 0 gives 100 ms, 1 to 3 give 1 s, 4 gives 3 s, 5 and 6
	 * give 5 s, 7 gives 15 s, 8 gives 30 s, 9 gives 60 s, 10 and 11 give 2 min, and anything above
	 * 11 gives INTERVAL_PING, also 2 min.
	 */
	private int getDelay()
	{
		int[] delays = { 
				100, 
				1 * 1000, 
				1 * 1000, 
				1 * 1000, 
				3 * 1000, 
				5 * 1000, 
				5 * 1000, 
				15 * 1000, 
				30 * 1000, 
				60 * 1000, 
				2 * 60 * 1000,
				2 * 60 * 1000,
				2 * 60 * 1000	
		};
		
		if (mRetry <= 11)
		{
			return delays[mRetry];
		}
		else
		{
			return INTERVAL_PING;
		}
	}
}
