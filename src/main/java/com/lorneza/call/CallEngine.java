/*
 * Drives one user's call media: an audio engine, a video engine and a media-network session, with
 * events passed on to an ICallListener. join builds a fresh AudioSDK, reuses or creates the
 * MNetSDK, and hands it the audio object. leave stops media but keeps the objects; release frees
 * them and resets the counters. As record listener, the engine pushes each recorded voice frame to
 * the network, and video frames only after setSendVideoData(true). File recording and playback
 * replace mAudioSDK with a low-quality instance. onTestRes uses CallService state to report an
 * invitation as accepted (0), busy (9) or gone (5).
 */
package com.lorneza.call;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.view.SurfaceView;

import com.lorneza.audio.AudioSDK;
import com.lorneza.login.LoginService;
import com.lorneza.medianet.MNetSDK;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.video.VideoSDK;

public class CallEngine implements AudioSDK.IRecordListener, VideoSDK.IVideoRecordListener, MNetSDK.IMNetListener {

	private Context mContext = null;	
	private int mUid = 0;
	private AudioSDK mAudioSDK = null;
	private VideoSDK mVideoSDK = null;
	private MNetSDK mMNetSDK = null;
	private CallHelper mHelper = null;
	private ICallListener mListener = null;
	/**
	 * Counts recorded voice frames since the last release, whether or not they reached the
	 * network.
	 */
	private int mRecordSeq = 0;
	/**
	 * Holds the last sequence number reported by onPlayFrame.
	 */
	private int mPlaySeq = 0;
	/**
	 * Session id set by setLastLeftSid; an invitation for this sid is reported as missed in
	 * onTestRes.
	 */
	private int mLastLeftSid = 0;
	/**
	 * Gate for onVideoRecordFrame: captured video is only sent once this is true.
	 */
	private boolean mSendVideoData = false;
	
	public CallEngine(Context context, int uid, ICallListener listener)
	{
		mContext = context;
		mUid = uid;
		mHelper = new CallHelper(this);
		mListener = listener;
	}
	
	public void setCallType(int type)
	{
		if(mMNetSDK!=null){
			mMNetSDK.setCallType(type);
		}
	}
	
	/**
	 * The audio object is rebuilt before the network session is given it, so the session always
	 * uses the current one. Playback starts only when onJoinRes reports success.
	 */
	public void join(String ip, short port, int sid)
	{
		initAudioSDK();
		if(mMNetSDK==null){
			mMNetSDK = new MNetSDK(mContext, this);
		}
		mMNetSDK.setAudioSDK(mAudioSDK);
		mMNetSDK.join(ip, port, sid, mUid, "");
	}
	
	/**
	 * Objects are kept so a later call can reuse them; release() is what frees them.
	 */
	public void leave()
	{
		if(mMNetSDK!=null){
			mMNetSDK.leave();
		}
		
		if(mAudioSDK!=null){
			mAudioSDK.stopPlay();
			mAudioSDK.stopRecord();
		}
		
		// video
		if(mVideoSDK!=null){
			mVideoSDK.stopPlay();
			mVideoSDK.stopRecord();
		}

	}
	
	public void release()
	{
		if(mMNetSDK!=null){
			mMNetSDK.release();
			mMNetSDK = null;
		}
		
		if(mAudioSDK!=null){
			mAudioSDK.release();
			mAudioSDK = null;
		}

		// video
		if(mVideoSDK!=null){
			mVideoSDK.release();
			mVideoSDK = null;
		}
		
		// mHelper is created only in the constructor and is not nulled here. onLeaveRes calls it
		// right after release().
		if(mHelper!=null){
			mHelper.release();
		}
		
		
		mPlaySeq = 0;
		mRecordSeq = 0;
	}
	
	public void startTalk()
	{
		if(mAudioSDK==null){
			ProtoLog.error("CallEngine.startTalk, mAudioSDK==null.");
		}else{
			mAudioSDK.startRecord(this);
		}
	}
	
