/*
 * A capture thread that reads one packet of 16-bit mono microphone PCM at a time. Each packet goes
 * through the echo processor with the current stream delay, is encoded by the native engine, and
 * is handed to the listener with its millisecond offset from the start of capture. PullRecorder
 * drives it through startThread and stopThread. Amplitude and duration are published in fields
 * that other threads read. The AudioRecord is created and released inside run.
 */
package com.lorneza.audio.record.pull;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.lorneza.audio.utils.AudioLog;

public class RecordThread extends Thread {
	private int mSampleRate = 16000;
	private int mPacketDuration = 40;
	private PullRecorder mRecordMgr = null;
	private AudioRecord mRecorder = null;
	private int mBufSize = 0;
	private byte[] mBuffer = null;
	/**
	 * This one array is reused for every encoded packet, so the listener gets bytes that the next
	 * packet overwrites.
	 */
	private byte[] mEncBuf = new byte[4096];
	private int mSeq = 0;
	private long mStartTime = 0;
	private int mDuration = 0;
	private int mCapDelay = 0; // capture buffer delay.
	private Thread mThread = null;
	/**
	 * Volatile so that a stop request from another thread is seen by the capture loop.
	 */
	volatile boolean mStopping = false;
	volatile short mAmp = 0;

	public RecordThread(PullRecorder mgr, int sample_rate, int packet_duration) {
		super("RecordThread");
		mSampleRate = sample_rate;
		mPacketDuration = packet_duration;
		mRecordMgr = mgr;
	}

	public void startThread() {
		mStopping = false;
		this.start();
	}

	public void stopThread() {
		// The interrupt reaches the capture thread only after run has stored it; before that, only
		// the flag ends the loop.
		mStopping = true;
		if (mThread != null) {
			mThread.interrupt();
		}
	}

	public short getMaxAmplitude() {
		return mAmp;
	}

	public int getRecordDuration() {
		// Stays 0 until capture has actually started, including when initialization failed.
		if (mStartTime == 0) {
			return 0;
		}
		return mDuration;
	}

	public int getCaptureDelay() {
		return mCapDelay;
	}

	@Override
	public void run() {
		mThread = Thread.currentThread();
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		int minSize = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);

		// 每次读取一个包的PCM数据
		int packetSize = mSampleRate * mPacketDuration / 1000 * 2;
		// 录音缓冲为12个20ms的PCM数据
		mBufSize = mSampleRate * 20 / 1000 * 6 * 2;

		// The default buffer is 120 ms of 16-bit samples, for example 1920 bytes at 8000 Hz. A
		// longer packet doubles it to two packets, and the platform minimum wins if it is larger.
		if (mBufSize < packetSize) {
			mBufSize = packetSize * 2;
		}
		if (mBufSize < minSize) {
			mBufSize = minSize;
		}

		AudioLog.log("RecordThread.run, packetSize=" + packetSize + ", minSize=" + minSize + ", mBufSize=" + mBufSize);
		// The buffer holds exactly one packet, so each read returns at most one packet, for
		// example 640 bytes at 8000 Hz with 40 ms.
		mBuffer = new byte[packetSize];
		try {
			mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, mBufSize);
		} catch (Exception e) {
			AudioLog.error("RecordThread.run, init audioRecord exception:" + e.toString());
			return;
		}

		// On failure the listener is told and the thread ends without capturing, leaving
		// mStartTime at 0.
		if (mRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
			AudioLog.error("RecordThread.run, recorder state!=STATE_INITIALIZED. state=" + mRecorder.getState());
			mRecorder.release();

			if (mRecordMgr.getAudioSDK().getListener() != null) {
				mRecordMgr.getAudioSDK().getListener().onInitError();
			}
			return;
		}

		try {
			// An interrupt during this pause clears the interrupt status, so the loop then stops
			// only through mStopping.
			sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		mRecorder.startRecording();
		mCapDelay = mPacketDuration;
		mStartTime = System.currentTimeMillis();

		while (!Thread.interrupted() && !mStopping) {
			int len = mRecorder.read(mBuffer, 0, mBuffer.length);
			// Zero counts and negative error codes from read are skipped.
			if (len <= 0) {
				continue;
			}
			long now = System.currentTimeMillis();
			long stamp = now - mStartTime;

			int delay = mRecordMgr.getAudioSDK().getStreamDelay();
			mRecordMgr.getAudioSDK().getAudioEx().setStreamDelay(delay);
			mRecordMgr.getAudioSDK().getAudioEx().processCapture(mBuffer, len);

			mSeq++;
			// calculate Amplitude for display
			if (mSeq % 10 == 0) {
				// Every 10th packet reads one random little-endian 16-bit sample at index 0 to
				// len/2 - 3. The low byte is masked, the high byte is shifted by 8 and keeps the
				// sign; for example, 640 bytes gives an index from 0 to 317.
				int rand = len >= 4 ? (int) (Math.random() * (len / 2 - 2)) : 0;
				mAmp = (short) (mBuffer[2 * rand] & 0xFF);
				mAmp |= mBuffer[2 * rand + 1] << 8;
				mDuration = (int) (now - mStartTime);
			}

			// processor encode
			len = mRecordMgr.getAudioSDK().getAudioEngine().encode(mBuffer, len, mEncBuf, mEncBuf.length);

			// At this point len is the encoded byte count returned by the native encoder, not the
			// PCM length.
			if (mRecordMgr.getAudioSDK().getListener() != null) {
				mRecordMgr.getAudioSDK().getListener().onRecordFrame(stamp, mEncBuf, 0, len);
			}
		}// while

		// Sets the final duration, because inside the loop it is only refreshed every 10th packet.
		mDuration = (int) (System.currentTimeMillis() - mStartTime);
		// Stop recording and release resources
		AudioLog.log("RecordThread.run, breaked, duration=" + mDuration + ", packets=" + mSeq);
		// Clears the flag so a later start begins clean, then stops and releases the recorder on
		// this thread.
		mStopping = false;
		mRecorder.stop();
		mRecorder.release();
		mRecorder = null;
		mThread = null;
	}
}
