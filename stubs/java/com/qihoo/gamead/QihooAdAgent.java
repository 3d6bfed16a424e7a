package com.qihoo.gamead;

import android.content.Context;

/** Stand-in for the Qihoo ad agent: no ad service exists here, so it shows nothing and never has an ad. */
public class QihooAdAgent {
	public static void init(Context context) {
	}

	public static void disablePush(Context context) {
	}

	public static void loadAd(Context context) {
	}
}
