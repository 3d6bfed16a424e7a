package com.lorneza.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.lorneza.login.proto.PLoginByPassport;
import com.lorneza.login.util.MD5;
import com.lorneza.service.CoreService;
import com.lorneza.service.ICoreService;
import com.lorneza.stub.proto.ProtoServer;
import java.io.DataInputStream;
import java.net.Socket;
import java.time.Duration;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The log-in job against the protocol server stand-in, through CoreService as TopcallService
 * joins it (bind, init, login): LoginSDK, LoginMgr, LVS, the login link, and the callbacks
 * CoreService broadcasts back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoginTest {
    private ICoreService core;

    @BeforeClass
    public static void servers() throws Exception {
        ProtoServer.start();
    }

    @Before
    public void bind() throws Exception {
        CoreService service = Robolectric.buildService(CoreService.class).create().get();
        core = ICoreService.Stub.asInterface(service.onBind(new Intent()));
        core.init();
    }

    private static String account(String password) {
        String passport = "user" + System.nanoTime();
        ProtoServer.addAccount(passport, password, "Nick");
        return passport;
    }

    /** Runs the clock and the loopers until CoreService broadcasts a callback of this kind. */
    private static Intent callback(int cmd) {
        for (int k = 0; k < 300; k++) {
            for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
                if (CoreService.INTENT_TYPE.equals(i.getAction()) && i.getIntExtra("cmd", -1) == cmd)
                    return i;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        return null;
    }

    private Intent logIn(String passport, String password) throws Exception {
        core.login(0, "Nick", passport, password, "device-1", "model", "1.0", 1);
        Intent res = callback(CoreService.CALLBACK_ONLOGINRES);
        assertNotNull(res);
        return res;
    }

    @Test
    public void logInThenLogOff() throws Exception {
        Intent res = logIn(account("secret"), "secret");
        assertEquals(0, res.getIntExtra("res", -1));
        assertNotEquals(0, res.getIntExtra("uid", 0));
        assertEquals(LoginSDK.STATUS_LOGINED, core.getStatus());

        core.logoff();
        assertNotNull(callback(CoreService.CALLBACK_LOGOFF));
        assertEquals(0, LoginMyInfo.getInstance().getUid());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Intent res = logIn(account("secret"), "guess");
        assertNotEquals(0, res.getIntExtra("res", 0));
        assertEquals(LoginSDK.STATUS_LOGIN_FAILED, core.getStatus());
    }

    @Test
    public void secondLogInKicksFirst() throws Exception {
        String passport = account("secret");
        assertEquals(0, logIn(passport, "secret").getIntExtra("res", -1));

        try (Socket other = new Socket("127.0.0.1", ProtoServer.LOGIN_PORT)) {
            PLoginByPassport req = new PLoginByPassport();
            req.passport = passport;
            req.password = MD5.md5("secret");
            req.device = "other";
            other.getOutputStream().write(req.marshall());
            DataInputStream in = new DataInputStream(other.getInputStream());
            in.readInt();
            assertEquals(LoginUris.URI_LOGIN_BY_PASSPORT_RES, in.readInt());
            assertEquals(0, in.readInt());
            assertNotNull(callback(CoreService.CALLBACK_ONKICKOFF));
        }
        assertEquals(LoginSDK.STATUS_KICKOFF, core.getStatus());
    }
}
