package com.lorneza.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorneza.im.IMPictureService;
import com.lorneza.protobase.ProtoLog;

/**
 * Follows the external storage while the app runs: once it is mounted again, the IM picture
 * folders are made on it, since the app keeps its files there whenever it is mounted.
 */
public class UsbStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		ProtoLog.log("UsbStateReceiver.onReceive, action=" + action + ", path=" + intent.getData());
		if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
			IMPictureService.getInstance().createFolder();
		}
	}
}