	public void stopTalk()
	{
		ProtoLog.log("CallEngine.stopTalk.");
		if(mAudioSDK==null){
			ProtoLog.error("CallEngine.stopTalk, mAudioSDK==null.");
		}else{
			mAudioSDK.stopRecord();
		}
	}
	
	public void startPlay()
	{
		if(mAudioSDK!=null){
			mAudioSDK.startPlay();
		}else{
			ProtoLog.error("CallEngine.onJoinSession, mAudioSDK==null.");
		}
	}
	
	public int getAmplitude()
	{
		if(mAudioSDK==null){
			return 0;
		}else{
			return mAudioSDK.getMaxAmplitude();
		}
	}
	
	/**
	 * Any call audio object is released and replaced by a low-quality one with echo,
	 * voice-activity and gain control on.
	 */
	synchronized public void startRecordFile(String file)
	{
		if(mAudioSDK!=null){
			mAudioSDK.release();
		}
		mAudioSDK = new AudioSDK(AudioSDK.QUALITY_LOW);
		// set default properties
		mAudioSDK.enableECM(true);
		mAudioSDK.enableVAD(true);
		mAudioSDK.enableAGC(true);
		mAudioSDK.startRecordFile(file);
	}
	
	synchronized public void stopRecordFile()
	{
		if(mAudioSDK!=null){
			mAudioSDK.stopRecordFile();
		}
	}
	
	synchronized public void startPlayFile(String file, String tx, AudioSDK.IPlayFileListener listener)
	{
		if(mAudioSDK!=null){
			mAudioSDK.release();
			mAudioSDK = null;
		}
		
		// tx is "rate,tempo,pitch"; values outside (-30, 30) are ignored
		int txRate = 0;
		int txTempo = 0;
		int txPitch = 0;
		if(tx!=null && tx.length()>0){
			String[] params = tx.split(",");
			if(params!=null && params.length==3){
				// A non-numeric part makes parseInt throw NumberFormatException out of this
				// method. A count other than three leaves all values at 0. Example: "5,40,-3"
				// gives rate 5, tempo 0 (out of range) and pitch -3.
				txRate = Integer.parseInt(params[0]);
				txTempo = Integer.parseInt(params[1]);
				txPitch = Integer.parseInt(params[2]);
			
				if(txRate>=30 || txRate<=-30){
					txRate = 0;
				}
				if(txTempo>=30 || txTempo<=-30){
					txTempo = 0;
				}
				if(txPitch>=30 || txPitch<=-30){
					txPitch = 0;
				}
			}
		}
		// Audio is switched to communication mode, call volume and Bluetooth before playback;
		// stopPlayFile undoes the volume and Bluetooth steps.
		mHelper.setMode(AudioManager.MODE_IN_COMMUNICATION);
		mHelper.setCallVolume();
		mHelper.startBluetooth();

		mAudioSDK = new AudioSDK(AudioSDK.QUALITY_LOW);
		// set properties
		if(txRate!=0){
			mAudioSDK.setTxRate(txRate);
		}
		if(txTempo!=0){
			mAudioSDK.setTxTempo(txTempo);
		}
		if(txPitch!=0){
			mAudioSDK.setTxPitch(txPitch);
		}

		mAudioSDK.startPlayFile(file, listener);
	}
	
	synchronized public void stopPlayFile()
	{
		// Volume and Bluetooth are restored only when an audio object exists.
		if(mAudioSDK!=null){
			mAudioSDK.stopPlayFile();
			mHelper.resetCallVolumn();
			mHelper.stopBluetooth();
		}
	}
	
	/**
	 * Video needs a network session, so it works only after join or testSession. Capture is fixed
	 * at 176x144.
	 */
	synchronized public void startVideo(SurfaceView svremote, SurfaceView svlocal, int rotation)
	{
		if(mMNetSDK==null){
			ProtoLog.error("CallEngine.startVideo, mMNetSDK==null.");
		}else{
			mVideoSDK = new VideoSDK(176, 144);
			mVideoSDK.setVideoWnd(svlocal, svremote);
			mVideoSDK.startRecord(rotation,this);
			mVideoSDK.startPlay();
			mMNetSDK.setVideoSDK(mVideoSDK);
		}
	}
	
