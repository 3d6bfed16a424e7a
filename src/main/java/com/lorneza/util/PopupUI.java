/*
 * Singleton that shows centred toasts and one progress dialog, with an optional AsyncTimer. When
 * the timer fires, it closes the dialog and shows a request-timeout toast. showProgressDialog
 * first closes any earlier dialog and stops its timer, so at most one dialog is tracked at a time.
 */
package com.lorneza.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.lorneza.app.TopcallApplication;
import com.lorneza.login.util.AsyncTimer;
import com.lorneza.widget.TopcallProgressDialog;
import com.syrotix.R;

public class PopupUI implements AsyncTimer.TimerCallback {
	private static PopupUI mInstance = null;
	private static TopcallProgressDialog mDialog = null;
	private AsyncTimer mTimer = null;
	
	public static PopupUI getInstance() {
		if (mInstance == null) {
			synchronized (PopupUI.class) {
				if (mInstance == null) {
					mInstance = new PopupUI();
				}
			}
		}
		
		return mInstance;
	}

	public void showToast(Context context, String text, int duration) {
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public void showProgressDialog(Context context, String title, String msg, int duration) {
		stopProgressDialog();
		
		if (mDialog==null) {
			mDialog = TopcallProgressDialog.show(context);
		}
		mDialog.setProgressStyle(R.style.dialog);
		mDialog.setMessage(msg);

		// A duration of 0 shows the dialog with no timeout.
		if (duration!=0) {
			mInstance.startTimer(duration);
		}
	}

	public void stopProgressDialog() {
		if (mTimer!=null) {
			mTimer.stopTimer();
		}
		
		if (mDialog!=null) {
			mDialog.dismiss();
			mDialog=null;
		}
	}
	
	/**
	 * The timer is created once, with the singleton as its callback, and is later reused with a
	 * new interval.
	 */
	private void startTimer(int duration) {
		if (mTimer == null) {
			mTimer = new AsyncTimer(mInstance, duration, false);
		} else {
			mTimer.setInterval(duration);
		}
		
		mTimer.startTimer();
	}

	@Override
	public void onTimeOut() {
		mTimer.stopTimer();
		this.stopProgressDialog();
		// The toast uses the application context, not the context given to showProgressDialog.
		this.showToast(TopcallApplication.context(), TopcallApplication.context().getResources().getString(R.string.str_request_timeout), Toast.LENGTH_SHORT);
	}
}
