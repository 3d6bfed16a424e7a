/*
 * Tests the Weibo log-in button on the splash. The system property umeng.weibo.user supplies
 * "id,nick" for the sign-in. With it set, an account for that id exists in AccountStore and its
 * uid becomes the logged-in uid. Without it, the sign-in gets no user and the app stays on the
 * splash with no uid saved.
 */
package com.lorneza.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorneza.activity.MainFrame;
import com.lorneza.activity.SplashActivity;
import com.lorneza.app.TopcallSettings;
import com.lorneza.buddy.AppTestBase;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.stub.http.AccountStore;
import org.junit.After;
import org.junit.Test;

/** Weibo log-in from the splash: the sign-in stand-in (umeng.weibo.user), UdbRegWeiboTask, SplashActivity.onRegWeiboRes. */
public class WeiboLoginTest extends AppTestBase {

    /**
     * Clearing the property after every test keeps a user set by one test from turning a later
     * test's sign-in into a success.
     */
    @After
    public void noWeiboUser() {
        System.clearProperty("umeng.weibo.user");
    }

    /** With the Weibo app on the device, a new user taps "微博登录" on the splash. */
    private void tapWeiboLogIn() {
        // The package is installed before the splash is launched, so it is already present when
        // the splash lays out its log-in buttons.
        host.installApp("com.sina.weibo");
        host.launchToButtons();
        host.click("img_weibo_login");
    }

    @Test
    public void weiboLogInMakesTheAccountAndReachesMainFrame() {
        String weibo = "wb" + System.nanoTime();
        System.setProperty("umeng.weibo.user", weibo + ",Weibo Me");
        tapWeiboLogIn();
        host.until(() -> host.current() instanceof MainFrame && LoginService.getInstance().isLogined());
        assertEquals(AccountStore.get().byWeibo(weibo).uid, ProtoMyInfo.getInstance().getUid());
    }

    @Test
    public void aCancelledSignInStaysOnTheSplash() {
        tapWeiboLogIn();
        // With no property set there is no state to poll for, so a fixed one-second wait lets the
        // sign-in run out before the checks.
        host.waitFor(1000);
        assertTrue(host.current() instanceof SplashActivity);
        assertEquals(0, TopcallSettings.getInstance().getUid());
    }
}
