package com.lorneza.buddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.lorneza.activity.GroupListActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.db.DBService;
import com.lorneza.host.AppHost;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.widget.indexlistview.SideIndexBar;
import com.syrotix.R;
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
        again.waitFor(1000); // the log-in that MainFrame starts is answered before the log-off after the test
    }

    /** The width of the picture in the guide text beside this list: the asset's 32, not the system's unknown-image mark. */
    private int guidePictureWidth(String listIdName) {
        View guide = ((View) host.view(listIdName).getParent()).findViewById(R.id.tv_guide_text);
        Spanned text = (Spanned) ((TextView) guide).getText();
        return ((BitmapDrawable) text.getSpans(0, text.length(), ImageSpan.class)[0].getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void guidesShowTheirPictures() {
        logIn();
        ((MainFrame) host.current()).goToBuddyListFragment();
        assertEquals(32, guidePictureWidth("list_buddy"));
        host.start(new Intent(host.current(), GroupListActivity.class));
        assertEquals(32, guidePictureWidth("list_gorup"));
    }
}
