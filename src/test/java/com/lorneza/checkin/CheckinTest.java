package com.lorneza.checkin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.lorneza.activity.CheckinActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.host.AppHost;
import com.lorneza.stub.http.AccountStore;
import com.lorneza.stub.http.AccountStore.Account;
import com.lorneza.stub.http.HttpStub;
import com.lorneza.stub.proto.ProtoServer;
import com.syrotix.R;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CheckinTest {
    private final AppHost host = new AppHost();

    @BeforeClass
    public static void servers() throws Exception {
        ProtoServer.start();
        HttpStub.start();
    }

    @Test
    public void checkIn() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        System.setProperty("amap.location", "31.230416,121.473701,021,Shanghai,Huangpu,Nanjing Road");
        String p = "ci" + System.nanoTime();
        Account me = ProtoServer.addAccount(p, "secret", "Me");
        Account b = ProtoServer.addAccount("b" + p, "secret", "Bob");
        AccountStore.get().befriend(me, b, 0);
        host.logIn(p, "secret");
        host.until(() -> host.current() instanceof MainFrame);
        ((ViewGroup) host.view("ll_tab_container")).getChildAt(2).performClick();
        host.settle();
        System.out.println("XX texts " + host.visibleTexts());
        host.click("rl_checkin");
        System.out.println("XX on " + host.current());
        ((ViewGroup) host.view("ll_menu")).getChildAt(0).performClick();
        host.settle();
        host.waitFor(3000);
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = pw.getContentView();
        TextView ok = v.findViewById(R.id.tv_checkin);
        System.out.println("XX addr " + ((TextView) v.findViewById(R.id.tv_addr)).getText() + " ok=" + ok.isEnabled());
        ok.performClick();
        host.waitFor(2000);
        System.out.println("XX texts " + host.visibleTexts());
        synchronized (AccountStore.get()) { System.out.println("XX bob box " + AccountStore.get().msgs.get(b.uid)); }
    }
}
