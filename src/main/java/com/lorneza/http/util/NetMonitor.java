package com.lorneza.http.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetMonitor {
	// returns 0 = no network, 1 = wifi, 2 = slow mobile, 3 = other mobile
	public static int detectNetwork(Context context)
	{
		int nettype = 0;
		
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		
		if (networkInfo != null && networkInfo.isConnected())
		{
			if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
			{
				nettype = 1;
			}
			else
			{
				int netsubtype = networkInfo.getSubtype();
				switch(netsubtype)
				{
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_GPRS:
							nettype = 2;
					break;
					default:
							nettype = 3;
					
				}
			}		

		}
		
		return nettype;
	}
	
	public static boolean hasNetwork(Context context) 
	{
		int nettype = detectNetwork(context);
		if(nettype != 0)
		{
			return true;
		}
		
		return false;
	}
}
