/*
 * Checks push delivery while the app's own link is down. A custom Application sets the
 * manufacturer before start-up, and the app logs in. A DISCONNECTED wifi broadcast then cuts its
 * network. Next, a second client logs in on a bare socket and sends a text wrapped in PTransUp to
 * the app's uid. The test waits for a notification and checks its title and text, and that its
 * intent opens SplashActivity.
 */
package com.lorneza.mipush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.lorneza.activity.SplashActivity;
import com.lorneza.app.TopcallApplication;
import com.lorneza.host.AppHost;
import com.lorneza.login.LoginService;
import com.lorneza.login.proto.PIMSendText;
import com.lorneza.login.proto.PLoginByPassport;
import com.lorneza.login.proto.PTransUp;
import com.lorneza.login.util.MD5;
import com.lorneza.stub.proto.ProtoServer;
import java.io.DataInputStream;
import java.net.Socket;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * On a Xiaomi phone the app registers with the push service and names itself by its uid; a text
 * sent while its own link is down reaches the phone as a push, shown as the app's notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MiPushTest.XiaomiPhone.class)
public class MiPushTest {

    /** The app on a phone Xiaomi made: the brand is read when the application starts. */
    public static class XiaomiPhone extends TopcallApplication {
        @Override
        public void onCreate() {
            // Set before super.onCreate because the brand is read during start-up; set afterwards,
            // start-up would see the default manufacturer.
            ShadowBuild.setManufacturer("Xiaomi");
            super.onCreate();
        }
    }

    @BeforeClass
    public static void servers() throws Exception {
        ProtoServer.start();
    }

    @Test
    public void aTextSentWhileTheLinkIsDownArrivesAsAPushNotification() throws Exception {
        AppHost host = new AppHost();
        String me = "mi" + System.nanoTime(), peer = "peer" + System.nanoTime();
        // Only the app's uid is kept, since it is the receiver of Bob's text.
        int myUid = ProtoServer.addAccount(me, "secret", "Me").uid;
        ProtoServer.addAccount(peer, "secret", "Bob");
        host.logIn(me, "secret");
        host.until(() -> LoginService.getInstance().isLogined());
        host.waitFor(500);

        // A wifi network reported as DISCONNECTED, sent as CONNECTIVITY_ACTION with
        // EXTRA_NETWORK_INFO, is how the app is told that its network is gone.
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, down));
        // Gives the app half a second to handle the broadcast before Bob sends anything.
        host.waitFor(500);

        try (Socket bob = new Socket("127.0.0.1", ProtoServer.LOGIN_PORT)) {
            PLoginByPassport login = new PLoginByPassport();
            login.passport = peer;
            login.password = MD5.md5("secret");
            bob.getOutputStream().write(login.marshall());
            DataInputStream in = new DataInputStream(bob.getInputStream());
            // Bob's log-in reply is read and dropped. Its first int is a length that counts those
            // four bytes too, so length minus 4 bytes remain.
            in.readFully(new byte[in.readInt() - 4]);

            PIMSendText text = new PIMSendText();
            text.receiver = myUid;
            text.nick = "Bob";
            text.text = "are you there?";
            // Only buf is filled on PTransUp; the inner text itself names the receiver and the
            // sender's nick that the notification shows.
            PTransUp up = new PTransUp();
            up.buf = text.marshall();
            bob.getOutputStream().write(up.marshall());

            NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Waits until any notification is posted; shown.get(0) is then the first one posted.
            host.until(() -> !shadowOf(nm).getAllNotifications().isEmpty());
            List<Notification> shown = shadowOf(nm).getAllNotifications();
            Notification n = shown.get(0);
            assertEquals("Bob", shadowOf(n).getContentTitle().toString());
            assertEquals("are you there?", shadowOf(n).getContentText().toString());
            // The PendingIntent's saved intent must name SplashActivity, so tapping the
            // notification starts the app at its splash.
            assertEquals(SplashActivity.class.getName(),
                    shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }
}
