/*
 * Makes Bob a buddy of Me before log-in, so the buddy list loads him, then opens his card from
 * that list. One test sets a remark and expects it on the server, on the card and in the list. The
 * other deletes Bob and expects both server accounts and the list to drop him.
 */
package com.lorneza.buddy;

import static org.junit.Assert.assertTrue;

import com.lorneza.activity.BuddyInfoActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.SetRemarkActivity;
import com.syrotix.R;
import org.junit.Test;

/** A buddy's card from the buddy list: its remark (SetRemarkActivity), and deleting the buddy. */
public class BuddyCardTest extends AppTestBase {

    private void openBobsCard() {
        accounts("Bob");
        logIn();
        ((MainFrame) host.current()).goToBuddyListFragment();
        host.until(() -> host.visibleTexts().contains("Bob"));
        host.row("list_buddy", "Bob");
        assertTrue(host.current() instanceof BuddyInfoActivity);
        // The card is ready once it shows Bob's uid.
        host.until(() -> host.visibleTexts().contains("ID: " + bob.uid));
    }

    @Test
    public void remarkShowsOnCardAndListAndReachesServer() {
        openBobsCard();
        host.menu(str(R.string.str_set_remark));
        assertTrue(host.current() instanceof SetRemarkActivity);
        host.type("edit_remark", "Bobby");
        host.menu(str(R.string.str_save));
        // The remark is stored on the server per buddy uid.
        host.until(() -> "Bobby".equals(me.remarks.get(bob.uid)));
        assertTrue(host.current() instanceof BuddyInfoActivity);
        host.until(() -> host.visibleTexts().contains("Bobby"));
        host.back();
        // Back in the list, the remark also replaces the shown name.
        host.until(() -> host.visibleTexts().contains("Bobby"));
    }

    @Test
    public void deleteLeavesListAndServer() {
        openBobsCard();
        host.menu(str(R.string.str_delete_buddy));
        // Confirms the deletion in the popup dialog.
        popup("btn_positive");
        host.until(() -> host.current() instanceof MainFrame);
        // Deletion must remove the link on both sides.
        host.until(() -> !me.buddies.containsKey(bob.uid) && !bob.buddies.containsKey(me.uid));
        host.until(() -> !host.visibleTexts().contains("Bob"));
    }
}
