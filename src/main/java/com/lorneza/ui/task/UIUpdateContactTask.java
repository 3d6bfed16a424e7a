/*
 * Hands the given string-to-string map to the match screen's contact matching whenever that
 * activity exists; unlike the other tasks here, it does not check the current view id.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.MatchActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

import java.util.Map;

public class UIUpdateContactTask implements Runnable{
	
	private Map<String, String> mMobileToUidMap = null;
	
	public UIUpdateContactTask(Map<String, String> mobileToUidMap){
		mMobileToUidMap = mobileToUidMap;
	}

	@Override
	public void run() {
		ProtoLog.log("UIUpdateContactTask.run");
		MatchActivity ab = UIService.getInstance().getMatchActivity();
		if(ab!=null){ 
			ab.updateContactMatch(mMobileToUidMap);
		}
	}

}
