/*
 * Runs as its own thread: startPlay starts it once and stopPlay ends it through the volatile
 * mStopping flag, which both the wait-for-decoder loop and the frame loop check. Frames pass
 * through one reused 32 KB buffer, with a 30 ms pause after every read, so at most about 33 frames
 * a second are played.
 */
package com.lorneza.medianet;

import com.lorneza.protobase.ProtoLog;
import com.lorneza.video.VideoSDK;

/**
 * 等待 VideoSDK 的解码器就绪后，循环通过 VideoSDK.getFrame 取出解码好的帧，
 * 再交给 VideoSDK.play 进行播放。
 */

public class VideoPlayerThread extends Thread {
	private MNetMgr mMgr = null;
	private volatile boolean mStopping = false;
	private Thread mThread = null;
	private byte[] vbuf = new byte[32 * 1024];

	public VideoPlayerThread(MNetMgr mgr) {
		super("VideoPlayerThread");
		this.mMgr = mgr;
	}

	public void startPlay() {
		ProtoLog.log("VideoPlayerThread.startPlay");

		// A finished thread cannot be started again, so once it has ended this call does nothing.
		if (getState() == Thread.State.NEW) {
			start();
		}
	}

	public void stopPlay() {
		ProtoLog.log("VideoPlayerThread.stopPlay");

		mStopping = true;
		if (mThread != null) {
			mThread.interrupt();
		}

		// Waits up to 100 times 20 ms for the thread to exit; mThread is set only once the decoder
		// is ready, so before that the full 2 s is always spent.
		for (int i = 0; i < 100; i++) {
			if (mThread != null && !mThread.isAlive()) {
				ProtoLog.log("VideoPlayerThread.stopPlay, stop at i: " + i);
				break;
			}

			sleep(20);
		}

		mStopping = false;
	}

	@Override
	public void run() {
		VideoSDK video = mMgr.getVideoSDK();
		if (video != null) {
			// 打开解码器
			video.openDecoder();
		}

		ProtoLog.log("VideoPlayerThread.run, start.");
		// Polls every 100 ms until a VideoSDK exists and its decoder is ready. A stop request
		// ends this loop and the thread.
		while (true) {
			if (mStopping) {
				return;
			}

			if (video == null) {
				// 等待视频对象
				sleep(100);
				video = mMgr.getVideoSDK();
				if (video != null) {
					// 打开解码器
					video.openDecoder();
				}
				continue;
			}

			if (video.isDecodeReady()) {
				break;
			} else {
				ProtoLog.log("VideoPlayerThread.run, decoder is not ready.");
				sleep(100);
			}
		}

		try {
			mThread = Thread.currentThread();
			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);

			// The private sleep swallows InterruptedException, which clears the interrupt flag, so
			// this loop relies mainly on mStopping to end.
			while (!isInterrupted() && !mStopping) {
				int len = video.getFrame(0, vbuf, vbuf.length);
				if (len == 0) {
					sleep(30);
					continue;
				}

				// get frame and render it.
				video.play(vbuf, len);
				sleep(30);
			}
		} catch (Exception e) {
			ProtoLog.error("VideoPlayerThread.run, exception happend, restart thread after 100ms, e="
					+ e.toString());
		}

		ProtoLog.log("VideoPlayerThread.run, finished.");
	}

	private void sleep(int millsec) {
		try {
			Thread.sleep(millsec);
		} catch (InterruptedException ex) {

		}
	}
}
