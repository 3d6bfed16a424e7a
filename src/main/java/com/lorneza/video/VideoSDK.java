/*
 * Owns the recorder, an H264Encoder and H264Decoder, a live VideoPlayer, the file players and a
 * VideoEngine, and exposes start/stop pairs guarded by boolean flags. setVideoWnd must run before
 * startPlay because it creates the live player, while setVideoPreviewSize opens the encoder and
 * openDecoder the decoder. Camera and local-file recording share one recorder slot and the
 * mRecording flag, so only one runs at a time. addPacket, getFrame and the loss queries forward to
 * the VideoEngine, and release tears everything down.
 */
package com.lorneza.video;

import android.graphics.Bitmap;
import android.view.SurfaceView;

import com.lorneza.video.codec.H264Decoder;
import com.lorneza.video.codec.H264Encoder;
import com.lorneza.video.engine.VideoEngine;
import com.lorneza.video.ffmpeg.FFMpeg;
import com.lorneza.video.player.VideoPlayer;
import com.lorneza.video.record.IVideoRecorder;
import com.lorneza.video.record.RecordHeader;
import com.lorneza.video.record.camera.CameraRecorder;
import com.lorneza.video.record.local.LocalRecordListener;
import com.lorneza.video.record.local.LocalRecorder;
import com.lorneza.video.utils.MP4Player;
import com.lorneza.video.utils.VideoFilePlayer;
import com.lorneza.video.utils.VideoLog;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;

public class VideoSDK {
	public static final int ERROR_INVALID_FILE = 100;
	public static final int ERROR_ALREADY_PLAYING = 101;
	public static final int ERROR_NOTFOUND_FILE = 102;
	public static final int ERROR_OK = 0;

	public static final int VIDEO_WIDTH = 176;
	public static final int VIDEO_HEIGHT = 144;

	public interface IVideoRecordListener {
		public static final int ERROR_RESON_OTHER = 0;
		public static final int ERROR_RESON_OPEN_CAMARE_FAILED = 1;

		void onVideoRecordFrame(long stamp, byte[] src, int size, int oritation,
				int type);

		void onVideoInitError(int reason);

		void onVideoPreviewSize(int width, int height);

		String getVideoFileName();
	}

	public interface IPlayFileListener {
		void onStarted();

		void onFinished(String filename);

		void onError(int errorcode);

		void onProgress(int progress);
	}

	private SurfaceView mSurface1 = null;
	private SurfaceView mSurface2 = null;
	private IVideoRecorder mRecorder = null;
	private IVideoRecordListener mListener = null;
	private VideoFilePlayer mFilePlayer = null;
	private H264Encoder mH264Encoder = null;
	private H264Decoder mH264Decoder = null;
	private MP4Player mMP4Player = null;
	private VideoPlayer mPlayer = null;

	/**
	 * Created with the SDK and called directly by addPacket, getFrame and the sequence queries;
	 * release closes it and sets it to null, so those calls need an unreleased SDK.
	 */
	private VideoEngine mEngine = new VideoEngine();

	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	private boolean mRecording = false;
	private boolean mPlaying = false;
	private boolean mPlayingFile = false;
	private boolean mSwitch = false;

	/**
	 * Loads the FFMpeg library first; the given size is the recording size until
	 * setVideoPreviewSize replaces it.
	 */
	public VideoSDK(int video_width, int video_height) {
		FFMpeg.loadLibrary();
		mVideoWidth = video_width;
		mVideoHeight = video_height;
	}

	/**
	 * Creates the live VideoPlayer that startPlay, play and stopPlay use; calling it again puts a
	 * new player in its place.
	 */
	public void setVideoWnd(SurfaceView surface1, SurfaceView surface2) {
		mSurface1 = surface1;
		mSurface2 = surface2;

		mPlayer = new VideoPlayer(this);
	}

	public void setScreenWidth(int val) {
		mScreenWidth = val;
	}

	public void setScreenHeight(int val) {
		mScreenHeight = val;
	}

	public int getScreenWidth() {
		return mScreenWidth;
	}

	public int getScreenHeight() {
		return mScreenHeight;
	}

	public void setSwitch(boolean val) {
		mSwitch = val;
	}

	public boolean getSwitch() {
		return mSwitch;
	}

	/**
	 * Rebuilds the encoder on every call so it matches the newest size, e.g. 320x240 closes any
	 * open encoder and opens one at 320x240; the next recording also uses this size.
	 */
	public void setVideoPreviewSize(int width, int height) {
		VideoLog.log("VideoSDK.setVideoPreviewSize, width=" + width
				+ ", height=" + height);

		mVideoWidth = width;
		mVideoHeight = height;

		if (mH264Encoder != null) {
			mH264Encoder.close();
			mH264Encoder = null;
		}

		mH264Encoder = new H264Encoder();
		mH264Encoder.open(mVideoWidth, mVideoHeight);
	}

