/*
 * Tests calls that come in to the app. Each test has the Peer call first through
 * CallSetup.peerCalls, which waits until CallActivity rings. From there the call is answered and
 * talked over, refused, or dropped by the caller. Each test then checks the call's record in the
 * out-log table or the frame the refusal sends the caller.
 */
package com.lorneza.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorneza.activity.CallActivity;
import com.lorneza.db.DBService;
import com.lorneza.login.LoginUris;
import com.syrotix.R;
import org.junit.Test;

/** Calls coming in: answered, refused, and given up by the caller before the answer. */
public class IncomingCallTest extends CallSetup {

    /**
     * The PCallStop carries the call id from the start packet and is sent up as a call packet. The
     * helper returns only once the call screen has closed.
     */
    private void peerHangsUp(PCallStart start) throws Exception {
        PCallStop stop = new PCallStop();
        stop.cid = start.cid;
        stop.uid = peer.uid;
        peer.up(stop.marshall());
        host.until(() -> !(host.current() instanceof CallActivity));
    }

    @Test
    public void answeredCallTalksUntilTheCallerHangsUp() throws Exception {
        PCallStart start = peerCalls();
        host.click("img_call_accept");
        // The peer waits up to 15 s for the app's user-ready event, skipping any other frames.
        peer.expect(LoginUris.URI_CALL_PCEVUSERREADY);
        // The device microphone plays a tone of level 8000, so a relayed peak over 1000 shows that
        // the app's voice reaches the peer.
        assertTrue(peer.heard(1000) > 1000);
        peerHangsUp(start);
        host.until(() -> str(R.string.str_messagetype_call_in).equals(outLog()));
    }

    @Test
    public void refusingTellsTheCallerCode10() throws Exception {
        peerCalls();
        host.click("img_call_reject");
        PCEvUserStartFail fail = new PCEvUserStartFail();
        fail.unmarshall(peer.expect(LoginUris.URI_CALL_PCEVUSERSTARTFAIL));
        assertEquals(me, fail.who);
        assertEquals(10, fail.res);
        host.until(() -> !(host.current() instanceof CallActivity));
    }

    @Test
    public void aCallerWhoHangsUpFirstLeavesAnUnreadMissedCall() throws Exception {
        peerHangsUp(peerCalls());
        host.until(() -> str(R.string.str_messagetype_call_missed).equals(outLog()));
        // The call was never answered, so the missed call leaves exactly one unread item for the
        // peer's entry.
        assertEquals(1, DBService.getInstance().getOutLogTable().getOutLogInfo(peer.uid).unreadCnt);
    }
}
