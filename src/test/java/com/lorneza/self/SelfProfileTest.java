package com.lorneza.self;

import static org.junit.Assert.assertTrue;

import com.lorneza.activity.MainFrame;
import com.lorneza.activity.SelfSettingActivity;
import com.lorneza.host.AppHost;
import com.lorneza.stub.http.HttpStub;
import com.lorneza.stub.proto.ProtoServer;
import com.syrotix.R;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SelfProfileTest {
    private final AppHost host = new AppHost();

    @BeforeClass
    public static void servers() throws Exception {
        ProtoServer.start();
        HttpStub.start();
    }

    private void show(String what) {
        System.out.println("SCREEN " + what + " " + host.current() + " " + host.visibleTexts());
    }

    @Test
    public void ownCard() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        String passport = "self" + System.nanoTime();
        ProtoServer.addAccount(passport, "secret", "Nick");
        host.logIn(passport, "secret");
        host.until(() -> host.current() instanceof MainFrame);
        host.menu(host.current().getString(R.string.str_myself));
        host.waitFor(1000);
        show("setting");
        host.row("list_self_setting", "Nick");
        host.waitFor(1000);
        show("info");
        android.widget.ListView lv = (android.widget.ListView) host.view("list_self_info");
        System.out.println("LIST " + lv.getChildCount() + " h=" + lv.getHeight() + " w=" + lv.getWidth() + " count=" + lv.getCount() + " root=" + host.current().getWindow().getDecorView().getHeight()+ " shown=" + lv.isShown() + " bar=" + host.view("action_bar").getHeight() + " grid=" + host.view("gridview_self_info_album").getHeight());
        host.row("list_self_info", host.current().getString(R.string.str_nick));
        show("nick");
        host.type("txt_self_nick", "New Nick");
        host.menu(host.current().getString(R.string.str_save));
        host.waitFor(3000);
        show("after save");
        host.row("list_self_info", host.current().getString(R.string.str_address));
        show("country");
        host.row("list_address", host.current().getString(R.string.str_china));
        show("province");
        host.waitFor(1000);
        show("province");
    }
}
