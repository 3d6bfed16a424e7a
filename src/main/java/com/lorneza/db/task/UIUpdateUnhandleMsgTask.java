/*
 * Meant to run on the UI thread. When the main frame exists, it refreshes the tab's unhandled
 * count and, unless setRefresh(true) was called, also asks the call-log fragment to reload through
 * onDeleteUpdate.
 */
package com.lorneza.db.task;

import com.lorneza.activity.MainFrame;
import com.lorneza.activity.OutLogFragment;
import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

//刷新未读留言条目
public class UIUpdateUnhandleMsgTask implements Runnable
{
	private boolean mRefreshTabBarOnly = false;

	public void setRefresh(boolean val)
	{
		mRefreshTabBarOnly = val;
	}

	@Override
	public void run()
	{
		ProtoLog.log("UIUpdateUnhandleMsgTask.run");

		MainFrame mainFrame = UIService.getInstance().getMainFrame();
		// A missing main frame skips both refreshes and only logs an error.
		if (mainFrame != null)
		{
			//刷新tab上的未读消息数量
			mainFrame.refreshTabUnhandledNumber(0);

			if (!mRefreshTabBarOnly)
			{
				//fragment刷新条目未读数
				OutLogFragment fragment = mainFrame.getCallLogFragment();
				if (fragment != null)
				{
					fragment.onDeleteUpdate();
				}
				else
				{
					ProtoLog.error("UIUpdateUnhandleMsgTask.run,fragment=null");
				}
			}
		}
		else
		{
			ProtoLog.error("UIUpdateUnhandleMsgTask.run,mainFrame=null");
		}
	}
}
