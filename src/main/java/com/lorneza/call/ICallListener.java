/*
 * Callbacks that carry call events to observers: incoming invite, call start with media address,
 * network status, playback, stop, video init error and missed call.
 */
package com.lorneza.call;

public interface ICallListener 
{
	public void onCallInvited(int inviter, int invitee, String nick,
			short timestamp, int sid, int cid, long callId);

	public void onCallStart(int result, String ip, short port, int sid,
			boolean isCallOut);

	public void onCallNetStatus(int status);
	public void onCallPlay(int timestamp);
	public void onCallStop(int timestamp, int invalidCid);
	
	public void onVideoInitError(int error);
	
	public void onCallMissed(int timestamp, long cid);
}
