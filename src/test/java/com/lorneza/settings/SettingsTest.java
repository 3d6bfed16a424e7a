/*
 * Walks the settings, help and app screens against the stub servers. logIn is overridden to create
 * a fresh account, keep its uid and wait for MainFrame, and each test that needs a session calls
 * it itself. network swaps the active network that the connectivity shadow reports. A
 * ShadowMediaPlayer create listener collects every player the app makes, so playback can be
 * checked. The @After logoff waits for uid 0 before releasing the screens.
 */
package com.lorneza.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import com.lorneza.activity.AboutActivity;
import com.lorneza.activity.ExitActivity;
import com.lorneza.activity.FeedBackActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.WebActivity;
import com.lorneza.app.TopcallService;
import com.lorneza.app.TopcallSettings;
import com.lorneza.activity.BaseActivity;
import com.lorneza.buddy.AppTestBase;
import com.lorneza.login.LoginMyInfo;
import com.lorneza.login.LoginService;
import com.lorneza.ringtone.RingtoneService;
import com.lorneza.stub.http.HttpStub;
import com.lorneza.stub.proto.ProtoServer;
import com.syrotix.R;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Settings, help and app screens from MainFrame's menus, against the stub servers: common
 * settings, ring tones from the ring server, feedback, tariff, about with the market's update
 * check, a web page, and exit.
 */
public class SettingsTest extends AppTestBase {
    /**
     * Uid of the account made by logIn, used to pick this test's entries out of the shared
     * feedback list.
     */
    private int uid;

    @After
    public void logOff() {
        LoginService.getInstance().logoff();
        host.until(() -> LoginMyInfo.getInstance().getUid() == 0);
        ((BaseActivity) host.current()).releaseAll();
    }

