/*
 * Checks the buddy location screen against what the server holds for a buddy. The test writes
 * coordinates, an address and a time straight into Bob's account, logs in as his friend, and opens
 * LbsActivity for Bob's uid. It then waits for the address, the formatted time and a decoded map
 * bitmap.
 */
package com.lorneza.lbs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;
import com.lorneza.activity.LbsActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.host.AppHost;
import com.lorneza.stub.http.AccountStore;
import com.lorneza.stub.http.AccountStore.Account;
import com.lorneza.stub.http.HttpStub;
import com.lorneza.stub.proto.ProtoServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** Where a buddy is: the place the buddy last reported, when, and its map. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NearbyTest {
    private final AppHost host = new AppHost();

    @BeforeClass
    public static void servers() throws Exception {
        ProtoServer.start();
        HttpStub.start();
    }

    private String text(String id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    @Test
    public void aBuddysLastPlaceShowsWithItsMap() {
        // The nanoTime suffix gives each run its own passport, so accounts left by earlier tests
        // in the same JVM never clash with this one.
        String p = "nb" + System.nanoTime();
        Account me = ProtoServer.addAccount(p, "secret", "Me");
        Account bob = ProtoServer.addAccount("b" + p, "secret", "Bob");
        AccountStore.get().befriend(me, bob, 0);
        // The four fields are written while holding the store's lock, as PartyTest does when it
        // reads groups, so they change together.
        synchronized (AccountStore.get()) { // as Bob's phone reported it
            bob.lat = 31.230416;
            bob.lot = 121.473701;
            bob.lbsAddr = "Shanghai Huangpu";
            bob.lbsTime = System.currentTimeMillis();
        }
        host.logIn(p, "secret");
        host.until(() -> host.current() instanceof MainFrame);

        host.start(new Intent(RuntimeEnvironment.getApplication(), LbsActivity.class).putExtra("uid", bob.uid));
        host.until(() -> text("tv_lbs_address").equals("Shanghai Huangpu"));
        // The expected text is lbsTime in the pattern yyyy-MM-dd HH:mm:ss in the JVM's default
        // zone, so milliseconds are dropped before comparing.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(bob.lbsTime)), text("tv_lbs_time"));
        // The map counts as loaded only once the ImageView holds a BitmapDrawable; until keeps
        // polling until then.
        host.until(() -> ((ImageView) host.view("img_lbs_map")).getDrawable() instanceof BitmapDrawable);
    }
}
