/*
 * Drives mobile binding end to end: it opens the bind screen, enters a fresh number, feeds the SMS
 * code back as a radio broadcast and checks both the screen and the account in AccountStore. It
 * also covers the refusals for a malformed number, a wrong code and a number another account
 * holds.
 */
package com.lorneza.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;
import com.lorneza.activity.BindMobileActivity;
import com.lorneza.activity.BindMobileEntranceActivity;
import com.lorneza.activity.MobileBindInfoActivity;
import com.lorneza.activity.VerifyBindActivity;
import com.lorneza.buddy.AppTestBase;
import com.lorneza.stub.http.AccountStore;
import com.syrotix.R;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Binding a mobile: BindMobileEntranceActivity, BindMobileActivity, VerifyBindActivity with the SMS code (SmsMonitor). */
public class BindMobileTest extends AppTestBase {

    /**
     * Builds an 11-digit number, "15" plus nine zero-padded digits of nanoTime mod 10^9; for
     * example, 123456789012 becomes "15456789012". Calls differ, so earlier bindings don't
     * collide.
     */
    private static String mobile() {
        return "15" + String.format("%09d", System.nanoTime() % 1000000000L);
    }

    /** The radio delivers an SMS: one SMS-DELIVER PDU (3GPP) from 1096, text in UCS-2. */
    private void receiveSms(String text) {
        // UTF-16BE gives two bytes per character.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The header's last byte carries the body's byte count, so the text must encode to at most
        // 255 bytes.
        byte[] head = { 0x00, 0x04, 0x04, (byte) 0x81, 0x01, 0x69, 0x00, 0x08, 0x42, 0x10, 0x10, 0x00, 0x00, 0x00, 0x00, (byte) body.length };
        byte[] pdu = new byte[head.length + body.length];
        System.arraycopy(head, 0, pdu, 0, head.length);
        System.arraycopy(body, 0, pdu, head.length, body.length);
        // Sent the way the platform delivers SMS, with a "pdus" array and a "format" extra, so the
        // app's SMS receiver handles it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] { pdu }).putExtra("format", "3gpp"));
        host.settle();
    }

    private void enterMobile(String mobile) {
        host.type("edit_mobile", mobile);
        // The next step is a menu item titled str_next, not a button.
        host.menu(str(R.string.str_next));
    }

    private void openBindMobile() {
        logIn();
        openSafety();
        host.row("lv_content", str(R.string.str_mobile));
        assertTrue(host.current() instanceof BindMobileEntranceActivity);
        host.click("img_bind_btn");
        assertTrue(host.current() instanceof BindMobileActivity);
    }

    @Test
    public void codeFromTheSmsBindsTheMobile() {
        openBindMobile();
        String mobile = mobile();
        enterMobile(mobile);
        assertTrue(host.current() instanceof VerifyBindActivity);
        // The code exists only once the server side has issued it for this number, so the test
        // waits for it before sending.
        host.until(() -> AccountStore.get().codes.containsKey(mobile));
        receiveSms("Your Syrotix code is " + AccountStore.get().codes.get(mobile) + ".");
        host.until(() -> host.current() instanceof MobileBindInfoActivity);
        assertTrue(((TextView) host.view("tv_mobile")).getText().toString().contains(mobile));
        // me is the account object AccountStore keeps, so this checks the bound number on the
        // server side.
        assertEquals(mobile, me.mobile);
    }

    @Test
    public void badMobileWrongCodeAndTakenMobileAreRefused() {
        openBindMobile();
        enterMobile("12345");
        assertEquals(str(R.string.str_input_correct_mobile), ShadowToast.getTextOfLatestToast());

        String mobile = mobile();
        enterMobile(mobile);
        host.until(() -> AccountStore.get().codes.containsKey(mobile));
        // Picks a code sure to differ from the issued one: 111111 if the issued code is 000000,
        // otherwise 000000.
        host.type("edit_verify_code", "000000".equals(AccountStore.get().codes.get(mobile)) ? "111111" : "000000");
        host.menu(str(R.string.str_next));
        host.until(() -> str(R.string.str_verify_code_wrong).equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves the account's mobile as the empty string.
        assertEquals("", me.mobile);

        host.back();
        // Setting bob's mobile directly makes the number already taken when this screen submits
        // it.
        bob.mobile = mobile();
        enterMobile(bob.mobile);
        host.until(() -> str(R.string.str_bind_by_other).equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the app returns to the number entry screen.
        host.until(() -> host.current() instanceof BindMobileActivity);
    }
}
