/*
 * Handles the device side of a call for a CallEngine: a wake lock, voice-call, record and ring
 * volumes, audio mode and speaker state, Bluetooth headset routing, ringtone playback, vibration,
 * periodic call pings and an automatic voicemail flow. setCallVolume, setRecordVolumn,
 * setRingVolume and setMode each store the prior system value in a field, and the matching reset
 * method restores it, so each set should be paired with its reset. Timed work runs as Runnables
 * posted to ProtoWorker or ProtoLPWorker, and the stop methods set each task's stop flag alongside
 * cannel. When ringing lasts 60 s, RingMaxTask leaves and accepts the call and, for eligible
 * peers, plays a voicemail prompt through NoticeRecordTask, which then arms a QuitTask;
 * setRecordTimeout cancels that QuitTask and schedules StopRecordTask instead. All of CallHelper's
 * own methods are synchronized on the instance, and NoticeRecordTask takes the same lock.
 */
package com.lorneza.call;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.util.SparseArray;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallApplication;
import com.lorneza.app.TopcallSettings;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoLPWorker;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoWorker;
import com.lorneza.ui.task.UICallViewUpdateTask;
import com.lorneza.ui.task.UIRecordTimeOutTask;
import com.lorneza.util.BlueToothHelper;
import com.lorneza.util.PhoneHelper;
import com.lorneza.util.UInfoHelper;
import com.lorneza.voicemail.VoiceMailService;
import com.syrotix.R;

import java.io.File;

public class CallHelper 
{
	private CallEngine mCallMgr = null;
	private PowerManager.WakeLock mWakeLock =null;
	private MediaPlayer mRingPlayer = null;
	/**
	 * Latest stamp per peer uid as passed to updatePing; emptied by release.
	 */
	private SparseArray<Long> mPings = new SparseArray<Long>();
	private CallPingTask mPingTask = null;
	private VibrateTask mVibrateTask = null;
	private RingMaxTask	mRingMaxTask = null;
	/**
	 * mVolumn and mRecordVolumn hold the voice-call stream volume captured before setCallVolume
	 * and setRecordVolumn change it; 0 means nothing to restore, and each reset sets its field
	 * back to 0.
	 */
	private int mVolumn 		= 0;
	private int mRecordVolumn 	= 0;
	/**
	 * Music-stream volume captured by setRingVolume; -1 marks nothing saved, because
	 * resetRingVolumn restores any value >= 0, including 0.
	 */
	private int mRingVolumn 	= -1;
	private boolean mUseDefaultRing = true;
	/**
	 * mSystemSpeakerMode holds the audio mode found by the first setMode; the cached flag keeps
	 * later setMode calls from overwriting it until resetMode clears the flag.
	 */
	private boolean mCachedSystemSpeakerMode = false;
	private int mSystemSpeakerMode = 0;
	private NoticeRecordTask	 mNoticeRecordTask	= null;//拨打应答音
	private StopRecordTask		 mStopRecordTask	= null; //停止录音
	private QuitTask			 mQuitTask			= null; //退出录音
	
	public CallHelper(CallEngine mgr)
	{
		mCallMgr = mgr;
	}
	
