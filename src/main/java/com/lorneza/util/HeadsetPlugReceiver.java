/*
 * Reads the integer "state" extra of a headset plug broadcast: 0 means unplugged and 1 plugged.
 * Other values, and intents without the extra, are ignored. Each handler asks UIService which view
 * is showing and, only for the group-log view, fetches the group log activity.
 */
package com.lorneza.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorneza.activity.UIService;
import com.lorneza.protobase.ProtoLog;

public class HeadsetPlugReceiver extends BroadcastReceiver {
	private static final String TAG = "HeadsetPlugReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		 if (intent.hasExtra("state")) {
			if (intent.getIntExtra("state", 0) == 0) {
				ProtoLog.log("HeadsetPlugReceiver,onReceive, headset not connected");
				onHeadsetNotConneted();
			} else if (intent.getIntExtra("state", 0) == 1) {
				ProtoLog.log("HeadsetPlugReceiver,onReceive, headset connected");
				onHeadsetConneted();
			}
		 }
	}

	private void onHeadsetNotConneted() {
		int viewId =  UIService.getInstance().getViewId();
		switch(viewId){
			case UIService.UI_VIEW_GROUP_LOG:
				UIService.getInstance().getGroupLogActivity();
				break;
		}
	}

	private void onHeadsetConneted() {
		int viewId =  UIService.getInstance().getViewId();
		switch(viewId){
			case UIService.UI_VIEW_GROUP_LOG:
				UIService.getInstance().getGroupLogActivity();
				break;
		}
	}
}
