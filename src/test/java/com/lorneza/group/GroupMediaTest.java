/*
 * Tests pictures and voice mails in a group chat, reusing a GroupTest instance for its servers,
 * host, accounts and peer connection. Before each test the user logs in, builds a group with Bud
 * and Pal, and keeps the group's gid from the chat's intent; afterwards g.logOff runs. The send
 * tests decode what the peer receives and compare the uploaded file's size. They then upload Bud's
 * own file, push his message up, and open the result in the app. Other tests check that short or
 * slid-off recordings are not sent, and that a picture to a group the user was removed from shows
 * as failed. item and row find a log entry by file name in the list's adapter.
 */
package com.lorneza.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.activity.GroupLogActivity;
import com.lorneza.activity.ShowBigImageActivity;
import com.lorneza.group.proto.PGroupIMMsg;
import com.lorneza.login.LoginUris;
import com.lorneza.im.IMPictureService;
import com.lorneza.model.GroupLogItem;
import com.lorneza.model.GroupLogModel;
import com.lorneza.stub.http.AccountStore;
import com.lorneza.vmail.proto.PGroupVMail;
import com.syrotix.R;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** Pictures and voice mails in a group chat, sent to and received from another member (GroupTest's accounts and peer). */
@RunWith(RobolectricTestRunner.class)
public class GroupMediaTest {
    final GroupTest g = new GroupTest();
    /**
     * This stays 0 if the chat's intent carries no gid extra.
     */
    long gid;

    @BeforeClass
    public static void servers() throws Exception {
        GroupTest.servers();
    }

    @Before
    public void logIn() throws Exception {
        g.logIn();
        g.host.menu(g.host.current().getString(R.string.str_group_chat));
        g.host.row("list_buddy", "Bud");
        g.host.row("list_buddy", "Pal");
        g.host.menu(g.host.current().getString(R.string.str_confirm));
        g.host.until(() -> g.host.current() instanceof GroupLogActivity);
        gid = g.host.current().getIntent().getLongExtra("gid", 0);
    }

    @After
    public void logOff() throws Exception {
        g.logOff();
    }

    /** The row of this file in the group log, once it is there. */
    GroupLogItem item(String name) {
        AbsListView list = (AbsListView) g.host.view("list_group_logs");
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof GroupLogItem && ((GroupLogItem) o).msgFile != null && ((GroupLogItem) o).msgFile.contains(name)) {
                return (GroupLogItem) o;
            }
        }
        return null;
    }

    View row(String name) {
        AbsListView list = (AbsListView) g.host.view("list_group_logs");
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getAdapter().getItem(i) == item(name)) {
                // The entry is matched by identity with item(name), and getView builds a fresh
                // view so its children can be clicked directly.
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    /** Sends a picture from the picker (the album is read once a run: its first picture, ticked anew). */
    void pick(File pic) {
        // addPicture puts the file in the device album that the picker reads.
        g.host.addPicture(pic);
        g.host.click("img_group_log_pic");
        g.host.item("gridview_child", 0);
        if (!g.host.view("btn_send").isEnabled()) { // still ticked from the last pick: untick, tick
            g.host.item("gridview_child", 0);
        }
        g.host.click("btn_send");
    }

    @Test
    public void picturesGoToTheGroupAndBack() throws Exception {
        File pic = new File(Files.createTempDirectory("Camera").toFile(), "party.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", pic);
        pick(pic);
        assertTrue(g.host.current() instanceof GroupLogActivity);
        PGroupIMMsg sent = new PGroupIMMsg();
        sent.unmarshall(g.peer.next(LoginUris.URI_GRP_IM_MSG));
        assertEquals(gid, sent.gid);
        // The type is the same 4 that the test uses below for Bud's picture message.
        assertEquals(4, sent.type);
        String url = new JSONObject(HttpRequest.get("http://vmail.example/imimggenurl.php?fm=" + sent.content).body()).getString("url");
        // The message names the file in content; the server's lookup for it gives a url whose body
        // must be exactly the sent size in bytes.
        assertEquals(sent.size, HttpRequest.get(url).bytes().length);

        // Bud's file name follows the sender uid, gid and "-g-" pattern, with a number after it.
        String name = g.bud.uid + "-" + gid + "-g-1.jpg";
        File theirs = new File(pic.getParent(), name);
        Files.copy(pic.toPath(), theirs.toPath()); // the picture stays in the device's album
        JSONObject up = new JSONObject(HttpRequest.post("http://im.service.example/imgrpset.php")
                .part("gid", "" + gid).part("sender", "" + g.bud.uid).part("file", name, "application/octet-stream", theirs).body());
        PGroupIMMsg n = new PGroupIMMsg();
        n.gid = gid;
        n.vid = Long.parseLong(up.getString("vid"));
        n.type = 4;
        n.sender = g.bud.uid;
        // The size is the file's real length, so the wait below can tell when the app has
        // downloaded all of it.
        n.size = (int) theirs.length();
        n.sstamp = (int) (System.currentTimeMillis() / 1000);
        n.lstamp = n.sstamp;
        n.content = name;
        n.nick = "Bud";
        g.peer.up(n.marshall());
        // The entry appears before its file is complete, so the wait also requires that msgFile
        // has reached the full length.
        g.host.until(() -> item(name) != null && new File(item(name).msgFile).length() == theirs.length());
        row(name).findViewById(R.id.img_pic).performClick();
        g.host.settle();
        assertTrue(g.host.current() instanceof ShowBigImageActivity);
    }

    /** The device's microphone: 8 kHz, 16 bits, in real time. */
    static void microphone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
                try {
                    // 8 kHz at 16 bits is 16000 bytes per second, or 16 bytes per millisecond, so
                    // sleeping size/16 ms keeps real-time pace; for example, 3200 bytes takes 200
                    // ms.
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    // The interrupt flag is set again so the recorder thread can still see it.
                    Thread.currentThread().interrupt();
                }
                for (int i = 0; i < size; i++) {
                    // Filling with i*37 gives a repeating non-constant pattern rather than
                    // silence.
                    b[off + i] = (byte) (i * 37);
                }
                return size;
            }
        });
    }

    /** Holds the speak button for this long (in real and the looper's time), sliding up by dy before letting go. */
    void speak(long ms, float dy) throws InterruptedException {
        microphone();
        ShadowChoreographer.setPaused(true); // no frame (a fading toolbar) moves the looper's clock on by itself
        View speak = g.host.view("rl_group_log_speak");
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
        // Each step moves the main looper 100 ms and sleeps 100 ms, so the recording thread and
        // the looper's timers stay in step; 2500 ms is 25 steps.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // The finger moves to y = 400 − dy before lifting; dy = 300 releases it at y = 100.
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 400 - dy, 0));
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400 - dy, 0));
        g.host.settle();
    }

    @Test
    public void voiceMailsGoToTheGroupAndBack() throws Exception {
        speak(2500, 0);
        PGroupVMail sent = new PGroupVMail();
        sent.unmarshall(g.peer.next(LoginUris.URI_GROUP_VMAIL));
        assertEquals(gid, sent.gid);
        // A 2.5-second hold must give a duration of at least 1.
        assertTrue(sent.duration >= 1);
        String url = new JSONObject(HttpRequest.get("http://vmail.example/vcget.php?fm=" + sent.filename).body()).getString("url");
        byte[] voice = HttpRequest.get(url).bytes();
        assertEquals(sent.size, voice.length);

        String name = g.bud.uid + "-" + gid + "-g-2.tpa";
        File theirs = File.createTempFile("gvmail", ".tpa");
        Files.write(theirs.toPath(), voice);
        JSONObject up = new JSONObject(HttpRequest.post("http://vmail.voicemail.example/vcgrpset.php")
                .part("file", name, "application/octet-stream", theirs).body());
        PGroupVMail n = new PGroupVMail();
        n.gid = gid;
        n.vid = Long.parseLong(up.getString("vid"));
        n.sender = g.bud.uid;
        n.size = voice.length;
        // Bud's mail reuses the sent bytes and duration, so playing it has real data.
        n.duration = sent.duration;
        n.sstamp = (int) (System.currentTimeMillis() / 1000);
        n.lstamp = n.sstamp;
        n.filename = name;
        n.nick = "Bud";
        g.peer.up(n.marshall());
        g.host.until(() -> item(name) != null);
        AtomicInteger played = new AtomicInteger();
        // Each write to any AudioTrack adds its byte count, so tapping the bubble must play
        // something.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        row(name).findViewById(R.id.rl_bubble).performClick();
        g.host.until(() -> played.get() > 0);
    }

    @Test
    public void aShortOrSlidOffRecordingIsNotSent() throws Exception {
        // A 600 ms hold must be rejected with the short-duration toast.
        speak(600, 0);
        assertEquals(g.host.current().getString(R.string.str_short_duration), ShadowToast.getTextOfLatestToast());
        speak(2500, 300);
        AbsListView list = (AbsListView) g.host.view("list_group_logs");
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            // After the slid-off hold, no voice-mail entry may exist in the log at all.
            assertTrue(!(o instanceof GroupLogItem) || ((GroupLogItem) o).type != GroupLogModel.ITEM_TYPE_VOICE_MAIL);
        }
    }

    @Test
    public void aPictureToAGroupLeftShowsAsFailed() throws Exception {
        synchronized (AccountStore.get()) {
            // Me is removed from the group's members on the server side before sending, holding
            // the store's lock.
            AccountStore.get().groups.get(gid).members.remove(g.me.uid);
        }
        File pic = new File(Files.createTempDirectory("Camera").toFile(), "late.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", pic);
        pick(pic);
        // Everything after "-g-" is cut from the app's group picture name, so item matches the
        // entry by that prefix whatever number follows.
        String name = IMPictureService.getInstance().getGroupPictureName(gid).replaceAll("-g-.*", "-g-");
        g.host.until(() -> item(name) != null && row(name).findViewById(R.id.img_send_fail).getVisibility() == View.VISIBLE);
    }
}
