/*
 * Owns the audio pipeline behind the SDK. AudioEngine takes in and hands out packets keyed by
 * roleid. AudioEx applies NS, ECM, AGC and VAD at 8000 Hz, and AudioTx changes rate, tempo and
 * pitch. Live recording goes through a PullRecorder that receives this manager and can reach the
 * stored listener through getListener. Playback goes through one reused AudioPlayer. File
 * recording, file playback and music recording each keep their own object, and a non-null object
 * there means that mode is active. mRecording and mPlaying pair each start with its stop. release
 * stops everything and closes the three native helpers.
 */
package com.lorneza.audio;

import com.lorneza.audio.engine.AudioEngine;
import com.lorneza.audio.player.AudioPlayer;
import com.lorneza.audio.record.IAudioRecorder;
import com.lorneza.audio.record.RecordHeader;
import com.lorneza.audio.record.music.MusicRecorder;
import com.lorneza.audio.record.pull.PullRecorder;
import com.lorneza.audio.utils.AudioFilePlayer;
import com.lorneza.audio.utils.AudioLog;
import com.lorneza.audio.utils.AudioWriter;
import com.lorneza.audioex.AudioEx;
import com.lorneza.audiotx.AudioTx;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;

public class AudioMgr {

	/**
	 * Fixed at 8000 Hz by both constructors; it is passed to AudioEx.init and to each
	 * AudioFilePlayer.
	 */
	private int					mSampleRate;
	private int					mCodecType;
	/**
	 * Engine quality level: 1 from the no-argument constructor, otherwise mapped from an SDK
	 * level. It is also handed to MusicRecorder.
	 */
	private int					mQuality;
	/**
	 * Fixed at 40 and only read through getPacketDuration.
	 */
	private int					mPacketDuration; 
		
	private AudioEngine			mEngine;
	private AudioEx				mAudioEx;
	private AudioTx				mAudioTx;
	
	private IAudioRecorder		mRecorder;
	private AudioPlayer			mPlayer;
	private AudioSDK.IRecordListener		mListener;
	private AudioFilePlayer		mFilePlayer;
	private AudioWriter			mFileWriter;
	private MusicRecorder		mMusicRecorder;
	
	/**
	 * Guard flags: a second startRecord or startPlay without a matching stop returns false and
	 * logs an error.
	 */
	private boolean				mRecording;
	private boolean				mPlaying;
	
	/**
	 * mEnableECM becomes true only through enableECM(true). mEnableTx is set by any of the three
	 * Tx setters and cleared by release.
	 */
	private boolean				mEnableECM;
	private boolean				mEnableTx;
	
	/**
	 * Call counter that getStreamDelay uses to throttle its log.
	 */
	private int					mDelaySeq;
	
	/**
	 * Builds the native helpers at once: the engine at quality 1, AudioEx at the sample rate with
	 * noise suppression on, and AudioTx opened at rate 50.
	 */
	public AudioMgr() {
		this.mSampleRate = 8000;
		this.mCodecType = AudioSDK.CODEC_SILK;
		this.mQuality = 1;
		this.mPacketDuration = 40;
		this.mEngine = null;
		this.mAudioEx = null;
		this.mAudioTx = null;
		this.mRecorder = null;
		this.mPlayer = null;
		this.mListener = null;
		this.mFilePlayer = null;
		this.mFileWriter = null;
		this.mMusicRecorder = null;
		this.mRecording = false;
		this.mPlaying = false;
		this.mEnableECM = false;
		this.mEnableTx = false;
		this.mDelaySeq = 0;
		
		this.mEngine = new AudioEngine(this.mQuality);

		this.mAudioEx = new AudioEx();
		this.mAudioEx.init(this.mSampleRate);
		
		this.enableNS(true);
		
		this.mAudioTx = new AudioTx();
		this.mAudioTx.open();
		this.mAudioTx.setRate(50.0f);
	}

