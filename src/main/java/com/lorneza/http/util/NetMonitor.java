/*
 * Classifies the active network from ConnectivityManager into a small integer type, and hasNetwork
 * reduces that type to connected or not. The Context must be able to supply the connectivity
 * service.
 */
package com.lorneza.http.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import com.lorneza.protobase.ProtoConst;

public class NetMonitor {
	// returns 0 = no network, 1 = wifi, 2 = slow mobile, 3 = other mobile
	public static int detectNetwork(Context context)
	{
		int nettype = ProtoConst.NetType.NET_NONE;
		
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		
		// A network that is present but not connected, such as one still connecting, counts as
		// none.
		if (networkInfo != null && networkInfo.isConnected())
		{
			if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
			{
				nettype = ProtoConst.NetType.NET_WIFI;
			}
			else
			{
				// Every connected network other than Wi-Fi reaches this point. Only the CDMA, EDGE
				// and GPRS subtypes count as slow, and all other subtypes, unknown ones included,
				// fall to the default.
				int netsubtype = networkInfo.getSubtype();
				switch(netsubtype)
				{
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_GPRS:
							nettype = ProtoConst.NetType.NET_2G;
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
		if(nettype != ProtoConst.NetType.NET_NONE)
		{
			return true;
		}
		
		return false;
	}
}
