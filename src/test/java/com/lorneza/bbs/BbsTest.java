/*
 * Logs a fresh account into ProtoServer and HttpStub, with a second account's public group seeded
 * directly in AccountStore. The test then walks from the Fun tab to the group center and checks
 * that the seeded group is listed. On the creation screen it fills each row in turn, pressing the
 * first menu item to save each row. The finished group is read back from the store, including the
 * address and coordinates taken from the amap.location property.
 */
package com.lorneza.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import com.lorneza.activity.BbsCenterActivity;
import com.lorneza.activity.BbsCreateActivity;
import com.lorneza.activity.GroupLogActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.host.AppHost;
import com.lorneza.stub.http.AccountStore;
import com.lorneza.stub.http.AccountStore.Account;
import com.lorneza.stub.http.AccountStore.Group;
import com.lorneza.stub.http.HttpStub;
import com.lorneza.stub.proto.ProtoServer;
import com.syrotix.R;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/** Public groups from the Fun tab: those found near here, and one made with its name, tag and intro. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BbsTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own host.
     */
    private final AppHost host = new AppHost();

    /**
     * Both servers start once for the whole class.
     */
    @BeforeClass
    public static void servers() throws Exception {
        ProtoServer.start();
        HttpStub.start();
    }

    @Test
    public void nearbyGroupsAreListedAndANewOneIsMadeWhereThePhoneIs() {
        // This property supplies the phone's position; its fields appear later in the region row
        // and in the stored group.
        System.setProperty("amap.location", "31.230416,121.473701,021,Shanghai,Huangpu,Nanjing Road");
        // A nanoTime suffix keeps passports unique across tests and runs.
        String p = "bbs" + System.nanoTime();
        ProtoServer.addAccount(p, "secret", "Me");
        Account bob = ProtoServer.addAccount("b" + p, "secret", "Bob");
        // The store is changed only under its own lock, which is also held when the result is read
        // at the end.
        synchronized (AccountStore.get()) {
            Group g = AccountStore.get().newGroup();
            g.type = 1;
            g.owner = bob.uid;
            g.name = "Hikers";
            g.tags = "hiking";
            g.intro = "we walk";
            // With its owner as the only member, the group's row shows a count of 1.
            g.members.put(bob.uid, 1L);
        }
        host.logIn(p, "secret");
        host.until(() -> host.current() instanceof MainFrame);
        ((ViewGroup) host.view("ll_tab_container")).getChildAt(MainFrame.TAB_ITEM_FUN).performClick();
        host.click("rl_group_more");
        assertTrue(host.current() instanceof BbsCenterActivity);
        // The row text joins the name, the member count, the tags and the intro.
        host.until(() -> host.rows("lv_bbses").contains("Hikers 1人    hiking we walk"));

        host.menuAt(0);
        assertTrue(host.current() instanceof BbsCreateActivity);
        // The region row fills only after the position has been resolved, so the test waits for
        // it.
        host.until(() -> host.rows("list_bbs_create_info").contains("地区 Shanghai Huangpu"));
        host.menuAt(0);
        // Pressing the first menu item with no name is refused with this toast rather than
        // creating the group.
        assertEquals(host.current().getString(R.string.str_alert_null_gname), ShadowToast.getTextOfLatestToast());
        host.row("list_bbs_create_info", "群名称");
        host.type("txt_gsname_nick", "Runners");
        host.menuAt(0);
        host.row("list_bbs_create_info", "群标签");
        host.type("txt_tag", "running");
        // The tag must be added to the list before the editor is saved.
        host.click("btn_add");
        host.menuAt(0);
        host.row("list_bbs_create_info", "群介绍");
        host.type("txt_intro", "we run");
        host.menuAt(0);
        // The first press saves the intro; the second submits the whole group.
        host.menuAt(0);
        host.until(() -> host.current() instanceof GroupLogActivity);
        synchronized (AccountStore.get()) {
            // The id of the created group arrives as the "gid" extra of GroupLogActivity; 0 means
            // it is absent.
            Group made = AccountStore.get().groups.get(host.current().getIntent().getLongExtra("gid", 0));
            // The stored coordinates are cut to four decimals, so 31.230416 becomes 31.2304 and
            // 121.473701 becomes 121.4737.
            assertEquals("Runners running we run Shanghai Huangpu 31.2304 121.4737",
                    String.join(" ", made.name, made.tags, made.intro, made.addr, made.lat, made.lot));
        }
    }
}
