/*
 * Robolectric test that drives the groups list of BbsCenterActivity with touch events. It starts
 * the proto server once, adds a new account, logs in through AppHost, switches to the Fun tab,
 * opens the screen from rl_group_more and finds the list by id. A downward drag must start a
 * refresh with its header shown. After the main looper is idled two seconds the refresh must be
 * over, and a later upward drag must not start another.
 */
package com.lorneza.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.lorneza.activity.BbsCenterActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.host.AppHost;
import com.lorneza.stub.proto.ProtoServer;
import com.lorneza.widget.pulltorefresh.PullToRefreshListView;
import com.syrotix.R;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pulling the nearby-groups list runs that screen's refresh, which ends by itself. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

    /**
     * Sends one down event, ten evenly spaced moves 10 ms apart and an up event at 200 ms, all at
     * x 100, so the list sees a whole gesture.
     */
    private static void drag(PullToRefreshListView list, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // From 10 to 400 the moves land at 49, 88, 127 and so on up to 400; the last move
            // equals toY.
            float y = fromY + (toY - fromY) * i / 10;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /**
     * The account and log-in below go through this server, so it must be running before any test.
     */
    @BeforeClass
    public static void servers() throws Exception {
        ProtoServer.start();
    }

    @Test
    public void pullingDownRefreshesTheGroupsAndTheSpinnerStopsWithoutALocationWhilePullingUpDoesNothing() {
        // the nearby-groups screen as the app opens it: after a log-in, from the Fun tab
        AppHost host = new AppHost();
        // The nanoTime suffix gives each run a passport that no earlier run has added.
        String passport = "ptr" + System.nanoTime();
        ProtoServer.addAccount(passport, "secret", "Nick");
        host.logIn(passport, "secret");
        // The tab container is looked up only once the main frame is the current screen.
        host.until(() -> host.current() instanceof MainFrame);
        ((ViewGroup) host.view("ll_tab_container")).getChildAt(MainFrame.TAB_ITEM_FUN).performClick();
        host.click("rl_group_more");
        BbsCenterActivity screen = (BbsCenterActivity) host.current();
        PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.lv_bbses);

        // Starts near the top of the list and drags 390 px down.
        drag(list, 10, 400);
        assertTrue(list.isRefreshing());
        assertTrue(list.isHeaderShown());

        // Without a position the screen only asks for one and ends the spinner 2 s later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(list.isRefreshing());

        // the list only refreshes from the top
        drag(list, 400, 10);
        assertFalse(list.isRefreshing());
    }
}
