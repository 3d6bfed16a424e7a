/*
 * Covers binding a passport to an account that has only a mobile: it starts the app already logged
 * in to such an account, opens the passport screen from the safety settings and saves. The saved
 * passport and MD5 password must reach the account and show again when the screen is reopened. A
 * malformed passport and one already held by bob are refused.
 */
package com.lorneza.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorneza.activity.MainFrame;
import com.lorneza.activity.PassportBindActivity;
import com.lorneza.activity.SafetySettingActivity;
import com.lorneza.app.TopcallSettings;
import com.lorneza.buddy.AppTestBase;
import com.lorneza.db.DBService;
import com.lorneza.login.LoginService;
import com.lorneza.login.util.MD5;
import com.lorneza.stub.http.AccountStore;
import com.lorneza.stub.proto.ProtoServer;
import com.syrotix.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Binding a passport to an account made by mobile: SafetySettingActivity, PassportBindActivity, UIBindPassportTask. */
public class PassportBindTest extends AppTestBase {

    /** An account registered by mobile (no passport), already stored on the phone: the app starts into it. */
    private void startWithoutPassport() {
        // Creates the account in AccountStore with no passport; the mobile is "13" plus nine
        // digits of nanoTime.
        me = AccountStore.get().create();
        me.mobile = "13" + String.format("%09d", System.nanoTime() % 1000000000L);
        me.nick = "Me";
        // bob gets a passport that the refusal test reuses as the taken one.
        bob = ProtoServer.addAccount("b" + System.nanoTime(), "secret", "Bob");
        // Storing the uid in the settings is what makes the launch start straight into this
        // account.
        TopcallSettings.getInstance().setUid(me.uid);
        host.launch();
        host.until(() -> host.current() instanceof MainFrame && LoginService.getInstance().isLogined());
        // Waits until the local buddy row for me carries the mobile, meaning the profile has
        // synced before the safety screen reads it.
        host.until(() -> DBService.getInstance().getBuddyTable().getBuddy(me.uid) != null
                && me.mobile.equals(DBService.getInstance().getBuddyTable().getBuddy(me.uid).mobile));
        host.menu(str(R.string.str_myself));
        host.row("list_self_setting", str(R.string.str_account_safety));
        assertTrue(host.current() instanceof SafetySettingActivity);
        // With no passport set, the passport row is labelled str_passport_null.
        host.row("lv_content", str(R.string.str_passport_null));
        assertTrue(host.current() instanceof PassportBindActivity);
    }

    private void save(String passport, String password) {
        host.type("edit_pp", passport);
        host.type("edit_pwd", password);
        // The same password goes in both fields, so only the passport decides the outcome.
        host.type("edit_pwd_again", password);
        host.menu(str(R.string.str_save));
    }

    @Test
    public void passportIsBoundAndShown() {
        startWithoutPassport();
        // "pp" plus up to eight digits of nanoTime keeps each run's passport new.
        String pp = "pp" + System.nanoTime() % 100000000L;
        host.waitFor(2500); // a person takes a while to fill the form: the screens' own passport queries (2 s) answer first
        save(pp, "secret1");
        host.until(() -> host.current() instanceof SafetySettingActivity);
        host.until(() -> host.visibleTexts().contains(pp));
        assertEquals(pp, me.passport);
        assertEquals(MD5.md5("secret1"), me.password);
        host.back(); // and it stands: the safety screen opened again reads it from the own row
        host.row("list_self_setting", str(R.string.str_account_safety));
        assertTrue(host.visibleTexts().contains(pp));
    }

    @Test
    public void badOrTakenPassportIsRefused() {
        startWithoutPassport();
        // The format refusal is local and immediate, so it is asserted without polling.
        save("1abcdef", "secret1");
        assertEquals(str(R.string.str_pp_invalid_format), ShadowToast.getTextOfLatestToast());
        save(bob.passport, "secret1");
        // The taken-passport refusal comes back from the server, so the test polls for the toast.
        host.until(() -> str(R.string.str_pp_exist).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(host.current() instanceof PassportBindActivity);
        // A refused bind leaves the account's passport empty.
        assertEquals("", me.passport);
    }
}
