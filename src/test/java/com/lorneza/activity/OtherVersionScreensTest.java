/*
 * Opens two activities directly by intent with no login flow. It seeds the local database for the
 * buddy list and passes image items by extra for the image grid. The teardown resets the database
 * singleton and uid so the next test starts clean.
 */
package com.lorneza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorneza.db.DBService;
import com.lorneza.db.task.DBAddBuddyTask;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.widget.album.ImageItem;
import com.syrotix.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The two screens taken over from another version, each opened by its intent. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest {

    /**
     * Without this the database instance and uid 10001 would carry into the next test.
     */
    @After
    public void logOff() {
        DBService.releaseInstance();
        ProtoMyInfo.getInstance().setUid(0);
    }

    @Test
    public void buddyListShowsTheBuddiesStoredAfterLogin() {
        // The uid is set first so the task and the screen both run as user 10001.
        ProtoMyInfo.getInstance().setUid(10001);
        DBAddBuddyTask task = new DBAddBuddyTask();
        // The user's own uid is stored among the buddies so the list can be shown to leave it out.
        task.addBuddy(buddy(10001, "Myself"));
        task.addBuddy(buddy(10002, "Alice"));
        task.addBuddy(buddy(10003, "Bob"));
        // run() is called directly, so the rows are stored synchronously before the screen opens.
        task.run();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopcallBuddyListActivity.class);
        Activity screen = Robolectric.buildActivity(TopcallBuddyListActivity.class, intent).setup().get();
        // Drains the main looper so work posted while the screen opened finishes before the list
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        // list_alluser may itself be the ListView or contain it; find handles both.
        ListView list = find(screen.findViewById(R.id.list_alluser), ListView.class);
        List<String> texts = new ArrayList<String>();
        // Rows are built straight from the adapter with no convertView, so the check doesn't
        // depend on which rows are laid out on screen; a null row is skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row != null) collectTexts(row, texts);
        }
        assertTrue(texts.toString(), texts.contains("Alice"));
        assertTrue(texts.toString(), texts.contains("Bob"));
        assertFalse(texts.toString(), texts.contains("Myself"));
    }

    @Test
    public void imageBucketChildShowsThePassedImagesAndReturnsTheTappedPath() {
        ArrayList<ImageItem> images = new ArrayList<ImageItem>();
        // Two items, "a" and "b", each with distinct image and thumbnail paths.
        for (String name : new String[] {"a", "b"}) {
            ImageItem item = new ImageItem();
            item.imageId = name;
            item.imagePath = "/sdcard/DCIM/" + name + ".jpg";
            item.thumbnailPath = "/sdcard/DCIM/.thumbnails/" + name + ".jpg";
            images.add(item);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageBucketChildActivity.class)
                .putExtra(ImageBucketChildActivity.EXTRA_IMAGE_LIST, images);
        Activity screen = Robolectric.buildActivity(ImageBucketChildActivity.class, intent).setup().get();

        GridView grid = (GridView) screen.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // Clicks position 1 with id 1, which is item "b".
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result carries b's full image path, not its thumbnail path.
        assertEquals("/sdcard/DCIM/b.jpg", shadowOf(screen).getResultIntent().getStringExtra("path"));
    }

    private static ProtoUInfo buddy(int uid, String nick) {
        ProtoUInfo info = new ProtoUInfo();
        info.uid = uid;
        info.nick = nick;
        return info;
    }

    /**
     * Depth-first search that returns the view itself if it matches, otherwise the first match
     * among its descendants, or null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Adds the text of every TextView in pre-order, including subclasses such as Button.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
