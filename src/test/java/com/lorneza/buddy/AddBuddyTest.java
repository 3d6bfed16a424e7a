/*
 * Uses AppTestBase's logged-in "Me" and peer "Bob" to cover both directions of a buddy request. In
 * one direction, Me searches Bob's passport, sends an invite with a message, and sees Bob in the
 * buddy list after Bob's acceptance is posted over HTTP. In the other, Bob's invite is posted
 * first and Me accepts it in BuddyNewActivity, after which both server accounts list each other. A
 * third test checks the refusals for one's own number and for an unknown one.
 */
package com.lorneza.buddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorneza.activity.AddBuddyMsgActivity;
import com.lorneza.activity.AddBuddyUidActivity;
import com.lorneza.activity.BuddyNewActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.db.DBService;
import com.lorneza.stub.http.AccountStore;
import com.syrotix.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Adding a buddy by number (AddBuddyUidActivity, AddBuddyMsgActivity); the other side's invite accepted in BuddyNewActivity. */
public class AddBuddyTest extends AppTestBase {

    /**
     * Types the number into the search field and taps the search icon.
     */
    private void search(String number) {
        host.type("edit_passport", number);
        host.click("img_search");
    }

    @Test
    public void addByNumberWithMessageThenPeerAccepts() throws Exception {
        logIn();
        host.menu(str(R.string.str_view_addbuddy_index));
        assertTrue(host.current() instanceof AddBuddyUidActivity);
        search(bob.passport);
        host.until(() -> host.visibleTexts().contains("Bob"));
        // Taps the action button inside the row that shows Bob, not the row itself.
        host.tapIn("list_result", "Bob", "img_action_btn");
        assertTrue(host.current() instanceof AddBuddyMsgActivity);
        host.type("txt_send_msg", "hello Bob");
        host.menu(str(R.string.str_send));
        // Sending returns to the search screen, which marks Bob as waiting.
        assertTrue(host.current() instanceof AddBuddyUidActivity);
        String waiting = str(R.string.str_wait_accept);
        host.until(() -> host.visibleTexts().contains(waiting));
        // The server's invite list must hold this sender, receiver and message.
        host.until(() -> AccountStore.get().invites.stream().anyMatch(v -> v.from == me.uid && v.to == bob.uid && v.msg.equals("hello Bob")));

        // The query names Bob as mu and Me as pu.
        peer("invres.php?a=1&mu=" + bob.uid + "&pu=" + me.uid + "&fm=3"); // Bob accepts on his phone
        host.back();
        ((MainFrame) host.current()).goToBuddyListFragment();
        host.until(() -> host.visibleTexts().contains("Bob"));
    }

    @Test
    public void searchingOneselfOrAnUnknownNumberIsRefused() {
        logIn();
        host.menu(str(R.string.str_view_addbuddy_index));
        search(me.passport);
        // One's own number is refused at once, without asking the server, so no wait is needed
        // here.
        assertEquals(str(R.string.str_cannot_search_self), ShadowToast.getTextOfLatestToast());
        search("nobody" + System.nanoTime());
        // An unknown number is refused only after the server answers, so the test waits for the
        // toast.
        host.until(() -> str(R.string.str_buddy_not_exist).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void peerInvitesAndNewBuddyListAccepts() throws Exception {
        logIn();
        peer("inv.php?mu=" + bob.uid + "&pu=" + me.uid + "&fm=3&msg=hi"); // Bob's invite from his phone
        // The stamp becomes nonzero once the invite is stored locally.
        host.until(() -> DBService.getInstance().getBuddyNewTable().getLastIvtStamp() > 0); // it has arrived, as its notice tells a person
        ((MainFrame) host.current()).goToBuddyListFragment();
        host.row("list_buddy", str(R.string.str_view_buddy_status));
        assertTrue(host.current() instanceof BuddyNewActivity);
        host.until(() -> host.visibleTexts().contains("Bob") && host.visibleTexts().contains("hi"));
        host.tapIn("list_addbuddy_status", "Bob", "img_action");
        String added = str(R.string.str_already_add);
        host.until(() -> host.visibleTexts().contains(added));
        // Acceptance must reach the server for both accounts.
        host.until(() -> me.buddies.containsKey(bob.uid) && bob.buddies.containsKey(me.uid));
        host.back();
        host.until(() -> host.visibleTexts().contains("Bob"));
    }
}
