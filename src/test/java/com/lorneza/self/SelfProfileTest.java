/*
 * Checks that profile edits made in the UI reach the stub account record and show on screen. Each
 * test creates a fresh account in ProtoServer and logs in through the host. It then polls the
 * Account fields the server updates (nick, addr, status) alongside the visible texts. The first
 * test also covers a refused nick and the address picker's country, province and city steps. The
 * second checks that an account without a nick is prompted for one once its buddy record exists.
 */
package com.lorneza.self;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.SelfInfoActivity;
import com.lorneza.activity.SelfNickActivity;
import com.lorneza.activity.SelfSettingActivity;
import com.lorneza.activity.BaseActivity;
import com.lorneza.buddy.AppTestBase;
import com.lorneza.db.DBService;
import com.lorneza.login.LoginMyInfo;
import com.lorneza.login.LoginService;
import com.lorneza.stub.http.AccountStore.Account;
import com.lorneza.stub.proto.ProtoServer;
import com.syrotix.R;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The own card and profile from MainFrame's "me" menu: SelfSettingActivity and SelfInfoActivity
 * show what the server holds; nick, address (country, province, city) and status are edited,
 * saved to the server (uinfoset) and shown back.
 */
public class SelfProfileTest extends AppTestBase {

    @After
    public void logOff() {
        LoginService.getInstance().logoff();
        host.until(() -> LoginMyInfo.getInstance().getUid() == 0);
        ((BaseActivity) host.current()).releaseAll();
    }

    @Test
    public void editsReachTheServerAndShowOnTheCard() {
        String passport = "self" + System.nanoTime();
        Account me = ProtoServer.addAccount(passport, "secret", "Nick");
        // Set on the server record before login, so the card's "Hello" can only have come from the
        // server.
        me.status = "Hello";
        host.logIn(passport, "secret");
        host.until(() -> host.current() instanceof MainFrame);
        host.menu(str(R.string.str_myself));
        assertTrue(host.current() instanceof SelfSettingActivity);
        assertTrue(host.visibleTexts().contains("Hello"));

        host.row("list_self_setting", "Nick");
        host.until(() -> host.visibleTexts().contains(passport));
        host.row("list_self_info", str(R.string.str_nick));
        // This text is refused: the toast says the nick can't be empty, and SelfNickActivity stays
        // open.
        host.type("txt_self_nick", " a ");
        host.menu(str(R.string.str_save));
        assertEquals(str(R.string.str_nick_can_not_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() instanceof SelfNickActivity);
        host.type("txt_self_nick", "Sam Lee");
        host.menu(str(R.string.str_save));
        assertTrue(host.current() instanceof SelfInfoActivity);
        // me is the server's own record, so polling its nick shows that the save reached the
        // server, not just the screen.
        host.until(() -> "Sam Lee".equals(me.nick));
        assertTrue(host.visibleTexts().contains("Sam Lee"));

        host.row("list_self_info", str(R.string.str_address));
        // A country with provinces leads through province and city lists, and the saved address is
        // province and city joined by a comma and a space, as in "广东, 深圳".
        host.row("list_address", str(R.string.str_china));
        host.row("list_address", "广东");
        host.row("list_address", "深圳");
        assertTrue(host.current() instanceof SelfInfoActivity);
        host.until(() -> "广东, 深圳".equals(me.addr));
        assertTrue(host.rowTexts("list_self_info").contains("广东, 深圳"));
        host.row("list_self_info", str(R.string.str_address));
        // Picking this entry on the first list saves just its name; reopening the picker then
        // shows the current choice in text_color_green.
        host.row("list_address", "日本");
        host.until(() -> "日本".equals(me.addr));
        host.row("list_self_info", str(R.string.str_address));
        assertEquals(host.current().getResources().getColor(R.color.text_color_green), ((TextView) withText(host.view("list_address"), "日本")).getCurrentTextColor());
        host.back();

        // Back on the card, which shows the new nick; the status row is found by its old text
        // "Hello" and edited the same way.
        host.back();
        assertTrue(host.visibleTexts().contains("Sam Lee"));
        host.row("list_self_setting", "Hello");
        host.type("edit_act", "Gone fishing");
        host.menu(str(R.string.str_save));
        host.until(() -> "Gone fishing".equals(me.status));
        host.until(() -> host.visibleTexts().contains("Gone fishing"));
    }

    @Test
    public void anAccountWithoutANickIsAskedForOne() {
        String passport = "nonick" + System.nanoTime();
        Account me = ProtoServer.addAccount(passport, "secret", "");
        host.logIn(passport, "secret");
        host.until(() -> host.current() instanceof MainFrame);
        host.until(() -> DBService.getInstance().getBuddyTable().getBuddy(me.uid) != null);
        // The prompt is read only after the main looper's clock moves 15 seconds and the host
        // settles, and then it must be showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        host.settle();
        PopupWindow prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(prompt != null && prompt.isShowing());
        host.popup("btn_positive");
        assertTrue(host.current() instanceof SelfNickActivity);
    }
}
