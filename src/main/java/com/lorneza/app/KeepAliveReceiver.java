/*
 * Runs on each keep-alive broadcast. When LoginService reports no core service, it restarts
 * TopcallService and does nothing else. Otherwise it keeps the session up: with a saved uid and no
 * kickoff, it calls login when no login is in progress and sends keepAlive with the broadcast time
 * when one is. It then checks calendar reminders. checkScheds takes the new, recent items from
 * getReadySches and picks the nearest future one. If that item is under 15 minutes away and an
 * activity is in front, it shows the item on the UI thread and posts a notification.
 */
package com.lorneza.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.login.LoginService;
import com.lorneza.model.CalendarItem;
import com.lorneza.notify.NotifyHelper;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.ui.task.UIShowCalendarTask;
import com.lorneza.util.TimeHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class KeepAliveReceiver extends BroadcastReceiver {

	private static long sStamp = 0;
	
    @Override  
    public void onReceive(Context context, Intent intent) {  
    	long keepalivetime = System.currentTimeMillis();
        ProtoLog.log("KeepAliveReceiver.onReceive, time=" + TimeHelper.formatDate(keepalivetime));
        
    	if (!LoginService.getInstance().hasCoreService()) {
    		ProtoLog.log("KeepAliveReceiver.onReceive, try restart CoreService.");
    		 
    		Intent coresvc = new Intent(context, TopcallService.class);
    		context.stopService(coresvc);
    		context.startService(coresvc);  
    		
    	} else {
            int uid = TopcallSettings.getInstance().getUid();
	    	// With uid 0 or a kicked-off session, neither login nor keepAlive is sent, but
	    	// reminders are still checked below.
	    	if (uid != 0 && !LoginService.getInstance().isKickoff()) {
	    		if (!LoginService.getInstance().isLogining()) {
		            ProtoLog.log("KeepAliveReceiver.onReceive, checked not login, re-login now.");
		            LoginService.getInstance().login();
	    			
	    		} else {
	    			LoginService.getInstance().keepAlive(keepalivetime);
	    		}
	    	}
	        
	        checkScheds(context);
    	}
    }  
    
    private void checkScheds(Context context) {
        ArrayList<CalendarItem> array = getReadySches();
        // Null means DBService has no instance yet or the calendar table gave nothing; in both
        // cases no reminder is shown.
        if (array == null || array.size() == 0) {
        	ProtoLog.log("CalendarTask.run, no task.");
        	return;
        }
        
        CalendarItem item = null;
        for (int i=0; i<array.size(); i++) {
        	CalendarItem temp = array.get(i);
        	// Keeps the item with the earliest calendar time among the ready ones still ahead.
        	if (temp.calendar.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()
        			&& (item == null || temp.calendar.getTimeInMillis() < item.calendar.getTimeInMillis())) {
        		item = temp;
        	}
        }

        BaseActivity input = UIService.getInstance().getActiveActivity();
        // Both an activity in front and a future item are required; items already past are never
        // picked, even though getReadySches keeps those up to a day old.
        if (input != null && item != null) {
        	// Example: an item at now plus 10 minutes gives 600000 ms, under the 900000 ms window,
        	// so it is shown; one at now plus 20 minutes waits for a later broadcast.
        	long delay = item.calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
        	if (delay > 0 && delay < 15 * 60000) {
        		UIShowCalendarTask task = new UIShowCalendarTask(context, item);
            	input.runOnUiThread(task);
            	
            	// The notification is posted only if the peer is in the buddy table. Its text is
            	// the nick, then the message wrapped in spaces, then the formatted time.
            	ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(item.peer);
        		if (uinfo != null) {
        			String msg = "";
        			if (uinfo.nick != null) {
        				msg += uinfo.nick;
        			}
        			if (item.msg != null) {
        				msg += " " + item.msg + " ";
        			}
        			msg += TimeHelper.formatTime(item.calendar.getTimeInMillis());
        			NotifyHelper.getInstance().showCalendarList(msg);
        		}
        	}
        }
    }

    /**
     * Returns null when DBService has no instance or the table gives null, otherwise a list that
     * may be empty.
     */
    private ArrayList<CalendarItem> getReadySches() {
        ArrayList<CalendarItem> calendars = null;
        if (!DBService.hasInstance()) {
        	return calendars;
        }
        
        calendars = new ArrayList<CalendarItem>();
        ArrayList<CalendarItem> array = DBService.getInstance().getCalendarTable().getCalendars();
        if (array == null) {
        	return calendars = null;
        }
        
        // ready items (status 1) that are not more than one day in the past
        for (int i=0; i<array.size(); i++) {
        	CalendarItem item = array.get(i);
    		long stamp = item.calendar.getTimeInMillis();
    		// Example: an item due 23 hours ago passes because 86400000 plus its stamp is still at
    		// or after now; one due 25 hours ago is dropped.
    		if (item.status == CalendarItem.STATUS_NEW && (86400000L + stamp) >= Calendar.getInstance().getTimeInMillis()) {
    			calendars.add(item);
    		}
        }
        
    	return calendars;
    }
}
