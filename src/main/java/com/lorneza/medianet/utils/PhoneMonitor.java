/*
 * Listens for telephony call-state and data-connection changes and keeps the latest call state, so
 * callers can ask whether a call is ringing or in progress. Registration happens in the
 * constructor, so callbacks can start as soon as it returns.
 */
package com.lorneza.medianet.utils;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lorneza.protobase.ProtoLog;

public class PhoneMonitor extends PhoneStateListener 
{
	private Context mContext = null;
	/**
	 * Starts idle, so isTalking and isRinging return false until the first callback.
	 */
	private int mCallState = TelephonyManager.CALL_STATE_IDLE;
	
	public PhoneMonitor(Context context)
	{
		mContext = context;
		setup();
	}
	
	private int setup()
	{
		TelephonyManager tm1 = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Registers this listener for both call-state and data-connection events; the returned 0
		// is fixed.
		tm1.listen(this, PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
		
		return 0;
	}
	
	@Override
	public void onCallStateChanged(int state, String number) 
   	{
		ProtoLog.log("PhoneMonitor, state=" + state + ", number=" + number);
		
		mCallState = state;
	}
	
	/**
	 * OFFHOOK covers any call in progress, whether dialing, active or on hold.
	 */
	public boolean isTalking()
	{
		return mCallState == TelephonyManager.CALL_STATE_OFFHOOK;
	}
	
	public boolean isRinging()
	{
		return mCallState == TelephonyManager.CALL_STATE_RINGING;
	}
	
	@Override
	public void onDataConnectionStateChanged(int state, int networkType)
	{
		// Data-connection changes are only logged and change no state.
		ProtoLog.log("PhoneMonitor.onDataConnectionStateChanged, state=" + state + ", nettype=" + networkType);
	}
	
	public String getPhoneNumber()
	{
		TelephonyManager tm1 = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		return tm1.getLine1Number();
	}
}
