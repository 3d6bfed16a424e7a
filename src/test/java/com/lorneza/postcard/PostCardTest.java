package com.lorneza.postcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import com.lorneza.activity.PostCardActivity;
import com.lorneza.buddy.AppTestBase;
import com.lorneza.db.DBService;
import com.syrotix.R;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;
import javax.imageio.ImageIO;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Post cards (PostCardActivity): a text, a picture and a recorded voice packed into one .tpp file. Nothing in the
 * app opens the screen; it is started by intent with the buddy's uid, as a buddy's screen would.
 */
public class PostCardTest extends AppTestBase {

    /** Opens the card screen for Bob, a buddy (or for no one). */
    private void openCard(boolean forBob) {
        accounts("Bob");
        logIn();
        host.until(() -> DBService.getInstance().getBuddyTable().getBuddy(bob.uid) != null);
        host.start(new Intent(RuntimeEnvironment.getApplication(), PostCardActivity.class).putExtra("uid", forBob ? bob.uid : 0));
    }

    private void record() {
        View rec = host.view("img_record");
        rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        host.waitFor(1000);
        rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        host.settle();
    }

    /** Recordings lying in the card folder's .tmp. */
    private static int recordings() {
        String[] tpa = new File(PostCardService.getInstance().getTmpPath("")).list((d, n) -> n.endsWith(".tpa"));
        return tpa == null ? 0 : tpa.length;
    }

    /** The cards made so far (the folder of an earlier test's sandbox may be gone already). */
    private static List<String> cards() {
        String[] tpp = new File(PostCardService.getInstance().getPath("")).list((d, n) -> n.endsWith(".tpp"));
        return tpp == null ? new ArrayList<>() : Arrays.asList(tpp);
    }

    @Test
    public void aCardPacksTextPictureAndVoice() throws Exception {
        File pic = new File(Files.createTempDirectory("Camera").toFile(), "sea.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", pic);
        host.addPicture(pic);
        openCard(true);
        host.type("tv_msg", "Greetings");
        host.click("img_card");
        Activity card = host.current(); // the gallery hands back the picked picture
        shadowOf(card).receiveResult(new Intent(Intent.ACTION_PICK).setType("image/*"), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // a recording slid away is cancelled and kept nowhere; the next one is kept
        View rec = host.view("img_record");
        rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        host.waitFor(1000);
        rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, -10000, 0));
        rec.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, -10000, 0));
        host.settle();
        assertEquals(0, recordings());
        record();
        assertEquals(1, recordings());
        host.menu(str(R.string.str_send));
        assertFalse(host.current() instanceof PostCardActivity);

        assertEquals(1, cards().size());
        try (ZipFile zip = new ZipFile(PostCardService.getInstance().getPath(cards().get(0)))) {
            JSONObject conf = new JSONObject(new String(zip.getInputStream(zip.getEntry("postcard.json")).readAllBytes()));
            assertEquals("Greetings", conf.getString("msg"));
            assertEquals(pic.length(), zip.getEntry(conf.getString("image")).getSize());
            assertTrue(zip.getEntry(conf.getString("voice")).getSize() > 0);
        }
        // the recording itself is gone with the screen
        assertEquals(0, recordings());
    }

    @Test
    public void withoutAPictureNoCardIsMade() {
        openCard(true);
        List<String> before = cards();
        record();
        host.menu(str(R.string.str_send));
        assertFalse(host.current() instanceof PostCardActivity);
        assertTrue(before.containsAll(cards()));
    }

    @Test
    public void onlyABuddyCanBeRecordedFor() {
        openCard(false);
        host.view("img_record").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        host.settle();
        assertEquals(str(R.string.str_alert_not_buddy), ShadowToast.getTextOfLatestToast());
        host.waitFor(500);
        assertEquals(0, recordings());
    }
}
