/*
 * Drives a three-member group's settings screen through the app and checks both the screen and the
 * stub server's AccountStore. Most tests build the group with newGroup, which picks Bud and Pal in
 * the buddy picker, so setUp waits until even Kim is in the local buddy table. The member test
 * instead has the group made and changed by peer requests, with Bud as owner. grid, types and cell
 * read and tap the portrait grid through its adapter, cell by cell.
 */
package com.lorneza.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.TextView;
import com.lorneza.activity.GroupListActivity;
import com.lorneza.activity.GroupLogActivity;
import com.lorneza.activity.GroupNameActivity;
import com.lorneza.activity.GroupPickBuddyActivity;
import com.lorneza.activity.GroupSettingActivity;
import com.lorneza.adapter.GroupSettingGridAdapter;
import com.lorneza.buddy.AppTestBase;
import com.lorneza.db.DBService;
import com.lorneza.im.ChatTest;
import com.lorneza.model.GroupSettingGridModel.GroupSettingGridItem;
import com.lorneza.stub.http.AccountStore;
import com.lorneza.stub.http.AccountStore.Account;
import com.lorneza.stub.http.AccountStore.Group;
import com.syrotix.R;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A group's settings, from its log screen: members in and out, its name, leaving or dismissing it. */
public class GroupSettingTest extends AppTestBase {
    Account bud, pal, kim;

    @Before
    public void setUp() {
        Account[] b = accounts("Bud", "Pal", "Kim");
        bud = b[0];
        pal = b[1];
        kim = b[2];
        logIn();
        // Kim is picked later at the add button, and host.row throws when the picker has no such
        // row, so the buddy must reach the local table first.
        host.until(() -> DBService.getInstance().getBuddyTable().getBuddy(kim.uid) != null);
    }

    /** Makes a group of Me, Bud and Pal as GroupTest does, and opens its settings from its log. */
    long newGroup() {
        host.menu(str(R.string.str_group_chat));
        host.row("list_buddy", "Bud");
        host.row("list_buddy", "Pal");
        host.menu(str(R.string.str_confirm));
        host.until(() -> host.current() instanceof GroupLogActivity);
        // The new log's intent carries the group's id; 0 means it is missing, and group(0) then
        // finds nothing.
        long gid = host.current().getIntent().getLongExtra("gid", 0);
        // The log's second action-bar item shows only an icon and opens the settings.
        host.menuAt(1);
        assertTrue(host.current() instanceof GroupSettingActivity);
        return gid;
    }

    /**
     * The stub server's view of the group; null once it is dismissed, which the dismissal test
     * waits for.
     */
    Group group(long gid) {
        return AccountStore.get().groups.get(gid);
    }

    /**
     * Every visible text of every cell, flattened into one list; the add and remove cells give no
     * text, so after a removal the list is just the names in grid order.
     */
    List<String> grid() {
        return host.rowTexts("gv_portrait");
    }

    @Test
    public void theOwnerAddsAMemberAndRemovesOne() {
        long gid = newGroup();
        host.until(() -> grid().containsAll(Arrays.asList("Me", "Bud", "Pal")));
        // Kind 2, the add button, opens the buddy picker for new members.
        cell(2);
        assertTrue(host.current() instanceof GroupPickBuddyActivity);
        host.row("list_buddy", "Kim");
        host.menu(str(R.string.str_confirm));
        // Waits for both sides: the server's member map and the redrawn grid.
        host.until(() -> group(gid).members.containsKey(kim.uid) && grid().contains("Kim"));

        // Kind 3, the remove button, puts the grid in delete mode, where tapping a portrait
        // removes that member.
        cell(3);
        // The owner's own portrait is refused with a toast and no removal follows.
        host.row("gv_portrait", "Me", "img_portrait");
        assertEquals(str(R.string.str_cannot_delete_self), ShadowToast.getTextOfLatestToast());
        host.row("gv_portrait", "Pal", "img_portrait");
        host.until(() -> !group(gid).members.containsKey(pal.uid));
        host.until(() -> grid().equals(Arrays.asList("Me", "Bud", "Kim")));
    }

