/*
 * Covers the phone's contacts and buddy search. In the first test two contacts are added and Bob's
 * account is given one contact's number, so matching offers to add Bob; an invite sent from the
 * match screen reaches the server. Carol, who has no account, then appears in the buddy list, and
 * her card's SMS invite fails without a SIM card. In the second test a search for "Bo" lists only
 * Bob, and tapping him starts a call screen for his uid.
 */
package com.lorneza.buddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;

import com.lorneza.activity.AddBuddyMsgActivity;
import com.lorneza.activity.CallActivity;
import com.lorneza.activity.ContactInfoActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.MatchActivity;
import com.lorneza.activity.SearchResultActivity;
import com.lorneza.db.DBService;
import com.lorneza.stub.http.AccountStore;
import com.syrotix.R;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The phone's contacts: matched against accounts (MatchActivity, ContactMatchTask), a contact's card (ContactInfoActivity). */
public class ContactsTest extends AppTestBase {

    private static String mobile() {
        // Builds an 11-digit number from "13" and nine zero-padded digits of nanoTime; for
        // example, 000123456 gives 13000123456.
        return "13" + String.format("%09d", System.nanoTime() % 1000000000L);
    }

    @Test
    public void matchOffersToAddAccountsAndContactInfoShowsTheRest() {
        String bobs = mobile(), carols = mobile();
        host.addContact("Bob Phone", bobs);
        host.addContact("Carol", carols);
        logIn();
        // Bob's number is set on the server before matching starts, so the match can find him.
        bob.mobile = bobs;
        host.menu(str(R.string.str_view_addbuddy_index));
        host.click("rl_match_contact");
        assertTrue(host.current() instanceof MatchActivity);
        host.until(() -> host.visibleTexts().contains("Carol"));
        // Matching is complete once the contact row carries Bob's uid.
        host.until(() -> DBService.getInstance().getContactTable().getContact(bobs).uid == bob.uid); // matched
        host.waitFor(300);
        host.tapIn("list_match", "Bob Phone", "img_action_btn");
        assertTrue(host.current() instanceof AddBuddyMsgActivity);
        // Sends the invite without typing a message.
        host.menu(str(R.string.str_send));
        assertTrue(host.current() instanceof MatchActivity);
        String waiting = str(R.string.str_wait_accept);
        host.until(() -> host.visibleTexts().contains(waiting));
        host.until(() -> AccountStore.get().invites.stream().anyMatch(v -> v.from == me.uid && v.to == bob.uid));

        host.back();
        // The two backs leave the invite screen and the match screen, returning to MainFrame.
        host.back();
        ((MainFrame) host.current()).goToBuddyListFragment();
        tapText(str(R.string.str_tab_all_buddy)); // to the account buddies only, and back to all: the list reloads with the contacts
        tapText(str(R.string.str_tab_syrotix_buddy));
        host.until(() -> listed("list_buddy", "Carol"));
        host.row("list_buddy", "Carol");
        assertTrue(host.current() instanceof ContactInfoActivity);
        host.until(() -> host.visibleTexts().contains(carols));
        tapText("邀请TA加入"); // by SMS, but this phone has no SIM card
        // The SMS invite is refused with the no-SIM toast.
        assertEquals(str(R.string.str_no_sim_card), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchFindsBuddiesByNickAndCallsTheOneTapped() {
        accounts("Bob", "Carol");
        logIn();
        ((MainFrame) host.current()).goToBuddyListFragment();
        host.until(() -> host.visibleTexts().contains("Bob"));
        host.start(new Intent(Intent.ACTION_SEARCH).setClass(host.current(), SearchResultActivity.class)
                .putExtra(SearchManager.QUERY, "Bo"));
        assertTrue(listed("list_result", "Bob"));
        assertFalse(listed("list_result", "Carol"));
        // The row's position comes from rowOf; the item's view is passed as null.
        list("list_result").performItemClick(null, rowOf("list_result", "Bob"), 0);
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the call screen is another job's
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        // The call intent carries Bob's uid; 0 would mean it is missing.
        assertEquals(bob.uid, call.getIntExtra("uid", 0));
    }
}
