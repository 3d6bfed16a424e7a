/*
 * Delivers either a refreshed crowd list or a failure to the crowd screen, if that view is
 * current. The two-argument constructor leaves mRes at 0, so run treats it as success. For
 * example, new UICrowdRefreshTask(-1) reaches onCrowdFailed.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.CrowdActivity;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoUInfo;

import java.util.ArrayList;

public class UICrowdRefreshTask implements Runnable{
	private int mCode = 0;
    /**
     * Starts as an empty list, so a task built with only a result code never holds null items.
     */
    private ArrayList<ProtoUInfo> mItems = new ArrayList<ProtoUInfo>();
    private int mRes = 0;
    
    public UICrowdRefreshTask(int res) {
    	mRes = res;
    }
    
    public UICrowdRefreshTask(int code, ArrayList<ProtoUInfo> items){
    	mCode = code;
    	// Copies the list so the caller can reuse or clear its own; items must not be null.
    	mItems = new ArrayList<ProtoUInfo>(items);
    }
	@Override
	public void run() {    
		int view = UIService.getInstance().getViewId();
		ProtoLog.log("UICrowdRefreshTask.run, view=" + view);
		switch(view){
		case UIService.UI_VIEW_CROWD: { // crowd view
			CrowdActivity activity = UIService.getInstance().getCrowdActivity();
			if(null != activity) {
				switch (mRes) {
				case 0: // success
					activity.onCrowdRefresh(mCode, mItems);
					break;
				default:
					activity.onCrowdFailed();
					break;
				}
			}
		}break;
		default:
			break;
		}
	}

}
