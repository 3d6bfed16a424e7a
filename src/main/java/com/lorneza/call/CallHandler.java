/*
 * Tracks the state of a single call for its call service. It reacts to local actions (call, join,
 * leave, ping) and to peer and session events by sending signalling through the login service,
 * driving wake lock, audio mode, speaker, ring, vibrate and bluetooth through the call manager's
 * helper, and posting UI tasks to the active activity. mCallState changes through setCallState,
 * which also keeps the replaced value in mPrevState. release is the only other writer, and it
 * resets both states and the first-frame flag together. onCreateSession sends the invite and
 * starts ringing, accept or join events move to talking, the first played frame stops ringing, and
 * onLeaveSession undoes the audio setup and stops the P2P engine.
 */
package com.lorneza.call;

import android.media.AudioManager;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallApplication;
import com.lorneza.app.TopcallSettings;
import com.lorneza.db.DBService;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.sound.SoundService;
import com.lorneza.ui.task.UILeftCallTask;
import com.lorneza.ui.task.UIPingCallTask;
import com.lorneza.util.DisplayHelper;

public class CallHandler implements ICallHandler
{
	/**
	 * Owning service; calling info, helper, mic and engine are read through it on every event, so
	 * the handler holds no copy of session ids or peers.
	 */
	private CallService mCallSvc = null;
	/**
	 * Stays true until the first frame is played after construction or release, so the one-time
	 * work in onPlayFrame runs once per call.
	 */
	private boolean mFirstFrame = true;
	private int mCallState = CallService.STATE_NONE;
	/**
	 * State before the most recent setCallState; onPingCall restores it when a ping arrives while
	 * the peer is marked left or offline.
	 */
	private int mPrevState = CallService.STATE_NONE;
	
	public CallHandler(CallService svc) {
		mCallSvc = svc;
	}
	
	/* (non-Javadoc)
	 * @see com.lorneza.call.ICallHandler#getState()
	 */
	@Override
	public int getState() {
		return mCallState;
	}

	/* (non-Javadoc)
	 * @see com.lorneza.call.ICallHandler#call()
	 */
	@Override
	public void call() {
		// Prepares the device for an outgoing call in order: wake lock, communication audio mode,
		// earpiece, call volume, ring (passing the helper's bluetooth check), then bluetooth
		// routing.
		setCallState(CallService.STATE_WAITING);
				
		mCallSvc.getCallMgr().getHelper().startWakeLock();
		mCallSvc.getCallMgr().getHelper().setMode(AudioManager.MODE_IN_COMMUNICATION);
		mCallSvc.getCallMgr().getHelper().setSpeakerOn(false);
		mCallSvc.getCallMgr().getHelper().setCallVolume(); // call start
		mCallSvc.getCallMgr().getHelper().startRing(mCallSvc.getCallMgr().getHelper().hasBluetooth());
		mCallSvc.getCallMgr().getHelper().startBluetooth();
	}

	/* (non-Javadoc)
	 * @see com.lorneza.call.ICallHandler#join()
	 */
	@Override
	public void join() {
		setCallState(CallService.STATE_JOINING);

		// Only a call we did not place is accepted here, by silencing ring and vibrate and sending
		// acceptCall with code 0 plus callStart for the call id; for our own call join only
		// changes the state.
		boolean calling = CallService.getInstance().isCalling();
		CallingInfo callinfo = CallService.getInstance().getCallingInfo();

		if (!calling)
		{
			/*
			 * accept the call and join call
			 */

			mCallSvc.getCallMgr().getHelper().stopRing();
			mCallSvc.getCallMgr().getHelper().stopVibrate();

			LoginService.getInstance().acceptCall(0, callinfo.getSid(), callinfo.getPeer1(), TopcallSettings.getInstance().getUid());
			LoginService.getInstance().callStart(0, callinfo.getCid());
		}
	}