	public AudioMgr(int quality) {
		this.mSampleRate = 8000;
		this.mCodecType = AudioSDK.CODEC_SILK;
		this.mPacketDuration = 40;
		this.mEngine = null;
		this.mAudioEx = null;
		this.mRecorder = null;
		this.mPlayer = null;
		this.mListener = null;
		this.mFilePlayer = null;
		this.mFileWriter = null;
		this.mMusicRecorder = null;
		this.mRecording = false;
		this.mPlaying = false;
		this.mEnableECM = false;
		this.mEnableTx = false;
		this.mDelaySeq = 0;
		
		// map SDK quality levels to engine quality levels
		switch (quality) {
		case AudioSDK.QUALITY_LOW:
			this.mQuality = 1;
			break;
		case AudioSDK.QUALITY_NORMAL:
			this.mQuality = 2;
			break;
		case AudioSDK.QUALITY_HIGH:
			this.mQuality = 5;
			break;
		default:
			this.mQuality = 2;
			break;
		}
		
		this.mEngine = new AudioEngine(this.mQuality);

		this.mAudioEx = new AudioEx();
		this.mAudioEx.init(this.mSampleRate);
		
		this.enableNS(true);
		
		this.mAudioTx = new AudioTx();
		this.mAudioTx.open();
		this.mAudioTx.setRate(50.0f);
	}
	
	/**
	 * Drops the file player, file writer and music recorder after stopping them, and stops live
	 * recording and playback. It then closes AudioEx, the engine and AudioTx. The recorder and
	 * player objects themselves stay referenced.
	 */
	public void release() {
		AudioLog.log("AudioMgr.release, enter");

		if (this.mFilePlayer != null) {
			this.mFilePlayer.stopPlay();
			this.mFilePlayer = null;
		}
		
		if (this.mFileWriter != null) {
			this.mFileWriter.close();
			this.mFileWriter = null;
		}
		
		if (this.mMusicRecorder != null) {
			this.mMusicRecorder.stopRecording();
			this.mMusicRecorder = null;
		}
		
		if (this.mRecorder != null) {
			this.mRecorder.stopRecord();
			this.mRecording = false;
		}
		
		if (this.mPlayer != null) {
			this.mPlayer.stopPlay();
			this.mPlaying = false;
		}
		
		this.mAudioEx.close();
		this.mEngine.close();
		this.mAudioTx.close();
		this.mEnableTx = false;
		this.mDelaySeq = 0;
		
		AudioLog.log("AudioMgr.release, exit");
	}

	public void enableNS(boolean enable) {
		this.mAudioEx.enableNS(enable ? 1 : 0);
	}
	
	public void enableECM(boolean enable) {
		this.mAudioEx.enableECM(enable ? 1 : 0);
		if (enable) {
			mEnableECM = true;
		}
	}

	public void enableAGC(boolean enable) {
		this.mAudioEx.enableAGC(enable ? 1 : 0);
	}
	
	public void enableVAD(boolean enable) {
		this.mAudioEx.enableVAD(enable ? 1 : 0);
	}
	
	public void setTxRate(float rate) {
		this.mAudioTx.setRate(rate);
		this.mEnableTx = true;
	}
	
	public void setTxTempo(float tempo) {
		this.mAudioTx.setTempo(tempo);
		this.mEnableTx = true;
	}
	
	public void setTxPitch(float pitch) {
		this.mAudioTx.setPitch(pitch);
		this.mEnableTx = true;
	}
	
	/**
	 * Sums the recorder's capture delay and the player's play delay; each counts as 0 when its
	 * object is absent.
	 */
	public int getStreamDelay() {
		int rdelay = 0;
		int pdelay = 0;
		
		if (this.mRecorder != null) {
			rdelay += this.mRecorder.getCaptureDelay();
		}
		if (this.mPlayer != null) {
			pdelay += this.mPlayer.getPlayDelay();
		}
		
		// The post-increment logs on calls 0, 500, 1000 and so on, so a caller polling every frame
		// logs only rarely.
		if ((this.mDelaySeq++)%500 == 0) {
			AudioLog.log("AudioSDK.getStreamDelay, rdelay/pdelay=" + rdelay + "/" + pdelay);
		}
		
		return rdelay + pdelay;
	}
	
