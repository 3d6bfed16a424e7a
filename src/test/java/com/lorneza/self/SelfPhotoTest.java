/*
 * Drives the photo wall end to end through the host from AppTestBase. A generated PNG is placed in
 * the device album, a fresh account logs in, and the picture is picked and saved. The test then
 * waits on both the stub wall server, read over HTTP by wall, and the album grid's item count
 * before it views the picture, checks the card portrait and deletes it. The @After logoff polls
 * until the uid is 0 before releasing the activities, so the next test starts logged out.
 */
package com.lorneza.self;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.SelfSettingActivity;
import com.lorneza.activity.BaseActivity;
import com.lorneza.buddy.AppTestBase;
import com.lorneza.login.LoginMyInfo;
import com.lorneza.login.LoginService;
import com.lorneza.stub.proto.ProtoServer;
import com.syrotix.R;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Test;

/**
 * The own photo wall from the card: a picture chosen from the device's album (ImageBucketActivity),
 * clipped in SelfPortraitEditorActivity and uploaded to the photo wall server, shown on the wall and,
 * as the first picture, as the card's portrait; viewed big, then removed.
 */
public class SelfPhotoTest extends AppTestBase {

    @After
    public void logOff() {
        LoginService.getInstance().logoff();
        host.until(() -> LoginMyInfo.getInstance().getUid() == 0);
        ((BaseActivity) host.current()).releaseAll();
    }

    /** What the photo wall server holds for this user. */
    private static String wall(int uid) {
        // The raw body is returned, and callers check only parts of it: the uid followed by an
        // underscore for a stored picture, or exactly "[]" once the wall is empty.
        try (InputStream in = new URL("http://photowall.example/photowallbat.php?ul=" + uid).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Rethrown unchecked, so wall can be called without a throws clause.
            throw new IllegalStateException(e);
        }
    }

    private int albumCount() {
        return ((AbsListView) host.view("gridview_self_info_album")).getCount();
    }

    @Test
    public void pictureAddedToTheWallBecomesThePortraitThenIsRemoved() throws Exception {
        // A 400 by 300 RGB image with a 200 pixel filled circle is written into a fresh folder
        // named Camera and handed to the host as an album picture.
        File pic = new File(Files.createTempDirectory("Camera").toFile(), "beach.png");
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        img.getGraphics().fillOval(100, 50, 200, 200);
        ImageIO.write(img, "png", pic);
        host.addPicture(pic);

        String passport = "photo" + System.nanoTime();
        int uid = ProtoServer.addAccount(passport, "secret", "Pic").uid;
        host.logIn(passport, "secret");
        host.until(() -> host.current() instanceof MainFrame);
        host.menu(host.current().getString(R.string.str_myself));
        host.row("list_self_setting", "Pic");
        assertEquals(1, albumCount()); // the add tile
        // While only the add tile exists, tile 0 opens the picker, the first picture in
        // gridview_child is chosen, and save in the editor uploads it.
        host.item("gridview_self_info_album", 0);
        host.item("gridview_child", 0);
        host.menu(host.current().getString(R.string.str_save));
        // Two separate waits: one for the server to list a file named after the uid and an
        // underscore, then one for the grid to grow to two tiles.
        host.until(() -> wall(uid).contains(uid + "_"));
        host.until(() -> albumCount() == 2);

        // Tile 0 is now the picture; tapping it shows the pager, and tapping the pager's
        // background hides it again.
        host.item("gridview_self_info_album", 0);
        assertEquals(View.VISIBLE, host.view("viewpager_self_info_album").getVisibility());
        host.click("iv_album_viewpager_item_background");
        assertEquals(View.INVISIBLE, host.view("viewpager_self_info_album").getVisibility());

        host.back();
        AbsListView list = (AbsListView) host.view("list_self_setting");
        // Row 1 of the setting list is built fresh from its adapter to read its portrait; a
        // drawable not made from portrait_default means the uploaded picture is shown.
        ImageView portrait = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.img_portrait);
        assertNotEquals(R.drawable.portrait_default, shadowOf(portrait.getDrawable()).getCreatedFromResId());

        host.row("list_self_setting", "Pic");
        // The long press opens a menu whose delete row drops the tile at once, while the wall
        // server empties only afterwards.
        host.longItem("gridview_self_info_album", 0);
        host.row(null, host.current().getString(R.string.str_self_album_delete));
        assertEquals(1, albumCount());
        host.until(() -> wall(uid).equals("[]"));
    }
}
