/*
 * Plays short effect sounds through one shared SoundPool. The constructor loads five raw clips
 * once and keeps their sound IDs. Each play method fires one clip at a fixed volume, with no loop
 * and at normal rate. getInstance creates the instance on first use, which is what triggers the
 * loads. The voice-mail sound is rate-limited by a timestamp kept between calls.
 */
package com.lorneza.sound;

import android.media.AudioManager;
import android.media.SoundPool;

import com.lorneza.app.TopcallApplication;
import com.lorneza.call.CallService;
import com.syrotix.R;

public class SoundService{
	
	private static SoundService sInstance = null;	
	private SoundPool mSoundPool = null;
	private int mHangupId = 0;
	private int mVMailId = 0;
	private int mFltMenuId = 0;
	/**
	 * Time in ms of the last voice-mail sound that actually played; starting at 0 lets the first
	 * call always play.
	 */
	private long mLastVMailRingStamp = 0;
	private int mAutoPickId = 0;
	private int mCallId = 0;
	
	public static SoundService getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new SoundService();
		}
		
		return sInstance;
	}
	
	private SoundService()
	{
		// The pool mixes at most five streams at a time on the music stream.
		mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		mHangupId = mSoundPool.load(TopcallApplication.context(), R.raw.stopring, 1);
		mVMailId = mSoundPool.load(TopcallApplication.context(), R.raw.vmail, 1);
		mFltMenuId = mSoundPool.load(TopcallApplication.context(), R.raw.fltmenu, 1);
		mAutoPickId = mSoundPool.load(TopcallApplication.context(), R.raw.autopick, 1);
		mCallId = mSoundPool.load(TopcallApplication.context(), R.raw.yinxuncall, 1);
	}
	
	public void playHangup()
	{
		// The speaker is switched off through the call helper before the hang-up tone plays.
		CallService.getInstance().getCallMgr().getHelper().setSpeakerOn(false);
		mSoundPool.play(mHangupId, 1, 1, 0, 0, 1);
	}
	
	public void playVMail(final boolean calling)
	{
		long stamp = System.currentTimeMillis();
		// The stamp moves only when the sound plays, so calls are dropped until 5000 ms after the
		// last real play. Example: it plays at t=0, a call at 3000 ms is dropped, and a call at
		// 5000 ms plays. Volume is 0.5 while calling and 0.9 otherwise.
		if ((stamp - mLastVMailRingStamp >= 5000))
		{
			mLastVMailRingStamp = stamp;
			if (calling)
				mSoundPool.play(mVMailId, 0.5f, 0.5f, 0, 0, 1);
			else
				mSoundPool.play(mVMailId, 0.9f, 0.9f, 0, 0, 1);
		}
	}
	
	public void playFltMenu()
	{
		mSoundPool.play(mFltMenuId, 0.2f, 0.2f, 0, 0, 1);
	}
	
	public void playAutoPickup()
	{
		mSoundPool.play(mAutoPickId, 1, 1, 0, 0, 1);
	}
	
	public void playCall()
	{
		mSoundPool.play(mCallId, 1, 1, 0, 0, 1);
	}
}
