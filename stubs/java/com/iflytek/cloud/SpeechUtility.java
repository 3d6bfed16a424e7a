package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for the iFlytek speech SDK's process-wide setup. The cloud service and its app id
 * are not used here, so there is nothing to set up.
 */
public class SpeechUtility {
	private static SpeechUtility sUtility = null;

	public static synchronized SpeechUtility createUtility(Context context, String params) {
		if (sUtility == null) {
			sUtility = new SpeechUtility();
		}
		return sUtility;
	}
}
