package com.lorneza.misc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.*;
import com.lorneza.activity.*;
import com.lorneza.db.DBService;
import com.lorneza.host.AppHost;
import com.lorneza.stub.http.AccountStore;
import com.lorneza.stub.http.AccountStore.Account;
import com.lorneza.stub.http.HttpStub;
import com.lorneza.stub.proto.ProtoServer;
import com.syrotix.R;
import java.util.*;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ExploreTest {
    private final AppHost host = new AppHost();

    @BeforeClass
    public static void servers() throws Exception {
        ProtoServer.start();
        HttpStub.start();
    }
    static List<String> texts(View v) { List<String> o = new ArrayList<>(); t(v, o); return o; }
    static void t(View v, List<String> o) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) o.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) t(((ViewGroup) v).getChildAt(i), o);
    }

    @Test
    public void explore() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        System.setProperty("amap.location", "31.230416,121.473701,021,Shanghai,Huangpu,Nanjing Road");
        System.setProperty("iflytek.speech.text", "呼叫张三");
        String p = "ex" + System.nanoTime();
        Account me = ProtoServer.addAccount(p, "secret", "Me");
        Account b = ProtoServer.addAccount("b" + p, "secret", "张三");
        AccountStore.get().befriend(me, b, 0);
        host.logIn(p, "secret");
        host.until(() -> host.current() instanceof MainFrame);
        host.until(() -> DBService.getInstance().getBuddyTable().getBuddy(b.uid) != null);
        android.app.Application app = RuntimeEnvironment.getApplication();
        Class<?>[] screens = {PartyCenterActivity.class, PartyCreateActivity.class, LbzActivity.class, LbzCreateActivity.class, F2rdActivity.class, GameCenterActivity.class, AppCenterActivity.class, AnimActivity.class, PostCardActivity.class, LbsActivity.class, SelfCalendarActivity.class, BuddyCalendarActivity.class};
        for (Class<?> c : screens) {
            try {
                android.content.Intent i = new android.content.Intent(app, c).putExtra("uid", b.uid).putExtra("uuid", "");
                host.start(i);
                host.waitFor(2000);
                System.out.println("XX " + c.getSimpleName() + " -> " + host.current() + " " + host.visibleTexts());
            } catch (Throwable e) {
                System.out.println("XX " + c.getSimpleName() + " FAILED " + e);
                e.printStackTrace(System.out);
            }
        }
    }
}