	/**
	 * Acquires a partial wake lock, which keeps the CPU running while the screen is off; a second
	 * call before stopWakeLock is logged and ignored, so this helper holds at most one lock.
	 */
	public synchronized void startWakeLock()
	{
		ProtoLog.log("CallHelper.startWakeLock.");
		
		if (mWakeLock != null)
		{
			ProtoLog.error("CallHelper.startWakelock, mWakeLock != null.");
			return;
		}
		
		PowerManager pm = (PowerManager)TopcallApplication.context().getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getCanonicalName());
		mWakeLock.acquire();
	}
	
	public synchronized void stopWakeLock()
	{
		ProtoLog.log("CallHelper.stopWakeLock.");
		
		if (mWakeLock != null)
		{
			mWakeLock.release();
			// Cleared so that a later startWakeLock can acquire a new lock.
			mWakeLock = null;
		}
	}
	
	/**
	 * The sid argument is not stored, so a newer stamp for the same peer replaces the old one
	 * whatever the session.
	 */
	public synchronized void updatePing(int sid, int peer, long stamp)
	{
		mPings.put(peer, stamp);
	}
	
	/**
	 * Saves the current voice-call volume, then applies the configured one; a configured value of
	 * 0 selects the stream maximum instead, e.g. 0 on a stream whose maximum is 5 sets 5.
	 * resetCallVolumn undoes it.
	 */
	public synchronized void setCallVolume()
	{
		int volumn = TopcallSettings.getInstance().getCallVolume();
		ProtoLog.log("CallHelper.setCallVolume, volumn=" + volumn); 

    	// android_music_stream is the voice-call stream, and peer_music_stream is the configured
    	// value that means "use the maximum".
    	final int android_music_stream = AudioManager.STREAM_VOICE_CALL;
    	final int peer_music_stream = 0;
    	
		AudioManager amgr = (AudioManager)TopcallApplication.context().getSystemService(Context.AUDIO_SERVICE);
		mVolumn = amgr.getStreamVolume(android_music_stream);
		
		if (volumn == peer_music_stream)
		{
			int maxVolume = amgr.getStreamMaxVolume(android_music_stream);
			ProtoLog.log("CallHelper.setCallVolume, maxVolume = " + maxVolume);
			amgr.setStreamVolume(android_music_stream, amgr.getStreamMaxVolume(android_music_stream), 0);
		}
		else
		{
			amgr.setStreamVolume(android_music_stream, volumn, 0);
		}
	}
	
	/**
	 * Restores the saved volume once; a second call does nothing because mVolumn has been set back
	 * to 0.
	 */
	public synchronized void resetCallVolumn()
	{
		if (mVolumn != 0)
		{
			AudioManager amgr = (AudioManager)TopcallApplication.context().getSystemService(Context.AUDIO_SERVICE);
			amgr.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mVolumn, 0);
			mVolumn = 0;
		}
	}
	
	/**
	 * Same save-then-raise pattern as setCallVolume, but always to the stream maximum; the old
	 * level goes into its own field and resetRecordVolumn restores it.
	 */
	public synchronized void setRecordVolumn()
	{
		ProtoLog.log("CallHelper.setRecordVolumn");
		AudioManager amgr = (AudioManager)TopcallApplication.context().getSystemService(Context.AUDIO_SERVICE);
		mRecordVolumn = amgr.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		amgr.setStreamVolume(AudioManager.STREAM_VOICE_CALL, amgr.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
	}
	
	public synchronized void resetRecordVolumn()
	{
		ProtoLog.log("CallHelper.resetRecordVolumn");
		if (mRecordVolumn != 0)
		{
			AudioManager amgr = (AudioManager)TopcallApplication.context().getSystemService(Context.AUDIO_SERVICE);
			amgr.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mRecordVolumn, 0);
			mRecordVolumn = 0;
		}
	}	
	
	
	/**
	 * Converts the ring-stream level to the music stream, which MediaPlayer uses by default, as a
	 * percentage with integer division at each step. For example, ring 5 of 7 with a music maximum
	 * of 15 gives 5*100/7=71, then 71*15/100=10.
	 */
	public synchronized void setRingVolume(boolean force_max)
	{
		AudioManager amgr = (AudioManager)TopcallApplication.context().getSystemService(Context.AUDIO_SERVICE);
		
		int  max_ring_vol = amgr.getStreamMaxVolume(AudioManager.STREAM_RING);
		int  ring_vol = amgr.getStreamVolume(AudioManager.STREAM_RING);
		int  max_music_vol = amgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int  music_vol = ring_vol * 100 / max_ring_vol * max_music_vol / 100;
		
		ProtoLog.log("CallHelper.setRingVolumn, max_ring_vol/ring_vol/max_music_vol/music_vol=" + max_ring_vol + "/" +ring_vol + "/" +max_music_vol + "/" +music_vol);
		
		// force_max saves the music volume and raises it to the maximum. Otherwise a mapped level
		// of 0, as when the ring volume is 0, leaves music untouched and mRingVolumn at -1.
		if (force_max)
		{
			mRingVolumn = amgr.getStreamVolume(AudioManager.STREAM_MUSIC);
			amgr.setStreamVolume(AudioManager.STREAM_MUSIC, max_music_vol, 0);
		}
		else if (music_vol != 0)
		{
			ProtoLog.log("CallHelper.setRingVolumn, volumn=" + music_vol);
			
			// Floor at half the maximum: ring 1 of 7 with a music maximum of 15 maps to 100/7=14,
			// then 14*15/100=2, which is raised to 15/2=7.
			if (music_vol < max_music_vol/2)
				music_vol = max_music_vol/2;
			
			mRingVolumn = amgr.getStreamVolume(AudioManager.STREAM_MUSIC);
			amgr.setStreamVolume(AudioManager.STREAM_MUSIC, music_vol, 0);
		}
	}
	
	/**
	 * Restores the music volume saved by setRingVolume and marks it unsaved; stopRing calls this
	 * first.
	 */
	public synchronized void resetRingVolumn()
	{
		if (mRingVolumn >= 0)
		{
			AudioManager amgr = (AudioManager)TopcallApplication.context().getSystemService(Context.AUDIO_SERVICE);
			amgr.setStreamVolume(AudioManager.STREAM_MUSIC, mRingVolumn, 0);
			mRingVolumn = -1;
		}
	}
	
	/**
	 * Returns the state read back from AudioManager, not the requested value, so callers can see
	 * whether the switch took effect.
	 */
	public synchronized boolean setSpeakerOn(boolean speaker)
	{
		ProtoLog.log("CallHelper.setSpeakerOn, speaker=" + speaker);
		AudioManager amgr = (AudioManager)TopcallApplication.context().getSystemService(Context.AUDIO_SERVICE); 
		if (speaker)
		{
			
			amgr.setSpeakerphoneOn(true);
			amgr.setSpeakerphoneOn(true); // dirty fix, but work now.
			return amgr.isSpeakerphoneOn();
		}
		else
		{
			amgr.setSpeakerphoneOn(false);
			amgr.setSpeakerphoneOn(false); // dirty fix, but work now.
			return amgr.isSpeakerphoneOn();
		}
	}
	
	/**
	 * Saves the device's audio mode only on the first call after a reset, so repeated calls, such
	 * as NoticeRecordTask's MODE_IN_COMMUNICATION, still let resetMode return to the mode that was
	 * set before the first call.
	 */
	public synchronized void setMode(int mode)
	{	
		ProtoLog.log("CallHelper.setMode, mode=" + mode);
		
		AudioManager amgr = (AudioManager)TopcallApplication.context().getSystemService(Context.AUDIO_SERVICE); 
		
		if (!mCachedSystemSpeakerMode)
		{
			mSystemSpeakerMode = amgr.getMode();
			mCachedSystemSpeakerMode = true;
		}
		
		amgr.setMode(mode);
		
	}
	
	/**
	 * Clears the cache before restoring, so the next setMode captures the mode again.
	 */
	public synchronized void resetMode()
	{
		ProtoLog.log("CallHelper.resetMode, mode=" + mSystemSpeakerMode);
		
		mCachedSystemSpeakerMode = false;
		
		AudioManager amgr = (AudioManager)TopcallApplication.context().getSystemService(Context.AUDIO_SERVICE); 
		amgr.setMode(mSystemSpeakerMode);
	}
	
	/**
	 * Stores the current speaker state in settings so that resetSystemSpeakerState can restore it
	 * later.
	 */
	public synchronized void saveSystemSpeakerState()
	{
		boolean isSpeakerOn = isSpeakerOn();
		TopcallSettings.getInstance().setSystemSpeakerState(isSpeakerOn);
	}
	
	//全部还给系统
	public synchronized void resetSystemSpeakerState()
	{
		// Restores the audio mode through resetMode, then the speaker state last stored by
		// saveSystemSpeakerState.
		boolean isSpeakerOn = TopcallSettings.getInstance().getSystemSpeakerState();
		
		ProtoLog.log("CallHelper.resetSystemSpeakerState." + "mSystemSpeakerMode＝" + mSystemSpeakerMode + ", isSpeakerOn = " + isSpeakerOn);
		
		resetMode();
		
		AudioManager amgr = (AudioManager)TopcallApplication.context().getSystemService(Context.AUDIO_SERVICE); 
		amgr.setSpeakerphoneOn(isSpeakerOn); // dirty fix, but work now.
		amgr.setSpeakerphoneOn(isSpeakerOn);
	}
	
	public synchronized boolean isSpeakerOn()
	{
		AudioManager amgr = (AudioManager)TopcallApplication.context().getSystemService(Context.AUDIO_SERVICE); 
		return amgr.isSpeakerphoneOn();
	}
	
	public synchronized boolean isMicphoneMute()
	{		
		AudioManager amgr = (AudioManager)TopcallApplication.context().getSystemService(Context.AUDIO_SERVICE); 
		boolean ret =  amgr.isMicrophoneMute();
		return ret; 
	}

	/**
	 * 是否存在蓝牙耳机
	 * @return 蓝牙已开启且耳机已连接时为true
	 */
	public synchronized boolean hasBluetooth(){
		if(BlueToothHelper.getInstance().isBluetoothOn()&&BlueToothHelper.getInstance().isBlueToothHeadsetConnected()){
			return true;
		}
		return false;
	}
	/**
	 * 启动蓝牙
	 */
	public synchronized void startBluetooth(){
		//先检查，后操作
		if(BlueToothHelper.getInstance().isBluetoothOn()&&BlueToothHelper.getInstance().isBlueToothHeadsetConnected()){
			BlueToothHelper.getInstance().startBluetooth();
		}
	}
	/**
	 * 停止蓝牙
	 */
	public synchronized void stopBluetooth(){
		//先检查，后操作
		if(BlueToothHelper.getInstance().isBluetoothOn()&&BlueToothHelper.getInstance().isBlueToothHeadsetConnected()){
			BlueToothHelper.getInstance().stopBluetooth();
		}
			
	}
	
	/**
	 * Stops and frees the ring player and drops the ping stamps; the wake lock, volumes, mode and
	 * posted tasks are handled only by their own stop and reset methods.
	 */
	public synchronized void release()
	{
		if (mRingPlayer != null)
		{
			mRingPlayer.stop();
			mRingPlayer.release();
			mRingPlayer = null;
		}

		mPings.clear();		
	}
	
	//查询静音、振动
	public synchronized  int getRingerMode()
	{
		AudioManager audio = (AudioManager)TopcallApplication.context().getSystemService(Context.AUDIO_SERVICE);
		int RingerMode= audio.getRingerMode();
		return RingerMode;
	}
	
	/**
	 * stopRing runs first to free any earlier player, cancel an earlier RingMaxTask and restore
	 * the music volume, so that setRingVolume then saves the user's real level and not one already
	 * raised.
	 */
	public synchronized void startRing(boolean force_max_volumn)
	{
		ProtoLog.log("CallHelper.startRing, force_max=" + force_max_volumn);
		
		stopRing();

		setRingVolume(force_max_volumn);
		
		String ring = TopcallSettings.getInstance().getCallRing();	
		
		try
		{
			// Default-ring mode plays a custom path on a loop if it ends in .mp3 or .wav and the
			// file exists; otherwise it loops the bundled ringtone.
			if (mUseDefaultRing)
			{
				if (ring != null && !ring.isEmpty() 
					&& ( ring.endsWith(".mp3") || ring.endsWith(".wav") )
					&& (new File(ring)).exists())
				{
					mRingPlayer = new MediaPlayer();	
					mRingPlayer.setDataSource(ring);
					mRingPlayer.setLooping(true);
					mRingPlayer.prepare();

					mRingPlayer.start();
					return;
				}
				
				mRingPlayer = MediaPlayer.create(TopcallApplication.context(), R.raw.ringtone);
				mRingPlayer.setLooping(true);
				mRingPlayer.start();
			}
			else
			{
				// Custom-ring mode: any path that is null, empty or lacks a .mp3/.wav ending falls
				// back to the bundled ringtone.
				if(ring != null && !ring.isEmpty() 
					&& ( ring.endsWith(".mp3") || ring.endsWith(".wav") ))
				{
					// 自定义铃声文件不存在时不响铃
					if ((new File(ring)).exists())
					{
						mRingPlayer = new MediaPlayer();
			
						mRingPlayer.setDataSource(ring);
						mRingPlayer.setLooping(true);
						mRingPlayer.prepare();
			
						mRingPlayer.start();
					}
				}
				else
				{				
					mRingPlayer = MediaPlayer.create(TopcallApplication.context(), R.raw.ringtone);
					mRingPlayer.setLooping(true);
					mRingPlayer.start();
				}

			}
			// Posted on ProtoWorker to fire after 60 s; stopRing cancels it, and if it runs it
			// answers the call itself.
			mRingMaxTask = new RingMaxTask();	//1分钟无应答，可以视为静音，录下来。
			ProtoWorker.getInstance().post(mRingMaxTask,  60*1000);
		} 
		catch (Exception ex)
		{
			ProtoLog.error("CallHelper.startRing, exception=" + ex.getMessage());
			// A failure in setDataSource, prepare or start leaves a partly built player, which is
			// released here so stopRing and release find null; the raised music volume stays until
			// stopRing.
			if (mRingPlayer != null)
			{
				mRingPlayer.release();
				mRingPlayer = null;
			}
		}
	}

	/**
	 * Each step checks for null, so calling this with nothing playing only restores a saved
	 * volume. RingMaxTask is both cancelled and flagged, so a run that still executes returns at
	 * its first check.
	 */
	public synchronized void stopRing()
	{
		ProtoLog.log("CallHelper.stopRing");
		
		resetRingVolumn();
		
		try
		{
			if (mRingPlayer != null)
			{
				mRingPlayer.stop();
				mRingPlayer.release();
				mRingPlayer = null;
			}
			
			if (mRingMaxTask != null)
			{
				ProtoWorker.getInstance().cannel(mRingMaxTask);
				mRingMaxTask.stop();
			}
		}
		catch (Exception ex)
		{
			ProtoLog.error("CallHelper.stopRing, exception=" + ex.getMessage());
		}		
	}
	
	/**
	 * Does nothing unless vibration is enabled in settings; the first vibration comes after 1 s,
	 * and VibrateTask then re-posts itself every 3 s.
	 */
	public synchronized void startVibrate()
	{
		ProtoLog.log("CallHelper.startVibrate.");
		
		if (TopcallSettings.getInstance().getCallVibrate())
		{
			if (mVibrateTask != null)
			{
				ProtoLog.error("CallHelper.startVibrate, mVibrateTask!=null");
			}
			else
			{
				mVibrateTask = new VibrateTask();
				mVibrateTask.start();
				ProtoWorker.getInstance().post(mVibrateTask, 1000);
			}
		}		
	}
	
	/**
	 * Flags and cancels the task; a run that still executes sees the flag and calls
	 * PhoneHelper.stopVibrate.
	 */
	public synchronized void stopVibrate()
	{
		ProtoLog.log("CallHelper.stopVibrate.");
		
		if (mVibrateTask != null)
		{
			mVibrateTask.stop();
			ProtoWorker.getInstance().cannel(mVibrateTask);
			mVibrateTask = null;
		}
		else
		{
			ProtoLog.error("CallHelper.stopVibrate, mVibrateTask==null.");
		}
	}
	
	/**
	 * Replaces any running ping task; the first ping comes after 5 s, then CallPingTask re-posts
	 * itself every 3 s.
	 */
	public synchronized void startPingCall()
	{
		ProtoLog.log("CallHelper.startPingCall");
		if (mPingTask != null)
		{
			stopPingCall();
		}
		
		mPingTask = new CallPingTask();
		ProtoWorker.getInstance().post(mPingTask, 5*1000);
	}
	
	public synchronized void stopPingCall()
	{
		if (mPingTask != null)
		{
			ProtoWorker.getInstance().cannel(mPingTask);
			mPingTask.stop();
			mPingTask = null;
		}
	}
	
	/**
	 * Queues the voicemail prompt on ProtoLPWorker to play after 1 s; when the prompt finishes it
	 * schedules a QuitTask.
	 */
	public synchronized void  onVMailReq(int peer, boolean isSpeaker)
	{
		mNoticeRecordTask = new NoticeRecordTask(peer, isSpeaker);
		ProtoLPWorker.getInstance().post(mNoticeRecordTask, 1*1000);
	}
	
	/**
	 * Schedules StopRecordTask to stop and send the recording later, and stops any pending
	 * QuitTask, so the prompt's 5 s quit timer does not end this session.
	 */
	public synchronized void setRecordTimeout(int peer)
	{
		ProtoLog.log("CallHelper.setRecordTimeout, peer=" + peer);
		mStopRecordTask = new StopRecordTask(peer);
		ProtoLPWorker.getInstance().post(mStopRecordTask, 5*60*1000);//5分钟静音
		
		if ( mQuitTask != null ){
			mQuitTask.stop();
			ProtoLPWorker.getInstance().cannel(mQuitTask);
		}
	}
	
	/**
	 * Stops whatever mRingPlayer holds, ringtone or prompt, flags and cancels the prompt and
	 * record-timeout tasks, clears the VoiceMailService recording flags and turns the speaker off.
	 */
	public synchronized void stopVMailRecordTask()
	{
		ProtoLog.log("CallHeler.stopVMailRecordTask, uid="+ VoiceMailService.getInstance().getRecordingUid() );
		
		if (mRingPlayer != null){
			mRingPlayer.stop();
			mRingPlayer.release();
			mRingPlayer = null;
		}
		
		if ( mNoticeRecordTask != null ){
 			mNoticeRecordTask.stop();
 			ProtoLPWorker.getInstance().cannel(mNoticeRecordTask);
 		}
		 		
 		if ( mStopRecordTask != null ){
 			mStopRecordTask.stop();
 			ProtoLPWorker.getInstance().cannel(mStopRecordTask);
 			
 		}
		
		VoiceMailService.getInstance().setIsRecording(false);
		VoiceMailService.getInstance().setRecordingUid( 0 );
		VoiceMailService.getInstance().setBtnVMailClicked(false);
		setSpeakerOn(false);
	}
	/**
	 * 停止NoticeRecordTask
	 */
	public synchronized void stopNoticeRecordTask(){
		ProtoLog.log("CallHeler.stopNoticeRecordTask, uid="+ VoiceMailService.getInstance().getRecordingUid() );
		
		if (mRingPlayer != null){
			mRingPlayer.stop();
			mRingPlayer.release();
			mRingPlayer = null;
		}
		
		if ( mNoticeRecordTask != null ){
 			mNoticeRecordTask.stop();
 			ProtoLPWorker.getInstance().cannel(mNoticeRecordTask);
 		}
	}
	
	/**
	 * @Description:播放留言提示音，播完后安排退出录音
	 * @Class:NoticeRecordTask
	 */
	public class NoticeRecordTask implements Runnable{
		
		/**
		 * mPeer is passed to the QuitTask created when the prompt ends; mIsSpeaker sets the
		 * speaker routing for the prompt.
		 */
		private int 		mPeer 			= 0;
		private boolean 	mIsSpeaker		= false;
		private boolean 	mStopped   		= false;
		
		public NoticeRecordTask(int peer, boolean isSpeaker){
			mPeer 		= peer;
			mIsSpeaker	= isSpeaker;
		}
		
		public void start(){
			mStopped = false;
		}
		
		public void stop(){
			mStopped = true;
		}
		@Override
		public void run() {
			ProtoLog.log("NoticeRecordTask.run, stop=" + mStopped);
			
			// The helper lock orders this check and the player setup against stopNoticeRecordTask
			// and stopVMailRecordTask, which take the same lock, so a stop that wins the lock
			// first keeps the prompt from ever starting.
			synchronized (CallHelper.this) {
			if (mStopped) return;
			
			try{
				
				// setMode caches the previous mode, and resetMode restores it when playback
				// completes.
				setMode(AudioManager.MODE_IN_COMMUNICATION);
				setSpeakerOn(mIsSpeaker);
				
				// The prompt goes into mRingPlayer so that the existing stop methods halt it too.
				mRingPlayer = MediaPlayer.create(TopcallApplication.context(), R.raw.vmailreq);
				mRingPlayer.setLooping(false);
				mRingPlayer.start();
				// On completion the mode is restored and a QuitTask is armed for 5 s later;
				// setRecordTimeout cancels that task.
				mRingPlayer.setOnCompletionListener(new  MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						ProtoLog.log("NoticeRecordTask onCompletion");
						resetMode();
						mQuitTask = new QuitTask(mPeer);
						ProtoLPWorker.getInstance().post(mQuitTask, 5*1000);
					}
				});
				
			}
			catch(Exception ex){
				ProtoLog.error("NoticeRecordTask, run, exception=" + ex.getMessage());
			}
			}
		}
	}
	
	/**
	 * @Description: 退出录音
	 * @Class: QuitTask
	 */
	public class QuitTask implements Runnable{
		private  int       mPeer 		= 0;
		private  boolean   mStopped		= false;
		
		public  QuitTask(int peer){
			mPeer = peer;
		}
		
		public void start(){
			mStopped = false;
		}
		
		public void stop(){
			mStopped = true;
		}
		
		@Override
		public void run() {
			ProtoLog.log("QuitTask.run, stop=" + mStopped);
			
			if(mStopped) return;
			
			// Stops recording in VoiceMailService, tears down the helper's voicemail state, then
			// posts the timeout UI to the active activity if there is one.
			VoiceMailService.getInstance().stopRecordVMail();
			stopVMailRecordTask();
			BaseActivity activity =  UIService.getInstance().getActiveActivity();
			
			if ( activity != null ){
				UIRecordTimeOutTask task = new UIRecordTimeOutTask();				
				activity.runOnUiThread( task );				
			}
			
		}		
	}

	/**
	 * @Description: 响铃超时，接起电话并开启录音
	 * @Class: RingMaxTask
	 */
	public class RingMaxTask implements Runnable{
		private boolean   mStopped = false;
		
		public void start(){
			mStopped = false;
		}
		
		public void stop(){
			mStopped = true;
		}
		
		@Override
		public void run() {
			ProtoLog.log("RingMaxTask.run, mStopped=" + mStopped);
			if (mStopped) return;
			
			// The peer and the current speaker state are read before leaving, and the prompt later
			// reuses that speaker state.
			CallingInfo callinfo = CallService.getInstance().getCallingInfo();
			int  peer 	  = callinfo.getPeer1();
			boolean speaker = isSpeakerOn();
			boolean canVm   = false;
			boolean isCalling = CallService.getInstance().isCalling();
			
			// Voicemail is offered only for a two-party call still in progress with a peer who is
			// not a stranger; the service is marked as recording for that peer before the call is
			// answered.
			if (! CallService.getInstance().getCallingInfo().isCall3rd() &&
					isCalling  && 
					!UInfoHelper.isStranger(peer))
			{				
				VoiceMailService.getInstance().setIsRecording(true);
				VoiceMailService.getInstance().setRecordingUid(peer);
				canVm = true;
			}
			
			//离开当前音频帧
			CallService.getInstance().leave(false, 101);
			
			//接起电话
			LoginService.getInstance().acceptCall(
					101,
					callinfo.getSid(),
					callinfo.getPeer1(), 
                    ProtoMyInfo.getInstance().getUid());
			
			// The call is left and accepted in every case; only an eligible peer gets the prompt
			// after 2 s and a call-view refresh on the UI thread.
			if (canVm)
			{	
				mNoticeRecordTask = new NoticeRecordTask(peer, speaker);
				ProtoLPWorker.getInstance().post(mNoticeRecordTask, 2000);
				BaseActivity activity =  UIService.getInstance().getActiveActivity();
				if ( activity != null ){
					UICallViewUpdateTask task = new UICallViewUpdateTask();				
					activity.runOnUiThread( task );				
				}					
			}
		}
	}
	
	/**
	 *  @Description: 本地录音超时
	 * 	@Class: StopRecordTask
	 */
	public class StopRecordTask implements Runnable{
		private int  mPeer 		= 0;
		private boolean mStopped = false;
		
		public StopRecordTask(int peer){
			mPeer = peer;
		}
		
		public void start(){
			mStopped = false;
		}
		
		public void stop(){
			mStopped = true;
		}
		
		@Override
		public void run() {
			ProtoLog.log("StopRecordTask.run, stop=" + mStopped);
			if (mStopped) return;
			    // Unlike QuitTask, this sends the recorded file and does not call
			    // stopVMailRecordTask.
			    VoiceMailService.getInstance().stopRecordVMail();
			    VoiceMailService.getInstance().sendRecordFile();
			    BaseActivity activity =  UIService.getInstance().getActiveActivity();
				if ( activity != null ){
					UIRecordTimeOutTask task = new UIRecordTimeOutTask();				
					activity.runOnUiThread( task );				
				}	
		}
		
	}

	
	/**
	 * Re-posts itself 3 s after each ping. A run that is executing while cannel is called still
	 * re-posts, so the mStopped check is what ends the loop on the next run.
	 */
	public class CallPingTask implements Runnable
	{
		private boolean mStopped = false;
		
		public void stop()
		{
			mStopped = true;
		}
		
		public void start()
		{
			mStopped = false;
		}
		@Override
		public void run() 
		{
			if (!mStopped) 
			{
				CallService.getInstance().pingCall();
				
				ProtoWorker.getInstance().post(this, 3*1000);
			}
		}		
	}
	
	/**
	 * Re-posts itself every 3 s while running; a run after stop turns vibration off and does not
	 * re-post.
	 */
	public class VibrateTask implements Runnable
	{
		private boolean mStopped = false;
		
		public void stop()
		{
			mStopped = true;
		}
		
		public void start()
		{
			mStopped = false;
		}
		
		@Override
		public void run()
		{
			if (!mStopped)
			{
				PhoneHelper.Vibrate(TopcallApplication.context(), 1000L);
				ProtoWorker.getInstance().post(this, 3*1000);
			}
			else
			{
				PhoneHelper.stopVibrate(TopcallApplication.context());
			}
		}
	}
}
