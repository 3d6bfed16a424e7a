/*
 * Logs Me in against the protocol and HTTP stub servers, with Bud and Pal as buddies, and signs
 * Bud in on a second client, Peer, so group messages can be checked at the far end. One test
 * builds a group in the buddy picker, sends a text that Bud's client receives and returns one from
 * Bud that the log shows. The other checks that the picker needs two buddies for a group. logOff
 * closes Peer and logs off before the next test makes its own accounts.
 */
package com.lorneza.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.GroupListActivity;
import com.lorneza.activity.GroupLogActivity;
import com.lorneza.activity.GroupPickBuddyActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.db.DBService;
import com.lorneza.host.AppHost;
import com.lorneza.im.ChatTest;
import com.lorneza.im.Peer;
import com.lorneza.login.LoginService;
import com.lorneza.login.LoginUris;
import com.lorneza.login.proto.PGrpIMSendText;
import com.lorneza.stub.http.AccountStore;
import com.lorneza.stub.http.AccountStore.Account;
import com.lorneza.stub.http.HttpStub;
import com.lorneza.stub.proto.ProtoServer;
import com.syrotix.R;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Groups: made from two buddies, then a group chat against a second client. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {
    final AppHost host = new AppHost();
    Account me, bud, pal;
    Peer peer;

    @BeforeClass
    public static void servers() throws Exception {
        ProtoServer.start();
        HttpStub.start();
    }

    @Before
    public void logIn() throws Exception {
        // The nanoTime suffix keeps passports distinct across tests run against the same servers.
        me = ProtoServer.addAccount("me" + System.nanoTime(), "secret", "Me");
        bud = ProtoServer.addAccount("bud" + System.nanoTime(), "secret", "Bud");
        pal = ProtoServer.addAccount("pal" + System.nanoTime(), "secret", "Pal");
        AccountStore.get().befriend(me, bud, 1);
        AccountStore.get().befriend(me, pal, 1);
        host.logIn(me.passport, "secret");
        host.until(() -> host.current() instanceof MainFrame);
        peer = new Peer(bud.passport, "secret");
        // The picker can list both buddies only once they reach the local table; host.row throws
        // on a missing row.
        host.until(() -> DBService.getInstance().getBuddyTable().getBuddy(pal.uid) != null
                && DBService.getInstance().getBuddyTable().getBuddy(bud.uid) != null);
    }

    @After
    public void logOff() throws Exception {
        peer.close();
        LoginService.getInstance().logoff();
        // Real time with the looper running, so the logoff's answers from the server threads are
        // handled before the screen is released.
        host.waitFor(500);
        ((BaseActivity) host.current()).releaseAll();
    }

    @Test
    public void aNewGroupChatsBothWays() throws Exception {
        host.menu(host.current().getString(R.string.str_group_chat));
        assertTrue(host.current() instanceof GroupPickBuddyActivity);
        host.row("list_buddy", "Bud");
        host.row("list_buddy", "Pal");
        host.menu(host.current().getString(R.string.str_confirm));
        host.until(() -> host.current() instanceof GroupLogActivity);
        long gid = host.current().getIntent().getLongExtra("gid", 0);
        // Me plus the two picked buddies.
        assertEquals(3, AccountStore.get().groups.get(gid).members.size());

        host.type("et_group_log_text", "hello group");
        host.click("btn_group_log_send");
        PGrpIMSendText got = new PGrpIMSendText();
        // The app's text, as Bud's client receives it, carries the new group's id.
        got.unmarshall(peer.next(LoginUris.URI_GRP_IM_TEXT));
        assertEquals("hello group", got.text);
        assertEquals(gid, got.gid);

        PGrpIMSendText hi = new PGrpIMSendText();
        hi.gid = gid;
        hi.sender = bud.uid;
        hi.nick = "Bud";
        hi.text = "hi all";
        // A unique uuid per message and a send time in whole seconds.
        hi.uuid = "g-" + System.nanoTime();
        hi.sstamp = (int) (System.currentTimeMillis() / 1000);
        peer.up(hi.marshall());
        host.until(() -> ChatTest.shows(host, "list_group_logs", "hi all"));

        host.start(new Intent(host.current(), GroupListActivity.class));
        host.until(() -> ChatTest.rows(host, "list_gorup").stream().anyMatch(r -> r.contains("Bud") || r.contains("Pal")));
        // On the group list, the first action-bar item opens the picker again.
        host.menuAt(0);
        assertTrue(host.current() instanceof GroupPickBuddyActivity);
    }

    @Test
    public void aGroupNeedsTwoBuddies() {
        host.menu(host.current().getString(R.string.str_group_chat));
        // Confirming with no one picked only toasts and stays on the picker.
        host.menu(host.current().getString(R.string.str_confirm));
        assertEquals(host.current().getString(R.string.str_one_buddy_at_least), ShadowToast.getTextOfLatestToast());
        host.row("list_buddy", "Pal");
        // A single buddy opens a one-to-one chat instead of a group; on failure the message names
        // the screen reached.
        host.menu(host.current().getString(R.string.str_confirm));
        assertTrue(host.current().getClass().getSimpleName(), host.current() instanceof com.lorneza.activity.BuddyLogActivity);
    }
}
