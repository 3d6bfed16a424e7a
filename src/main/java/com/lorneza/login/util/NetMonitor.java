/*
 * Maps the active network to ProtoConst.NetType codes: none when nothing is active or connected,
 * Wi-Fi by type, 2G for the CDMA, EDGE and GPRS subtypes, and 3 otherwise. hasNetwork tests for
 * anything but none.
 */
package com.lorneza.login.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import com.lorneza.protobase.ProtoConst;

public class NetMonitor
{
    public static int detectNetwork(Context context)
    {
        int net = ProtoConst.NetType.NET_NONE;    //0: none, 1: WIFI, 2: 2G, 3: other mobile.
        NetworkInfo info = null;

        ConnectivityManager connmgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which leaves NET_NONE.
        info = connmgr.getActiveNetworkInfo();

        if (info != null && info.isConnected())
        {
            if (info.getType() == ConnectivityManager.TYPE_WIFI)
            {
                net = ProtoConst.NetType.NET_WIFI;
            }
            else
            {
                // Every connected non-Wi-Fi network reaches this switch and is sorted by its
                // subtype alone.
                switch (info.getSubtype())
                {
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        net = ProtoConst.NetType.NET_2G;
                        break;
                    default:
                        net = 3;
                }
            }
        }

        return net;
    }

    public static boolean hasNetwork(Context context)
    {
        return detectNetwork(context) != ProtoConst.NetType.NET_NONE;
    }
}
