/*
 * Drives the register flow through the app's own screens against the HTTP stub, which runs in this
 * JVM and is started once for the class. Each test launches to the splash buttons, taps register,
 * types a mobile number and presses next. It then checks the screen reached, the latest toast, and
 * the codes and accounts the stub's AccountStore now holds. The polling helper waits about 15
 * seconds at most before it asserts.
 */
package com.lorneza.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.lorneza.activity.InitNickActivity;
import com.lorneza.activity.RegisterActivity;
import com.lorneza.activity.RegisterEntryActivity;
import com.lorneza.host.AppHost;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.stub.http.AccountStore;
import com.lorneza.stub.http.HttpStub;
import com.syrotix.R;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The register job from the splash screen: RegisterEntryActivity asks for the SMS code
 * (UdbCodeTask), RegisterActivity sends it back (UdbRegTask), over HTTPS to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which Conscrypt as first provider breaks
public class HttpRegisterTest {
    /**
     * JUnit builds a new instance for each test method, so each test drives its own AppHost.
     */
    private final AppHost host = new AppHost();

    @BeforeClass
    public static void startServer() throws Exception {
        HttpStub.start();
    }

    @AfterClass
    public static void stopServer() {
        HttpStub.stop();
    }

    /**
     * Polls up to 150 times with 100 ms of host time between checks, about 15 seconds in all. The
     * closing assert checks once more, so a condition that becomes true during the last wait still
     * passes.
     */
    private void until(BooleanSupplier done) {
        for (int k = 0; k < 150 && !done.getAsBoolean(); k++)
            host.waitFor(100);
        assertTrue(done.getAsBoolean());
    }

    /**
     * Only the newest toast is compared, so an earlier toast with the expected text does not
     * count; the string id is resolved against the current screen.
     */
    private boolean toasted(int text) {
        return host.current().getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first walk that returns the first shown TextView whose whole text equals the given
     * one, or null if there is none.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()))
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Taps the action bar's "next". */
    private void next() {
        View v = withText(host.current().getWindow().getDecorView(), host.current().getString(R.string.str_next));
        // The label itself may not be clickable, so the loop climbs parents until it reaches the
        // clickable view that owns the label.
        while (!v.isClickable())
            v = (View) v.getParent();
        v.performClick();
        host.settle();
    }

    private void enterMobile(String mobile) {
        host.launchToButtons();
        host.click("img_register");
        until(() -> host.current() instanceof RegisterEntryActivity);
        host.type("edit_mobile", mobile);
        next();
    }

    @Test
    public void registeringCreatesAccountThenAsksForNick() {
        enterMobile("13800000001");
        until(() -> host.current() instanceof RegisterActivity);
        host.type("edit_verify_code", AccountStore.get().codes.get("13800000001")); // the SMS
        next();
        until(() -> host.current() instanceof InitNickActivity);
        // Success means the uid the stub gave this number is the uid the app now holds as its own.
        assertEquals(AccountStore.get().byMobile("13800000001").uid, ProtoMyInfo.getInstance().getUid());
    }

    @Test
    public void badNumberShowsItsMessage() {
        // A seven-digit number is rejected before any request, so the stub stores no code for it.
        enterMobile("1380000");
        until(() -> toasted(R.string.str_input_correct_mobile));
        assertTrue(host.current() instanceof RegisterEntryActivity);
        assertFalse(AccountStore.get().codes.containsKey("1380000"));
    }

    @Test
    public void wrongCodeIsRefused() {
        enterMobile("13800000002");
        until(() -> host.current() instanceof RegisterActivity);
        // Picks a code sure to differ from the one sent: 111111 if the real code is 000000, else
        // 000000.
        String wrong = "000000".equals(AccountStore.get().codes.get("13800000002")) ? "111111" : "000000";
        host.type("edit_verify_code", wrong);
        next();
        until(() -> toasted(R.string.str_verify_code_wrong));
        assertTrue(host.current() instanceof RegisterActivity);
        // A refused code leaves no account for the number in the stub.
        assertNull(AccountStore.get().byMobile("13800000002"));
    }
}