	/**
	 * Reopens the decoder at the fixed VIDEO_WIDTH x VIDEO_HEIGHT (176x144), whatever size the
	 * constructor or setVideoPreviewSize was given.
	 */
	public void openDecoder() {
		VideoLog.log("VideoSDK.openDecoder");
		if (mH264Decoder != null) {
			mH264Decoder.close();
			mH264Decoder = null;
		}

		mH264Decoder = new H264Decoder();
		mH264Decoder.open(VideoSDK.this.VIDEO_WIDTH, VideoSDK.VIDEO_HEIGHT);
	}

	/**
	 * Needs a started recorder: mRecorder is null until startRecord or startRecordFile has run.
	 */
	public void openFrontCamera() {
		((CameraRecorder) mRecorder).changeCamera(true);
	}

	public void openBackCamera() {
		((CameraRecorder) mRecorder).changeCamera(false);
	}

	public Bitmap getBitmapRotation() {
		return ((CameraRecorder) mRecorder).getBitmapRotation();
	}

	/**
	 * Stops and drops recorder, codecs, players and engine in turn, each only if present, so a
	 * second call does nothing; the state flags keep their values.
	 */
	public void release() {
		VideoLog.log("VideoSDK.release");
		if (mRecorder != null) {
			mRecorder.stopRecord();
			mRecorder = null;
		}

		if (mH264Encoder != null) {
			mH264Encoder.close();
			mH264Encoder = null;
		}

		if (mH264Decoder != null) {
			mH264Decoder.close();
			mH264Decoder = null;
		}

		if (mPlayer != null) {
			mPlayer.stopPlay();
			mPlayer = null;
		}

		if (mFilePlayer != null) {
			mFilePlayer.stopPlay();
			mFilePlayer = null;
		}

		if (mMP4Player != null) {
			mMP4Player.stopPlay();
			mMP4Player = null;
		}

		if (mEngine != null) {
			mEngine.close();
			mEngine = null;
		}
	}

	/**
	 * Shares mRecording and mRecorder with startRecordFile, so either kind of recording blocks the
	 * other; the CameraRecorder gets the current video size.
	 */
	public void startRecord(int oritation, IVideoRecordListener listener) {
		if (mRecording) {
			VideoLog.error("VideoSDK.startRecord, mRecording=true, already start.");
			return;
		}

		mListener = listener;
		mRecorder = new CameraRecorder(VideoSDK.this);
		mRecorder.startRecord(mVideoWidth, mVideoHeight, oritation, listener);
		mRecording = true;
	}

	/**
	 * Calls stopRecord on whichever recorder is current and keeps mRecorder, so getRecordDuration
	 * still answers afterwards.
	 */
	public void stopRecord() {
		if (!mRecording) {
			VideoLog.error("VideoSDK.stopRecord, mRecording=false, not start yet.");
			return;
		}

		if (mRecorder != null) {
			mRecorder.stopRecord();
		}

		mRecording = false;
	}

	public void startRecordFile(int oritation, String filename) {
		if (mRecording) {
			VideoLog.error("VideoSDK.startRecordFile, mRecording=true, already start.");
			return;
		}

		// Unlike startRecord, the listener is a LocalRecordListener built from the file name
		// instead of one supplied by the caller, and getListener returns it.
		mListener = new LocalRecordListener(filename);
		mRecorder = new LocalRecorder(VideoSDK.this);
		mRecorder.startRecord(mVideoWidth, mVideoHeight, oritation, mListener);
		mRecording = true;
	}

	/**
	 * Same steps as stopRecord; either method ends either kind of recording because both test the
	 * one mRecording flag.
	 */
	public void stopRecordFile() {
		if (!mRecording) {
			VideoLog.error("VideoSDK.stopRecordFile, mRecording=false, not start yet.");
			return;
		}

		if (mRecorder != null) {
			mRecorder.stopRecord();
		}
		mRecording = false;
	}

	public boolean isRecording() {
		return mRecording;
	}

	public int getRecordDuration() {
		if (mRecorder == null) {
			return 0;
		}
		return mRecorder.getDuration();
	}

	/**
	 * mPlayer is null until setVideoWnd runs, so calling this first throws a NullPointerException;
	 * mPlaying is set only after the player starts.
	 */
	public void startPlay() {
		VideoLog.log("VideoSDK.startPlay");
		if (mPlaying) {
			VideoLog.error("VideoSDK.startPlay, mPlaying=true, already start.");
			return;
		}

		mPlayer.startPlay();
		mPlaying = true;
	}

