/*
 * Toggles the two privacy switches and checks where each lands.
 */
package com.lorneza.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lorneza.activity.PrivacySettingActivity;
import com.lorneza.app.TopcallSettings;
import com.lorneza.buddy.AppTestBase;
import com.syrotix.R;
import org.junit.Test;

/** PrivacySettingActivity: the add-buddy verification is saved and sent to the server; the location switch is saved. */
public class PrivacySettingTest extends AppTestBase {

    @Test
    public void switchesAreSavedAndVerificationSent() {
        logIn();
        host.until(() -> me.verify == 0 && TopcallSettings.getInstance().getAutoAddBuddy() == 1); // from the log-in's profile
        host.menu(str(R.string.str_myself));
        host.row("list_self_setting", str(R.string.str_privacy_setting));
        assertTrue(host.current() instanceof PrivacySettingActivity);

        // The local setting changes at once but the server's verify flag follows asynchronously,
        // hence the polling; autoAdd 0 pairs with verify 1 and autoAdd 1 with verify 0.
        host.click("img_auto_buddy_switcher"); // from "added directly" to "verify first"
        assertEquals(0, TopcallSettings.getInstance().getAutoAddBuddy());
        host.until(() -> me.verify == 1);
        host.click("img_auto_buddy_switcher");
        assertEquals(1, TopcallSettings.getInstance().getAutoAddBuddy());
        host.until(() -> me.verify == 0);

        // Comparing with the prior value keeps the check valid from either starting state of the
        // location switch.
        boolean lbs = TopcallSettings.getInstance().getLbsEnable();
        host.click("img_lbs_switcher");
        assertNotEquals(lbs, TopcallSettings.getInstance().getLbsEnable());
    }
}
