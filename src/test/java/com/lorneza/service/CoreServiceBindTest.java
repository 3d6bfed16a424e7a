package com.lorneza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import com.lorneza.app.TopcallService;
import com.lorneza.login.LoginMyInfo;
import com.lorneza.login.LoginService;
import com.lorneza.login.util.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * TopcallService binds CoreService; a LoginService call then travels through ICoreService and
 * LoginSDK to LoginMgr, whose login link reports its connect result (connected, or refused when
 * no login server runs here) back as a CoreService broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreServiceBindTest {
	@Test
	public void loginTravelsToLoginMgrAndItsCallbackComesBack() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the host's part of bindService: the system would start CoreService and hand over its binder
		CoreService core = Robolectric.buildService(CoreService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, CoreService.class),
				new ComponentName(app, CoreService.class), core.onBind(null));

		Robolectric.buildService(TopcallService.class).create();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TopcallService.isServerConnected());
		assertTrue(LoginService.getInstance().hasCoreService());

		LoginService.getInstance().login("alice@example", "secret");
		assertEquals("alice@example", LoginMyInfo.getInstance().getPassport());
		assertEquals(MD5.md5("secret"), LoginMyInfo.getInstance().getPassword());

		int cmd = 0;
		for (int i = 0; i < 150 && cmd == 0; i++) {
			Thread.sleep(100);
			// moves the clock the link's delayed reconnect waits on
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			for (Intent it : shadowOf(app).getBroadcastIntents())
				if (cmd == 0 && CoreService.INTENT_TYPE.equals(it.getAction()))
					cmd = it.getIntExtra("cmd", 0);
		}
		assertTrue("cmd=" + cmd, cmd == CoreService.CALLBACK_ONCONNECTED || cmd == CoreService.CALLBACK_ONDISCONNECTED);
	}
}
