package com.lorneza.buddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorneza.activity.AddBuddyMsgActivity;
import com.lorneza.activity.AddBuddyUidActivity;
import com.lorneza.activity.BuddyNewActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.host.AppHost;
import com.lorneza.stub.http.AccountStore;
import com.lorneza.stub.http.AccountStore.Account;
import com.lorneza.stub.http.AccountStore.Invite;
import com.lorneza.stub.http.HttpStub;
import com.lorneza.stub.proto.ProtoServer;
import com.syrotix.R;
import java.io.InputStream;
import java.net.URL;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

public class AddBuddyTest extends AppTestBase {

    @Test
    public void addByNumberWithMessageThenPeerAccepts() throws Exception {
        logIn();
        Account[] a = { me, bob };
        host.menu(host.current().getString(R.string.str_view_addbuddy_index));
        assertTrue(host.current() instanceof AddBuddyUidActivity);
        host.type("edit_passport", a[1].passport);
        host.click("img_search");
        host.until(() -> host.visibleTexts().contains("Bob"));
        host.tapIn("list_result", "Bob", "img_action_btn");
        assertTrue(host.current() instanceof AddBuddyMsgActivity);
        host.type("txt_send_msg", "hello Bob");
        host.menu(host.current().getString(R.string.str_send));
        host.until(() -> host.current() instanceof AddBuddyUidActivity);
        String waiting = host.current().getString(R.string.str_wait_accept);
        host.until(() -> host.visibleTexts().contains(waiting));
        host.until(() -> AccountStore.get().invites.stream().anyMatch(v -> v.from == a[0].uid && v.to == a[1].uid && v.msg.equals("hello Bob")));

        peer("invres.php?a=1&mu=" + a[1].uid + "&pu=" + a[0].uid + "&fm=3");
        host.back();
        host.until(() -> host.current() instanceof MainFrame);
        ((MainFrame) host.current()).goToBuddyListFragment();
        host.until(() -> host.visibleTexts().contains("Bob"));
    }

    @Test
    public void peerInvitesAndNewBuddyListAccepts() throws Exception {
        logIn();
        Account[] a = { me, bob };
        peer("inv.php?mu=" + a[1].uid + "&pu=" + a[0].uid + "&fm=3&msg=hi");
        ((MainFrame) host.current()).goToBuddyListFragment();
        host.row("list_buddy", host.current().getString(R.string.str_view_buddy_status));
        assertTrue(host.current() instanceof BuddyNewActivity);
        host.until(() -> host.visibleTexts().contains("Bob"));
        System.out.println("TEXTS " + host.visibleTexts());
        host.tapIn("list_addbuddy_status", "Bob", "img_action");
        String added = host.current().getString(R.string.str_already_add);
        host.until(() -> host.visibleTexts().contains(added));
        host.until(() -> a[0].buddies.containsKey(a[1].uid) && a[1].buddies.containsKey(a[0].uid));
        host.back();
        host.until(() -> host.visibleTexts().contains("Bob"));
    }
}
