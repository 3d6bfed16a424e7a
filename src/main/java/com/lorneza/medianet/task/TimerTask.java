/*
 * Repeating timer task that calls an ITimerListener's onTimer every interval until TimerMgr no
 * longer holds its id or its lifetime passes the timeout. The five-argument constructor registers
 * a fresh unique id with TimerMgr. run() checks that registration before firing, then either
 * reposts itself on the manager's worker or reports a timeout.
 */
package com.lorneza.medianet.task;

import com.lorneza.medianet.MNetMgr;
import com.lorneza.medianet.utils.ITimerListener;
import com.lorneza.medianet.utils.TimerID;
import com.lorneza.medianet.utils.TimerMgr;
import com.lorneza.protobase.ProtoLog;

public class TimerTask extends MNetTask
{
	public static final int TIMEOUT_DEF = 10 * 1000;
	
	/**
	 * Counter shared by all instances; each call to the five-argument constructor takes the next
	 * value.
	 */
	private static int sTimerUniqueId = 0;
	
	private TimerID mId;
	private MNetMgr mMgr;
	private ITimerListener mListener;
	private int mUniqueId;
	private int mInterval;
	private int mTimeout;
	
	public TimerTask()
	{
		super("TimerTask");
	}
	
	public TimerTask(TimerID id, MNetMgr mgr, ITimerListener listener, int interval, int timeout)
	{
		super("TimerTask");
		
		mUniqueId = sTimerUniqueId++;
		mId = id;
		mMgr = mgr;
		mListener = listener;
		mInterval = interval;
		mTimeout = timeout;
		
		TimerMgr.getInstance().onNewTimer(mUniqueId, mId);
	}
	
	public TimerTask(TimerID id, MNetMgr mgr, ITimerListener listener, int interval)
	{
		this(id, mgr, listener, interval, TIMEOUT_DEF);
	}
	
	@Override
	public void run()
	{
		super.run();
		
		if (!TimerMgr.getInstance().isTimerDone(mUniqueId))
		{
			mListener.onTimer(mId);

			// A timeout of 0 disables expiry. Otherwise, once getLifeTime() exceeds mTimeout, the
			// listener gets onTimeout and the id is removed, so the task stops reposting.
			if (mTimeout != 0 && getLifeTime() > mTimeout)
			{
				ProtoLog.log("TimerTask.run, [timerout] mUniqueId=" + mUniqueId + ", mId=" + mId);
				
				mListener.onTimeout(mId);
				TimerMgr.getInstance().onTimeout(mUniqueId);
			}
			else
			{
				mMgr.getWorker().post(this, mInterval);
			}
		}
	}
}
