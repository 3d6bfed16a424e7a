/*
 * Registry of pending TimerTasks keyed by their unique id. A task fires only while its id is
 * present, so removing an entry stops that timer at its next run.
 */
package com.lorneza.medianet.utils;

import android.util.SparseArray;

import com.lorneza.protobase.ProtoLog;

public class TimerMgr 
{
	private static TimerMgr sInstance = null;
	private SparseArray<TimerID> mTimerIds = new SparseArray<TimerID>();
	
	public static TimerMgr getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new TimerMgr();
		}
		
		return sInstance;
	}
	
	public void onNewTimer(int uniqueId, TimerID timerId)
	{
		if (mTimerIds.size() > 100)
		{
			ProtoLog.error("TimerMgr.onNewTimer, exceptional size=" + mTimerIds.size());
        }
		// The size check above only logs and never rejects the new entry.
		mTimerIds.append(uniqueId, timerId);
	}
	
	public void onTimerDone(TimerID timerId)
	{
		// Removes every entry with this TimerID, one index search per pass, so all timers of that
		// kind stop.
		while (true)
		{
			int index = mTimerIds.indexOfValue(timerId);
			if (index >= 0) {
				mTimerIds.removeAt(index);
			} else {
				break;
			}
		}
	}
	
	public void onTimeout(int uniqueId)
	{
		mTimerIds.delete(uniqueId);
	}
	
	public boolean isTimerDone(int uniqueId)
	{
		// An id that is absent counts as done, whether it was cancelled, timed out or cleared.
		return mTimerIds.indexOfKey(uniqueId) < 0;
	}
	
	public void clear()
	{
		mTimerIds.clear();
	}
}
