package com.lorneza.buddy;

import static org.junit.Assert.assertTrue;

import com.lorneza.activity.MainFrame;
import com.lorneza.host.AppHost;
import com.lorneza.stub.http.AccountStore;
import com.lorneza.stub.http.AccountStore.Account;
import com.lorneza.stub.http.HttpStub;
import com.lorneza.stub.proto.ProtoServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BuddyListTest {
    private final AppHost host = new AppHost();

    @BeforeClass
    public static void servers() throws Exception {
        ProtoServer.start();
        HttpStub.start();
    }

    static void dump(android.view.View v, String ind) {
        System.out.println("DUMP " + ind + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight()
            + (v instanceof android.widget.AdapterView ? " count=" + ((android.widget.AdapterView) v).getCount() : "")
            + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }

    @Test
    public void buddiesShowAfterLogIn() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        String p = "user" + System.nanoTime();
        Account me = ProtoServer.addAccount(p, "secret", "Me");
        Account b = ProtoServer.addAccount("b" + p, "secret", "Bob");
        Account z = ProtoServer.addAccount("z" + p, "secret", "Zed");
        AccountStore.get().befriend(me, b, 0);
        AccountStore.get().befriend(me, z, 0);
        host.logIn(p, "secret");
        host.until(() -> host.current() instanceof MainFrame);
        ((MainFrame) host.current()).goToBuddyListFragment();
        host.waitFor(5000);
        System.out.println("TEXTS " + host.visibleTexts());
        MainFrame mf = (MainFrame) host.current();
        android.view.View lv = mf.getBuddyListFragment().getView();
        dump(mf.getWindow().getDecorView(), "");
        host.until(() -> host.visibleTexts().contains("Bob"));
    }
}
