/*
 * Tests the buddy-pick and card-send screens end to end. It logs in with Bob and Carol as buddies
 * and opens BuddyPickActivity from the home page's floating menu. Picking Bob there leads to his
 * chat, and the chat's send-card button opens CardPickActivity. The test first confirms with
 * nothing picked, which must only show a toast. It then picks Carol, after which Bob's server box
 * must end with a PSendBuddyCard naming Carol's uid and my own as sender.
 */
package com.lorneza.buddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import com.lorneza.activity.BuddyLogActivity;
import com.lorneza.activity.BuddyPickActivity;
import com.lorneza.activity.CardPickActivity;
import com.lorneza.db.DBService;
import com.lorneza.login.proto.PSendBuddyCard;
import com.lorneza.stub.http.AccountStore;
import com.lorneza.stub.http.AccountStore.Account;
import com.lorneza.stub.http.AccountStore.BoxItem;
import com.syrotix.R;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Picking a buddy (BuddyPickActivity) to chat with, then picking a card (CardPickActivity) and sending it. */
public class PickAndCardTest extends AppTestBase {

    /** The window's first focus goes to the search field, as Android gives it (target SDK 22). */
    private void focusSearchField() {
        shadowOf(host.current()).setCurrentFocus(host.view("edit_add"));
    }

    @Test
    public void pickABuddyThenSendItACard() {
        Account carol = accounts("Bob", "Carol")[1];
        logIn();
        // Carol must be in the local buddy table before the pick lists are opened, or her row
        // would not be there to tap.
        host.until(() -> DBService.getInstance().getBuddyTable().getBuddy(carol.uid) != null);

        ViewGroup flt = (ViewGroup) host.view("fltmenu"); // the home page's floating menu: its "buddy" item
        // The menu's items are added after the page comes up, so the loop waits until there is at
        // least one.
        host.until(() -> flt.getChildCount() > 0);
        for (int i = 0; i < flt.getChildCount(); i++) {
            View item = flt.getChildAt(i);
            // A tag is an Object, so equals is used on a boxed 1; items with a null or non-Integer
            // tag never match. The loop does not stop at the first match, so it clicks every item
            // tagged 1.
            if (Integer.valueOf(1).equals(item.getTag())) {
                item.performClick();
            }
        }
        // The test lets the started activity come up before checking which screen is current.
        host.settle();
        assertTrue(host.current() instanceof BuddyPickActivity);
        focusSearchField();
        host.row("list_buddy", "Bob");
        host.menu(str(R.string.str_confirm));
        assertTrue(host.current() instanceof BuddyLogActivity);

        host.click("btn_send_card");
        assertTrue(host.current() instanceof CardPickActivity);
        focusSearchField();
        // Confirming with no row picked must show str_one_buddy_at_least and stay on
        // CardPickActivity, as the next two checks require.
        host.menu(str(R.string.str_confirm)); // nothing picked yet
        assertEquals(str(R.string.str_one_buddy_at_least), ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() instanceof CardPickActivity);
        host.row("list_buddy", "Carol");
        host.menu(str(R.string.str_confirm));
        assertTrue(host.current() instanceof BuddyLogActivity);
        host.until(() -> AccountStore.get().msgs.get(bob.uid) != null);
        // Bob's box may hold earlier messages; the card is taken from the last, newest item.
        List<BoxItem> box = AccountStore.get().msgs.get(bob.uid);
        PSendBuddyCard card = new PSendBuddyCard();
        card.unmarshall(box.get(box.size() - 1).data);
        assertEquals(carol.uid, card.uid);
        assertEquals(me.uid, card.sender);
    }
}
