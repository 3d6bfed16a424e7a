/*
 * Shows a toast on the active activity for a uid. The text joins DisplayHelper.preferToRemark for
 * that uid, the str_gives resource and the str_magic_shake resource.
 */
package com.lorneza.ui.task;

import android.content.Context;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallApplication;
import com.lorneza.util.DisplayHelper;
import com.syrotix.R;

public class UIMagicShakeTask implements Runnable {
	private int mUid = 0;
	
	public UIMagicShakeTask(int uid) {
		mUid = uid;
	}

	@Override
	public void run() {
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if(activity != null) {
			Context cxt = TopcallApplication.context();
			// Unlike the busy and hi tasks, no ": " is inserted, so any spacing must come from the
			// str_gives resource.
			String nameString = (DisplayHelper.preferToRemark(cxt, mUid) + cxt.getResources().getString(R.string.str_gives) + cxt.getResources().getString(R.string.str_magic_shake));
			activity.showToast(nameString);
		}
	}
}