	public boolean isECMEnabled() {
		return this.mEnableECM;
	}
	
	public boolean isTxEnabled() {
		return this.mEnableTx;
	}
	
	/**
	 * Each start builds a new PullRecorder. The listener is stored first so the recorder can read
	 * it through getListener as soon as it starts.
	 */
	public boolean startRecord(AudioSDK.IRecordListener listener) {
		if (this.mRecording) {
			AudioLog.error("AudioSDK.startRecord, mRecording=true, already start.");
			return false;
		}
		
		this.mListener = listener;
		
		this.mRecorder = new PullRecorder(this);
		this.mRecorder.startRecord();
		this.mRecording = true;
		
		return true;
	}
	
	public void stopRecord() {
		if (!this.mRecording) {
			AudioLog.error("AudioSDK.stopRecord, mRecording=false, not start yet.");
			return ;
		}
		
		if (this.mRecorder != null) {
			this.mRecorder.stopRecord();
		}
	
		this.mRecording = false;
	}
	
	public boolean isRecording() {
		return this.mRecording;
	}
	
	public int getRecordDuration() {
		if (this.mRecorder == null)
			return 0;
		return this.mRecorder.getDuration();
	}
	
	/**
	 * Returns 0 while not recording, even if an old recorder object remains.
	 */
	public int getMaxAmplitude() {
		if (!this.mRecording || mRecorder == null)
			return 0;
		return (int)this.mRecorder.getMaxAmplitude();
	}

	/**
	 * The player is created once and reused across stop and start; play() drops data while no
	 * player exists.
	 */
	public boolean startPlay() {
		AudioLog.log("AudioSDK.startPlay");
		
		if (this.mPlaying) {
			AudioLog.error("AudioSDK.startPlay, mPlaying=true, already start.");
			return false;
		}
		
		if (this.mPlayer == null) {
			this.mPlayer = new AudioPlayer(this);
		}
		this.mPlayer.startPlay();
		this.mPlaying = true;
		
		return true;
	}
	
	public void stopPlay() {
		if (!this.mPlaying) {
			AudioLog.error("AudioSDK.stopPlay, mPlaying=false, not start yet.");
			return ;
		}
	
		if (this.mPlayer != null) {
			this.mPlayer.stopPlay();
		}
		this.mPlaying = false;
	}
	
	public boolean isPlaying() {
		return this.mPlaying;
	}
	
	public void play(byte[] buf) {
		this.play(buf, buf.length);
	}
	
	public void play(byte[] buf, int len) {
		if (this.mPlayer != null) {
			this.mPlayer.play(buf, len);
		}
	}
	
	/**
	 * Refuses while a file recording is live, and first closes a leftover writer that is no longer
	 * recording. The new AudioWriter is started and then passed as the record listener, so
	 * captured frames reach it. ERROR_ALREADY_RECORDING is also returned when another live
	 * recording already holds the recorder.
	 */
	public int startRecordFile(String filename) {
		if (this.mFileWriter != null && this.mRecording) {
			return AudioSDK.ERROR_ALREADY_RECORDING;
		}
		
		if (this.mFileWriter != null) {
			this.mFileWriter.close();
			this.mFileWriter = null;
		}
		
		this.mFileWriter = new AudioWriter(filename);
		this.mFileWriter.start();
		if (!this.startRecord(this.mFileWriter)) {
			return AudioSDK.ERROR_ALREADY_RECORDING;
		}
		
		return AudioSDK.ERROR_OK;
	}
	
	/**
	 * Stops the live recording first, logging an error if none was running, and then closes the
	 * writer.
	 */
	public void stopRecordFile() {
		this.stopRecord();
		
		if (this.mFileWriter != null) {
			this.mFileWriter.close();
			this.mFileWriter = null;
		}
	}
	
	public boolean isFileRecording() {
		return this.mFileWriter != null;
	}
	
