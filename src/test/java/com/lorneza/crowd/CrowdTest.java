/*
 * Tests face-to-face adding. Bob logs in over a raw socket to the login port and joins crowd code
 * 1234 with his nick and city. The app user then logs in through the screens, opens the crowd
 * screen, taps keys 1 to 4, and must see exactly two rows: Bob's and their own. The socket is held
 * open by try-with-resources for the whole test, so Bob stays connected while the app looks. The
 * location property is set first so the app has a place when it joins.
 */
package com.lorneza.crowd;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import com.lorneza.activity.CrowdActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.crowd.proto.PCrowdByCode;
import com.lorneza.crowd.proto.PCrowdUItem;
import com.lorneza.host.AppHost;
import com.lorneza.login.proto.PLoginByPassport;
import com.lorneza.login.proto.PTransUp;
import com.lorneza.login.util.MD5;
import com.lorneza.stub.http.AccountStore.Account;
import com.lorneza.stub.http.HttpStub;
import com.lorneza.stub.proto.ProtoServer;
import com.syrotix.R;
import java.io.DataInputStream;
import java.net.Socket;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** Face-to-face adding: people in one city who type the same four digits see each other. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CrowdTest {
    private final AppHost host = new AppHost();

    @BeforeClass
    public static void servers() throws Exception {
        ProtoServer.start();
        HttpStub.start();
    }

    @Test
    public void twoPeopleTypingTheSameCodeSeeEachOther() throws Exception {
        System.setProperty("amap.location", "31.230416,121.473701,021,Shanghai,Huangpu,Nanjing Road");
        String p = "cr" + System.nanoTime();
        ProtoServer.addAccount(p, "secret", "Me");
        Account bob = ProtoServer.addAccount("b" + p, "secret", "Bob");
        try (Socket other = new Socket("127.0.0.1", ProtoServer.LOGIN_PORT)) {
            PLoginByPassport login = new PLoginByPassport();
            login.passport = "b" + p;
            login.password = MD5.md5("secret");
            other.getOutputStream().write(login.marshall());
            DataInputStream in = new DataInputStream(other.getInputStream());
            // Each reply starts with a length that counts its own 4 bytes, so readInt() − 4 bytes
            // remain; reading them whole consumes the first reply before Bob sends anything more.
            in.readFully(new byte[in.readInt() - 4]);
            PCrowdByCode join = new PCrowdByCode();
            join.code = 1234;
            join.user.uid = bob.uid;
            join.user.props.put(PCrowdUItem.ITEM_NICK, "Bob");
            join.user.props.put(PCrowdUItem.ITEM_ADDR, "Shanghai");
            PTransUp up = new PTransUp();
            // The crowd join is wrapped in a PTransUp and written on the same logged-in
            // connection.
            up.buf = join.marshall();
            other.getOutputStream().write(up.marshall());

            host.logIn(p, "secret");
            host.until(() -> host.current() instanceof MainFrame);
            host.menu(host.current().getString(R.string.str_view_addbuddy_index));
            host.click("rl_crowd");
            assertTrue(host.current() instanceof CrowdActivity);
            GridView keys = (GridView) host.view("gridview");
            for (int k = 0; k < 4; k++) { // the keys 1, 2, 3, 4
                // getView builds each key's view for its position, and the click passes that view
                // with k as both position and id.
                View key = keys.getAdapter().getView(k, null, keys);
                keys.performItemClick(key, k, k);
            }
            // The count is awaited first because the results arrive asynchronously; the contents
            // are checked after.
            host.until(() -> host.rows("list_result").size() == 2);
            assertTrue(host.rows("list_result").contains("Bob Shanghai"));
            // Only the start of the user's own row is checked, not the rest of it.
            assertTrue(host.rows("list_result").stream().anyMatch(r -> r.startsWith("Me")));
        }
    }
}
