/*
 * Adds one calendar item to the calendar table, then marks the call log dirty in DBService.
 */
package com.lorneza.db.task;

import com.lorneza.db.DBService;
import com.lorneza.model.CalendarItem;

public class DBAddCalendarTask implements Runnable {
	private CalendarItem mInfo = null;
	
	public DBAddCalendarTask(CalendarItem info)
	{ 
		mInfo = info;
	}
	
	@Override
	public void run()
	{
		DBService.getInstance().getCalendarTable().addCalendar(mInfo);
		DBService.getInstance().setCallLogDirty(true);
	}

}
