/*
 * Decodes incoming media-proxy and P2P packets and passes their fields to the shared MNetMgr.
 * onProto picks a handler from the uri code. Most handlers fill a protocol object from the raw
 * bytes with unmarshall and forward its fields to one MNetMgr method. The video stream-data
 * handler goes further: it updates the video loss cache and triggers resend requests through the
 * request helper. The class holds no state of its own beyond the manager reference given to the
 * constructor.
 */
package com.lorneza.medianet;

import com.lorneza.medianet.proto.PMPCreateRes;
import com.lorneza.medianet.proto.PMPJoinRes;
import com.lorneza.medianet.proto.PMPResendReq;
import com.lorneza.medianet.proto.PMPResendReq2;
import com.lorneza.medianet.proto.PMPRttTest;
import com.lorneza.medianet.proto.PMPStreamData2;
import com.lorneza.medianet.proto.PVideoP2PPing;
import com.lorneza.medianet.proto.PVideoP2PPingRes;
import com.lorneza.protobase.ProtoLog;

public class MNetProtoHandler {
    private MNetMgr mMgr = null;

    public MNetProtoHandler(MNetMgr mgr) {
        mMgr = mgr;
    }

    /**
     * Only the stream-data case uses is_p2p; any uri not listed here is logged and dropped.
     */
    public void onProto(int uri, byte[] buf, boolean is_p2p) {
        switch (uri) {
            case MNetUris.URI_MPROXY_CREATE_RES: {
                onCreateRes(buf);
                break;
            }
            case MNetUris.URI_MPROXY_JOIN_RES: {
                onJoinRes(buf);
                break;
            }
            case MNetUris.URI_MPROXY_LEAVE_RES: {
                onLeaveRes(buf);
                break;
            }
            case MNetUris.URI_MPROXY_PING: {
                onMPPing(buf);
                break;
            }
            case MNetUris.URI_MPROXY_RESEND_REQ: {
                onResendReq(buf);
                break;
            }
            case MNetUris.URI_MPROXY_RTT_TEST: {
                onRttTest(buf);
                break;
            }
            case MNetUris.URI_MPROXY_STREAM_DATA2: {
                onVideoStreamData2(buf, is_p2p);
                break;
            }
            case MNetUris.URI_VIDEO_P2P_PING: {
                onVideoP2PPing(buf);
                break;
            }
            case MNetUris.URI_VIDEO_P2P_PING_RES: {
                onVideoP2PPingRes(buf);
                break;
            }
            case MNetUris.URI_MPROXY_RESEND_REQ2: {
                onVideoResendReq(buf);
                break;
            }
            default: {
                ProtoLog.error("AudioProtoHandler.onProto, unknown uri=" + uri);
                break;
            }
        }
    }

    private void onCreateRes(byte[] buf) {
        PMPCreateRes res = new PMPCreateRes();
        res.unmarshall(buf);

        mMgr.onCreateRes(res.res, res.sid, res.uid, res.ms_ip, res.ms_port);
    }

    private void onJoinRes(byte[] buf) {
        PMPJoinRes res = new PMPJoinRes();
        res.unmarshall(buf);

        mMgr.onJoinRes(res.res, res.sid, res.uid);
    }

    private void onLeaveRes(byte[] buf) {

    }

    /**
     * The ping is forwarded as an event only; its bytes are not parsed.
     */
    private void onMPPing(byte[] buf) {
        mMgr.onMPPing();
    }

    private void onResendReq(byte[] buf) {
        PMPResendReq req = new PMPResendReq();
        req.unmarshall(buf);

        mMgr.onResendReq(req.from, req.seq, req.p2p);
    }

    private void onRttTest(byte[] buf) {
        PMPRttTest rtt = new PMPRttTest();
        rtt.unmarshall(buf);
        // The local receive time is cast to int just as stamp1 is in MNetReqHelper.testRTT, so
        // only the difference between the two stamps is meaningful, not either value on its own.
        rtt.stamp2 = (int)System.currentTimeMillis();
        ProtoLog.log("AudioProtoHandler.onRttTest, rtt1/rtt2=" + rtt.stamp1 + "," +
                rtt.stamp2);

        mMgr.onRttTest(rtt.stamp1, rtt.stamp2);
    }

    private void onVideoResendReq(byte[] buf) {
        PMPResendReq2 req2 = new PMPResendReq2();
        req2.unmarshall(buf);
        // Logs only every 200th request to limit log volume; for example seq 400 is logged and seq
        // 401 is not.
        if (req2.seq % 200 == 0) {
            ProtoLog.log("from=" + req2.from + ", seq=" + req2.seq + ", p2p=" + (int)req2.p2p);
        }
        mMgr.onVideoResendReq(req2.from, req2.seq, req2.p2p, 0L);
    }

    private void onVideoStreamData2(byte[] buf, boolean is_p2p) {
        // The listener is told about every arriving video packet before it is parsed. The sender's
        // seq is then recorded in the loss cache, and entries at or below what the video SDK has
        // already played for that sender are pruned. Finally, resends for the remaining gaps are
        // requested over the same path (P2P or proxy) the packet arrived on.
        mMgr.getListener().onRecvVideoFrame();
        PMPStreamData2 data2 = new PMPStreamData2();
        data2.unmarshall(buf);
        mMgr.getVideoLostCache().updateLostCache(data2.from, data2.seq, false);

        int max_seq = mMgr.getVideoSDK().getMaxPlayPktSeq(data2.from);
        mMgr.getVideoLostCache().removeExpiredSeqs(max_seq);

        mMgr.getReqHelper().requestResendVideo(is_p2p);
    }

    private void onVideoP2PPing(byte[] buf) {
        PVideoP2PPing ping = new PVideoP2PPing();
        ping.unmarshall(buf);

        mMgr.onVideoP2PPing(ping.stampl, ping.uid, ping.sendCnt, ping.recvCnt);
    }

    private void onVideoP2PPingRes(byte[] buf) {
        PVideoP2PPingRes ping = new PVideoP2PPingRes();
        ping.unmarshall(buf);

        mMgr.onVideoP2PPingRes(ping.stampl, ping.uid, ping.sendCnt, ping.recvCnt);
    }
}
