/*
 * Tests adding a buddy by QR code. The test opens the scan screen and goes to MyQRCodeActivity,
 * then decodes the bitmap shown there with ZXing. That text, once passed through
 * QRCodeHelper.analyzeQRCodeResult, must equal the card URL for my uid. Scanning a plain "hello"
 * code must bring back MyQRCodeActivity with "hello" in a toast. Scanning Bob's card URL must open
 * BuddyInfoActivity, whose add button files an invite from me to Bob. Each scan goes through
 * showToCamera, which paints the code into one camera frame and hands it to the activity's preview
 * callback.
 */
package com.lorneza.buddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorneza.activity.BuddyInfoActivity;
import com.lorneza.activity.MyQRCodeActivity;
import com.lorneza.activity.QRCodeScanActivity;
import com.lorneza.qrcodeengine.util.QRCodeData;
import com.lorneza.qrcodeengine.util.QRCodeHelper;
import com.lorneza.stub.http.AccountStore;
import com.syrotix.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Adding by QR code: one's own code on MyQRCodeActivity, a peer's code read by QRCodeScanActivity's camera. */
public class QRCodeAddTest extends AppTestBase {

    /**
     * The pixels come back in row-major ARGB order with a stride of the bitmap's width, which is
     * the layout RGBLuminanceSource and showToCamera both read.
     */
    private static int[] pixels(Bitmap bmp) {
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        return px;
    }

    /** The camera's surface comes up and it hands the scanner one NV21 frame (640x480) showing the code. */
    private void showToCamera(Bitmap code) {
        showToCamera(pixels(code), code.getWidth());
    }

    /**
     * The test first raises surfaceCreated on each callback of the scan surface, and only then
     * reads the activity's camera and feeds it a frame.
     */
    private void showToCamera(int[] px, int size) {
        for (SurfaceHolder.Callback c : shadowOf((SurfaceView) host.view("surface_scan")).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(null);
        }
        int w = 640, h = 480;
        // An NV21 frame is a full-size luminance plane followed by a half-size chroma plane, so
        // 640x480 needs 460800 bytes. Only the first w*h luminance bytes are written here; the
        // chroma bytes stay zero.
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // This centres the code: for size 300 the offsets are (640-300)/2=170 and
                // (480-300)/2=90, so frame pixel (170,90) maps to code pixel (0,0). Every pixel
                // outside the square stays white.
                int cx = x - (w - size) / 2, cy = y - (h - size) / 2;
                boolean in = cx >= 0 && cy >= 0 && cx < size && cy < size;
                // The low byte of an ARGB pixel is its blue channel, and a value under 128 counts
                // as dark. Black 0xFF000000 gives 0 and becomes 0, while white gives 255 and stays
                // 255.
                nv21[y * w + x] = (byte) (in && (px[cy * size + cx] & 0xFF) < 128 ? 0 : 255);
            }
        }
        // The activity's mCamera field is read by reflection, and the shadow passes the bytes to
        // whatever preview callback was set on that camera.
        Camera camera = ReflectionHelpers.getField(host.current(), "mCamera");
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    @Test
    public void myCodeShowsMyUidAndScanningAPeersCodeOpensItsCardToInvite() throws Exception {
        logIn();
        host.menu(str(R.string.str_scan));
        assertTrue(host.current() instanceof QRCodeScanActivity);
        ((ViewGroup) host.view("ll_menu")).getChildAt(0).performClick(); // my own code
        host.settle();
        assertTrue(host.current() instanceof MyQRCodeActivity);
        Bitmap mine = ((BitmapDrawable) ((ImageView) host.view("img_myqrcode_qrcode")).getDrawable()).getBitmap();
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(mine.getWidth(), mine.getHeight(), pixels(mine))))).getText();
        assertEquals(new QRCodeData(me.uid, 0).spliceUrl(), QRCodeHelper.analyzeQRCodeResult(text));

        host.click("img_scan");
        // This QR code holds only the text "hello", not a card URL.
        BitMatrix other = new QRCodeWriter().encode("hello", BarcodeFormat.QR_CODE, 300, 300); // not a Syrotix card
        int[] px = new int[300 * 300];
        for (int i = 0; i < px.length; i++) {
            // BitMatrix.get takes (x, y); with row-major indexing, i=301 maps to x=1, y=1. Set
            // modules become opaque black and the rest opaque white.
            px[i] = other.get(i % 300, i / 300) ? 0xFF000000 : 0xFFFFFFFF;
        }
        showToCamera(px, 300);
        // A code that is not a card sends the app back to MyQRCodeActivity, and the next line
        // checks that its raw text was shown as a toast.
        host.until(() -> host.current() instanceof MyQRCodeActivity);
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        host.click("img_scan");
        assertTrue(host.current() instanceof QRCodeScanActivity);
        showToCamera(QRCodeHelper.createQRCodeByString(new QRCodeData(bob.uid, 0).spliceUrl())); // as Bob's phone shows it
        host.until(() -> host.current() instanceof BuddyInfoActivity);
        host.until(() -> host.visibleTexts().contains("Bob"));
        host.click("btn_add");
        // The test polls because the invite reaches AccountStore through the servers.
        host.until(() -> AccountStore.get().invites.stream().anyMatch(v -> v.from == me.uid && v.to == bob.uid && v.source == 5)); // the QR-code way
    }
}
