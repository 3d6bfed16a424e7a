/*
 * Makes a party as a newly logged-in user whose position comes from the amap.location property. It
 * then checks what the server stored and that the party centre lists the party.
 * PartyCreateActivity shows the looked-up address, and saving creates a group named Picnic in
 * AccountStore and opens its GroupLogActivity. The group's address and coordinates are compared,
 * and tapping its row in PartyCenterActivity must open that log again.
 */
package com.lorneza.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;
import com.lorneza.activity.GroupLogActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.PartyCenterActivity;
import com.lorneza.activity.PartyCreateActivity;
import com.lorneza.host.AppHost;
import com.lorneza.lbs.LbsService;
import com.lorneza.stub.http.AccountStore;
import com.lorneza.stub.http.AccountStore.Group;
import com.lorneza.stub.http.HttpStub;
import com.lorneza.stub.proto.ProtoServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** A party: a public group made where the phone is, then listed in the party centre. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PartyTest {
    private final AppHost host = new AppHost();

    @BeforeClass
    public static void servers() throws Exception {
        ProtoServer.start();
        HttpStub.start();
    }

    /**
     * Scans the server's groups under the store's lock. It returns null until a group named Picnic
     * exists, which lets it serve as a wait condition; if several share the name, the first found
     * is returned.
     */
    private static Group picnic() {
        synchronized (AccountStore.get()) {
            return AccountStore.get().groups.values().stream().filter(g -> g.name.equals("Picnic")).findFirst().orElse(null);
        }
    }

    @Test
    public void aPartyMadeHereIsListedInThePartyCentre() {
        // The first two comma fields are the latitude and longitude that later reappear,
        // shortened, in the stored group.
        System.setProperty("amap.location", "31.230416,121.473701,021,Shanghai,Huangpu,Nanjing Road");
        String p = "pa" + System.nanoTime();
        ProtoServer.addAccount(p, "secret", "Me");
        host.logIn(p, "secret");
        host.until(() -> host.current() instanceof MainFrame);

        host.start(new Intent(RuntimeEnvironment.getApplication(), PartyCreateActivity.class));
        // the screen asks for the place when it opens and shows it; saving takes the place found
        host.until(() -> ((TextView) host.view("tv_addr")).length() > 0);
        assertEquals(LbsService.getInstance().getLbsInfo().address, ((TextView) host.view("tv_addr")).getText().toString());
        host.type("et_name", "Picnic");
        // Taps the screen's first menu item, by position, to save the party.
        host.menuAt(0);
        host.until(() -> host.current() instanceof GroupLogActivity && picnic() != null); // the new group's log opens
        host.back();
        // The stored strings keep four decimals: 31.230416 becomes 31.2304 and 121.473701 becomes
        // 121.4737. The address is the city and district joined by a space.
        assertEquals("Shanghai Huangpu 31.2304 121.4737", String.join(" ", picnic().addr, picnic().lat, picnic().lot));

        host.start(new Intent(RuntimeEnvironment.getApplication(), PartyCenterActivity.class));
        // Waits for any row text to contain Picnic; row then taps that row, which must lead to the
        // group's log.
        host.until(() -> host.rows("lv_bbses").toString().contains("Picnic"));
        host.row("lv_bbses", "Picnic");
        assertTrue(host.current() instanceof GroupLogActivity);
    }
}
