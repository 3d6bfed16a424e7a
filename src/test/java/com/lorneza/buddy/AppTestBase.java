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
import com.lorneza.stub.http.AccountStore.Account;
import com.lorneza.stub.http.HttpStub;
import com.lorneza.stub.proto.ProtoServer;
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
        System.out.println("AFTER uid=" + LoginMyInfo.getInstance().getUid());
        if (LoginMyInfo.getInstance().getUid() != 0) {
            LoginService.getInstance().logoff();
            host.until(() -> LoginMyInfo.getInstance().getUid() == 0);
        }
        // then what the app's exit (BaseActivity.releaseAll) clears, else the next test's launch logs in again
        ProtoMyInfo.getInstance().clear();
        DBService.releaseInstance();
    }

    /** Logs in a new account "Me" from the launcher; "Bob" is another account. */
    protected void logIn() {
        org.robolectric.shadows.ShadowLog.stream = System.out; //DEBUG
        String p = "user" + System.nanoTime();
        me = ProtoServer.addAccount(p, "secret", "Me");
        bob = ProtoServer.addAccount("b" + p, "secret", "Bob");
        host.logIn(p, "secret");
        host.until(() -> host.current() instanceof MainFrame);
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

    private static View withText(View v, String text) {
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
