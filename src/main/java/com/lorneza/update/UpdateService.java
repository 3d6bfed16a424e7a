/*
 * Runs app-update checks through the XiaomiUpdateAgent SDK and keeps the latest result in a shared
 * singleton as one of the UPDATE_* codes, which callers read with getUpdateStatus. Each check
 * first configures the agent: Wi-Fi only, whether the SDK shows its own popup, and a fresh
 * listener. It then starts the check against an activity. When the SDK answers, the listener
 * stores the mapped status and posts a UICheckUpdateResultTask to the active activity so the UI
 * can react.
 */
package com.lorneza.update;

import android.app.Activity;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallSettings;
import com.lorneza.call.CallService;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.ui.task.UICheckUpdateResultTask;
import com.lorneza.util.PhoneHelper;
import com.xiaomi.market.sdk.UpdateResponse;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;
import com.xiaomi.market.sdk.XiaomiUpdateListener;

public class UpdateService {
	public static final int UPDATE_NONE = 0;
	public static final int UPDATE_HAS = 1;
	public static final int UPDATE_FORCE = 2;
	public static final int UPDATE_ERROR = 3;
	public static final int UPDATE_DONT_CHECK = 4;

	private static UpdateService sInstance = null;
	/**
	 * Starts as UPDATE_NONE and changes only when the listener receives a result, so it reads
	 * UPDATE_NONE until the first check completes.
	 */
	private int mStatus = UPDATE_NONE;

	/**
	 * Lazily creates the single shared instance under a class lock, so every caller sees the same
	 * mStatus.
	 */
	public static UpdateService getInstance() {
		if(sInstance == null) {
			synchronized(UpdateService.class) {
				if (sInstance == null) {
					sInstance = new UpdateService();
				}
			}
		}
		return sInstance;
	}

	private UpdateService() {
	}

	public int getVersion() {
		return PhoneHelper.getAppVersion();
	}

	/**
	 * isCompleteMode chooses whether the SDK pops up its own dialog; when false, only mStatus and
	 * the posted task report the result. During an active call it returns at once and leaves
	 * mStatus unchanged. With no active activity, the settings are applied but no check starts.
	 */
	public void checkUpdate(boolean isCompleteMode) {
		ProtoLog.log("UpdateService.checkUpdate");
		if(CallService.getInstance().isTalking()) {
			ProtoLog.log("UpdateService.checkUpdate, isTalking, skip update.");
			return;
		}
		XiaomiUpdateAgent.setCheckUpdateOnlyWifi(true);
		XiaomiUpdateAgent.setUpdateAutoPopup(isCompleteMode);
		XiaomiUpdateAgent.setUpdateListener(new UpdateListener());
		BaseActivity act = UIService.getInstance().getActiveActivity();
		if(act != null)
			XiaomiUpdateAgent.update(act);
	}

	/**
	 * Unlike checkUpdate, this skips the in-call test, always enables the SDK popup and uses the
	 * caller's activity.
	 */
	public void update(Activity activity) {
		XiaomiUpdateAgent.setCheckUpdateOnlyWifi(true);
		XiaomiUpdateAgent.setUpdateAutoPopup(true);
		XiaomiUpdateAgent.setUpdateListener(new UpdateListener());
		XiaomiUpdateAgent.update(activity);
	}

	public int getUpdateStatus() {
		return mStatus;
	}

	private class UpdateListener implements XiaomiUpdateListener {
		@Override
		public void onUpdateReturned(int updateStatus,
				UpdateResponse updateInfo) {
			ProtoLog.log("UpdateService.onUpdateReturned, status=" + updateStatus);
			// map the SDK status codes onto this service's UPDATE_* values
			switch (updateStatus) {
			case 0:
				mStatus = UPDATE_HAS;
				break;
			// This is the only branch that also clears the stored update stamp, writing 0L.
			case 1:
				mStatus = UPDATE_NONE;
				TopcallSettings.getInstance().setUpdateStamp(0L);
				break;
			case 2:
				mStatus = UPDATE_DONT_CHECK;
				break;
			case 3:
				mStatus = UPDATE_DONT_CHECK;
				break;
			case 4:
				mStatus = UPDATE_ERROR;
				break;
			case 5:
				mStatus = UPDATE_ERROR;
				break;
			// Codes outside 0 to 5 are treated as no update.
			default:
				mStatus = UPDATE_NONE;
				break;
			}
			// mStatus is assigned before the task is posted, so a task reading getUpdateStatus
			// sees this result. With no active activity, nothing is notified.
			BaseActivity act = UIService.getInstance().getActiveActivity();
			if(act != null) {
				UICheckUpdateResultTask utask = new UICheckUpdateResultTask();
				act.postTask(utask);
			}
		}
	}
}