	synchronized public void reStartPlay(){
		mMNetSDK.reStartPlay();
	}
	
	synchronized public void switchVideoWnd(SurfaceView svlocal, SurfaceView svremote)
	{
		if(mVideoSDK!=null){
			mVideoSDK.setVideoWnd(svlocal, svremote);
			mVideoSDK.setSwitch(true);
		}
	}
	
	synchronized public int getLossFrames(int uid)
	{
		if(mVideoSDK==null){
			return 0;
		}else{
			return mVideoSDK.getLossFrames(uid);
		}
	}
	
	synchronized public int getLossPkts()
	{
		if(mMNetSDK==null){
			return 0;
		}else{
			return mMNetSDK.getVideoLoss();
		}
	}
	
	synchronized public void stopVideo()
	{
		// The network is detached first so it stops using the video object that is released next.
		if(mMNetSDK!=null){
			mMNetSDK.setVideoSDK(null);
		}
		if(mVideoSDK!=null){
			mVideoSDK.release();
			mVideoSDK = null;
		}
	}
	
	synchronized public void startP2PEngine()
	{
		if(mMNetSDK!=null){
			mMNetSDK.startP2PEngine();
		}
	}
	
	synchronized public void stopP2PEngine()
	{
		if(mMNetSDK!=null){
			mMNetSDK.stopP2PEngine();
		}
	}
	
	/**
	 * When no session exists, one is created and given the current audio object, which may still
	 * be null.
	 */
	public void testSession(long stamp, int peer, String ip, short port, int sid, int type)
	{
		if(mMNetSDK!=null){
			mMNetSDK.testSession(stamp, peer, ip, port, sid, type);
		}else{
			mMNetSDK = new MNetSDK(mContext, this);
			mMNetSDK.setAudioSDK(mAudioSDK);
			mMNetSDK.testSession(stamp, peer, ip, port, sid, type);
		}
	}
	
	public void p2pPunch(int remoteUid, String sdp)
	{
		if(mMNetSDK!=null){
			mMNetSDK.punchP2P(remoteUid, sdp);
		}
	}
	
	public void setLastLeftSid(int leftSid){
		mLastLeftSid = leftSid;
	}
	
	synchronized public boolean hasMediaLink()
	{
		if(mMNetSDK!=null){
			return mMNetSDK.hasLink();
		}
		
		return false;
	}
	
	
	synchronized public int getRoler()
	{
		return mMNetSDK==null ? 0 : mMNetSDK.getRoler();
	}
	
	synchronized public int getPlaySeq()
	{
		return mPlaySeq;
	}
	
	synchronized public int getRecordSeq()
	{
		return mRecordSeq;
	}
	
	public AudioSDK getAudioSDK()
	{
		return mAudioSDK;
	}
	
	public VideoSDK getVideoSDK()
	{
		return mVideoSDK;
	}
	
	public MNetSDK getMNetSDK()
	{
		return mMNetSDK;
	}
	
	public CallHelper getHelper()
	{
		return mHelper;
	}
	
	//============================ AudioSDK.IRecordListener ==============================
	@Override
	public void onInitError() {
		ProtoLog.error("CallEngine.onInitError.");		
	}


	@Override
	public void onRecordFrame(long timestamp, byte[] data, int off, int len) {

		if(mMNetSDK!=null){
			mMNetSDK.sendVoice(data, off, len);
		}
		
		// Frames are logged only at every 250th frame, for example at 250 and 500.
		mRecordSeq += 1;
		if(mRecordSeq%250==0){
			ProtoLog.log("CallEngine.onRecordFrame, mRecordSeq="+mRecordSeq);
		}
	}
	
	//============================ VideoSDK.IVideoRecordListener ==============================
	@Override
	public String getVideoFileName() {		
		return null;
	}