	public void stopPlay() {
		if (!mPlaying) {
			VideoLog.error("VideoSDK.stopPlay, mPlaying=false, not start yet.");
			return;
		}

		if (mPlayer != null) {
			mPlayer.stopPlay();
		}

		mPlaying = false;
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	public boolean isEncodeReady() {
		return (mH264Encoder != null && mH264Encoder.isReady());
	}

	public boolean isDecodeReady() {
		return (mH264Decoder != null && mH264Decoder.isReady());
	}

	public void play(byte[] buf, int len) {
		if (mPlayer != null) {
			mPlayer.play(buf, len);
		}
	}

	/**
	 * Returns ERROR_ALREADY_PLAYING if a file is already playing; otherwise returns the chosen player's startPlay
	 * result. mSurface2 is replaced by the given surface.
	 */
	public int startPlayFile(SurfaceView surface, int oritation,
			String filename, IPlayFileListener listener) {
		if (mPlayingFile) {
			VideoLog.error("VideoSDK.startPlayFile, mPlayingFile=true, already start.");
			return ERROR_ALREADY_PLAYING;
		}

		this.mSurface2 = surface;
		// Set before the player starts and not cleared on an error result, so a failed start still
		// needs stopPlayFile before another attempt.
		mPlayingFile = true;
		// Plain suffix match with no dot: a name such as clips.ts or even shorts goes to
		// MP4Player, anything else to VideoFilePlayer.
		if (filename.endsWith("mp4") || filename.endsWith("ts")) {
			if (mMP4Player != null) {
				mMP4Player.stopPlay();
				mMP4Player = null;
			}

			mMP4Player = new MP4Player(VideoSDK.this, oritation, filename,
					listener);
			return mMP4Player.startPlay();
		}

		if (mFilePlayer != null) {
			mFilePlayer.stopPlay();
			mFilePlayer = null;
		}

		mFilePlayer = new VideoFilePlayer(VideoSDK.this, filename, listener);
		return mFilePlayer.startPlay();
	}

	public void stopPlayFile() {
		if (!mPlayingFile) {
			VideoLog.error("VideoSDK.stopPlay, mPlaying=false, not start yet.");
			return;
		}

		if (mFilePlayer != null) {
			mFilePlayer.stopPlay();
			mFilePlayer = null;
		}

		if (mMP4Player != null) {
			mMP4Player.stopPlay();
			mMP4Player = null;
		}

		mPlayingFile = false;
	}

	public int addPacket(long stamp, byte[] src, int size) {
		return mEngine.addPacket(stamp, src, size);
	}

	public int getFrame(long stamp, byte[] dest, int outlen) {
		return mEngine.getPacket(stamp, dest, outlen);
	}

	public int getMaxPlayPktSeq(int uid) {
		return mEngine.getMaxPlayPktSeq(uid);
	}

	public int getLossFrames(int uid) {
		return mEngine.getLossFrames(uid);
	}

	public boolean isFilePlaying() {
		return mPlayingFile;
	}

	/**
	 * Only the VideoFilePlayer reports a duration; during mp4 or ts playback mFilePlayer is null,
	 * so this logs an error and returns 0.
	 */
	public int getFileDuration() {
		int duration = 0;
		if (mFilePlayer != null && isFilePlaying()) {
			duration = mFilePlayer.getDuration();
		} else {
			VideoLog.error("VideoSDK.getFileDuration, not playing..");
		}

		return duration;
	}

	/**
	 * Reads the whole file into memory, then decodes a RecordHeader from its tail; an I/O
	 * exception or a file shorter than 36 bytes gives 0.
	 */
	public static int getFileDuration(String filename) {
		int duration = 0;
		int filelen;
		byte fullbuf[];
		try {
			File file = new File(filename);
			FileInputStream fs = new FileInputStream(filename);
			filelen = (int) file.length();
			fullbuf = new byte[filelen];
			fs.read(fullbuf);
			fs.close();
		} catch (Exception e) {
			VideoLog.error("VideoSDK.getFileDuration, exception="
					+ e.getMessage());
			return duration;
		}

		// the record header sits in the last 36 bytes of the file
		if (filelen < 36) {
			VideoLog.error("VideoSDK.getFileDuration, file size<36");
		} else {
			ByteBuffer bf = ByteBuffer.wrap(fullbuf);
			// For a 1000-byte file the header is read starting at offset 964.
			bf.position(filelen - 36);

			RecordHeader header = new RecordHeader();
			header.unmarshall(bf);

			if (header.getDuration() != 0) {
				duration = header.getDuration();
			} else {
				// A zero duration in the header falls back to the file length in bytes, e.g. 1000
				// for the file above.
				duration = filelen;
			}
		}

		return duration;
	}

	public IVideoRecordListener getListener() {
		return mListener;
	}

	public SurfaceView getSurface1() {
		return mSurface1;
	}

	public SurfaceView getSurface2() {
		return mSurface2;
	}

	/**
	 * Reports the fixed 176x144 constants, not the size set through the constructor or
	 * setVideoPreviewSize.
	 */
	public int getVideoWidth() {
		return VIDEO_WIDTH;
	}

	public int getVideoHeight() {
		return VIDEO_HEIGHT;
	}

	public H264Encoder getH264Encoder() {
		return mH264Encoder;
	}

	public H264Decoder getH264Decoder() {
		return mH264Decoder;
	}
}
