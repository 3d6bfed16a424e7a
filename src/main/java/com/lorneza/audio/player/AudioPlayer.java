/*
 * Plays 16-bit mono PCM on the voice-call stream at the sample rate reported by AudioMgr.
 * startPlay sizes the AudioTrack buffer and starts it, play writes each chunk, and stopPlay
 * pauses, flushes, stops and releases the track. When echo control is enabled, each chunk goes
 * through the render path of the audio processor before it is written. mStarted guards both ends,
 * so a repeated start or stop does nothing, and a failed write restarts the track.
 */
package com.lorneza.audio.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.lorneza.audio.AudioMgr;
import com.lorneza.audio.utils.AudioLog;

public class AudioPlayer {
	private AudioMgr mAudioSDK = null;
	private AudioTrack mTrack = null;
	private boolean mStarted = false;
	private int mPlayDelay = 0;

	public AudioPlayer(AudioMgr sdk) {
		this.mAudioSDK = sdk;
	}

	public void startPlay() {
		AudioLog.log("AudioPlayer.startPlay.");
		if (mStarted) {
			AudioLog.error("AudioPlayer.startPlay, already started.");
			return;
		}
		int bufsize = AudioTrack.getMinBufferSize(mAudioSDK.getSampleRate(), AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// This is two packets of 16-bit samples: for example, 8000 Hz with 40 ms gives 320 samples
		// × 2 bytes × 2 = 1280 bytes.
		int frameSize = mAudioSDK.getSampleRate() * mAudioSDK.getPacketDuration() / 1000 * 2 * 2;
		if (bufsize < frameSize) {
			// Here bufsize / frameSize is 0, so the buffer becomes exactly two frames, for example
			// 2560 bytes.
			bufsize = ((bufsize / frameSize) + 2) * frameSize;
		}

		mStarted = true;
		mTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, mAudioSDK.getSampleRate(),
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufsize, AudioTrack.MODE_STREAM);
		AudioLog.log("AudioPlayer.startPlay, initbufsize=" + bufsize);
		mTrack.play();
		// This is the time in milliseconds that the buffer holds at 2 bytes per sample: 2560 bytes
		// at 8000 Hz gives 2560000 / 16000 = 160 ms.
		mPlayDelay = (bufsize * 1000) / (mAudioSDK.getSampleRate() * 2);
	}

	public void stopPlay() {
		AudioLog.log("AudioPlayer.stopPlay, mStarted=" + mStarted);
		if (!mStarted) {
			AudioLog.log("AudioPlayer.stopPlay, not started.");
			return;
		}

		mStarted = false;
		mTrack.pause();
		mTrack.flush();
		mTrack.stop();
		mTrack.release();
		mTrack = null;
	}

	public boolean isPlaying() {
		return mStarted;
	}

	public void play(byte[] buf, int len) {
		// Writes are dropped while the player is stopped, and empty input is also dropped.
		if (!mStarted || mTrack == null || buf == null || len == 0) {
			return;
		}
		if (mAudioSDK.isECMEnabled()) {
			mAudioSDK.getAudioEx().processRender(buf, len);
		}

		int ret = mTrack.write(buf, 0, len);
		if (ret == AudioTrack.ERROR_INVALID_OPERATION) {
			AudioLog.error("AudioPlayer.play, ERROR_INVALID_OPERATION.");
			onError();
		} else if (ret == AudioTrack.ERROR_BAD_VALUE) {
			AudioLog.error("AudioPlayer.play, ERROR_BAD_VALUE.");
			onError();
		}
	}

	public int getPlayDelay() {
		return mPlayDelay;
	}

	/**
	 * A fresh track is built at the current sample rate and packet duration.
	 */
	private void onError() {
		stopPlay();
		startPlay();
	}
}
