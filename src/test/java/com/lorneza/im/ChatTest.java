package com.lorneza.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.lorneza.activity.BuddyLogActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.host.AppHost;
import com.lorneza.login.LoginUris;
import com.lorneza.login.proto.PIMSendText;
import com.lorneza.login.proto.PLoginByPassport;
import com.lorneza.login.proto.PTransUp;
import com.lorneza.login.util.MD5;
import com.lorneza.stub.http.AccountStore.Account;
import com.lorneza.stub.proto.ProtoServer;
import java.io.DataInputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private final AppHost host = new AppHost();

    @BeforeClass
    public static void servers() throws Exception {
        ProtoServer.start();
    }

    private java.util.List<String> rows(String id) {
        android.widget.AbsListView l = (android.widget.AbsListView) ((com.lorneza.widget.pulltorefresh.PullToRefreshListView) host.view(id)).getRefreshableView();
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            android.view.View v = l.getAdapter().getView(i, null, l);
            out.add(i + ":" + texts(v));
        }
        return out;
    }

    private static String texts(android.view.View v) {
        if (v instanceof android.widget.TextView) return "[" + ((android.widget.TextView) v).getText() + "]";
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    @Test
    public void textBothWays() throws Exception {
        String me = "me" + System.nanoTime(), peer = "peer" + System.nanoTime();
        Account a = ProtoServer.addAccount(me, "secret", "Me");
        Account b = ProtoServer.addAccount(peer, "secret", "Peer");
        host.logIn(me, "secret");
        host.until(() -> host.current() instanceof MainFrame);
        try (Socket other = new Socket("127.0.0.1", ProtoServer.LOGIN_PORT)) {
            PLoginByPassport req = new PLoginByPassport();
            req.passport = peer;
            req.password = MD5.md5("secret");
            other.getOutputStream().write(req.marshall());
            DataInputStream in = new DataInputStream(other.getInputStream());
            in.readInt();
            assertEquals(LoginUris.URI_LOGIN_BY_PASSPORT_RES, in.readInt());
            in.skipBytes(in.available());

            host.start(new Intent(RuntimeEnvironment.getApplication(), BuddyLogActivity.class).putExtra("uid", b.uid));
            host.type("edit_text", "hello peer");
            host.click("rl_btn_send");
            host.waitFor(2000);
            System.out.println("TEXTS " + host.current() + host.visibleTexts() + rows("list_logs"));
            // read frames
            other.setSoTimeout(5000);
            while (true) {
                int len = in.readInt();
                byte[] f = new byte[len];
                ByteBuffer.wrap(f).putInt(len);
                in.readFully(f, 4, len - 4);
                int uri = ByteBuffer.wrap(f).getInt(4);
                System.out.println("PEER got uri " + uri);
                if (uri == LoginUris.URI_IM_SendText) {
                    PIMSendText t = new PIMSendText();
                    t.unmarshall(f);
                    assertEquals("hello peer", t.text);
                    break;
                }
            }
            PIMSendText t = new PIMSendText();
            t.sender = b.uid;
            t.receiver = a.uid;
            t.nick = "Peer";
            t.text = "hello me";
            t.uuid = "u-1";
            PTransUp up = new PTransUp();
            up.svid = 22;
            up.uid = b.uid;
            up.buf = t.marshall();
            other.getOutputStream().write(up.marshall());
            host.waitFor(3000);
            System.out.println("TEXTS " + host.current() + host.visibleTexts() + rows("list_logs"));
        }
    }
}
