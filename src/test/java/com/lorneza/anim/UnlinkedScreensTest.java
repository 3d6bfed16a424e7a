/*
 * Starts two activities directly by intent through AppHost and checks what each shows, plus how
 * UIService tracks the friends-of-friends screen while it is open and after it closes.
 */
package com.lorneza.anim;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import com.lorneza.activity.AnimActivity;
import com.lorneza.activity.F2rdActivity;
import com.lorneza.activity.UIService;
import com.lorneza.host.AppHost;
import com.syrotix.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Screens no other screen opens (started as from outside): friends of friends and the animation screen. */
@RunWith(RobolectricTestRunner.class)
public class UnlinkedScreensTest {
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void friendsOfFriendsIsTheActiveScreenWhileOpen() {
        host.start(new Intent(app, F2rdActivity.class));
        assertTrue(host.visibleTexts().contains(app.getString(R.string.str_fun_f2rd)));
        // The same instance must be what UIService reports as active.
        assertSame(host.current(), UIService.getInstance().getActiveActivity());
        host.back();
        // Going back must clear UIService's reference to the friends-of-friends screen.
        assertNull(UIService.getInstance().getF2rdActivity());
    }

    @Test
    public void animScreenShowsItsImage() {
        host.start(new Intent(app, AnimActivity.class));
        // The ImageView with id "anim" must have a drawable once started.
        assertNotNull(((ImageView) host.view("anim")).getDrawable());
    }
}
