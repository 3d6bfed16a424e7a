/*
 * Runs the background flow under Robolectric against a ProtoServer started once for the class. It
 * fires boot, connectivity and keep-alive broadcasts and lets the app settle after each. The tests
 * then check which services run, the alarm that is set, and whether LoginService is logged in.
 */
package com.lorneza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.lorneza.host.AppHost;
import com.lorneza.login.LoginService;
import com.lorneza.service.CoreService;
import com.lorneza.stub.proto.ProtoServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The app's background part: the boot broadcast starts TopcallService, which binds CoreService
 * (the login link) and sets the keep-alive alarm; network changes and keep-alive ticks bring a
 * dropped link back. Broadcasts go through the manifest's receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this service is used both to inspect the scheduled keep-alive and to fire it.
     */
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    @BeforeClass
    public static void servers() throws Exception {
        // Started once before all tests, since each test logs in or connects against it.
        ProtoServer.start();
    }

    private void logIn() {
        // A new passport per call keeps accounts apart across tests.
        String passport = "bg" + System.nanoTime();
        ProtoServer.addAccount(passport, "secret", "Nick");
        host.logIn(passport, "secret");
        host.until(() -> LoginService.getInstance().isLogined());
    }

    /** Android's connectivity broadcast; the device's active network follows it when asked. */
    private void network(int type, boolean connected, boolean active) {
        // Detailed and simple state both follow the connected flag; the last true marks the
        // network available.
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // With active false, the broadcast reports a change while the device's active network
        // stays the earlier one.
        if (active) {
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        host.settle();
    }

    private void keepAliveTick() {
        // Fires whichever alarm is scheduled next, which is the keep-alive set at boot or login.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        host.settle();
    }

    @Test
    public void bootStartsTheServicesWhichBindTheLinkAndSetTheKeepAlive() {
        // Delivered through the manifest's receivers, as the real boot would be.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.settle();
        assertNotNull(host.service(TopcallService.class));
        assertNotNull(host.service(CoreService.class));
        assertTrue(TopcallService.isServerConnected() && LoginService.getInstance().hasCoreService());
        ScheduledAlarm tick = shadowOf(alarms).peekNextScheduledAlarm();
        // The keep-alive repeats every 5 * 60 * 1000 = 300000 ms.
        assertEquals(5 * 60 * 1000, tick.interval);
        // The alarm's PendingIntent must target KeepAliveReceiver.
        assertEquals(KeepAliveReceiver.class.getName(), shadowOf(tick.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void losingTheNetworkClosesTheLinkWhichANewNetworkOrAKeepAliveTickBringsBack() {
        logIn();
        // The mobile network goes down and becomes the active one, so the device has no
        // connection.
        network(ConnectivityManager.TYPE_MOBILE, false, true);
        assertFalse(LoginService.getInstance().isLogined());
        // with no network a keep-alive tick's login does not even connect
        keepAliveTick();
        // A fixed wait, since the test expects nothing to happen.
        host.waitFor(1000);
        assertFalse(LoginService.getInstance().isLogined());
        // A connected Wi-Fi network made active must bring the login back without a tick.
        network(ConnectivityManager.TYPE_WIFI, true, true);
        host.until(() -> LoginService.getInstance().isLogined());

        // the link drops again while the device keeps its network: the next tick logs back in
        network(ConnectivityManager.TYPE_MOBILE, false, false);
        assertFalse(LoginService.getInstance().isLogined());
        keepAliveTick();
        host.until(() -> LoginService.getInstance().isLogined());
    }

    @Test
    public void aKeepAliveTickWithNoCoreServiceStartsTheServicesAgain() {
        LoginService.getInstance().setCoreService(null); // as after CoreService's process went away
        // An explicit broadcast straight to KeepAliveReceiver stands in for the alarm.
        app.sendBroadcast(new Intent(app, KeepAliveReceiver.class).setAction("com.lorneza.AlarmReceiver"));
        host.settle();
        assertNotNull(host.service(TopcallService.class));
        assertTrue(LoginService.getInstance().hasCoreService());
    }
}
