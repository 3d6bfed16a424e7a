/*
 * Plays a recording file on its own thread. startPlay reads the whole file into memory, parses the
 * 40-byte trailer at its end as a RecordHeader, and starts run. run walks the length-prefixed
 * encoded frames, decodes each through the AudioMgr engine, optionally passes it through the
 * AudioTx stage, and streams the PCM to a mono 16-bit AudioTrack, then waits for the track to play
 * out. stopPlay, pausePlay and resumePlay act from other threads through the mStopping and mPaused
 * flags and the shared track, and the listener gets onStarted, onError and onFinished.
 */
package com.lorneza.audio.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.lorneza.audio.AudioMgr;
import com.lorneza.audio.AudioSDK;
import com.lorneza.audio.record.RecordHeader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AudioFilePlayer extends Thread implements AudioTrack.OnPlaybackPositionUpdateListener
{
	private AudioMgr						mSDK				= null;
	private String							mFilename			= null;
	private int								mSampleRate			= 0;
	private AudioSDK.IPlayFileListener		mListener			= null;
	private FileInputStream					mFileStream		= null;
	private RecordHeader					mHeader				= null;
	private AudioTrack							mTrack				= null;
	/**
	 * Receives the decoded PCM for one frame; its length is the most the engine is allowed to
	 * decode into it.
	 */
	private byte[]							mBuffer				= new byte[16384];
	private byte[]							mZeroBuffer		= null;
	/**
	 * Holds the output of the AudioTx stage when transmit processing is enabled.
	 */
	private byte[]							mTxBuffer			= new byte[5*1024];
	private boolean							mStarted			= false;
	private boolean							mPaused				= false;
	/**
	 * Wall-clock start in ms, set just before the thread starts; the playback position and the
	 * end-of-playback wait are both measured from it.
	 */
	private long								mStartPlayTime		= 0;
	private int								mPlayTime			= 0;
	private Thread							mThread			= null;
	private ByteBuffer						mFileBF			= null;
	private int									mFileLen			= 0;
	/**
	 * Volatile because stopPlay sets it on the caller's thread while run polls it.
	 */
	private volatile boolean			mStopping			= false;


	public AudioFilePlayer(AudioMgr sdk, String filename, int sample_rate, int codec, AudioSDK.IPlayFileListener listener)
	{
		mSDK = sdk;
		mFilename = filename;
		mSampleRate = sample_rate;
		mListener = listener;

		// 20 ms of 16-bit samples
		int frameSize = mSampleRate * 20 / 1000 * 2;
		// Silence for an empty frame is twice that frame size, e.g. at 16000 Hz 640 bytes doubled
		// to 1280 bytes.
		mZeroBuffer = new byte[frameSize*2];
	}


	/**
	 * Returns 0 on success, 102 if already started, 100 if the file cannot be opened, and 101 if
	 * it is under 40 bytes or cannot be read; every failure except 102 is also reported to the
	 * listener.
	 */
	public int startPlay()
	{
		AudioLog.log("AudioFilePlayer.startPlay.");
		int result = 0;
	
		if(mStarted)
		{
			result = 102;
			AudioLog.error("AudioFilePlayer.startPlay, already started.");
		}
		else
		{
			File file = null;
			try
			{
				file = new File(mFilename);
				mFileStream = new FileInputStream(mFilename);
			}
			catch(FileNotFoundException e)
			{
				AudioLog.error("AudioFilePlayer.run, exception=" + e.getMessage());
				result = 100;
				reportError(result);
				return 100;
			}
			
			if(file.length() < 40)
			{
				AudioLog.error("AudioFilePlayer.run, file size<36");
				result = 101;
				try
				{
					mFileStream.close();
				}
				catch(IOException ce){}
				reportError(101);
			}
			else
			{
				// The whole file is loaded at once, and run reads frames from this buffer rather
				// than from the stream.
				mFileLen = (int)file.length();
				byte[] fullbuf = new byte[mFileLen]; 
				try
				{
					mFileStream.read(fullbuf);
					mFileStream.close();
				}
				catch(IOException e)
				{
					AudioLog.log("AudioFilePlayer.run, exception=" + e.getMessage());
					try
					{
						mFileStream.close();
					}
					catch(IOException ce){}
					reportError(101);
					return 101;
				}

				mFileBF = ByteBuffer.wrap(fullbuf);
				// the 40-byte header is stored at the end of the file
				((Buffer)mFileBF).position(mFileLen-40);

				mHeader = new RecordHeader();
				// Unmarshalling advances the buffer past the trailer, so run must rewind before
				// reading frames.
				mHeader.unmarshall(mFileBF);
				
				AudioLog.log("AudioFilePlayer.startPlay, duration=" + getDuration() + ", filename = " + mFilename);
				try
				{
					mStartPlayTime = System.currentTimeMillis();
					// A Thread can be started only once, so calling startPlay again on this
					// instance after playback ended throws here and is only logged.
					start();
				}
				catch(IllegalThreadStateException e)
				{
					AudioLog.log("AudioFilePlayer.startPlay, got IllegalThreadStateException.");
				}
				
				mStarted = true;
				mPaused = false;
			}
		}

		return result;
	}


	public void stopPlay()
	{
		if(mStarted)
		{
			mStopping = true;
			// The interrupt alone can be lost, because the private sleep swallows
			// InterruptedException, which clears the flag; mStopping is what the loops reliably
			// see.
			interrupt();
		
			int i = 0;
			// Polls every 10 ms for up to 100 rounds, about one second, for run to exit.
			for(i=0; i<100; i++)
			{
				if(mThread == null)
				{
					AudioLog.log("AudioFilePlayer.stopPlay, mThread==null.");
					break;
				}

				if(!mThread.isAlive())
				{
					AudioLog.log("AudioFilePlayer.stopPlay, real stopped, i=" + (i + 1));
					break;
				}

				sleep(10);
			}

			if(i >= 100)
			{
				AudioLog.error("AudioFilePlayer.stopPlay, fail to stop AudioFilePlayer thread.");
			}
			
			mStopping = false;
			mPaused = false;
			mStarted = false;
			mStartPlayTime = 0;
			mPlayTime = 0;
			if(mFileBF != null){
				((Buffer)mFileBF).clear();
			}
		}
		else
		{
			AudioLog.log("AudioFilePlayer.stopPlay, not started.");
		}
	}

	
	public void pausePlay()
	{
		if(!mPaused)
		{
			mPaused = true;
			mTrack.pause();
		}
	}


	public void resumePlay()
	{
		if(mPaused)
		{
			mPaused = false;
			mTrack.play();
		}
	}


	public boolean isPlaying()
	{
		return mStarted;
	}
	
	
	/**
	 * Falls back to the file length in bytes when the header holds a zero duration.
	 */
	public int getDuration()
	{
		int duration = mHeader.getDuration();
		if(duration == 0) {
			duration = mFileLen;
		}
		return duration;
	}
	
	
	/**
	 * Refreshed only by onPeriodicNotification, so it moves in steps of about 100 ms and counts
	 * wall-clock time since start, pauses included.
	 */
	public int getPlayPosition()
	{
		return mPlayTime;
	}


	@Override
	public void run()
	{
		byte[] buf = new byte[512];
		short len = 0;
		mThread = Thread.currentThread();

		if(mListener != null)
		{
			mListener.onStarted(mFilename);
		}

		int bufsize = AudioTrack.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO,  AudioFormat.ENCODING_PCM_16BIT);
		mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				 AudioFormat.ENCODING_PCM_16BIT, bufsize, AudioTrack.MODE_STREAM);
		// The period is in frames, and sample_rate/100*10 is a tenth of a second, e.g. 8000 Hz
		// gives 800 frames, so updates come every 100 ms.
		mTrack.setPositionNotificationPeriod(mSampleRate / 100 * 10);
		mTrack.setPlaybackPositionUpdateListener(this);
		mTrack.play();
		
		AudioLog.log("AudioFilePlayer.run, enter while loop.");
		((Buffer)mFileBF).position(0);
		// Reads frames from offset 0, since parsing the header in startPlay left the position at
		// the trailer.
		while(true)
		{
			if(Thread.interrupted())
			{
				break;
			}

			if(mStopping)
			{
				break;
			}

			// Frames end where the 40-byte trailer begins, so reaching it means all audio has been
			// queued.
			if(mFileBF.position() >= mFileLen - 40) {
				AudioLog.log("AudioFilePlayer.run, finish put data to AudioTrack.");
				break;
			}

			// Each frame starts with a 2-byte big-endian length, the same order AudioWriter
			// writes.
			len = mFileBF.getShort();
			// A negative, oversized or truncated length means a corrupt file and is reported as
			// error 101.
			if(len < 0 || len > 2048 || len > mFileBF.remaining())
			{
				AudioLog.error("AudioFilePlayer.run, invalid len=" + len);
				reportError(101);
				break;
			}

			if(len != 0){
				mFileBF.get(buf, 0, len);
			}

			playInternal(buf,len);

			if(mFileBF.position() >= mFileLen - 40) {
				AudioLog.log("AudioFilePlayer.run, finish put data to AudioTrack.");
				break;
			}
		}
		
		// Once all frames are queued, waits in 20 ms steps until the header duration plus one
		// second has passed since start, giving the track time to play out before it is stopped.
		while(true)
		{
			if(Thread.interrupted())
			{
				break;
			}

			if(mStopping)
			{
				break;
			}

			sleep(20);
			
			if(System.currentTimeMillis() - mStartPlayTime > mHeader.getDuration()+1000)
			{
				AudioLog.log("AudioFilePlayer.run, wait for 1s and break.");
				break;
			}
		}

		AudioLog.log("AudioFilePlayer.run, stop playing.");
		
		// Cleared here too, so isPlaying turns false when playback ends by itself.
		mStarted = false;
		mStopping = false;
		mTrack.stop();
		mTrack.flush();
		mTrack.release();

		if(mListener != null)
		{
			mListener.onFinished(mFilename);
		}
	}


	private void playInternal(byte[] buf, int len)
	{
			int declen = 0;
			if(len != 0)
			{
				// Decodes one encoded frame into PCM; a result of zero or less writes nothing to
				// the track.
				declen = mSDK.getAudioEngine().decode(buf, len, mBuffer, mBuffer.length);
				if(declen > 0)
				{
					if(mSDK.isTxEnabled())
					{
						// When transmit processing is on, only its output reaches the track.
						int txlen = mSDK.getAudioTx().process(mBuffer, declen, mTxBuffer, mTxBuffer.length);
						if(txlen > 0)
						{
							mTrack.write(mTxBuffer, 0, txlen);
						}
					}
					else{
						mTrack.write(mBuffer, 0, declen);
					}
				}
			}
			else{
				// an empty frame plays as silence
				mTrack.write(mZeroBuffer, 0, mZeroBuffer.length);
			}
	}


	private void reportError(int error)
	{
		if(mListener != null)
		{
			mListener.onError(error);
		}
	}


	@Override
	public void onMarkerReached(AudioTrack track)
	{
	}


	@Override
	public void onPeriodicNotification(AudioTrack track)
	{
		mPlayTime = (int)(System.currentTimeMillis() - mStartPlayTime);
	}


	/**
	 * Swallows interruption, so callers rely on the flags to stop.
	 */
	private void sleep(int millsec)
	{
		try
		{
			Thread.sleep(millsec);
		}
		catch(Exception e){}
	}
}
