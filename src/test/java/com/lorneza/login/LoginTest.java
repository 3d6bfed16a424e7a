/*
 * Drives log-in through AppHost against the protocol server. With the right password the app must
 * reach MainFrame, and a later logoff must clear the stored uid. With a wrong one it must toast
 * the failure text and stay on PassportLoginActivity.
 */
package com.lorneza.login;

import static org.junit.Assert.assertTrue;

import com.lorneza.activity.MainFrame;
import com.lorneza.activity.PassportLoginActivity;
import com.lorneza.host.AppHost;
import com.lorneza.stub.proto.ProtoServer;
import com.syrotix.R;
import java.util.function.BooleanSupplier;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The log-in job from the splash screen: the passport form, then LoginService, CoreService,
 * LoginSDK and LoginMgr over LVS and the login link of the protocol server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final AppHost host = new AppHost();

    @BeforeClass
    public static void servers() throws Exception {
        ProtoServer.start();
    }

    /**
     * Each call adds a fresh account with password "secret" under a nanoTime-based passport, so
     * the two tests never share an account.
     */
    private static String account() {
        String passport = "user" + System.nanoTime();
        ProtoServer.addAccount(passport, "secret", "Nick");
        return passport;
    }

    private void until(BooleanSupplier done) {
        host.until(done);
    }

    private void logIn(String passport, String password) {
        host.logIn(passport, password);
    }

    @Test
    public void logInReachesMainFrameThenLogsOff() {
        logIn(account(), "secret");
        until(() -> host.current() instanceof MainFrame);
        assertTrue(LoginService.getInstance().isLogined());

        LoginService.getInstance().logoff();
        // The end of logoff is detected by polling until LoginMyInfo's uid reads 0 again.
        until(() -> LoginMyInfo.getInstance().getUid() == 0);
    }

    @Test
    public void wrongPasswordShowsLoginFailed() {
        // "guess" differs from the stored "secret", so the server refuses the log-in.
        logIn(account(), "guess");
        String failed = host.current().getString(R.string.str_passport_login_failed);
        // ShadowToast reports only the latest toast's text; the wait ends once it equals the
        // failure string.
        until(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(host.current() instanceof PassportLoginActivity);
    }
}
