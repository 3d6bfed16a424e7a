/*
 * Runs the app from its launcher through AppHost and checks which screen start-up settles on. The
 * account state is set before launch() in each test, because the app's singletons outlive a single
 * test. With no uid stored, the splash stays and shows its buttons once TopcallService reports a
 * server connection. With a uid stored in TopcallSettings, MainFrame opens, and a second MainFrame
 * can be stacked and popped. With ProtoMyInfo cleared and DBService released, a MainFrame built
 * directly finishes during create.
 */
package com.lorneza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.SplashActivity;
import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.host.AppHost;
import com.lorneza.protobase.ProtoMyInfo;
import com.syrotix.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app starts from its launcher: application, splash, services, then the screen startJump picks. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withNoStoredAccountTheSplashOffersRegisterAndLogin() {
        AppHost host = new AppHost();
        host.launch();
        assertNotNull(TopcallApplication.context());
        assertTrue(host.current() instanceof SplashActivity);
        assertNotNull(host.service(TopcallService.class));
        // Gives the service time to connect and the splash time to decide before the screen is
        // checked again.
        host.waitFor(1500);
        assertTrue(TopcallService.isServerConnected());
        assertTrue(host.current() instanceof SplashActivity);
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.rl_buttons).getVisibility());
    }

    @Test
    public void withAStoredAccountStartJumpOpensTheMainFrame() {
        AppHost host = new AppHost();
        // Stored before launch so that the start-up decision finds an account.
        TopcallSettings.getInstance().setUid(10001);
        host.launch();
        host.waitFor(1500);
        assertSame(MainFrame.class, host.current().getClass());

        // a notification opens a second MainFrame over it; back returns to the first
        Activity first = host.current();
        // Carries the same flag a notification's intent would, so a second MainFrame is created
        // over the first.
        host.start(new Intent(first, MainFrame.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.back();
        assertSame(first, host.current());
        // UIService must still hold the first frame after the second one is gone, or later lookups
        // would reach a finished activity.
        assertSame(first, UIService.getInstance().getMainFrame());
    }

    @Test
    public void aMainFrameOpenedWithoutAnAccountClosesItself() {
        // Drops the in-memory account and the database so that no account can be found when
        // MainFrame is created.
        ProtoMyInfo.getInstance().clear();
        DBService.releaseInstance();
        AppHost host = new AppHost();
        // Launched first so that the application and its services exist before MainFrame is built
        // by hand.
        host.launch();
        // on a device, a finish() in onCreate skips the start and resume that follow
        assertTrue(Robolectric.buildActivity(MainFrame.class).create().get().isFinishing());
    }
}
