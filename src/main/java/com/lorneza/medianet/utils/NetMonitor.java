/*
 * Static, stateless helpers that read Android system services to classify the active connection
 * and to judge Wi-Fi signal strength.
 */
package com.lorneza.medianet.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;

public class NetMonitor 
{
	public static int detectNetwork(Context context)
	{
		ProtoLog.log("NetMonitor.detectNetwork.");
		
		// Stays NET_NONE when there is no active network or it is not connected.
		int ret = ProtoConst.NetType.NET_NONE;
		
		ConnectivityManager connmgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connmgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
		{
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
			{
				ret = ProtoConst.NetType.NET_WIFI;
			}
			else
			{
				int networkType = networkInfo.getSubtype();
				// Only the GPRS, EDGE and CDMA subtypes count as NET_2G; every other non-Wi-Fi
				// subtype returns the literal 3.
				switch(networkType)
				{
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
					ret = ProtoConst.NetType.NET_2G;
					break;
				default:
					ret = 3;
				}
			}
		}
		
		return ret;
	}
	
	public static boolean isWIFIGood(Context context)
	{
		// Returns false when the Wi-Fi service or its connection info is unavailable.
		boolean ret = false;
		
		WifiManager wifi_service = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifi_service != null)
		{
			WifiInfo wifiInfo = wifi_service.getConnectionInfo();
			if (wifiInfo != null)
			{
				int strength = wifiInfo.getRssi();
				ProtoLog.log("NetMonitor.isWIFIGood, strength=" + strength);
				
				// RSSI is in dBm, so -50 or higher counts as good: -45 passes and -60 does not.
				if (strength >= -50)
				{
					ret = true;
				}
			}
		}
		
		return ret;
	}
}
