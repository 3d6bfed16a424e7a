/*
 * Sends device broadcasts straight to the app under Robolectric and checks their effects. A phone
 * state change makes CallService follow the native call state from TelephonyManager. A storage
 * mount, received while TopcallService runs, creates the image folder.
 */
package com.lorneza.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import com.lorneza.app.TopcallService;
import com.lorneza.call.CallService;
import com.lorneza.host.AppHost;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** What the app does on the device broadcasts Android sends: phone calls and storage mounts. */
@RunWith(RobolectricTestRunner.class)
public class DeviceReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    @Test
    public void aNativeCallIsFollowedFromThePhoneStateBroadcast() {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        // Idling the main looper delivers the broadcast before the call state is changed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // getNativeCallState reports true while the telephony shadow says ringing, and false once
        // it says idle.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(CallService.getInstance().getNativeCallState());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(CallService.getInstance().getNativeCallState());
    }

    @Test
    public void mountingTheStorageMakesTheImPictureFolders() {
        File folder = new File(Environment.getExternalStorageDirectory(), "topcall/.imPicture");
        // The folder must be absent at first, or the test would pass without the mount.
        assertFalse(folder.exists());
        // TopcallService listens for the storage while it runs
        app.startService(new Intent(app, TopcallService.class));
        host.settle();
        // The storage state is set to mounted before the broadcast, and idling the looper lets the
        // receiver run and create the folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory())));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(folder.isDirectory());
    }
}
