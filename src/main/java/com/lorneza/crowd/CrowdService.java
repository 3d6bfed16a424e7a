/*
 * Tracks the one crowd the user is in: its code, its member count and whether the user has left.
 * isValidPush uses this state to accept or reject a pushed member. releaseInstance resets the
 * state and drops the instance, so the next getInstance builds a fresh one.
 */
package com.lorneza.crowd;

import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoLog;

public class CrowdService
{
	private static final int NUM_LIMIT = 50;
	private int mCurCode = 0;
	private int mCurNumber = 0;
	private boolean mLeave = false;
	/**
	 * volatile lets the double-checked getInstance publish a fully built instance to other
	 * threads.
	 */
	private static volatile CrowdService sInstance = null;
	
	public static CrowdService getInstance()
	{
		if (sInstance == null)
		{
			synchronized (CrowdService.class)
			{
				if (sInstance == null)
				{
					sInstance = new CrowdService();
				}
			}
		}
		return sInstance;
	}
	
	/**
	 * 释放CrowdService实例
	 */
	public static void releaseInstance()
	{
		if(sInstance != null)
		{
			synchronized (CrowdService.class)
			{
				if (sInstance != null)
				{
					sInstance.release();
					sInstance = null;
				}
			}
		}
	}
	
	public synchronized void release()
	{
		mCurCode = 0;
		mCurNumber = 0;
		mLeave = false;
	}
	
	public synchronized void setCurCode(int code)
	{
		mCurCode = code;
	}
	
	public synchronized int getCurCode()
	{
		return mCurCode;
	}
	
	public synchronized void setCurNumber(int num)
	{
		mCurNumber = num;
	}
	
	public synchronized int getCurNumber()
	{
		return mCurNumber;
	}
	
	public synchronized void setLeave(boolean leave)
	{
		mLeave = leave;
	}
	
	public synchronized boolean getLeave()
	{
		return mLeave;
	}
	
	public synchronized void init(int code)
	{
		mCurCode = code;
		mCurNumber = 0;
		mLeave = false;
	}
	
	public synchronized void setInfo(int code, int number, boolean leave)
	{
		mCurCode = code;
		mCurNumber = number;
		mLeave = leave;
	}
	
	public synchronized void sendLeave(int code, int uid)
	{
		try
		{
			LoginService loginService = LoginService.getInstance();
			loginService.stopCrowd(code, uid);
			// This is set only when stopCrowd returns without throwing; an exception is logged and
			// leaves mLeave unchanged.
			mLeave = true;
		}
		catch (Exception ex)
		{
			ProtoLog.error("CrowdService.sendLeave, exception ex=" + ex.getMessage());
		}
	}
	
	public synchronized boolean isValidPush(int code, int num)
	{
		// With no current code (0), any code is accepted.
		if (mCurCode != 0 && code != mCurCode)
			return false;
		if (mLeave)
			return false;
		// Caps the crowd at NUM_LIMIT: with 48 members, 2 more pass (50) and 3 fail (51). num is
		// not added here; mCurNumber changes only through setCurNumber, setInfo, init and release.
		if ((mCurNumber + num) > NUM_LIMIT)
			return false;
		return true;
	}
}
