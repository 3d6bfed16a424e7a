/*
 * Tests one-to-one chat with a buddy: texts, pictures, voice messages, deleting conversation rows,
 * buddy invites and a notification shown while the app is in the background. Before each test a
 * fresh account and buddy are made on the protocol server, the app logs in as the account, and a
 * Peer logs in as the buddy. The tests send packets from the peer and check the app's list rows,
 * and read back what the app sends through the peer. Both servers run in this JVM, started once
 * for the class, so their account store lasts across tests.
 */
package com.lorneza.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.BuddyLogActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.RemindActivity;
import com.lorneza.activity.VoiceMailActivity;
import com.lorneza.activity.ShowBigImageActivity;
import com.lorneza.model.BuddyHistoryLogItem;
import com.lorneza.picture.proto.PPictureNotify;
import com.lorneza.vmail.proto.PVoiceMailNotify;
import com.github.kevinsawicki.http.HttpRequest;
import com.syrotix.R;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import javax.imageio.ImageIO;
import org.json.JSONObject;
import com.lorneza.app.TopcallSettings;
import com.lorneza.db.DBService;
import com.lorneza.host.AppHost;
import com.lorneza.login.LoginService;
import com.lorneza.login.LoginUris;
import com.lorneza.login.proto.PIMSendText;
import com.lorneza.stub.http.AccountStore;
import com.lorneza.stub.http.AccountStore.Account;
import com.lorneza.stub.http.HttpStub;
import com.lorneza.stub.proto.ProtoServer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/** Chat with a buddy in BuddyLogActivity against a second client on the protocol server. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    final AppHost host = new AppHost();
    /**
     * Set in logIn; the nanoTime suffix gives each test's passports names unlike earlier ones,
     * since the server's accounts survive between tests.
     */
    Account me, buddy;
    Peer peer;

    @BeforeClass
    public static void servers() throws Exception {
        ProtoServer.start();
        HttpStub.start();
    }

    @Before
    public void logIn() throws Exception {
        // Added before every log-in; outLogRowsAreRemoved opens and deletes the bulletin row this
        // produces.
        HttpStub.addBulletin("News", "Read me", "<html><body>News.</body></html>");
        me = ProtoServer.addAccount("me" + System.nanoTime(), "secret", "Me");
        buddy = ProtoServer.addAccount("bud" + System.nanoTime(), "secret", "Bud");
        AccountStore.get().befriend(me, buddy, 1);
        host.logIn(me.passport, "secret");
        host.until(() -> host.current() instanceof MainFrame);
        // The peer connects only once the app shows MainFrame.
        peer = new Peer(buddy.passport, "secret");
    }

    @After
    public void logOff() throws Exception {
        peer.close();
        TopcallSettings.getInstance().setLastBulletinTime(0); // the next log-in fetches bulletins again
        LoginService.getInstance().logoff();
        // Gives the log-off time to run before the current screen's resources are released.
        host.waitFor(500);
        ((BaseActivity) host.current()).releaseAll();
    }

    List<String> rows(String listId) {
        return rows(host, listId);
    }

    /** Texts of every row of a list of the current screen, one string a row. */
    public static List<String> rows(AppHost host, String listId) {
        // The id must name an AbsListView with an adapter, or the cast or getAdapter fails.
        AbsListView l = (AbsListView) host.view(listId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so reading rows does not
            // reuse the list's own views.
            out.add(texts(l.getAdapter().getView(i, null, l)));
        }
        return out;
    }

    /**
     * A null, invisible or gone view adds nothing, hidden children included. A visible TextView
     * adds its text plus "|", and a group adds its children's results in child order. For example,
     * a row showing "Bud", "hi" and "1" flattens to "Bud|hi|1|".
     */
    static String texts(View v) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    boolean shows(String listId, String text) {
        return shows(host, listId, text);
    }

    public static boolean shows(AppHost host, String listId, String text) {
        // Substring match on any row, so a check can span adjoining fields such as "hi from
        // bud|1|".
        return rows(host, listId).stream().anyMatch(r -> r.contains(text));
    }

    @Test
    public void textsGoBothWaysAndStay() throws Exception {
        PIMSendText hi = new PIMSendText();
        hi.sender = buddy.uid;
        hi.receiver = me.uid;
        hi.nick = "Bud";
        hi.text = "hi from bud";
        hi.uuid = "u-" + System.nanoTime();
        // Seconds since the epoch, narrowed to int as the packet's field needs.
        hi.sstamp = (int) (System.currentTimeMillis() / 1000);
        peer.up(hi.marshall());
        // The row must show the text directly followed by a field that reads 1.
        host.until(() -> shows("list_clist", "hi from bud|1|"));
        host.row("list_clist", "hi from bud");
        assertTrue(host.current() instanceof BuddyLogActivity);
        host.until(() -> shows("list_logs", "hi from bud"));
        host.waitFor(500);
        // Typed with spaces around it; the peer's check below expects "hi from me" with no spaces
        // around it.
        host.type("edit_text", "  hi from me ");
        host.click("rl_btn_send");
        PIMSendText got = new PIMSendText();
        got.unmarshall(peer.next(LoginUris.URI_IM_SendText));
        assertEquals("hi from me", got.text);
        assertEquals(me.uid, got.sender);

        host.back();
        host.until(() -> shows("list_clist", "hi from me|"));
        // After sending, the row shows the new text but no "|1|" right after it; the rows are the
        // failure message.
        assertTrue(rows("list_clist").toString(), !shows("list_clist", "hi from me|1|"));
        host.row("list_clist", "hi from me");
        host.until(() -> shows("list_logs", "hi from bud") && shows("list_logs", "hi from me"));
    }

    /** Opens the chat with the buddy from the start, as the buddy list's row would. */
    void openChat() {
        // Starts the chat screen directly with the buddy's uid, without going through the list.
        host.start(new Intent(host.current(), BuddyLogActivity.class).putExtra("uid", buddy.uid));
        host.waitFor(500);
    }

    @Test
    public void picturesGoBothWays() throws Exception {
        openChat();
        File jpg = File.createTempFile("pick", ".jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        // the picker's answer (its albums come from the device's media store, empty here)
        Method result = BuddyLogActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(host.current(), 10, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("path", new ArrayList<>(Arrays.asList(jpg.getPath()))));
        host.settle();
        PPictureNotify sent = new PPictureNotify();
        sent.unmarshall(peer.next(LoginUris.URI_PICTURE_NOTIFY));
        assertEquals(me.uid, sent.sender);
        // The server maps the uploaded file name to a download URL; a non-empty download shows the
        // upload arrived.
        String url = new JSONObject(HttpRequest.get("http://vmail.example/imimggenurl.php?fm=" + sent.filename).body()).getString("url");
        assertTrue(HttpRequest.get(url).bytes().length > 0);

        String name = buddy.uid + "-" + me.uid + "-1.jpg";
        File theirs = new File(jpg.getParent(), name);
        // The file is renamed so the upload part carries the name the notify packet uses.
        jpg.renameTo(theirs);
        HttpRequest.post("http://im.service.example/imset.php").part("file", name, "application/octet-stream", theirs).body();
        PPictureNotify n = new PPictureNotify();
        n.sender = buddy.uid;
        n.receiver = me.uid;
        n.type = 8;
        n.size = (int) theirs.length();
        n.sstamp = (int) (System.currentTimeMillis() / 1000);
        n.filename = name;
        n.id = 7;
        // Boxed for my uid with type 8, the same type as the packet's field.
        peer.box(me.uid, 8, n.marshall());
        AbsListView list = (AbsListView) host.view("list_logs");
        // Waits until the list has an item for the file and the app has written that file locally.
        host.until(() -> picture(list, name) != null && new File(picture(list, name).msgFile).exists());
        // Relies on the received picture being the second-last row of the list.
        View row = list.getAdapter().getView(list.getCount() - 2, null, list);
        row.findViewById(R.id.img_pic).performClick();
        host.settle();
        assertTrue(host.current() instanceof ShowBigImageActivity);
    }

    /**
     * Returns the first adapter item whose msgFile ends with the name, or null. Voice items are
     * found the same way.
     */
    static BuddyHistoryLogItem picture(AbsListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof BuddyHistoryLogItem && ((BuddyHistoryLogItem) o).msgFile.endsWith(name)) {
                return (BuddyHistoryLogItem) o;
            }
        }
        return null;
    }

    /** The device's microphone: 8 kHz, 16 bits, in real time. */
    static void microphone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
                try {
                    // 8000 samples a second at 2 bytes each is 16 bytes a millisecond, so a
                    // 3200-byte read sleeps 200 ms.
                    Thread.sleep(size / 16); // the microphone: 8 kHz, 16 bits, in real time
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (int i = 0; i < size; i++) {
                    // A repeating non-zero byte pattern, i * 37 cut to a byte.
                    b[off + i] = (byte) (i * 37);
                }
                return size;
            }
        });
    }

    @Test
    public void voiceMessagesGoBothWays() throws Exception {
        openChat();
        microphone();
        View speak = host.view("rl_press_to_speak");
        // Press, hold for 2.5 s of host time, then release; the sent duration must be at least 1.
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        host.waitFor(2500);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        host.settle();
        PVoiceMailNotify sent = new PVoiceMailNotify();
        sent.unmarshall(peer.next(LoginUris.URI_VOICEMAIL_NOTIFY));
        assertTrue(sent.duration >= 1);
        String url = new JSONObject(HttpRequest.get("http://vmail.example/vcget.php?fm=" + sent.filename).body()).getString("url");
        byte[] voice = HttpRequest.get(url).bytes();
        // The size in the notify must equal the bytes the server returns for the file.
        assertEquals(sent.size, voice.length);

        String name = buddy.uid + "-" + me.uid + "-2.tpa";
        File theirs = File.createTempFile("vmail", ".tpa");
        java.nio.file.Files.write(theirs.toPath(), voice);
        HttpRequest.post("http://vmail.voicemail.example/vcset.php").part("file", name, "application/octet-stream", theirs).body();
        PVoiceMailNotify n = new PVoiceMailNotify();
        n.sender = buddy.uid;
        n.receiver = me.uid;
        n.type = 4;
        n.size = voice.length;
        n.duration = sent.duration;
        n.sstamp = (int) (System.currentTimeMillis() / 1000);
        n.filename = name;
        n.vid64 = 9;
        n.vid = 9;
        peer.box(me.uid, 4, n.marshall());
        AbsListView list = (AbsListView) host.view("list_logs");
        // Waits until the local copy has the full uploaded length, so the download has finished
        // before playback.
        host.until(() -> picture(list, name) != null && new File(picture(list, name).msgFile).length() == voice.length);
        AtomicInteger played = new AtomicInteger();
        // Counts bytes written to any AudioTrack; any count above zero shows playback started.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        for (int i = 0; i < list.getCount(); i++) {
            // Identity comparison finds the position of that very item, so a fresh row for it can
            // be built and tapped.
            if (list.getAdapter().getItem(i) == picture(list, name)) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.rl_bubble).performClick();
            }
        }
        host.until(() -> played.get() > 0);
    }

    void longClick(String listId, String text) {
        AbsListView l = (AbsListView) host.view(listId);
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            View v = l.getAdapter().getView(i, null, l);
            if (texts(v).contains(text)) {
                // Calls the list's long-click listener directly, passing the position as both
                // position and id.
                l.getOnItemLongClickListener().onItemLongClick(l, v, i, i);
                host.settle();
                return;
            }
        }
        // The failure message lists every row so a missing row can be seen.
        throw new AssertionError("no row " + text + " in " + rows(listId));
    }

    @Test
    public void outLogRowsAreRemoved() throws Exception {
        String bulletin = host.current().getString(R.string.str_bulletin);
        host.until(() -> shows("list_clist", bulletin + "|"));
        host.row("list_clist", bulletin);
        host.until(() -> shows("lv_content", "News"));
        host.back();
        // After the bulletin is read its row stays, and no row contains "|1|" any more.
        host.until(() -> shows("list_clist", bulletin) && !shows("list_clist", "|1|"));
        longClick("list_clist", bulletin);
        // Chooses the delete entry by its text on the screen the long click opened.
        host.row(null, host.current().getString(R.string.str_calllist_delete));
        assertTrue(!shows("list_clist", bulletin));

        PIMSendText hi = new PIMSendText();
        hi.sender = buddy.uid;
        hi.receiver = me.uid;
        hi.text = "to be removed";
        peer.up(hi.marshall());
        host.until(() -> shows("list_clist", "to be removed"));
        longClick("list_clist", "to be removed");
        host.row(null, host.current().getString(R.string.str_calllist_delete));
        assertTrue(!shows("list_clist", "to be removed"));
        openChat();
        // Deleting the conversation row also leaves the chat screen without that message.
        assertTrue(!shows("list_logs", "to be removed"));
    }

    @Test
    public void voiceMailScreenRecordsAndSends() throws Exception {
        microphone();
        host.start(new Intent(host.current(), VoiceMailActivity.class).putExtra("uid", buddy.uid).putExtra("nick", "Bud"));
        // The screen records from the fake microphone for 2.5 s of host time before send is
        // tapped.
        host.waitFor(2500);
        host.click("img_send");
        PVoiceMailNotify sent = new PVoiceMailNotify();
        sent.unmarshall(peer.next(LoginUris.URI_VOICEMAIL_NOTIFY));
        assertEquals(me.uid, sent.sender);
        assertTrue(sent.duration >= 1);
    }

    @Test
    public void remindShowsABuddyInvite() throws Exception {
        Account stranger = ProtoServer.addAccount("str" + System.nanoTime(), "secret", "Stranger");
        // Locked on the store so adding the invite and pushing its notice happen as one step for
        // other threads that lock it too.
        synchronized (AccountStore.get()) {
            AccountStore.Invite v = new AccountStore.Invite();
            v.from = stranger.uid;
            v.to = me.uid;
            v.ts = AccountStore.now();
            v.msg = "let us talk";
            AccountStore.get().invites.add(v);
            AccountStore.get().pushNotify(me.uid, 2);
        }
        // Waits until the app has stored the stranger's invite in its local database.
        host.until(() -> DBService.getInstance().getBuddyNewTable().getBuddyNew(stranger.uid) != null);
        host.start(new Intent(host.current(), RemindActivity.class));
        View invites = host.view("widget_invite");
        assertTrue(invites.isShown());
        System.out.println("INVITES " + texts(invites));
        invites.findViewById(R.id.img_action).performClick();
        // Accepting the invite makes the stranger's buddies include my uid.
        host.until(() -> stranger.buddies.containsKey(me.uid));
    }

    @Test
    public void aTextInTheBackgroundIsNotified() throws Exception {
        // Saves the default zone for the finally block. The zone set next is GMT plus 12 minus the
        // current GMT hour; at 15:00 GMT it is GMT-3, which makes the local time 12:00.
        TimeZone zone = TimeZone.getDefault();
        // the device's clock at midday: nothing is notified from 00:00 to 06:59
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY))));
        try {
            notifies();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    void notifies() throws Exception {
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo();
        app.processName = host.current().getPackageName();
        app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        // Reports the app's only process as background, so the text arrives while the app is not
        // in front.
        shadowOf((ActivityManager) host.current().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(app));
        PIMSendText hi = new PIMSendText();
        hi.sender = buddy.uid;
        hi.receiver = me.uid;
        hi.text = "are you there";
        peer.up(hi.marshall());
        NotificationManager nm = (NotificationManager) host.current().getSystemService(Context.NOTIFICATION_SERVICE);
        host.until(() -> shadowOf(nm).size() > 0);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // Opening the first notification's content intent must lead to the chat with the buddy,
        // showing the text.
        host.start(shadowOf(n.contentIntent).getSavedIntent());
        assertTrue(host.current() instanceof BuddyLogActivity);
        host.until(() -> shows("list_logs", "are you there"));
    }
}
