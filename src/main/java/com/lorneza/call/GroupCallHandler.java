/*
 * Runs the client side of a group voice call, with a state that callbacks move between STATE_NONE,
 * STATE_INVITED and STATE_TALKING. A successful join session sets up audio mode, speaker, wake
 * lock, volume, bluetooth and mic, and a leave session tears those down. pingCall is called
 * repeatedly for the current group. It shares mLastPingStamp with onGCallPing, which stamps each
 * reply, and it rejoins when replies stop for over ten seconds.
 */
package com.lorneza.call;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.group.GroupService;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.ui.task.UIRefreshGCallUStateTask;
import com.lorneza.util.BlueToothHelper;

import java.util.Calendar;

public class GroupCallHandler implements ICallHandler 
{
	private CallService mCallSvc = null;
	private int mCallState = CallService.STATE_NONE;
	/**
	 * Counts pingCall calls, used only to throttle logging.
	 */
	private int mPingSeq = 0;
	/**
	 * Time of the last ping reply in ms; 0 means none seen yet, which turns the timeout check off.
	 */
	private long mLastPingStamp = 0;
	
	public GroupCallHandler(CallService svc) {
		mCallSvc = svc;
	}
	
	@Override
	public int getState() 
	{
		return this.mCallState;
	}

	@Override
	public void call() 
	{
		
	}

	@Override
	public void join() 
	{
		
	}

	@Override
	public void leave(boolean busy, int invalidCid) 
	{
		
	}

	@Override
	public void pingCall() 
	{
		mPingSeq++;
		
		long gid = GroupService.getInstance().getGid();
		// With no current group, the ping loop stops instead of pinging gid 0.
		if (gid != 0){
			LoginService.getInstance().pingGCall(gid);
		} else {
			ProtoLog.error("GroupCallHandler.pingCall, gid==0.");
			mCallSvc.getCallMgr().getHelper().stopPingCall();
			return;
		}
	
		// Logs on every tenth call, for example at seq 10, 20 and 30.
		if (mPingSeq%10 == 0){
			ProtoLog.log("GroupCallHandler.pingCall, gid=" + gid);
		}

		long now = Calendar.getInstance().getTimeInMillis();
		
		// check if not received ping
		if (mLastPingStamp != 0 && now-mLastPingStamp > 10000L){
			// The reply is too old, for example last at 1000 and now 11500. Pinging stops and the
			// stamp is cleared, so the check stays off until the next reply, and then the group
			// call is joined again.
			mCallSvc.getCallMgr().getHelper().stopPingCall();
			mLastPingStamp = 0;
			LoginService.getInstance().joinGCall(gid);
		}
	}

	@Override
	public void release() 
	{
		
	}

	@Override
	public void onPeerJoinedCall(int uid, int status) 
	{
		
	}

	@Override
	public void onPeerLeftCall(int peer, int status) 
	{
		
	}

	@Override
	public void onPeerAcceptCall(int res, int cid, int caller) 
	{
		
	}

	@Override
	public void onPingCall(int uid, int status, long timestamp) 
	{
		
	}	
	
	@Override
	public void onGCallPing(long gid, int uid, long timestamp) 
	{
		mLastPingStamp = Calendar.getInstance().getTimeInMillis();
	}	
	
	@Override
	public void onInviteAck(int uid, int status) 
	{
		
	}

	@Override
	public void onCreateSession(int sid, String ip, short port, int status) 
	{
		// nothing to do ...
	}

	@Override
	public void onJoinSession(int result, int stamp) 
	{
		ProtoLog.log("GroupCallHandler.onJoinSession, res/sid/ismicOn=" + result + "/" + stamp + "/" + GroupService.getInstance().isMicOn());
		
		// On success, speaker and mic follow the GroupService settings. A non-zero result leaves
		// audio untouched and sets the state to STATE_NONE.
		if (result == 0)
		{
			mCallSvc.getCallMgr().getHelper().setMode(3);
			mCallSvc.getCallMgr().getHelper().setSpeakerOn(GroupService.getInstance().isSpeakerOn());
			mCallSvc.getCallMgr().getHelper().startWakeLock();
			mCallSvc.getCallMgr().getHelper().setCallVolume();
			// 加入蓝牙的通信控件设定
			mCallSvc.getCallMgr().getHelper().startBluetooth();
			
			// With the mic on, the mic is also joined on the server for the current group.
			if (GroupService.getInstance().isMicOn())
			{
				mCallSvc.setMicOn(true);
				// auto join mic
				LoginService.getInstance().joinMic(GroupService.getInstance().getGid());
			} else {
				mCallSvc.setMicOn(false);
			}
			
			setCallState(CallService.STATE_TALKING);
		} 
		
		else
		{
			setCallState(CallService.STATE_NONE);
		}
		
		// refresh UI
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		// The group's user-state view is refreshed on the UI thread whatever the result, but only
		// when an activity is active.
		if (activity != null) {
			UIRefreshGCallUStateTask task = new UIRefreshGCallUStateTask(
					GroupService.getInstance().getGid(), null);
			activity.runOnUiThread(task);
		}
	}

	@Override
	public void onLeaveSession(int cid, int ts) 
	{
		ProtoLog.log("GroupCallHandler.onLeaveSession.");

		// 通话过程中，关闭扬声器，停止设置为通话模式，停止设置手机模式，停止所有蓝牙的设定
		mCallSvc.getCallMgr().getHelper().setSpeakerOn(false);
		mCallSvc.getCallMgr().getHelper().stopWakeLock();
		mCallSvc.getCallMgr().getHelper().resetCallVolumn();
		mCallSvc.getCallMgr().getHelper().stopBluetooth();
		// Stopping the ping loop here keeps pingCall from rejoining after a leave.
		mCallSvc.getCallMgr().getHelper().stopPingCall();
		mCallSvc.getCallMgr().stopTalk();

		// The shared BlueToothHelper is stopped as well as the helper's own bluetooth.
		BlueToothHelper.getInstance().stopBluetooth();

		setCallState(CallService.STATE_NONE);
	}

	@Override
	public void onTestSession(int result, int stamp) 
	{
		ProtoLog.log("GroupCallHandler.onTestSession, res/sid=" + result + "/"
				+ stamp);

		// A non-zero result leaves the state unchanged.
		if (result == 0) {
			setCallState(CallService.STATE_INVITED);
		}
	}

	@Override
	public void setCallState(int state) 
	{
		ProtoLog.log("GroupCallHandler.setCallState, old/new=" + mCallState + "/" + state);
		mCallState = state;
	}

	@Override
	public void onPlayFrame(int stamp) 
	{
		
	}
}
