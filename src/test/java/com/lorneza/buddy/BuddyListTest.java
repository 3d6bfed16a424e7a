package com.lorneza.buddy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.lorneza.activity.MainFrame;
import com.lorneza.db.DBService;
import com.lorneza.host.AppHost;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.stub.http.AccountStore;
import com.lorneza.stub.http.AccountStore.Account;
import com.lorneza.stub.proto.ProtoServer;
import com.lorneza.widget.indexlistview.SideIndexBar;
import org.junit.Test;

/** The buddy list in MainFrame: from the server after log-in, from the database after a restart. */
public class BuddyListTest extends AppTestBase {

    @Test
    public void buddiesLoadAfterLogInAndFromTheDatabaseAfterRestart() {
        String p = "user" + System.nanoTime();
        me = ProtoServer.addAccount(p, "secret", "Me");
        bob = ProtoServer.addAccount("b" + p, "secret", "Bob");
        Account zed = ProtoServer.addAccount("z" + p, "secret", "张三");
        AccountStore.get().befriend(me, zed, 0);
        AccountStore.get().befriend(me, bob, 0);
        host.logIn(p, "secret");
        host.until(() -> host.current() instanceof MainFrame);
        ((MainFrame) host.current()).goToBuddyListFragment();
        host.until(() -> host.visibleTexts().contains("Bob"));
        System.out.println("TEXTS " + host.visibleTexts());
        assertFalse(host.visibleTexts().contains("张三")); // sorted by its pinyin under Z, below the screen
        SideIndexBar bar = (SideIndexBar) ((ViewGroup) host.view("list_buddy")).getChildAt(2);
        float z = (SideIndexBar.LETTERS.length - 1.5f) / SideIndexBar.LETTERS.length * bar.getHeight();
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, z, 0));
        host.settle();
        System.out.println("TEXTS " + host.visibleTexts());
        assertTrue(host.visibleTexts().contains("张三"));

        // the process ends (what it held in memory goes), the server forgets the buddies, the app starts again
        ProtoMyInfo.getInstance().clear();
        LoginService.releaseInstance();
        DBService.releaseInstance();
        me.buddies.clear();
        AppHost again = new AppHost();
        again.launch();
        again.until(() -> again.current() instanceof MainFrame);
        ((MainFrame) again.current()).goToBuddyListFragment();
        again.until(() -> again.visibleTexts().contains("Bob"));
        System.out.println("TEXTS " + again.visibleTexts());
    }
}