	@Override
	public void onVideoInitError(int reason) {
		mListener.onVideoInitError(reason);
				
	}


	@Override
	public void onVideoPreviewSize(int width, int height) {
		if(mVideoSDK!=null){
			mVideoSDK.setVideoPreviewSize(width, height);
		}		
	}

	@Override
	public void onVideoRecordFrame(long timestamp, byte[] data, int off, int len, int frameType) {
		if(mMNetSDK!=null && mSendVideoData){
		   mMNetSDK.sendVideo(timestamp, data, off, len, frameType);
		} 
	}
	
	public void setSendVideoData(boolean send){
		mSendVideoData = send;
	}
	
	//============================ MNetSDK.IMNetListener ==============================

	@Override
	public void onCallRes(int result, String cscfIp, short cscfPort, int sid) {
		ProtoLog.log("CallEngine.onCallRes, res="+ result +", sid="+ sid);
		
		if(result!=0){
			ProtoLog.error("CallEngine.onCallRes, failed, res="+ result);
			if(mListener!=null){
				mListener.onCallStart(result, cscfIp, cscfPort, sid, true);
			}
			leave();
		}else{
			startPlay();
			
			if(mListener!=null){
				mListener.onCallStart(result, cscfIp, cscfPort, sid, true);
			}
			
		}		
	}
	
	
	/**
	 * Unlike onCallRes, the result is reported with the flag false, and playback starts only when
	 * res is 0.
	 */
	@Override
	public void onJoinRes(int res, String cscfIp, short cscfPort, int sid) {	
		ProtoLog.log("CallEngine.onJoinRes, res="+ res +", sid="+ sid);
		
		if(res==0){
			startPlay();
		}
		if(mListener!=null){
			mListener.onCallStart(res, cscfIp, cscfPort, sid, false);
		}
	}
	
	@Override
	public void onLeaveRes(int sid, int type) {
		ProtoLog.log("CallService.onLeaveRes, reason="+ type +", sid = "+ sid);
		if(mListener!=null){
			mListener.onCallStop(sid, type);
		}
		
		// The listener is told first; then all media is freed and the speaker state is reset.
		release();		
		mHelper.resetSystemSpeakerState();
	}	
	
	/**
	 * Example: result 0, userCount 2, not talking, current sid 0 and a sid other than
	 * mLastLeftSid: file play and record stop and 0 (accept) is reported. With result nonzero, 5
	 * is reported instead.
	 */
	@Override
	public void onTestRes(int result, long stamp, int peer, String ip, short port, int sid, int type, int userCount) {	
		ProtoLog.log("CallEngine.onTestRes, res="+ result +", stamp="+ stamp +", peer="+ peer +", sid="+ sid +", type="+ type + ", users="+ userCount);
		int myuid = ProtoMyInfo.getInstance().getUid();
		
		CallInfo invite = CallService.getInstance().getCallMap().getCallInfo(sid);
		if(invite==null){
			// sid not exist 
			ProtoLog.error("CallEngine.onTestRes, sid not in CallInfoMap, sid="+ sid);
		}else{
			CallingInfo current = CallService.getInstance().getCallingInfo();
			// The same sid already in progress, unless it is a third-party call, is treated as a
			// duplicate and dropped.
			if(current.getSid()==sid &&
			   !invite.call3rd){
				ProtoLog.error("CallEngine.onTestRes, sid passed twice.");				
			}else{
				boolean isCalling = CallService.getInstance().isCalling();
				boolean isTalking = CallService.getInstance().isTalking();			
				if(result != 0 ||
				   (userCount==0 && !CallService.getInstance().isCalling())){
					ProtoLog.log("CallEngine.onTestRes, sid doesn't exist, sid/users="+ sid +"/"+ userCount);					
					if(mListener!=null){
						mListener.onCallInvited(5, peer, ip, port, sid, type, stamp);
					}
					// The engine is freed only when no call is being talked, so a live call keeps
					// its media.
					if(!isTalking){
						release();
					}
				}else{
					// sid exist
					if(mLastLeftSid==sid && !invite.call3rd){
						ProtoLog.log("CallEngine.onTestRes, mLastLeftSid==sid, sid="+ sid);
						if(mListener!=null){
							mListener.onCallMissed(peer, stamp);
						}
						
						// When a call is being talked, the missed report is made and the checks
						// below still run.
						if(!isTalking){
							release();
							return;
						}
					}
					
					// 我主动挂断
					if(invite.caller==myuid && !CallService.getInstance().isCalling()){
						ProtoLog.log("CallEngine.onTestRes, info.caller == myuid && !mCalling, I LEFT!!!");
						// Own ended call: freed and stopped only when idle, otherwise the checks
						// continue.
						if(!isTalking){
							release();
							return;
						}
					}
					
					// Busy when talking outside a call attempt, or when another session is already
					// current.
					if((isTalking && !isCalling) || 
							current.getSid()!=0){
						// busy
						ProtoLog.error("CallEngine.onTestRes, busy, can't accept call. sid="+ sid +", isTalking = "+
								isTalking + ", mCalling = "+ isCalling);
						
						// While calling, an invitation whose callee is not this user makes this
						// engine leave its current session.
						if(invite.callee!=myuid &&
							isCalling){
							leave();
						}
						
						if(mListener!=null){
							mListener.onCallInvited(9, peer, ip, port, sid, type, stamp);
						}					
					}else{
						// File playback and recording are stopped so the audio device is free for
						// the accepted call.
						stopPlayFile();
						stopRecordFile();
						if(mListener!=null){
							mListener.onCallInvited(0, peer, ip, port, sid, type, stamp);
						}
					}			
				}
			}			
		}		
	}
	
