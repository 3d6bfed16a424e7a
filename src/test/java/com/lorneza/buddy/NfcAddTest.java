/*
 * Checks that NFC adding works both ways on a phone with NFC. After logging in, the test starts
 * NfcAddBuddyActivity with the intent Android delivers for a received beam, carrying Bob's uid. It
 * then calls the push callback that the activity registered on the adapter and checks that the
 * message holds my own uid. Last, it waits until both accounts hold each other as buddies and
 * MainFrame's buddy list shows Bob.
 */
package com.lorneza.buddy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.NfcAddBuddyActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

/** Adding by NFC: NfcAddBuddyActivity beams one's uid, and a beamed uid (the NFC intent) makes both buddies. */
public class NfcAddTest extends AppTestBase {

    @Test
    public void beamedUidMakesBuddiesAndOwnUidIsBeamed() {
        // The adapter's hardware flag and the package manager's FEATURE_NFC are both set, so every
        // NFC check the app makes sees a phone with NFC.
        ShadowNfcAdapter.setNfcHardwareExists(true); // a phone with NFC
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        logIn();
        // The record's MIME type matches the intent type, and its payload is the uid as decimal
        // text: a uid of 42 travels as the bytes "42".
        Intent beam = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setClass(RuntimeEnvironment.getApplication(), NfcAddBuddyActivity.class)
                .setType("application/com.lorneza").putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {
                    new NdefMessage(NdefRecord.createMime("application/com.lorneza", String.valueOf(bob.uid).getBytes())) });
        host.start(beam);
        // Passing null to createNdefMessage runs the activity's own beam callback, as a push to
        // another phone would.
        NdefMessage mine = shadowOf(NfcAdapter.getDefaultAdapter(host.current())).getNdefPushMessageCallback().createNdefMessage(null);
        assertEquals(String.valueOf(me.uid), new String(mine.getRecords()[0].getPayload()));
        // The test polls here because the buddy link is made through the servers and is not ready
        // at once.
        host.until(() -> me.buddies.containsKey(bob.uid) && bob.buddies.containsKey(me.uid));
        host.until(() -> host.current() instanceof MainFrame);
        ((MainFrame) host.current()).goToBuddyListFragment();
        host.until(() -> host.visibleTexts().contains("Bob"));
    }
}
