/*
 * Implements IAudioRecorder by running capture on a RecordThread. A new thread replaces the old
 * one on each restart. stopRecord signals the thread and then polls for up to about one second
 * until it ends. Amplitude, duration and capture-delay queries pass through to the current thread.
 */
package com.lorneza.audio.record.pull;

import com.lorneza.audio.AudioMgr;
import com.lorneza.audio.record.IAudioRecorder;
import com.lorneza.audio.utils.AudioLog;

public class PullRecorder implements IAudioRecorder {
	private AudioMgr mSDK = null;
	private RecordThread mRecordThread = null;
	private boolean mStarted = false;

	public PullRecorder(AudioMgr mgr) {
		mSDK = mgr;
		// Each recorder owns one RecordThread at a time, and a Thread can be started only once.
		mRecordThread = new RecordThread(this, mSDK.getSampleRate(), mSDK.getPacketDuration());
	}

	public void startRecord() {
		AudioLog.log("PullRecorder.startRecord.");
		if (mStarted) {
			AudioLog.error("PullRecorder.start, already started.");
			return;
		}
		// A thread that is running or has finished is replaced, using the current sample rate and
		// packet duration.
		if (mRecordThread.getState() != Thread.State.NEW) {
			mRecordThread = new RecordThread(this, mSDK.getSampleRate(), mSDK.getPacketDuration());
		}
		mRecordThread.startThread();
		mStarted = true;
	}

	public void stopRecord() {
		AudioLog.log("PullRecorder.stopRecord, mStarted=" + mStarted);
		if (!mStarted) {
			AudioLog.log("PullRecorder.stopRecord, not started.");
			return;
		}
		mRecordThread.stopThread();
		mStarted = false;
		// 等待录音线程结束
		int i = 0;
		// Makes up to 100 checks 10 ms apart, about one second in total. If the thread ends, the
		// loop breaks with i between 1 and 100.
		while (i++ < 100) {
			if (mRecordThread.isAlive()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			} else {
				AudioLog.log("PullRecorder.stopRecord, threads died at i=" + i);
				break;
			}
		}

		// When all checks run out, i is left at 101.
		if (i >= 100) {
			AudioLog.error("PullRecorder.stopRecord, failed with i=" + i);
		}
	}

	public short getMaxAmplitude() {
		return mRecordThread.getMaxAmplitude();
	}

	public int getDuration() {
		return mRecordThread.getRecordDuration();
	}

	public int getCaptureDelay() {
		return mRecordThread.getCaptureDelay();
	}

	public AudioMgr getAudioSDK() {
		return mSDK;
	}

	public RecordThread getRecordThread() {
		return mRecordThread;
	}
}
