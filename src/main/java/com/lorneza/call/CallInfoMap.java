/*
 * Stores CallInfo records by sid in a SparseArray, rejects a duplicate sid unless the new record
 * is a three-party call, and prunes records older than 30 minutes whenever an insert leaves more
 * than 10.
 */
package com.lorneza.call;

import android.util.SparseArray;

import com.lorneza.protobase.ProtoLog;

import java.util.ArrayList;

public class CallInfoMap 
{
	private SparseArray<CallInfo> mCallInfos = new SparseArray<CallInfo>();
	
	/**
	 * A three-party record replaces an existing one with the same sid.
	 */
	public void addCallInfo(CallInfo info)
	{
		if ((mCallInfos.indexOfKey(info.sid) >= 0) &&(! info.call3rd))
		{
			ProtoLog.error("CallInfoMap.addCallInfo, dup sid=" + info.sid);
		}
		else
		{
			mCallInfos.put(info.sid, info);
			
			if (mCallInfos.size() > 10)
				cleanExpire();
		}
	}
	
	public CallInfo getCallInfo(int sid)
	{
		CallInfo info = null;
		
		if (mCallInfos.indexOfKey(sid) < 0)
		{
			ProtoLog.error("CallInfoMap.getCallInfo, no sid=" + sid);
		}
		else
		{
			info = mCallInfos.get(sid);
		}
		
		return info;
	}
	
	public void removeCallInfo(int sid)
	{
		mCallInfos.remove(sid);
	}
	
	public boolean hasCallInfo(int sid)
	{
		return (mCallInfos.indexOfKey(sid) >= 0);
	}
	
	/**
	 * A zero stamp is set to now on its first sweep, so that record lasts at least 30 more
	 * minutes; removals are collected first so deleting does not shift indices during the scan.
	 */
	public void cleanExpire()
	{
		long now = System.currentTimeMillis();
		
		ArrayList<Integer> removes = new ArrayList<Integer>();
		
		for (int i=0;i<mCallInfos.size();i++)
		{
			int sid = mCallInfos.keyAt(i);
			CallInfo info = mCallInfos.valueAt(i);
			
			if (info.stamp == 0)
				info.stamp = now;
			
			// 超过30分钟视为过期
			if ((now - info.stamp) >= 30*60*1000L)
			{
				removes.add(sid);
			}
		}
		
		for (int i=0;i<removes.size();i++)
		{
			CallInfo info = mCallInfos.get(removes.get(i));
			ProtoLog.log("Callservice.cleanExpire, sid = " + info.sid);
			mCallInfos.remove(removes.get(i));
		}
	}
	
}
