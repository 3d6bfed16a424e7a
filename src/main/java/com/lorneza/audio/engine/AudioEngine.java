/*
 * Loads the native tpaudio library when the class is first used and exposes native calls for
 * opening a codec session, queuing and fetching sequenced packets, and encoding PCM into frames
 * and decoding frames back into PCM.
 */
package com.lorneza.audio.engine;

import com.lorneza.audio.utils.AudioLog;

public class AudioEngine {
	private static AudioEngine sInstance = null;

	static {
		try {
			System.loadLibrary("tpaudio");
			AudioLog.log("AudioEngine, tpaudio loaded.");
		} catch (UnsatisfiedLinkError e) {
			AudioLog.error("AudioEngine, load library tpaudio fail");
		}
	}

	/**
	 * The session is always opened at 8000 Hz, and only the quality comes from the caller.
	 */
	public AudioEngine(int quality) {
		open(8000, quality);
	}

	public native int open(int sampleRate, int quality);

	public native void close();

	public native int addPacket(long seq, byte[] packet, int flag);

	public native int getPacket(long seq, byte[] packet, int out_len);

	public native int decode(byte[] iLBCframe, int flag, byte[] iPCM, int out_len);

	public native int encode(byte[] iPCM, int pcm_len, byte[] iLBCframe, int out_len);
}
