package com.lorneza.buddy;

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

    /** The other party's request to the HTTP stand-in, as its own app sends it. */
    protected static void peer(String query) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1/" + query).openStream()) {
            in.readAllBytes();
        }
    }
}
