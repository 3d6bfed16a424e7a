/*
 * Tests check-in from the Fun tab end to end. Two fresh accounts are made friends, and a check-in
 * from Bob is queued in Me's box before log-in. The app then checks in once with no location
 * property, which must give up after 8 seconds of looper time. It checks in again with the
 * property set, which must reach Bob's box. Bob's later check-in must then appear in the list with
 * its distance. popup and row read what the screen shows, and every access to AccountStore's
 * message boxes holds its lock.
 */
package com.lorneza.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.lorneza.activity.CheckinActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.host.AppHost;
import com.lorneza.stub.http.AccountStore;
import com.lorneza.stub.http.AccountStore.Account;
import com.lorneza.stub.http.HttpStub;
import com.lorneza.stub.proto.ProtoServer;
import com.syrotix.R;
import java.time.Duration;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import android.os.Looper;
import org.robolectric.shadows.ShadowToast;

/** Check-in from the Fun tab: the place from the location stand-in, its map, and the buddies told. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CheckinTest {
    private final AppHost host = new AppHost();
    /**
     * Both accounts are created inside the test, because their passports carry a nanoTime suffix
     * that differs on each run.
     */
    private Account me, bob;

    @BeforeClass
    public static void servers() throws Exception {
        ProtoServer.start();
        HttpStub.start();
    }

    private static View popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Gives null unless the latest popup is still showing, so a dismissed popup reads as gone
        // even though the shadow still remembers it.
        return p != null && p.isShowing() ? p.getContentView() : null;
    }

    /** A row of the check-in list: who, when, where. */
    private boolean row(String nick, String place) {
        // The nick must be followed by a space and the place preceded by one, so the time between
        // them is ignored and "Me" cannot match a row starting "Meg".
        return host.rows("lv_checkins").stream().anyMatch(r -> r.startsWith(nick + " ") && r.endsWith(" " + place));
    }

    @Test
    public void aCheckInShowsInTheListAndGoesToTheBuddiesWhoseOwnComeBackWithTheirDistance() {
        // The servers live for the whole class, so a nanoTime suffix keeps these passports from
        // clashing with accounts made earlier.
        String p = "ci" + System.nanoTime();
        me = ProtoServer.addAccount(p, "secret", "Me");
        bob = ProtoServer.addAccount("b" + p, "secret", "Bob");
        AccountStore.get().befriend(me, bob, 0);
        PCheckin earlier = new PCheckin(); // left in my box while I was away, pulled at log-in
        earlier.uid = bob.uid;
        earlier.lat = 31230416;
        earlier.lot = 121473701;
        earlier.address = "Pudong";
        earlier.stamp = System.currentTimeMillis() - 60 * 1000;
        synchronized (AccountStore.get()) {
            AccountStore.get().pushMsg(me.uid, earlier.marshall());
        }
        host.logIn(p, "secret");
        host.until(() -> host.current() instanceof MainFrame);
        ((ViewGroup) host.view("ll_tab_container")).getChildAt(MainFrame.TAB_ITEM_FUN).performClick();
        host.click("rl_checkin");
        assertTrue(host.current() instanceof CheckinActivity);

        // no place found yet: the check-in gives up after 8 s
        System.clearProperty("amap.location");
        // With the property cleared, tv_checkin stays disabled; advancing the main looper 8
        // seconds must show the failure toast and close the popup.
        host.menuAt(0);
        assertFalse(((TextView) popup().findViewById(R.id.tv_checkin)).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(host.current().getString(R.string.str_check_in_location_failed), ShadowToast.getTextOfLatestToast());
        assertNull(popup());
        host.waitFor(1000);

        // The popup's address is the fourth and fifth comma-separated fields joined by a space,
        // "Shanghai Huangpu", as asserted below.
        System.setProperty("amap.location", "31.230416,121.473701,021,Shanghai,Huangpu,Nanjing Road");
        host.menuAt(0);
        TextView ok = popup().findViewById(R.id.tv_checkin);
        host.until(ok::isEnabled); // once the map of the place has come
        assertEquals("Shanghai Huangpu", ((TextView) popup().findViewById(R.id.tv_addr)).getText().toString());
        ok.performClick();
        host.until(() -> row("Me", "Shanghai Huangpu"));
        PCheckin told = new PCheckin();
        synchronized (AccountStore.get()) {
            told.unmarshall(AccountStore.get().msgs.get(bob.uid).get(0).data);
        }
        assertEquals(me.uid, told.uid);
        assertEquals("Shanghai Huangpu", told.address);
        // The latitude travels as an integer: the property's 31.230416 times a million gives
        // 31230416.
        assertEquals(31230416, told.lat);

        PCheckin theirs = new PCheckin();
        theirs.uid = bob.uid;
        // 31330416 − 31230416 = 100000, a tenth of a degree of latitude, about 11.1 km, so the row
        // is expected to show 11.
        theirs.lat = 31330416; // about 11 km north
        theirs.lot = 121473701;
        theirs.address = "Baoshan";
        theirs.stamp = System.currentTimeMillis();
        synchronized (AccountStore.get()) {
            AccountStore.get().pushMsg(me.uid, theirs.marshall());
        }
        String away = host.current().getString(R.string.str_distance) + "11" + host.current().getString(R.string.str_km);
        host.until(() -> row("Bob", "Baoshan(" + away + ")"));
        host.until(() -> { // both messages are acked by their ids
            synchronized (AccountStore.get()) {
                return AccountStore.get().msgs.get(me.uid).isEmpty();
            }
        });
    }
}