	/**
	 * Any previous music recording is stopped and replaced; the new one records at the engine
	 * quality level.
	 */
	public void startRecordMusic(String filename) {
		if (this.mMusicRecorder != null) {
			this.mMusicRecorder.stopRecording();
		}
		
		this.mMusicRecorder = new MusicRecorder();
		this.mMusicRecorder.startRecording(filename, this.mQuality);
	}
	
	public void stopRecordMusic() {
		if (this.mMusicRecorder != null) {
			this.mMusicRecorder.stopRecording();
			this.mMusicRecorder = null;
		}
	}
	
	public boolean isMusicRecording() {
		return this.mMusicRecorder != null;
	}
	
	/**
	 * Replaces any running file player. The status code returned is whatever
	 * AudioFilePlayer.startPlay gives.
	 */
	public int startPlayFile(String filename, AudioSDK.IPlayFileListener listener) {
		if (this.mFilePlayer != null) {
			this.mFilePlayer.stopPlay();
			this.mFilePlayer = null;
		}
		
		this.mFilePlayer = new AudioFilePlayer(this, filename, this.mSampleRate, this.mCodecType, listener);
		return this.mFilePlayer.startPlay();
	}
	
	public void stopPlayFile() {
		if (this.mFilePlayer != null) {
			this.mFilePlayer.stopPlay();
			this.mFilePlayer = null;
		}
	}
	
	public boolean isFilePlaying() {
		return this.mFilePlayer != null && this.mFilePlayer.isPlaying();
	}
	
	/**
	 * Answers only while the file player reports that it is playing; otherwise it logs and returns
	 * 0.
	 */
	public int getFileDuration() {
		if (this.mFilePlayer != null && this.isFilePlaying()) {
			return this.mFilePlayer.getDuration();
		}
		AudioLog.error("AudioSDK.getFileDuration, not playing..");
		return 0;
	}
	
	/**
	 * Reads the whole file into memory and then decodes a RecordHeader near the end. An unreadable
	 * file gives 0, and so does a file under 40 bytes.
	 */
	public static int getFileDuration(String filename) {
		int iDuration = 0;
		int file_len;
		byte[] full_buf;
		
		try {
			File file = new File(filename);
			FileInputStream fs = new FileInputStream(filename);
			file_len = (int)file.length();
			full_buf = new byte[file_len];
			try {
				fs.read(full_buf);
			} finally {
				fs.close();
			}
		}
		catch (Exception ex) {
			AudioLog.error("AudioFilePlayer.getFileDuration, exception=" + ex.getMessage()); 
			return iDuration;
		}
		
		if (file_len < 40) {
			AudioLog.error("AudioFilePlayer.getFileDuration, file size<36");
			return iDuration;
		}
		
		// the record header sits in the last 36 bytes of the file
		ByteBuffer bstream = ByteBuffer.wrap(full_buf);
		// Example: for a 1000-byte file, the header is read from offset 964.
		bstream.position(file_len - 36);
		
		RecordHeader header = new RecordHeader();
		header.unmarshall(bstream);
		// A header duration of 0 falls back to the file length in bytes.
		iDuration = (header.getDuration()!=0) ? header.getDuration() : file_len;
		
		return iDuration;
	}

	public int getSampleRate() {
		return this.mSampleRate;
	}
	
	public int getPacketDuration() {
		return this.mPacketDuration;
	}
	
	/**
	 * Both calls pass straight to the engine, keyed by roleid, and return the engine's result.
	 */
	public int addPacket(long roleid, byte[] src, int len) {
		return mEngine.addPacket(roleid, src, len);
	}
	
	public int getPacket(long roleid, byte[] dest, int len) {
		return mEngine.getPacket(roleid, dest, len);
	}
	
	public AudioEngine getAudioEngine() {
		return this.mEngine;
	}
	
	public AudioEx getAudioEx() {
		return this.mAudioEx;
	}
	
	public AudioTx getAudioTx() {
		return this.mAudioTx;
	}
	
	public AudioSDK.IRecordListener getListener() {
		return this.mListener;
	}

}
