/*
 * Runs voice search against stub servers started once for the class, without AppTestBase. Two
 * accounts are made friends, and the test waits until the buddy is in the local database. The
 * recognized speech is fed in through the iflytek.speech.text system property. popup reads views
 * from the latest popup window, which holds the speech dialog.
 */
package com.lorneza.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;
import com.lorneza.activity.BuddyInfoActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.db.DBService;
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

/** Voice search from the main screen's speech menu: a spoken name finds the buddy by its pinyin. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SpeechTest {
    private final AppHost host = new AppHost();

    @BeforeClass
    public static void servers() throws Exception {
        ProtoServer.start();
        HttpStub.start();
    }

    private static View popup(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    @Test
    public void silenceShowsTheErrorAndASpokenNameOnRetryFindsTheBuddy() {
        String p = "sp" + System.nanoTime();
        Account me = ProtoServer.addAccount(p, "secret", "Me");
        Account zhang = ProtoServer.addAccount("z" + p, "secret", "张三");
        AccountStore.get().befriend(me, zhang, 0);
        host.logIn(p, "secret");
        host.until(() -> host.current() instanceof MainFrame);
        host.until(() -> DBService.getInstance().getBuddyTable().getBuddy(zhang.uid) != null);

        // With the property cleared, the dialog's message after two seconds is the speech error
        // text.
        System.clearProperty("iflytek.speech.text");
        host.menuAt(0);
        host.waitFor(2000);
        assertEquals(host.current().getString(R.string.str_speech_error), ((TextView) popup(R.id.tv_msg)).getText().toString());

        // Setting a phrase and tapping the icon tries again: the found nick is shown and confirm
        // is enabled, and tapping the result opens BuddyInfoActivity with that buddy's uid as the
        // extra.
        System.setProperty("iflytek.speech.text", "呼叫张三");
        popup(R.id.img_icon).performClick();
        host.waitFor(2000);
        assertEquals("张三", ((TextView) popup(R.id.tv_nick)).getText().toString());
        assertTrue(popup(R.id.tv_confirm).isEnabled());
        popup(R.id.rl_result).performClick();
        host.settle();
        assertTrue(host.current() instanceof BuddyInfoActivity);
        assertEquals(zhang.uid, host.current().getIntent().getIntExtra("uid", 0));
    }
}
