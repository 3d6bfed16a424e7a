/*
 * Checks joining public groups from both sides, with each group put straight into the stub
 * server's AccountStore by publicGroup before Me logs in. As asker, Me finds a group by search
 * from the Fun tab's nearby groups, opens its info screen and joins: a group with auth 1 takes a
 * message and a later answer, one with auth 0 is joined at once, and one dismissed in the meantime
 * makes the request fail. As owner, Me answers two requests made through peer on the group news
 * screen, and the test checks the server's members and pending requests.
 */
package com.lorneza.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;
import com.lorneza.activity.BbsCenterActivity;
import com.lorneza.activity.GroupListActivity;
import com.lorneza.activity.GroupLogActivity;
import com.lorneza.activity.GroupNewsActivity;
import com.lorneza.activity.JoinGroupMsgActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.PubGroupInfoActivity;
import com.lorneza.buddy.AppTestBase;
import com.lorneza.db.DBService;
import com.lorneza.im.ChatTest;
import com.lorneza.stub.http.AccountStore;
import com.lorneza.stub.http.AccountStore.Account;
import com.lorneza.stub.http.AccountStore.Group;
import com.lorneza.stub.http.AccountStore.JoinRequest;
import com.syrotix.R;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Public groups: asking to join one, and its owner answering the requests. */
public class JoinGroupTest extends AppTestBase {
    Account kim;

    @Before
    public void setUp() {
        kim = accounts("Bob", "Kim")[1];
    }

    /** A public group on the server, made as BbsTest makes one. */
    Group publicGroup(Account owner, String name, int auth) {
        // The store is locked while the group is built, as it is for the later checks of its
        // requests and members.
        synchronized (AccountStore.get()) {
            Group g = AccountStore.get().newGroup();
            g.type = 1;
            g.owner = owner.uid;
            // With 1 a join waits for the owner's answer; with 0 any asker is let in at once, as
            // the tests here show.
            g.auth = auth;
            g.name = name;
            g.tags = name.toLowerCase();
            // The owner starts as the only member, keyed by uid with the store's current time.
            g.members.put(owner.uid, AccountStore.now());
            return g;
        }
    }

    /** From MainFrame: the Fun tab's nearby groups. */
    void openNearby() {
        ((ViewGroup) host.view("ll_tab_container")).getChildAt(MainFrame.TAB_ITEM_FUN).performClick();
        host.click("rl_group_more");
        assertTrue(host.current() instanceof BbsCenterActivity);
    }

    /** The public group of this name, found by a search and shown by its info screen. */
    void openGroup(String name) {
        openNearby();
        host.type("edit_search", name);
        host.click("btn_search");
        // Rows are their texts joined by spaces, so this waits for a row whose first text is the
        // whole name, not one that merely starts with it.
        host.until(() -> host.rows("lv_bbses").stream().anyMatch(r -> r.startsWith(name + " ")));
        host.row("lv_bbses", name);
        assertTrue(host.current() instanceof PubGroupInfoActivity);
    }

    @Test
    public void aRequestGoesToTheOwnerAndItsAnswerShowsInTheGroupLog() throws Exception {
        Group g = publicGroup(bob, "Hikers", 1);
        logIn();
        openGroup("Hikers");
        host.click("rl_join_group");
        assertTrue(host.current() instanceof JoinGroupMsgActivity);
        // The message field starts filled with the standard join text and the group's name.
        assertEquals(str(R.string.str_i_want_to_join) + " Hikers", ((TextView) host.view("txt_send_msg")).getText().toString());
        // The ampersand and percent sign must reach the server unchanged, as the stored request
        // shows.
        host.type("txt_send_msg", "I walk & climb 100%");
        host.menu(str(R.string.str_send));
        assertTrue(host.current() instanceof PubGroupInfoActivity);
        host.until(() -> str(R.string.str_join_group_send).equals(ShadowToast.getTextOfLatestToast()));
        synchronized (AccountStore.get()) {
            JoinRequest q = AccountStore.get().joinRequests.stream().filter(r -> r.gid == g.gid).findFirst().get();
            // One string compares the asker's uid, message and nick at once.
            assertEquals(me.uid + " I walk & climb 100% Me", q.uid + " " + q.msg + " " + q.nick);
        }
        // Cleared so that the next check sees only the second tap's toast.
        ShadowToast.reset();
        host.click("rl_join_group"); // asking again while the request waits only says it was sent
        assertTrue(host.current() instanceof PubGroupInfoActivity);
        assertEquals(str(R.string.str_join_group_send), ShadowToast.getTextOfLatestToast());
        // Bob, the owner, answers the request; the group then shows in Me's list and its log
        // reports that Bob let Me in.
        peer("grpres.php?g=" + g.gid + "&me=" + bob.uid + "&peer=" + me.uid + "&a=1");
        host.start(new Intent(host.current(), GroupListActivity.class));
        host.until(() -> host.rows("list_gorup").stream().anyMatch(r -> r.contains("Hikers")));
        host.row("list_gorup", "Hikers");
        assertTrue(host.current() instanceof GroupLogActivity);
        host.until(() -> ChatTest.shows(host, "list_group_logs", "Bob" + str(R.string.str_permit_join)));
    }

    @Test
    public void theOwnerAcceptsOneRequestAndRefusesAnother() throws Exception {
        Group g = publicGroup(me, "Runners", 1);
        logIn();
        peer("grpreq.php?g=" + g.gid + "&u=" + bob.uid + "&msg=hi&nk=Bob");
        peer("grpreq.php?g=" + g.gid + "&u=" + kim.uid + "&msg=me+too&nk=Kim");
        // Both requests must be in the local join table before the news screen opens, so its list
        // holds both.
        host.until(() -> DBService.getInstance().getJoinGroupTable().getGroupJoinInfos().size() == 2);
        openNearby();
        host.click("rl_group_news");
        assertTrue(host.current() instanceof GroupNewsActivity);
        host.until(() -> host.rows("lv_grp_news").size() == 2);
        // Each row has its own accept and ignore buttons; the list empties once both requests are
        // handled.
        host.row("lv_grp_news", "Bob", "tv_accept");
        host.row("lv_grp_news", "Kim", "tv_ignore");
        host.until(() -> host.rows("lv_grp_news").isEmpty());
        synchronized (AccountStore.get()) {
            assertTrue(g.members.containsKey(bob.uid));
            assertTrue(!g.members.containsKey(kim.uid));
            // Accepting adds Bob, ignoring leaves Kim out, and no request for the group stays
            // pending.
            assertTrue(AccountStore.get().joinRequests.stream().noneMatch(r -> r.gid == g.gid));
        }
    }

    @Test
    public void aRequestToAGroupDismissedMeanwhileFails() throws Exception {
        Group g = publicGroup(bob, "Climbers", 1);
        logIn();
        openGroup("Climbers");
        // Bob dismisses the group while its info screen is still shown, so the request sent from
        // that screen fails.
        peer("lvegrp2.php?u=" + bob.uid + "&g=" + g.gid);
        host.click("rl_join_group");
        host.menu(str(R.string.str_send));
        host.until(() -> str(R.string.str_join_group_req_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anOpenGroupIsJoinedAtOnce() {
        Group g = publicGroup(bob, "Walkers", 0);
        logIn();
        openGroup("Walkers");
        // With auth 0 no message screen comes; the tap goes straight to the group's log.
        host.click("rl_join_group");
        host.until(() -> host.current() instanceof GroupLogActivity);
        assertTrue(g.members.containsKey(me.uid));
    }
}
