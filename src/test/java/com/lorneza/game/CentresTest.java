/*
 * Opens the game centre, taps its first game and checks that the play screen loads the dice page
 * asset in a WebView with JavaScript on, and that the asset defines roll(). It then opens the app
 * centre, opens the game centre on top of it, and goes back. The app centre must still be current
 * and still list three apps.
 */
package com.lorneza.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import com.lorneza.activity.AppCenterActivity;
import com.lorneza.activity.GameCenterActivity;
import com.lorneza.activity.GamePlayActivity;
import com.lorneza.host.AppHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game and app centres list their entries; a game opens in the play screen. */
@RunWith(RobolectricTestRunner.class)
public class CentresTest {
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aListedGameOpensInThePlayScreenAndTheAppCentreKeepsItsThreeAppsOnReturn() throws Exception {
        host.start(new Intent(app, GameCenterActivity.class));
        assertEquals(3, host.rows("lv_games").size());
        // The row is tapped by its text up to the first space.
        host.row("lv_games", host.rows("lv_games").get(0).split(" ")[0]);
        assertTrue(host.current() instanceof GamePlayActivity);
        assertEquals("file:///android_asset/dice.html", shadowOf((WebView) host.view("wv_game")).getLastLoadedUrl());
        assertTrue(((WebView) host.view("wv_game")).getSettings().getJavaScriptEnabled());
        assertTrue(new String(app.getAssets().open("dice.html").readAllBytes()).contains("function roll()"));
        // Two backs leave the play screen and then the game centre.
        host.back();
        host.back();

        host.start(new Intent(app, AppCenterActivity.class));
        host.start(new Intent(app, GameCenterActivity.class));
        // Back from the game centre must land on the app centre, showing it was kept on the stack
        // with its list intact.
        host.back();
        assertTrue(host.current() instanceof AppCenterActivity);
        assertEquals(3, host.rows("lv_apps").size());
    }
}
