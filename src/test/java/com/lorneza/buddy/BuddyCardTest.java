package com.lorneza.buddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lorneza.activity.BuddyInfoActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.SetRemarkActivity;
import com.lorneza.stub.http.AccountStore;
import com.syrotix.R;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A buddy's card from the buddy list: its remark (SetRemarkActivity), and deleting the buddy. */
public class BuddyCardTest extends AppTestBase {

    private void openBobsCard() {
        String p = "user" + System.nanoTime();
        me = com.lorneza.stub.proto.ProtoServer.addAccount(p, "secret", "Me");
        bob = com.lorneza.stub.proto.ProtoServer.addAccount("b" + p, "secret", "Bob");
        AccountStore.get().befriend(me, bob, 0);
        host.logIn(p, "secret");
        host.until(() -> host.current() instanceof MainFrame);
        ((MainFrame) host.current()).goToBuddyListFragment();
        host.until(() -> host.visibleTexts().contains("Bob"));
        host.row("list_buddy", "Bob");
        assertTrue(host.current() instanceof BuddyInfoActivity);
        host.until(() -> host.visibleTexts().contains("ID: " + bob.uid));
    }

    @Test
    public void remarkShowsOnCardAndListAndReachesServer() {
        openBobsCard();
        host.menu(str(R.string.str_set_remark));
        assertTrue(host.current() instanceof SetRemarkActivity);
        host.type("edit_remark", "Bobby");
        host.menu(str(R.string.str_save));
        host.until(() -> "Bobby".equals(me.remarks.get(bob.uid)));
        assertTrue(host.current() instanceof BuddyInfoActivity);
        System.out.println("TEXTS " + host.visibleTexts());
        host.until(() -> host.visibleTexts().contains("Bobby"));
        host.back();
        host.until(() -> host.visibleTexts().contains("Bobby"));
    }

    @Test
    public void deleteLeavesListAndServer() {
        openBobsCard();
        host.menu(str(R.string.str_delete_buddy));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_positive).performClick();
        host.settle();
        host.until(() -> host.current() instanceof MainFrame);
        host.until(() -> !me.buddies.containsKey(bob.uid) && !bob.buddies.containsKey(me.uid));
        System.out.println("TEXTS " + host.visibleTexts());
        host.until(() -> !host.visibleTexts().contains("Bob"));
    }
}
