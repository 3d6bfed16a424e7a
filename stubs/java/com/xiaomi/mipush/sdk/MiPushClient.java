package com.xiaomi.mipush.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Xiaomi push client. registerPush opens one link to the push service stand-in
 * (stubs/server com.lorneza.stub.push.PushServer at push.mipush.example), setAlias names this
 * device there, and each notification message pushed down the link ("TITLE\tDESCRIPTION") is shown
 * as the SDK shows one: a notification of the registered app that opens its launcher screen.
 */
public class MiPushClient {
	private static final String HOST = "push.mipush.example";
	private static final int PORT = 5225;
	private static Context sContext;
	private static PrintWriter sOut;
	private static final List<String> sPending = new ArrayList<String>();
	private static int sIds = 0;

	public static synchronized void registerPush(Context context, String appId, String appKey) {
		if (sContext != null) {
			return;
		}
		sContext = context.getApplicationContext();
		Thread t = new Thread(new Runnable() {
			public void run() {
				link();
			}
		}, "MiPushClient");
		t.setDaemon(true);
		t.start();
	}

	public static synchronized void setAlias(Context context, String alias, String category) {
		if (sOut == null) {
			sPending.add("alias " + alias);
		} else {
			sOut.println("alias " + alias);
		}
	}

	private static void link() {
		try (Socket sock = new Socket(HOST, PORT)) {
			BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8));
			synchronized (MiPushClient.class) {
				sOut = new PrintWriter(new OutputStreamWriter(sock.getOutputStream(), StandardCharsets.UTF_8), true);
				for (String line : sPending) {
					sOut.println(line);
				}
				sPending.clear();
			}
			Handler main = new Handler(Looper.getMainLooper());
			String line;
			while ((line = in.readLine()) != null) {
				final String[] msg = line.split("\t", 2);
				main.post(new Runnable() {
					public void run() {
						show(msg[0], msg.length > 1 ? msg[1] : "");
					}
				});
			}
		} catch (IOException e) {
			// no push service reachable: nothing arrives
		}
		synchronized (MiPushClient.class) {
			sOut = null;
		}
	}

	private static void show(String title, String description) {
		Context c = sContext;
		Intent open = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		Notification n = new Notification.Builder(c)
				.setSmallIcon(c.getApplicationInfo().icon)
				.setContentTitle(title)
				.setContentText(description)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(c, 0, open, PendingIntent.FLAG_IMMUTABLE))
				.build();
		((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).notify(++sIds, n);
	}
}
