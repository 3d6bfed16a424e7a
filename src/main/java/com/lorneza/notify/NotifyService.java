/*
 * Plays a voice-mail sound and vibrates the phone to alert the user. This happens either once,
 * through a task delayed by one minute on the ProtoLPWorker thread, or on demand through a
 * rate-limited shake. A lazily created singleton holds the task and a posted flag. startNotifyTask
 * and stopNotifyTask guard that flag under the instance lock, and the task clears it when it runs
 * to its end. Both paths pick the sound from whether a call is active.
 */
package com.lorneza.notify;

import com.lorneza.app.TopcallApplication;
import com.lorneza.call.CallService;
import com.lorneza.protobase.ProtoLPWorker;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.sound.SoundService;
import com.lorneza.util.PhoneHelper;
import com.lorneza.util.TimeHelper;

public class NotifyService {
	private static final int TASK_TIME_INTERVAL = 60 * 1000;
	private static volatile NotifyService sInstance = null;
	private NotifyTask mNotifyTask = new NotifyTask();
	/**
	 * True from posting until stopNotifyTask runs or the task passes its early return; volatile
	 * because the task clears it on the worker thread, outside the lock.
	 */
	private volatile boolean mNotifyTaskPosted = false;
	private long mLastShake = 0;

	public static NotifyService getInstance() {
		if (sInstance == null) {
			synchronized (NotifyHelper.class) {
				if (sInstance == null) {
					ProtoLog.log("NotifyHelper.getInstance, init.");
					try {
						sInstance = new NotifyService();
					} catch (Exception e) {
						sInstance = null;
					}
				}
			}
		}
		return sInstance;
	}

	private NotifyService() {
	}

	public synchronized void startNotifyTask() {
		if (!mNotifyTaskPosted) {
			ProtoLog.log("NotifyService.startNotifyTask.");
			// Each start makes a fresh task, so an earlier stopped task still queued keeps its own
			// stop flag and returns at once when it runs.
			this.mNotifyTask = new NotifyTask();
			this.mNotifyTask.start();
			ProtoLPWorker.getInstance().post(this.mNotifyTask, TASK_TIME_INTERVAL);
			mNotifyTaskPosted = true;
		}
	}

	public synchronized void stopNotifyTask() {
		if (mNotifyTaskPosted) {
			ProtoLog.log("NotifyService.stopNotifyTask.");
			this.mNotifyTask.stop();
			mNotifyTaskPosted = false;
		}
	}

	// 疯狂摇一摇
	public synchronized void startMagicShack() {
		long now = System.currentTimeMillis();
		// Strictly more than 10000 ms must pass: a call 5 s after the last shake is ignored, while
		// one 10.001 s after it vibrates again; mLastShake of 0 means no shake yet.
		if (mLastShake == 0 || now - mLastShake > 10000) { // 每10秒可以摇一次
			mLastShake = now;
			PhoneHelper.Vibrate(TopcallApplication.context(), 3000);
			// playVMail is true during an app call or a native phone call; SoundService decides
			// what that flag changes.
			boolean playVMail = CallService.getInstance().isTalking() || CallService.getInstance().getNativeCallState();
			SoundService.getInstance().playVMail(playVMail);
		}
	}

	class NotifyTask implements Runnable {
		public boolean mStopped = false;

		public void stop() {
			mStopped = true;
		}

		public void start() {
			mStopped = false;
		}

		@Override
		public void run() {
			// Returning here leaves mNotifyTaskPosted true, so a later startNotifyTask does
			// nothing until stopNotifyTask runs.
			if (mStopped || TimeHelper.isMidNight())
				return;
			ProtoLog.log("NotifyService.NotifyTask.run.");
			if (PhoneHelper.isBackground(TopcallApplication.context())) {
				boolean playVMail = CallService.getInstance().isTalking() || CallService.getInstance().getNativeCallState();
				SoundService.getInstance().playVMail(playVMail);
				// Vibration is skipped while a call is active.
				if (!playVMail) {
					PhoneHelper.Vibrate(TopcallApplication.context(), 3000);
				}
				stop();
			}
			mNotifyTaskPosted = false;
		}

	};
}
