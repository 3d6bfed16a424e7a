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
import com.lorneza.widget.indexlistview.SideIndexBar;
import org.junit.Test;

/** The buddy list in MainFrame: from the server after log-in, from the database after a restart. */
public class BuddyListTest extends AppTestBase {

    @Test
    public void buddiesLoadAfterLogInAndFromTheDatabaseAfterRestart() {
        accounts("张三", "Bob");
        logIn();
        ((MainFrame) host.current()).goToBuddyListFragment();
        host.until(() -> host.visibleTexts().contains("Bob"));
        assertFalse(host.visibleTexts().contains("张三")); // sorted by its pinyin under Z, below the screen
        SideIndexBar bar = (SideIndexBar) ((ViewGroup) host.view("list_buddy")).getChildAt(2);
        float z = (SideIndexBar.LETTERS.length - 1.5f) / SideIndexBar.LETTERS.length * bar.getHeight();
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, z, 0));
        host.settle();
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
    }
}