    /**
     * The passport carries nanoTime, so runs against the shared stub server never reuse an
     * account.
     */
    @Override
    protected void logIn() {
        String passport = "set" + System.nanoTime();
        uid = ProtoServer.addAccount(passport, "secret", "Set").uid;
        host.logIn(passport, "secret");
        host.until(() -> host.current() instanceof MainFrame);
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The detailed state, the plain state and availability are fixed, so only the type differs
        // between calls: mobile or wifi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void ringFromTheRingServerIsDownloadedPlayedAndChosen() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Registered before login, so players created at any point of the test are caught.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        logIn();
        host.menu(str(R.string.str_view_settings));
        host.row("list_info", str(R.string.str_ring_setting));
        host.menu("ring box");
        host.until(() -> host.rowTexts("list_web_ring").contains("Tone440.wav"));
        // The third argument names the child view in the row to tap. img_play toggles a preview,
        // watched through ring 2's playing flag, and img_action downloads the tone, which is
        // proven by the file at getRingPath appearing.
        host.row("list_web_ring", "Tone523.wav", "img_play"); // a preview, and a second tap stops it
        host.until(() -> RingtoneService.getInstance().getRing(2).playing);
        host.row("list_web_ring", "Tone523.wav", "img_play");
        host.until(() -> !RingtoneService.getInstance().getRing(2).playing);
        host.row("list_web_ring", "Tone440.wav", "img_action");
        String path = RingtoneService.getInstance().getRingPath("Tone440.wav");
        host.until(() -> new File(path).exists());
        host.back();

        // On the local list, picking the downloaded tone starts a media player; leaving with
        // rl_back stores its path as the call ring and shows its name in the settings list.
        host.row("list_local_ringtone", "Tone440.wav");
        assertTrue(players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED));
        host.click("rl_back");
        assertEquals(path, TopcallSettings.getInstance().getCallRing());
        assertTrue(host.rowTexts("list_info").contains("Tone440.wav"));
    }

    @Test
    public void feedbackIsSentButAnEmptyOneIsNotAndTariffLinksTheCarriers() {
        logIn();
        host.menu(str(R.string.str_myself));
        host.menu(str(R.string.str_question_answer));
        // The carrier row's text is a Spanned, and its first URLSpan carries the carrier's web
        // link.
        Spanned mobile = (Spanned) ((TextView) host.view("tv_china_mobile")).getText();
        assertEquals(str(R.string.str_china_mobile), mobile.toString());
        assertTrue(mobile.getSpans(0, mobile.length(), URLSpan.class)[0].getURL().startsWith("http://www.10086.cn/"));
        host.back();

        host.menu(str(R.string.str_feedback));
        // Send with the box still empty keeps FeedBackActivity open; with text the screen closes,
        // and the stub records the uid, a colon, a space and the text.
        host.menu(str(R.string.str_send));
        assertTrue(host.current() instanceof FeedBackActivity);
        host.type("edit_feedback", "Nice app");
        host.menu(str(R.string.str_send));
        assertFalse(host.current() instanceof FeedBackActivity);
        host.until(() -> HttpStub.feedbacks.contains(uid + ": Nice app"));
        // Exactly one entry for this uid shows that the empty send posted nothing.
        assertEquals(1, HttpStub.feedbacks.stream().filter(f -> f.startsWith(uid + ":")).count());
    }

    /** The about screen's latest-version row shows the "new" badge. */
    private boolean newBadge() {
        View latest = host.view("tv_latest_version");
        // The badge is the background made from about_new; a missing background counts as no
        // badge.
        return latest.getBackground() != null && shadowOf(latest.getBackground()).getCreatedFromResId() == R.drawable.about_new;
    }

    @Test
    public void aboutShowsTheMarketsNewerVersionCheckedOnlyOnWifi() {
        // Publishes version 2 for the app's package on the stub market; the about screen is
        // expected to flag it as new only on wifi.
        HttpStub.publishApp("com.syrotix", 2);
        logIn();
        host.menu(str(R.string.str_myself));
        network(ConnectivityManager.TYPE_MOBILE);
        host.menu(str(R.string.str_about));
        // On mobile the badge must still be absent after two seconds; on wifi it is polled for.
        host.waitFor(2000);
        assertFalse(newBadge());

        host.back();
        network(ConnectivityManager.TYPE_WIFI);
        host.menu(str(R.string.str_about));
        host.until(this::newBadge);
        assertTrue(host.current() instanceof AboutActivity);
    }

    @Test
    public void webPageTheServerHoldsIsLoaded() throws Exception {
        String url = "http://bulletin.voiceapp.example/bulletin/1.html";
        String typed = "http://Bulletin.VoiceApp.Example/bulletin/1.html"; // a link keeps its case
        // The url extra has spaces around it and no scheme; the screen is expected to trim it and
        // add http while keeping the typed upper-case letters.
        host.start(new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", " Bulletin.VoiceApp.Example/bulletin/1.html "));
        WebView web = (WebView) host.view("wv_content");
        assertEquals(typed, shadowOf(web).getLastLoadedUrl());
        // the device's browser engine: load the page, then report it finished
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Welcome"));
        }
        // After onPageFinished the loading bar is GONE, and copy link puts the case-kept url that
        // was loaded on the clipboard.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, host.view("pb_loading").getVisibility());
        host.menu(str(R.string.str_web_copy_link));
        ClipboardManager cm = (ClipboardManager) host.current().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(typed, cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void exitStopsTheServiceAndFinishesTheScreens() {
        logIn();
        MainFrame main = (MainFrame) host.current();
        host.menu(str(R.string.str_view_settings));
        host.row("list_info", str(R.string.str_logoff));
        // Confirming the logoff dialog opens ExitActivity, which is already finishing along with
        // MainFrame, and stops TopcallService.
        host.popup("btn_positive");
        assertTrue(host.current() instanceof ExitActivity);
        assertTrue(host.current().isFinishing());
        assertTrue(main.isFinishing());
        assertEquals(TopcallService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }
}