	/* (non-Javadoc)
	 * @see com.lorneza.call.ICallHandler#leave(boolean, int)
	 */
	@Override
	public void leave(boolean manual, int res) {
		/*
		 * leaveSession
		 */
		setCallState(CallService.STATE_LEAVING);
		
		// When manual, acceptCall and callStart are first sent with code 21 if res is 21 and with
		// code 10 for any other res. leftCall always follows, and callStop carries res unless res
		// is 21. Example: leave(true, 5) sends acceptCall(10), callStart(10), leftCall,
		// callStop(cid, 5); leave(false, 21) sends only leftCall.
		CallingInfo info = mCallSvc.getCallingInfo();
		if(manual == true){
			if(res == 21) {
				LoginService.getInstance().acceptCall(21, info.getSid(), info.getPeer1(), ProtoMyInfo.getInstance().getUid());
				LoginService.getInstance().callStart(21, CallService.getInstance().getCallingInfo().getCid());
			}else{
				LoginService.getInstance().acceptCall(10, info.getSid(), info.getPeer1(), ProtoMyInfo.getInstance().getUid());
				LoginService.getInstance().callStart(10, CallService.getInstance().getCallingInfo().getCid());
			}
		}
		LoginService.getInstance().leftCall(info.getPeer1(), info.getSid());
		if(res != 21){
		    LoginService.getInstance().callStop(info.getCid(), res);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lorneza.call.ICallHandler#pingCall()
	 */
	@Override
	public void pingCall() {
		long cid = mCallSvc.getCallingInfo().getCid();
		int sid = mCallSvc.getCallingInfo().getSid();
		int peer = mCallSvc.getCallingInfo().getPeer1();
		
		// A cid of 0 means no call id is known yet, so the ping is addressed by peer and session
		// id instead.
		if(cid == 0){
			LoginService.getInstance().pingCall(peer, sid);
		}else{
			LoginService.getInstance().callPing(cid);
		}		
	}

	/* (non-Javadoc)
	 * @see com.lorneza.call.ICallHandler#release()
	 */
	@Override
	public void release() {
		// Writes the fields directly instead of through setCallState, so nothing is logged and the
		// previous state is cleared too.
		mFirstFrame = true;
		mCallState = CallService.STATE_NONE;
		mPrevState = CallService.STATE_NONE;
	}

	/* (non-Javadoc)
	 * @see com.lorneza.call.ICallHandler#onPeerJoinedCall(int, int)
	 */
	@Override
	public void onPeerJoinedCall(int sid, int peer) {
		int rsid = mCallSvc.getCallingInfo().getSid();

		// Events for a session other than the current one are only logged.
		if(rsid != sid)
		{
			ProtoLog.error("CallHandler.onJoinedCall, rsid!=sid, rsid/sid="+rsid+"/"+sid);
		}
		else
		{
			mCallSvc.getCallingInfo().addPeer(peer, CallPeerInfo.STATUS_INVITED);
			mCallSvc.getCallingInfo().setPeerStatus(peer, CallPeerInfo.STATUS_JOINED);

			// Only waiting, peer offline and talking may move to talking; any other state is
			// logged and left as it is.
			if(mCallState != CallService.STATE_WAITING &&
				mCallState != CallService.STATE_PEER_OFFLINE &&
				mCallState != CallService.STATE_TALKING) {
				ProtoLog.error("CallHandler.onJoinedCall, invalid state="+mCallState);
			}
			else
			{
				// A two-party call always moves to talking; a third-party call does so only while
				// it lists at most 4 peers. setMicOn(true) is repeated only when the mic is
				// already flagged on, so a muted mic stays muted.
				if(!mCallSvc.getCallingInfo().isCall3rd() ||
						(mCallSvc.getCallingInfo().getPeerCount() <= 4))
				{
					setCallState(CallService.STATE_TALKING);
					if(mCallSvc.isMicOn()){
						mCallSvc.setMicOn(true);	
					}
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.lorneza.call.ICallHandler#onPeerAcceptCall(int, int, int)
	 */
	@Override
	public void onPeerAcceptCall(int res, int sid, int peer) {
		CallingInfo info = mCallSvc.getCallingInfo();
		
		// res 0 is acceptance; note the third-party limit here is at most 2 peers, not the 4 used
		// in onPeerJoinedCall.
		if(res == 0){
			if(!info.isCall3rd() || (info.getPeerCount() <= 2)){
				setCallState(CallService.STATE_TALKING);
				if(mCallSvc.isMicOn()){
					mCallSvc.setMicOn(true);					
				}
			}
		}else{
			// A refused two-party call returns to none. In a third-party call only the refusing
			// peer is removed, and the call continues while any peer is online.
			if(!info.isCall3rd()){
				setCallState(CallService.STATE_NONE);				
			}else{ // call 3rd
				info.removePeer(peer);
	    		if(!info.hasOnlinePeer()) {
	    			ProtoLog.log("CallHandler.onLeftCall, no online peer.");
	    			// With no online peer left, a third-party call that still lists at least two
	    			// peers, where we invited or placed the call, goes back to waiting. Otherwise
	    			// the call is left, the hangup sound plays, and the state becomes peer-left.
	    			// Example: one peer left after removal means hang up.
	    			if (info.getPeerCount() >= 2 && (info.isCall3rdInviter() || mCallSvc.isCalling())) { // отсечка количество участников по приглашенному/приглашающему/общему
						setCallState(CallService.STATE_WAITING);
	    			} else {
		    			mCallSvc.leave(false, 0);
		    			SoundService.getInstance().playHangup();
		    			setCallState(CallService.STATE_PEER_LEFT);
	    			}
	    		}
	
				/*
				 * update ui
				 */
				BaseActivity activity = UIService.getInstance().getActiveActivity();
				if(activity != null){
					UILeftCallTask task = new UILeftCallTask(peer, sid);
	    			activity.runOnUiThread(task);
				}				
			}
		}
		// Ring and vibrate stop on every result, accepted or not.
		mCallSvc.getCallMgr().getHelper().stopRing();
		mCallSvc.getCallMgr().getHelper().stopVibrate();
	}

	/* (non-Javadoc)
	 * @see com.lorneza.call.ICallHandler#onPeerLeftCall(int, int)
	 */
	@Override
	public void onPeerLeftCall(int sid, int peer) {

		ProtoLog.log("CallHandler.onPeerLeftCall, is3rdCall = " + mCallSvc.getCallingInfo().isCall3rd() + ", peersCount = " + mCallSvc.getCallingInfo().getPeerCount());
		ProtoLog.log("CallHandler.onPeerLeftCall, sid = " + sid + ", calling sid = " + mCallSvc.getCallingInfo().getSid());

		/*
		 * a call 3rd peer has left	
		 */
		if (sid == mCallSvc.getCallingInfo().getSid()) 				 
		{
			//It's 3rd call, hang up only this peer, otherwise end call
				mCallSvc.getCallingInfo().removePeer(peer);
		    	// Any left event ends a two-party call. A third-party call ends by the same rule
		    	// as in onPeerAcceptCall, and stays as it is while another peer is online.
		    	if (!mCallSvc.getCallingInfo().isCall3rd()) { 
		    		mCallSvc.leave(false, 0);
			        SoundService.getInstance().playHangup();
		    		setCallState(CallService.STATE_PEER_LEFT);
		    	} else if(!mCallSvc.getCallingInfo().hasOnlinePeer()) {
		    		ProtoLog.log("CallHandler.onLeftCall, no online peer.");
		    		if (mCallSvc.getCallingInfo().getPeerCount() >= 2 && (mCallSvc.getCallingInfo().isCall3rdInviter() || mCallSvc.isCalling())) { // отсечка количество участников по приглашенному/приглашающему/общему
	    					setCallState(CallService.STATE_WAITING);
		    		} else {
		    			mCallSvc.leave(false, 0);
		    			SoundService.getInstance().playHangup();
		    			setCallState(CallService.STATE_PEER_LEFT);
		    		}		    			    		
		    	}
		    	
				/*
				 * update ui
				 */
				BaseActivity activity = UIService.getInstance().getActiveActivity();
				if(activity != null){
					UILeftCallTask task = new UILeftCallTask(peer, sid);
	    			activity.runOnUiThread(task);
				}			    	
		}
	}

	/* (non-Javadoc)
	 * @see com.lorneza.call.ICallHandler#onPingCall(int, int, long)
	 */
	@Override
	public void onPingCall(int sid, int peer, long stamp) {
		
		int rsid = mCallSvc.getCallingInfo().getSid();
		
		// Pings for another session are logged and ignored.
		if(sid != rsid)
		{
			ProtoLog.error("CallHandler.onPingCall, rsid!=sid, rsid/sid="+rsid+"/"+sid);
		}
		else
		{
			// While talking, a ping only refreshes the UI. In peer-left or peer-offline it
			// restores the saved state. Example: talking then offline leaves prev as talking, so a
			// ping restores talking and prev becomes offline. Pings in other states do nothing.
			switch(mCallState) {
			case CallService.STATE_TALKING:
				BaseActivity activity = UIService.getInstance().getActiveActivity();
				if(activity != null){
					UIPingCallTask task = new UIPingCallTask();
	    			activity.runOnUiThread(task);
				}
				break;
			case CallService.STATE_PEER_LEFT:
			case CallService.STATE_PEER_OFFLINE:
				/*
				 * put from offline to last state
				 */
				ProtoLog.log("CallHandler.onPingCall, put from STATE_PEER_OFFLINE to STATE_TALKING");
				setCallState(mPrevState);
				activity = UIService.getInstance().getActiveActivity();
				if(activity != null){
					UIPingCallTask task = new UIPingCallTask();
	    			activity.runOnUiThread(task);
				}						
				break;
	    	}
				
		}		
	}

	/* (non-Javadoc)
	 * @see com.lorneza.call.ICallHandler#onGCallPing(long, int, long)
	 */
	@Override
	public void onGCallPing(long gid, int uid, long stamp) {
	}

	/* (non-Javadoc)
	 * @see com.lorneza.call.ICallHandler#onInviteAck(int, int)
	 */
	@Override
	public void onInviteAck(int sid, int peer) {
		// Records that the peer acknowledged our invite; the flag lives on the shared calling
		// info.
		mCallSvc.getCallingInfo().setAcked(true);
	}

	/* (non-Javadoc)
	 * @see com.lorneza.call.ICallHandler#onCreateSession(int, java.lang.String, short, int)
	 */
	@Override
	public void onCreateSession(int res, String ip, short port, int sid) {
		
		// The nick comes from our own entry in the buddy table and stays empty when there is none.
		int uid = ProtoMyInfo.getInstance().getUid();
		ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(uid);
		String nick = "";
		if(null != uinfo)
			nick = uinfo.nick;
		// The invite carries the new session's address and port to peer1 as a call session; the
		// ping timer then starts together with ringing.
		LoginService.getInstance().inviteCall(sid, uid, nick, ip, port, mCallSvc.getCallingInfo().getPeer1(), ProtoConst.SessionType.STYPE_CALL);
		
		mCallSvc.getCallMgr().getHelper().startWakeLock();
		mCallSvc.getCallMgr().getHelper().startPingCall();
		mCallSvc.getCallMgr().getHelper().startRing(mCallSvc.getCallMgr().getHelper().hasBluetooth());
		mCallSvc.getCallMgr().getHelper().setSpeakerOn(false);
		mCallSvc.getCallMgr().getHelper().setCallVolume(); // call create
		mCallSvc.getCallMgr().getHelper().startBluetooth();
		
		// Waiting is set only after the invite and audio setup.
		setCallState(CallService.STATE_WAITING);
	}

	/* (non-Javadoc)
	 * @see com.lorneza.call.ICallHandler#onJoinSession(int, int)
	 */
	@Override
	public void onJoinSession(int res, int sid) {
		
		ProtoLog.log("CallHandler.onJoinSession, res/sid="+res+"/"+sid);
		
		if(res ==0){
			int peer = mCallSvc.getCallingInfo().getPeer1();
			// On the receiving side the join is reported to the server and the call is marked
			// talked; the mic is re-applied only there and only if already flagged on.
			if(!mCallSvc.isCalling())
			{
				LoginService.getInstance().joinedCall(peer, sid);
				mCallSvc.setTalked(true);
			}
			if(mCallSvc.isMicOn() && !mCallSvc.isCalling()){
				mCallSvc.setMicOn(true);			
			}
			mCallSvc.getCallMgr().getHelper().startWakeLock();
			mCallSvc.getCallMgr().getHelper().setMode(AudioManager.MODE_IN_COMMUNICATION);
			mCallSvc.getCallMgr().getHelper().setSpeakerOn(false);
			mCallSvc.getCallMgr().getHelper().setCallVolume(); // call join session
			mCallSvc.getCallMgr().getHelper().startBluetooth();
			mCallSvc.getCallMgr().getHelper().startPingCall();
						
			// The receiver goes straight to talking. The caller keeps its state and invites peer1
			// with its display nick and the session address stored in the calling info.
			if(!mCallSvc.isCalling())
				setCallState(CallService.STATE_TALKING);
			else{
				int myuid = TopcallSettings.getInstance().getUid();
				String nick = DisplayHelper.preferToRemark(TopcallApplication.context(), myuid);
				LoginService.getInstance().inviteCall(mCallSvc.getCallingInfo().getSid(), myuid,
						nick, mCallSvc.getCallingInfo().getIp(), mCallSvc.getCallingInfo().getPort(), mCallSvc.getCallingInfo().getPeer1(), ProtoConst.SessionType.STYPE_CALL);				
			}

			/*
			 * start p2p engine
			 */
			mCallSvc.startP2PEngine();
		}else{
			setCallState(CallService.STATE_NONE);
		}
	}

	/* (non-Javadoc)
	 * @see com.lorneza.call.ICallHandler#onLeaveSession(int, int)
	 */
	@Override
	public void onLeaveSession(int sid, int reason) {		
		
		// Undoes every audio resource the setup paths acquire, then sets none, regardless of sid
		// and reason.
		mCallSvc.getCallMgr().getHelper().setSpeakerOn(false);
		mCallSvc.getCallMgr().getHelper().stopPingCall();
		mCallSvc.getCallMgr().getHelper().stopWakeLock();
		mCallSvc.getCallMgr().getHelper().stopRing();
		mCallSvc.getCallMgr().getHelper().stopVibrate();
		mCallSvc.getCallMgr().getHelper().resetCallVolumn(); // call leave session
		mCallSvc.getCallMgr().getHelper().stopBluetooth();
		setCallState(CallService.STATE_NONE);
		
		/*
		 * stop p2p engine
		 */
		mCallSvc.stopP2PEngine();
	}
	
	/* (non-Javadoc)
	 * @see com.lorneza.call.ICallHandler#onTestSession(int, int)
	 */
	@Override
	public void onTestSession(int res, int sid) {
		
		// Only a successful test proceeds; any other res is ignored.
		if(res == 0){
			// On the receiving side the speaker turns on, ring plays unless the ringer is silent
			// or vibrate-only, vibration always starts, the state becomes invited and the test is
			// acknowledged to peer1. On the calling side the state becomes waiting and the service
			// joins.
			if(!mCallSvc.isCalling()){
				mCallSvc.getCallMgr().getHelper().setSpeakerOn(true);
				int ringmode = mCallSvc.getCallMgr().getHelper().getRingerMode();
				if(ringmode != AudioManager.RINGER_MODE_SILENT && ringmode != AudioManager.RINGER_MODE_VIBRATE)
				{
					mCallSvc.getCallMgr().getHelper().startRing(mCallSvc.getCallMgr().getHelper().hasBluetooth());					
				}
				mCallSvc.getCallMgr().getHelper().startVibrate();
				mCallSvc.getCallMgr().getHelper().startBluetooth();

				setCallState(CallService.STATE_INVITED);		
				
				/*
				 * accept test call back
				 */
				LoginService.getInstance().ackCall(sid, mCallSvc.getCallingInfo().getPeer1());
			}		
			else{
				setCallState(CallService.STATE_WAITING);
				mCallSvc.join();
			}
		}	
	}
	
	/* (non-Javadoc)
	 * @see com.lorneza.call.ICallHandler#setCallState(int)
	 */
	@Override
	public void setCallState(int state) {
		
		ProtoLog.log("CallHandler.setCallState, old/new="+mCallState+"/"+state);
		// Setting the same state twice makes the previous state equal the current one.
		mPrevState = mCallState;
		mCallState = state;
	}
	
	/* (non-Javadoc)
	 * @see com.lorneza.call.ICallHandler#onPlayFrame(int)
	 */
	@Override
	public void onPlayFrame(int seq) {
		if(mFirstFrame)
		{
			/*
			 * leave ringing and vibrate state
			 */
			mFirstFrame = false;
			
			// On the calling side, if peer1 is not yet marked joined, the server is told of the
			// join, so it hears of it even without a join event.
			if(mCallSvc.isCalling() )
			{
				if(mCallSvc.getCallingInfo().getPeerStatus(mCallSvc.getCallingInfo().getPeer1()) != CallPeerInfo.STATUS_JOINED){
					/*
					 * notify server the caller is accepted
					 */
					LoginService.getInstance().onJoinedCall(mCallSvc.getCallingInfo().getPeer1(), mCallSvc.getCallingInfo().getSid());				
				}
			}
			mCallSvc.getCallMgr().getHelper().stopRing();
			mCallSvc.getCallMgr().getHelper().stopVibrate();

			/*
			 * turn mic
			 */
			if(mCallSvc.isMicOn()){
				mCallSvc.setMicOn(true);			
			}
			
			/*
			 * start talk
			 */
			mCallSvc.setTalked(true);
		}
	}
}
