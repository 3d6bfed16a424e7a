package com.lorneza.login.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import com.lorneza.protobase.ProtoConst;

/**
 * Device facts the login SDK reports with its own Context (it may run apart from the app's
 * singletons): the app's version code and the SIM operator as an ISP type.
 */
public class PhoneHelper {
	/**
	 * versionCode of the context's package, 0 if the lookup fails.
	 */
	public static int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * ISP from the IMSI's country and network codes (460 is China), with the same numbers as
	 * com.lorneza.util.PhoneInfo: 3 China Mobile, 2 China Unicom, 1 China Telecom, 0 unknown.
	 */
	public static int getIspReal(Context context) {
		String imsi = null;
		try {
			imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		} catch (Exception e) {
			// no SIM access (permission or no telephony): unknown
		}
		if (imsi != null) {
			if (imsi.startsWith("46000") || imsi.startsWith("46002"))
				return ProtoConst.IspType.ISP_MOBILE;
			else if (imsi.startsWith("46001"))
				return ProtoConst.IspType.ISP_CNC;
			else if (imsi.startsWith("46003"))
				return ProtoConst.IspType.ISP_CTL;
		}
		return ProtoConst.IspType.ISP_UNKNOWN;
	}
}
