package com.lorneza.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.lorneza.activity.BaseActivity;
import com.lorneza.protobase.ProtoLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches incoming SMS while a verify screen waits for its code, and hands the first run of 4 to 8
 * digits in a message to the screen's onGetCode.
 */
public class SmsMonitor extends BroadcastReceiver {
	private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4,8})(?!\\d)");
	private BaseActivity mActivity = null;

	public SmsMonitor(BaseActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		Object[] pdus = (Object[]) bundle.get("pdus");
		if (pdus == null) {
			return;
		}
		StringBuilder body = new StringBuilder();
		for (Object pdu : pdus) {
			SmsMessage msg = SmsMessage.createFromPdu((byte[]) pdu, bundle.getString("format"));
			if (msg != null && msg.getMessageBody() != null) {
				body.append(msg.getMessageBody());
			}
		}
		Matcher m = CODE.matcher(body);
		if (m.find()) {
			ProtoLog.log("SmsMonitor.onReceive, got code.");
			mActivity.onGetCode(m.group(1));
		}
	}
}
