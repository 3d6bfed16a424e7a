/*
 * Exercises the change-password screen from the safety settings: a valid password must reach the
 * account as its MD5, and local checks must refuse bad input before any request. It also checks
 * that a server-side failure keeps the user on the screen.
 */
package com.lorneza.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorneza.activity.ChangePasswordActivity;
import com.lorneza.activity.SafetySettingActivity;
import com.lorneza.buddy.AppTestBase;
import com.lorneza.login.util.MD5;
import com.lorneza.stub.http.AccountStore;
import com.syrotix.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Changing the password: SafetySettingActivity, ChangePasswordActivity (MD5 of the new one) and its task. */
public class ChangePasswordTest extends AppTestBase {

    private void openChangePassword() {
        logIn();
        openSafety();
        assertTrue(host.current() instanceof SafetySettingActivity);
        host.row("lv_content", str(R.string.str_change_password));
        assertTrue(host.current() instanceof ChangePasswordActivity);
    }

    private void submit(String password, String again) {
        host.type("edit_pwd", password);
        host.type("edit_pwd_again", again);
        host.menu(str(R.string.str_finish));
    }

    @Test
    public void newPasswordReachesTheServer() {
        openChangePassword();
        submit("newpass1", "newpass1");
        // The account stores the MD5 of the new password, so the test compares against that, not
        // the plain text.
        host.until(() -> MD5.md5("newpass1").equals(me.password));
        host.until(() -> host.current() instanceof SafetySettingActivity);
        // The success toast is compared as a literal, not through R.string.
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badInputIsRefusedAndAServerFailureShown() {
        openChangePassword();
        String old = me.password;
        // Three local refusals in turn: the two fields differ, a 5-character password, and a
        // character outside letters and digits; each toast appears at once.
        submit("newpass1", "newpass2");
        assertEquals(str(R.string.str_pwd_not_the_same), ShadowToast.getTextOfLatestToast());
        submit("abc12", "abc12");
        assertEquals(str(R.string.str_password_greater_than_six), ShadowToast.getTextOfLatestToast());
        submit("abc-123", "abc-123");
        assertEquals(str(R.string.str_password_only_contain_letter_and_num), ShadowToast.getTextOfLatestToast());
        // A fixed wait gives any request time to land before checking that the password is
        // unchanged.
        host.waitFor(500);
        assertEquals(old, me.password);

        AccountStore.get().accounts.remove(me.uid); // the server no longer knows the account
        submit("newpass1", "newpass1");
        // The failure toast arrives asynchronously, so the test polls for it.
        host.until(() -> "修改密码失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(host.current() instanceof ChangePasswordActivity);
        // Puts back the account removed above.
        AccountStore.get().accounts.put(me.uid, me);
    }
}