    @Test
    public void theOwnerRenamesTheGroupWithALongEnoughName() {
        long gid = newGroup();
        host.click("rl_group_name");
        assertTrue(host.current() instanceof GroupNameActivity);
        // A one-letter name padded with spaces is refused and the name screen stays, so the next
        // name goes into the same field.
        host.type("txt_gsname_nick", " a ");
        host.menu(str(R.string.str_save));
        assertEquals(str(R.string.str_group_name_too_short), ShadowToast.getTextOfLatestToast());
        host.type("txt_gsname_nick", "Hikers");
        host.menu(str(R.string.str_save));
        assertTrue(host.current() instanceof GroupSettingActivity);
        host.until(() -> "Hikers".equals(group(gid).name));
        host.until(() -> "Hikers".equals(((TextView) host.view("tv_name_value")).getText().toString()));
    }

    @Test
    public void aMemberSeesTheOwnersChangesCannotRemoveAndLeaves() throws Exception {
        // Bud, not Me, owns this group, so Me sees it only as a member; it is made through peer
        // with Me and Pal as members.
        peer("gifcrt3.php?ow=" + bud.uid + "&ty=0&nm=Walkers&mems=" + me.uid + "," + pal.uid);
        long gid = AccountStore.get().groups.values().stream().filter(g -> g.owner == bud.uid).findFirst().get().gid;
        host.start(new Intent(host.current(), GroupListActivity.class));
        host.until(() -> host.rows("list_gorup").stream().anyMatch(r -> r.contains("Walkers")));
        host.row("list_gorup", "Walkers");
        assertTrue(host.current() instanceof GroupLogActivity);
        // Bud renames the group to Hikers and removes Pal, which the log reports as a member
        // removal.
        peer("gifset2.php?u=" + bud.uid + "&g=" + gid + "&nm=Hikers&md=" + pal.uid);
        host.until(() -> ChatTest.shows(host, "list_group_logs", "Pal" + str(R.string.str_group_member_del)));

        host.menuAt(1);
        host.until(() -> grid().equals(Arrays.asList("Bud", "Me")));
        assertEquals("Hikers", ((TextView) host.view("tv_name_value")).getText().toString());
        AbsListView gv = (AbsListView) host.view("gv_portrait");
        // A long press on the owner's portrait gives a plain member no delete mode, and the grid
        // offers no remove cell.
        gv.getAdapter().getView(0, null, gv).findViewById(R.id.img_portrait).performLongClick();
        host.settle();
        assertFalse(((GroupSettingGridAdapter) gv.getAdapter()).isDeleteMode());
        assertFalse(types().contains(3));

        // Quitting asks for confirmation in a popup; its positive button takes Me out on the
        // server while Bud stays.
        host.click("img_quit");
        host.popup("btn_positive");
        host.until(() -> !group(gid).members.containsKey(me.uid));
        assertTrue(group(gid).members.containsKey(bud.uid));
        host.until(() -> host.current() instanceof GroupListActivity); // the left group's log closes too
    }

    @Test
    public void theOwnerDismissesTheGroup() {
        long gid = newGroup();
        host.click("img_quit");
        host.popup("btn_positive");
        // Dismissal removes the group both from the server and from the local group table.
        host.until(() -> group(gid) == null && DBService.getInstance().getGroupTable().getGroup(gid) == null);
        host.start(new Intent(host.current(), GroupListActivity.class));
        assertTrue(host.rows("list_gorup").stream().noneMatch(r -> r.contains("Bud")));
    }

    List<Integer> types() {
        AbsListView grid = (AbsListView) host.view("gv_portrait");
        List<Integer> out = new java.util.ArrayList<>();
        for (int pos = 0; pos < grid.getAdapter().getCount(); pos++)
            out.add(((GroupSettingGridItem) grid.getAdapter().getItem(pos)).type);
        return out;
    }

    /** Taps the grid's cell of this kind: 2 the add button, 3 the remove button. */
    void cell(int type) {
        AbsListView grid = (AbsListView) host.view("gv_portrait");
        // The first cell of that kind; one must exist, since indexOf gives -1 otherwise.
        int pos = types().indexOf(type);
        // A fresh view from the adapter rather than the one on screen, whose click still runs the
        // adapter's listener; settle then handles any screen it starts.
        grid.getAdapter().getView(pos, null, grid).findViewById(R.id.img_portrait).performClick();
        host.settle();
    }
}
