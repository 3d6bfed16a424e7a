/*
 * Classifies the device's network connection as a small integer type. It can do this from a
 * connectivity broadcast or on demand. onReceive reads the network info carried by the broadcast
 * and passes the resulting type to the login service. It then queues a UI task with that type on
 * the foreground activity's UI thread. detectNetwork asks the connectivity service for the active
 * network and returns the type without notifying anyone. Both paths use the same test: wifi first,
 * then the mobile subtype.
 */
package com.lorneza.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.ui.task.UINetChangeTask;

// Network types: 0 = disconnected, 1 = wifi, 2 = GPRS/EDGE/CDMA, 3 = other mobile
public class NetMonitor extends BroadcastReceiver
{
       
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Any other action reaching this receiver is ignored, so nothing is notified.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
        {
			// The type comes from the network info carried in the broadcast, not from a fresh
			// query, so it describes the network this broadcast is about.
			NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        	int type = ProtoConst.NetType.NET_NONE;
			if (info == null || !info.isConnected())
			{
				type = ProtoConst.NetType.NET_NONE;
			} else {
				if (info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected()) 
				{
					type = ProtoConst.NetType.NET_WIFI;
				} 
				else
				{
					int subType = info.getSubtype();
					// Only these three subtypes count as 2G, so UMTS or LTE, for example, falls
					// through to type 3.
					if (subType == TelephonyManager.NETWORK_TYPE_CDMA
							|| subType == TelephonyManager.NETWORK_TYPE_GPRS
							|| subType == TelephonyManager.NETWORK_TYPE_EDGE)
					{
						type = ProtoConst.NetType.NET_2G;
					} 
					else
					{
						type = 3;
					}
				}
			}
			// The login service is told before any UI work, and it is told even when no activity
			// is showing.
			LoginService.getInstance().notifyNetChange(type);
        	UINetChangeTask task = new UINetChangeTask(type);
            BaseActivity activity = UIService.getInstance().getActiveActivity();
            // With no active activity the UI task is dropped, so only the login service learns of
            // the change.
            if (activity != null)
            {
                activity.runOnUiThread(task);
            }
        }
    }

    public static int detectNetwork(Context context)
    {
    	ProtoLog.log("NetMonitor.detectNetwork.");
    	int type = ProtoConst.NetType.NET_NONE;
        ConnectivityManager connmgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network info can be null when nothing is active, and the check below then
        // leaves NET_NONE.
        NetworkInfo info = connmgr.getActiveNetworkInfo();
        
        if (info != null && info.isConnected())
		{
			if (info.getType() == ConnectivityManager.TYPE_WIFI) 
			{
				type = ProtoConst.NetType.NET_WIFI;
			} 
			else
			{
				int subType = info.getSubtype();
				if (subType == TelephonyManager.NETWORK_TYPE_CDMA
						|| subType == TelephonyManager.NETWORK_TYPE_GPRS
						|| subType == TelephonyManager.NETWORK_TYPE_EDGE)
				{
					type = ProtoConst.NetType.NET_2G;
				} 
				else
				{
					type = 3;
				}
			}
        }
        return type;        
    }
}