	@Override
	public void onNetStatus(int status) {
		ProtoLog.log("CallEngine.onNetStatus, status="+ status);
		// A broken link needs no local action, but the listener below is still told about it.
		if(status==MNetSDK.NET_STATUS_BROKEN){
			// nothing
		}else if(status==MNetSDK.NET_STATUS_FINE){
			// Once the network recovers, the mic is restarted for a talked call whose mic is on.
			if(CallService.getInstance().getCallType()==CallService.CALL_TYPE_CALL &&
					CallService.getInstance().isTalked() &&
					CallService.getInstance().isMicOn()){
					startTalk();
			}
		}
		
		if(mListener!=null){
			mListener.onCallNetStatus(status);
		}
	}
	
	@Override
	public void onPlayFrame(int seq) {
		ProtoLog.log("CallEngine.onPlayFrame, seq="+ seq);
		
		if(mListener!=null){
			mListener.onCallPlay(seq);
		}
		
		// The sequence is stored after the listener is told.
		mPlaySeq = seq;
	}


	@Override
	public void onRecvVideoFrame() {
	}


	@Override
	public void onP2PDetectIP(String sdp) {
		// The detected address goes to the first peer only in a two-party call that is being
		// talked.
		if(CallService.getInstance().isTalking() &&
		   !CallService.getInstance().getCallingInfo().isCall3rd())
		{
			int peer = CallService.getInstance().getCallingInfo().getPeer1();
			LoginService.getInstance().p2pPunch(peer, sdp);
		}
	}
	
	private void initAudioSDK()
	{
		if(mAudioSDK!=null){
			mAudioSDK.release();
		}
		// This uses the default quality, unlike the low-quality objects built for file recording
		// and playback.
		mAudioSDK = new AudioSDK();
		// set default properties
		mAudioSDK.enableECM(true);
		mAudioSDK.enableAGC(true);
		mAudioSDK.enableVAD(true);
	
	}

	public void openFrontCamera()
	{
		// Valid only after startVideo; mVideoSDK is null before it and after stopVideo.
		mVideoSDK.openFrontCamera();
	}
	
	public void openBackCamera()
	{
		mVideoSDK.openBackCamera();
	}
	
	public Bitmap getBmpRotation()
	{
		return mVideoSDK.getBitmapRotation();
	}
}
