/*
 * Adds lbz items to their table one at a time. If the list held any items, it then posts a UI task
 * to the active activity's main thread. The buddy list is flagged dirty on every run, including an
 * empty one.
 */
package com.lorneza.db.task;

import android.app.Activity;

import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoLbzInfo;
import com.lorneza.ui.task.UIAddLbzTask;

import java.util.ArrayList;
import java.util.List;

public class DBAddLbzTask implements Runnable {
	
	private List<ProtoLbzInfo> mLbzItems = new ArrayList<ProtoLbzInfo>();

	public DBAddLbzTask()
	{

	}
	
	public DBAddLbzTask(ProtoLbzInfo item) {
	    mLbzItems.add(item);
	}
	
	/**
	 * From the array, only non-null items with a nonzero lid are kept. The single-item constructor
	 * and addBuddy add what they are given without this check.
	 */
	public DBAddLbzTask(ProtoLbzInfo[] items) {
        if (items == null || items.length == 0)
        {
            return;
        }
        
        for (int i = 0; i < items.length; i++)
        {
            ProtoLbzInfo item = items[i];
            if (item != null && item.lid != 0)
            {
                mLbzItems.add(item);
            }
        }
    }
	
	public void addBuddy(ProtoLbzInfo item)
	{
		mLbzItems.add(item);
	}
	
	@Override
	public void run() {
	
	    DBService.getInstance().setBuddyListDirty(true);
        UIAddLbzTask uitask = new UIAddLbzTask();
	    
	    for (int i = 0; i < mLbzItems.size(); i++)
	    {
	        ProtoLbzInfo item = mLbzItems.get(i);
	        
	        DBService.getInstance().getLbzTable().addLbzItem(item);
	    }
	    
	    if (mLbzItems.size() > 0)
	    {
    		Activity activity = UIService.getInstance().getActiveActivity();
    		if(activity != null)
    		{
    			activity.runOnUiThread(uitask);
    		}
	    }
	}
		
}
