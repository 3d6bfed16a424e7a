/*
 * Has the main frame recount the unhandled badge for the given tab, then has the call log fragment
 * apply a delete update. A missing frame or fragment is logged as an error and skipped.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.MainFrame;
import com.lorneza.activity.OutLogFragment;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class UIUpdateMainFrameRedPointTask implements Runnable{
	private int mTabId = 0;
	
	public UIUpdateMainFrameRedPointTask(int tabid) {
		mTabId = tabid;
	}
	

	@Override
	public void run() {
		ProtoLog.log("UIUpdateMainFrameRedPointTask.run");
		
		MainFrame mainFrame = UIService.getInstance().getMainFrame();
		if (null != mainFrame) {
			// The badge recount runs even when the call log fragment is absent.
			mainFrame.refreshTabUnhandledNumber(mTabId);
			
			OutLogFragment fragment = mainFrame.getCallLogFragment();
			if(null != fragment) {
				fragment.onDeleteUpdate();
			}
			else {
				ProtoLog.error("UIUpdateMainFrameRedPointTask.run,fragment=null");
			}
		}
		else {
			ProtoLog.error("UIUpdateMainFrameRedPointTask.run,mainFrame=null");	
		}
	}
}
