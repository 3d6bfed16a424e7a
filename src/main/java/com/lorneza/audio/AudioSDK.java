/*
 * Public audio facade. Each instance owns one AudioMgr and forwards every call to it, and the
 * static file-duration query goes to AudioMgr's static method. Callers start and stop live
 * recording and playback, record or play files, switch NS, ECM, AGC and VAD, tune Tx rate, tempo
 * and pitch, and move packets by roleid. release closes the manager's native helpers.
 */
package com.lorneza.audio;

public class AudioSDK {
	
	/**
	 * startRecordFile returns ERROR_OK or ERROR_ALREADY_RECORDING; startPlayFile passes on the
	 * file player's own code.
	 */
	public static final int ERROR_OK                         =  0;
	public static final int ERROR_NOTFOUND_FILE              =  100;
	public static final int ERROR_INVALID_FILE               =  101;
	public static final int ERROR_ALREADY_PLAYING            =  102;
	public static final int ERROR_ALREADY_RECORDING          =  103;
	
	public static final int CODEC_ILBC						=	1;
	public static final int CODEC_SPEEX						=	2;
	public static final int CODEC_SILK						=	3;
	public static final int CODEC_AMRWB						=	4;
	
	/**
	 * Accepted by AudioSDK(int). AudioMgr maps them to engine levels 1, 2 and 5, while the
	 * no-argument constructor uses level 1 directly.
	 */
	public static final int QUALITY_LOW						=	1;
	public static final int QUALITY_NORMAL					=	3;
	public static final int QUALITY_HIGH					=	5;
	
	private AudioMgr			mMgr;
	
	/**
	 * Passed to startRecord and kept by AudioMgr for its recorder; startRecordFile supplies an
	 * AudioWriter in this role.
	 */
	public interface IRecordListener {
		void onInitError();
		void onRecordFrame(long timestamp, byte[] buf, int length, int duration);
	}
	
	/**
	 * Given to startPlayFile, which hands it to the AudioFilePlayer it creates.
	 */
	public interface IPlayFileListener {
		void onStarted(String filename);
		void onProgress(int position);
		void onFinished(String filename);
		void onError(int error);
	}
	
	/**
	 * Construction builds and opens the native audio helpers at once; release closes them.
	 */
	public AudioSDK() {
		mMgr = new AudioMgr();
	}
	
	public AudioSDK(int quality) {
		mMgr = new AudioMgr(quality);
	}
	
	public void release() {
		mMgr.release();
	}
	
	public void enableNS(boolean enable) {
		mMgr.enableNS(enable);
	}
	
	public void enableECM(boolean enable) {
		mMgr.enableECM(enable);
	}
	
	public void enableAGC(boolean enable) {
		mMgr.enableAGC(enable);
	}
	
	public void enableVAD(boolean enable) {
		mMgr.enableVAD(enable);
	}
	
	public void setTxRate(float rate) {
		mMgr.setTxRate(rate);
	}
	
	public void setTxTempo(float tempo) {
		mMgr.setTxTempo(tempo);
	}
	
	public void setTxPitch(float pitch) {
		mMgr.setTxPitch(pitch);
	}
	
	public boolean startRecord(IRecordListener listener) {
		return mMgr.startRecord(listener);
	}
	
	public void stopRecord() {
		mMgr.stopRecord();
	}
	
	public boolean isRecording() {
		return mMgr.isRecording();
	}
	
	public int getRecordDuration() {
		return mMgr.getRecordDuration();
	}
	
	public int getMaxAmplitude() {
		return mMgr.getMaxAmplitude();
	}
	
	public boolean startPlay() {
		return mMgr.startPlay();
	}
	
	public void stopPlay() {
		mMgr.stopPlay();
	}
	
	public boolean isPlaying() {
		return mMgr.isPlaying();
	}
	
	public void play(byte[] buf) {
		mMgr.play(buf);
	}
	
	public void play(byte[] buf, int len) {
		mMgr.play(buf, len);
	}
	
	public int startRecordFile(String filename) {
		return mMgr.startRecordFile(filename);
	}
	
	public void stopRecordFile() {
		mMgr.stopRecordFile();
	}
	
	public boolean isFileRecording() {
		return mMgr.isFileRecording();
	}
	
	public void startRecordMusic(String filename) {
		mMgr.startRecordMusic(filename);
	}
	
	public void stopRecordMusic() {
		mMgr.stopRecordMusic();
	}
	
	public boolean isMusicRecording() {
		return mMgr.isMusicRecording();
	}
	
	public int startPlayFile(String filename, IPlayFileListener listener) {
		return mMgr.startPlayFile(filename, listener);
	}
	
	public void stopPlayFile() {
		mMgr.stopPlayFile();
	}
	
	public boolean isFilePlaying() {
		return mMgr.isFilePlaying();
	}
	
	/**
	 * The instance form needs a file that is playing right now. The static form below reads the
	 * duration from a file's trailing header instead.
	 */
	public int getFileDuration() {
		return mMgr.getFileDuration();
	}
	
	public static int getFileDuration(String filename) {
		return AudioMgr.getFileDuration(filename);
	}
	
	public int getSampleRate() {
		return mMgr.getSampleRate();
	}
	
	public int getPacketDuration() {
		return mMgr.getPacketDuration();
	}
	
	public int addPacket(long roleid, byte[] src, int len) {
		return mMgr.addPacket(roleid, src, len);
	}
	
	public int getPacket(long roleid, byte[] buf, int len) {
		return mMgr.getPacket(roleid, buf, len);
	}
	
}
