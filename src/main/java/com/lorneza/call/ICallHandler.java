/*
 * Contract for a call handler: commands issued by the call service (call, join, leave, ping,
 * release), a settable call state, and callbacks for server and session events. GroupCallHandler
 * implements it.
 */
package com.lorneza.call;

public interface ICallHandler 
{
	public void call();
	public void join();
	public void leave(boolean busy, int invalidCid);
	public void pingCall();
	public void release();
	
	public int getState();
	
	public void setCallState(int state);
	
	public void onPeerJoinedCall(int sid, int uid);
	public void onPeerLeftCall(int sid, int uid);
	public void onPeerAcceptCall(int res, int sid, int uid);
	public void onPingCall(int cid, int sid, long stamp);
	public void onGCallPing(long gid, int sid, long stamp);
	public void onInviteAck(int res, int stamp); 
	public void onCreateSession(int result, String ip, short port, int sid);
	public void onJoinSession(int result, int stamp);
	public void onTestSession(int result, int stamp);
	public void onLeaveSession(int reason, int stamp);
	public void onPlayFrame(int timestamp);
}
