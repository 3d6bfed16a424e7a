/*
 * Logs one account in through the app, then logs the same passport in again over a bare socket. It
 * expects the app to show the kick-off message in a popup and LoginService to report isKickoff.
 * The second socket stays open inside the try while the popup is awaited, so the second session is
 * still connected when the first one is ended.
 */
package com.lorneza.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.lorneza.activity.MainFrame;
import com.lorneza.host.AppHost;
import com.lorneza.login.proto.PLoginByPassport;
import com.lorneza.login.util.MD5;
import com.lorneza.stub.proto.ProtoServer;
import com.syrotix.R;
import java.io.DataInputStream;
import java.net.Socket;
import java.util.function.BooleanSupplier;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Kicked off: a second log-in of the same account elsewhere ends the first one's session.
 * (A class of its own: the app's log-in state lives in singletons for the whole JVM.)
 */
@RunWith(RobolectricTestRunner.class)
public class KickoffTest {
    private final AppHost host = new AppHost();

    @BeforeClass
    public static void servers() throws Exception {
        ProtoServer.start();
    }

    private void until(BooleanSupplier done) {
        host.until(done);
    }

    @Test
    public void secondLogInKicksFirst() throws Exception {
        String passport = "user" + System.nanoTime();
        ProtoServer.addAccount(passport, "secret", "Nick");
        host.logIn(passport, "secret");
        until(() -> host.current() instanceof MainFrame);

        // The bare client writes a marshalled PLoginByPassport carrying the MD5 of the password,
        // in the same form the app's own log-in sends.
        try (Socket other = new Socket("127.0.0.1", ProtoServer.LOGIN_PORT)) {
            PLoginByPassport req = new PLoginByPassport();
            req.passport = passport;
            req.password = MD5.md5("secret");
            other.getOutputStream().write(req.marshall());
            DataInputStream in = new DataInputStream(other.getInputStream());
            // In the reply, the first int is the frame length and is skipped. The next is the uri,
            // which must be the passport log-in response, then the result code, where 0 means
            // success.
            in.readInt();
            assertEquals(LoginUris.URI_LOGIN_BY_PASSPORT_RES, in.readInt());
            assertEquals(0, in.readInt());

            // The text is taken from the current activity's resources before waiting, so it is the
            // exact string the app would put in the popup.
            String kicked = host.current().getString(R.string.str_logoff_kick_multi);
            until(() -> {
                // The latest popup may be null or already dismissed. Only a showing popup whose
                // tv_content TextView holds that text ends the wait.
                PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                View v = p == null || !p.isShowing() ? null : p.getContentView().findViewById(R.id.tv_content);
                return v instanceof TextView && kicked.equals(((TextView) v).getText().toString());
            });
        }
        // Checked after the second socket has closed: the kicked state stays set on the singleton.
        assertTrue(LoginService.getInstance().isKickoff());
    }
}
