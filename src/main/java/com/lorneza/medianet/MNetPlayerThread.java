/*
 * Pulls voice frames from MNetMgr and plays them through the AudioSDK in a loop at urgent-audio
 * priority. The first startPlay runs the loop on this Thread object itself, and later starts run
 * it on a new Thread that wraps it. stopPlay sets a volatile stop flag, interrupts the running
 * thread and waits up to 2 seconds for it to end.
 */
package com.lorneza.medianet;

import com.lorneza.protobase.ProtoLog;

// 音频播放线程
public class MNetPlayerThread extends Thread {
	// fields
	private MNetMgr mMgr = null; // 语音控制器
	/**
	 * Checked by run on each pass and reset to false when stopPlay returns, so a later startPlay
	 * can loop again.
	 */
	private volatile boolean mStopping = false; // 是否正在停止
	private Thread mThread = null; // 线程实例

	public MNetPlayerThread(MNetMgr mgr) {
		this.mMgr = mgr;
	}

	public void startPlay() {
		ProtoLog.log("MNetPlayerThread.startPlay");
		// Starts only while no playing thread is alive; after a stop, a new thread runs this loop.
		if (this.getState() == Thread.State.NEW) {
			this.mThread = this;
			this.start();
		} else if ((this.mThread == null) || !this.mThread.isAlive()) {
			Thread t = new Thread(this);
			this.mThread = t;
			t.start();
		}
	}

	public void stopPlay() {
		ProtoLog.log("MNetPlayerThread.stopPlay");
		this.mStopping = true;
		// 取消阻塞
		if (this.mThread != null) {
			this.mThread.interrupt();
		}
		// 等待最多2秒
		for (int i = 0; i < 100; i++) {
			if ((this.mThread != null) && !this.mThread.isAlive()) {
				ProtoLog.log("MNetPlayerThread.stopPlay, stop at i: " + i);
				break;
			} else {
				this.sleep(20);
			}
		}
		this.mStopping = false;
	}

	@Override
	public void run() {
		byte[] abuf = new byte[640];
		int seq = 0;
		try {
			mThread = Thread.currentThread();
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			// Each pass sleeps 20 ms after playing or after an empty read, and 100 ms while no
			// AudioSDK is set.
			while (!this.isInterrupted() && !this.mStopping) {
				if (this.mMgr.getAudioSDK() == null) {
					this.sleep(100);
					continue;
				}
				long stamp = System.currentTimeMillis();
				int len = this.mMgr.getPlayFrame(stamp, abuf, abuf.length);
				if (len == 0) {
					this.sleep(20);
					continue;
				}
				this.mMgr.getAudioSDK().play(abuf, len);
				this.sleep(20);

				// 每250帧通知一次播放进度
				seq++;
				// Since each played frame is followed by a 20 ms sleep, reports come at least 5
				// seconds apart.
				if (((seq % 250) == 0)) {
					this.mMgr.getListener().onPlayFrame(seq);
				}
			}
		} catch (Exception e) {
			ProtoLog.error("MNetPlayerThread.run, e=" + e.getMessage());
		}
		ProtoLog.log("MNetPlayerThread.run, play finished.");
	}

	/**
	 * Swallows InterruptedException, which also clears the interrupt flag, so an interrupt only
	 * cuts a sleep short and the loop then ends on mStopping.
	 */
	private void sleep(int millsec) {
		try {
			Thread.sleep(millsec);
		} catch (InterruptedException e) {
		}
	}

}
