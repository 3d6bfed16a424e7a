package com.lorneza.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.lorneza.login.proto.PStartVideoCall;
import com.lorneza.login.proto.PStartVideoCallRes;
import com.lorneza.medianet.proto.PMPStreamData2;
import com.syrotix.R;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The video call job (vcall, VideoSDK over the medianet link), started from a voice call on Wi-Fi;
 * and the network-change dialog: during video the phone moves to 3G.
 */
public class VideoCallTest extends CallSetup {

    /** The device's part: the active network (and the broadcast Android sends when it changes). */
    private void network(int type, int subtype, boolean broadcast) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
                NetworkInfo.State.CONNECTED);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        if (broadcast) {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                    .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
            host.settle();
        }
    }

    /**
     * The device's part: the camera hands its preview callback (the app's recorder thread) a frame,
     * NV21 at the preview size the app chose, 320x240 from the camera's sizes. Each row runs 0 to 159.
     */
    private void cameraFrame() {
        byte[] nv21 = new byte[320 * 240 * 3 / 2];
        for (int i = 0; i < 320 * 240; i++) {
            nv21[i] = (byte) (i % 320 / 2);
        }
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof Camera.PreviewCallback) {
                ((Camera.PreviewCallback) t).onPreviewFrame(nv21, null);
            }
        }
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** In a voice call on Wi-Fi the app asks for video and the peer agrees: returns the call's start. */
    private PCallStart video() throws Exception {
        PCallStart start = appCalls();
        for (int id = 0; id < 2; id++) { // a phone's back camera 0 and front camera 1
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        network(ConnectivityManager.TYPE_WIFI, 0, false);

        host.click("img_video");
        PStartVideoCall ask = new PStartVideoCall();
        ask.unmarshall(peer.expect(589841));
        assertEquals(start.cid, ask.cid);
        PStartVideoCallRes yes = new PStartVideoCallRes();
        yes.cid = start.cid;
        yes.res = 1;
        peer.toUser(me, yes.marshall());
        host.until(() -> CallService.getInstance().getVideoStatus() == CallService.STATE_VIDEO_TALKING);
        return start;
    }

    @Test
    public void cameraFramesReachThePeerAndThePeersArePlayed() throws Exception {
        PCallStart start = video();
        byte[] sent = null;
        for (int k = 0; k < 50 && sent == null; k++) {
            cameraFrame();
            host.waitFor(100);
            sent = peer.pollMedia(0x20065, 100);
        }
        PMPStreamData2 video = new PMPStreamData2();
        video.unmarshall(sent);
        assertEquals(me, video.from);
        assertEquals(175 * 320 / 176 / 2, sent[40 + 175] & 0xFF); // the first row's last pixel (after the header and length), from 320 wide

        byte[] frame = new byte[176 * 144 * 3 / 2];
        for (int seq = 0; seq * 768 < frame.length; seq++) {
            PMPStreamData2 p = new PMPStreamData2();
            p.sid = start.sid;
            p.from = peer.uid;
            p.seq = seq;
            p.packets = (frame.length + 767) / 768;
            p.payload = frame;
            p.offset = seq * 768;
            p.len = Math.min(768, frame.length - p.offset);
            peer.sendMedia(p.marshall());
        }
        int last = (frame.length + 767) / 768 - 1;
        host.until(() -> CallService.getInstance().getCallMgr().getVideoSDK().getMaxPlayPktSeq(peer.uid) == last);
    }

    @Test
    public void aMoveTo3gOffersToEndTheVideoAndEndingTellsThePeer() throws Exception {
        video();
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true);
        host.until(() -> popup() != null && popup().isShowing());
        assertTrue(((TextView) popup().getContentView().findViewById(R.id.notify_message)).getText().toString()
                .contains(str(R.string.str_net_type_3G)));
        popup().getContentView().findViewById(R.id.tv_finish).performClick();
        host.settle();
        peer.expect(589842);
        host.until(() -> !CallService.getInstance().isVideo());

        host.click("img_call_stop");
        host.until(() -> CallService.getInstance().getState() == CallService.STATE_NONE);
        CallService.getInstance().onStopVideo(peer.uid, me); // the peer's stop arriving after the call
    }
}
