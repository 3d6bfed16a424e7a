/*
 * Shows a toast on the active activity for a uid. The text is DisplayHelper.preferToRemark for
 * that uid, then ": ", then the str_magic_hi string resource.
 */
package com.lorneza.ui.task;

import android.content.Context;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallApplication;
import com.lorneza.util.DisplayHelper;
import com.syrotix.R;

public class UIMagicHiTask implements Runnable {
	private int mUid = 0;
	
	public UIMagicHiTask(int uid) {
		mUid = uid;
	}

	@Override
	public void run() {
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		// The application context, not the activity, supplies resources.
		if(activity != null) {
			Context cxt = TopcallApplication.context();
			String nameString = DisplayHelper.preferToRemark(cxt, mUid) + ": " + cxt.getResources().getString(R.string.str_magic_hi); 
			activity.showToast(nameString);
		}
	}
}
