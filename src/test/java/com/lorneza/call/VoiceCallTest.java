/*
 * Drives one-to-one voice calls through the app's screens against the servers CallSetup starts,
 * using its host, peer, played counter and helpers. One test places a call, checks audio in both
 * directions, hangs up and checks the call log. The other removes the active network and checks
 * that no call is placed. The media port is set before the servers start.
 */
package com.lorneza.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import com.lorneza.activity.BuddyLogActivity;
import com.lorneza.login.LoginUris;
import com.lorneza.stub.proto.ProtoRooms;
import com.syrotix.R;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The one-to-one voice call job: the app calls, the peer answers, both talk, the app hangs up. */
public class VoiceCallTest extends CallSetup {
    @BeforeClass
    public static void servers() throws Exception {
        ProtoRooms.mediaPort = 45678; // the relay the server names listens above 32767, as ports may
        // The port is assigned before this call so it is already in place when CallSetup starts
        // the servers.
        CallSetup.servers();
    }

    @Test
    public void appCallsPeerWhoAnswersTheyTalkAndAppHangsUp() throws Exception {
        PCallStart start = appCalls();
        assertEquals(me, start.caller);

        // The app's audio reaching the peer is checked first; then the peer talks and the played
        // counter must pass 1000, so both directions of the call are covered.
        assertTrue(peer.heard(1000) > 1000);
        peer.talk(start.sid, 10, 8000);
        host.until(() -> played.get() > 1000);

        host.click("img_call_stop");
        // After the hang-up the peer must receive the leaving message, the screen must fall back
        // to the buddy log, and the log entry must read as an outgoing call; the last two are
        // awaited with until rather than asserted at once.
        peer.expect(LoginUris.URI_CALL_PCEVUSERLEAVING);
        host.until(() -> host.current() instanceof BuddyLogActivity);
        host.until(() -> str(R.string.str_messagetype_call_out).equals(outLog()));
    }

    @Test
    public void withNoNetworkTheCallIsNotPlaced() throws Exception {
        host.start(new Intent(host.current(), BuddyLogActivity.class).putExtra("uid", peer.uid));
        // A null active network makes the ConnectivityManager report no connection at all, so the
        // call button has to refuse.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.click("btn_more");
        host.click("btn_call");
        assertEquals(str(R.string.str_net_broken), ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() instanceof BuddyLogActivity);
        assertFalse(CallService.getInstance().isCalling());
        // A null from poll within 500 ms shows that no call-start message left the app.
        assertEquals(null, peer.poll(LoginUris.URI_CALL_START, 500));
    }
}
