package com.lorneza.buddy;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import com.lorneza.activity.MainFrame;
import com.lorneza.db.DBService;
import com.lorneza.host.AppHost;
import com.lorneza.login.LoginMyInfo;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.stub.http.AccountStore;
import com.lorneza.stub.http.AccountStore.Account;
import com.lorneza.stub.http.HttpStub;
import com.lorneza.stub.proto.ProtoServer;
import com.syrotix.R;
import java.io.InputStream;
import java.net.URL;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** Both stand-in servers, a logged-in account with a peer, and a log-off after each test (the app's singletons outlive a test). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS for the https tasks
public abstract class AppTestBase {
    protected final AppHost host = new AppHost();
    protected Account me, bob;

    @BeforeClass
    public static void servers() throws Exception {
        ProtoServer.start();
        HttpStub.start();
    }

    @After
    public void logOff() {
        if (LoginMyInfo.getInstance().getUid() != 0) {
            LoginService.getInstance().logoff();
            host.until(() -> LoginMyInfo.getInstance().getUid() == 0);
        }
        // then what the app's exit (BaseActivity.releaseAll) clears, else the next test's launch logs in again
        ProtoMyInfo.getInstance().clear();
        host.waitFor(500); // late answers to the old session, which may open its database again
        DBService.releaseInstance();
    }

    /** New accounts on the server: "Me", and "Bob" (with nicks as given, the first buddies of Me). */
    protected Account[] accounts(String... buddies) {
        String p = "user" + System.nanoTime();
        me = ProtoServer.addAccount(p, "secret", "Me");
        bob = ProtoServer.addAccount("b" + p, "secret", "Bob");
        Account[] out = new Account[buddies.length];
        for (int i = 0; i < buddies.length; i++) {
            out[i] = buddies[i].equals("Bob") ? bob : ProtoServer.addAccount(i + p, "secret", buddies[i]);
            AccountStore.get().befriend(me, out[i], 0);
        }
        return out;
    }

    /** Logs in "Me" (new accounts unless made already) from the launcher, up to MainFrame. */
    protected void logIn() {
        if (me == null) {
            accounts();
        }
        host.logIn(me.passport, "secret");
        host.until(() -> host.current() instanceof MainFrame);
    }

    /** From MainFrame: "me", then the account and safety screen, once the own passport is stored. */
    protected void openSafety() {
        host.until(() -> me.passport.equals(DBService.getInstance().getBuddyTable().getBuddy(me.uid).passport));
        host.menu(str(R.string.str_myself));
        host.row("list_self_setting", str(R.string.str_account_safety));
    }

    protected String str(int id) {
        return host.current().getString(id);
    }

    /** Taps the view @id/idName of the popup window on top (the app's dialogs are popups). */
    protected void popup(String idName) {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        content.findViewById(content.getResources().getIdentifier(idName, "id", content.getContext().getPackageName())).performClick();
        host.settle();
    }

    /** Taps the view showing this text on the current screen (or its clickable parent). */
    protected void tapText(String text) {
        View v = withText(host.current().getWindow().getDecorView(), text);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        host.settle();
    }

    /** The position of the row showing this text in the list (or its inner list) of the current screen, on screen or not; -1 if none. */
    protected int rowOf(String listIdName, String text) {
        AbsListView list = list(listIdName);
        for (int pos = 0; pos < list.getAdapter().getCount(); pos++) {
            View row = list.getAdapter().getView(pos, null, list);
            if (row != null && withText(row, text) != null) {
                return pos;
            }
        }
        return -1;
    }

    protected boolean listed(String listIdName, String text) {
        return rowOf(listIdName, text) >= 0;
    }

    protected AbsListView list(String listIdName) {
        View v = host.view(listIdName);
        while (!(v instanceof AbsListView)) {
            v = ((ViewGroup) v).getChildAt(0);
        }
        return (AbsListView) v;
    }

    protected static View withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The other party's request to the HTTP stand-in, as its own app sends it. */
    protected static void peer(String query) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1/" + query).openStream()) {
            in.readAllBytes();
        }
    }
}
